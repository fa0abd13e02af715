/*
 * Main screen of an English dictionary app: it hosts a navigation drawer and one content fragment,
 * and it routes word lookups to a result screen. The activity stores itself in a static field in
 * onCreate. The content fragment later reads that field to hand its inflated view back through
 * initMainView, which wires the input widgets, opens or downloads the offline word database, loads
 * a banner ad and creates a home-screen shortcut once. A lookup goes from the text field, the
 * query button or a keyword tap into showResult. showResult asks the local database and falls back
 * to online mode when the word is missing and a network is available. Drawer items and menu items
 * open notes, sentences, OCR, feedback, settings and update screens.
 */
package com.seldetix.dictionary;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;

import com.bmob.btp.callback.DownloadListener;
import com.seldetix.dictionary.feedback.Feedback;
import com.seldetix.dictionary.navigation_drawer.NavigationDrawerFragment;
import com.seldetix.dictionary.ocr.ImgPretreatment;
import com.seldetix.dictionary.ocr.OcrActivity;
import com.seldetix.dictionary.tools.Data.Cache;
import com.seldetix.dictionary.tools.Download.DownloadActivity;
import com.seldetix.dictionary.tools.Download.DownloadManager;
import com.seldetix.dictionary.tools.View.CustomDialog;
import com.seldetix.dictionary.tools.View.KeywordsFlow;
import com.seldetix.dictionary.tools.ad.GDTAdvertisement;
import com.seldetix.dictionary.tools.update.CloudFileTask;
import com.seldetix.dictionary.tools.update.CloudManager;
import com.seldetix.dictionary.tools.update.Util;
import com.seldetix.dictionary.tools.util.ShortcutManager;
import com.seldetix.dictionary.utils.Utils;

import java.lang.reflect.Field;
import java.util.Random;

/**
 * Implements TextWatcher itself so that typing in the word field drives the suggestion dropdown
 * through afterTextChanged.
 */
public class MainActivity extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks, TextWatcher {
	private View mainView = null;
	/**
	 * Set in onCreate before the content fragment is added, so ContentFragment.onCreateView can
	 * reach this activity through getInstance().
	 */
	public static MainActivity instance;
	private NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * Created only when the user agrees to download the database. Download callbacks read it
	 * inside runOnUiThread blocks and check it for null first.
	 */
	public ProgressDialog progressDialog = null;
	/**
	 * Stays null until initDataBase runs from initMainView; query, guess and feedKeywordsFlow all
	 * depend on it.
	 */
	private EnglishDataBase mDataBase = null;
	private AutoCompleteTextView actvWord;
	private ImageView ivDeleteText;
	private TextView btnQuery;
	private KeywordsFlow keywordsFlow;
	private LinearLayout mainLayout;
	/**
	 * Used to store the last screen title. For use in {@link #restoreActionBar()}
	 * .
	 */
	private CharSequence mTitle;
	/**
	 * Both are set to the single section fragment; lastFragment is not read in this class.
	 */
	private Fragment currentFragment;
	private Fragment lastFragment;

	/**
	 * Raised through setNeedRefresh and consumed once in onResume.
	 */
	private boolean needRefresh;
	/**
	 * Cleared in onDestroy so a database download that finishes later does not show its completion
	 * dialog.
	 */
	private boolean isRunning = true;
	private GDTAdvertisement mGDTAd = GDTAdvertisement.newInstance();

