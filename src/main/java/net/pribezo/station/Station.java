package net.pribezo.station;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.pribezo.lang.UnknownKeyException;

/**
 * A station keeps the application registry and runs each registered application in a process
 * of its own.
 */
public interface Station
    extends Remote
{
    /**
     * Only ids in the registry are accepted. One Application per id is kept and reused.
     */
    public Application getApplication(String id) throws RemoteException, UnknownKeyException;
    
    public ApplicationRegistry getApplicationRegistry() throws RemoteException;
    
    /**
     * The same object as getApplication, seen through its Callback side.
     */
    public Callback getCallback(String id) throws RemoteException, UnknownKeyException;
    
    public String[] getInfo() throws RemoteException;
    
    public void shutdown() throws RemoteException;
}
