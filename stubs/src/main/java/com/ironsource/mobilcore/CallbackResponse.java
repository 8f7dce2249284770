// Stand-in for the ad SDK's offerwall callback (see MobileCore).
package com.ironsource.mobilcore;

public interface CallbackResponse
{
	enum TYPE
	{
		OFFERWALL_BACK, OFFERWALL_QUIT, OFFERWALL_NO_CONNECTION
	}

	void onConfirmation(TYPE responseType);
}
