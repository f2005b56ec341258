package net.pribezo.station.server;

import java.rmi.RemoteException;

import net.pribezo.component.Provider;

/**
 * The remote service of TestComponent.
 */
public interface TestProvider
    extends Provider
{
    /**
     * Declares RemoteException because the tests call it in another process.
     */
    public long getProcessID() throws RemoteException;
}
