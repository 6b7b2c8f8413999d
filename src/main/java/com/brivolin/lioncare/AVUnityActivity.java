/*
 * Hosts the Unity player and connects the game to Android services: push registration, banner and
 * interstitial adverts, Facebook and Twitter, Google Play and Amazon billing, analytics, store
 * links and dialogs. onCreate builds the helper objects that most public methods forward to, so
 * those methods rely on it having run. Lifecycle callbacks pass start, stop and activity results
 * on to the helpers and analytics sessions. Toast and dialog requests are posted through handlers
 * so they run on the thread the activity was created on, and results go back to named Unity
 * objects through UnitySendMessage.
 */
package com.brivolin.lioncare;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.Settings;
import com.flurry.android.FlurryAgent;
import com.brivolin.inappbilling.InAppBilling;
import com.brivolin.utility.AVFacebook;
import com.brivolin.utility.AVTwitterUtility;
import com.brivolin.utility.AVUtility;
import com.brivolin.utility.admob.AdMobInterstitial;
import com.brivolin.utility.admob.AdMobManager;
import com.brivolin.utility.amazonads.AmazonAdManager;
import com.brivolin.utility.amazoninapp.AVAmazonBillingManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements Handler.Callback so the handler created in onCreate delivers showMessageBox messages
 * to handleMessage below.
 */
public class AVUnityActivity extends UnityPlayerActivity implements Handler.Callback
{
	// #############################################################################
	// AMazon Adv
	// #############################################################################
	public static boolean
						HasTriedAmazonAds					= false;
	// #############################################################################
	
	
	// #############################################################################
	// Push notinofications
	// #############################################################################
	public static	String					PushNotificationID;
	/**
	 * Log tag shared by every push-notification log line in this class.
	 */
	private static	String					TAG						= "GCMIntentService";
	private static	String					GCMSenderID				= "YOUR_GCM_SENDER_ID";
	/**
	 * Static handle to the most recently created activity, assigned at the top of onCreate before
	 * super.onCreate runs.
	 */
	public static	AVUnityActivity			CurrentInstance;
	// #############################################################################
	
	
	// #############################################################################
	// AdWhirl
	// #############################################################################
	public final String				ADWHIRL_APP_ID_AMAZON	= "YOUR_ADWHIRL_AMAZON_APP_ID";
					     			
	public final String	 			ADWHIRL_APP_ID			= "YOUR_ADWHIRL_APP_ID";
	public final String				AV_ADWHIRL_ANDROID_ID	= "YOUR_AV_ADWHIRL_ANDROID_ID";
	public final String				FLURRY_ANDROID_API_KEY	= "YOUR_FLURRY_ANDROID_API_KEY";
	public final String				FLURRY_AMAZON_API_KEY   = "YOUR_FLURRY_AMAZON_API_KEY";
							
	RelativeLayout					mainLayout;
	LinearLayout					adWhirlLayout;
	LinearLayout					bigAdLayout;
	
	// #############################################################################
	private final	boolean			m_ActivatedViaGetJarNotification	= false;
	// #############################################################################
	private		boolean				m_HasInitializedPushNotifications	= false;
	/**
	 * Time in milliseconds of the last accepted loginCheck; starting at -1000 lets the first check
	 * pass the 500 ms throttle, since now minus -1000 is now plus 1000.
	 */
	private		long				checkTime							= -1000;
	// #############################################################################
	
	
	// #############################################################################
	// AdMob and AmazonAds
	// #############################################################################
	AVUnityActivity m_UnityActivity;
	
	/**
	 * One AdMob manager per advert id, created the first time that id is shown and reused
	 * afterwards, so switching back to an id does not set its advert up again.
	 */
	private final Map<String, AdMobManager> m_AdmobManagers = new HashMap<String, AdMobManager>();
	/**
	 * Manager whose banner GoogleAdMobShowAdvert is currently showing, or null when none is;
	 * separate from m_AdMobManager, which the common functions use.
	 */
	private AdMobManager m_CurrentAdmobManager = null;
	private AmazonAdManager m_AmazonAdManager;
	// #############################################################################
	
	private AdMobInterstitial	m_AdMobInterstitial;
	
