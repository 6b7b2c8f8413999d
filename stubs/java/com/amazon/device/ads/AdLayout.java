// Stand-in for Amazon's ads SDK (com.amazon.device.ads): no ad server; a plain solid bar of banner height
// that loads on the main thread, and fails to when the registered app key is empty.
package com.amazon.device.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdLayout extends View
{
	private AdListener m_Listener;

	public AdLayout(Activity activity)
	{
		super(activity);
		setBackgroundColor(Color.rgb(240, 160, 20));
	}

	public void setListener(AdListener listener)
	{
		m_Listener = listener;
	}

	/**
	 * The options are ignored, nothing is fetched, and only loaded or failed is ever reported,
	 * never expanded or collapsed.
	 */
	public boolean loadAd(AdTargetingOptions options)
	{
		return new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (AdRegistration.s_AppKey == null || AdRegistration.s_AppKey.isEmpty())
					m_Listener.onAdFailedToLoad(AdLayout.this, new AdError());
				else
					m_Listener.onAdLoaded(AdLayout.this, new AdProperties());
			}
		});
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		setMeasuredDimension(MeasureSpec.getSize(widthSpec), (int) (50 * getResources().getDisplayMetrics().density));
	}
}
