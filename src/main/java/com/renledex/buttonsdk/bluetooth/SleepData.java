/*
 * Pairs one night's Summary from the device with the analysis built from its records; both are set
 * once in the constructor and only read afterwards.
 */
package com.renledex.buttonsdk.bluetooth;

import com.renledex.buttonsdk.domain.Summary;
import com.renledex.xiangshui.jni.sleepdot.SleepDotAlgorithmOut;

/**
 * One night synced by ButtonHelper.querySleepData: the device's summary and its analysis.
 */
public class SleepData {
	private Summary summary;
	private SleepDotAlgorithmOut analys;

	public SleepData(Summary summary, SleepDotAlgorithmOut analys) {
		this.summary = summary;
		this.analys = analys;
	}

	public Summary getSummary() {
		return summary;
	}

	public SleepDotAlgorithmOut getAnalys() {
		return analys;
	}
}
