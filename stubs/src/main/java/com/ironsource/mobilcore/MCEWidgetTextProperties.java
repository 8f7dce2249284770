// Stand-in for the ad SDK's slider widget text properties (see MobileCore).
package com.ironsource.mobilcore;

public enum MCEWidgetTextProperties
{
	MAIN_TEXT, SECONDARY_TEXT, BADGE_TEXT
}
