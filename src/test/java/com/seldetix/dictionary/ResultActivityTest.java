/*
 * Checks ResultActivity in local and web mode, opened through the main screen's query button by
 * lookUp. setUp starts an HTTP server on a free loopback port that records the query and answers
 * with a phonetic span, and points Utils.phonogramUrl at it; tearDown restores the saved URL and
 * stops the server after FreshApp.finish. NoteTest uses lookUp and untilClosed too.
 */
package com.seldetix.dictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldetix.dictionary.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Locale;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The result screen in local mode and web mode; the phonetic look-up goes to a local server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
	private Context ctx;
	/**
	 * The URL before setUp changes it, kept so tearDown can put it back for later tests.
	 */
	private final String url = Utils.phonogramUrl;
	private HttpServer server;
	/**
	 * Query string of the last request the server got.
	 */
	private String asked;

	@Before
	public void setUp() throws Exception {
		FreshApp.reset();
		FreshApp.installDatabase();
		ctx = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, read back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			asked = x.getRequestURI().getQuery();
			byte[] b = "<p><span class=\"phonetic\">[ˈæpl]</span></p>".getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		Utils.phonogramUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/dict?q=";
	}

	@After
	public void tearDown() throws Exception {
		FreshApp.finish();
		Utils.phonogramUrl = url;
		server.stop(0);
	}

	/** Looks the word up with the main screen's query button; returns the result screen. */
	static ResultActivity lookUp(MainActivity main, String word) throws Exception {
		// Waits for the keyword flow first, so the database is loaded before the query.
		FreshApp.waitFor(() -> ((ViewGroup) main.findViewById(R.id.keywords_flow)).getChildCount() > 0);
		TextView field = (TextView) main.findViewById(R.id.actvWord);
		field.setText(word);
		main.findViewById(R.id.btnQuery).performClick();
		return FreshApp.next(main, ResultActivity.class);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs a step that shows a progress dialog and waits until the dialog closes. */
	static void untilClosed(Runnable step) throws Exception {
		step.run();
		// The latest dialog right after the step is the one it showed.
		Dialog d = FreshApp.dialog();
		FreshApp.waitFor(() -> !d.isShowing());
	}

	private static void menu(ResultActivity r, int position) {
		// The more button opens a popup whose list holds speak at 0, add to notebook at 1 and web
		// at 2, as the tests use them.
		r.findViewById(R.id.btn_title_more).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		list.performItemClick(null, position, position);
	}

	@Test
	public void localMode() throws Exception {
		Utils.savePhonogram(ctx, "able", "[ˈeɪbl]");
		MainActivity main = FreshApp.launch();
		ResultActivity stored = lookUp(main, "able");
		// The phonogram stored for able is shown.
		assertEquals("[ˈeɪbl]", text(stored, R.id.tv_phonogram));
		ResultActivity r = lookUp(main, "apple");
		assertEquals("n. 苹果", text(r, R.id.tv_detail));
		assertEquals("I eat an apple every day.", text(r, R.id.tv_sample));
		// apple has none stored, so it is fetched from the server and then saved.
		FreshApp.waitFor(() -> text(r, R.id.tv_phonogram).equals("[ˈæpl]"));
		assertEquals("q=apple", asked);
		assertEquals("[ˈæpl]", Utils.readPhonogram(ctx, "apple"));

		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Initialised with no English available, speaking gives the unsupported toast; after
		// English is made available and init runs again, menu item 0 speaks.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		r.findViewById(R.id.bt_speak).performClick();
		assertEquals("您的设备不支持", ShadowToast.getTextOfLatestToast());
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		menu(r, 0);
		assertEquals("apple", tts.getLastSpokenText());

		// Reporting stores apple in slot 1 and sets the count in sum.dict to 1; adding it again
		// from the menu gives a toast, keeps the count at 1 and leaves slot 2 empty.
		untilClosed(() -> r.findViewById(R.id.bt_report).performClick());
		assertEquals("apple", Utils.read(ctx, 1));
		assertEquals(1, Utils.read(ctx, "sum.dict"));
		untilClosed(() -> menu(r, 1));
		assertEquals("已记入生词本", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Utils.read(ctx, "sum.dict"));
		assertEquals("", Utils.read(ctx, 2));

		menu(r, 2);
		assertNotNull(FreshApp.next(r, ResultActivity.class).findViewById(R.id.webview));
		// Without a network the web item gives a toast and starts no screen.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		menu(r, 2);
		assertEquals("请连接到网络", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(r).getNextStartedActivity());
	}

	@Test
	public void webMode() throws Exception {
		// A phrase with a space goes to the web view, its space encoded as %20.
		ResultActivity r = lookUp(FreshApp.launch(), "good morning");
		WebView web = r.findViewById(R.id.webview);
		assertEquals("http://m.youdao.com/dict?q=good%20morning", shadowOf(web).getLastLoadedUrl());

		// A link to another word opens it in a new local ResultActivity with its title and detail.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.youdao.com/dict?le=eng&q=book");
		ResultActivity book = FreshApp.next(r, ResultActivity.class);
		assertEquals("book", text(book, R.id.tv_title));
		assertEquals("n. 书 v. 预订", text(book, R.id.tv_detail));

		// Back with history goes back once in the web view and keeps the screen open.
		shadowOf(web).setCanGoBack(true);
		assertTrue(r.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(r.isFinishing());
	}
}
