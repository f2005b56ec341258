/*
 * Remote listener told the key of each descriptor added, updated or removed.
 */
package net.pribezo.station;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RegistryListener
    extends Remote
{
    public void registryChanged(String key) throws RemoteException;
}
