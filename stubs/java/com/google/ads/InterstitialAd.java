// Stand-in for AdMob's old SDK (com.google.ads): ready once an ad was received; show() presents it and
// dismisses it at once.
package com.google.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd implements Ad
{
	private final String m_AdUnitId;
	private AdListener m_Listener;
	private boolean m_Ready;

	public InterstitialAd(Activity activity, String adUnitId)
	{
		m_AdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		m_Listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		AdRequest.answer(this, m_AdUnitId, m_Listener, new Runnable()
		{
			public void run()
			{
				m_Ready = true;
			}
		});
	}

	public boolean isReady()
	{
		return m_Ready;
	}

	public void show()
	{
		m_Ready = false;
		Log.i("InterstitialAd", "Showing interstitial " + m_AdUnitId);
		m_Listener.onPresentScreen(this);
		m_Listener.onDismissScreen(this);
	}
}
