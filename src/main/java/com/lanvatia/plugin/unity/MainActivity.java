/*
 * Hosts a Unity player inside an activity and exposes methods that Unity scripts call to drive the
 * MobileCore offerwall and slider menu. On launches where copying is still pending, onCreate
 * starts CopyFileTask on a background thread to extract bundled zips and copy an agreement file
 * into the app's files directory. Its onPostExecute then calls finishInit, which builds the Unity
 * view and initializes MobileCore. openUrl and the offerwall show methods block on the activity's
 * monitor until finishInit sets mIsInited and calls notifyAll, then post their work to the UI
 * thread. The getters read MobileCore state synchronously through BlockingOnUIRunnable, and
 * results reach Unity through UnitySendMessage to the game object set by setGameObjectForCallback.
 */
package com.lanvatia.plugin.unity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.IOnOfferwallReadyListener;
import com.ironsource.mobilcore.MCEWidgetTextProperties;
import com.ironsource.mobilcore.MobileCore;
import com.savegame.SavesRestoring;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Acts as the offerwall's CallbackResponse, which receives onConfirmation when the offerwall
 * closes, and as its readiness listener, which receives onOfferWallReady.
 */
public class MainActivity extends Activity implements CallbackResponse, IOnOfferwallReadyListener {

	/**
	 * Asset zip that installZipFromAssets flattens into the files directory.
	 */
	private static final String ZIPPED_FILE = "lanvatia_assets.zip";
	private static final String SHARED_PREFS = "com.lanvatia.plugin.unity";
	/**
	 * Preference key whose default of true means copying is pending; it is set to false only after
	 * a fully successful copy.
	 */
	private static final String SHARED_PREFS_KEY_FALLBACK_FILES = SHARED_PREFS + ".SHARED_PREFS_KEY_FALLBACK_FILES";
	private final String LOG_TAG = "LANVATIA UNITY PLUGIN";

