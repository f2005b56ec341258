package net.pribezo.lang;

/**
 * Thrown when a key is added that is already taken.
 */
public class DuplicateKeyException
    extends Exception
{
    /**
     * The key goes into the message as is, so a null key prints as null.
     */
    public DuplicateKeyException(String key)
    {
        super("duplicate key: " + key);
    }
}
