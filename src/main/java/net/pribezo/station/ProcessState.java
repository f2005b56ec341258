package net.pribezo.station;

/**
 * The state of an application's process.
 */
public enum ProcessState
{
    /**
     * STARTING lasts until started arrives, and STOPPING lasts until stopped arrives.
     */
    STOPPED, STARTING, RUNNING, STOPPING
}
