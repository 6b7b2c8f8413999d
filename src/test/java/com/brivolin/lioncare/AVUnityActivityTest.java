/*
 * Robolectric tests that drive AVUnityActivity through the same public methods Unity's scripts
 * call, and check results through logs, shadows and UnityHost's records. Each test starts a new
 * activity through UnityHost.start and calls UnityHost.settle before reading results that arrive
 * later. Unity messages are read back from the "Unity" log tag and dialogs from UnityHost.SEEN,
 * while store products are set up through UnityHost.s_Billing, PurchasingManager and
 * TwitterServerStandIn.
 */
package com.brivolin.lioncare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.google.ads.AdView;
import com.twitter.TwitterServerStandIn;
import com.unity3d.player.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Each job of the activity, called as Unity's scripts call it, with the device's stand-in services
 * that the Unity stand-in's host installs.
 */
@RunWith(RobolectricTestRunner.class)
public class AVUnityActivityTest
{
	private ActivityController<AVUnityActivity> controller;
	private AVUnityActivity activity;

	/**
	 * Runs before every test, so each test gets a new controller and activity.
	 */
	@Before
	public void start() throws Exception
	{
		controller = UnityHost.start();
		activity = controller.get();
	}

	/**
	 * Message texts logged under the tag, in log order.
	 */
	private List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/**
	 * Settles first so later work has been logged; on failure the message is the whole Unity log.
	 */
	private void assertUnityGot(String message) throws Exception
	{
		UnityHost.settle(activity);
		assertTrue(logs("Unity").toString(), logs("Unity").contains(message));
	}

	@Test
	public void lifecycleOpensAndClosesTheAnalyticsSessionsAndPublishesTheInstall()
	{
		// Session start, screen tracking and install publishing have all happened by the time
		// setup ends.
		assertTrue(logs("FlurryAgent").contains("Session started with key YOUR_FLURRY_ANDROID_API_KEY"));
		assertTrue(logs("GoogleAnalytics").contains("Activity started AVUnityActivity"));
		assertTrue(logs("Facebook").contains("Install published for app YOUR_FACEBOOK_APPLICATION_ID"));
		// pause, then stop, in the order Android uses.
		controller.pause().stop();
		assertTrue(logs("FlurryAgent").contains("Session ended"));
		assertTrue(logs("GoogleAnalytics").contains("Activity stopped AVUnityActivity"));
	}

	@Test
	public void pushIdReachesUnityOnceInAnyHalfSecond() throws Exception
	{
		activity.PushNotificationsInitialize();
		activity.loginCheck();
		// After initialization and one login check, exactly one message has reached Unity.
		assertEquals(1, logs("Unity").size());
		String message = logs("Unity").get(0);
		assertTrue(message, message.matches("AVPushNotificationManager\\.OnPushNotificationIDRecieved\\(APA91-.+\\)"));
		// 600 ms is past the half-second window, so the next check sends the same ID again.
		Thread.sleep(600);
		activity.loginCheck();
		assertEquals(message, logs("Unity").get(1));
	}

