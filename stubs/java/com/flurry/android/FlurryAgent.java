// Stand-in for Flurry's analytics SDK: no Flurry server; each call logs what it would send.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "Session started with key " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "Session ended");
	}

	public static void logEvent(String eventName, Map<String, String> parameters, boolean timed)
	{
		Log.i(TAG, "Event " + eventName + " " + parameters + (timed ? " timed" : ""));
	}

	public static void endTimedEvent(String eventName)
	{
		Log.i(TAG, "Timed event ended " + eventName);
	}
}
