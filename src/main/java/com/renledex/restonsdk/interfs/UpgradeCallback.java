/*
 * Adds a progress hook to ResultCallback, kept separate from the final onResult call.
 */
package com.renledex.restonsdk.interfs;

/**
 * Receives the upgrade progress in percent, and the final result.
 */
public interface UpgradeCallback extends ResultCallback {
    public void onUpgrade(int progress);
}