	private final String AGREEMENT_FILE_NAME = "agreement.html";
	private UnityPlayer mUnityPlayer;
	private String mGameObjectName;
	/**
	 * Guarded by the activity's monitor; the wait loops in the public methods spin on it until
	 * finishInit sets it.
	 */
	private boolean mIsInited = false;
	/**
	 * Written on the UI thread by showOfferwallOnExit and read on the UI thread by onBackPressed.
	 */
	private boolean mShowOfferwallOnExit = false;
	/**
	 * Marks that the offerwall was opened by the back key, so onConfirmation finishes the activity
	 * instead of notifying Unity.
	 */
	private boolean mIsClosing = false;
	/**
	 * Public holder for the last value read on the UI thread by isOfferwallReady().
	 */
	public boolean isOfferwallReady;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		SavesRestoring.DoSmth(this);
		// The no-title feature must be requested before any content view is set, and that happens
		// later in finishInit.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// With the default of true, a fresh install and any launch after a failed copy both run
		// the task.
		boolean isCopyingFallbackFiles = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE).getBoolean(SHARED_PREFS_KEY_FALLBACK_FILES, true);
		// if should copy files
		if(isCopyingFallbackFiles)
		{
			// Extraction runs off the UI thread and finishInit is deferred to the task's
			// onPostExecute, so Unity and MobileCore are not set up until then and callers of the
			// waiting methods block meanwhile.
			CopyFileTask task = new CopyFileTask();
			task.execute();
		}
		// if shouldn't - just finish init
		else
		{
			finishInit();
		}
		
        // Registered on every create, before init finishes, and unregistered in onDestroy.
        registerReceiver( mSliderReceiver, new IntentFilter( "com.ironsource.mcslidermenu.MCWidgetCallbackAction" ) );
	}

	/**
	 * should be called after important files are exists on local memory
	 */
	private void finishInit()
	{
		// The whole setup runs under the monitor, so threads parked in wait() can resume only
		// after notifyAll at the end, when every view is attached.
		synchronized ( this )
		{
			// setup Unity
			mUnityPlayer = new UnityPlayer(this);

			// in case the user set the Status bar to hide as default
			if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// gles_mode defaults to 1 when the Unity settings lack it and is passed to init with
			// 32-bit colour turned off.
			int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
			boolean trueColor8888 = false;
			mUnityPlayer.init(glesMode, trueColor8888);

			// Publishes this activity through UnityPlayer's static currentActivity field.
			UnityPlayer.currentActivity = this;

			// Find the developer token from the package
			int lanvatiaDeveloperTokenId = getResources().getIdentifier("lanvatia_developer_token", "string", getPackageName());
			// getIdentifier returns 0 when the resource is missing, and getString(0) then throws
			// Resources.NotFoundException. So this string resource must exist, and so must
			// lanvatia_with_slider below.
			String lanvatiaDeveloperToken = getString(lanvatiaDeveloperTokenId);

			// Runs before any MobileCore.getSlider() call below and logs at debug level.
			MobileCore.init(this, lanvatiaDeveloperToken, MobileCore.LOG_TYPE.DEBUG);

			int lanvatiaWithSliderId = getResources().getIdentifier("lanvatia_with_slider", "string", getPackageName());
			String withSlider = getString(lanvatiaWithSliderId);
			boolean withSliderFlag = false;
			// Only the text "true" in any case turns the slider on; for example "TRUE" turns it
			// on, while "yes" or an empty string leaves it off.
			if (!TextUtils.isEmpty(withSlider) && withSlider.equalsIgnoreCase("true"))
			{
				withSliderFlag = true;
			}

			// The layout named activity_main must hold a FrameLayout with id "layout" and a
			// LinearLayout with id "linearLayout", both looked up below.
			int activity_main_id = getResources().getIdentifier("activity_main", "layout", getPackageName());

			// If using Slider, set the content view through it (with a custom json when one is bundled).
			if (withSliderFlag)
			{
				// The raw JSON resource is optional; an id of 0 means none is bundled, and the
				// two-argument overload is used.
				int sliderJsonId = getResources().getIdentifier("lanvatia_static_json_name", "raw", getPackageName());
				if (sliderJsonId != 0)
				{
					MobileCore.getSlider().setContentViewWithSlider(this, activity_main_id, sliderJsonId);
				}
				else
				{
					MobileCore.getSlider().setContentViewWithSlider(this, activity_main_id);
				}
			}
			else
			{
				setContentView(activity_main_id);
			}

			// add new view for showing Unity
			int layout_id = getResources().getIdentifier("layout", "id", getPackageName());
			// If no view has this id, findViewById returns null and the addView call below throws.
			FrameLayout layout = findViewById(layout_id);
			layout.addView(mUnityPlayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			// bring the wrapper layout to front
			int wrapperLayoutId = getResources().getIdentifier("linearLayout", "id", getPackageName());
			LinearLayout linear = findViewById(wrapperLayoutId);
			// Raises the wrapper above the Unity view just added, so its children draw on top of
			// the game.
			linear.bringToFront();

			// Set just before notifyAll wakes every thread blocked in the wait loops.
			mIsInited = true;
			notifyAll();
		}
	}

	/**
	 * Blocks the calling thread until finishInit has run, then posts MobileCore.openUrl to the UI
	 * thread with the internal flag passed through. An interrupt while waiting returns without
	 * opening anything.
	 */
	public void openUrl(final String url, final boolean internal)
	{
		synchronized ( this )
		{
			// The loop re-checks the flag after each wake, so a spurious wakeup waits again; if
			// init already finished, no wait happens.
			while ( !mIsInited )
			{
				try
				{
					wait();
				} catch ( InterruptedException e )
				{
					e.printStackTrace();
					return;
				}
			}
		}

		// The post happens after the monitor is released.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
	        	Log.d(LOG_TAG, "openUrl(), url=" + url + " | internal=" + internal);
				MobileCore.openUrl(MainActivity.this, url, internal);
			}
		});
	}


	/**
	 * Same wait-then-post pattern; this activity is passed as the CallbackResponse, so the close
	 * result arrives in onConfirmation.
	 */
	public void showOfferwall()
	{
		synchronized ( this )
		{
			while ( !mIsInited )
			{
				try
				{
					wait();
				} catch ( InterruptedException e )
				{
					e.printStackTrace();
					return;
				}
			}
		}
		runOnUiThread(new Runnable()
		{
			public void run()
			{
	        	Log.d(LOG_TAG, "showOfferwall()");
				MobileCore.showOfferWall(MainActivity.this, MainActivity.this);
			}
		});
	}

	/**
	 * Same as showOfferwall() but hands forceShow to MobileCore's three-argument overload.
	 */
	public void showOfferwall(final boolean forceShow)
	{
		synchronized ( this )
		{
			while ( !mIsInited )
			{
				try
				{
					wait();
				} catch ( InterruptedException e )
				{
					e.printStackTrace();
					return;
				}
			}
		}
		runOnUiThread(new Runnable()
		{
			public void run()
			{
	        	Log.d(LOG_TAG, "showOfferwall(), forceShow=" + forceShow);
				MobileCore.showOfferWall(MainActivity.this, MainActivity.this, forceShow);
			}
		});
	}

	/**
	 * Only stores the flag, on the UI thread and after init; the next back-key press reads it.
	 */
	public void showOfferwallOnExit(final boolean show)
	{
		synchronized ( this )
		{
			while ( !mIsInited )
			{
				try
				{
					wait();
				} catch ( InterruptedException e )
				{
					e.printStackTrace();
					return;
				}
			}
		}
		runOnUiThread(new Runnable()
		{
			public void run()
			{
	        	Log.d(LOG_TAG, "showOfferwallOnExit(), show=" + show);
				mShowOfferwallOnExit = show;
			}
		});
	}


	@Override
	public void onBackPressed()
	{
		// When set, the back key opens the offerwall instead of closing, and onConfirmation then
		// finishes the activity whatever response type arrives.
		if(mShowOfferwallOnExit)
		{
			// the activity is finished once the offerwall reports back in onConfirmation
			mIsClosing = true;
			MobileCore.showOfferWall(this, this);
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Posts without waiting on mIsInited, unlike the offerwall show methods.
	 */
	public void refreshOffers()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
	        	Log.d(LOG_TAG, "refreshOffers()");
				MobileCore.refreshOffers();
			}
		});
	}


	/**
	 * Has the UI thread copy MobileCore.isOfferwallReady() into the public field, blocks until
	 * that is done, and returns the copied value.
	 */
	public boolean isOfferwallReady()
	{
		BlockingOnUIRunnable actionRunnable = new BlockingOnUIRunnable(this, new BlockingOnUIRunnableListener()
		{
			@Override
			public void onRunOnUIThread()
			{
				isOfferwallReady = MobileCore.isOfferwallReady();
			}
		});

		actionRunnable.startOnUiAndWait();

		return isOfferwallReady;
	}


	/**
	 * Registers this activity, so each readiness event reaches onOfferWallReady and is forwarded
	 * to Unity.
	 */
	public void addOnOfferwallReadyListener(final boolean isOneTimeListener)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
	        	Log.d(LOG_TAG, "addOnOfferwallListener(), isOneTimeListener=" + isOneTimeListener);
				MobileCore.addOfferWallReadyListener(MainActivity.this, isOneTimeListener);
			}
		});
	}

	@Override
	public void onOfferWallReady()
	{
		// Readiness events are dropped while no game object has been set.
		if (mGameObjectName != null)
		{
        	Log.d(LOG_TAG, "onOfferWallReady()");
			UnityPlayer.UnitySendMessage(mGameObjectName, "OnOfferWallReady", "");
		}
	}

	/**
	 * Receiver of every UnitySendMessage in this class: OnOfferWallReady, OnConfirmation and
	 * OnWidgetClick.
	 */
	public void setGameObjectForCallback(String gameObjectName)
	{
		this.mGameObjectName = gameObjectName;
	}

	@Override
	public void onConfirmation(CallbackResponse.TYPE responseType)
	{
		Log.d(LOG_TAG, "onConfirmation");
		// Closing takes priority: after a back-key offerwall, any response finishes the activity
		// and nothing is sent to Unity.
		if (mIsClosing)
		{
			finish();
		}
		else if (mGameObjectName != null)
		{
			// The response name is sent as the message argument; any other response type sends
			// nothing.
			switch (responseType)
			{
			case OFFERWALL_BACK:
				Log.d(LOG_TAG, "onConfirmation, OFFERWALL_BACK");
				UnityPlayer.UnitySendMessage(mGameObjectName, "OnConfirmation", "OFFERWALL_BACK");
				break;

			case OFFERWALL_QUIT:
				Log.d(LOG_TAG, "onConfirmation, OFFERWALL_QUIT");
				UnityPlayer.UnitySendMessage(mGameObjectName, "OnConfirmation", "OFFERWALL_QUIT");
				break;

			case OFFERWALL_NO_CONNECTION:
				Log.d(LOG_TAG, "onConfirmation, OFFERWALL_NO_CONNECTION");
				UnityPlayer.UnitySendMessage(mGameObjectName, "OnConfirmation", "OFFERWALL_NO_CONNECTION");
				break;

			default:
				break;
			}
		}
	}


	
    /**
     * Unzips an asset into destinationAssetsDir, keeping only the file names of the entries.
     * Files whose name starts with "offerwall" go into an "offerwall_assets" subfolder.
     * 
     * @param realAssetsResource
     *            name of the zip file in the assets.
     * @param destinationAssetsDir
     *            where to extract.
     * @param filesDirAssetsResource
     *            not used.
     * @throws IOException
     */
    private boolean installZipFromAssets(String realAssetsResource, File destinationAssetsDir, File filesDirAssetsResource) throws IOException, FileNotFoundException {
    	
        int BUFFER = 8 * 1024;
        byte[] buf = new byte[BUFFER];
        BufferedOutputStream dest = null;
        
        int count;
        File destinationFolder = null;
        String currentFileName = "";
        ZipInputStream zis_assets = new ZipInputStream(getAssets().open(realAssetsResource));
        ZipEntry entry_assets = zis_assets.getNextEntry();

        while(entry_assets != null) {   
            // Only the last path segment is kept, so "img/offerwall_bg.png" lands in
            // destinationAssetsDir/offerwall_assets/offerwall_bg.png and "img/logo.png" in
            // destinationAssetsDir/logo.png.
            File zippedFile = new File(entry_assets.getName());
            currentFileName = zippedFile.getName();
        	String offerwallPrefix = "offerwall";
            if (currentFileName.startsWith(offerwallPrefix)) 
            {
            	Log.i(LOG_TAG, "FileTask | installZipFromAssets | filename.startsWith(\"offerwall\")");
            	destinationFolder = new File(destinationAssetsDir, "offerwall_assets");
            	destinationFolder.mkdirs(); 
            }
            else
            {
                destinationFolder = destinationAssetsDir;
            }
            
            File destinationFile = new File(destinationFolder, currentFileName);
            Log.i(LOG_TAG, "FileTask | installZipFromAssets | destinationDir=" + destinationFolder + " | filename=" + currentFileName);

            // A directory entry becomes a directory under its flattened name.
            if (entry_assets.isDirectory()) {
                destinationFile.mkdirs();
            }
            else {
                FileOutputStream fos = new FileOutputStream(destinationFile);
                dest = new BufferedOutputStream(fos, BUFFER);
                // read returns -1 at the end of the current entry, not the whole archive.
                while ((count = zis_assets.read(buf, 0, BUFFER)) != -1) {
                    dest.write(buf, 0, count);
                }
                dest.close();
            }
            // Closing the entry before getNextEntry moves the stream to the next entry's data.
            zis_assets.closeEntry();

            entry_assets = zis_assets.getNextEntry();
        
        }
        zis_assets.close();
        
        // Returns true whenever it gets here; any failure leaves by an IOException to the caller.
        return true;
     }

	@Override 
	protected void onDestroy ()
	{
		super.onDestroy();
		if ( null != mUnityPlayer )
			mUnityPlayer.quit();
		  
	    // Pairs with the registerReceiver call in onCreate.
	    unregisterReceiver( mSliderReceiver );
	}

	@Override 
	protected void onPause()
	{
		super.onPause();
		Log.d(LOG_TAG, "onPause | isFinishing()=" + isFinishing());
		// The player exists only after finishInit, which may still be waiting on the copy task, so
		// each lifecycle callback checks for null.
		if ( null != mUnityPlayer )
		{
			mUnityPlayer.pause();
			
			// A finishing activity quits the player here already, and onDestroy calls quit again.
			if (isFinishing())
				mUnityPlayer.quit();
		}
	}

	@Override 
	protected void onResume()
	{
		Log.d(LOG_TAG, "onResume");
		super.onResume();
		if ( null != mUnityPlayer )
		{
			mUnityPlayer.resume();
		}
	}

	@Override 
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if ( null != mUnityPlayer )
		{
			mUnityPlayer.configurationChanged(newConfig);
		}
	}

	@Override 
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if ( null != mUnityPlayer )
		{
			mUnityPlayer.windowFocusChanged(hasFocus);
	
		}
	}

	// Slider callback receiver
	BroadcastReceiver mSliderReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				String callbackId = intent.getStringExtra("callbackId");
				Log.d(LOG_TAG, "Slider onReceive, callbackId=" + callbackId);
				// Broadcasts with an empty or missing callbackId, or arriving before a game object
				// is set, are ignored.
				if (!TextUtils.isEmpty(callbackId) && mGameObjectName != null)
				{
					UnityPlayer.UnitySendMessage(mGameObjectName, "OnWidgetClick", callbackId);
				}
			}
	};
	
	// Slider text properties indicators
	public static final String WIDGET_PROPERTY_MAIN_TEXT = "MAIN_TEXT";
	/**
	 * The secondary and badge names, with MAIN_TEXT, are the property strings that
	 * setWidgetTextProperty and getWidgetTextProperty map to MobileCore's text enum.
	 */
	public static final String WIDGET_PROPERTY_SECONDARY_TEXT = "SECONDARY_TEXT";
	public static final String WIDGET_PROPERTY_BADGE_TEXT = "BADGE_TEXT";

	/**
	 * Maps the property string to the enum on the UI thread; an unknown string leaves the enum
	 * null and nothing is set.
	 */
	public void setWidgetTextProperty(final String widgetId, final String property, final String text)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				MCEWidgetTextProperties MCProperty = null;
				
				if (WIDGET_PROPERTY_MAIN_TEXT.equals(property))
				{
					MCProperty = MCEWidgetTextProperties.MAIN_TEXT;
				}
				else if (WIDGET_PROPERTY_SECONDARY_TEXT.equals(property))
				{
					MCProperty = MCEWidgetTextProperties.SECONDARY_TEXT;
				}
				else if (WIDGET_PROPERTY_BADGE_TEXT.equals(property))
				{
					MCProperty = MCEWidgetTextProperties.BADGE_TEXT;
				}

				if (MCProperty != null)
				{
					MobileCore.getSlider().setWidgetTextProperty(widgetId, MCProperty, text);
				}
			}
		});
	}

	/**
	 * Written on the UI thread by getWidgetTextProperty's listener and read by the caller after
	 * the wait ends.
	 */
	private String widgetTextProperty;
	
	public String getWidgetTextProperty(final String widgetId, final String property)
	{
		BlockingOnUIRunnable actionRunnable = new BlockingOnUIRunnable(this, new BlockingOnUIRunnableListener()
		{
			@Override
			public void onRunOnUIThread()
			{
				MCEWidgetTextProperties MCProperty = null;
				
				if (WIDGET_PROPERTY_MAIN_TEXT.equals(property))
				{
					MCProperty = MCEWidgetTextProperties.MAIN_TEXT;
				}
				else if (WIDGET_PROPERTY_SECONDARY_TEXT.equals(property))
				{
					MCProperty = MCEWidgetTextProperties.SECONDARY_TEXT;
				}
				else if (WIDGET_PROPERTY_BADGE_TEXT.equals(property))
				{
					MCProperty = MCEWidgetTextProperties.BADGE_TEXT;
				}
				
				if (MCProperty != null)
				{
					widgetTextProperty = MobileCore.getSlider().getWidgetTextProperty(widgetId, MCProperty);
				}
				else
				{
					// An unknown property name yields an empty string rather than null.
					widgetTextProperty = "";
				}
			}
		});

		actionRunnable.startOnUiAndWait();
		return widgetTextProperty;
	}

	public void setWidgetIconResource(final String widgetId, String resDrawableName)
	{

		// The drawable is resolved by name on the calling thread; an id of 0 means no such
		// drawable, and nothing is posted.
		final int resId = getResources().getIdentifier(resDrawableName, "drawable", getPackageName());
    	Log.d(LOG_TAG, "setWidgetIconResource | resId=" + resId);

    	if (resId != 0)
    	{
    		runOnUiThread(new Runnable()
    		{
    			public void run()
    			{
    				MobileCore.getSlider().setWidgetIconResource(widgetId, resId);
    			}
    		});
    	}
	}

	/**
	 * This and the slider methods below post to the UI thread and return at once without waiting
	 * for init.
	 */
	public void openSliderMenu(final boolean animate)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				MobileCore.getSlider().openSliderMenu(animate);
			}
		});
	}

	public void closeSliderMenu(final boolean animate)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				MobileCore.getSlider().closeSliderMenu(animate);
			}
		});
	}

	public void toggleSliderMenu(final boolean animate)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
	        	Log.d(LOG_TAG, "toggleSliderMenu | animate=" + animate);
				MobileCore.getSlider().toggleSliderMenu(animate);
			}
		});
	}

	public void showWidget(final String widgetId)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				MobileCore.getSlider().showWidget(widgetId);
			}
		});
	}

	public void hideWidget(final String widgetId)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				MobileCore.getSlider().hideWidget(widgetId);
			}
		});
	}

	public void setEmphasizedWidget(final String widgetId)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				MobileCore.getSlider().setEmphasizedWidget(widgetId);
			}
		});
	}


	/**
	 * Public holder for the last value read on the UI thread by isSliderMenuOpen(), which shares
	 * its name.
	 */
	public boolean isSliderMenuOpen = false;

	public boolean isSliderMenuOpen()
	{
		BlockingOnUIRunnable actionRunnable = new BlockingOnUIRunnable(this, new BlockingOnUIRunnableListener()
		{
			@Override
			public void onRunOnUIThread()
			{
				isSliderMenuOpen = MobileCore.getSlider().isSliderMenuOpen();
			}
		});

		actionRunnable.startOnUiAndWait();

		return isSliderMenuOpen;
	}


 	/**
 	 * Callback that BlockingOnUIRunnable runs on the UI thread.
 	 */
 	public interface BlockingOnUIRunnableListener
	{
		void onRunOnUIThread();
	}


	/**
	 * Runs the listener on the UI thread and blocks the calling thread until it is done.
	 */
	public class BlockingOnUIRunnable
	{
		private Activity activity;
		private BlockingOnUIRunnableListener listener;
		private Runnable uiRunnable;

		public BlockingOnUIRunnable(Activity activity, BlockingOnUIRunnableListener listener)
		{
			this.activity = activity;
			this.listener = listener;
			// Inside this anonymous class, this is the runnable itself, so notify() signals the
			// same object that startOnUiAndWait locks and waits on.
			this.uiRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					if (BlockingOnUIRunnable.this.listener != null)
					{
						BlockingOnUIRunnable.this.listener.onRunOnUIThread();
					}
					synchronized ( this )
					{
						notify();
					}
				}
			};
		}

		public void startOnUiAndWait()
		{
			// Holding the runnable's monitor across the post and the wait means the UI thread
			// blocks at its own synchronized block until wait() releases the lock, so the notify
			// cannot come before the wait begins.
			synchronized ( uiRunnable )
			{

				activity.runOnUiThread(uiRunnable);
				try
				{
					uiRunnable.wait();
				} catch ( InterruptedException e )
				{
					// After an interrupt the method returns and the listener may not have run yet.
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Copies a zip file from the assets into the files directory and extracts it there.
	 * 
	 * @param localFile
	 *            name of the zip file in the assets
	 * @return true if extracting succeed.
	 */
	private boolean loadAndStorePreloaderZip(String localFile) 
	{
		boolean extractState = false;
		try 
		{
            InputStream myInput = this.getAssets().open(localFile);
            // The zip is copied under its own name, for example preloader.zip into the files
            // directory.
            File destinationFile = new File(this.getFilesDir().getPath() + "/", localFile);

            FileOutputStream myOutput = new FileOutputStream(destinationFile);
            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer))!=-1)
            {
                    myOutput.write(buffer, 0, length);
            }

            //Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
            
            // The extraction result becomes the return value.
            extractState = zipFileToInternalMemory(this.getFilesDir().getPath() + "/", destinationFile);
            
    } catch (Exception e){
            e.printStackTrace();
    }

	return extractState;
		
	}
	
	
	/**
	 * not support for <i>.rar, .7z</i>, etc.
	 * 
	 * @param filePath
	 *            where to extract.
	 * @param localFile
	 *            file extract
	 * @return true if extracting succeed.
	 */
	public static boolean zipFileToInternalMemory(final String filePath,final File localFile) 
	{
		
        InputStream fis;
        File currFile;

        try {
            fis = new FileInputStream(localFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry zipEntry;
            
            // Drops the last four characters, the length of ".zip", so "preloader.zip" gives a
            // folder named "preloader" that holds all entries.
            int zipFolderNameLength = localFile.getName().length() - 4;
            String zipFolderName = localFile.getName().substring(0, zipFolderNameLength);
            
            //creating the main folder (zip name) inside device dir
            File zipFolder = new File(filePath + "/", zipFolderName);
            if(!zipFolder.exists()){
            	zipFolder.mkdirs();
            }
            
            int count;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] bufferByte = new byte[1024];
            
            // Entries keep their relative paths here, unlike installZipFromAssets, which flattens
            // them.
            while ((zipEntry = zis.getNextEntry()) != null) 
            {

                if(zipEntry.isDirectory()){
                        //directories are created along with the files inside them
                }else
                {
                    File insideDirFolderOrFile = new File(filePath + "/" + zipFolderName + "/" + zipEntry.getName()); 
                    if(!insideDirFolderOrFile.getParentFile().exists())
                    {
                            //this means that we need to build the dirs (for the recursion)
                            insideDirFolderOrFile.getParentFile().mkdirs();
                    }
                    
                    String fileName = zipEntry.getName();

                    currFile = new File(filePath + "/" + zipFolderName, fileName);
                    // create the file on the given path, inside a folder named after the zip archive.
                    currFile.getParentFile().mkdirs();
                    
                    FileOutputStream fileoutputstream = new FileOutputStream(currFile);


                    // Each chunk is staged in baos, written to the file, and baos is reset, so
                    // every write holds only the bytes just read.
                    while ((count = zis.read(bufferByte)) != -1) 
                    {
                    	
                    	baos.write(bufferByte, 0, count);
            			fileoutputstream.write(baos.toByteArray());

                    	baos.reset();

                    }

                    fileoutputstream.close();


                    baos.close();

                    zis.closeEntry();

                }
            }
            zis.close();
            
            // Reached only after every entry is written; an IOException returns false instead.
            return true;

        }catch(IOException e1){
                e1.printStackTrace();
        }


		return false; 
	}

	 								 
	/**
	 * Handles heavy task of copying files from assets directory (long pause) in background.
	 */
	class CopyFileTask extends AsyncTask<Void, Void, Void> {	
		/**
		 * Set in doInBackground on the worker thread and read in onPostExecute on the UI thread.
		 */
		boolean isSuccessful = false;
		
		@Override
		protected Void doInBackground(Void... params) {
			FileOutputStream fosAgreement = null;
			InputStream inputStreamAgreement = null;
			BufferedReader brAssetsAgreement = null;
			BufferedWriter bw = null;
			
			try {
				// handle .zip files
				installZipFromAssets(ZIPPED_FILE, getFilesDir(), null);
				
				// handle all other files
				inputStreamAgreement = getAssets().open(AGREEMENT_FILE_NAME);
				brAssetsAgreement = new BufferedReader(new InputStreamReader(inputStreamAgreement));

				String localFilePath = getFilesDir().getPath();
				// The agreement is written as a text file to files/agreement.html, replacing any
				// older copy.
				String localFileName = localFilePath + "/" + AGREEMENT_FILE_NAME;					
				//get stream to local file
				fosAgreement = new FileOutputStream(localFileName, false);
				
				bw = new BufferedWriter(new OutputStreamWriter(fosAgreement));
				
				//copy the agreement line by line
				String line;
				// readLine strips line terminators, so each line's break is written back.
				while ((line = brAssetsAgreement.readLine()) != null) {
					bw.write(line);
					bw.newLine();
				}
				

				bw.flush();
				fosAgreement.flush();
				
				bw.close();
				fosAgreement.close();
				brAssetsAgreement.close(); 
				inputStreamAgreement.close();
           
		        // Failures in here are caught inside and yield a false result, which leaves
		        // isSuccessful false so the copy is retried on the next launch.
		        isSuccessful = loadAndStorePreloaderZip("preloader.zip");
			} 
			catch (Exception e) {
				e.printStackTrace();
				
			} finally {
				try {
					if (bw != null) {
						bw.close();
					}
					if (fosAgreement != null) {
						fosAgreement.close();
					}
					if (brAssetsAgreement != null) {
						brAssetsAgreement.close();
					}
					if (inputStreamAgreement != null) {
						brAssetsAgreement.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (isSuccessful) {
				// Clears the pending flag so the next onCreate skips copying; commit writes it
				// synchronously.
				getSharedPreferences(SHARED_PREFS, MODE_PRIVATE).edit().putBoolean(SHARED_PREFS_KEY_FALLBACK_FILES, false).commit();
			}
			
			// Runs whether or not copying succeeded, so the game starts even after a failed copy.
			finishInit();
			
			super.onPostExecute(result);
		}
		
	}
}
