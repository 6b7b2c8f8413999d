package com.brivolin.utility.admob;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivolin.lioncare.AVUnityActivity;
import com.brivolin.utility.AVUtility;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * A banner ad in a vertical LinearLayout, inside a RelativeLayout added over the activity content.
 * Gravity on the LinearLayout places it at the top or the bottom.
 */
public class AdMobManager implements AdListener
{	    
	/**
	 * This becomes true only after the view exists and a load has been requested. Every setup call
	 * resets it.
	 */
	private boolean m_Initialized =  false;	
	
	// Instance used as the ad listener
	private static AdMobManager _Instance;

	private String m_AdmobMediationKey;
	private AdView m_AdmobView;	
    private RelativeLayout m_MainLayout;
	private LinearLayout m_AdMobLinearLayout;
	private final Activity m_Activity;

	// AdMob test device IDs
	private final String[] m_DeviceIDArray = 
	{			
		"7657BD346B8E00427267E018E2219284",		
		"9E5C2B9CD5A81C0EC83E657405594D8F",
		"59361A00C30BF5AD44B621999111A8F1",
		"118E8E3490472C947423F2BE64C7172F",
		"F19EBFE27914D4F76F4160209A200AA4"
	};
		
	public AdMobManager(Activity activity) 
	{
		// Set the _Instance object - so we can point to this class
		_Instance = this;
		m_Activity = activity;	
	}	

