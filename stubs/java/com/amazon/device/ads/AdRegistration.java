// Stand-in for Amazon's ads SDK (com.amazon.device.ads): holds the registered app key.
package com.amazon.device.ads;

public class AdRegistration
{
	static String s_AppKey;

	public static void setAppKey(String appKey)
	{
		s_AppKey = appKey;
	}

	/**
	 * Ignored here; Amazon's turns on test ads.
	 */
	public static void enableTesting(boolean enabled)
	{
	}

	public static void enableLogging(boolean enabled)
	{
	}
}
