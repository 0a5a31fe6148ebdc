/*
 * Serializable pair of fall-asleep and wake flags, each set to -1 when the object is built;
 * toString prints both.
 */
package com.renledex.buttonsdk.domain;

import java.io.Serializable;

/**
 * 入睡、清醒
 */
public class SleepStatus implements Serializable{
	private static final long serialVersionUID = 1L;

	public int sleepFlag = -1;		// 睡意来袭
	public int wakeFlag = -1;			// 清醒时刻

	public SleepStatus(){
	}

	@Override
	public String toString() {
		return "SleepStatus [sleepFlag=" + sleepFlag + ", wakeFlag="
				+ wakeFlag + "]";
	}
}
