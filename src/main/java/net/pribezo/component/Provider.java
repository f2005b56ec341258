package net.pribezo.component;

import java.rmi.Remote;

/**
 * The remote service of a component. An application's own service interface extends it.
 */
public interface Provider
    extends Remote
{
}
