// Stand-in for Unity's player class (not Unity): a message for Unity's scripts is logged under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static void UnitySendMessage(String object, String method, String message)
	{
		Log.i("Unity", object + "." + method + "(" + message + ")");
	}
}
