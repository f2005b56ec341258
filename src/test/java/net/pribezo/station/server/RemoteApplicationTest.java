/*
 * Runs an application through a station in a separate JVM and follows its lifecycle over RMI.
 * Starting, restarting and stopping it is checked with PIDs and state notices. Info messages and a
 * load error are checked to show up in the station's info. A corrected descriptor is checked to
 * take effect on the next start. Each test uses a fresh station on a temporary file, and state
 * changes are awaited by polling.
 */
package net.pribezo.station.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.pribezo.station.Application;
import net.pribezo.station.ApplicationListener;
import net.pribezo.station.ApplicationRegistry;
import net.pribezo.station.ProcessState;
import net.pribezo.station.info.ApplicationDescriptor;

public class RemoteApplicationTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    
    private StationProcess station;
    private ApplicationRegistry registry;
    
    @Before
    public void setUp()
        throws Exception
    {
        station = new StationProcess(new File(folder.getRoot(), "applications.ser"));
        registry = station.station.getApplicationRegistry();
    }
    
    @After
    public void tearDown()
        throws Exception
    {
        station.close();
    }
    
    @Test
    public void testStartRestartStop()
        throws Exception
    {
        // The station gets only the class name and loads TestComponent itself.
        registry.addApplicationDescriptor("test", new ApplicationDescriptor(TestComponent.class.getName()));
        Application application = station.station.getApplication("test");
        StateListener listener = new StateListener();
        // Attached before start so it sees the whole STARTING, RUNNING sequence.
        application.addApplicationListener(listener);
        application.start();
        awaitState(application, ProcessState.RUNNING);
        assertEquals(Arrays.asList(ProcessState.STARTING, ProcessState.RUNNING), listener.states);
        String pid = application.getPID().toString();
        // Differing from the station's own pid shows the application runs in a process of its own.
        assertNotEquals(String.valueOf(station.process.pid()), pid);
        TestProvider echo = (TestProvider) application.getProvider();
        // The provider is a remote object in the application's process; its reported pid must
        // equal the one the station gives.
        assertEquals(pid, String.valueOf(echo.getProcessID()));
        
        application.restart();
        awaitState(application, ProcessState.RUNNING);
        // A restart yields a new process, hence a new pid.
        assertNotEquals(pid, application.getPID().toString());
        
        application.stop();
        awaitState(application, ProcessState.STOPPED);
        assertNull(application.getPID());
        // Once stopped, both PID and provider are null.
        assertNull(application.getProvider());
    }
    
    @Test
    public void testInfo()
        throws Exception
    {
        registry.addApplicationDescriptor("test", new ApplicationDescriptor(TestComponent.class.getName()));
        // Info sent through the key's callback is listed by the station prefixed with the key:
        // "hello" becomes "test: hello".
        station.station.getCallback("test").info("hello");
        assertTrue(Arrays.asList(station.station.getInfo()).contains("test: hello"));
    }
    
    /**
     * A class that does not exist ends in STOPPED with the error recorded; once the descriptor
     * is updated, the next start uses it.
     */
    @Test
    public void testErrorAndUpdate()
        throws Exception
    {
        registry.addApplicationDescriptor("test", new ApplicationDescriptor("no.such.Component"));
        Application application = station.station.getApplication("test");
        application.start();
        awaitState(application, ProcessState.STOPPED);
        // A class that does not exist ends in STOPPED, and the exception text is recorded as info
        // under the key.
        assertTrue(Arrays.asList(station.station.getInfo())
            .contains("test: java.lang.ClassNotFoundException: no.such.Component"));
        
        registry.updateApplicationDescriptor("test", new ApplicationDescriptor(TestComponent.class.getName()));
        station.station.getApplication("test").start();
        // Awaits on the reference obtained before the update, so the Application for "test" must
        // still be the one that runs after the update.
        awaitState(application, ProcessState.RUNNING);
    }
    
    private static void awaitState(Application application, ProcessState state)
        throws Exception
    {
        // Polls getProcessState across RMI until it equals state or the wait times out.
        StationProcess.await(() -> application.getProcessState() == state);
    }
    
    /**
     * Records the states it is told of.
     */
    static class StateListener
        extends UnicastRemoteObject
        implements ApplicationListener
    {
        /**
         * Synchronized because notices arrive on RMI threads while the test thread reads the list;
         * the id argument is ignored.
         */
        final List<ProcessState> states = Collections.synchronizedList(new ArrayList<ProcessState>());
        
        StateListener()
            throws RemoteException
        {
        }
        
        public void processStateChanged(String id, ProcessState state)
        {
            states.add(state);
        }
    }
}
