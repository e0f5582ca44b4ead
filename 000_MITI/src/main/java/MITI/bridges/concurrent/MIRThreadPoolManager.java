package MITI.bridges.concurrent;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import MITI.util.log.MIRLogger;

/**
 * Runs tasks on a number of daemon threads, so that a pool left open does not keep the program running.
 */
public class MIRThreadPoolManager {
	private final ExecutorService pool;

	public MIRThreadPoolManager(String name, int threads, MIRLogger logger) {
		pool = Executors.newFixedThreadPool(Math.max(1, threads), runnable -> {
			Thread thread = new Thread(runnable, name);
			thread.setDaemon(true);
			return thread;
		});
	}

	/** Runs the tasks and waits until all have ended. */
	public void invokeTasks(Collection<? extends Task> tasks) {
		try {
			pool.invokeAll(tasks);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
