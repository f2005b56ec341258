package net.pribezo.station.info;

import java.io.Serializable;

/**
 * Describes an application: the class name of its Component.
 */
public class ApplicationDescriptor
    implements Serializable
{
    private final String className;
    
    /**
     * The class name is passed to the Launcher as its third argument.
     */
    public ApplicationDescriptor(String className)
    {
        this.className = className;
    }
    
    public String getClassName()
    {
        return className;
    }
}
