/*
 * Static bridge to the native "algorithm" library, loaded once when the class initializes.
 */
package com.renledex.xiangshui.jni;

public class AlgorithmUtils {
	static {
		System.loadLibrary("algorithm");
	}

	public native static void filterInit();

	public native static void filterEnd();

	public native static float[] filterParse(int[]  buff, int count);

}
