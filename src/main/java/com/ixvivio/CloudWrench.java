/*
 * Holds static settings: a log tag and two boolean switches, both false by default.
 */
package com.ixvivio;

/**
 * 参数配置
 */
public class CloudWrench {

	public static String TAG = "CloudWrench";
	
	public static boolean TEST_SERVER = false;
	
	public static boolean OUT_LOG = false;
	
}
