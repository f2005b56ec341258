package net.pribezo.station.server;

import net.pribezo.component.Component;
import net.pribezo.component.Provider;

/**
 * An application for the tests: its Provider tells the id of the process it runs in.
 */
public class TestComponent
    implements Component, TestProvider
{
    public Provider getProvider()
    {
        // The component is its own provider.
        return this;
    }
    
    public long getProcessID()
    {
        // The pid of the JVM this runs in, which the tests compare with getPID.
        return ProcessHandle.current().pid();
    }
}
