/* Stand-in for the Amazon Mobile Ads SDK (no ad network here): only the members the app calls. */
package com.amazon.device.ads;

public class AdRegistration {
	private static String appKey;

	public static void setAppKey(String key) {
		appKey = key;
	}
}
