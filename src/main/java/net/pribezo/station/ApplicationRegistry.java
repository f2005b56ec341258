/*
 * Remote contract for the station's table from key to descriptor: add, update and remove each
 * change one key and notify the registered listeners, the getters read the table, and flush()
 * writes it out.
 */
package net.pribezo.station;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import net.pribezo.lang.DuplicateKeyException;
import net.pribezo.lang.UnknownKeyException;
import net.pribezo.station.info.ApplicationDescriptor;

/**
 * The application descriptors of a station, by key.
 */
public interface ApplicationRegistry
    extends Remote
{
    /**
     * Throws DuplicateKeyException for a key already present; updateApplicationDescriptor is the
     * way to replace one.
     */
    public void addApplicationDescriptor(String key, ApplicationDescriptor descriptor)
        throws RemoteException, DuplicateKeyException;
    
    public void addRegistryListener(RegistryListener listener) throws RemoteException;
    
    /**
     * In RemoteApplicationRegistry, changes reach the file only through this call.
     */
    public void flush() throws IOException, RemoteException;
    
    public ApplicationDescriptor getApplicationDescriptor(String key)
        throws RemoteException, UnknownKeyException;
    
    public int getApplicationDescriptorCount() throws RemoteException;
    
    public ApplicationDescriptor[] getApplicationDescriptors() throws RemoteException;
    
    public String[] getKeys() throws RemoteException;
    
    public void removeApplicationDescriptor(String key)
        throws RemoteException, UnknownKeyException;
    
    public void removeRegistryListener(RegistryListener listener) throws RemoteException;
    
    public void updateApplicationDescriptor(String key, ApplicationDescriptor descriptor)
        throws RemoteException, UnknownKeyException;
}
