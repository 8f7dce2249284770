// Stand-in for the game engine's player view. The engine and its renderer are not rebuilt: this view
// only logs the calls that the activity makes, so a run shows what the engine would receive.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	private static final String LOG_TAG = "UnityPlayer";

	public static Activity currentActivity;

	public UnityPlayer(Activity activity)
	{
		super(activity);
	}

	// No settings are bundled, so the callers' own defaults apply.
	public Bundle getSettings()
	{
		return new Bundle();
	}

	public void init(int glesMode, boolean trueColor8888)
	{
		Log.d(LOG_TAG, "init glesMode=" + glesMode + " trueColor8888=" + trueColor8888);
	}

	public void pause()
	{
		Log.d(LOG_TAG, "pause");
	}

	public void resume()
	{
		Log.d(LOG_TAG, "resume");
	}

	public void quit()
	{
		Log.d(LOG_TAG, "quit");
	}

	public void configurationChanged(Configuration newConfig)
	{
		Log.d(LOG_TAG, "configurationChanged " + newConfig);
	}

	public void windowFocusChanged(boolean hasFocus)
	{
		Log.d(LOG_TAG, "windowFocusChanged " + hasFocus);
	}

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.d(LOG_TAG, "UnitySendMessage " + gameObject + " " + method + " " + message);
	}
}
