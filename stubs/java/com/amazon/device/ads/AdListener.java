// Stand-in for Amazon's ads SDK (com.amazon.device.ads): what an advert tells its listener.
package com.amazon.device.ads;

public interface AdListener
{
	void onAdLoaded(AdLayout adLayout, AdProperties adProperties);
	void onAdFailedToLoad(AdLayout adLayout, AdError adError);
	void onAdExpanded(AdLayout adLayout);
	void onAdCollapsed(AdLayout adLayout);
}
