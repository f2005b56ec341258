/*
 * Reverse channel from an application's Launcher process to its station, reached through
 * Station.getCallback(id).
 */
package net.pribezo.station;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.pribezo.component.Component;
import net.pribezo.lang.PID;

/**
 * What an application's process reports back to its station.
 */
public interface Callback
    extends Remote
{
    /**
     * With fatal true, RemoteApplication stops the process; otherwise the error is only logged.
     */
    public void error(Throwable error, boolean fatal) throws RemoteException;
    
    public void info(String info) throws RemoteException;
    
    public void started(PID pid, Component component) throws RemoteException;
    
    public void stopped() throws RemoteException;
}
