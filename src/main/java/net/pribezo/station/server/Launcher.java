/*
 * Entry point of each application process. It finds the station by address, fetches the callback
 * for its id, creates the component class through its no-argument constructor, exports it as a
 * remote object and reports started() with its own process id. A shutdown hook is registered
 * before the component is created, so stopped() is reported when the JVM shuts down.
 */
package net.pribezo.station.server;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import net.pribezo.component.Component;
import net.pribezo.lang.PID;
import net.pribezo.station.Callback;
import net.pribezo.station.Station;

/**
 * The main of an application's process: args[0] the station's address, args[1] the
 * application's id, args[2] the class name of its Component.
 */
public class Launcher
{
    public static void main(String[] args)
    {
        Callback callback = null;
        try
        {
            Station station = (Station) Naming.lookup(args[0]);
            final Callback stationCallback = station.getCallback(args[1]);
            // Set only once the station has been reached, so the catch knows whether a failure can
            // be reported remotely or only printed.
            callback = stationCallback;
            Runtime.getRuntime().addShutdownHook(new Thread()
            {
                public void run()
                {
                    try
                    {
                        stationCallback.stopped();
                    }
                    catch (RemoteException e)
                    {
                    }
                }
            });
            Component component = (Component) Class.forName(args[2]).getDeclaredConstructor().newInstance();
            UnicastRemoteObject.exportObject(component, 0);
            callback.started(new PID(ProcessHandle.current().pid()), component);
        }
        catch (Exception e)
        {
            if (callback != null)
            {
                try
                {
                    callback.error(e, true);
                }
                catch (RemoteException f)
                {
                }
            }
            else
            {
                e.printStackTrace();
            }
            // Exits with code 1. Once the hook is registered, this exit also runs it, so the
            // station hears error() and then stopped().
            System.exit(1);
        }
    }
}
