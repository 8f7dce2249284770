// Stand-in for a save-restoring library: it only logs that it was called.
package com.savegame;

import android.app.Activity;
import android.util.Log;

public class SavesRestoring
{
	public static void DoSmth(Activity activity)
	{
		Log.d("SavesRestoring", "DoSmth " + activity.getClass().getName());
	}
}
