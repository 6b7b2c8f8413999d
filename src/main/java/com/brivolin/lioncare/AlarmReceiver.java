/*
 * Builds and posts one notification each time its alarm broadcast arrives; tapping the
 * notification opens AVUnityActivity and dismisses it. On Android 8 and later it first registers
 * the "game" channel, named after the app, because those versions need a channel for every
 * notification.
 */
package com.brivolin.lioncare;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Reached by the alarm that showSimpleNotification sets. Posts a notification that opens the game.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	private static final String CHANNEL_ID = "game";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL_ID);
		}
		// Request code 0 and no flags; the intent targets the game's Unity activity.
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, AVUnityActivity.class), 0);
		builder.setSmallIcon(R.drawable.notification_icon)
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(context.getString(R.string.notification_text))
			.setContentIntent(open)
			.setAutoCancel(true);
		// Fixed id 1, so each alarm replaces the previous notification instead of adding another.
		manager.notify(1, builder.build());
	}
}
