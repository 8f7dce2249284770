/*
 * Checks how MainActivity starts under Robolectric. On a first launch it copies the bundled assets
 * into the files directory, unpacks the preloader zip, sets the fallback-files preference flag to
 * false and then initialises. On a launch where that flag is already false it copies nothing but
 * still initialises. Host.launch runs the asset copy at once, so the files can be checked as soon
 * as setup returns. A third test calls the static zip extractor directly on a zip built in a
 * temporary folder.
 */
package com.lanvatia.plugin.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	private static final String PREFS = "com.lanvatia.plugin.unity";
	/**
	 * The first test reads this key with a default of true, so getting false back proves the
	 * activity stored false itself.
	 */
	private static final String KEY = PREFS + ".SHARED_PREFS_KEY_FALLBACK_FILES";

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Test
	public void firstLaunchCopiesTheAssetsThenInits() throws Exception
	{
		MainActivity activity = Host.launch().get();
		File files = activity.getFilesDir();

		assertTrue(new File(files, "offerwall_assets/offerwall_index.html").isFile());
		assertTrue(new File(files, "strings.txt").isFile());
		// Not every asset is copied: a "content" entry is expected to be left out, while the other
		// assets are copied byte for byte.
		assertFalse(new File(files, "content").exists());
		assertEquals(read(activity.getAssets().open("agreement.html")), read(new File(files, "agreement.html")));
		assertTrue(new File(files, "preloader.zip").isFile());
		// The preloader zip is both copied and unpacked into a folder named after the zip without
		// ".zip", the same naming the extractor test checks with pack.zip giving pack/.
		assertEquals("Loading\n", read(new File(files, "preloader/images/splash.txt")));
		assertFalse(activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, true));
		assertInited(activity);
	}

	@Test
	public void laterLaunchCopiesNothingAndInits() throws Exception
	{
		// commit writes synchronously, so the flag is stored before the activity reads it during
		// setup.
		RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, false).commit();

		MainActivity activity = Host.launch().get();

		assertFalse(new File(activity.getFilesDir(), "agreement.html").exists());
		assertFalse(new File(activity.getFilesDir(), "preloader").exists());
		assertInited(activity);
	}

	/**
	 * The ids are found by name, and getIdentifier gives 0 for an unknown name. The "layout" group
	 * must hold exactly two children: the player view first and then the linearLayout view, so the
	 * player goes in ahead of the layout's own content.
	 */
	private void assertInited(MainActivity activity)
	{
		int layoutId = activity.getResources().getIdentifier("layout", "id", activity.getPackageName());
		int linearId = activity.getResources().getIdentifier("linearLayout", "id", activity.getPackageName());
		ViewGroup layout = (ViewGroup) activity.findViewById(layoutId);
		assertEquals(2, layout.getChildCount());
		assertTrue(layout.getChildAt(0) instanceof UnityPlayer);
		assertSame(activity.findViewById(linearId), layout.getChildAt(1));
		assertSame(activity, UnityPlayer.currentActivity);
		// MobileCore.init logs the token it receives, so this line shows that init ran with the
		// expected token.
		assertTrue(Host.logs("MobileCore").contains("init token=developer-token-placeholder"));
	}

	@Test
	public void zipFileIsExtractedWithItsFolders() throws Exception
	{
		File zip = mTemp.newFile("pack.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			out.putNextEntry(new ZipEntry("top.txt"));
			out.write("top".getBytes(StandardCharsets.UTF_8));
			// There is no separate entry for "dir/", so the extractor has to create the parent
			// folders itself.
			out.putNextEntry(new ZipEntry("dir/inner.txt"));
			out.write("inner".getBytes(StandardCharsets.UTF_8));
		}
		File dir = mTemp.newFolder("out");

		assertTrue(MainActivity.zipFileToInternalMemory(dir.getPath(), zip));
		assertEquals("top", read(new File(dir, "pack/top.txt")));
		assertEquals("inner", read(new File(dir, "pack/dir/inner.txt")));

		// A zip file that does not exist gives false instead of an exception.
		assertFalse(MainActivity.zipFileToInternalMemory(dir.getPath(), new File(dir, "missing.zip")));
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * try-with-resources closes the asset stream even when the read fails.
	 */
	private static String read(InputStream in) throws Exception
	{
		try (InputStream stream = in)
		{
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
