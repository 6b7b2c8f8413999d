// Stand-in for Facebook's SDK 3 (com.facebook), a sign-in service: the install is logged, not published.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class Settings
{
	public static void publishInstallAsync(Context context, String applicationId)
	{
		Log.i("Facebook", "Install published for app " + applicationId);
	}
}
