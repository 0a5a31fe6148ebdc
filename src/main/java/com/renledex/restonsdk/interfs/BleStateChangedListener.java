/*
 * Single-method listener handed an int code each time the connection changes.
 */
package com.renledex.restonsdk.interfs;

/**
 * Receives the connection state, one of RestOnHelper.STATE_*.
 */
public interface BleStateChangedListener {
    public void onStateChanged(int state);
}
