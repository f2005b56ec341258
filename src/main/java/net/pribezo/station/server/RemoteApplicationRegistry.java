/*
 * Holds a sorted map from key to descriptor. It is loaded once from the file at construction and
 * written back whole only by flush(), so changes made between flushes live only in memory. Each
 * add, update or remove changes the map under the map's own lock, then, outside that lock, tells
 * each registered listener the changed key. Listeners sit in a separate list with its own lock.
 * Reads return single descriptors or fresh arrays taken under the map lock.
 */
package net.pribezo.station.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.pribezo.lang.DuplicateKeyException;
import net.pribezo.lang.UnknownKeyException;
import net.pribezo.station.ApplicationRegistry;
import net.pribezo.station.RegistryListener;
import net.pribezo.station.info.ApplicationDescriptor;

/**
 * The application descriptors of a station, kept in a file by flush.
 */
public class RemoteApplicationRegistry
    extends UnicastRemoteObject
    implements ApplicationRegistry
{
    private final File file;
    /**
     * A TreeMap, so getKeys() and getApplicationDescriptors() each come out in ascending key
     * order; a null key throws NullPointerException.
     */
    private final TreeMap<String, ApplicationDescriptor> descriptors = new TreeMap<>();
    private final List<RegistryListener> listeners = new ArrayList<>();
    
    //------------------------------------------------------------------------------------
    // instance
    //------------------------------------------------------------------------------------
    
    @SuppressWarnings("unchecked")
    public RemoteApplicationRegistry(File file)
        throws IOException, ClassNotFoundException
    {
        super();
        this.file = file;
        // A missing file gives an empty registry; the first flush() creates the file.
        if (file.exists())
        {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
            {
                // The cast is unchecked: a stored object that is not a Map throws
                // ClassCastException here. IOException and ClassNotFoundException pass to the
                // caller, so construction fails.
                descriptors.putAll((Map<String, ApplicationDescriptor>) in.readObject());
            }
        }
    }
    
    //------------------------------------------------------------------------------------
    // ApplicationRegistry
    //------------------------------------------------------------------------------------
    
    public void addApplicationDescriptor(String key, ApplicationDescriptor descriptor)
        throws RemoteException, DuplicateKeyException
    {
        synchronized (descriptors)
        {
            // The check and the put share one synchronized block, so two callers adding the same
            // key cannot both succeed.
            if (descriptors.containsKey(key))
            {
                throw new DuplicateKeyException(key);
            }
            descriptors.put(key, descriptor);
        }
        // Listeners are told after the lock is released, so a slow or unreachable listener does
        // not hold up other registry calls.
        fireRegistryChanged(key);
    }
    
    public void addRegistryListener(RegistryListener listener)
    {
        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }
    
    public void flush()
        throws IOException
    {
        synchronized (descriptors)
        {
            // Holding the map lock keeps the map from changing while it is serialized. The stream
            // replaces the file's previous contents, and an IOException goes to the caller.
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
            {
                out.writeObject(descriptors);
            }
        }
    }
    
    public ApplicationDescriptor getApplicationDescriptor(String key)
        throws UnknownKeyException
    {
        synchronized (descriptors)
        {
            ApplicationDescriptor descriptor = descriptors.get(key);
            if (descriptor == null)
            {
                // A missing key throws rather than giving null.
                throw new UnknownKeyException(key);
            }
            return descriptor;
        }
    }
    
    public int getApplicationDescriptorCount()
    {
        synchronized (descriptors)
        {
            return descriptors.size();
        }
    }
    
    public ApplicationDescriptor[] getApplicationDescriptors()
    {
        synchronized (descriptors)
        {
            // Each call builds a new array under the lock, so the copy never mixes two states of
            // the map; an empty registry gives an empty array.
            return descriptors.values().toArray(new ApplicationDescriptor[0]);
        }
    }
    
    public String[] getKeys()
    {
        synchronized (descriptors)
        {
            return descriptors.keySet().toArray(new String[0]);
        }
    }
    
    public void removeApplicationDescriptor(String key)
        throws UnknownKeyException
    {
        synchronized (descriptors)
        {
            // Removal and the check happen in one step; an absent key throws and no listener is
            // told.
            if (descriptors.remove(key) == null)
            {
                throw new UnknownKeyException(key);
            }
        }
        fireRegistryChanged(key);
    }
    
    public void removeRegistryListener(RegistryListener listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }
    
    public void updateApplicationDescriptor(String key, ApplicationDescriptor descriptor)
        throws UnknownKeyException
    {
        synchronized (descriptors)
        {
            // Update replaces only an existing key; a new key must go through
            // addApplicationDescriptor. RemoteStation.getApplication hands the new descriptor to
            // an existing RemoteApplication on its next call.
            if (!descriptors.containsKey(key))
            {
                throw new UnknownKeyException(key);
            }
            descriptors.put(key, descriptor);
        }
        fireRegistryChanged(key);
    }
    
    //------------------------------------------------------------------------------------
    // private
    //------------------------------------------------------------------------------------
    
    /**
     * Tells every listener of the change; a listener that cannot be reached is dropped.
     */
    private void fireRegistryChanged(String key)
    {
        RegistryListener[] copy;
        synchronized (listeners)
        {
            // Copied under the listener lock so the remote calls below run without it.
            copy = listeners.toArray(new RegistryListener[0]);
        }
        for (RegistryListener listener : copy)
        {
            try
            {
                listener.registryChanged(key);
            }
            catch (RemoteException e)
            {
                // Listeners are called one by one on the caller's thread. One that throws
                // RemoteException is removed, and the rest are still told.
                removeRegistryListener(listener);
            }
        }
    }
}
