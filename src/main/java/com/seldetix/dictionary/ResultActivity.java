/*
 * Shows one dictionary entry in one of two modes, chosen by the isLocal extra. The local mode
 * splits the stored definition into meaning and example, shows a cached or fetched phonetic form,
 * and offers speech and saving to the notebook. The web mode loads the online dictionary page for
 * the word. Word links inside that page are routed through query, which opens a new ResultActivity
 * in local mode on a database hit and in online mode otherwise. Saving appends the word as a
 * numbered entry and raises the shared count Utils.sum, which the notebook reads back.
 */
package com.seldetix.dictionary;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldetix.dictionary.tools.activity.BaseActivity;
import com.seldetix.dictionary.tools.ad.GDTAdvertisement;
import com.seldetix.dictionary.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class ResultActivity extends BaseActivity {
    private String word;// 查询的单词

    private String detail;// 释义

    private boolean isLocal;// 是否查询本地

    private WebView mWebView = null;// 用于查询网络或显示单词详细信息

    private GDTAdvertisement mGDTAd = GDTAdvertisement.newInstance();// 广告

    /**
     * Created in init and shut down in onDestroy.
     */
    private TextToSpeech mSpeech;

    private LinearLayout ll_phonogram;// 音标布局

    private TextView tv_phonogram;// 音标

    /**
     * Stays false until onInit reports success and English is usable.
     */
    private boolean mSpeechenable;// 是否支持语音

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initView calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            // The extras must be read before initView, which branches on isLocal and uses word and
            // detail. If the bundle is missing, the exception is printed and the fields keep their
            // defaults, so isLocal is false and the web mode is used.
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            isLocal = bundle.getBoolean("isLocal");
            word = bundle.getString("word");
            detail = bundle.getString("detail");
        } catch (Exception e) {
            e.printStackTrace();
        }

        initView();
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Initialisation completes asynchronously; speak checks mSpeechenable, which this callback
        // sets.
        mSpeech = new TextToSpeech(this, new OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = mSpeech.setLanguage(Locale.ENGLISH);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        mSpeechenable = false;
                    } else {
                        mSpeechenable = true;
                    }
                }
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initView() {
        if (isLocal) {
            setContentView(R.layout.dictionary_result);

            TextView tv_title = (TextView) findViewById(R.id.tv_title);
            TextView tv_detail = (TextView) findViewById(R.id.tv_detail);
            TextView tv_sample = (TextView) findViewById(R.id.tv_sample);
            LinearLayout lt_sample = (LinearLayout) findViewById(R.id.lt_sample);

            Button bt_speak = (Button) findViewById(R.id.bt_speak);
            Button bt_report = (Button) findViewById(R.id.bt_report);

            tv_title.setText(word);

            String describe = detail;
            // Text before the tilde is the meaning, without the character just before it, and text
            // from two characters after the tilde is the example. For example, "n. fruit\n~ an
            // apple" has its tilde at 9, giving "n. fruit" and "an apple".
            int sample_index = detail.indexOf("~");
            if (sample_index != -1) {
                describe = detail.substring(0, sample_index - 1);

                lt_sample.setVisibility(View.VISIBLE);
                tv_sample.setVisibility(View.VISIBLE);
                String sample = detail.substring(sample_index + 2,
                        detail.length());
                tv_sample.setText(sample);
            } else {
                lt_sample.setVisibility(View.GONE);
                tv_sample.setVisibility(View.GONE);
            }

            tv_detail.setText(describe);

            bt_speak.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    speak();
                }
            });

            bt_report.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    report();
                }
            });

            // The phonetic views must be found before initPhonogram fills them.
            ll_phonogram = (LinearLayout) findViewById(R.id.ll_phonogram);
            tv_phonogram = (TextView) findViewById(R.id.tv_phonogram);
            initPhonogram();
        } else {
            setContentView(R.layout.dictionary_result_web);

            TextView tv_title = (TextView) findViewById(R.id.tv_title);

            tv_title.setText(word);

            mWebView = (WebView) findViewById(R.id.webview);
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);// 设置webView支持javascript脚本
            // A cached copy is used whenever one exists, even if stale; otherwise the network is
            // used.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            mWebView.setWebViewClient(new WebViewClient() {
                // The cancelable progress dialog is created with the client, shown at every page
                // start and dismissed at every page finish.
                Dialog progressDialog;
                {
                    progressDialog = ProgressDialog.show(ResultActivity.this,
                            null, "正在加载...", true, true);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d("shouldOverrideUrlLoading", url);
                    // Returning true for every URL stops the web view from navigating by itself.
                    // Only dictionary links with a q= parameter are acted on: the word is the text
                    // after q= up to the next ampersand, URL-decoded, so q=run%20out&x=1 gives
                    // "run out".
                    if (url.indexOf("m.youdao.com/dict") != -1) {
                        int index = url.indexOf("q=");
                        if (index != -1) {
                            String word = Uri.decode(url.substring(index + "q=".length())
                                    .split("&")[0]);
                            query(word);
                        }
                    }
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressDialog.show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.d("onPageFinished", url);
                    progressDialog.dismiss();
                }
            });

            Log.d("url", "http://m.youdao.com/dict?q="
                    + Utils.wordToString(word));
            // The word is encoded by Utils.wordToString before being appended as the query
            // parameter.
            mWebView.loadUrl("http://m.youdao.com/dict?q="
                    + Utils.wordToString(word));

            mWebView.requestFocus();
            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        }

        // 广告
        mGDTAd.initBannerAdDelayed(this);
    }

    private void initPhonogram() {
        // The local cache is tried first. On a miss, a background thread fetches the phonetic
        // form, posts the view update to the UI thread because views may only be touched there,
        // and caches the result.
        String phonogram = Utils.readPhonogram(this, word);// 从本地查询

        if (!TextUtils.isEmpty(phonogram)) {
            tv_phonogram.setText(phonogram);
            ll_phonogram.setVisibility(View.VISIBLE);
        } else {// 查询音标
            new Thread() {
                public void run() {
                    final String phonogram = Utils.loadPhonogramFromCloud(word);
                    Log.d("phonogram", "phonogram:" + phonogram);
                    if (!TextUtils.isEmpty(phonogram)) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                tv_phonogram.setText(phonogram);
                                ll_phonogram.setVisibility(View.VISIBLE);
                            }
                        });

                        Utils.savePhonogram(ResultActivity.this, word, phonogram);
                    }
                };
            }.start();
        }
    }

    /**
     * 查询单词,本地查询.如果本地未找到结果,在线查询，转到新的Activity
     */
    private void query(String str) {
        if (!TextUtils.isEmpty(str)) {
            EnglishDataBase mDataBase = EnglishDataBase
                    .getInstance(ResultActivity.this);
            String result = mDataBase.query(str);
            // Any result other than the database's fixed not-found text counts as a hit and opens
            // a local-mode page.
            if (!TextUtils.equals(result, "未找到该单词.")) {// 查询成功
                Intent intent = new Intent(ResultActivity.this,
                        ResultActivity.class);
                intent.putExtra("isLocal", true);
                intent.putExtra("word", str);
                intent.putExtra("detail", result);
                startActivity(intent);
            } else {
                // With no connection the user stays on this page with only a toast.
                if (!Utils.isConnected(ResultActivity.this)) {
                    Toast.makeText(ResultActivity.this, "本地数据库未找到该单词，请连接到网络",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 转到新的Activity在线查询
                    Intent intent = new Intent(ResultActivity.this,
                            ResultActivity.class);
                    intent.putExtra("isLocal", false);
                    intent.putExtra("word", str);
                    intent.putExtra("detail", result);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 朗读
     */
    private void speak() {
        // QUEUE_FLUSH drops any utterance still playing before speaking the word.
        if (mSpeechenable)
            mSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, null);
        else
            Toast.makeText(ResultActivity.this, "您的设备不支持",
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * 加入到生词本
     */
    private void report() {
        // Scans stored entries 1 to Utils.sum on a background thread; if the word is not found, it
        // is appended, and either way the user sees the same toast.
        final Dialog progressDialog = ProgressDialog.show(ResultActivity.this,
                null, "正在记录...", true, true);
        new Thread() {
            public void run() {
                // One report at a time, as each reads and raises the shared count.
                synchronized (Utils.class) {
                    for (int i = 0; i < Utils.sum; i++) {
                        String rword = Utils.read(ResultActivity.this, i + 1);
                        // A duplicate ends the scan. Leaving through return also releases the
                        // lock, and the dialog is dismissed on the UI thread.
                        if (rword != "" && TextUtils.equals(rword, word)) {// 生词已记录
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(ResultActivity.this, "已记入生词本",
                                            Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            });
                            return;
                        }
                    }

                    // The word is written as entry sum+1 before sum.dict is raised, so the stored
                    // count only grows after its new entry has been written; the in-memory count
                    // follows last.
                    Utils.write(ResultActivity.this, Utils.sum + 1, word);
                    Utils.write(ResultActivity.this, "sum.dict", Utils.sum + 1);
                    Utils.sum++;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(ResultActivity.this, "已记入生词本",
                                    Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });
                }
            };
        }.start();
    }

    /**
     * 查看详情
     */
    private void showDetail() {
        // The online detail page needs a connection, so offline only a toast is shown.
        if (!Utils.isConnected(ResultActivity.this)) {
            Toast.makeText(ResultActivity.this, "请连接到网络", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Intent intent = new Intent(ResultActivity.this, ResultActivity.class);
            intent.putExtra("isLocal", false);
            intent.putExtra("word", word);
            intent.putExtra("detail", detail);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the web view's history first and only leaves the activity when there
        // is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null
                && mWebView.canGoBack()) {
            mWebView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The ad, speech engine and web view are released before the superclass tears down the
        // activity.
        mGDTAd.onDestroy();// 销毁广告

        if (mSpeech != null) {
            mSpeech.stop();
            mSpeech.shutdown();
        }
        if (mWebView != null)
            mWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPrepareMenuList() {
        // The item positions 0, 1 and 2 map to speak, save and detail. The detail item exists only
        // in local mode, so in web mode position 2 never occurs.
        popMenu_itemList = new ArrayList<String>();
        popMenu_itemList.add(getResources().getString(R.string.speak));
        popMenu_itemList.add(getResources().getString(R.string.report));
        if (isLocal)
            popMenu_itemList.add(getResources().getString(R.string.detail));

        popMenu_listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if (position == 0) {
                    speak();
                } else if (position == 1) {
                    report();
                } else if (position == 2) {
                    showDetail();
                }
                popMenu.dismiss();
            }
        };
    }
}
