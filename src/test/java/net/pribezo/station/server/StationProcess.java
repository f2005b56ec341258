package net.pribezo.station.server;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.net.ServerSocket;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.pribezo.station.Station;

/**
 * A station started by its main in a JVM of its own, as its users start it, for the tests.
 */
class StationProcess
{
    final Process process;
    final Station station;
    
    StationProcess(File file)
        throws Exception
    {
        int port;
        // Binding port 0 picks a free port, which is closed again so the station can bind it.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // Uses the same Java and class path as the tests. Output is appended, so one log keeps the
        // output of every station started.
        process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
            RemoteStation.class.getName(), String.valueOf(port), file.getPath())
            .redirectErrorStream(true).redirectOutput(Redirect.appendTo(new File("target/station.log")))
            .start();
        Station found = null;
        long end = System.currentTimeMillis() + 20000;
        // The lookup fails until the station has bound its name. RemoteException comes before its
        // registry listens, and NotBoundException before the bind.
        while (found == null)
        {
            try
            {
                found = (Station) Naming.lookup("//localhost:" + port + "/station");
            }
            catch (RemoteException | NotBoundException e)
            {
                assertTrue("station not bound", System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
        }
        station = found;
    }
    
    /**
     * Shuts the station down, if it still runs, and waits for its process to end.
     */
    void close()
        throws Exception
    {
        try
        {
            // Throws RemoteException when the station has already shut down; the wait below still
            // runs.
            station.shutdown();
        }
        catch (RemoteException e)
        {
        }
        if (!process.waitFor(10, TimeUnit.SECONDS))
        {
            process.destroyForcibly();
        }
    }
    
    /**
     * Waits until the condition holds, 20 seconds at the most.
     */
    static void await(Callable<Boolean> condition)
        throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        // The deadline is checked only after a false result; an exception from the condition ends
        // the wait.
        while (!condition.call())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }
}