	// #############################################################################
	private Handler							handler;
	private AVFacebook						m_FacebookUtility;
	private AVTwitterUtility				m_TwitterUtility;
	private InAppBilling					m_InAppManager;
	private AVAmazonBillingManager			m_AmazonInAppManagerInstance;
	// #############################################################################
	
	// #############################################################################
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		CurrentInstance = this;
		
		super.onCreate(savedInstanceState);
		
		m_FacebookUtility = new AVFacebook(this);
		m_TwitterUtility = new AVTwitterUtility(this);
		
		// Bound to the looper of the thread running onCreate and routed to handleMessage;
		// showMessageBox needs it to exist.
		handler = new Handler(this);
		
		// In-App billing //
		m_InAppManager = new InAppBilling();
		// The billing helper gets the activity before any purchase call or onActivityResult can
		// reach it.
		m_InAppManager.onCreate(this);
		
		m_AdMobInterstitial = new AdMobInterstitial(this);
		
		// checkDevice and checkManifest throw when GCM cannot be used, which skips registration
		// and leaves m_HasInitializedPushNotifications false, so loginCheck then does nothing.
		try
		{
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
	        
	        final String regId = GCMRegistrar.getRegistrationId(this);
	        // Without a stored id, registration starts with the sender id and the id becomes
	        // available later, which loginCheck reads; otherwise nothing is requested.
	        if (regId.equals(""))
	        {
	          Log.v(TAG, "Registering with ID: " + GCMSenderID);
	          GCMRegistrar.register(this, GCMSenderID);
	        }
	        else
	        {
	          //Device is already registered on GCM Server
	          Log.v(TAG, "Already registered");
	        }
	        
	        m_HasInitializedPushNotifications = true;
		}
		catch( Exception ex )
		{}
	}
	
	/**
	 * Reads the stored registration id and sends it to the Unity object AVPushNotificationManager.
	 * Runs only after push setup succeeded and at most once per 500 ms: calls at 10000 and 10300
	 * ms send once, a call at 10600 ms sends again. Returns false on every path.
	 */
	public boolean loginCheck()
	{
		Log.v(TAG, "Login check");
		if( m_HasInitializedPushNotifications == true && System.currentTimeMillis() - checkTime > 500 )
		{
			checkTime = System.currentTimeMillis();
			
			try
			{
				Log.v(TAG, "Getting reg ID...");
		        PushNotificationID = GCMRegistrar.getRegistrationId(this);
		        Log.v(TAG, "Got Reg ID: [" + PushNotificationID + "]");
		
				// Sends whatever id is stored at this moment, which can lag behind a registration
				// started in onCreate.
				UnityPlayer.UnitySendMessage("AVPushNotificationManager", "OnPushNotificationIDRecieved", PushNotificationID);
				
		        return false;
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			Log.v(TAG, "Login check failed: Too short time since last check");
		}
		
		return false;
	}
	
	/**
	 * Requests the push id through loginCheck, so it is subject to the same 500 ms throttle.
	 */
	public void PushNotificationsInitialize()
	{
		loginCheck();
	}
	// #############################################################################
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Billing gets first claim on the result; the superclass sees it only when billing is
    	// absent or declines it. Facebook is handed every result either way.
    	if( m_InAppManager != null )
    	{
    		if (!m_InAppManager.onActivityResult(requestCode, resultCode, data))
        	{
        		super.onActivityResult(requestCode, resultCode, data);
           	}
    	}
    	else
    	{
    		Log.w("AVUnityActivity", "In App Manager was null whilst calling onActivityResult: Passing through to super() anyway");
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    	
        m_FacebookUtility.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reports an app install to Facebook on every resume, using the application id from
		// resources.
		com.facebook.Settings.publishInstallAsync( getApplicationContext(), getResources().getString( R.string.applicationId ) );
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		m_FacebookUtility.onStart();
		
		// Flurry session and Google Analytics activity tracking open here and close in onStop,
		// keeping them paired with the activity being visible.
		FlurryAgent.onStartSession(this, FLURRY_ANDROID_API_KEY);
		GoogleAnalyticsOnStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		m_FacebookUtility.onStop();
		
		FlurryAgent.onEndSession(this);
		GoogleAnalyticsOnStop();
	}
	
	// #############################################################################
	// Adverts
	public void loadInterstitials()
	{
		LoadNewInterstitial();
	}
	
	// Interstitial Ad
	public void showInterstitial()
	{
		ShowIntersitial();
	}
		
	// #############################################################################
	
	////////// Notifications /////////
	public void showSimpleNotification()
	{
		// Schedules a one-shot broadcast to AlarmReceiver ten seconds from now, waking the device
		// if asleep. The fixed request code with FLAG_UPDATE_CURRENT gives the same PendingIntent
		// each time, so a repeat call replaces the pending alarm rather than adding a second.
		Intent alarmIntent = new Intent(this, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 192838, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, 10);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}
	
	///////// Google Analytics /////////
	public void GoogleAnalyticsOnStart()
	{
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	public void GoogleAnalyticsOnStop()
	{
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	public void GoogleAnalyticsSendScreen(String screenName)
	{
		// Sets the screen name on the shared tracker, so it stays set for later hits too, then
		// sends an app view carrying it.
		Tracker easyTracker = EasyTracker.getInstance(this);
		
		// Set the screenName on the tracker
		easyTracker.set("&cd", screenName);

		// Send a screen view.
		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	public void GoogleAnalyticsTrackEvent(String category, String action, String label, long value)
	{
		EasyTracker.getInstance(this).send(MapBuilder.createEvent(category, action, label, value).build());
	}
	
	///////// Flurry Analytics /////////
	public void FlurryLogEvent(String eventName)
	{
		// Logs with an empty parameter map on a background thread; any exception while building
		// the map or starting the thread is swallowed.
		try
		{
			Map<String, String> eventParams = new HashMap<String, String>();
			StartFlurryOnThread(eventName, eventParams, false);
		}
		catch(Exception e)
		{}
	}
	
	public void FlurryTrackEventOneParam(String eventName, String valueA, String nameA)
	{
		try
		{
			Map<String, String> eventParams = new HashMap<String, String>();
			// Arguments come value then name, but the map is keyed by name.
			eventParams.put(nameA, valueA);
			StartFlurryOnThread(eventName, eventParams, false);
		}
		catch(Exception e)
		{}
	}
	
	public void FlurryTrackEventTwoParam(String eventName, String valueA, String nameA, String valueB, String nameB)
	{
		try
		{
			Map<String, String> eventParams = new HashMap<String, String>();
			// A repeated name keeps only the later value: names "lvl" and "lvl" with values "1"
			// and "2" log lvl=2.
			eventParams.put(nameA, valueA);
			eventParams.put(nameB, valueB);
			StartFlurryOnThread(eventName, eventParams, false);
		}
		catch(Exception e)
		{}
	}
	
	public void FlurryStartTimedEvent(String eventName)
	{
		try
		{
			Map<String, String> eventParams = new HashMap<String, String>();
			// Passing true starts a timed event that FlurryEndTimedEvent closes by the same name.
			StartFlurryOnThread(eventName, eventParams, true);
		}
		catch(Exception e)
		{}
	}
	
	public void FlurryEndTimedEvent(String eventName)
	{
		try
		{
			// Called directly on the caller's thread, unlike the logging methods above.
			FlurryAgent.endTimedEvent(eventName);
		}
		catch(Exception e)
		{}
	}
	
	private void StartFlurryOnThread(String eventName, Map<String, String> eventParams, boolean isTimedEvent)
	{
		// Each event gets its own new thread so the caller does not wait on Flurry.
		new Thread(new FlurryRunnable(eventName, eventParams, isTimedEvent)).start();
	}
	
	///////// Google Adsense /////////
	public void CreateInterstitialWithKey(String key)
	{
		// The interstitial methods below all forward to the one AdMobInterstitial built in
		// onCreate.
		m_AdMobInterstitial.SetupAdvertsWithKey(key);
	}
	
	public void LoadNewInterstitial()
	{
		m_AdMobInterstitial.LoadNewAdvert();
	}
	
	public boolean IsInterstitialReady()
	{
		return(m_AdMobInterstitial.IsInterstitialReady());
	}
	
	public void ShowIntersitial()
	{
		m_AdMobInterstitial.ShowInterstitial();
	}
	
	public void GoogleAdMobShowAdvertAtBottom(String adID)
	{
		GoogleAdMobShowAdvert(adID, false);
	}
	
	public void GoogleAdMobShowAdvertAtTop(String adID)
	{
		GoogleAdMobShowAdvert(adID, true);
	}
	
	/**
	 * Shows the banner for adID at top or bottom. Asking again for the id already shown does
	 * nothing, not even move it: showing "A" at bottom and then at top leaves it at bottom. A
	 * different id hides the current banner first, then reuses or creates and caches the manager
	 * for the new id.
	 */
	public void GoogleAdMobShowAdvert(String adID, boolean atTop)
	{
		AVUtility.DebugOut("Google AdMob", "GoogleAdMobShowAdvertAtBottom: "+adID);
		AdMobManager adMobManager = m_AdmobManagers.get(adID);
		
		// Comparing references is enough because each id maps to exactly one cached manager.
		if( m_CurrentAdmobManager != null && adMobManager == m_CurrentAdmobManager )
		{
			AVUtility.DebugOut("Google AdMob", "Already showing this advert: "+adID);
		}
		else
		{
			// We are not showing an advert, or we are showing a different one
			
			// Hide the current advert, if there is one
			GoogleAdMobHideAdvert();
			
			// Setup
			m_CurrentAdmobManager = adMobManager;
			// First use of this id: create it, cache it and set it up before it is shown.
			if( m_CurrentAdmobManager == null )
			{
				m_CurrentAdmobManager = new AdMobManager(this);
				m_AdmobManagers.put(adID, m_CurrentAdmobManager);
				
				// Create Google AdMob Advert
				m_CurrentAdmobManager.SetupAdvertsWithKey(adID);
			}
			// Position is set whenever a banner is switched in, since the same id may be shown at
			// the top one time and at the bottom another.
			m_CurrentAdmobManager.ShowAdvert();
			if(atTop)
			{
				m_CurrentAdmobManager.SetAdvertGravityTop();
			}
			else
			{
				m_CurrentAdmobManager.SetAdvertGravityBottom();
			}
		}
	}
	
	public void GoogleAdMobHideAdvert()
	{
		if( m_CurrentAdmobManager != null )
		{
			AVUtility.DebugOut("Google AdMob", "Hiding current advert");
			
			m_CurrentAdmobManager.HideAdvert();
			// Cleared so the next show of any id, this one included, takes the switch path; the
			// manager stays cached in m_AdmobManagers.
			m_CurrentAdmobManager = null;
		}
	}
	
	public int GoogleAdMobGetAdHeight()
	{
		if(m_CurrentAdmobManager != null)
			return(m_CurrentAdmobManager.GetAdvertHeight());
		// Zero when no banner is current.
		return(0);
	}
	
	///////// Amazon Adds /////////
	public void SetupAmazonAdsWithKey(String key)
	{
		HasTriedAmazonAds = true;
		// Each call replaces any earlier Amazon manager with a new one built for this key.
		m_AmazonAdManager = new AmazonAdManager(this, key);
	}
	
	public boolean HasAmazonAdsFailed()
	{
		// Needs SetupAmazonAdsWithKey to have run first, since m_AmazonAdManager starts null.
		return(m_AmazonAdManager.HasFailedToReceiveAdvert);
	}
	
	///////// Admob Adds Common functions ////////
	public void SetupAdvertsWithKey(String key)
	{
		AVUtility.DebugOut("AVUnityActivity", "Setting up adverts with key: "+key);
		// The common-function manager is created once and then set up again with each later key.
		if(m_AdMobManager == null)
		m_AdMobManager = new AdMobManager(this);
		m_AdMobManager.SetupAdvertsWithKey(key);
	}
	
	private AdMobManager m_AdMobManager;
	
	/**
	 * The common functions act on both networks: Amazon only while it has not failed to receive an
	 * advert, and the common AdMob manager whenever it exists. None of them touches the per-id
	 * managers used by GoogleAdMobShowAdvert.
	 */
	public void MoveAdmobAdToBottom()
	{
		if(m_AmazonAdManager != null && !m_AmazonAdManager.HasFailedToReceiveAdvert) m_AmazonAdManager.SetAdvertGravityBottom();
		if(m_AdMobManager != null) m_AdMobManager.SetAdvertGravityBottom();
	}
	
	public void MoveAdmobAdToTop()
	{
		if(m_AmazonAdManager != null && !m_AmazonAdManager.HasFailedToReceiveAdvert) m_AmazonAdManager.SetAdvertGravityTop();
		if(m_AdMobManager != null) m_AdMobManager.SetAdvertGravityTop();
	}
	
	public void DisplayAdmobAd()
	{
		if(m_AmazonAdManager != null && !m_AmazonAdManager.HasFailedToReceiveAdvert) m_AmazonAdManager.ShowAdvert();
		if(m_AdMobManager != null) m_AdMobManager.ShowAdvert();
	}
	
	public void HideAdmobAd()
	{
		if(m_AmazonAdManager != null && !m_AmazonAdManager.HasFailedToReceiveAdvert) m_AmazonAdManager.HideAdvert();
		if(m_AdMobManager != null) m_AdMobManager.HideAdvert();
	}
	
	public int GetAdmobAdHeight()
	{
		// Amazon takes precedence: with Amazon set up and not failed its height is returned,
		// otherwise the AdMob height if that manager exists, otherwise 0.
		if(m_AmazonAdManager != null && !m_AmazonAdManager.HasFailedToReceiveAdvert)
		{
			return(m_AmazonAdManager.GetAdvertHeight());
		}
		if(m_AdMobManager != null)
		{
			return(m_AdMobManager.GetAdvertHeight());
		}
		return(0);
	}
	// #############################################################################
	
	// #############################################################################
	// Facebook
	
	public void facebookLogin()
	{
        // Social and billing calls check connectivity first; login and posting tell the user when
        // offline, while score, achievement and permission calls skip without a word.
        if (isOnline())
        {
            m_FacebookUtility.Login();
        }
        else
        {
        	showConfirmBox("Facebook", "Your internet connection is not active. Please turn it on and try again later.");
        }
	}
	
	public boolean facebookIsLoggedIn()
	{
		return m_FacebookUtility.IsLoggedIn();
	}
	
	public void facebookPostMessage(String message)
	{
		AVUtility.DebugOut("AVUnityActivity", "facebookPostMessage: "+message);
        if (isOnline())
        {
            m_FacebookUtility.PostMessage(message);
        }
        else
        {
        	showConfirmBox("Facebook", "Your internet connection is not active. Please turn it on and try again later.");
        }
	}
	
	/**
	 * Behaves exactly like facebookPostMessage, including the offline dialog.
	 */
	public void facebookCovertPostMessage(String message)
	{
		AVUtility.DebugOut("AVUnityActivity", "facebookCovertPostMessage: "+message);
		// Just use the normal post message
		this.facebookPostMessage(message);
	}
	
	public void facebookGetScores()
	{
        if (isOnline())
        {
            m_FacebookUtility.RequestScoresAPIScores();
        }
	}
	
	public void facebookPostScore(int score)
	{
        if (isOnline())
        {
            m_FacebookUtility.PostNewScoresAPIScore(score);
        }
	}
	
	public String facebookGetUserID()
	{
		return m_FacebookUtility.GetCurrentUserID();
	}
	
	public String facebookGetUserName()
	{
		return m_FacebookUtility.GetCurrentUserName();
	}
	
	public void facebookRequestMissionCompletedAction(int missionIndex)
	{
		if( isOnline() )
		{
			AVUtility.DebugOut("AVUnityActivity", "facebookRequestMissionCompletedAction: "+missionIndex);
			m_FacebookUtility.RequestMissionCompletedAction(missionIndex);
		}
	}
	
	public void facebookAddAchievement(String achievementKey)
	{
		if( isOnline() )
			m_FacebookUtility.AddAchievement(achievementKey);
	}
	
	public void facebookSendAchievementBatch()
	{
		if( isOnline() )
			m_FacebookUtility.SendAchievements();
	}
	
	public boolean facebookHasPublishPermissions()
	{
		// Reports false whenever offline, without asking the helper.
		if( isOnline() )
			return( m_FacebookUtility.HasPublishPermissions() );
		return( false );
	}
	
	public void facebookRequestPublishPermissions()
	{
		// Unlike its neighbours, this request is not gated on connectivity.
		m_FacebookUtility.RequestPublishPermissions();
	}
	// #############################################################
	
	// #############################################################
	// Twitter
	
	public void twitterLogin()
	{
        if (isOnline())
        {
            m_TwitterUtility.login();
        }
        else
        {
        	showConfirmBox("Twitter", "Your internet connection is not active. Please turn it on and try again later.");
        }
	}
	
	public boolean twitterIsLoggedIn()
	{
		return m_TwitterUtility.isLoggedIn();
	}
	
	public void twitterPostMessage(String message)
	{
        if (isOnline())
        {
            m_TwitterUtility.postMessage(message);
        }
        else
        {
        	showConfirmBox("Twitter", "Your internet connection is not active. Please turn it on and try again later.");
        }
	}
	// #############################################################
	
	
	public boolean wasStartedViaGetJarNotification()
	{
		// The field is final and false, so this returns false.
		return m_ActivatedViaGetJarNotification;
	}
	
	public void requestPurchase(String sku)
	{
        if (isOnline())
        {
            m_InAppManager.RequestPurchase(sku);
        }
        else
        {
        	showConfirmBox("In-App Billing", "Your internet connection is not active. Please turn it on and try again later.");
        }
	}
	
	public boolean hasPurchasedManaged(String sku)
	{
		// Purchase queries go straight to the billing helper and are not gated on connectivity.
		return m_InAppManager.HasPurchased(sku);
	}
	
	public int getAmountPurchased(String sku)
	{
		return m_InAppManager.GetAmountPurchased(sku);
	}
	
	public void restorePurchases()
	{
        if (isOnline())
        {
            m_InAppManager.RestorePurchases();
        }
        else
        {
        	showConfirmBox("In-App Billing", "Your internet connection is not active. Please turn it on and try again later.");
        }
	}
	
	public void requestPurchasePrices()
	{
		m_InAppManager.RequestPurchasePrices();
	}
	
	// Amazon IAP
	public void RequestAmazonInAppPurchase(String sku)
	{
		// The Amazon billing manager is created on the first online request and shared by both
		// Amazon methods; offline calls do nothing and show no dialog.
		if( isOnline() )
		{
			if (m_AmazonInAppManagerInstance == null)
	        {
	            m_AmazonInAppManagerInstance = new AVAmazonBillingManager(this);
	        }
	        m_AmazonInAppManagerInstance.requestPurchase(sku);
		}
	}
	
	public void RequestAmazonInAppPurchasePrices()
	{
		if( isOnline() )
		{
			if (m_AmazonInAppManagerInstance == null)
	        {
	            m_AmazonInAppManagerInstance = new AVAmazonBillingManager(this);
	        }
			m_AmazonInAppManagerInstance.requestPurchasePrices();
		}
	}
	// #############################################################
	
	public void openStore(String url)
	{
		Intent myIntent;
		myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
		startActivity(myIntent);
	}
	
	public void openAmazonStore(String url)
	{
		Intent myIntent;
		// Same pattern for the Amazon appstore scheme, with the value as the p parameter.
		myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" +url));
		startActivity(myIntent);
	}
	
	public void showMessageBox(String title, String message)
	{
		// Formats "title: message" and posts it to the handler, so the toast is made on the main
		// thread whatever thread calls this; ("Saved", "Done") shows "Saved: Done".
		Message m = new Message();
		m.obj = title + ": " + message;
		handler.sendMessage(m);
	}
	
	public boolean handleMessage(Message msg)
	{
		// Returning true tells the Handler the message was consumed.
		Toast.makeText(this, (String) msg.obj, Toast.LENGTH_SHORT).show();
		return true;
	}

	public void SetupAdvs()
	{
	}
	
	/**
	 * Check if the running Android's SDK version is Android 4.3 (JellyBean) or later
	 */
	public boolean isAndroidFourPointThree()
	{
		// SDK_INT above JELLY_BEAN_MR1 (17) means 18 or later: API 17 returns false, API 18
		// returns true.
		return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
	}
	
	/**
	 * Check if there is a working internet connection that is active
	 */
	public boolean isOnline()
	{
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    // No active network gives null and counts as offline, as does a network that is present
	    // but not connected.
	    return (ni != null && ni.isConnected());
	}
	
	public String getGalleryLocation()
	{
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Creates the public Pictures folder when missing so callers can write into the returned
		// path.
		if (!file.exists())
		{
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}
	
	public void refreshGallery(String fileName)
	{
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = new File(path, fileName);
	    
		// Asks the media scanner to index the file so it appears in gallery apps; the name is
		// resolved inside the same Pictures folder getGalleryLocation returns.
		MediaScannerConnection.scanFile(this,
    	       new String[] { file.toString() }, null, null);
	}
	
	/**
	 * Created along with the activity, so it is bound to the main thread's looper;
	 * showRateQuestion posts to it so the dialog is built there.
	 */
	private final Handler rateHandler = new Handler()
	{
		public void handleMessage (Message msg)
		{
			String title = msg.getData().getString("title");
			String packageString = msg.getData().getString("packageString");
			AVUnityActivity.this.makeRate(title, packageString);
		}
	};
	
	public void showRateQuestion(String title, String packageString)
	{
		// Title and package travel in the message Bundle under the keys read back in handleMessage
		// above, so the two sets of keys must match.
		Message m = rateHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("title", title);
		data.putString("packageString", packageString);
		m.setData(data);
		rateHandler.sendMessage(m);
	}
	
	protected void makeRate(String title, String packageString)
	{
		// Uses the private preferences file AVAds; only the Ok button writes rated=true, and
		// nothing here reads it before showing the dialog.
		SharedPreferences settings = this.getSharedPreferences("AVAds", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Rate me in market");
		builder.setMessage("Hello users, If you like " + title + ", please rate us. Your sustained support is the source of our improvement.")
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent myIntent;
						// The package argument builds the Play Store details link, as in
						// openStore.
						myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageString));
						startActivity(myIntent);
						editor.putBoolean("rated", true );
						// commit writes the flag synchronously before returning.
						editor.commit();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		// Any exception from showing is swallowed, so the request then just has no effect.
		try
		{
			alert.show();
		}
		catch(Exception e)
		{ }
	}
	
	/**
	 * Same main-thread posting pattern as rateHandler, here for yes/no dialogs.
	 */
	private final Handler yesNoMessageHandler = new Handler()
	{
		public void handleMessage (Message msg)
		{
			String title = msg.getData().getString("title");
			String message = msg.getData().getString("message");
			AVUnityActivity.this.makeYesNoAlert(title, message);
		}
	};
	
	public void showYesNoBox(String title, String message)
	{
		Message m = yesNoMessageHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("title", title);
		data.putString("message", message);
		m.setData(data);
		yesNoMessageHandler.sendMessage(m);
	}
	
	public void showAlert(String title, String message)
	{
		// Builds the dialog directly on the calling thread, bypassing the handler, so it suits
		// callers already on the main thread.
		makeYesNoAlert(title, message);
	}
	
	/**
	 * Sends the reply to the Unity object YesNoDialogBox as "true" or "false". The strings follow
	 * the button labels, not the slots: the positive slot is labelled No and sends false, the
	 * negative slot is labelled Yes and sends true. Not cancelable, so one of the two must be
	 * chosen.
	 */
	protected void makeYesNoAlert(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("No", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						UnityPlayer.UnitySendMessage("YesNoDialogBox", "YesNoCallback", "false");
					}
				}).setNegativeButton("Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						UnityPlayer.UnitySendMessage("YesNoDialogBox", "YesNoCallback", "true");
					}
				});
		AlertDialog alert = builder.create();
		try
		{
			alert.show();
		}
		catch(Exception e)
		{}
	}
	
	public void showConfirmBox(String title, String message)
	{
		// Delegates to AVUtility, unlike the other dialogs here, which this class builds itself.
		AVUtility.MakeDialogBox(title, message);
	}
	
	/**
	 * Carries one event's name, parameters and timed flag to a worker thread; being non-static,
	 * each instance also holds a reference to the activity.
	 */
	public class FlurryRunnable implements Runnable
	{
		String						_eventName;
		Map<String, String>			_params;
		boolean						_timed;
		
		public FlurryRunnable(String eventName, Map<String, String> eventParams, boolean isTimedEvent)
		{
			_eventName = eventName;
			_params = eventParams;
			_timed = isTimedEvent;
		}
		
		public void run()
		{
			// Logs with the map handed in; each caller builds a fresh map per event, so nothing
			// else writes to it meanwhile.
			FlurryAgent.logEvent(_eventName, _params, _timed);
	   }
	}
}