	public static MainActivity getInstance(){
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.navigation_drawer_activity_main);
		Bmob.initialize(getApplicationContext(), "YOUR_BMOB_APPLICATION_ID");
		initNavigationDrawerFragment();
		checkUpdate();
	}

	/**
	 * Called from onCreate. It builds the drawer and adds or reuses the content fragment, tagged
	 * with the app name.
	 */
	private void initNavigationDrawerFragment() {
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		String title = getResources().getString(R.string.app_name);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// A re-created activity gets its content fragment back from the saved state.
		currentFragment = fragmentManager.findFragmentByTag(title);
		if (currentFragment == null) {
			currentFragment = ContentFragment.newInstance(title);
			ft.add(R.id.container, currentFragment,title);
		}
		if (currentFragment.isDetached()) {
			ft.attach(currentFragment);
		}
		ft.show(currentFragment);
		lastFragment = currentFragment;
		// The commit is asynchronous; the fragment's view, and therefore initMainView, is created
		// after onCreate returns.
		ft.commit();		
		onSectionAttached(title);
		// 默认隐藏menu（这里也是用来控制app的menu、home等按钮的显示隐藏的）
		try {
			// Setting the private ViewConfiguration flag to false makes the action bar show its
			// overflow menu even on devices with a hardware menu key; any reflection failure is
			// swallowed and the default behaviour stays.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			// Ignore
		}
	}

	/**
	 * Runs each time ContentFragment creates its view. initView must come first because
	 * initDataBase and later handlers use the widgets it finds.
	 */
	private void initMainView(View view) {
		mainView = view;
		initView();
		initDataBase();
		mGDTAd.initBannerAdDelayed(this, mainView);
		createShortcut();
	}

	/**
	 * The first-open flag defaults to true when absent and is written false after the shortcut is
	 * made, so the shortcut is requested once per stored cache.
	 */
	private void createShortcut() { 
		//是否新的开始    
		Cache cache = Cache.getInstance(this);
		boolean is_first_open = cache.read_Boolean("is_first_open", true);    
		if(is_first_open){        
			Log.d("this.getClass().getName()", getClass().getName());
			ShortcutManager.createShortcut(this, getResources().getString(R.string.app_name),getClass().getName(),R.drawable.icon); 
			cache.write_Boolean("is_first_open",false);
		}
	}

	/**
	 * Requires mDataBase to be initialized, since feeding words calls wordAt. Tapping a word looks
	 * it up; tapping the flow itself clears it and deals a fresh random set.
	 */
	public void initKeywordsFlow() {
		keywordsFlow = (KeywordsFlow) mainView.findViewById(R.id.keywords_flow);
		keywordsFlow.setDuration(800l);
		// 添加监听器
		keywordsFlow.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v instanceof TextView){
					String keyword = ((TextView) v).getText().toString();
					Log.v("Search", keyword);
					showResult(keyword);
				}
			}
		});
		feedKeywordsFlow(keywordsFlow);
		keywordsFlow.go2Show(KeywordsFlow.ANIMATION_OUT);
		keywordsFlow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keywordsFlow.clear();
				feedKeywordsFlow(keywordsFlow);
				keywordsFlow.go2Show(KeywordsFlow.ANIMATION_OUT);
			}
		});
	}

	private void feedKeywordsFlow(KeywordsFlow keywordsFlow) {
		Random random = new Random();
		for (int i = 0; i < 10; i++) {
			// Picks from 1 to MAX_SUM inclusive. Indexes that return null are skipped, so the flow
			// can receive fewer than 10 words.
			int ran = random.nextInt(EnglishDataBase.MAX_SUM) + 1;
			String str = mDataBase.wordAt(ran);
			if (str != null)
				keywordsFlow.feedKeyword(str);
		}
	}

	/**
	 * If checkDataBase fails, a non-cancelable dialog offers a download, and declining finishes
	 * the activity. Otherwise the existing database is opened directly.
	 */
	private void initDataBase() {
		mDataBase = EnglishDataBase.getInstance(this);
		if(!mDataBase.checkDataBase()){
			new CustomDialog.Builder(this)
			.setTitle("英语词典")
			.setMessage("需要下载离线数据库")
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The progress bar runs 0 to 100, matching the percent values passed to
					// onProgress. For example, 45 fills the bar to 45 of 100.
					progressDialog = new ProgressDialog(MainActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setTitle("提示信息");
					progressDialog.setMessage("正在下载离线数据库...");
					progressDialog.setMax(100);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(false);
					progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
							"取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int i) {
									finish();
									progressDialog.cancel();
								}
							});
					progressDialog.show();
					progressDialog.setProgress(0);
					// The download is queued 100 ms later through a Handler created on the main
					// thread, after the progress dialog has been shown.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							CloudFileTask.addCloudFileTask(EnglishDataBase.CLOUD_FILE_NAME, new DownloadListener() {

								@Override
								public void onSuccess(String fullPath) {
									Log.d("download onSuccess", "fullPath:"+fullPath);
									Cache cache = Cache.getInstance(MainActivity.this);
									// The copy must finish before initDataBase so the database
									// opens the downloaded file at its expected path and name.
									cache.CopySdcardFile(fullPath, EnglishDataBase.FILE_PATH, EnglishDataBase.FILE_NAME);
									// The task thread is notified on both success and error, so
									// the CloudFileTask queue is released whatever the outcome.
									CloudFileTask.notifyTaskThread();
									mDataBase.initDataBase();
									if(isRunning){
										runOnUiThread(new Runnable() {//回到主线程更改UI
											@Override
											public void run() {
												if (progressDialog != null){
													progressDialog.dismiss();
												}
											}

										});
										new CustomDialog.Builder(MainActivity.this)
										.setTitle("英语词典").setMessage("下载完成")
										.setPositiveButton("确定", null).create().show();
									}
								}
								@Override
								public void onProgress(String localPath, final int percent) {
									Log.d("onProgress", percent + "");
									runOnUiThread(new Runnable() {//回到主线程更改UI
										@Override
										public void run() {
											if (progressDialog != null)
												progressDialog.setProgress(percent);
										}
									});
								}
								@Override
								public void onError(int statuscode, String errormsg) {
									// On failure the activity stays open without a database; only
									// the progress dialog is dismissed.
									Util.onError("download",statuscode,errormsg);
									CloudFileTask.notifyTaskThread();
									runOnUiThread(new Runnable() {//回到主线程更改UI
										@Override
										public void run() {
											if (progressDialog != null)
												progressDialog.dismiss();
										}
									});
								}

							});

						}
					}, 100);
					dialog.cancel();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					finish();
				}
			})
			.create().show();
		}else {
			mDataBase.initDataBase();
		}	
	}

	/**
	 * The query button and the keyboard search action both trim the text before calling
	 * showResult, so "  apple " is looked up as "apple".
	 */
	private void initView() {
		mainLayout = (LinearLayout) mainView.findViewById(R.id.main_layout);
		initBackground();
		
		ivDeleteText = (ImageView) mainView.findViewById(R.id.clear_all_img);
		btnQuery = (TextView) mainView.findViewById(R.id.btnQuery);
		btnQuery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showResult(actvWord.getText().toString().trim());
			}
		});
		actvWord = (AutoCompleteTextView) mainView.findViewById(R.id.actvWord);
		actvWord.addTextChangedListener(this);
		actvWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				Log.d("onEditorAction", "onEditorAction ----------- actionId:"+actionId);
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					showResult(actvWord.getText().toString().trim());
				}
				// Returning false leaves the editor action unconsumed, so the default IME handling
				// still runs after the lookup.
				return false;
			}
		});
		ivDeleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actvWord.setText("");
			}
		});
		// Loads the shared Utils.sum value from the "sum.dict" file each time the main view is
		// built.
		Utils.sum = Utils.read(this, "sum.dict");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//决定是否刷新
		if(needRefresh){
			needRefresh = false;
			initBackground();
			keywordsFlow.go2Show(KeywordsFlow.ANIMATION_OUT);
		}
	}
	
	/**
	 * The stored index defaults to 0: 0 selects bg01, 1 selects bg02, and any other value leaves
	 * the current background unchanged.
	 */
	private void initBackground(){
		//主界面背景
		Utils.background = Cache.getInstance(this).read_int("BACKGROUND", 0);
		if(Utils.background == 0){
			mainLayout.setBackgroundResource(R.drawable.bg01);
		}else if(Utils.background == 1){
			mainLayout.setBackgroundResource(R.drawable.bg02);
		}
	}
	public void setNeedRefresh(){
		needRefresh = true;
	}
	/**
	 * Hides the keyboard, then rejects empty input with a toast. For example, a word found locally
	 * opens ResultActivity with isLocal true and its local text as detail. A missing word with a
	 * network opens it with isLocal false. A missing word without a network only shows a toast.
	 */
	public void showResult(String input) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(actvWord.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		boolean online;
		if (TextUtils.isEmpty(input)) {
			showcheck("请输入单词.");
		} else {
			String result = query(input);
			//未找到该单词
			if( TextUtils.equals(result, "未找到该单词."))
			{
				if(!Utils.isConnected(this)){ 
					showcheck("本地数据库未找到该单词，请连接到网络");
					return;
				}else{//有网络时查询该单词是否在线词典存在
					online = true;
				}
			}else{
				online = false;
			}
			Intent intent = new Intent(MainActivity.this,
					ResultActivity.class);
			intent.putExtra("isLocal",!online);
			intent.putExtra("word",input);
			intent.putExtra("detail", result);
			startActivity(intent);
		}
	}

	public String query(String str) {
		return mDataBase.query(str);
	}

	public void showcheck(String str) {
		Toast.makeText(MainActivity.this, str, Toast.LENGTH_SHORT)
		.show();
	}

	/**
	 * 监听输入框输入内容的变化，从数据库中找到匹配的单词。
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Trimmed input drives the clear icon: it is shown for any non-blank text and hidden for
		// empty or all-space text.
		String input = s.toString().trim();
		if (TextUtils.isEmpty(input)) {
			ivDeleteText.setVisibility(View.GONE);
		} else {
			ivDeleteText.setVisibility(View.VISIBLE);
		}
		// Suggestions start at two characters. With "a" nothing is queried and any earlier adapter
		// stays; with "ap" guess is called.
		if (input.length() > 1) {
			String[] info = mDataBase.guess(input);
			if (info != null && info.length != 0) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, info);
				actvWord.setAdapter(adapter);
				// The dropdown is shown or dismissed 100 ms later, after the new adapter has been
				// set on the view.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						actvWord.showDropDown();
					}
				}, 100);
			} else {
				actvWord.setAdapter(null);
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						actvWord.dismissDropDown();
					}
				}, 100);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Keeps its title in the arguments Bundle and hands its inflated layout to the activity
	 * instead of wiring the views itself.
	 */
	public static class ContentFragment extends Fragment{
		private static final String ARG_SECTION_TITLE = "section_title";
		public static ContentFragment newInstance(String sectionTitle) {
			ContentFragment fragment = new ContentFragment();
			Bundle args = new Bundle();
			args.putString(ARG_SECTION_TITLE, sectionTitle);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * The framework needs a public no-argument constructor to re-create the fragment from
		 * saved state.
		 */
		public ContentFragment(){
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {				
			View rootView = inflater.inflate(R.layout.dictionary_main, container,
					false);
			// Goes through the static instance, so the view is bound to the most recently created
			// MainActivity.
			getInstance().initMainView(rootView);
			return rootView;
		}

	}
	@Override
	protected void onDestroy() {
		// 放到Activity销毁时调用
		mGDTAd.onDestroy();
		// Stops the cloud task worker started in checkUpdate. The order matters little here, but
		// isRunning must be false before any late download success runs.
		CloudFileTask.stop();
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		switch(position){
		case 1://笔记查寻
			Intent i = new Intent(this,NoteActivity.class);
			startActivity(i);
			break;		
		case 2:
			if(!Utils.isConnected(this)){
				mNavigationDrawerFragment.closeDrawer();
				Toast.makeText(this, getResources().getString(R.string.network_disconnect_prompt), Toast.LENGTH_SHORT).show();
			}else{
				startActivity(new Intent(this,SentencesActivity.class));
			}
			break;
		case 3://扫描文字
			mNavigationDrawerFragment.closeDrawer();
			ocrText();
			break;	
		case 4: //应用反馈
			startActivity(new Intent(this,Feedback.class));
			break;
		case 5://应用下载
			mGDTAd.showRecommendAd(this);
			break;
		case 6://系统设置
			startActivity(new Intent(this,SettingsActivity.class));
			break;	
		}
	}

	public void onSectionAttached(String title) {
		mTitle = title;
	}

	/**
	 * Applies the title saved by onSectionAttached whenever the main menu is inflated.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result;
		// When the drawer is open, the drawer controls the action bar and the main menu is not
		// inflated.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			result =  true;
		}else{
			result = super.onCreateOptionsMenu(menu);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_feedback:
			startActivity(new Intent(this,Feedback.class));
			break;
		case R.id.action_update:
			SettingsActivity.update(this);
			break;
		case R.id.action_info:
			SettingsActivity.info(this);
			break;
		case R.id.action_about:
			SettingsActivity.about(this);
			break;			
		default:
			result =  super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Without the OCR data file, it either reopens the running OCR download or asks to start one,
	 * so a second download is not started. With the file present, a dialog offers gallery or
	 * camera input together with a pre-treatment checkbox.
	 */
	private void ocrText(){ 
		if(!ImgPretreatment.checkFile()){
			// Only a running download tagged "OCR" redirects to DownloadActivity; a running
			// download with another tag still leads to the prompt.
			if(DownloadManager.isRunning && "OCR".equals(DownloadManager.tag)){
					Intent intent = new Intent(this,DownloadActivity.class);
					startActivity(intent);
			}else{		
				new CustomDialog.Builder(this)
				.setTitle("图像识别")
				.setMessage("需要下载图像识别数据包，占用存储空间2MB，时候立即下载？")
				.setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int id) {
						ImgPretreatment.downloadFile(MainActivity.this);
						dialog.cancel();
					}
				})
				.setNegativeButton(getResources().getString(R.string.no),null)
				.create().show();
			}
		}else{
			LinearLayout ocrForm = (LinearLayout) getLayoutInflater().inflate(R.layout.dictionary_dialog_ocr, null);
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle("图像识别")
			.setContentView(ocrForm);

			// Declared final so both button listeners can read the checkbox state at click time.
			final CheckBox ch_pretreat = (CheckBox) ocrForm.findViewById(R.id.ch_pretreat);
			customBuilder.setPositiveButton("相册选取",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(MainActivity.this,OcrActivity.class);
					Bundle bundle = new Bundle();
					// PHOTO_GALLERY is passed for the gallery button and PHOTO_CAMERA for the camera
					// button. OcrActivity receives these together with the pre-treatment choice.
					bundle.putInt("photo_way", OcrActivity.PHOTO_GALLERY);   
					bundle.putBoolean("pre_treat", ch_pretreat.isChecked());
					intent.putExtras(bundle);
					MainActivity.this.startActivity(intent);								

					dialog.cancel();
				}
			});

			customBuilder.setNegativeButton("拍照",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(MainActivity.this,OcrActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("photo_way", OcrActivity.PHOTO_CAMERA);
					bundle.putBoolean("pre_treat", ch_pretreat.isChecked());
					intent.putExtras(bundle);
					// The camera path starts OcrActivity for a result with request code 2, while
					// the gallery path starts it without one.
					MainActivity.this.startActivityForResult(intent,2);

					dialog.cancel();
				}
			});
			CustomDialog dialog = customBuilder.create();
			dialog.show();
		}
	}
	
	/**
	 * Starts the cloud task worker before any download is queued, then checks for an update only
	 * if CloudManager reports it has not already done so.
	 */
	private void checkUpdate(){
		CloudFileTask.start(this);
		CloudManager mCloudManager = new CloudManager(this);
		if(!mCloudManager.isChecked())
			mCloudManager.checkUpdate(true, null);
	}
	
}
