// Stand-in for the ad SDK's offers-ready listener (see MobileCore).
package com.ironsource.mobilcore;

public interface IOnOfferwallReadyListener
{
	void onOfferWallReady();
}
