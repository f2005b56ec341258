/*
 * Client-side proxy that forwards each Application and Callback method to a remote object through
 * the RemoteRef held in the inherited ref field. The static initializer decides once, for all
 * instances, which calling protocol to use. If RemoteRef offers the reflective invoke, each method
 * packs its arguments into an array and passes a Method handle plus a per-method hash. Otherwise
 * it opens a RemoteCall by index into the operations table, writes the arguments, invokes, reads
 * any return value and calls done. Every method passes RuntimeException and RemoteException
 * through unchanged and wraps any other checked exception in UnexpectedException.
 */
package net.pribezo.station.server;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.pribezo.component.Component;
import net.pribezo.component.Provider;
import net.pribezo.lang.PID;
import net.pribezo.station.Application;
import net.pribezo.station.ApplicationListener;
import net.pribezo.station.Callback;
import net.pribezo.station.ProcessState;
import net.pribezo.station.info.ApplicationDescriptor;

/**
 * Implements both Callback and Application, so one stub stands for the remote object under either
 * interface; methods of both interfaces share the single operations table and its one index
 * sequence.
 */
public final class RemoteApplication_Stub
    extends RemoteStub
    implements Callback, Application, Remote
{
    /**
     * Used only on the fallback path, where the index passed to newCall must match this order:
     * addApplicationListener is 0, getApplicationDescriptor is 2 and stopped is 13. The entries
     * are sorted by method name, and inserting or reordering one without changing the indices in
     * the methods below would run the wrong remote method.
     */
    private static final Operation[] operations = { 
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
     * Sent with every fallback call so the receiving side can refuse a call whose operation table
     * may not line up with its own; the reflective path does not use it, since each call there
     * carries its own method hash.
     */
    private static final long interfaceHash = 6641688253174199558L;
    /**
     * Fixed so that serialized stubs keep a stable stream identity.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Set once in the static initializer and read by every method to pick the calling protocol;
     * when false, some or all of the Method fields below may be unset and are not touched.
     */
    private static boolean useNewInvoke;
    /**
     * Each Method handle is passed to ref.invoke on the reflective path, and the numeric suffix
     * equals that method's index in operations. Each is looked up on the interface that declares
     * it.
     */
    private static java.lang.reflect.Method $method_addApplicationListener_0;
    private static java.lang.reflect.Method $method_error_1;
    private static java.lang.reflect.Method $method_getApplicationDescriptor_2;
    private static java.lang.reflect.Method $method_getID_3;
    private static java.lang.reflect.Method $method_getPID_4;
    private static java.lang.reflect.Method $method_getProcessState_5;
    private static java.lang.reflect.Method $method_getProvider_6;
    private static java.lang.reflect.Method $method_info_7;
    private static java.lang.reflect.Method $method_removeApplicationListener_8;
    private static java.lang.reflect.Method $method_restart_9;
    private static java.lang.reflect.Method $method_start_10;
    private static java.lang.reflect.Method $method_started_11;
    private static java.lang.reflect.Method $method_stop_12;
    private static java.lang.reflect.Method $method_stopped_13;
    
    //------------------------------------------------------------------------------------
    // static
    //------------------------------------------------------------------------------------
    
    static
    {
        try 
        {
            // Probes for the four-argument invoke; if RemoteRef lacks it, NoSuchMethodException
            // skips every lookup below and the stub falls back to the operations table.
            java.rmi.server.RemoteRef.class.getMethod("invoke", 
		new Class[] { java.rmi.Remote.class, java.lang.reflect.Method.class, 
		java.lang.Object[].class, long.class });
            // Set before the lookups, so a NoSuchMethodException from any later getMethod also
            // reaches the catch and turns the flag back to false.
            useNewInvoke = true;
            $method_addApplicationListener_0 = 
	      net.pribezo.station.Application.class.getMethod(
	      "addApplicationListener", 
	        new Class[] { net.pribezo.station.ApplicationListener.class });
            // error, info, started and stopped are resolved on Callback, and the other ten on
            // Application, matching the interface each method belongs to.
            $method_error_1 = 
	      net.pribezo.station.Callback.class.getMethod(
	      "error", 
	        new Class[] { java.lang.Throwable.class, boolean.class });
	    $method_getApplicationDescriptor_2 = 
	      net.pribezo.station.Application.class.getMethod(
	      "getApplicationDescriptor", new Class[] {});
            $method_getID_3 = 
	      net.pribezo.station.Application.class.getMethod(
	      "getID", new Class[] {});
            $method_getPID_4 = 
	      net.pribezo.station.Application.class.getMethod(
	      "getPID", new Class[] {});
            $method_getProcessState_5 = 
	      net.pribezo.station.Application.class.getMethod(
	      "getProcessState", new Class[] {});
            $method_getProvider_6 = 
	      net.pribezo.station.Application.class.getMethod(
	      "getProvider", new Class[] {});
            $method_info_7 = 
	      net.pribezo.station.Callback.class.getMethod(
	      "info", 
	        new Class[] { java.lang.String.class });
            $method_removeApplicationListener_8 = 
	      net.pribezo.station.Application.class.getMethod(
	      "removeApplicationListener", 
	        new Class[] { net.pribezo.station.ApplicationListener.class });
            $method_restart_9 = 
	      net.pribezo.station.Application.class.getMethod(
	      "restart", new Class[] {});
            $method_start_10 = 
	      net.pribezo.station.Application.class.getMethod(
	      "start", new Class[] {});
            $method_started_11 = 
	      net.pribezo.station.Callback.class.getMethod(
	      "started", 
	        new Class[] {
	          net.pribezo.lang.PID.class, 
	          net.pribezo.component.Component.class });
            $method_stop_12 = 
	      net.pribezo.station.Application.class.getMethod(
	      "stop", new Class[] {});
            $method_stopped_13 = 
	      net.pribezo.station.Callback.class.getMethod(
	      "stopped", new Class[] {});
	}
	catch (java.lang.NoSuchMethodException e)
	{
	    // From here on, every method marshals by hand through newCall, the operations index and
	    // interfaceHash.
	    useNewInvoke = false;
	}
    }
    
    //------------------------------------------------------------------------------------
    // instance
    //------------------------------------------------------------------------------------
    
    public RemoteApplication_Stub()
    {
        // Leaves the inherited ref unset; calls need a ref, such as the one restored when a
        // serialized stub is read back.
        super();
    }
    
    /**
     * Stores the reference that every method below calls through.
     */
    public RemoteApplication_Stub(RemoteRef ref)
    {
        super(ref);
    }
    
    //------------------------------------------------------------------------------------
    // Application
    //------------------------------------------------------------------------------------
    
    public void addApplicationListener(ApplicationListener listener)
        throws RemoteException
    {
        // The listener is serialized as the call's argument, so it must be serializable or
        // otherwise marshallable by RMI for either path to succeed.
        try 
        {
            if (useNewInvoke)
            {
              Object[] args = new Object[1];
              args[0] = listener;
              // The long is this method's own hash, which the receiving side uses to find the
              // method; it must stay paired with $method_addApplicationListener_0.
              ref.invoke(this, $method_addApplicationListener_0, args, -881596345380201329L);
            }
            else
            {
              // Index 0 selects the addApplicationListener entry in operations.
              RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
              try 
              {
                  ObjectOutput out = call.getOutputStream();
                  out.writeObject(listener);
              }
              catch (java.io.IOException e)
              {
                  // Write failures become MarshalException, which is a RemoteException, so the
                  // outer handler passes it through unchanged.
                  throw new MarshalException("error marshalling arguments", e);
              }
              ref.invoke(call);
              // done releases the call; there is no return value, so nothing is read between
              // invoke and done.
              ref.done(call);
            }
        }
        catch (RuntimeException e)
        {
            // Runtime and remote failures, including the Marshal and Unmarshal exceptions raised
            // inside, reach the caller as they are.
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // ref.invoke is declared to throw Exception, but this method may throw only
            // RemoteException, so anything else is wrapped; UnexpectedException is itself a
            // RemoteException.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    //------------------------------------------------------------------------------------
    // Callback
    //------------------------------------------------------------------------------------
        
    public void error(Throwable error, boolean fatal) throws RemoteException 
    {
        try 
        {
            if (useNewInvoke) 
            {
                Object[] args = new Object[2];
                args[0] = error;
                // The argument array holds objects, so the boolean is boxed here; the fallback
                // path writes it as a primitive with writeBoolean. On both paths error comes
                // before fatal.
                args[1] = new Boolean(fatal);
                ref.invoke(this, $method_error_1, args, -3617100737402438052L);
            }
            else 
            {
                // Index 1 selects error in operations.
                RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                try 
                {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(error);
                    out.writeBoolean(fatal);
                } 
                catch (java.io.IOException e) 
                {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } 
        catch (RuntimeException e) 
        {
            throw e;
        } 
        catch (RemoteException e) 
        {
            throw e;
        } 
        catch (Exception e) 
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public ApplicationDescriptor getApplicationDescriptor()
        throws RemoteException
    {
        try 
        {
            if (useNewInvoke)
            {
              // No arguments, so null is passed for the array. The returned Object is cast: a null
              // result yields null, and a result of another type throws ClassCastException, which
              // passes through as a RuntimeException.
              Object result = ref.invoke(this, $method_getApplicationDescriptor_2, null, -8315752245871655043L);
              return ((ApplicationDescriptor) result);
            }
            else
            {
              RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
          
              // On the fallback path invoke must run before the reply can be read from the call's
              // input stream.
              ref.invoke(call);
              try 
              {
                  ObjectInput in = call.getInputStream();
          	Object result = in.readObject();
                  return ((ApplicationDescriptor) result);
              }
              catch (java.io.IOException e)
              {
                  // Both kinds of read failure become UnmarshalException, so callers see only
                  // RemoteException subtypes.
                  throw new UnmarshalException("error unmarshalling return", e);
              }
              catch (ClassNotFoundException e)
              {
                  throw new UnmarshalException("error unmarshalling return", e);
              }
              finally
              {
                  // Releases the call whether the result was read, failed to read or failed the
                  // cast.
                  ref.done(call);
              }
          }
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public String getID()
        throws RemoteException
    {
        try 
        {
            if (useNewInvoke)
            {
              // Same pattern as getApplicationDescriptor, with the reply cast to String and index
              // 3 on the fallback path.
              Object result = ref.invoke(this, $method_getID_3, null, -3973066801809333383L);
              return ((String) result);
            }
            else
            {
              RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
          
              ref.invoke(call);
              try 
              {
                  ObjectInput in = call.getInputStream();
          	Object result = in.readObject();
                  return ((String) result);
              }
              catch (java.io.IOException e)
              {
                  throw new UnmarshalException("error unmarshalling return", e);
              }
              catch (ClassNotFoundException e)
              {
                  throw new UnmarshalException("error unmarshalling return", e);
              }
              finally
              {
                  ref.done(call);
              }
          }
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public PID getPID()
        throws RemoteException
    {
        try 
        {
            if (useNewInvoke)
            {
              // Reply cast to PID; the fallback path uses index 4.
              Object result = ref.invoke(this, $method_getPID_4, null, -3856129952249853876L);
              return ((PID) result);
            }
            else
            {
              RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
          
              ref.invoke(call);
              try 
              {
                  ObjectInput in = call.getInputStream();
          	Object result = in.readObject();
                  return ((PID) result);
              }
              catch (java.io.IOException e)
              {
                  throw new UnmarshalException("error unmarshalling return", e);
              }
              catch (ClassNotFoundException e)
              {
                  throw new UnmarshalException("error unmarshalling return", e);
              }
              finally
              {
                  ref.done(call);
              }
          }
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public ProcessState getProcessState()
        throws RemoteException
    {
        try 
        {
            if (useNewInvoke)
            {
              // Reply cast to ProcessState; the fallback path uses index 5.
              Object result = ref.invoke(this, $method_getProcessState_5, null, 5097212179647849223L);
              return ((ProcessState) result);
            }
            else
            {
              RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
          
              ref.invoke(call);
              try 
              {
                  ObjectInput in = call.getInputStream();
          	Object result = in.readObject();
                  return ((ProcessState) result);
              }
              catch (java.io.IOException e)
              {
                  throw new UnmarshalException("error unmarshalling return", e);
              }
              catch (ClassNotFoundException e)
              {
                  throw new UnmarshalException("error unmarshalling return", e);
              }
              finally
              {
                  ref.done(call);
              }
          }
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public Provider getProvider()
        throws RemoteException
    {
        try 
        {
            if (useNewInvoke)
            {
              // Reply cast to Provider; the fallback path uses index 6.
              Object result = ref.invoke(this, $method_getProvider_6, null, -1388560181675227401L);
              return ((Provider) result);
            }
            else
            {
              RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
          
              ref.invoke(call);
              try 
              {
                  ObjectInput in = call.getInputStream();
          	Object result = in.readObject();
                  return ((Provider) result);
              }
              catch (java.io.IOException e)
              {
                  throw new UnmarshalException("error unmarshalling return", e);
              }
              catch (ClassNotFoundException e)
              {
                  throw new UnmarshalException("error unmarshalling return", e);
              }
              finally
              {
                  ref.done(call);
              }
          }
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void info(String info)
        throws RemoteException
    {
        try 
        {
            if (useNewInvoke) 
            {
                Object[] args = new Object[1];
                args[0] = info;
                // Sends the string as the single argument; a null string is marshalled as null.
                ref.invoke(this, $method_info_7, args, -2363309344284001319L);
            }
            else 
            {
                // Index 7 selects info in operations.
                RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
                
                try 
                {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(info);
                } 
                catch (java.io.IOException e) 
                {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } 
        catch (RuntimeException e) 
        {
            throw e;
        } 
        catch (RemoteException e) 
        {
            throw e;
        } 
        catch (Exception e) 
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void removeApplicationListener(net.pribezo.station.ApplicationListener listener)
        throws RemoteException
    {
        try 
        {
            if (useNewInvoke) 
            {
                Object[] args = new Object[1];
                args[0] = listener;
                ref.invoke(this, $method_removeApplicationListener_8, args, 7201520273693780991L);
            } 
            else 
            {
                // Index 8 selects removeApplicationListener; the listener is marshalled the same
                // way as in addApplicationListener.
                RemoteCall call = 
                    ref.newCall(this, operations, 8, interfaceHash);
                try 
                {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(listener);
                } 
                catch (java.io.IOException e) 
                {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } 
        catch (RuntimeException e) 
        {
            throw e;
        } 
        catch (RemoteException e) 
        {
            throw e;
        } 
        catch (Exception e) 
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void restart() 
        throws RemoteException
    {
        try 
        {
            if (useNewInvoke) 
            {
                // No arguments and no result, so the remote side learns what to run only from the
                // method hash or, on the fallback path, from index 9.
                ref.invoke(this, $method_restart_9, null, -2563244869731757367L);
            } 
            else 
            {
                RemoteCall call = 
                    ref.newCall(this, operations, 9, interfaceHash);
                ref.invoke(call);
                ref.done(call);
            }
        } 
        catch (RuntimeException e) 
        {
            throw e;
        } 
        catch (RemoteException e) 
        {
            throw e;
        } 
        catch (Exception e) 
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void start()
        throws RemoteException
    {
        try 
        {
            if (useNewInvoke) 
            {
                // Same shape as restart; the fallback path uses index 10.
                ref.invoke(this, $method_start_10, null, -8025343665958530775L);
            } 
            else 
            {
                RemoteCall call = 
                    ref.newCall(this, operations, 10, interfaceHash);
                ref.invoke(call);
                ref.done(call);
            }
        } 
        catch (RuntimeException e) 
        {
            throw e;
        } 
        catch (RemoteException e) 
        {
            throw e;
        } 
        catch (Exception e) 
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void started(net.pribezo.lang.PID pid, net.pribezo.component.Component component)
        throws RemoteException
    {
        try 
        {
            if (useNewInvoke) 
            {
                Object[] args = new Object[2];
                args[0] = pid;
                args[1] = component;
                // pid is placed before component on both paths, and the receiving side reads them
                // in that order.
                ref.invoke(this, $method_started_11, args, -4008917360156029818L);
            } 
            else 
            {
                // Index 11 selects started in operations.
                RemoteCall call = ref.newCall(this, 
                  operations, 11, interfaceHash);
                try 
                {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(pid);
                    out.writeObject(component);
                } 
                catch (java.io.IOException e) 
                {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } 
        catch (RuntimeException e) 
        {
            throw e;
        } 
        catch (RemoteException e) 
        {
            throw e;
        } 
        catch (Exception e) 
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void stop()
        throws RemoteException
    {
        try 
        {
            if (useNewInvoke) 
            {
                // The fallback path uses index 12; nothing is written or read.
                ref.invoke(this, $method_stop_12, null, -2856118408655404442L);
            } 
            else 
            {
                RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
                ref.invoke(call);
                ref.done(call);
            }
        } 
        catch (RuntimeException e) 
        {
            throw e;
        } 
        catch (RemoteException e) 
        {
            throw e;
        } 
        catch (Exception e) 
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    public void stopped()
        throws RemoteException
    {
        try 
        {
            if (useNewInvoke) 
            {
                // The fallback path uses index 13, the last entry in operations.
                ref.invoke(this, $method_stopped_13, null, -7512273144159473515L);
            } 
            else 
            {
                RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
                ref.invoke(call);
                ref.done(call);
            }
        } 
        catch (RuntimeException e) 
        {
            throw e;
        } 
        catch (RemoteException e) 
        {
            throw e;
        } 
        catch (Exception e) 
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
