/*
 * Checks that slider-menu and widget calls made from the game's thread reach MobileCore's Slider.
 * Text property names are mapped to MCEWidgetTextProperties and icon names to drawable ids.
 * Widget-click broadcasts must reach the game object until the activity is destroyed.
 * MobileCore.init creates a new Slider, so each launch starts with the menu closed and with no
 * texts.
 */
package com.lanvatia.plugin.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SliderTest
{
	/**
	 * The action of the click broadcast. The activity's receiver is looked up by this exact string
	 * after destroy.
	 */
	private static final String WIDGET_CLICK = "com.ironsource.mcslidermenu.MCWidgetCallbackAction";

	@Test
	public void widgetTextsAreSetAndReadBack() throws Exception
	{
		final MainActivity activity = Host.launch().get();

		List<String> texts = Host.fromGame(() ->
		{
			activity.setWidgetTextProperty("w1", "MAIN_TEXT", "main");
			activity.setWidgetTextProperty("w1", "SECONDARY_TEXT", "secondary");
			activity.setWidgetTextProperty("w1", "BADGE_TEXT", "badge");
			// Names must match the enum exactly, so lower-case "main_text" is dropped. Reading it
			// back gives "" rather than null.
			activity.setWidgetTextProperty("w1", "main_text", "ignored");
			return Arrays.asList(activity.getWidgetTextProperty("w1", "MAIN_TEXT"), activity.getWidgetTextProperty("w1", "SECONDARY_TEXT"),
					activity.getWidgetTextProperty("w1", "BADGE_TEXT"), activity.getWidgetTextProperty("w1", "main_text"));
		});

		assertEquals(Arrays.asList("main", "secondary", "badge", ""), texts);
	}

	@Test
	public void widgetIconIsHandedOnlyWhenTheDrawableExists() throws Exception
	{
		final MainActivity activity = Host.launch().get();
		// The id is looked up by name, as the activity does. Asserting that it is nonzero makes
		// sure the test really has a drawable to hand over.
		int iconId = activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName());

		Host.fromGame(() ->
		{
			activity.setWidgetIconResource("w1", "app_icon");
			activity.setWidgetIconResource("w2", "no_such_icon");
		});

		assertNotEquals(0, iconId);
		assertTrue(Host.logs("MobileCore").contains("setWidgetIconResource w1 " + iconId));
		// "no_such_icon" gives id 0, and then no call for w2 reaches the Slider at all.
		assertFalse(Host.logs("MobileCore").stream().anyMatch(line -> line.contains("w2")));
	}

	@Test
	public void sliderMenuStateFollowsTheCalls() throws Exception
	{
		final MainActivity activity = Host.launch().get();

		List<Boolean> states = Host.fromGame(() ->
		{
			activity.openSliderMenu(true);
			boolean opened = activity.isSliderMenuOpen();
			activity.closeSliderMenu(false);
			boolean closed = activity.isSliderMenuOpen();
			// Trace: open gives true, close gives false, and toggle flips false to true.
			activity.toggleSliderMenu(true);
			return Arrays.asList(opened, closed, activity.isSliderMenuOpen());
		});

		assertEquals(Arrays.asList(true, false, true), states);
	}

	@Test
	public void widgetCallsReachTheSlider() throws Exception
	{
		final MainActivity activity = Host.launch().get();

		Host.fromGame(() ->
		{
			activity.showWidget("w1");
			activity.hideWidget("w2");
			activity.setEmphasizedWidget("w3");
		});

		assertTrue(Host.logs("MobileCore").containsAll(Arrays.asList("showWidget w1", "hideWidget w2", "setEmphasizedWidget w3")));
	}

	@Test
	public void widgetClicksReachTheGameObjectUntilDestroy() throws Exception
	{
		ActivityController<MainActivity> controller = Host.launch();
		final MainActivity activity = controller.get();
		Host.fromGame(() -> activity.setGameObjectForCallback("Manager"));

		activity.sendBroadcast(new Intent(WIDGET_CLICK).putExtra("callbackId", "offers"));
		// A click with an empty callbackId is expected to be dropped, so only "offers" reaches the
		// game.
		activity.sendBroadcast(new Intent(WIDGET_CLICK).putExtra("callbackId", ""));
		// Broadcasts are delivered through the main looper, so it must be idled before the
		// messages are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Manager OnWidgetClick offers"), Host.sentToGame());

		controller.pause().stop().destroy();
		// After destroy, no receiver for the click action may remain registered with the
		// application.
		assertEquals(Collections.emptyList(), shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(WIDGET_CLICK)));
	}
}
