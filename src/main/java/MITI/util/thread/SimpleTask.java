package MITI.util.thread;

import java.util.concurrent.Callable;

import MITI.messages.MIRModelBridge.BLIB;

/**
 * A task whose failure is logged rather than lost in its future.
 */
public abstract class SimpleTask<T> implements Callable<T> {
	public abstract T internalCall();

	@Override
	public T call() {
		try {
			return internalCall();
		} catch (RuntimeException | Error e) {
			BLIB.DBG_DEBUG.log(e.toString(), e);
			throw e;
		}
	}
}
