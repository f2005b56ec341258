/*
 * Each instance joins the remote Application view of one id with the Callback that its child
 * process reports through, so callers drive the same object that the process reports to. start()
 * moves the state from STOPPED to STARTING. started() moves it to RUNNING and brings the process
 * id and component. stop() sets STOPPING, and the state returns to STOPPED only when stopped()
 * arrives. State, process, pid, component and descriptor are guarded by this object's lock. The
 * listener list has a lock of its own, so adding or removing a listener never takes this object's
 * lock.
 */
package net.pribezo.station.server;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import net.pribezo.component.Component;
import net.pribezo.component.Provider;
import net.pribezo.lang.PID;
import net.pribezo.station.Application;
import net.pribezo.station.ApplicationListener;
import net.pribezo.station.Callback;
import net.pribezo.station.ProcessState;
import net.pribezo.station.info.ApplicationDescriptor;

/**
 * A registered application of a station. It starts the application's process, which runs the
 * Launcher and reports back through this object's Callback methods.
 */
public class RemoteApplication
    extends UnicastRemoteObject
    implements Application, Callback
{
    private final String id;
    private final RemoteStation station;
    /**
     * Guarded by its own monitor; setProcessState copies it before making any remote call.
     */
    private final List<ApplicationListener> listeners = new ArrayList<>();
    private ApplicationDescriptor descriptor;
    /**
     * Starts as STOPPED; start() acts only in that state.
     */
    private ProcessState state = ProcessState.STOPPED;
    /**
     * Null until start() launches a process, and null again after stopped(); stop() does nothing
     * while it is null.
     */
    private Process process;
    private PID pid;
    private Component component;
    
    //------------------------------------------------------------------------------------
    // instance
    //------------------------------------------------------------------------------------
    
    public RemoteApplication(String id, ApplicationDescriptor descriptor, RemoteStation station)
        throws RemoteException
    {
        super();
        this.id = id;
        this.descriptor = descriptor;
        this.station = station;
    }
    
    synchronized void setApplicationDescriptor(ApplicationDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }
    
    //------------------------------------------------------------------------------------
    // Application
    //------------------------------------------------------------------------------------
    
    public void addApplicationListener(ApplicationListener listener)
    {
        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }
    
    public void removeApplicationListener(ApplicationListener listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }
    
    public synchronized ApplicationDescriptor getApplicationDescriptor()
    {
        return descriptor;
    }
    
    public String getID()
    {
        return id;
    }
    
    public synchronized PID getPID()
    {
        return pid;
    }
    
    public synchronized ProcessState getProcessState()
    {
        return state;
    }
    
    public synchronized Provider getProvider()
        throws RemoteException
    {
        // Forwards as a remote call to the component that the child exported, while this lock is
        // held. It gives null until started() and after stopped().
        return (component == null) ? null : component.getProvider();
    }
    
    public synchronized void start()
        throws RemoteException
    {
        // A second start() during STARTING, RUNNING or STOPPING returns without launching another
        // process.
        if (state != ProcessState.STOPPED)
        {
            return;
        }
        // The child uses the same Java installation and class path as the station, so Launcher and
        // the component class resolve as they do here. The three trailing arguments become
        // Launcher's args[0..2]; for example, id mail on port 1099 ends the command with Launcher
        // //localhost:1099/station mail followed by the class name.
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
            Launcher.class.getName(), station.getAddress(), id, descriptor.getClassName());
        try
        {
            // inheritIO sends the child's output to the station's console, which is where Launcher
            // prints a stack trace when it cannot reach the station.
            process = builder.inheritIO().start();
        }
        catch (IOException e)
        {
            // On failure the state stays STOPPED, so a later start() can try again.
            throw new RemoteException("cannot start " + id, e);
        }
        // STARTING lasts until the child's Launcher calls started().
        setProcessState(ProcessState.STARTING);
    }
    
    public synchronized void stop()
    {
        if (process != null)
        {
            // The state becomes STOPPED only when the ending process reports stopped(), which
            // Launcher sends from its shutdown hook.
            setProcessState(ProcessState.STOPPING);
            process.destroy();
        }
    }
    
    /**
     * Stops the application and starts it again once its process has ended. The lock is not
     * held while waiting: the ending process calls stopped().
     */
    public void restart()
        throws RemoteException
    {
        Process ending;
        synchronized (this)
        {
            ending = process;
            // The process is captured before stop(), because stopped() clears the field. stop()
            // re-enters a monitor already held, which Java allows.
            stop();
        }
        if (ending != null)
        {
            // onExit() completes when the operating system process ends. With no process running,
            // restart is just a start().
            ending.onExit().join();
        }
        start();
    }
    
    //------------------------------------------------------------------------------------
    // Callback
    //------------------------------------------------------------------------------------
    
    public void error(Throwable error, boolean fatal)
    {
        station.info(id, String.valueOf(error));
        if (fatal)
        {
            // A fatal report, which Launcher sends for any startup exception, stops the process; a
            // non-fatal one is only logged. This method is not synchronized, but stop() takes the
            // lock.
            stop();
        }
    }
    
    public void info(String info)
    {
        station.info(id, info);
    }
    
    public synchronized void started(PID pid, Component component)
    {
        this.pid = pid;
        this.component = component;
        setProcessState(ProcessState.RUNNING);
    }
    
    public synchronized void stopped()
    {
        // Clearing the process makes a later stop() do nothing. Because the state returns to
        // STOPPED, start() can launch again.
        process = null;
        pid = null;
        component = null;
        setProcessState(ProcessState.STOPPED);
    }
    
    //------------------------------------------------------------------------------------
    // private
    //------------------------------------------------------------------------------------
    
    /**
     * Changes the state and tells every listener; a listener that cannot be reached is dropped.
     */
    private void setProcessState(ProcessState state)
    {
        // Every caller (start, stop, started and stopped) is synchronized, so the state is written
        // under this object's lock and listeners are called while it is held.
        this.state = state;
        ApplicationListener[] copy;
        synchronized (listeners)
        {
            // Copied under the listener lock so the remote calls below run without it; a listener
            // removed during the loop is still told this once.
            copy = listeners.toArray(new ApplicationListener[0]);
        }
        for (ApplicationListener listener : copy)
        {
            try
            {
                listener.processStateChanged(id, state);
            }
            catch (RemoteException e)
            {
                // A single RemoteException drops the listener for good, and the remaining
                // listeners are still called.
                removeApplicationListener(listener);
            }
        }
    }
}
