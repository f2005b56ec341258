package net.pribezo.component;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The main class of an application that a station runs. It is created through its no-argument
 * constructor in the application's own process.
 */
public interface Component
    extends Remote
{
    /**
     * The station passes this on to callers of Application.getProvider.
     */
    public Provider getProvider() throws RemoteException;
}
