/*
 * Gives a client the Station interface by forwarding each call over Java RMI to a remote station
 * through the inherited RemoteRef ref. Each method uses one of two call paths chosen once for the
 * class by useNewInvoke. One path passes the reflected Station method and its own long hash to
 * ref.invoke. The other opens a RemoteCall by index into the operations table, writes arguments,
 * reads the result and releases the call. In both paths, any checked exception the interface does
 * not declare reaches the caller wrapped in UnexpectedException.
 */
package net.pribezo.station.server;

import java.io.IOException;
import java.io.ObjectInput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.pribezo.lang.UnknownKeyException;
import net.pribezo.station.Application;
import net.pribezo.station.ApplicationRegistry;
import net.pribezo.station.Callback;
import net.pribezo.station.Station;

public final class RemoteStation_Stub
extends RemoteStub
implements Station, Remote
{
    /**
     * Positions matter: each method passes its own index (0 getApplication to 4 shutdown) to
     * newCall on the table path, and that index names the operation to the receiving side, so
     * reordering or inserting entries changes which remote method a call reaches.
     */
    private static final Operation[] operations = {
	new Operation("net.pribezo.station.Application getApplication(java.lang.String)"),
	new Operation("net.pribezo.station.ApplicationRegistry getApplicationRegistry()"),
	new Operation("net.pribezo.station.Callback getCallback(java.lang.String)"),
	new Operation("java.lang.String getInfo()[]"),
	new Operation("void shutdown()")
    };
    
    /**
     * Sent with every call on the table path as the interface hash of newCall.
     */
    private static final long interfaceHash = -3816783513694088300L;
    /**
     * RemoteStub is serializable, so stubs of this class travel between JVMs; this value must
     * agree at both ends.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Set once by the static block and read by every method to pick its call path. It is neither
     * final nor volatile, and tests flip it by reflection.
     */
    private static boolean useNewInvoke;
    private static Method getApplicationMethod;
    private static Method getApplicationRegistryMethod;
    private static Method getCallbackMethod;
    private static Method getInfoMethod;
    private static Method shutdownMethod;

    static {
	try {
	    // Only probes whether this RemoteRef offers the four-argument invoke; the result is
	    // discarded. If it does not, the NoSuchMethodException skips the method lookups and
	    // selects the table path.
	    RemoteRef.class.getMethod("invoke", new Class[] { Remote.class, Method.class, Object[].class, Long.TYPE });
	    useNewInvoke = true;
	    getApplicationMethod = Station.class.getMethod("getApplication", new Class[] { String.class });
	    getApplicationRegistryMethod = Station.class.getMethod("getApplicationRegistry", new Class[] {  });
	    getCallbackMethod = Station.class.getMethod("getCallback", new Class[] { String.class });
	    getInfoMethod = Station.class.getMethod("getInfo", new Class[] {  });
	    shutdownMethod = Station.class.getMethod("shutdown", new Class[] {  });
	} catch (NoSuchMethodException e) {
	    // Reached also if one of the Station lookups fails after the probe passed, so a
	    // half-filled set of Method fields is never used.
	    useNewInvoke = false;
	}
    }

    public RemoteStation_Stub() {}
    
    /**
     * Every call in this class goes through the ref given here.
     */
    public RemoteStation_Stub(RemoteRef ref) { super(ref); }
    
    public Application getApplication(String $param_String_1)
	throws RemoteException, UnknownKeyException
    {
	try {
	    if (useNewInvoke) {
		// The long is this method's hash, which identifies getApplication to the remote side in
		// place of an operation index.
		Object $result = ref.invoke(this, getApplicationMethod, new Object[] { $param_String_1 }, -6981397771137991575L);
		return ((Application) $result);
	    } else {
		// Index 0 matches the getApplication entry of operations.
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    // The argument must be fully written before ref.invoke sends the call; a failure here
		    // is reported as MarshalException, which is itself a RemoteException and so passes the
		    // outer handlers unwrapped.
		    call.getOutputStream().writeObject($param_String_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		// Executes the call; a remote UnknownKeyException is thrown from here and rethrown below
		// as it is.
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((Application) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    // Releases the call whether or not the result could be read, so a failed unmarshal
		    // still frees it.
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UnknownKeyException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public ApplicationRegistry getApplicationRegistry()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Null stands for an empty argument list.
		Object $result = ref.invoke(this, getApplicationRegistryMethod, null, -5528666306347971085L);
		return ((ApplicationRegistry) $result);
	    } else {
		// Index 1 is getApplicationRegistry; with no arguments nothing is written before invoke.
		RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((ApplicationRegistry) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public Callback getCallback(String $param_String_1)
	throws RemoteException, UnknownKeyException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getCallbackMethod, new Object[] { $param_String_1 }, 7162640151374084769L);
		return ((Callback) $result);
	    } else {
		// Index 2 is getCallback; the handling mirrors getApplication, including the unwrapped
		// UnknownKeyException.
		RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		try {
		    call.getOutputStream().writeObject($param_String_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((Callback) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UnknownKeyException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public String[] getInfo()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getInfoMethod, null, 6359049170557174472L);
		return ((String[]) $result);
	    } else {
		// Index 3 is getInfo; the result is read as one serialized String array.
		RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((String[]) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void shutdown()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, shutdownMethod, null, -7207851917985848402L);
	    } else {
		// Index 4 is shutdown; as there is no result to read, done follows invoke directly.
		RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
