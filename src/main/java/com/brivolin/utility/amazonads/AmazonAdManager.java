/*
 * Shows an Amazon banner advert in an overlay added over a Unity activity's content, and lets
 * callers move, show and hide it. The constructor stores the key and, on the UI thread, builds a
 * RelativeLayout holding a vertical LinearLayout, creates one AdLayout and requests an ad.
 * ShowAdvert and HideAdvert then only add or remove that AdLayout from the LinearLayout. If either
 * finds the LinearLayout gone, the overlay is torn down and rebuilt from the stored key. A failed
 * load removes the banner, sets HasFailedToReceiveAdvert and sends a message to a Unity object.
 */
package com.brivolin.utility.amazonads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.brivolin.utility.AVUtility;
import com.unity3d.player.UnityPlayer;

public class AmazonAdManager {
	
	private boolean m_Initialized = false;
	private AdLayout m_AmazonAdLayout;
	private LinearLayout m_AmazonAdLinearLayout;
	private RelativeLayout m_MainLayout;
	private Activity m_Activity;
	private String m_AmazonAppKey = "";
	
	/**
	 * Set to true only by showAdmob after a load failure; nothing in this class sets it back to
	 * false.
	 */
	public boolean HasFailedToReceiveAdvert = false;
	 
	public AmazonAdManager(Activity a, String appKey){
		m_Activity = a;
		SetupAdvertsWithKey(appKey);
	}
	 
