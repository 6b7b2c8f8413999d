// Stand-in for AdMob's old SDK (com.google.ads): no ad server; a load answers on the main thread, and an
// empty ad unit ID is refused as an invalid request.
package com.google.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AdRequest
{
	/**
	 * Only INVALID_REQUEST here; the real enum also has NO_FILL, NETWORK_ERROR and INTERNAL_ERROR.
	 */
	public enum ErrorCode { INVALID_REQUEST }

	private final Set<String> m_TestDevices = new HashSet<String>();

	public AdRequest addTestDevice(String deviceId)
	{
		m_TestDevices.add(deviceId);
		return this;
	}

	static void answer(final Ad ad, final String adUnitId, final AdListener listener, final Runnable onReceived)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (adUnitId == null || adUnitId.isEmpty())
				{
					listener.onFailedToReceiveAd(ad, ErrorCode.INVALID_REQUEST);
					return;
				}
				onReceived.run();
				listener.onReceiveAd(ad);
			}
		});
	}
}
