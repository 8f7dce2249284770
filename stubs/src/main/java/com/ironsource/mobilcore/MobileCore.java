// Stand-in for an ad SDK's offerwall, URL opening and slider menu. No ad service is reached: offers
// become ready when they are refreshed, and the slider keeps its state in memory.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps its state in static fields that init resets, so each launch starts with no offers and no
 * listeners; refreshOffers marks offers ready and calls every listener in the order added,
 * dropping one-time ones; showOfferWall, unlike the SDK's, displays nothing and answers its
 * callback at once with OFFERWALL_BACK or OFFERWALL_NO_CONNECTION by that flag.
 */
public class MobileCore
{
	private static final String LOG_TAG = "MobileCore";

	public enum LOG_TYPE
	{
		DEBUG
	}

	private static boolean mOffersReady;
	private static Map<IOnOfferwallReadyListener, Boolean> mReadyListeners = new LinkedHashMap<IOnOfferwallReadyListener, Boolean>();
	private static Slider mSlider = new Slider();

	public static void init(Activity activity, String developerToken, LOG_TYPE logType)
	{
		Log.d(LOG_TAG, "init token=" + developerToken);
		mOffersReady = false;
		mReadyListeners.clear();
		mSlider = new Slider();
	}

	public static void addOfferWallReadyListener(IOnOfferwallReadyListener listener, boolean isOneTimeListener)
	{
		mReadyListeners.put(listener, isOneTimeListener);
	}

	public static void refreshOffers()
	{
		mOffersReady = true;
		Iterator<Map.Entry<IOnOfferwallReadyListener, Boolean>> it = mReadyListeners.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<IOnOfferwallReadyListener, Boolean> entry = it.next();
			entry.getKey().onOfferWallReady();
			if (entry.getValue())
			{
				it.remove();
			}
		}
	}

	public static boolean isOfferwallReady()
	{
		return mOffersReady;
	}

	public static void showOfferWall(Activity activity, CallbackResponse callback)
	{
		showOfferWall(activity, callback, false);
	}

	public static void showOfferWall(Activity activity, CallbackResponse callback, boolean forceShow)
	{
		Log.d(LOG_TAG, "showOfferWall forceShow=" + forceShow);
		callback.onConfirmation(mOffersReady ? CallbackResponse.TYPE.OFFERWALL_BACK : CallbackResponse.TYPE.OFFERWALL_NO_CONNECTION);
	}

	public static void openUrl(Activity activity, String url, boolean internal)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static Slider getSlider()
	{
		return mSlider;
	}

	public static class Slider
	{
		private boolean mOpen;
		private Map<String, String> mTexts = new HashMap<String, String>();

		public void setContentViewWithSlider(Activity activity, int layoutId)
		{
			activity.setContentView(layoutId);
		}

		public void setContentViewWithSlider(Activity activity, int layoutId, int jsonId)
		{
			setContentViewWithSlider(activity, layoutId);
		}

		public void openSliderMenu(boolean animate)
		{
			mOpen = true;
		}

		public void closeSliderMenu(boolean animate)
		{
			mOpen = false;
		}

		public void toggleSliderMenu(boolean animate)
		{
			mOpen = !mOpen;
		}

		public boolean isSliderMenuOpen()
		{
			return mOpen;
		}

		public void setWidgetTextProperty(String widgetId, MCEWidgetTextProperties property, String text)
		{
			mTexts.put(widgetId + "/" + property, text);
		}

		public String getWidgetTextProperty(String widgetId, MCEWidgetTextProperties property)
		{
			return mTexts.get(widgetId + "/" + property);
		}

		public void setWidgetIconResource(String widgetId, int resId)
		{
			Log.d(LOG_TAG, "setWidgetIconResource " + widgetId + " " + resId);
		}

		public void showWidget(String widgetId)
		{
			Log.d(LOG_TAG, "showWidget " + widgetId);
		}

		public void hideWidget(String widgetId)
		{
			Log.d(LOG_TAG, "hideWidget " + widgetId);
		}

		public void setEmphasizedWidget(String widgetId)
		{
			Log.d(LOG_TAG, "setEmphasizedWidget " + widgetId);
		}
	}
}
