/*
 * Lazily created singleton that runs callback tasks on a fixed pool of three worker threads. A JVM
 * shutdown hook shuts the pool down and sets it to null. callBack builds a fresh pool whenever it
 * finds none or finds a shut-down one.
 */
package com.quatetor.sdk.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AmtCallbackThreadPool {
	
	private static final int POOL_SIZE = 3;
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile AmtCallbackThreadPool instance;
	private ExecutorService pool;
	
	private Thread shutDownHook = new Thread() {
		public void run() {
			if (null != pool && !pool.isShutdown()) {
				pool.shutdown();
			}
			pool = null;
		}
	};
	
	private AmtCallbackThreadPool() {
		pool = Executors.newFixedThreadPool(POOL_SIZE);
		// The hook is added once, because the constructor runs only for the first instance.
		Runtime.getRuntime().addShutdownHook(shutDownHook);
	}
	
	public static AmtCallbackThreadPool getInstance() {
		if (instance == null) {
			synchronized (AmtCallbackThreadPool.class) {
				if (instance == null) {
					instance = new AmtCallbackThreadPool();
				}
			}
		}		
		return instance;
	}

	public void callBack(AmtCallbackObj callback) {
		// Covers the state the shutdown hook leaves behind, so later calls still get a working
		// pool.
		if (null == pool || pool.isShutdown()) {
			pool = Executors.newFixedThreadPool(POOL_SIZE);
		}
		pool.execute(callback);
	}
	
}
