/*
 * Loads the online dictionary's example-sentence page into an in-app WebView with JavaScript on.
 * Back walks the page history before it leaves the screen, and the WebView is released when the
 * activity is destroyed.
 */
package com.seldetix.dictionary;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldetix.dictionary.tools.activity.BaseActivity;

/**
 * The online dictionary's example-sentence page. MainActivity opens it only with a network.
 */
public class SentencesActivity extends BaseActivity {
	/**
	 * A fixed query, so the page is the same whatever word is being looked up.
	 */
	public static final String URL = "http://m.youdao.com/singledict?q=sentence&dict=blng_sents";

	private WebView mWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dictionary_sentences);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 链接在本WebView中打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(URL);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			// Consumed, so the activity stays open; once there is no history left, Back falls
			// through and closes it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy so the WebView's internal state is freed together with
		// the activity.
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPrepareMenuList() {
		// 没有弹出菜单
	}
}
