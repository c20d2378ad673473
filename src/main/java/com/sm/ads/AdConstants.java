/*
 * Holds global settings as public static, non-final fields, so any code can read or overwrite them
 * at run time; AdTracker reads appVersion when it sends an event.
 */
package com.sm.ads;

public class AdConstants {

	public static int appVersion = 15256;
	public static String appTag = "ExampleApps_Finger_Love_Test_Android";

	public static String bannerVersionUrl = "http://appmaker.example/hwb/default/bw_add_ver.txt";
	public static String addSitesUrl = "http://appmaker.example/hwb/default/addsites.json";

	public static String iconVersionUrl = "http://appmaker.example/hwb/default/defaulticonjson_ver.txt";
	public static String iconJsonUrl = "http://appmaker.example/hwb/default/defaulticonjson.txt";

}
