/*
 * Tasks beyond the thread count wait in an unbounded queue instead of being rejected. close stops
 * new tasks and waits up to a minute.
 */
package MITI.util.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed pool of daemon threads named name-N, so an unclosed pool does not keep the program running.
 */
public class SimpleThreadPool extends ThreadPoolExecutor {
	public SimpleThreadPool(String name, int threads) {
		super(threads, threads, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactoryImpl(name));
	}

	private static class ThreadFactoryImpl implements java.util.concurrent.ThreadFactory {
		private final String name;
		private final AtomicInteger count = new AtomicInteger();

		ThreadFactoryImpl(String name) {
			this.name = name;
		}

		@Override
		public Thread newThread(Runnable task) {
			// The counter starts at 1, so a pool named io gets threads io-1, io-2 and so on.
			Thread thread = new Thread(task, name + "-" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}
	}

	public void close() {
		shutdown();
		try {
			// The result is ignored, so close may return while tasks are still running.
			awaitTermination(1, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller.
			Thread.currentThread().interrupt();
		}
	}
}
