package net.pribezo.lang;

/**
 * Thrown when a key is asked for that is not there.
 */
public class UnknownKeyException
    extends Exception
{
    /**
     * Thrown by registry lookups and by the station for an unregistered id.
     */
    public UnknownKeyException(String key)
    {
        super("unknown key: " + key);
    }
}
