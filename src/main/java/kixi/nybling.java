/*
 * Bridges Java callers to Clojure functions in the kixi.nybling namespace. Each method reads its
 * Var and, if it is bound, calls the function with this instance (main passes only its arguments)
 * and casts the result to the Java return type. The static block loads the namespace first so
 * those Vars get their functions. When a Var is unbound, the Object methods fall back to the
 * superclass, while the record conversions and main throw UnsupportedOperationException.
 */
package kixi;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import com.amazonaws.services.lambda.runtime.events.KinesisEvent;

import java.nio.ByteBuffer;

// Each method forwards to the matching function in the kixi.nybling namespace when it is bound.
public class nybling {
    /**
     * Interning creates each Var unbound if it is absent; it receives its function only once
     * loading the namespace defines it.
     */
    private static final Var mainVar = Var.internPrivate("kixi.nybling", "-main");
    private static final Var equalsVar = Var.internPrivate("kixi.nybling", "-equals");
    private static final Var toStringVar = Var.internPrivate("kixi.nybling", "-toString");
    private static final Var hashCodeVar = Var.internPrivate("kixi.nybling", "-hashCode");
    private static final Var cloneVar = Var.internPrivate("kixi.nybling", "-clone");
    private static final Var kinesisEventRecordToJsonVar = Var.internPrivate("kixi.nybling", "-kinesisEventRecordToJson");
    private static final Var kinesisEventRecordToBaldrByteBufferVar = Var.internPrivate("kixi.nybling", "-kinesisEventRecordToBaldrByteBuffer");
    static {
        try{
            // Loading runs through this class's loader; any failure is rethrown unchecked, so
            // initializing the class fails.
            Util.loadWithClass("/kixi/nybling", nybling.class);
        }catch(Exception e){
            throw Util.sneakyThrow(e);
        }
    }

	public boolean equals(Object other){
		Var var = equalsVar;
		// The Var is read on every call rather than cached, so a redefined function takes effect
		// at once.
		Object fn = ((var != null) && var.isBound()) ? var.get() : null;
		if(fn != null)
			return (Boolean) ((IFn) fn).invoke(this, other);
		else
			return super.equals(other);
	}

	public String toString(){
		Var var = toStringVar;
		Object fn = ((var != null) && var.isBound()) ? var.get() : null;
		if(fn != null)
			return (String) ((IFn) fn).invoke(this);
		else
			return super.toString();
	}

	public int hashCode(){
		Var var = hashCodeVar;
		Object fn = ((var != null) && var.isBound()) ? var.get() : null;
		// A Clojure long comes back boxed, so intValue truncates it to 32 bits.
		if(fn != null)
			return ((Number) ((IFn) fn).invoke(this)).intValue();
		else
			return super.hashCode();
	}

	public Object clone(){
		try{
			Var var = cloneVar;
			Object fn = ((var != null) && var.isBound()) ? var.get() : null;
			if(fn != null)
				return ((IFn) fn).invoke(this);
			else
				return super.clone();
		}catch(Throwable e){
			// Any Throwable, checked or not, is rethrown as is without wrapping.
			throw Util.sneakyThrow(e);
		}
	}

	public String kinesisEventRecordToJson(KinesisEvent.KinesisEventRecord record){
		Var var = kinesisEventRecordToJsonVar;
		Object fn = ((var != null) && var.isBound()) ? var.get() : null;
		// A non-String result from the function causes a ClassCastException at the cast.
		if(fn != null)
			return (String) ((IFn) fn).invoke(this, record);
		else
			throw new UnsupportedOperationException("kinesisEventRecordToJson (kixi.nybling/-kinesisEventRecordToJson not defined?)");
	}

	public ByteBuffer kinesisEventRecordToBaldrByteBuffer(KinesisEvent.KinesisEventRecord record){
		Var var = kinesisEventRecordToBaldrByteBufferVar;
		Object fn = ((var != null) && var.isBound()) ? var.get() : null;
		if(fn != null)
			return (ByteBuffer) ((IFn) fn).invoke(this, record);
		else
			throw new UnsupportedOperationException("kinesisEventRecordToBaldrByteBuffer (kixi.nybling/-kinesisEventRecordToBaldrByteBuffer not defined?)");
	}

	public static void main(String[] args){
		Var var = mainVar;
		Object fn = ((var != null) && var.isBound()) ? var.get() : null;
		// applyTo spreads the arguments; RT.seq of an empty array is null, so the function gets no
		// arguments.
		if(fn != null)
			((IFn) fn).applyTo(RT.seq(args));
		else
			throw new UnsupportedOperationException("kixi.nybling/-main not defined");
	}

}
