// Stand-in for the Unity engine's side, not Unity: it builds AVUnityActivity under Robolectric as Unity's
// player would be started, installs the device's stand-in services, then makes the calls in a calls file
// (system property "calls", default stubs/calls.txt), one a line, "Method|arg|arg", as Unity's scripts
// call into Java. Two lines stand for the user: "sleep|ms" lets that much time pass, "press|label" presses
// a button of the dialog shown. After each call it prints what comes back and what a user would now see.
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.BillingServiceStandIn;
import com.brivolin.lioncare.AVUnityActivity;
import com.twitter.TwitterServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityHost
{
	public static BillingServiceStandIn s_Billing;
	/** What the user saw, in order, since start(). */
	public static final List<String> SEEN = new ArrayList<String>();
	private static ActivityController<?> s_Other;
	private static int s_Dialogs;
	private static Toast s_Toast;
	private static ShadowActivity.IntentSenderRequest s_Purchase;
	private static int s_Notifications;

	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		ActivityController<AVUnityActivity> controller = start();
		AVUnityActivity activity = controller.get();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "stubs/calls.txt"))))
		{
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			System.out.println("> " + line);
			String[] call = line.split("\\|", -1);
			if (call[0].equals("sleep"))
				sleep(Long.parseLong(call[1]));
			else if (call[0].equals("press"))
				press(call[1]);
			else
				invoke(activity, call);
			settle(activity);
		}
		controller.pause().stop().destroy();
	}

	/**
	 * Only int, long and boolean parameters are converted, and every other type gets the raw
	 * string, where Unity's Java calls also pass floats, doubles and arrays; the first public
	 * method with the right name and argument count is taken, even among overloads with other
	 * types.
	 */
	private static void invoke(AVUnityActivity activity, String[] call) throws Exception
	{
		for (Method method : AVUnityActivity.class.getMethods())
		{
			if (!method.getName().equals(call[0]) || method.getParameterCount() != call.length - 1)
				continue;
			Object[] args = new Object[call.length - 1];
			for (int i = 0; i < args.length; i++)
			{
				Class<?> type = method.getParameterTypes()[i];
				String arg = call[i + 1];
				args[i] = type == int.class ? Integer.valueOf(arg) : type == long.class ? Long.valueOf(arg) : type == boolean.class ? Boolean.valueOf(arg) : arg;
			}
			// The call runs on the main looper's thread, whereas Unity calls into Java from its
			// own thread, not the Android UI thread, so code that must run on the UI thread does
			// not fail here as it can under Unity.
			Object result = method.invoke(activity, args);
			if (method.getReturnType() != void.class)
				System.out.println("  returns " + result);
			return;
		}
		System.out.println("  no public method " + call[0] + " with " + (call.length - 1) + " arguments");
	}

	/** Installs the stand-in services, as the device has them, and starts the activity. */
	public static ActivityController<AVUnityActivity> start() throws Exception
	{
		TwitterServerStandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		s_Billing = new BillingServiceStandIn(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "BillingService"), s_Billing);
		SEEN.clear();
		s_Dialogs = 0;
		s_Toast = null;
		s_Purchase = null;
		s_Notifications = 0;
		return Robolectric.buildActivity(AVUnityActivity.class).setup();
	}

	/**
	 * Lets the app's work finish, as the device would: runs the main looper until the app's worker
	 * threads are done, starts the app's own activities, plays the browser for web pages and the
	 * store's purchase page, and prints what the user sees.
	 */
	public static void settle(AVUnityActivity activity) throws Exception
	{
		for (int round = 0; round < 100; round++)
		{
			boolean working = workersAlive();
			shadowOf(Looper.getMainLooper()).idle();
			boolean seen = see(activity);
			if (!seen && !working)
				return;
			Thread.sleep(50);
		}
	}

	private static boolean workersAlive()
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.isAlive() && thread.getName().startsWith("Thread-"))
				return true;
		return false;
	}

	private static boolean see(AVUnityActivity activity) throws Exception
	{
		boolean seen = false;
		Application app = RuntimeEnvironment.getApplication();
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; seen = true)
		{
			show("started activity " + intent + (intent.getData() == null ? "" : " " + intent.getDataString()));
			if (intent.getComponent() != null && !intent.getComponent().getClassName().equals(AVUnityActivity.class.getName()))
				s_Other = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup();
			else if (intent.getData() != null && "http".equals(intent.getData().getScheme()))
				browse(intent.getData());
		}
		ShadowActivity.IntentSenderRequest purchase = shadowOf(activity).getLastIntentSenderRequest();
		if (purchase != null && purchase != s_Purchase)
		{
			s_Purchase = purchase;
			show("store purchase page");
			s_Billing.answerPurchase(activity, purchase.requestCode);
			seen = true;
		}
		for (List<Dialog> dialogs = ShadowDialog.getShownDialogs(); s_Dialogs < dialogs.size(); s_Dialogs++, seen = true)
		{
			AlertDialog alert = (AlertDialog) dialogs.get(s_Dialogs);
			show("dialog \"" + shadowOf(alert).getTitle() + "\": \"" + shadowOf(alert).getMessage() + "\" " + label(alert, AlertDialog.BUTTON_POSITIVE) + label(alert, AlertDialog.BUTTON_NEGATIVE));
		}
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != s_Toast)
		{
			s_Toast = ShadowToast.getLatestToast();
			show("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
			seen = true;
		}
		List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
		for (; s_Notifications < notifications.size(); s_Notifications++, seen = true)
		{
			Notification notification = notifications.get(s_Notifications);
			show("notification \"" + notification.extras.get(Notification.EXTRA_TITLE) + "\": \"" + notification.extras.get(Notification.EXTRA_TEXT) + "\" opens " + shadowOf(notification.contentIntent).getSavedIntent());
		}
		return seen;
	}

	private static String label(AlertDialog alert, int which)
	{
		Button button = alert.getButton(which);
		return button == null || button.getVisibility() != Button.VISIBLE ? "" : "[" + button.getText() + "]";
	}

	private static void show(String what)
	{
		SEEN.add(what);
		System.out.println("  sees " + what);
	}

	/** Lets this much time pass, on the clock the app reads and on the device's. */
	public static void sleep(long ms) throws InterruptedException
	{
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (alarm.getTriggerAtMs() <= System.currentTimeMillis())
				alarms.fireAlarm(alarm);
	}

	/** The user presses the button with this label on the dialog shown. */
	public static void press(String label)
	{
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE })
			if (alert.getButton(which) != null && label.contentEquals(alert.getButton(which).getText()))
				alert.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The browser: opens the page, and follows a redirect to the app as the app's link. */
	private static void browse(Uri page) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(page.toString()).openConnection();
		connection.setInstanceFollowRedirects(false);
		String location = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
		if (location != null && s_Other != null)
			s_Other.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(location)));
	}
}
