/*
 * Remote view of one registered application: listeners follow its process state, getters read its
 * descriptor, id, process id, state and provider, and start, stop and restart drive its process.
 */
package net.pribezo.station;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.pribezo.component.Provider;
import net.pribezo.lang.PID;
import net.pribezo.station.info.ApplicationDescriptor;

/**
 * A registered application as its callers see it.
 */
public interface Application
    extends Remote
{
    public void addApplicationListener(ApplicationListener listener) throws RemoteException;
    
    public void removeApplicationListener(ApplicationListener listener) throws RemoteException;
    
    public ApplicationDescriptor getApplicationDescriptor() throws RemoteException;
    
    public String getID() throws RemoteException;
    
    public PID getPID() throws RemoteException;
    
    public ProcessState getProcessState() throws RemoteException;
    
    /**
     * RemoteApplication returns null here until the process reports started(), and again after it
     * reports stopped().
     */
    public Provider getProvider() throws RemoteException;
    
    public void start() throws RemoteException;
    
    public void stop() throws RemoteException;
    
    public void restart() throws RemoteException;
}
