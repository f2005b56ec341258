/*
 * Receives incoming remote calls for a RemoteApplication through java.rmi.server.Skeleton dispatch
 * and turns each into a direct Java call on the object. dispatch() first settles the operation
 * index. When the caller sends a negative opnum, the index comes from a per-method hash; when it
 * sends the interface hash, the opnum itself is the index. It then reads the arguments from the
 * call's input stream, releases that stream, invokes the matching method, and writes a
 * normal-return header followed by any result. Only I/O failures on arguments or results are
 * wrapped here. Exceptions thrown by the invoked method pass out of dispatch unwrapped.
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

import net.pribezo.component.Component;
import net.pribezo.component.Provider;
import net.pribezo.lang.PID;
import net.pribezo.station.ApplicationListener;
import net.pribezo.station.ProcessState;
import net.pribezo.station.info.ApplicationDescriptor;

public final class RemoteApplication_Skel implements Skeleton {

    /**
     * Operation signatures are indexed by opnum and sorted by method name, covering both
     * Application and Callback. Entry N here, case N of the switch and the hash mapped to N must
     * stay in step, so adding or reordering a method means changing all three.
     */
    private static final Operation[] operations = new Operation[] {
        new Operation("void addApplicationListener(net.pribezo.station.ApplicationListener)"),
        new Operation("void error(java.lang.Throwable, boolean)"),
        new Operation("net.pribezo.station.info.ApplicationDescriptor getApplicationDescriptor()"),
        new Operation("java.lang.String getID()"),
        new Operation("net.pribezo.lang.PID getPID()"),
        new Operation("net.pribezo.station.ProcessState getProcessState()"),
        new Operation("net.pribezo.component.Provider getProvider()"),
        new Operation("void info(java.lang.String)"),
        new Operation("void removeApplicationListener(net.pribezo.station.ApplicationListener)"),
        new Operation("void restart()"),
        new Operation("void start()"),
        new Operation("void started(net.pribezo.lang.PID, net.pribezo.component.Component)"),
        new Operation("void stop()"),
        new Operation("void stopped()")
    };
    
    /**
     * Compared with the hash a caller sends alongside a non-negative opnum. Any other value throws
     * SkeletonMismatchException before the target object is touched.
     */
    private static final long interfaceHash = 6641688253174199558L;

    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	// A negative opnum means the caller names the method by its hash instead of by index. Each
	// constant below maps to exactly one index from 0 to 13, and an unknown hash throws
	// UnmarshalException before any argument is read.
	if (opnum < 0) {
	    if (hash == -881596345380201329L) {
		opnum = 0;
	    } else if (hash == -3617100737402438052L) {
		opnum = 1;
	    } else if (hash == -8315752245871655043L) {
		opnum = 2;
	    } else if (hash == -3973066801809333383L) {
		opnum = 3;
	    } else if (hash == -3856129952249853876L) {
		opnum = 4;
	    } else if (hash == 5097212179647849223L) {
		opnum = 5;
	    } else if (hash == -1388560181675227401L) {
		opnum = 6;
	    } else if (hash == -2363309344284001319L) {
		opnum = 7;
	    } else if (hash == 7201520273693780991L) {
		opnum = 8;
	    } else if (hash == -2563244869731757367L) {
		opnum = 9;
	    } else if (hash == -8025343665958530775L) {
		opnum = 10;
	    } else if (hash == -4008917360156029818L) {
		opnum = 11;
	    } else if (hash == -2856118408655404442L) {
		opnum = 12;
	    } else if (hash == -7512273144159473515L) {
		opnum = 13;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    // With a non-negative opnum, the hash must equal the interface hash. The opnum is then
	    // used directly as the index, and a value outside 0..13 reaches the default case.
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	
	// The cast throws ClassCastException if this skeleton is asked to dispatch to an object of any
	// other type.
	RemoteApplication server = (RemoteApplication) obj;

	switch (opnum) {
	case 0: // addApplicationListener(ApplicationListener)v
	{
	    ApplicationListener $param_ApplicationListener_1;
	    try {
		ObjectInput in = call.getInputStream();
		// Arguments are read with readObject in declaration order and cast to the declared type. A
		// stream holding some other type throws ClassCastException, which the catch blocks below
		// do not wrap.
		$param_ApplicationListener_1 = (ApplicationListener) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		// The finally block releases the input stream whether or not unmarshalling failed. In
		// every case the release happens before the server method runs, so reading is finished
		// before any result is written.
		call.releaseInputStream();
	    }
	    server.addApplicationListener($param_ApplicationListener_1);
	    try {
		// getResultStream(true) writes the normal-return header. A void method writes nothing
		// after it, and the caller reads the header alone as success.
		call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 1: // error(Throwable, boolean)v
	{
	    Throwable $param_Throwable_1;
	    boolean $param_boolean_2;
	    try {
		ObjectInput in = call.getInputStream();
		// The Throwable is read as an object and the flag as a primitive boolean, in that order.
		// The caller must write them in the same order and form, or readBoolean reads the wrong
		// bytes.
		$param_Throwable_1 = (Throwable) in.readObject();
		$param_boolean_2 = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    server.error($param_Throwable_1, $param_boolean_2);
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 2: // getApplicationDescriptor()ApplicationDescriptor
	{
	    // Operations without arguments release the input stream at once, since there is nothing to
	    // read.
	    call.releaseInputStream();
	    ApplicationDescriptor $result = server.getApplicationDescriptor();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 3: // getID()String
	{
	    call.releaseInputStream();
	    String $result = server.getID();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 4: // getPID()PID
	{
	    call.releaseInputStream();
	    // getPID() gives null until the process reports started(), and writeObject sends that null
	    // to the caller unchanged.
	    PID $result = server.getPID();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 5: // getProcessState()ProcessState
	{
	    call.releaseInputStream();
	    ProcessState $result = server.getProcessState();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 6: // getProvider()Provider
	{
	    call.releaseInputStream();
	    // getProvider() makes its own remote call to the component and can throw RemoteException.
	    // That exception leaves dispatch unwrapped, unlike the marshalling errors caught below.
	    Provider $result = server.getProvider();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 7: // info(String)v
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
	    server.info($param_String_1);
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 8: // removeApplicationListener(ApplicationListener)v
	{
	    ApplicationListener $param_ApplicationListener_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_ApplicationListener_1 = (ApplicationListener) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    server.removeApplicationListener($param_ApplicationListener_1);
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 9: // restart()v
	{
	    call.releaseInputStream();
	    // restart() blocks here until the old process has ended, so this remote call returns only
	    // after that wait and the following start() call are done.
	    server.restart();
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 10: // start()v
	{
	    call.releaseInputStream();
	    server.start();
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 11: // started(PID, Component)v
	{
	    PID $param_PID_1;
	    Component $param_Component_2;
	    try {
		ObjectInput in = call.getInputStream();
		// The Component is read as the remote reference that Launcher sent after exportObject, so
		// the station can later call getProvider() through it.
		$param_PID_1 = (PID) in.readObject();
		$param_Component_2 = (Component) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    server.started($param_PID_1, $param_Component_2);
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 12: // stop()v
	{
	    call.releaseInputStream();
	    server.stop();
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	case 13: // stopped()v
	{
	    call.releaseInputStream();
	    server.stopped();
	    try {
		call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	

        // Reached only when an opnum sent with the interface hash falls outside 0..13; opnums
        // chosen by hash always match a case.
        default:
            throw new UnmarshalException("invalid method number");
	}

    }

    public Operation[] getOperations() {
	// Returns a clone, so callers cannot replace entries in the shared static array.
	return operations.clone();
    }
}
