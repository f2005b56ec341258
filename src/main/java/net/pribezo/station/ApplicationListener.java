/*
 * Remote listener told the id and the new process state on each change.
 */
package net.pribezo.station;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ApplicationListener
    extends Remote
{
    public void processStateChanged(String id, ProcessState state) throws RemoteException;
}
