package com.soldador.lovepoetry.image;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool that runs image downloads off the calling thread.
 */
public class ThreadPoolManager {
	private static final ThreadPoolManager sInstance = new ThreadPoolManager();
	private final ExecutorService mPool = Executors.newFixedThreadPool(3);

	public static ThreadPoolManager getInstance() {
		return sInstance;
	}

	public void addTask(Runnable task) {
		mPool.execute(task);
	}
}