	/**
	 * Layouts and the view are built on the UI thread. If m_MainLayout already exists, this only
	 * logs and m_Initialized stays false.
	 */
	public void SetupAdvertsWithKey(final String key)
	{			
		m_Initialized =  false;
		m_AdmobMediationKey = key;
		
			m_Activity.runOnUiThread(new Runnable()
			{
				public void run() 
				{						
					AVUtility.DebugOut("AdMobManager", "Setting up AdMob adverts with key: " + key);
					
					if(m_MainLayout == null)
					{
						// Setup the window
						LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
						
						m_MainLayout = new RelativeLayout(m_Activity.getApplicationContext());
						m_MainLayout.setLayoutParams(params);
						
						m_AdMobLinearLayout = new LinearLayout(m_Activity.getApplicationContext());
						if(m_AdMobLinearLayout != null)
						{
							m_AdMobLinearLayout.setLayoutParams(params);
							m_MainLayout.addView(m_AdMobLinearLayout);
							
							if(m_AdMobLinearLayout != null)
							{
								m_AdMobLinearLayout.setOrientation(LinearLayout.VERTICAL);
	
								m_AdMobLinearLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	
								
								// Added with WRAP_CONTENT height, so the overlay is only as tall
								// as its content.
								m_Activity.addContentView(m_MainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							
								// Create AdmobView if its null
								if (m_AdmobView == null)
							    {
									if(AVUnityActivity.HasTriedAmazonAds)
									{
										// create the AdView with the publisher ID 
										m_AdmobView = new AdView(m_Activity, AdSize.SMART_BANNER, key);
									}
									else
									{
										// create the AdView with the publisher ID
										m_AdmobView = new AdView(m_Activity, AdSize.SMART_BANNER, key);
									}								
									
										// set the listener reference to this java file
									m_AdmobView.setAdListener(_Instance);
								}
									 	
								// Request an admob advert
								LoadNewAdvert();
																
								// Finished initialisation
								m_Initialized = true;
							}
						}
					}
					else
					{
						AVUtility.DebugOut("AdMobManager", "Main Layout has already been initialized");
					}
			    }
			});		
	}
		
	private AdRequest GenerateAdRequest()
	{
		AVUtility.DebugOut("AdMobManager", "Generating new ad request");
		AdRequest adRequest = new AdRequest();
		// Add Device IDs
		for(String devID : m_DeviceIDArray)
    	{	    	 
    		adRequest.addTestDevice(devID);
    	}
		
    	return adRequest;
	}
				
	/**
	 * With no AdView, this rebuilds the whole system. The rebuild creates the view and calls back
	 * here to load.
	 */
	private void LoadNewAdvert()
	{		
		// Load advert request
		AVUtility.DebugOut("AdMobManager", "Requesting new admob advert");
		
		if(m_AdmobView != null)
		{				
			// Make the new ad request, along with generated device IDs
			m_AdmobView.loadAd(GenerateAdRequest());
		}
		else
		{
			Log.e("AdMobManager", "Admob View was null when trying to load a new advert");
			RecreateAdmobSystem();
		}
	}
	
	/**
	 * The layout is looked up on the UI thread, after any setup posted before. With no layout, the
	 * system is rebuilt instead. The requested gravity is then dropped, and the new layout starts
	 * at bottom centre.
	 */
	public void SetAdvertGravity(final int gravity)
	{
		m_Activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				if(m_AdMobLinearLayout != null)
				{	
					m_AdMobLinearLayout.setGravity(gravity);
				}
				else
				{
					Log.e("AdMobManager", "AdMob Linear Layout was null when trying set gravity");
					RecreateAdmobSystem();
				}
			}
		});
	}
	
	public void SetAdvertGravityTop()
	{
		SetAdvertGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	}
	
	public void SetAdvertGravityBottom()
	{
		SetAdvertGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}
	
	/**
	 * Adding a view that already has a parent throws. A second show without a hide is caught and
	 * logged here.
	 */
	public void ShowAdvert()
	{		
		m_Activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{												
				try
				{							
					AVUtility.DebugOut("AdMobManager", "Adding advert to view");
					if(m_AdMobLinearLayout != null)
					{
						m_AdMobLinearLayout.addView(m_AdmobView);
					}
					else
					{
						Log.e("AdMobManager", "AdMob Linear Layout was null when trying to show advert");
						RecreateAdmobSystem();
					}
				}
				catch(Exception e)
				{					
					Log.w("AdMobManager", "Exception observed when trying to show advert: " + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}	

	/**
	 * Removing a view that is not a child of the layout does nothing.
	 */
	public void HideAdvert()
	{
		m_Activity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				try
				{
					AVUtility.DebugOut("AdMobManager", "Removing advert from view");
					if(m_AdMobLinearLayout != null)
					{
						m_AdMobLinearLayout.removeView(m_AdmobView);
					}
					else
					{
						Log.e("AdMobManager", "AdMob Linear Layout was null when trying to hide advert");
						RecreateAdmobSystem();
					}					
				}
				catch(Exception e)
				{					
					Log.w("AdMobManager", "Exception observed when trying to hide advert: " + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * ReleaseAdmobViews does not clear m_AdmobView, so the existing AdView is reused and reloaded
	 * after the rebuild.
	 */
	private void RecreateAdmobSystem()
	{
		AVUtility.DebugOut("AdMobManager", "Recreating Admob System");
		ReleaseAdmobViews();
		SetupAdvertsWithKey(m_AdmobMediationKey);
	}
	
	private void ReleaseAdmobViews()
	{
		if(m_AdMobLinearLayout != null)
		{
			AVUtility.DebugOut("AdMobManager", "Removing all views from Admob Linear Layout");									
			// This detaches the AdView from its old parent, so the rebuilt layout can add it
			// again.
			m_AdMobLinearLayout.removeAllViews();
			m_AdMobLinearLayout = null;
		}
		if(m_MainLayout != null)
		{
			AVUtility.DebugOut("AdMobManager", "Removing all views from Main Layout");	
			m_MainLayout.removeAllViews();
			m_MainLayout = null;
		}		
	}

	public int GetAdvertHeight() 
	{
		// Returns 0 before the view is created, and also until it has been laid out.
		return (m_AdmobView == null ? 0 : m_AdmobView.getHeight());
	}
	
	// This code will be called when the user is about to return to the app after tapping on an ad.
    public void onDismissScreen(Ad advert) 
    {
    	AVUtility.DebugOut("AdMobManager", "onDismissScreen");
    }

    // This code will be called when an ad request failed.
    public void onFailedToReceiveAd(Ad advert, AdRequest.ErrorCode eCode) 
    {
    	Log.e("AdMobManager", "Failed to receive advert: " + eCode.toString());
    }

    // This code will be called when an ad action will leave the application (e.g. tapping on an ad will cause the user to leave the application).
    public void onLeaveApplication(Ad advert) 
    {
    	AVUtility.DebugOut("AdMobManager", "onLeaveApplication");
    }

    // This code will be called when an ad presents a full-screen view.
    public void onPresentScreen(Ad advert) 
    {
    	AVUtility.DebugOut("AdMobManager", "onPresentScreen");
    }

    // This code will be called when an ad request succeeded and an ad was received.
    public void onReceiveAd(Ad advert) 
    {
    	AVUtility.DebugOut("AdMobManager", "OnReceiveAd");
    }	
 	
}
