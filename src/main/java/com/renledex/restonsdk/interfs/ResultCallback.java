/*
 * Base callback that the raw, realtime and upgrade callbacks all extend, sharing onResult.
 */
package com.renledex.restonsdk.interfs;

/**
 * Receives the result of one RestOnHelper call; the result type depends on the method.
 */
public interface ResultCallback {
    public void onResult(Method method, Object result);
}