	@Test
	public void notificationAlarmFiresTenSecondsAheadAndOpensTheGame() throws Exception
	{
		long now = System.currentTimeMillis();
		activity.showSimpleNotification();
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm must fall within one second of ten seconds after the call, which leaves room
		// for test timing.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 10000) < 1000);
		// Firing the alarm delivers its broadcast to AlarmReceiver.
		alarms.fireAlarm(alarm);
		UnityHost.settle(activity);
		Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Come back and play!", notification.extras.getString(Notification.EXTRA_TEXT));
		// The tap intent targets AVUnityActivity.
		assertEquals(AVUnityActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void analyticsSendTheScreenAndEvents() throws Exception
	{
		activity.GoogleAnalyticsSendScreen("Menu");
		activity.GoogleAnalyticsTrackEvent("Game", "Won", "Level 1", 3);
		activity.FlurryTrackEventTwoParam("LevelComplete", "1", "level", "300", "score");
		activity.FlurryStartTimedEvent("Playing");
		activity.FlurryEndTimedEvent("Playing");
		UnityHost.settle(activity);
		// The event hit carries the screen name that was set before it.
		assertTrue(logs("GoogleAnalytics").toString().contains("Hit {&t=appview, &cd=Menu}"));
		assertTrue(logs("GoogleAnalytics").toString().contains("&ea=Won, &ec=Game, &el=Level 1, &t=event, &cd=Menu, &ev=3"));
		// The parameters go value first, then key: "1", "level" becomes level=1 and "300", "score"
		// becomes score=300.
		assertTrue(logs("FlurryAgent").containsAll(List.of("Event LevelComplete {score=300, level=1}", "Event Playing {} timed", "Timed event ended Playing")));
	}

	@Test
	public void interstitialLoadsAndShowsUnderBothNames() throws Exception
	{
		// Not ready before any interstitial has been created.
		assertFalse(activity.IsInterstitialReady());
		UnityHost.settle(activity);
		activity.CreateInterstitialWithKey("inter");
		assertUnityGot("AVAdwhirlManager.InterstitialAdIsAvailable(inter)");
		assertTrue(activity.IsInterstitialReady());
		// Showing consumes the interstitial; loadInterstitials below loads another.
		activity.showInterstitial();
		assertUnityGot("AVAdwhirlManager.InterstitialAdDismissed(inter)");
		assertFalse(activity.IsInterstitialReady());
		activity.loadInterstitials();
		UnityHost.settle(activity);
		assertTrue(activity.IsInterstitialReady());
	}

	@Test
	public void interstitialWithoutKeyFailsToUnity() throws Exception
	{
		// An empty key fails, and Unity gets INVALID_REQUEST.
		activity.CreateInterstitialWithKey("");
		assertUnityGot("AVAdwhirlManager.FailedToReceiveInterstitialAd(INVALID_REQUEST)");
	}

	/** Calls in from another thread, as the game engine calls from its own. */
	private void fromEngine(Runnable call) throws Exception
	{
		// A FutureTask with a null result; get waits and rethrows any exception from the call
		// inside an ExecutionException, which fails the test.
		FutureTask<Void> engine = new FutureTask<Void>(call, null);
		new Thread(engine).start();
		engine.get();
	}

	private <T extends View> List<T> banners(View view, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		// Depth-first walk of the view tree; the loop checks for ViewGroup on each pass, so leaf
		// views stop at once.
		if (type.isInstance(view))
			found.add(type.cast(view));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found.addAll(banners(((ViewGroup) view).getChildAt(i), type));
		return found;
	}

	@Test
	public void oneBannerPerAdUnitShowsAtTheAskedEdge() throws Exception
	{
		View root = activity.getWindow().getDecorView();
		// Called from another thread, as the engine does.
		fromEngine(() -> activity.GoogleAdMobShowAdvertAtTop("a"));
		UnityHost.settle(activity);
		AdView a = banners(root, AdView.class).get(0);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((LinearLayout) a.getParent()).getGravity());
		// A banner is reported as 50 high.
		assertEquals(50, activity.GoogleAdMobGetAdHeight());
		activity.GoogleAdMobShowAdvertAtBottom("b");
		UnityHost.settle(activity);
		AdView b = banners(root, AdView.class).get(0);
		// Showing a second ad unit replaces the first banner: there is still one, and it is a
		// different object.
		assertEquals(1, banners(root, AdView.class).size());
		assertTrue(a != b);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((LinearLayout) b.getParent()).getGravity());
		activity.GoogleAdMobHideAdvert();
		UnityHost.settle(activity);
		assertEquals(0, banners(root, AdView.class).size());
		// Hiding removes the banner, and the height reads 0.
		assertEquals(0, activity.GoogleAdMobGetAdHeight());
	}

