// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): one tracker for the app that
// logs each activity's start and stop.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker extends Tracker
{
	private static EasyTracker s_Instance;

	/**
	 * The context is ignored here; the real tracker reads its settings from analytics.xml.
	 */
	public static EasyTracker getInstance(Context context)
	{
		if (s_Instance == null)
			s_Instance = new EasyTracker();
		return s_Instance;
	}

	public void activityStart(Activity activity)
	{
		Log.i("GoogleAnalytics", "Activity started " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity)
	{
		Log.i("GoogleAnalytics", "Activity stopped " + activity.getClass().getSimpleName());
	}
}
