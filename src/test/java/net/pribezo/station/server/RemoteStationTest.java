/*
 * Tests the Station interface of a station in a separate JVM. The tests cover unknown application
 * ids and a shutdown that ends both the station and a running application's process. One test also
 * covers every stub being switched to its operations-table call path. Each test starts its own
 * station on a temporary file and closes it afterwards; close tolerates a station that is already
 * shut down.
 */
package net.pribezo.station.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.pribezo.lang.UnknownKeyException;
import net.pribezo.station.Application;
import net.pribezo.station.ApplicationRegistry;
import net.pribezo.station.ProcessState;
import net.pribezo.station.info.ApplicationDescriptor;

public class RemoteStationTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    
    private StationProcess station;
    
    @Before
    public void setUp()
        throws Exception
    {
        station = new StationProcess(new File(folder.getRoot(), "applications.ser"));
    }
    
    @After
    public void tearDown()
        throws Exception
    {
        station.close();
    }
    
    @Test
    public void testStationAndShutdown()
        throws Exception
    {
        ApplicationRegistry registry = station.station.getApplicationRegistry();
        try
        {
            station.station.getApplication("none");
            fail("application of an unknown id");
        }
        catch (UnknownKeyException e)
        {
        }
        registry.addApplicationDescriptor("test", new ApplicationDescriptor(TestComponent.class.getName()));
        final Application application = station.station.getApplication("test");
        application.start();
        StationProcess.await(() -> application.getProcessState() == ProcessState.RUNNING);
        // The PID is parsed from its text, so it must be a decimal number.
        long pid = Long.parseLong(application.getPID().toString());
        
        station.station.shutdown();
        // Shutdown must make the station's JVM exit within 10 seconds.
        assertTrue("station still runs", station.process.waitFor(10, TimeUnit.SECONDS));
        // The application's process must end too, either gone entirely or no longer alive.
        StationProcess.await(() -> !ProcessHandle.of(pid).isPresent() || !ProcessHandle.of(pid).get().isAlive());
    }
    
    /**
     * Calls through each of the three skeletons with the operations table instead of the
     * method hashes.
     */
    @Test
    public void testOperationsTable()
        throws Exception
    {
        // useNewInvoke is static, so this switches every stub of these classes in this JVM for the
        // duration of the test.
        Class<?>[] stubs = { RemoteStation_Stub.class, RemoteApplicationRegistry_Stub.class, RemoteApplication_Stub.class };
        for (Class<?> stub : stubs)
        {
            setUseNewInvoke(stub, false);
        }
        try
        {
            ApplicationRegistry registry = station.station.getApplicationRegistry();
            // The class "T" is never loaded because the application is not started, which is why
            // its state stays STOPPED.
            registry.addApplicationDescriptor("test", new ApplicationDescriptor("T"));
            assertArrayEquals(new String[] { "test" }, registry.getKeys());
            try
            {
                station.station.getApplication("none");
                fail("application of an unknown id");
            }
            catch (UnknownKeyException e)
            {
            }
            Application application = station.station.getApplication("test");
            assertEquals("test", application.getID());
            assertEquals(ProcessState.STOPPED, application.getProcessState());
            assertEquals("T", application.getApplicationDescriptor().getClassName());
        }
        finally
        {
            // Restores the method-hash path even when an assertion fails, so later tests do not
            // inherit the table path.
            for (Class<?> stub : stubs)
            {
                setUseNewInvoke(stub, true);
            }
        }
    }
    
    /**
     * The field is private and static, so access must be forced and the receiver is null.
     */
    private static void setUseNewInvoke(Class<?> stub, boolean value)
        throws Exception
    {
        Field field = stub.getDeclaredField("useNewInvoke");
        field.setAccessible(true);
        field.setBoolean(null, value);
    }
}
