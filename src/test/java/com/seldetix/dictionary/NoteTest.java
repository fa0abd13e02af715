/*
 * Covers the notebook screen reached from drawer item 1 and the storage under it. open clicks the
 * drawer list, takes the NoteActivity start request, finds its NoteView and fires the fake
 * surface's created callbacks, remembering each view so tearDown can fire the matching destroyed
 * callbacks before FreshApp.finish. Words get into the notebook through ResultActivityTest's
 * look-up and its report button.
 */
package com.seldetix.dictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldetix.dictionary.tools.Data.Cache;
import com.seldetix.dictionary.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notebook from the drawer, its word dialog and its empty state. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {
	/**
	 * Every NoteView opened in the test, in order.
	 */
	private final List<NoteView> views = new ArrayList<NoteView>();

	@Before
	public void setUp() throws Exception {
		FreshApp.reset();
		FreshApp.installDatabase();
	}

	@After
	public void tearDown() throws Exception {
		for (NoteView v : views)
			for (SurfaceHolder.Callback c : shadowOf(v).getFakeSurfaceHolder().getCallbacks())
				c.surfaceDestroyed(v.getHolder());
		FreshApp.finish();
	}

	/** Opens drawer item 1 and creates the view's surface, as the display would. */
	private NoteView open(MainActivity main) {
		ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		drawer.performItemClick(null, 1, 1);
		NoteActivity note = FreshApp.next(main, NoteActivity.class);
		NoteView v = (NoteView) ((ViewGroup) note.findViewById(android.R.id.content)).getChildAt(0);
		views.add(v);
		// A laid-out view is needed because tapFirst derives its point from the size.
		assertTrue(v.getWidth() > 0);
		for (SurfaceHolder.Callback c : shadowOf(v).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(v.getHolder());
		return v;
	}

	/** Taps the first word's place: x 5% of the width, just above the line at 20% of the height. */
	private static Dialog tapFirst(NoteView v) {
		// For example, a 400 by 600 view gives x = 24 and y = 114, just above the line at 120.
		float x = v.getWidth() * 0.06f, y = v.getHeight() * 0.19f;
		// A down and an up at the same point, one millisecond apart, make a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, y, 0));
		return FreshApp.dialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void notebook() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		MainActivity main = FreshApp.launch();
		open(main);
		// With no word saved, the notebook opens on the empty-record dialog.
		Dialog empty = FreshApp.dialog();
		assertEquals("无记录", text(empty, R.id.dialog_message));
		empty.findViewById(R.id.dialog_positive).performClick();// null listener: closes
		assertFalse(empty.isShowing());

		// Stored phonograms let the look-ups below fill the phonetic field without the server.
		Utils.savePhonogram(ctx, "apple", "[ˈæpl]");
		Utils.savePhonogram(ctx, "book", "[bʊk]");
		for (String w : new String[] { "apple", "book" }) {
			ResultActivity r = ResultActivityTest.lookUp(main, w);
			ResultActivityTest.untilClosed(() -> r.findViewById(R.id.bt_report).performClick());
		}
		NoteView v = open(main);
		Dialog d = tapFirst(v);
		assertEquals("apple", text(d, R.id.dialog_title));
		// The message joins the phonogram, the detail and the sample, with the sample's leading ~
		// replaced by the 例句： label.
		assertEquals("[ˈæpl]\nn. 苹果\n例句： I eat an apple every day.", text(d, R.id.dialog_message));
		// The negative button closes the dialog and opens the word on the web in a ResultActivity
		// started from the notebook.
		d.findViewById(R.id.dialog_negative).performClick();
		assertFalse(d.isShowing());
		ResultActivity web = FreshApp.next(NoteActivity.getInstance(), ResultActivity.class);
		assertEquals("http://m.youdao.com/dict?q=apple", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		// The extra button removes the first word: 1.dict is gone, 2.dict stays and book is now
		// first.
		tapFirst(v).findViewById(R.id.dialog_extra).performClick();
		assertFalse(new File(Utils.createDir(), "1.dict").exists());
		assertTrue(new File(Utils.createDir(), "2.dict").exists());
		assertEquals("book", text(tapFirst(v), R.id.dialog_title));
	}

	/** The storage under the notebook: strings of any length read back, a missing file reads as null. */
	@Test
	public void storageRules() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// 600 characters, to show the round trip does not cut a long string short.
		String longWord = "a".repeat(600);
		Utils.write(ctx, 1, longWord);
		assertEquals(longWord, Utils.read(ctx, 1));

		Cache cache = Cache.getInstance(ctx);
		String list = Utils.createDir() + "/list";
		// initWrite, the writes and SaveWrite come before initRead, readStrings and SaveRead; the
		// strings come back in the order written.
		assertTrue(cache.initWrite(list, false));
		cache.writeString(longWord);
		cache.writeString("b");
		cache.SaveWrite();
		assertTrue(cache.initRead(list));
		assertEquals(Arrays.asList(longWord, "b"), cache.readStrings());
		cache.SaveRead();
		assertNull(Cache.getFileStr(list + ".missing"));
	}
}
