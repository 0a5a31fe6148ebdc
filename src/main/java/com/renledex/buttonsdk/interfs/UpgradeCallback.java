/*
 * Used by upgradeFirmware, which calls onUpgrade after each accepted piece.
 */
package com.renledex.buttonsdk.interfs;

/**
 * Receives the upgrade progress in percent, then the result through onResult.
 */
public interface UpgradeCallback extends ResultCallback {
	public void onUpgrade(int progress);
}
