package MITI.bridges.concurrent;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import MITI.util.log.MIRLogger;

/** Runs tasks on a fixed number of daemon threads. */
public class MIRThreadPoolManager {
	private final ExecutorService pool;

	public MIRThreadPoolManager(String name, int threads, MIRLogger logger) {
		AtomicInteger count = new AtomicInteger();
		pool = Executors.newFixedThreadPool(Math.max(1, threads), r -> {
			Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		});
	}

	/** Runs all the tasks and waits until each has ended. */
	public void invokeTasks(Collection<? extends Task> tasks) {
		try {
			pool.invokeAll(tasks);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void close() {
		pool.shutdown();
	}
}
