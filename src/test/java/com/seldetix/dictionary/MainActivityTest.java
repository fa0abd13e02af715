/*
 * Exercises the main screen through FreshApp: each test resets the statics, usually installs the
 * sample database, launches MainActivity and with loaded waits until the keyword flow has
 * children, which marks the database as read. Results are checked through the start requests
 * Robolectric records, the latest toast and the latest dialog, and tearDown destroys everything so
 * the cloud thread ends before the next test.
 */
package com.seldetix.dictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;
import com.seldetix.dictionary.feedback.Feedback;
import com.seldetix.dictionary.navigation_drawer.NavigationDrawerFragment;
import com.seldetix.dictionary.tools.Data.Cache;
import com.seldetix.dictionary.tools.ad.GDTAdvertisement;
import com.seldetix.dictionary.tools.update.CloudFileTask;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen (start, database, look-up, suggestions, keyword flow) and its drawer items, each from a launch as
 * the launcher would do it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() throws Exception {
		FreshApp.reset();
	}

	@After
	public void tearDown() throws Exception {
		FreshApp.finish();
	}

	@Test
	public void startShowsDrawerSearchScreenBannerAndAsksShortcutOnce() throws Exception {
		FreshApp.installDatabase();
		MainActivity main = loaded();
		// With the database in place no download dialog is created at all.
		assertNull(FreshApp.dialog());
		assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
		NavigationDrawerFragment drawer = (NavigationDrawerFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		assertFalse(drawer.isDrawerOpen());
		assertNotNull(main.findViewById(R.id.actvWord));
		assertNotNull(main.findViewById(R.id.btnQuery));
		assertTrue(((ViewGroup) main.findViewById(R.id.banner_ad_layout)).getChildAt(0) instanceof BannerView);
		assertEquals(1, shortcuts());
		// Selecting the home item opens the drawer, which is checked below once the drawing has
		// let the slide finish.
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		// Robolectric draws nothing by itself: draw while the drawer slides in, as the display would.
		Bitmap b = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 3; i++) {
			FreshApp.idle();
			main.getWindow().getDecorView().draw(new Canvas(b));
		}
		assertTrue(drawer.isDrawerOpen());
		// Destroying and launching again shows the shortcut is asked for only once across
		// launches.
		FreshApp.finish();
		loaded();
		assertEquals(1, shortcuts());
	}

	@Test
	public void withoutDatabaseCancelFinishesAndOkDownloadsIt() throws Exception {
		// Without installDatabase there is no database file, so the launch shows the download
		// prompt.
		MainActivity main = FreshApp.launch();
		assertEquals("需要下载离线数据库", message(FreshApp.dialog()));
		FreshApp.dialog().findViewById(R.id.dialog_negative).performClick();
		assertTrue(main.isFinishing());
		FreshApp.finish();

		// OK is tapped before the download queue's worker has begun to wait: the task is taken all the same.
		Field lock = CloudFileTask.class.getDeclaredField("mLock");
		lock.setAccessible(true);
		final MainActivity next;
		synchronized (lock.get(null)) {
			next = FreshApp.launch();
			FreshApp.waitFor(() -> CloudFileTask.mCloudFileTaskThread.getState() == Thread.State.BLOCKED);
			FreshApp.dialog().findViewById(R.id.dialog_positive).performClick();
			FreshApp.idle();
		}
		// The download shows a ProgressDialog; the wait ends when the file is stored and the flow
		// has words, and by then that dialog is closed and the newest dialog reports completion.
		assertTrue(FreshApp.dialog() instanceof ProgressDialog && FreshApp.dialog().isShowing());
		final File db = new File(Cache.rootName, "database/English");
		FreshApp.waitFor(() -> db.exists() && flow(next).getChildCount() > 0);
		assertFalse(next.progressDialog.isShowing());
		assertEquals("下载完成", message(FreshApp.dialog()));
	}

	@Test
	public void lookUpByButtonAndSearchKey() throws Exception {
		FreshApp.installDatabase();
		MainActivity main = loaded();
		AutoCompleteTextView word = (AutoCompleteTextView) main.findViewById(R.id.actvWord);
		View query = main.findViewById(R.id.btnQuery);
		String apple = "n. 苹果\n~ I eat an apple every day.";
		word.setText("apple");
		query.performClick();
		assertResult(main, true, "apple", apple);
		// The keyboard's search key takes the same path as the button.
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertResult(main, true, "apple", apple);
		word.setText(" ");
		query.performClick();
		assertEquals("请输入单词.", ShadowToast.getTextOfLatestToast());
		// A word missing locally goes to the web while a network is active: isLocal is false and
		// the detail is the not-found text.
		word.setText("zebra");
		query.performClick();
		assertResult(main, false, "zebra", "未找到该单词.");
		// With no active network the same miss gives a toast instead and starts no screen.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		query.performClick();
		assertEquals("本地数据库未找到该单词，请连接到网络", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void twoLettersDropDownMatchingWords() throws Exception {
		FreshApp.installDatabase();
		AutoCompleteTextView word = (AutoCompleteTextView) loaded().findViewById(R.id.actvWord);
		// Two letters bring up the drop-down; the adapter must hold exactly the four sample words
		// starting with ap, in this order.
		word.setText("ap");
		FreshApp.idle();
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < word.getAdapter().getCount(); i++)
			items.add(word.getAdapter().getItem(i));
		assertEquals(Arrays.asList("appear", "apple", "application", "apply"), items);
		assertTrue(word.isPopupShowing());
		// The start of the database's last field, which no separator follows: no word matches.
		word.setText("n. 动");
		FreshApp.idle();
		assertFalse(word.isPopupShowing());
	}

	@Test
	public void keywordFlowShowsWordsLooksOneUpAndShowsNewSet() throws Exception {
		// The flow picks numbers up to MAX_SUM, the real database's size: a database of that many entries.
		Cache.getInstance(RuntimeEnvironment.getApplication());
		File dir = new File(Cache.rootName, "database");
		dir.mkdirs();
		PrintWriter out = new PrintWriter(new File(dir, "English"), "UTF-8");
		for (int i = 1; i <= EnglishDataBase.MAX_SUM; i++)
			out.print(i + "|word" + i + "|n. 释义" + i + "\n");
		out.close();
		MainActivity main = loaded();
		List<String> shown = words(main);
		// The flow shows at most ten words, each one of the written entries.
		assertTrue(shown.size() <= 10);
		for (String w : shown)
			assertTrue(w, w.matches("word\\d+"));
		// Tapped straight after the start, as a user would: no view has the focus yet.
		String w = shown.get(0);
		flow(main).getChildAt(0).performClick();
		// substring(4) strips the word prefix, e.g. word7 gives 7, the number in its detail.
		assertResult(main, true, w, "n. 释义" + w.substring(4));
		// Tapping the flow itself brings a new set of words.
		flow(main).performClick();
		assertFalse(words(main).isEmpty());
		assertNotEquals(shown, words(main));
	}

	@Test
	public void recreatedScreenKeepsOneSearchScreenAndItsBanner() throws Exception {
		FreshApp.installDatabase();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		// Built without FreshApp.start, so this test destroys the controller itself; after
		// recreate the controller hands out the new activity.
		FreshApp.waitFor(() -> flow(c.get()).getChildCount() > 0);
		c.recreate();
		MainActivity main = c.get();
		FreshApp.waitFor(() -> flow(main).getChildCount() > 0);
		// Recreation must leave one search screen in the container, not one per creation.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.container)).getChildCount());
		assertTrue(((ViewGroup) main.findViewById(R.id.banner_ad_layout)).getChildAt(0) instanceof BannerView);
		c.pause().stop().destroy();
		// The same banner placed again in a newly made search view moves there.
		GDTAdvertisement ad = GDTAdvertisement.newInstance();
		// Two passes with one GDTAdvertisement: each newly inflated view ends with the banner as
		// its first child.
		for (int i = 0; i < 2; i++) {
			View view = main.getLayoutInflater().inflate(R.layout.dictionary_main, null);
			ad.initBannerAd(main, view);
			assertTrue(((ViewGroup) view.findViewById(R.id.banner_ad_layout)).getChildAt(0) instanceof BannerView);
		}
	}

	@Test
	public void drawerItemsStartTheirScreens() throws Exception {
		FreshApp.installDatabase();
		MainActivity main = loaded();
		// Positions 1, 4 and 6 start their screens; position 5 starts none.
		main.onNavigationDrawerItemSelected(1);
		started(main, NoteActivity.class);
		main.onNavigationDrawerItemSelected(4);
		started(main, Feedback.class);
		main.onNavigationDrawerItemSelected(6);
		started(main, SettingsActivity.class);
		main.onNavigationDrawerItemSelected(5);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void databaseRules() throws Exception {
		FreshApp.installDatabase();
		loaded();
		// Called with null after the launch has loaded the database.
		EnglishDataBase db = EnglishDataBase.getInstance(null);
		assertEquals("adj. 能够的；有能力的\n~ She is able to swim.", db.query("able"));
		// A prefix is not a match: app gives the not-found text although apple exists.
		assertEquals("未找到该单词.", db.query("app"));
		assertEquals("n. 动物园", db.query("zoo"));
		// wordAt takes the entry's number: 2 is about, 1 gives null, and so does one past MAX_SUM.
		assertEquals("about", db.wordAt(2));
		assertNull(db.wordAt(1));
		assertNull(db.wordAt(EnglishDataBase.MAX_SUM + 1));
		// guess lists the longer words starting with book, leaving out book itself.
		assertEquals(Arrays.asList("bookshelf", "bookstore"), Arrays.asList(db.guess("book")));
	}

	/** Launches and waits until the database is loaded and the keyword flow shows. */
	private static MainActivity loaded() throws Exception {
		final MainActivity main = FreshApp.launch();
		FreshApp.waitFor(() -> flow(main).getChildCount() > 0);
		return main;
	}

	private static ViewGroup flow(MainActivity main) {
		return (ViewGroup) main.findViewById(R.id.keywords_flow);
	}

	/**
	 * Reads the flow's words from its TextView children in display order.
	 */
	private static List<String> words(MainActivity main) {
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < flow(main).getChildCount(); i++)
			words.add(((TextView) flow(main).getChildAt(i)).getText().toString());
		return words;
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
	}

	/**
	 * Counts broadcasts with the launcher's install-shortcut action; the application's broadcast
	 * record outlives a destroyed activity, so a second launch in the same test must add none.
	 */
	private static int shortcuts() {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
				n++;
		return n;
	}

	private static Intent started(MainActivity main, Class<?> type) {
		// Consumes one recorded start request; if none was recorded, the call on it fails with a
		// NullPointerException.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void assertResult(MainActivity main, boolean local, String word, String detail) {
		Intent i = started(main, ResultActivity.class);
		// The default is the opposite of the expected value, so a missing extra fails.
		assertEquals(local, i.getBooleanExtra("isLocal", !local));
		assertEquals(word, i.getStringExtra("word"));
		assertEquals(detail, i.getStringExtra("detail"));
	}
}
