/*
 * Stand-in for the Youmi ad SDK's AdManager (ad services are not rebuilt). Used by
 * LoadingAct.intAd. init only records what it was given.
 */
package net.youmi.android;

import android.content.Context;

public class AdManager {
	public static String appId;
	public static String appSecret;
	public static int requestInterval;
	public static boolean testMode;

	public static void init(Context context, String id, String secret, int interval, boolean isTest) {
		appId = id;
		appSecret = secret;
		requestInterval = interval;
		testMode = isTest;
	}
}
