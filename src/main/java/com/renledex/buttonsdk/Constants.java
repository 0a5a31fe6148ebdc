/*
 * Fixed values for the button SDK: device type code, configuration file name and version.
 */
package com.renledex.buttonsdk;

/**
 * 常用变量类
 */
public class Constants {

	public static final short DEVICE_TYPE_BUTTON = 10;			/**Button设备类型：10*/

	public static final String CONFIG_FILENAME ="btnSdkConfig";	/**  配置文件名称*/

	public static final String SDK_VERSION = "1.0.0";				/**  sdk当前版本号*/
}
