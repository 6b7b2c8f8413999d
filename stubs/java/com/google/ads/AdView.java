// Stand-in for AdMob's old SDK (com.google.ads): a banner that is a plain solid bar of banner height.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View implements Ad
{
	private final String m_AdUnitId;
	private final int m_Height;
	private AdListener m_Listener;

	public AdView(Activity activity, AdSize size, String adUnitId)
	{
		super(activity);
		m_AdUnitId = adUnitId;
		m_Height = (int) (size.m_HeightDp * activity.getResources().getDisplayMetrics().density);
		setBackgroundColor(Color.rgb(30, 110, 200));
	}

	public void setAdListener(AdListener listener)
	{
		m_Listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		// Nothing is fetched, so the view's solid bar stays as the banner.
		AdRequest.answer(this, m_AdUnitId, m_Listener, new Runnable() { public void run() {} });
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		setMeasuredDimension(MeasureSpec.getSize(widthSpec), m_Height);
	}
}
