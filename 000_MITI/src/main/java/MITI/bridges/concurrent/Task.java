package MITI.bridges.concurrent;

import java.util.concurrent.Callable;

import MITI.messages.MIRModelBridge.BLIB;

/**
 * A job for MIRThreadPoolManager: call runs execute once; a failure is logged and gives false.
 */
public abstract class Task implements Callable<Boolean> {
	protected abstract void execute() throws Exception;

	public Boolean call() {
		try {
			execute();
			return true;
		} catch (Throwable e) {
			BLIB.DBG_DEBUG.log(e.toString());
			return false;
		}
	}
}