	@Test
	public void failedAmazonAdHandsTheSharedBannerToAdMob() throws Exception
	{
		// An empty Amazon key makes setup fail, so the shared banner then shows through AdMob.
		activity.SetupAmazonAdsWithKey("");
		assertUnityGot("AVAdwhirlManager.FailedToInitializeAmazonAdvert()");
		assertTrue(activity.HasAmazonAdsFailed());
		activity.SetupAdvertsWithKey("shared");
		activity.DisplayAdmobAd();
		activity.MoveAdmobAdToTop();
		UnityHost.settle(activity);
		AdView banner = banners(activity.getWindow().getDecorView(), AdView.class).get(0);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((LinearLayout) banner.getParent()).getGravity());
		// The reported height equals the on-screen view's height.
		assertEquals(banner.getHeight(), activity.GetAdmobAdHeight());
		activity.HideAdmobAd();
		UnityHost.settle(activity);
		// Hiding detaches the view from its parent.
		assertEquals(null, banner.getParent());
	}

	@Test
	public void amazonAdKeepsTheSharedBanner() throws Exception
	{
		// All three calls run on one engine thread, in order.
		fromEngine(() -> { activity.SetupAmazonAdsWithKey("amazon"); activity.DisplayAdmobAd(); activity.MoveAdmobAdToTop(); });
		UnityHost.settle(activity);
		assertFalse(activity.HasAmazonAdsFailed());
		// With a key, the failure message is never sent.
		assertFalse(logs("Unity").contains("AVAdwhirlManager.FailedToInitializeAmazonAdvert()"));
		AdLayout banner = banners(activity.getWindow().getDecorView(), AdLayout.class).get(0);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((LinearLayout) banner.getParent()).getGravity());
		// Moving changes the gravity around the same AdLayout rather than making a new one.
		fromEngine(activity::MoveAdmobAdToBottom);
		UnityHost.settle(activity);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((LinearLayout) banner.getParent()).getGravity());
	}

	@Test
	public void storePagesOpen()
	{
		activity.openStore("com.example.game");
		// The market scheme opens Google Play and amzn opens Amazon's store.
		assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.openAmazonStore("com.example.game");
		assertEquals("amzn://apps/android?p=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void dialogsShowAndAnswerUnity() throws Exception
	{
		activity.showConfirmBox("Confirm", "Saved");
		activity.showMessageBox("Note", "Unlocked");
		UnityHost.settle(activity);
		// The confirm box is a dialog with a single Ok, and the message box is a toast reading
		// "title: message".
		assertTrue(UnityHost.SEEN.contains("dialog \"Confirm\": \"Saved\" [Ok]"));
		assertEquals("Note: Unlocked", ShadowToast.getTextOfLatestToast());
		activity.showYesNoBox("Question", "Again?");
		UnityHost.settle(activity);
		UnityHost.press("Yes");
		activity.showAlert("Alert", "Quit?");
		UnityHost.press("No");
		// Both answers reach Unity in press order, and they are the only Unity messages.
		assertEquals(List.of("YesNoDialogBox.YesNoCallback(true)", "YesNoDialogBox.YesNoCallback(false)"), logs("Unity"));
	}

	@Test
	public void rateQuestionStoresRatedOnlyOnOk() throws Exception
	{
		activity.showRateQuestion("the game", "com.example.game");
		UnityHost.settle(activity);
		UnityHost.press("Cancel");
		// Cancel stores nothing under "rated" in the "AVAds" preferences.
		assertFalse(activity.getSharedPreferences("AVAds", 0).contains("rated"));
		activity.showRateQuestion("the game", "com.example.game");
		UnityHost.settle(activity);
		UnityHost.press("Ok");
		// Ok stores rated as true and opens the market page.
		assertTrue(activity.getSharedPreferences("AVAds", 0).getBoolean("rated", false));
		assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void deviceHelpersAnswer()
	{
		assertTrue(activity.isOnline());
		assertTrue(activity.isAndroidFourPointThree());
		File gallery = new File(activity.getGalleryLocation());
		assertTrue(gallery.isDirectory());
		// The gallery is the public Pictures folder.
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), gallery);
		activity.refreshGallery("shot.png");
		// refreshGallery scans the file's full path inside that folder.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(gallery, "shot.png").toString()));
	}

	@Test
	public void offlineLoginPostingAndPurchasesShowTheConnectionBox() throws Exception
	{
		// With no active network, isOnline turns false.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(activity.isOnline());
		activity.facebookLogin();
		activity.facebookPostMessage("hi");
		activity.twitterLogin();
		activity.twitterPostMessage("hi");
		activity.requestPurchase("YOUR_SKU_1");
		activity.restorePurchases();
		UnityHost.settle(activity);
		String box = "\": \"Your internet connection is not active. Please turn it on and try again later.\" [Ok]";
		// Each of the six calls shows the connection dialog, titled by service and in call order,
		// instead of acting.
		assertEquals(List.of("dialog \"Facebook" + box, "dialog \"Facebook" + box, "dialog \"Twitter" + box, "dialog \"Twitter" + box, "dialog \"In-App Billing" + box, "dialog \"In-App Billing" + box), UnityHost.SEEN);
		// No login took place.
		assertFalse(activity.facebookIsLoggedIn());
	}

	@Test
	public void facebookLogsInPostsAScoreAndReadsTheScores() throws Exception
	{
		activity.facebookLogin();
		// Login sends the user id, and the name getter returns the cached name.
		assertUnityGot("AVFacebookManager.LoggedIn(100001)");
		assertEquals("Stand-in User", activity.facebookGetUserName());
		activity.facebookRequestPublishPermissions();
		assertUnityGot("AVFacebookManager.PublishPermissionsGranted()");
		assertTrue(activity.facebookHasPublishPermissions());
		activity.facebookPostScore(1200);
		assertUnityGot("AVFacebookManager.ScorePosted(1200)");
		activity.facebookGetScores();
		// The posted score appears in the app's score list as "name:score".
		assertUnityGot("AVFacebookManager.ScoresReceived(Stand-in User:1200)");
		activity.facebookAddAchievement("first_win");
		// The achievement is queued, then sent as a batch.
		activity.facebookSendAchievementBatch();
		assertUnityGot("AVFacebookManager.AchievementSent(first_win)");
	}

	@Test
	public void facebookPostWithoutPublishPermissionReportsTheError() throws Exception
	{
		activity.facebookLogin();
		activity.facebookPostMessage("hi");
		// Without publish rights, the graph's error text reaches Unity as RequestFailed.
		assertUnityGot("AVFacebookManager.RequestFailed((#200) Requires extended permission: publish_actions)");
		assertFalse(activity.facebookHasPublishPermissions());
	}

	@Test
	public void twitterPostSignsInFirstThenTweets() throws Exception
	{
		assertFalse(activity.twitterIsLoggedIn());
		activity.twitterPostMessage("First tweet");
		UnityHost.settle(activity);
		// A post made while signed out opens the sign-in activity first.
		assertTrue(UnityHost.SEEN.get(0).contains("PrepareRequestTokenActivity"));
		// The tweet goes out once sign-in completes.
		assertTrue(TwitterServerStandIn.TWEETS.contains("First tweet"));
		assertTrue(activity.twitterIsLoggedIn());
		activity.twitterPostMessage("Second tweet");
		UnityHost.settle(activity);
		assertTrue(TwitterServerStandIn.TWEETS.contains("Second tweet"));
		// Once signed in, a post tweets directly and confirms with a dialog.
		assertTrue(UnityHost.SEEN.contains("dialog \"Twitter\": \"Tweeted!\" [Ok]"));
	}

	@Test
	public void paidPurchaseReachesUnityAndIsKept() throws Exception
	{
		UnityHost.s_Billing.addProduct("YOUR_SKU_1", "$0.99");
		UnityHost.s_Billing.setPaid("YOUR_SKU_1");
		activity.requestPurchasePrices();
		// The product's price reaches Unity as "sku|price".
		assertUnityGot("AVInAppBillingManager.PriceReceived(YOUR_SKU_1|$0.99)");
		activity.requestPurchase("YOUR_SKU_1");
		assertUnityGot("AVInAppBillingManager.PurchaseSucceeded(YOUR_SKU_1)");
		assertTrue(activity.hasPurchasedManaged("YOUR_SKU_1"));
		assertEquals(1, activity.getAmountPurchased("YOUR_SKU_1"));
		activity.restorePurchases();
		assertUnityGot("AVInAppBillingManager.PurchaseRestored(YOUR_SKU_1)");
		// Restoring a SKU that is already counted leaves the count at 1.
		assertEquals(1, activity.getAmountPurchased("YOUR_SKU_1"));
	}

	@Test
	public void unpaidPurchaseIsCancelled() throws Exception
	{
		activity.requestPurchase("YOUR_SKU_2");
		// A product that was not paid for comes back cancelled.
		assertUnityGot("AVInAppBillingManager.PurchaseFailed(YOUR_SKU_2|User cancelled)");
		assertFalse(activity.hasPurchasedManaged("YOUR_SKU_2"));
		// Nothing is recorded, so the count reads 0.
		assertEquals(0, activity.getAmountPurchased("YOUR_SKU_2"));
	}

	@Test
	public void amazonPricesAndPurchases() throws Exception
	{
		PurchasingManager.addProduct("YOUR_SKU_1", "$1.99");
		PurchasingManager.setPaid("YOUR_SKU_1");
		activity.RequestAmazonInAppPurchasePrices();
		assertUnityGot("AVAmazonInAppManager.PriceReceived(YOUR_SKU_1|$1.99)");
		// YOUR_SKU_2 was never added, so it is reported unavailable.
		assertUnityGot("AVAmazonInAppManager.SkuUnavailable(YOUR_SKU_2)");
		activity.RequestAmazonInAppPurchase("YOUR_SKU_1");
		assertUnityGot("AVAmazonInAppManager.PurchaseSucceeded(YOUR_SKU_1)");
		activity.RequestAmazonInAppPurchase("YOUR_SKU_2");
		// A purchase of that unknown SKU fails with status FAILED.
		assertUnityGot("AVAmazonInAppManager.PurchaseFailed(YOUR_SKU_2|FAILED)");
	}
}
