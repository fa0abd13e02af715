/*
 * Gives every test a fresh app in a fixed order: reset clears the static singletons and builds a
 * new cloud folder, launch and start record each ActivityController, idle and waitFor drive the
 * main looper, and finish destroys the recorded activities and waits for the cloud thread. Tests
 * call reset first and finish last, since the started list and the statics outlive a single test.
 */
package com.seldetix.dictionary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.seldetix.dictionary.tools.Data.Cache;
import com.seldetix.dictionary.tools.Download.DownloadManager;
import com.seldetix.dictionary.tools.update.CloudFileTask;
import com.seldetix.dictionary.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: Robolectric keeps static fields from one test to the next, so each test starts from a fresh app (a
 * mounted card, a new cloud folder) and ends by destroying what it started.
 */
final class FreshApp {
	/**
	 * Read-only sample files; reset links to them instead of copying, and tests read the database
	 * and the zip package from here.
	 */
	static final File SAMPLE_CLOUD = new File("stubs/cloud/files");
	static File cloud;
	/**
	 * Every controller made by start, so that finish can destroy them; cleared at the end of
	 * finish.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	static void reset() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Set by reflection because the field can't be reached directly; rootName is then pointed
		// at the emulated card's path.
		setStatic(Cache.class, "instance", null);
		Cache.rootName = Environment.getExternalStorageDirectory().getPath();
		setStatic(EnglishDataBase.class, "instance", null);
		MainActivity.instance = null;
		Utils.sum = 0;
		DownloadManager.isRunning = false;
		DownloadManager.tag = null;
		// A new temporary folder per test, whose files folder holds one symbolic link per sample,
		// so a test may delete or replace a link without touching the samples.
		cloud = Files.createTempDirectory("cloud").toFile();
		File files = new File(cloud, "files");
		files.mkdirs();
		for (File f : SAMPLE_CLOUD.listFiles())
			Files.createSymbolicLink(new File(files, f.getName()).toPath(), f.getAbsoluteFile().toPath());
		// Hands the new folder's path to code that reads this system property.
		System.setProperty("bmob.dir", cloud.getPath());
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Puts the sample database where a finished download stores it. */
	static void installDatabase() {
		Cache cache = Cache.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		assertTrue(cache.CopySdcardFile(new File(SAMPLE_CLOUD, EnglishDataBase.CLOUD_FILE_NAME).getPath(),
				EnglishDataBase.FILE_PATH, EnglishDataBase.FILE_NAME));
	}

	/** Starts MainActivity as the launcher would. */
	static MainActivity launch() {
		return start(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs create, start and resume; the idle after it lets posted start-up work run
		// before the activity is returned.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		idle();
		return c.get();
	}

	/** Starts the activity that the given one asked for last. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Consumes one queued start request, so each start needs its own call; the failure message
		// is the class name actually started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return start(type, intent);
	}

	/** Runs the main looper's posted and delayed work. */
	static void idle() {
		// Advances the paused looper's clock by one second, so delayed posts due within that
		// second run too.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** Runs the main looper until cond holds, while background threads go on. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Polls every 20 ms for at most 20 seconds; the sleep gives background threads time
		// between looper runs.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(20);
		}
	}

	static Dialog dialog() {
		// Can be a dialog already dismissed, so callers that care check isShowing; with no dialog
		// created it is null.
		return ShadowDialog.getLatestDialog();
	}

	static void screenshot(View view, String name) throws Exception {
		// The view must already be laid out, since a zero width or height makes createBitmap
		// throw.
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Destroys the started activities, so that CloudFileTask's thread stops. */
	static void finish() throws InterruptedException {
		for (ActivityController<?> c : started)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		started.clear();
		Thread t = CloudFileTask.mCloudFileTaskThread;
		// Keeps asking the thread to stop and waits up to 100 ms each round until it has ended; a
		// null or finished thread ends the loop at once.
		while (t != null && t.isAlive()) {
			CloudFileTask.stop();
			t.join(100);
		}
	}
}
