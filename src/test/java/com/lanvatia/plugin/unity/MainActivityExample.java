package com.lanvatia.plugin.unity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts MainActivity under Robolectric and calls it as the game's scripts do, printing the log.
 * Not part of the test run: mvn test -Dtest=MainActivityExample
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityExample
{
	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		final MainActivity activity = Host.launch().get();

		Host.fromGame(() ->
		{
			activity.setGameObjectForCallback("LanvatiaManager");
			activity.addOnOfferwallReadyListener(true);
			System.out.println("isOfferwallReady() = " + activity.isOfferwallReady());
			activity.refreshOffers();
			activity.showOfferwall();
			activity.openUrl("https://example.com/", false);
			activity.setWidgetTextProperty("widget1", MainActivity.WIDGET_PROPERTY_MAIN_TEXT, "Free coins");
			System.out.println("getWidgetTextProperty() = " + activity.getWidgetTextProperty("widget1", MainActivity.WIDGET_PROPERTY_MAIN_TEXT));
		});
	}
}
