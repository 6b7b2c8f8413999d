/*
 * Static helpers for the Unity side: logging that runs only in debug builds, and an Ok dialog
 * shown on the current Unity activity's UI thread.
 */
package com.brivolin.utility;

import android.app.AlertDialog;
import android.util.Log;

import com.brivolin.lioncare.AVUnityActivity;
import com.brivolin.lioncare.BuildConfig;

/**
 * Logging and dialog helpers shared by the Unity activity and its utilities.
 */
public class AVUtility
{
	public static void DebugOut(String tag, String text)
	{
		// Release builds log nothing.
		if (BuildConfig.DEBUG)
			Log.d(tag, text);
	}
	
	/**
	 * Shows an Ok dialog on the UI thread of the current Unity activity, so it can be called from
	 * Unity's thread.
	 */
	public static void MakeDialogBox(final String title, final String message)
	{
		// The activity is read at call time, so the dialog appears on whichever instance is
		// current then.
		final AVUnityActivity activity = AVUnityActivity.CurrentInstance;
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("Ok", null).show();
			}
		});
	}
}
