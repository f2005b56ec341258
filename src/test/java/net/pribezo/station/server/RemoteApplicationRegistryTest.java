/*
 * Drives the application registry of a station running in a separate JVM, reaching it only through
 * its remote reference. The tests check descriptor bookkeeping and key errors, listener calls
 * including the dropping of a listener that fails, and that flushed descriptors survive a restart
 * on the same file. Each test gets a fresh station on its own temporary file, and the station is
 * closed after every test.
 */
package net.pribezo.station.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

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

import net.pribezo.lang.DuplicateKeyException;
import net.pribezo.lang.UnknownKeyException;
import net.pribezo.station.ApplicationRegistry;
import net.pribezo.station.RegistryListener;
import net.pribezo.station.info.ApplicationDescriptor;

public class RemoteApplicationRegistryTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    
    /**
     * Kept as a field so testFlush can start a second station on the same file.
     */
    private File file;
    private StationProcess station;
    private ApplicationRegistry registry;
    
    @Before
    public void setUp()
        throws Exception
    {
        file = new File(folder.getRoot(), "applications.ser");
        station = new StationProcess(file);
        // A remote reference; every registry call below crosses into the station's JVM.
        registry = station.station.getApplicationRegistry();
    }
    
    @After
    public void tearDown()
        throws Exception
    {
        station.close();
    }
    
    @Test
    public void testDescriptors()
        throws Exception
    {
        // Added as b then a, so the ordered results checked below cannot come from insertion
        // order.
        registry.addApplicationDescriptor("b", new ApplicationDescriptor("B"));
        registry.addApplicationDescriptor("a", new ApplicationDescriptor("A"));
        try
        {
            // Must fail with DuplicateKeyException and leave the first "A" in place, as the next
            // assertion confirms.
            registry.addApplicationDescriptor("a", new ApplicationDescriptor("C"));
            fail("duplicate key added");
        }
        catch (DuplicateKeyException e)
        {
        }
        assertEquals("A", registry.getApplicationDescriptor("a").getClassName());
        assertEquals(2, registry.getApplicationDescriptorCount());
        // Keys come back sorted, and descriptors follow the same order: index 0 is "a" → "A",
        // index 1 is "b" → "B".
        assertArrayEquals(new String[] { "a", "b" }, registry.getKeys());
        ApplicationDescriptor[] descriptors = registry.getApplicationDescriptors();
        assertEquals("A", descriptors[0].getClassName());
        assertEquals("B", descriptors[1].getClassName());
        
        try
        {
            registry.getApplicationDescriptor("x");
            fail("get of an unknown key");
        }
        catch (UnknownKeyException e)
        {
        }
        try
        {
            registry.updateApplicationDescriptor("x", new ApplicationDescriptor("X"));
            fail("update of an unknown key");
        }
        catch (UnknownKeyException e)
        {
        }
        try
        {
            registry.removeApplicationDescriptor("x");
            fail("remove of an unknown key");
        }
        catch (UnknownKeyException e)
        {
        }
        // None of the three failed calls on "x" may change the count.
        assertEquals(2, registry.getApplicationDescriptorCount());
    }
    
    @Test
    public void testListeners()
        throws Exception
    {
        KeyListener listener = new KeyListener(false);
        KeyListener failing = new KeyListener(true);
        registry.addRegistryListener(listener);
        registry.addRegistryListener(failing);
        // Add, update and remove of "a" each tell every listener the key, giving the normal
        // listener three entries. The checks run right after the calls return, so they rely on
        // notifications having arrived by then.
        registry.addApplicationDescriptor("a", new ApplicationDescriptor("A"));
        registry.updateApplicationDescriptor("a", new ApplicationDescriptor("B"));
        assertEquals("B", registry.getApplicationDescriptor("a").getClassName());
        registry.removeApplicationDescriptor("a");
        assertEquals(Arrays.asList("a", "a", "a"), listener.keys);
        // The failing listener records the add and then throws, and it hears nothing of the update
        // or remove, so it was dropped after its first failure.
        assertEquals("a listener that failed is dropped", Arrays.asList("a"), failing.keys);
        
        registry.removeRegistryListener(listener);
        registry.addApplicationDescriptor("b", new ApplicationDescriptor("B"));
        // After removal the add of "b" no longer reaches the listener, so its count stays at 3.
        assertEquals(3, listener.keys.size());
    }
    
    @Test
    public void testFlush()
        throws Exception
    {
        registry.addApplicationDescriptor("a", new ApplicationDescriptor("A"));
        registry.addApplicationDescriptor("b", new ApplicationDescriptor("B"));
        // Flush writes the descriptors to the file before close ends the station; the new station
        // below must read both back from that file.
        registry.flush();
        station.close();
        
        station = new StationProcess(file);
        registry = station.station.getApplicationRegistry();
        assertArrayEquals(new String[] { "a", "b" }, registry.getKeys());
        assertEquals("B", registry.getApplicationDescriptor("b").getClassName());
    }
    
    /**
     * Records the keys it is told of; when failing, it throws after recording.
     */
    static class KeyListener
        extends UnicastRemoteObject
        implements RegistryListener
    {
        /**
         * Synchronized because registryChanged runs on RMI threads while the test thread reads the
         * list.
         */
        final List<String> keys = Collections.synchronizedList(new ArrayList<String>());
        private final boolean failing;
        
        /**
         * Exported by the UnicastRemoteObject constructor, so the station in the other JVM can
         * call it back.
         */
        KeyListener(boolean failing)
            throws RemoteException
        {
            this.failing = failing;
        }
        
        public void registryChanged(String key)
            throws RemoteException
        {
            keys.add(key);
            if (failing)
            {
                throw new RemoteException("failing listener");
            }
        }
    }
}
