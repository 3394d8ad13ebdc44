/*
 * Provides one process-wide pool of eight fixed threads through a lazily created singleton; start
 * submits a Runnable to it and returns the Future for waiting on the task or cancelling it.
 */
package com.rentetor.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPoolManager {

	private static final int SLEEP_TIME = 200;
	private static final int MAX_POOL_SIZE = 8;

	/**
	 * volatile lets the double-checked creation in sharedManager hand other threads a fully built
	 * instance.
	 */
	private static volatile ThreadPoolManager sharedManagerInstance = null;
	private ExecutorService threadPool = null;

	private ThreadPoolManager() {
		threadPool = Executors.newFixedThreadPool(MAX_POOL_SIZE);
	}

	public static ThreadPoolManager sharedManager() {
		if (sharedManagerInstance == null) {
			synchronized (ThreadPoolManager.class) {
				if (sharedManagerInstance == null) {
					sharedManagerInstance = new ThreadPoolManager();
				}
			}
		}
		return sharedManagerInstance;
	}

	public Future<?> start(final Runnable task) {
		if (task == null) {
			// With a null task the calling thread first pauses for SLEEP_TIME ms; if that pause is
			// interrupted, the thread's interrupt flag is set again.
			try {
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return threadPool.submit(task);
	}

	public void stop() {
		if (threadPool.isShutdown()) {
		} else {
		}
	}
}
