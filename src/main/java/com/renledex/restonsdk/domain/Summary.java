package com.renledex.restonsdk.domain;

import java.io.Serializable;

public class Summary implements Serializable {

	private static final long serialVersionUID = 1L;

	public int userId;                 // user Id
	public String deviceId;            // device Id
	public int startTime;              // start time
	/**
	 * Record i lies i * timeStep seconds after startTime, so timeStep 60 puts record 10 at +600 s.
	 */
	public int timeStep;      //time interval between the timepoints of each record.[timeStep]:  unit: sec <br/>
	public float timezone;
	public int source;
	public int stopMode;
	public int recordCount;            //record count
}