	public void SetupAdvertsWithKey(final String key){
		m_Initialized = false;
		m_AmazonAppKey = key;
		
		// All registration and view work runs on the UI thread. The key is stored first so that
		// RecreateAmazonAdSystem can replay it later. m_Initialized becomes true only after the views
		// below have been built.
		m_Activity.runOnUiThread(new Runnable() {
			public void run() {
				AdRegistration.setAppKey(key);
				AdRegistration.enableTesting(false);
				AdRegistration.enableLogging(false);
				AVUtility.DebugOut("AdMobManager","Setting up Amazon adverts with key: " + key);
				 
				// Views are built only once: while the main layout exists, a later call just
				// re-registers the key and logs, and no new ad is requested.
				if(m_MainLayout == null){
					// Setup the main layout.
					LinearLayout.LayoutParams mainLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					m_MainLayout = new RelativeLayout(m_Activity.getApplicationContext());
					m_MainLayout.setLayoutParams(mainLayoutParam);
					
					// Initialize the linear layout that the advert will be displayed in.
					m_AmazonAdLinearLayout = new LinearLayout(m_Activity.getApplicationContext());
					m_AmazonAdLinearLayout.setLayoutParams(mainLayoutParam);
					
					// Add the linear layout to the main layout.
					m_MainLayout.addView(m_AmazonAdLinearLayout);
					m_AmazonAdLinearLayout.setOrientation(LinearLayout.VERTICAL);
					// Bottom centre is the starting placement; SetAdvertGravity replaces these
					// flags later.
					m_AmazonAdLinearLayout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
					
					// Add the main layout to the view.
					m_Activity.addContentView(m_MainLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					
					// The AdLayout is kept across ReleaseAmazonAdViews, so it is created, and gets
					// its listener, only once.
					if(m_AmazonAdLayout == null){
						m_AmazonAdLayout = new AdLayout(m_Activity);	
						m_AmazonAdLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						m_AmazonAdLayout.setListener(new AdListener() {

				            @Override
				            public void onAdExpanded(AdLayout adLayout) {
				            }

				            @Override
				            public void onAdLoaded(AdLayout adLayout, AdProperties adProperties) {
				            	
				            }
				    
				            @Override
				            public void onAdFailedToLoad(AdLayout adLayout, AdError adError) {
				            	// A failed load hides the banner and reports the failure, and no
				            	// new load is attempted here.
				            	showAdmob();
				            }
				    
				            @Override
				            public void onAdCollapsed(AdLayout adLayout) {
				               
				            }
				        });
					}
					// The ad is requested before the AdLayout has a parent, so it becomes visible
					// only once ShowAdvert adds it to the LinearLayout.
					LoadNewAdvert();
					m_Initialized = true;
				}else{
					AVUtility.DebugOut("AmazonAdManager","Main Layout has already been initialized");
				} 
			}
		});		
	}
	 
	/**
	 * Requests one ad with default targeting options, and does nothing if the AdLayout has not
	 * been created yet.
	 */
	private void LoadNewAdvert(){
		AVUtility.DebugOut("AmazonAdManager","Requesting new admob advert");
		if(m_AmazonAdLayout != null)
			m_AmazonAdLayout.loadAd(new AdTargetingOptions());
	}
	 
	/**
	 * Takes a Gravity bit mask such as BOTTOM|CENTER_HORIZONTAL and applies it to the
	 * LinearLayout, so the AdLayout child moves within the overlay; if the layout has been
	 * released, the call only logs.
	 */
	public void SetAdvertGravity(final int gravity){
		m_Activity.runOnUiThread(new Runnable() {
			public void run() {
				if(m_AmazonAdLinearLayout != null){
					m_AmazonAdLinearLayout.setGravity(gravity);
				}else{
					AVUtility.DebugOut("AmazonAdManager","m_AmazonAdLinearLayout was null when trying to set gravity!");
				}
			}
		});
	}
	 
	public void SetAdvertGravityTop(){
		AVUtility.DebugOut("AmazonAdManager","Setting advert gravity to top!");
		SetAdvertGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
	}
	 
	public void SetAdvertGravityBottom(){
		AVUtility.DebugOut("AmazonAdManager","Setting advert gravity to bottom!");
		SetAdvertGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
	}
	 
	public void ShowAdvert(){
		m_Activity.runOnUiThread(new Runnable() {
			public void run() {
				try{
					AVUtility.DebugOut("AmazonAdManager", "Adding advert to view");
					if(m_AmazonAdLinearLayout != null){
						// addView throws if the AdLayout already has a parent, for example on a
						// second ShowAdvert without HideAdvert; the catch below logs this and the
						// advert stays where it is.
						m_AmazonAdLinearLayout.addView(m_AmazonAdLayout);
					}else{
						Log.e("AmazonAdManager","AdMob Linear Layout was null when trying to show advert");
						// This already runs on the UI thread, so the runOnUiThread inside
						// SetupAdvertsWithKey performs the rebuild at once; the new layout does
						// not hold the advert until ShowAdvert is called again.
						RecreateAmazonAdSystem();
					}
				}catch(Exception ex){
					Log.w("AmazonAdManager","Exception observed when trying to show advert: " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		});
	}
	 
	public void HideAdvert(){
		m_Activity.runOnUiThread(new Runnable() {
			public void run() {
				try{
					AVUtility.DebugOut("AmazonAdManager","Removing advert from view");
					if(m_AmazonAdLinearLayout != null){
						// Removing a view that is not a child changes nothing, so a second
						// HideAdvert has no effect.
						m_AmazonAdLinearLayout.removeView(m_AmazonAdLayout);
					}else{
						Log.e("AmazonAdManager","Amazon Linear Layout was null when trying to hide advert");
						RecreateAmazonAdSystem();
					}
				}catch(Exception ex){
					Log.w("AmazonAdManager","Exception observed when trying to hide advert: " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		});
	}
	 
	private void RecreateAmazonAdSystem(){
		AVUtility.DebugOut("AdMobManager", "Recreating Admob System");
		// Release must come first, because SetupAdvertsWithKey skips building while m_MainLayout
		// is non-null.
		ReleaseAmazonAdViews();
		SetupAdvertsWithKey(m_AmazonAppKey);
	}
	 
	private void ReleaseAmazonAdViews(){
		if(m_AmazonAdLinearLayout != null){
			AVUtility.DebugOut("AmazonAdManager", "Removing all views from Amazon Linear Layout");
			// Clearing the children detaches the AdLayout, so the next LinearLayout can add it
			// without a parent conflict.
			m_AmazonAdLinearLayout.removeAllViews();
			m_AmazonAdLinearLayout = null;
		}
		
		if(m_MainLayout != null){
			AVUtility.DebugOut("AmazonAdManager", "Removing all views from Main Layout");
			m_MainLayout.removeAllViews();
			m_MainLayout = null;
		}
	}
	 
	public int GetAdvertHeight(){
		// getHeight stays 0 until the AdLayout has been laid out in a parent, so before the first
		// ShowAdvert this returns 0 too.
		return (m_AmazonAdLayout == null) ? 0 : m_AmazonAdLayout.getHeight();
	}
	 
	/**
	 * Removes the Amazon advert and tells the adwhirl manager that it failed to load.
	 */
	private void showAdmob() {
		m_AmazonAdLinearLayout.removeView(m_AmazonAdLayout);
		 
		// Callers polling this flag and the Unity message below are the two ways a failure is
		// reported.
		HasFailedToReceiveAdvert = true;
		 
		// Message the adwhirl manager that we are no longer displaying any advert.
		UnityPlayer.UnitySendMessage("AVAdwhirlManager","FailedToInitializeAmazonAdvert","");
	}
}
