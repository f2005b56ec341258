/*
 * Server-side dispatcher for calls on a RemoteStation. It works out which of the five remote
 * methods is meant, reads the arguments, calls the method and writes the reply. dispatch accepts
 * either of two protocols: a negative opnum with a per-method hash, or an index into operations
 * checked against interfaceHash. Each case releases the input stream before calling the server
 * method, then opens the result stream to send the return value.
 */
package net.pribezo.station.server;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

import net.pribezo.station.Application;
import net.pribezo.station.ApplicationRegistry;
import net.pribezo.station.Callback;

/**
 * Holds no instance state, so one instance can dispatch calls for any RemoteStation object.
 */
public final class RemoteStation_Skel
    implements Skeleton
{
    /**
     * The array position is the opnum each switch case handles, from 0 for getApplication to 4 for
     * shutdown; indexed callers must use the same order.
     */
    private static final Operation[] operations = {
        new Operation("net.pribezo.station.Application getApplication(java.lang.String)"),
        new Operation("net.pribezo.station.ApplicationRegistry getApplicationRegistry()"),
        new Operation("net.pribezo.station.Callback getCallback(java.lang.String)"),
        new Operation("java.lang.String getInfo()[]"),
        new Operation("void shutdown()")
    };
    
    /**
     * Checked only for indexed calls; a mismatch means the caller's operation table may not match
     * this one, so the call is refused.
     */
    private static final long interfaceHash = -3816783513694088300L;
    
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
        throws Exception
    {
        // A negative opnum marks a call that names its method by hash. Each known hash is mapped
        // to the matching index so the switch serves both protocols; a hash equal to the second
        // constant, for example, gives opnum 1 and runs getApplicationRegistry.
        if (opnum < 0) 
        {
            if (hash == -6981397771137991575L )
            {
                opnum = 0;
            } 
            else if (hash == -5528666306347971085L )
            {
                opnum = 1;
            } 
            else if (hash == 7162640151374084769L )
            {
                opnum = 2;
            } 
            else if (hash == 6359049170557174472L )
            {
                opnum = 3;
            } 
            else if (hash == -7207851917985848402L )
            {
                opnum = 4;
            } 
            else
            {
                // Any other hash is rejected before the server object is touched.
                throw new UnmarshalException("invalid method hash");
            }
        } 
        else 
        {
            if (hash != interfaceHash)
            {
                throw new SkeletonMismatchException("interface hash mismatch");
            }
        }
        
        // The cast throws ClassCastException if obj is not a RemoteStation.
        RemoteStation server = (RemoteStation) obj;
        
        switch (opnum)
        {
        case 0:
            {
                String arg;
                try 
                {
                    ObjectInput in = call.getInputStream();
                    arg = (String) in.readObject();
                } 
                catch (java.io.IOException e) 
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } 
                catch (ClassNotFoundException e) 
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } 
                finally 
                {
                    // Released in finally so the stream is freed even when reading the argument
                    // fails, and always before the server method runs.
                    call.releaseInputStream();
                }
                Application result = server.getApplication(arg);
                try 
                {
                    // true requests a normal-return reply; an exception from server.getApplication
                    // propagates out of dispatch before any result stream is opened.
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                } 
                catch (java.io.IOException e) 
                {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            break;
        
        case 1:
            {
                // No arguments, so the input stream is released at once.
                call.releaseInputStream();
                ApplicationRegistry result = server.getApplicationRegistry();
                try 
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                } 
                catch (java.io.IOException e) 
                {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            break;
        
        case 2:
            {
                String arg;
                try 
                {
                    ObjectInput in = call.getInputStream();
                    arg = (String) in.readObject();
                } 
                catch (java.io.IOException e) 
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } 
                catch (ClassNotFoundException e) 
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } 
                finally 
                {
                    call.releaseInputStream();
                }
                // Same steps as case 0, but for getCallback.
                Callback result = server.getCallback(arg);
                try 
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                } 
                catch (java.io.IOException e) 
                {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            break;
        
        case 3:
            {
                call.releaseInputStream();
                String[] result = server.getInfo();
                try 
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                } 
                catch (java.io.IOException e) 
                {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            break;
        
        case 4:
            {
                call.releaseInputStream();
                // Opens the result stream even though nothing is returned, so the client still
                // receives a normal-return reply.
                server.shutdown();
                try 
                {
                    call.getResultStream(true);
                } 
                catch (java.io.IOException e) 
                {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            break;
        
        default:
            // Reached only by an out-of-range index on the indexed path, since hash lookups always
            // yield 0 to 4.
            throw new UnmarshalException("invalid method number");
        }
    }
    
    public Operation[] getOperations()
    {
        // Returns a copy, so callers cannot alter the shared static table.
        return operations.clone();
    }
}
