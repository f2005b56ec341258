/*
 * Runs as its own process. main() creates an RMI registry on the given port, binds one station
 * there and fixes the address each application process uses to find it. Applications are created
 * on first lookup, one per registered id, and kept in a map. Each RemoteApplication holds the
 * station, so it can read the address and append to the info log. The descriptor registry decides
 * which ids exist, while the map holds the live objects that track processes.
 */
package net.pribezo.station.server;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pribezo.lang.UnknownKeyException;
import net.pribezo.station.Application;
import net.pribezo.station.ApplicationRegistry;
import net.pribezo.station.Callback;
import net.pribezo.station.Station;
import net.pribezo.station.info.ApplicationDescriptor;

/**
 * The station: keeps the application registry and runs each registered application in a
 * process of its own, which reports back through the application's Callback.
 */
public class RemoteStation
    extends UnicastRemoteObject
    implements Station
{
    private final String address;
    private final RemoteApplicationRegistry registry;
    /**
     * One RemoteApplication per id, created on the first lookup. An entry stays in the map after
     * its key is removed from the registry.
     */
    private final Map<String, RemoteApplication> applications = new HashMap<>();
    /**
     * Lines of the form "id: text" from applications; each report adds one line.
     */
    private final List<String> info = new ArrayList<>();
    
    //------------------------------------------------------------------------------------
    // static
    //------------------------------------------------------------------------------------
    
    /**
     * Starts a station: args[0] the port of its RMI registry, args[1] the registry's file.
     */
    public static void main(String[] args)
        throws Exception
    {
        // With no arguments the station uses port 1099, the default RMI registry port, and the
        // file applications.ser in the working directory.
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : Registry.REGISTRY_PORT;
        File file = new File((args.length > 1) ? args[1] : "applications.ser");
        // createRegistry starts a registry inside this process, so the registry ends when the
        // station's process ends.
        Registry registry = LocateRegistry.createRegistry(port);
        // The bound name and the address string must agree, because Launcher looks the station up
        // by this address; for port 2000 it is //localhost:2000/station.
        registry.rebind("station", new RemoteStation("//localhost:" + port + "/station", file));
    }
    
    //------------------------------------------------------------------------------------
    // instance
    //------------------------------------------------------------------------------------
    
    public RemoteStation(String address, File file)
        throws Exception
    {
        super();
        this.address = address;
        // An unreadable registry file fails construction; a missing file gives an empty registry.
        this.registry = new RemoteApplicationRegistry(file);
    }
    
    /**
     * The address under which the applications' processes look the station up.
     */
    String getAddress()
    {
        return address;
    }
    
    /**
     * Records a line of an application's info or error.
     */
    void info(String id, String text)
    {
        synchronized (info)
        {
            info.add(id + ": " + text);
        }
    }
    
    //------------------------------------------------------------------------------------
    // Station
    //------------------------------------------------------------------------------------
    
    public Application getApplication(String id)
        throws RemoteException, UnknownKeyException
    {
        // The descriptor is fetched first, so an id not in the registry throws UnknownKeyException
        // before anything is created or cached.
        ApplicationDescriptor descriptor = registry.getApplicationDescriptor(id);
        synchronized (applications)
        {
            RemoteApplication application = applications.get(id);
            if (application == null)
            {
                application = new RemoteApplication(id, descriptor, this);
                applications.put(id, application);
            }
            else
            {
                // An existing application takes the registry's current descriptor, so an updated
                // class name is used from its next start().
                application.setApplicationDescriptor(descriptor);
            }
            return application;
        }
    }
    
    public ApplicationRegistry getApplicationRegistry()
    {
        return registry;
    }
    
    public Callback getCallback(String id)
        throws RemoteException, UnknownKeyException
    {
        // The cast holds because every object in the map is a RemoteApplication, which also
        // implements Callback. Launcher calls this with its own id, so it reports to the same
        // object that launched it.
        return (Callback) getApplication(id);
    }
    
    public String[] getInfo()
    {
        synchronized (info)
        {
            return info.toArray(new String[0]);
        }
    }
    
    /**
     * Stops every application, then ends the station's process once this call has returned.
     */
    public void shutdown()
        throws RemoteException
    {
        RemoteApplication[] running;
        synchronized (applications)
        {
            // A snapshot taken under the lock, so the stop() calls, which take each application's
            // own lock, run without holding the map lock.
            running = applications.values().toArray(new RemoteApplication[0]);
        }
        for (RemoteApplication application : running)
        {
            // stop() asks a process to end and does not wait; an application with no process is
            // skipped by stop() itself.
            application.stop();
        }
        new Thread()
        {
            public void run()
            {
                try
                {
                    // The 500 ms pause gives the reply to this shutdown() call time to reach the
                    // caller before System.exit(0) ends the process and its RMI registry with it.
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                }
                System.exit(0);
            }
        }.start();
    }
}
