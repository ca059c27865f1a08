/*
 * Base for queued callbacks: run() forwards to call(), so each subclass can go to an executor as a
 * Runnable.
 */
package com.quatetor.sdk.android.util;

public abstract class AmtCallbackObj implements Runnable {
	
	/**
	 *  implement callback method
	 */
	public abstract void call();
	
	public void run() {
		call();
	}
	
}
