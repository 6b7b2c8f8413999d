// Stand-in for AdMob's old SDK (com.google.ads): what an advert tells its listener.
package com.google.ads;

public interface AdListener
{
	void onReceiveAd(Ad ad);
	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);
	void onPresentScreen(Ad ad);
	void onDismissScreen(Ad ad);
	void onLeaveApplication(Ad ad);
}
