package net.pribezo.lang;

import java.io.Serializable;

/**
 * The id of an operating system process.
 */
public final class PID
    implements Serializable
{
    private final long pid;
    
    public PID(long pid)
    {
        this.pid = pid;
    }
    
    /**
     * Gives the bare number, so new PID(4312) prints as 4312.
     */
    public String toString()
    {
        return String.valueOf(pid);
    }
}
