/*
 * Robolectric tests drive MainActivity through menu items and drawer positions into settings, the
 * update check, the info and about dialogs, the sentences page and feedback, call CloudManager
 * directly, and then assert on the toasts, dialogs, started intents and files that result. Cloud
 * state is set up and read as files under FreshApp.cloud, in the Bmob stubs' layout: <Table>.json
 * for objects and files/<name> for uploads. The stubs post every callback to the main looper and
 * copy files on their own thread, so each test idles or waits before it asserts.
 */
package com.seldetix.dictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.seldetix.dictionary.feedback.Feedback;
import com.seldetix.dictionary.tools.Data.Cache;
import com.seldetix.dictionary.tools.Data.Data;
import com.seldetix.dictionary.tools.update.CloudFile;
import com.seldetix.dictionary.tools.update.CloudManager;

import java.io.File;
import java.nio.file.Files;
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

/** Settings, update, info/about, sentences, feedback and CloudManager's cloud calls. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Outcomes of cloud callbacks in the order they arrive. For each SaveListener call, record
	 * appends "ok" or "fail", so a list such as [ok, fail] shows both which calls ran and how each
	 * ended.
	 */
	final List<String> results = new ArrayList<String>();
	final SaveListener record = new SaveListener() {
		public void onSuccess() { results.add("ok"); }
		public void onFailure(int code, String msg) { results.add("fail"); }
	};

	@Before
	public void setUp() throws Exception {
		FreshApp.reset();
		FreshApp.installDatabase();
	}

	@After
	public void tearDown() throws Exception {
		FreshApp.finish();
	}

	/**
	 * Looks the id up in a Dialog, and otherwise treats in as an Activity. A missing id gives null
	 * and so a NullPointerException at getText, and a view that is not a TextView gives a
	 * ClassCastException.
	 */
	static String text(Object in, int id) {
		View v = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/**
	 * Robolectric's shadow remembers the resource id a drawable was created from, so backgrounds
	 * compare as R.drawable ids rather than as pixels.
	 */
	static int background(Activity main) {
		return shadowOf(main.findViewById(R.id.main_layout).getBackground()).getCreatedFromResId();
	}

	@Test
	public void backgroundChosenInSettingsShowsWhenMainResumes() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		final MainActivity main = c.get();
		FreshApp.waitFor(() -> ((ViewGroup) main.findViewById(R.id.keywords_flow)).getChildCount() > 0);
		assertEquals(R.drawable.bg01, background(main));
		// Position 6 opens settings. Pausing main first means the resume below runs onResume
		// again, and the new background must show up there.
		main.onNavigationDrawerItemSelected(6);
		c.pause();
		SettingsActivity s = FreshApp.next(main, SettingsActivity.class);
		s.findViewById(R.id.bg02).performClick();
		s.finish();
		c.resume();
		assertEquals(R.drawable.bg02, background(main));
		c.pause().stop().destroy();
	}

	@Test
	public void manualCheckWithNothingNewerSaysLatestAndMarksToday() throws Exception {
		MainActivity main = FreshApp.launch();
		// No CloudFile in the cloud yet: the automatic check shows nothing.
		assertNull(ShadowToast.getTextOfLatestToast());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
		// Idling delivers the stub's posted reply. With no CloudFile table, the query reports
		// error 101, which the app must still turn into the latest-version toast.
		FreshApp.idle();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		// A fresh CloudManager still sees the mark, so the mark is kept outside any one manager
		// instance.
		assertTrue(new CloudManager(main).isChecked());
		// The app's own edition in the cloud, checked from settings.
		new CloudFile(null, 1, "v1").save(main, record);
		// Clearing the Data.path preferences and the toast record before the second check keeps
		// the first check's results from answering the assertions that follow.
		main.getSharedPreferences(Data.path, Context.MODE_PRIVATE).edit().clear().commit();
		ShadowToast.reset();
		main.onNavigationDrawerItemSelected(6);
		FreshApp.next(main, SettingsActivity.class).findViewById(R.id.btn_update).performClick();
		FreshApp.idle();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		assertTrue(new CloudManager(main).isChecked());
	}

	@Test
	public void newerEditionAtStartDownloadsAndInstalls() throws Exception {
		// The stub downloads from <cloud>/files/<name>, so this file is what the app fetches as
		// app2.
		Files.write(new File(FreshApp.cloud, "files/app2").toPath(), "apk".getBytes());
		CloudFile file = new CloudFile(null, 2, "修正错误");
		file.setBmobFileName("app2");
		// It is saved before launch so that the start-up check finds version 2 and opens the
		// dialog without any menu action.
		file.save(RuntimeEnvironment.getApplication(), record);
		final MainActivity main = FreshApp.launch();
		Dialog d = FreshApp.dialog();
		assertEquals(main.getString(R.string.new_edition), text(d, R.id.dialog_title));
		assertEquals("修正错误", text(d, R.id.dialog_message));
		// The positive button starts the download. The stub copies on its own thread, so the test
		// polls until an activity start is queued instead of idling once.
		d.findViewById(R.id.dialog_positive).performClick();
		FreshApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		// The download is expected under Cache.rootName/update/<versionCode>/, here update/2, as
		// P2PSearcher.apk. Its content "apk" proves that the bytes came from the cloud file.
		File apk = new File(Cache.rootName + "/update/2/P2PSearcher.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("apk", read(apk));
	}

	@Test
	public void infoAndAboutShowTheirDialogs() throws Exception {
		MainActivity main = FreshApp.launch();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
		assertEquals("使用说明", text(FreshApp.dialog(), R.id.dialog_title));
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
		assertEquals("关于", text(FreshApp.dialog(), R.id.dialog_title));
		String about = text(FreshApp.dialog(), R.id.dialog_message);
		assertTrue(about, about.contains(main.getString(R.string.app_name)) && about.contains("1.0"));
	}

	/** Robolectric draws nothing: run the drawer's slide as drawing would, then its settling. */
	static void settle(DrawerLayout drawer) {
		FreshApp.idle();
		drawer.computeScroll();
		FreshApp.idle();
	}

	@Test
	public void sentencesOpenOnlyOnline() throws Exception {
		MainActivity main = FreshApp.launch();
		main.onNavigationDrawerItemSelected(2);
		SentencesActivity s = FreshApp.next(main, SentencesActivity.class);
		assertEquals(SentencesActivity.URL, shadowOf((WebView) s.findViewById(R.id.webview)).getLastLoadedUrl());

		// A null active network is how ConnectivityManager reports being offline. The drawer is
		// opened first so the test can see the offline branch still close it, toast the prompt and
		// start nothing.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		View list = main.findViewById(R.id.navigation_drawer);
		drawer.openDrawer(list);
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(list));
		main.onNavigationDrawerItemSelected(2);
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(list));
		assertEquals(main.getString(R.string.network_disconnect_prompt), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void feedbackSendsTextToTheCloud() throws Exception {
		MainActivity main = FreshApp.launch();
		// The stub names each table after the saved class, so feedback lands in FeedbackInfo.json.
		// After an empty send, this file must not exist and the screen must stay open.
		File stored = new File(FreshApp.cloud, "FeedbackInfo.json");
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_feedback));
		Feedback f = FreshApp.next(main, Feedback.class);
		f.findViewById(R.id.btn_send).performClick();
		FreshApp.idle();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(stored.exists() || f.isFinishing());

		main.onNavigationDrawerItemSelected(4);
		f = FreshApp.next(main, Feedback.class);
		((EditText) f.findViewById(R.id.et_feedback)).setText("查词很快");
		f.findViewById(R.id.btn_send).performClick();
		FreshApp.idle();
		assertTrue(read(stored).contains("查词很快"));
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(f.isFinishing());
	}

	@Test
	public void cloudManagerPublishesFilesAndLogsIn() throws Exception {
		MainActivity main = FreshApp.launch();
		CloudManager cm = new CloudManager(main);
		File local = new File(main.getCacheDir(), "new.apk");
		Files.write(local.toPath(), "v3".getBytes());
		// newCloudFile's runnable marks when the whole publish is done. The upload runs on the
		// stub's thread, hence the wait.
		cm.newCloudFile(new CloudFile(local.getPath(), 3, "info"), () -> results.add("event"));
		FreshApp.waitFor(() -> results.contains("event"));
		String json = read(new File(FreshApp.cloud, "CloudFile.json"));
		// The stub gives each upload a random name, so the name is pulled out of the stored JSON.
		// (?s) lets .* cross line breaks. With no bmobFileName field, replaceAll leaves the whole
		// JSON, and the read below fails.
		String name = json.replaceAll("(?s).*\"bmobFileName\":\"([^\"]*)\".*", "$1");
		assertEquals("v3", read(new File(FreshApp.cloud, "files/" + name)));
		// The stored record must carry version 3 but not the device path of the local file.
		assertTrue(json, json.contains("\"versionCode\":3") && !json.contains(local.getPath()));

		Files.write(new File(FreshApp.cloud, "BmobUser.json").toPath(),
				"[{\"username\":\"tom\",\"password\":\"pw\"}]".getBytes());
		// Drops the earlier "event" entry so that only the two logins are compared.
		results.clear();
		// Both replies are posted to the main looper in call order, so after idling the right
		// password gives ok and the wrong one gives fail, in that order.
		cm.login("tom", "pw", record);
		cm.login("tom", "bad", record);
		FreshApp.idle();
		assertEquals(Arrays.asList("ok", "fail"), results);
		// setBmobUser sets the user directly, with no login call, and loginout must undo it.
		BmobUser user = new BmobUser();
		user.setUsername("tom");
		cm.setBmobUser(user);
		assertTrue(cm.isLogin());
		cm.loginout();
		assertFalse(cm.isLogin());
	}
}
