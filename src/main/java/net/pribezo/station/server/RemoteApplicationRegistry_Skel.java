/*
 * Serves remote calls on a registry of application descriptors: it works out which of ten
 * operations was requested, reads that operation's arguments from the call's input stream, runs it
 * on the target object and writes any result back. The operation comes either from a non-negative
 * operation number, accepted only with a matching interface hash, or from a negative number plus a
 * per-method hash that maps onto the same indices. Every case releases the input stream before the
 * registry method runs. Every case then opens a result stream, even for void methods.
 */
package net.pribezo.station.server;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

import net.pribezo.station.RegistryListener;
import net.pribezo.station.info.ApplicationDescriptor;

/**
 * Keeps no per-call state; its only fields are static constants shared by all calls.
 */
public final class RemoteApplicationRegistry_Skel implements Skeleton {

    /**
     * Entry i describes the operation handled by case i in dispatch, so the array and the switch
     * must be reordered together or getOperations will misreport operations.
     */
    private static final Operation[] operations = new Operation[] {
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
     * Checked only when the caller supplies an operation number of zero or more; a mismatch raises
     * SkeletonMismatchException and nothing is dispatched.
     */
    private static final long interfaceHash = -488444319982734794L;

    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	// A negative opnum means the method is identified by its hash alone; for example a negative
	// opnum with the first hash below becomes 0, addApplicationDescriptor. Any unlisted hash ends
	// the call with UnmarshalException before the target object is touched.
	if (opnum < 0) {
	    if (hash == -5569195340581192684L) {
		opnum = 0;
	    } else if (hash == -8724179856553665450L) {
		opnum = 1;
	    } else if (hash == 5055409455670303531L) {
		opnum = 2;
	    } else if (hash == -2093440477374968758L) {
		opnum = 3;
	    } else if (hash == 4015609988096788525L) {
		opnum = 4;
	    } else if (hash == -2036464017496334287L) {
		opnum = 5;
	    } else if (hash == -8766509115178174665L) {
		opnum = 6;
	    } else if (hash == -2593440272306729697L) {
		opnum = 7;
	    } else if (hash == 8075787433774751517L) {
		opnum = 8;
	    } else if (hash == 3234890527430349526L) {
		opnum = 9;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    // Non-negative numbers skip the per-method table, so this hash is the only check here; a
	    // number above 9 with a matching hash still reaches the default branch.
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	
	// The cast throws ClassCastException if obj does not implement RemoteApplicationRegistry.
	RemoteApplicationRegistry server = (RemoteApplicationRegistry) obj;

	switch (opnum) {
	case 0: // addApplicationDescriptor(String, ApplicationDescriptor)v
	{
	    String $param_String_1;
	    ApplicationDescriptor $param_ApplicationDescriptor_2;
	    // Arguments are read in the order the caller wrote them, the key string first and the
	    // descriptor second; IO and class-loading failures are both wrapped in UnmarshalException
	    // with the cause kept.
	    try {
		ObjectInput in = call.getInputStream();
		$param_String_1 = (String) in.readObject();
		$param_ApplicationDescriptor_2 = (ApplicationDescriptor) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		// Releasing in finally frees the input stream whether or not decoding succeeded, and it
		// happens before the registry method runs.
		call.releaseInputStream();
	    }
	    // Exceptions from the registry method are not caught here and leave dispatch unchanged, so
	    // no result stream is opened for them.
	    server.addApplicationDescriptor($param_String_1, $param_ApplicationDescriptor_2);
	    try {
		// Passing true opens the result stream as a normal return; a void method writes nothing
		// more to it.
		call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 1: // addRegistryListener(RegistryListener)v
	{
	    RegistryListener $param_RegistryListener_1;
	    try {
		ObjectInput in = call.getInputStream();
		// The listener is read as an object and cast, so anything that is not a RegistryListener
		// fails with ClassCastException rather than UnmarshalException.
		$param_RegistryListener_1 = (RegistryListener) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    server.addRegistryListener($param_RegistryListener_1);
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 2: // flush()v
	{
	    // With no arguments to read, the input stream is released at once.
	    call.releaseInputStream();
	    server.flush();
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 3: // getApplicationDescriptor(String)ApplicationDescriptor
	{
	    String $param_String_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_String_1 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    ApplicationDescriptor $result = server.getApplicationDescriptor($param_String_1);
	    try {
		ObjectOutput out = call.getResultStream(true);
		// A null descriptor from the registry is written as is, since writeObject accepts null.
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 4: // getApplicationDescriptorCount()int
	{
	    call.releaseInputStream();
	    int $result = server.getApplicationDescriptorCount();
	    try {
		ObjectOutput out = call.getResultStream(true);
		// The count is written as a primitive int, so the caller must read it with the matching
		// primitive read, not as an object.
		out.writeInt($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 5: // getApplicationDescriptors()ApplicationDescriptor[]
	{
	    call.releaseInputStream();
	    ApplicationDescriptor[] $result = server.getApplicationDescriptors();
	    try {
		ObjectOutput out = call.getResultStream(true);
		// The whole array is written as one object, so the caller receives it in a single read.
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 6: // getKeys()String[]
	{
	    call.releaseInputStream();
	    String[] $result = server.getKeys();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 7: // removeApplicationDescriptor(String)v
	{
	    String $param_String_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_String_1 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    server.removeApplicationDescriptor($param_String_1);
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 8: // removeRegistryListener(RegistryListener)v
	{
	    RegistryListener $param_RegistryListener_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_RegistryListener_1 = (RegistryListener) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    server.removeRegistryListener($param_RegistryListener_1);
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 9: // updateApplicationDescriptor(String, ApplicationDescriptor)v
	{
	    String $param_String_1;
	    ApplicationDescriptor $param_ApplicationDescriptor_2;
	    try {
		ObjectInput in = call.getInputStream();
		$param_String_1 = (String) in.readObject();
		$param_ApplicationDescriptor_2 = (ApplicationDescriptor) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    // Same argument order and stream handling as case 0; only the registry method called
	    // differs.
	    server.updateApplicationDescriptor($param_String_1, $param_ApplicationDescriptor_2);
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	

        default:
            // Reached only by a non-negative opnum outside 0 to 9 that passed the interface hash
            // check, because the hash lookup yields only 0 to 9.
            throw new UnmarshalException("invalid method number");
	}

    }

    public Operation[] getOperations() {
	// Returns a copy of the array so callers cannot replace entries in the shared static table;
	// the Operation objects themselves are not copied.
	return operations.clone();
    }
}
