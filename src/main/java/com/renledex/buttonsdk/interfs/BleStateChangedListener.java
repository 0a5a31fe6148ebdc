/*
 * Called with ButtonHelper's STATE_ constants whenever the link state changes.
 */
package com.renledex.buttonsdk.interfs;

/**
 * Receives the link state: 0 disconnected, 1 connecting, 2 connected.
 */
public interface BleStateChangedListener {
	public void onStateChanged(int state);
}
