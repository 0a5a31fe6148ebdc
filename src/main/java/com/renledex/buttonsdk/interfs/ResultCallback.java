/*
 * Called on whichever thread finished the call, often not the main thread.
 */
package com.renledex.buttonsdk.interfs;

/**
 * Receives the result of one ButtonHelper call: Boolean, Integer, String, Detail or a list of
 * SleepData, depending on the method.
 */
public interface ResultCallback {
	public void onResult(Method method, Object result);
}
