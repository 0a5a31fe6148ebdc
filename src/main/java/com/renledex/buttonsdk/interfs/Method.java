/*
 * Tags each ResultCallback result so one callback can serve several ButtonHelper calls.
 */
package com.renledex.buttonsdk.interfs;

/**
 * The ButtonHelper call a result belongs to.
 */
public enum Method {
	CONNECT_DEVICE,
	LOGIN,
	GET_DEVICE_VERSION,
	GET_DEVICE_POWER,
	SET_AUTO_START,
	QUERY_HISTORY_SUMMARY,
	QUERY_HISTORY_DETAIL,
	QUERY_DATA,
	UPGRADE_FIRMWARE
}
