/*
 * Forwards every ApplicationRegistry call to a remote registry over Java RMI, through the
 * RemoteRef that RemoteStub holds. The static initializer checks once whether RemoteRef offers the
 * reflective invoke(Remote, Method, Object[], long); if it does, each method passes its cached
 * Method and an argument array. Otherwise each method opens a RemoteCall by its index in the
 * operations table, writes the arguments to the call's output stream, invokes it, reads any result
 * from the input stream and releases the call with done. In every method, unchecked, remote and
 * declared checked exceptions pass through unchanged, and any other checked exception is wrapped
 * in UnexpectedException.
 */
package net.pribezo.station.server;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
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

import net.pribezo.lang.DuplicateKeyException;
import net.pribezo.lang.UnknownKeyException;
import net.pribezo.station.ApplicationRegistry;
import net.pribezo.station.RegistryListener;
import net.pribezo.station.info.ApplicationDescriptor;

/**
 * Implements both ApplicationRegistry and Remote, so an instance can be used wherever the registry
 * interface is expected while every call runs on the remote side.
 */
public final class RemoteApplicationRegistry_Stub
extends RemoteStub
implements ApplicationRegistry, Remote
{
    /**
     * Signature table for the fallback path. Each method passes a fixed position in it to newCall;
     * for example, addRegistryListener passes 1, which is the second entry. Reordering or
     * inserting entries would make those indices name the wrong operation.
     */
    private static final Operation[] operations = {
	new Operation("void addApplicationDescriptor(java.lang.String, net.pribezo.station.info.ApplicationDescriptor)"),
	new Operation("void addRegistryListener(net.pribezo.station.RegistryListener)"),
	new Operation("void flush()"),
	new Operation("net.pribezo.station.info.ApplicationDescriptor getApplicationDescriptor(java.lang.String)"),
	new Operation("int getApplicationDescriptorCount()"),
	new Operation("net.pribezo.station.info.ApplicationDescriptor getApplicationDescriptors()[]"),
	new Operation("java.lang.String getKeys()[]"),
	new Operation("void removeApplicationDescriptor(java.lang.String)"),
	new Operation("void removeRegistryListener(net.pribezo.station.RegistryListener)"),
	new Operation("void updateApplicationDescriptor(java.lang.String, net.pribezo.station.info.ApplicationDescriptor)")
    };
    
    /**
     * Interface identifier that is passed to newCall alongside the operation index on the fallback
     * path only.
     */
    private static final long interfaceHash = -488444319982734794L;
    /**
     * Fixed so that a stub serialized on one side still deserializes against this class on the
     * other.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Decided once per class load and read by every method to pick between the two calling paths.
     */
    private static boolean useNewInvoke;
    /**
     * The Method fields are looked up only when the reflective invoke exists, and they are read
     * only when useNewInvoke is true.
     */
    private static Method addApplicationDescriptorMethod;
    private static Method addRegistryListenerMethod;
    private static Method flushMethod;
    private static Method getApplicationDescriptorMethod;
    private static Method getApplicationDescriptorCountMethod;
    private static Method getApplicationDescriptorsMethod;
    private static Method getKeysMethod;
    private static Method removeApplicationDescriptorMethod;
    private static Method removeRegistryListenerMethod;
    private static Method updateApplicationDescriptorMethod;

    static {
	try {
	    // Probes only for the presence of the four-argument invoke; the Method returned is
	    // discarded.
	    RemoteRef.class.getMethod("invoke", new Class[] { Remote.class, Method.class, Object[].class, Long.TYPE });
	    // Set before the interface lookups, so if any lookup below throws NoSuchMethodException,
	    // the catch turns it back to false and the stub uses the fallback path.
	    useNewInvoke = true;
	    addApplicationDescriptorMethod = ApplicationRegistry.class.getMethod("addApplicationDescriptor", new Class[] { String.class, ApplicationDescriptor.class });
	    addRegistryListenerMethod = ApplicationRegistry.class.getMethod("addRegistryListener", new Class[] { RegistryListener.class });
	    flushMethod = ApplicationRegistry.class.getMethod("flush", new Class[] {  });
	    getApplicationDescriptorMethod = ApplicationRegistry.class.getMethod("getApplicationDescriptor", new Class[] { String.class });
	    getApplicationDescriptorCountMethod = ApplicationRegistry.class.getMethod("getApplicationDescriptorCount", new Class[] {  });
	    getApplicationDescriptorsMethod = ApplicationRegistry.class.getMethod("getApplicationDescriptors", new Class[] {  });
	    getKeysMethod = ApplicationRegistry.class.getMethod("getKeys", new Class[] {  });
	    removeApplicationDescriptorMethod = ApplicationRegistry.class.getMethod("removeApplicationDescriptor", new Class[] { String.class });
	    removeRegistryListenerMethod = ApplicationRegistry.class.getMethod("removeRegistryListener", new Class[] { RegistryListener.class });
	    updateApplicationDescriptorMethod = ApplicationRegistry.class.getMethod("updateApplicationDescriptor", new Class[] { String.class, ApplicationDescriptor.class });
	} catch (NoSuchMethodException e) {
	    // Fallback: calls go through newCall, invoke and done, and the Method fields stay unused.
	    useNewInvoke = false;
	}
    }

    /**
     * Leaves the inherited reference at the superclass default, so calls need ref to be set some
     * other way first.
     */
    public RemoteApplicationRegistry_Stub() {}
    
        /**
         * Binds the stub to the given remote reference, which every method dereferences as ref.
         */
        public RemoteApplicationRegistry_Stub(RemoteRef ref) { super(ref); }
    
    public void addApplicationDescriptor(String $param_String_1, ApplicationDescriptor $param_ApplicationDescriptor_2)
	throws RemoteException, DuplicateKeyException
    {
	try {
	    if (useNewInvoke) {
		// The fixed long is passed as RemoteRef.invoke's operation number; the result is ignored
		// because the method is void.
		ref.invoke(this, addApplicationDescriptorMethod, new Object[] { $param_String_1, $param_ApplicationDescriptor_2 }, -5569195340581192684L);
	    } else {
		// Index 0 selects the addApplicationDescriptor entry in operations.
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // Arguments are written in declared parameter order, which the receiving side must
		    // read in the same order.
		    out.writeObject($param_String_1);
		    out.writeObject($param_ApplicationDescriptor_2);
		} catch (IOException e) {
		    // An IOException while writing arguments becomes a MarshalException; because that is a
		    // RemoteException, the outer handler passes it through rather than wrapping it.
		    throw new MarshalException("error marshalling arguments", e);
		}
		// There is no return value to read, so done follows invoke directly.
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    // Runtime exceptions, including a ClassCastException from a result cast elsewhere, are
	    // rethrown unchanged; this handler comes first so the generic Exception handler never
	    // wraps them.
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DuplicateKeyException e) {
	    // DuplicateKeyException is declared on this method, so it reaches the caller as is.
	    throw e;
	} catch (Exception e) {
	    // Any checked exception the method does not declare is wrapped in UnexpectedException,
	    // because the interface signature cannot throw it directly.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void addRegistryListener(RegistryListener $param_RegistryListener_1)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, addRegistryListenerMethod, new Object[] { $param_RegistryListener_1 }, -8724179856553665450L);
	    } else {
		// Index 1 selects the addRegistryListener entry; the listener object itself is written as
		// the only argument.
		RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_RegistryListener_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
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
    
    /**
     * Declares IOException, and RemoteException is a subclass of it, so the IOException handler
     * below covers remote failures too.
     */
    public void flush() throws IOException, RemoteException {
	try {
	    if (useNewInvoke) {
		// No arguments, so null is passed instead of an empty array.
		ref.invoke(this, flushMethod, null, 5055409455670303531L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (IOException e) {
	    // Also rethrows RemoteException, MarshalException and UnmarshalException, since they all
	    // extend IOException.
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public ApplicationDescriptor getApplicationDescriptor(String $param_String_1)
	throws RemoteException, UnknownKeyException
    {
	try {
	    if (useNewInvoke) {
		// The reflective path returns the already deserialized result, which is cast directly.
		Object $result = ref.invoke(this, getApplicationDescriptorMethod, new Object[] { $param_String_1 }, -2093440477374968758L);
		return ((ApplicationDescriptor) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		// The result is read only after invoke has succeeded; read and class-loading failures both
		// become UnmarshalException.
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((ApplicationDescriptor) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    // In finally, so the call is released whether the read succeeds or fails.
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UnknownKeyException e) {
	    // UnknownKeyException is declared here, so it passes through unwrapped.
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public int getApplicationDescriptorCount()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getApplicationDescriptorCountMethod, null, 4015609988096788525L);
		// The reflective path returns int results boxed, so the Integer is unboxed here.
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    // readInt reads a primitive and loads no class, so unlike the object-returning methods
		    // there is no ClassNotFoundException branch.
		    return in.readInt();
		} catch (IOException e) {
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
    
    public ApplicationDescriptor[] getApplicationDescriptors()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getApplicationDescriptorsMethod, null, -2036464017496334287L);
		// An array result arrives as one object and is cast to ApplicationDescriptor[].
		return ((ApplicationDescriptor[]) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((ApplicationDescriptor[]) $result);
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
    
    public String[] getKeys()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getKeysMethod, null, -8766509115178174665L);
		// Same single-object array result as getApplicationDescriptors, cast to String[].
		return ((String[]) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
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
    
    public void removeApplicationDescriptor(String $param_String_1)
	throws RemoteException, UnknownKeyException
    {
	try {
	    if (useNewInvoke) {
		// Void call keyed by a single String; UnknownKeyException from the remote side is rethrown
		// by the handler below.
		ref.invoke(this, removeApplicationDescriptorMethod, new Object[] { $param_String_1 }, -2593440272306729697L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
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
    
    public void removeRegistryListener(RegistryListener $param_RegistryListener_1)
	throws RemoteException
    {
	try {
	    // Index 8 is used on the fallback path; the listener is sent as an argument just as in
	    // addRegistryListener.
	    if (useNewInvoke) {
		ref.invoke(this, removeRegistryListenerMethod, new Object[] { $param_RegistryListener_1 }, 8075787433774751517L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_RegistryListener_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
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
    
    public void updateApplicationDescriptor(String $param_String_1, ApplicationDescriptor $param_ApplicationDescriptor_2)
	throws RemoteException, UnknownKeyException
    {
	try {
	    if (useNewInvoke) {
		// Same argument shape as addApplicationDescriptor, but this method declares
		// UnknownKeyException rather than DuplicateKeyException.
		ref.invoke(this, updateApplicationDescriptorMethod, new Object[] { $param_String_1, $param_ApplicationDescriptor_2 }, 3234890527430349526L);
	    } else {
		// Index 9 selects the last entry in operations.
		RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_String_1);
		    out.writeObject($param_ApplicationDescriptor_2);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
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
}
