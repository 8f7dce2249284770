/*
 * Checks how MainActivity passes offerwall calls from the game's thread to MobileCore and returns
 * the answers through UnityPlayer.UnitySendMessage, which is logged as "object method message".
 * MobileCore marks offers ready only when refreshOffers is called, and showOfferWall answers at
 * once with OFFERWALL_NO_CONNECTION or OFFERWALL_BACK. Because of this, each expected message
 * sequence follows from the order of the calls. The tests also check that a game call made before
 * the asset copy ends waits for init, and that the back key and lifecycle events are forwarded.
 */
package com.lanvatia.plugin.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.ironsource.mobilcore.CallbackResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfferwallTest
{
	@Test
	public void openUrlWaitsForInitThenOpensTheUrl() throws Exception
	{
		// The copy task is collected here instead of run, so init stays pending until the test
		// runs the task by hand.
		List<Runnable> copies = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(copies::add);
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		Thread game = new Thread(() -> activity.openUrl("https://example.com/offer", true));
		game.start();
		// After 200 ms and an idle main looper the game thread is still blocked and no activity
		// has started, which shows that openUrl waits for init.
		game.join(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isAlive());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Running the held copy task lets init finish. idleUntilDone then keeps the looper turning
		// so the blocked openUrl can complete.
		copies.get(0).run();
		Host.idleUntilDone(game);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/offer", intent.getDataString());
	}

	@Test
	public void offerwallAnswersReachTheGameObject() throws Exception
	{
		final MainActivity activity = Host.launch().get();

		// Trace: the first showOfferwall comes before any refresh and gives NO_CONNECTION.
		// refreshOffers makes offers ready but sends nothing, because no ready listener was added.
		// showOfferwall(true) then gives BACK. The direct onConfirmation call on the main thread
		// adds QUIT.
		Host.fromGame(() ->
		{
			activity.setGameObjectForCallback("Manager");
			activity.showOfferwall();
			activity.refreshOffers();
			activity.showOfferwall(true);
		});
		activity.onConfirmation(CallbackResponse.TYPE.OFFERWALL_QUIT);

		assertEquals(Arrays.asList("Manager OnConfirmation OFFERWALL_NO_CONNECTION", "Manager OnConfirmation OFFERWALL_BACK",
				"Manager OnConfirmation OFFERWALL_QUIT"), Host.sentToGame());
	}

	@Test
	public void offerwallOnExitFinishesWithoutAMessage() throws Exception
	{
		final MainActivity activity = Host.launch().get();
		Host.fromGame(() ->
		{
			activity.setGameObjectForCallback("Manager");
			// MobileCore would answer this offerwall with OFFERWALL_NO_CONNECTION because offers
			// were never refreshed, yet the test expects no message to reach the game and the
			// activity to finish.
			activity.showOfferwallOnExit(true);
		});

		activity.onBackPressed();

		assertTrue(Host.logs("MobileCore").contains("showOfferWall forceShow=false"));
		assertTrue(activity.isFinishing());
		assertEquals(Collections.emptyList(), Host.sentToGame());
	}

	@Test
	public void backActsAsUsualWithoutOfferwallOnExit() throws Exception
	{
		final MainActivity activity = Host.launch().get();
		Host.fromGame(() -> activity.showOfferwallOnExit(false));

		activity.onBackPressed();

		assertFalse(Host.logs("MobileCore").contains("showOfferWall forceShow=false"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offersReadyAreReportedOnceToAOneTimeListener() throws Exception
	{
		final MainActivity activity = Host.launch().get();

		boolean readyBefore = Host.fromGame(() ->
		{
			activity.setGameObjectForCallback("Manager");
			// This is a one-time listener: the first refreshOffers fires it and MobileCore removes
			// it, so the second refresh sends nothing. The single message ends in a space because
			// its text is empty.
			activity.addOnOfferwallReadyListener(true);
			// Each Host.fromGame call runs on a new thread, so this value is read before any
			// refresh since init and is false.
			return activity.isOfferwallReady();
		});
		boolean readyAfter = Host.fromGame(() ->
		{
			activity.refreshOffers();
			activity.refreshOffers();
			return activity.isOfferwallReady();
		});

		assertFalse(readyBefore);
		assertTrue(readyAfter);
		assertEquals(Arrays.asList("Manager OnOfferWallReady "), Host.sentToGame());
	}

	@Test
	public void nothingIsSentBeforeTheGameObjectIsSet() throws Exception
	{
		final MainActivity activity = Host.launch().get();

		Host.fromGame(() ->
		{
			// This listener is kept after it fires (false). It fires here and again after the game
			// object is set, but only the second time produces a message.
			activity.addOnOfferwallReadyListener(false);
			activity.refreshOffers();
			activity.showOfferwall();
		});
		assertEquals(Collections.emptyList(), Host.sentToGame());

		Host.fromGame(() ->
		{
			activity.setGameObjectForCallback("Other");
			activity.refreshOffers();
		});
		// ShadowLog keeps every entry from this test, so the full list holding just one message
		// also proves that nothing was sent earlier.
		assertEquals(Arrays.asList("Other OnOfferWallReady "), Host.sentToGame());
	}

	@Test
	public void lifecycleReachesThePlayerView() throws Exception
	{
		ActivityController<MainActivity> controller = Host.launch();
		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

		// quit is not expected after a plain pause. It is expected only once the activity is
		// finishing and then paused.
		controller.pause().resume().configurationChange(landscape).windowFocusChanged(true);
		assertFalse(Host.logs("UnityPlayer").contains("quit"));
		controller.get().finish();
		controller.pause();

		List<String> logs = Host.logs("UnityPlayer");
		assertTrue(logs.contains("pause"));
		assertTrue(logs.contains("resume"));
		// Configuration's text form contains "land" for landscape, which shows that the new
		// configuration was passed on.
		assertTrue(logs.stream().anyMatch(line -> line.startsWith("configurationChanged") && line.contains("land")));
		assertTrue(logs.contains("windowFocusChanged true"));
		assertTrue(logs.contains("quit"));
	}
}
