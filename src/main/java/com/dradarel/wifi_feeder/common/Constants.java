/*
 * App-wide values: the preferences name, a 30000 connection timeout, the image upload
 * sub-directory, and mutable static width, height and download flag.
 */
package com.dradarel.wifi_feeder.common;

public class Constants {
	public static final String SP_NAME_APP = "LinkFeeder";
	public static final int CONNECTION_OUT_TIME = 30000;
	public static int DOWNLOAD_FLAG = 0;
	public static String imageSubDirInSDCard_upLoad ="LinkFeeder/upLoad";
	public static int width, height;
}
