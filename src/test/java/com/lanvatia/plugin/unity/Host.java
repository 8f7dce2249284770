package com.lanvatia.plugin.unity;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Does the hosts' part for the tests and the example: Android starts MainActivity, and the game's
 * scripts call it from a thread of their own while the main looper runs.
 */
final class Host
{
	static ActivityController<MainActivity> launch()
	{
		// The asset copy then runs at once, so init has ended when setup returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static <T> T fromGame(final Callable<T> call) throws InterruptedException
	{
		final AtomicReference<T> result = new AtomicReference<T>();
		Thread game = new Thread(() ->
		{
			try
			{
				result.set(call.call());
			} catch ( Exception e )
			{
				throw new RuntimeException(e);
			}
		});
		game.start();
		idleUntilDone(game);
		return result.get();
	}

	static void fromGame(Runnable call) throws InterruptedException
	{
		fromGame(() ->
		{
			call.run();
			return null;
		});
	}

	/** Runs the main looper, as Android would, until the game's thread ends. */
	static void idleUntilDone(Thread game) throws InterruptedException
	{
		for (int i = 0; game.isAlive() && i < 1000; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			game.join(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("the game's call did not return", game.isAlive());
	}

	static List<String> logs(String tag)
	{
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			lines.add(item.msg);
		}
		return lines;
	}

	/** What the game received through UnityPlayer.UnitySendMessage, as "object method message". */
	static List<String> sentToGame()
	{
		List<String> messages = new ArrayList<String>();
		for (String line : logs("UnityPlayer"))
		{
			if (line.startsWith("UnitySendMessage "))
			{
				messages.add(line.substring("UnitySendMessage ".length()));
			}
		}
		return messages;
	}
}
