package com.renledex.buttonsdk.domain;

import java.io.Serializable;

public class Detail implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * feature1, feature2 and statusFlag are narrowed to char before native analysis, so only their
	 * low 16 bits are kept.
	 */
	public float []  Sleep_Curve;
	public int[]       statusFlag;           //  package's index(not time)
	public int[]       feature1;             //  feature1 array
	public int[]       feature2;             //  feature2 array
	public byte[]          sleepStage;           //  sleep stage
	public short[]          Sleep_Event;

}
