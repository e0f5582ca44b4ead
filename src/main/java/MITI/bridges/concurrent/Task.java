package MITI.bridges.concurrent;

import java.util.concurrent.Callable;

import MITI.messages.MIRModelBridge.BLIB;

/** A unit of work for MIRThreadPoolManager; a task that throws is unsuccessful. */
public abstract class Task implements Callable<Boolean> {
	private volatile boolean successful;

	/** The work; returns whether it succeeded. */
	protected abstract boolean execute() throws Exception;

	@Override
	public Boolean call() {
		try {
			successful = execute();
		} catch (Throwable e) {
			successful = false;
			BLIB.DBG_DEBUG.log(e, e.toString());
		}
		return successful;
	}

	public boolean isSuccessful() {
		return successful;
	}
}
