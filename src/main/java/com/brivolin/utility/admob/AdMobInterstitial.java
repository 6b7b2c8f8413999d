package com.brivolin.utility.admob;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivolin.utility.AVUtility;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

/**
 * A single full-screen AdMob ad. Availability, dismissal and load failures are reported to the
 * Unity object "AVAdwhirlManager".
 */
public class AdMobInterstitial implements AdListener
{
	/**
	 * This holds the most recently constructed instance, and InitialLoad registers it as the
	 * listener.
	 */
	private static AdMobInterstitial _Instance;
	
	// AdMob test device IDs
	private String[] m_DeviceIDArray = new String[]
	{
		"73DD814A2C8FBFF9A8831D6ED45E3DF3",
		"7657BD346B8E00427267E018E2219284",		
		"9E5C2B9CD5A81C0EC83E657405594D8F",
		"59361A00C30BF5AD44B621999111A8F1",
		"118E8E3490472C947423F2BE64C7172F",
		"F19EBFE27914D4F76F4160209A200AA4",
		"3AE911B6C31807DB963F9847C4D213FE"
	};

	private String m_AdmobMediationKey;
	private InterstitialAd interstitial;
	private RelativeLayout m_MainLayout;
	private Activity m_Activity;
	
	public AdMobInterstitial(Activity activity) 
	{
		_Instance = this;
		m_Activity = activity;
	}
	
	public void SetupAdvertsWithKey(final String adKey)
	{
		// The key is stored before posting, so the UI runnable and any later InitialLoad read it.
		m_AdmobMediationKey = adKey;

		m_Activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{						
				AVUtility.DebugOut("AdMobInterstitial", "Setting up AdMob Interstitial with key: " + m_AdmobMediationKey);
				
				// Setup the window
				LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				
				m_MainLayout = new RelativeLayout(m_Activity.getApplicationContext());
				m_MainLayout.setLayoutParams(params);						
										
				// Each call adds one more full-screen RelativeLayout over the activity content.
				m_Activity.addContentView(m_MainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

				
				InitialLoad();
		  }
		});
	}
	
	/**
	 * This creates and loads the ad only once, and does nothing when it already exists or no key
	 * has been stored yet. Callers post it to the UI thread.
	 */
	private void InitialLoad()
	{
	    if (interstitial == null && m_AdmobMediationKey != null) 
	    {
		  AVUtility.DebugOut("AdMobInterstitial", "create interstitial");
	      // Create the interstitial
	      interstitial = new InterstitialAd(m_Activity, m_AdmobMediationKey);
	      // Add the listener, we already have a _Instance setup
	      interstitial.setAdListener(_Instance);					      
			// Load...
	      interstitial.loadAd(GetNewRequest());				
	    }		
	}
	
	public void LoadNewAdvert()
	{
		// Before setup this only logs, and no request is made.
		if(interstitial != null)
		{
			AVUtility.DebugOut("AdMobInterstitial", "Requesting new admob interstitial advert");
			m_Activity.runOnUiThread( new Runnable()
			{				
				public void run()
				{
					// Load...
					interstitial.loadAd(GetNewRequest());
				}
			});
		}
		else
		{
			AVUtility.DebugOut("AdMobInterstitial", "Cannot request new advert as the setup function has not been invoked.");
		}
	}
	
	/**
	 * A fresh request is built for every load, with every listed test device added.
	 */
	private AdRequest GetNewRequest()
	{
		AdRequest adRequest = new AdRequest();
		// Add Device IDs
		for(String devID : m_DeviceIDArray)
    	{	    	 
    		adRequest.addTestDevice(devID);
    	}
		
    	return adRequest;
	}

	/**
	 * Before setup this returns false and posts InitialLoad, which waits for setup's key, so a
	 * later call can return true once the ad has loaded.
	 */
	public boolean IsInterstitialReady()
	{
	  if(interstitial != null)
		{
		  AVUtility.DebugOut("interstitial ad mob", "setup advert key: " + interstitial);
		  return interstitial.isReady();
		}
		else
		{
			m_Activity.runOnUiThread(new Runnable()
			{
				public void run() 
				{
					InitialLoad();
			  }
			});
		}
		return false;
	}
	
	/**
	 * When the ad is not ready yet, nothing is shown. Before setup, this only starts the first
	 * load once setup has stored the key.
	 */
	public void ShowInterstitial()
	{
		if(interstitial == null)
		{
			m_Activity.runOnUiThread(new Runnable()
			{
				public void run() 
				{
					InitialLoad();
			  }
			});
		}
		else
		{
			if(interstitial.isReady())
			{
				interstitial.show();
			}
		}
	}
	
  // This code will be called when the ad received an interstitial ad.
  public void onReceiveAd(Ad ad)
  {
    // Only callbacks for this interstitial are forwarded to Unity.
    if (ad == interstitial)
	{
		UnityPlayer.UnitySendMessage("AVAdwhirlManager", "InterstitialAdIsAvailable", m_AdmobMediationKey);
	}
  }
  
  // This code will be called when the user is about to return to the app after tapping on an ad.
  public void onDismissScreen(Ad ad)
  {
    // The 1st parameter is the name of your Unity GameObject
    // The 2nd parameter is the name of your C# method
    // The 3rd parameter is the message you wish to send to Unity
	UnityPlayer.UnitySendMessage("AVAdwhirlManager", "InterstitialAdDismissed", m_AdmobMediationKey);
  }
  
  // This code will be called when an ad request failed.
  public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode)
  {
    UnityPlayer.UnitySendMessage("AVAdwhirlManager", "FailedToReceiveInterstitialAd", errorCode.toString());
  }
  
  // This code will be called when an ad action will leave the application (e.g. tapping on an ad will cause the user to leave the application).
  public void onLeaveApplication(Ad ad)
  {
  }
  
  // This code will be called when an ad presents a full-screen view.
  public void onPresentScreen(Ad ad)
  {
  }
 	
}
