// Stand-in for GCM's client library; register() also stands for Google's push server: it makes a new
// registration ID and stores it where getRegistrationId reads it.
package com.google.android.gcm;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.UUID;

public class GCMRegistrar
{
	private static final String PREFERENCES = "com.google.android.gcm";

	/**
	 * Accepts every device here; the real check throws UnsupportedOperationException where GCM is
	 * unavailable.
	 */
	public static void checkDevice(Context context)
	{
	}

	public static void checkManifest(Context context)
	{
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try
		{
			context.getPackageManager().getPermissionInfo(permission, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	public static String getRegistrationId(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("regId", "");
	}

	public static void register(Context context, String... senderIds)
	{
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("regId", "APA91-" + UUID.randomUUID()).commit();
	}
}
