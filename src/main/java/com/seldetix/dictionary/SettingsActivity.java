/*
 * Offers a radio group for the main screen's background, stored in the cache under "BACKGROUND" as
 * 0 or 1, and three rows that onClick routes to static helpers. The helpers take any Activity, so
 * MainActivity's menu can open the same update check, usage dialog and about dialog without this
 * screen. A change of background also marks the main screen for a redraw when it is shown again.
 */
package com.seldetix.dictionary;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.seldetix.dictionary.tools.Data.Cache;
import com.seldetix.dictionary.tools.View.CustomDialog;
import com.seldetix.dictionary.tools.activity.BaseActivity;
import com.seldetix.dictionary.tools.update.CloudManager;

/**
 * Settings screen: the main screen's background, the manual update check, usage information and
 * about. The three static dialogs are also opened from MainActivity's menu.
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dictionary_settings);
		// A stored value other than 0 selects bg02; with nothing stored the read gives 0 and bg01
		// is selected, as on a first start.
		RadioGroup rg_background = (RadioGroup) findViewById(R.id.rg_background);
		// Checked before the listener is set, so showing the stored choice stores nothing.
		rg_background.check(Cache.getInstance(this).read_int("BACKGROUND", 0) == 0 ? R.id.bg01 : R.id.bg02);
		rg_background.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than bg01 is stored as 1.
				Cache.getInstance(SettingsActivity.this).write_int("BACKGROUND", checkedId == R.id.bg01 ? 0 : 1);
				//主界面返回时重绘背景
				MainActivity.getInstance().setNeedRefresh();
			}
		});
	}

	/**
	 * Clicks of the three rows, bound by android:onClick in dictionary_settings.
	 */
	public void onClick(View v) {
		// Ids not listed here do nothing.
		switch (v.getId()) {
		case R.id.btn_update:
			update(this);
			break;
		case R.id.btn_info:
			info(this);
			break;
		case R.id.btn_about:
			about(this);
			break;
		}
	}

	/**
	 * 手动检查更新：没有新版本时提示“当前已是最新版本”。
	 */
	public static void update(Activity activity) {
		new CloudManager(activity).checkUpdate(false, null);
	}

	public static void info(Activity activity) {
		new CustomDialog.Builder(activity)
		.setTitle("使用说明")
		.setMessage("1. 查询单词：输入单词后点击查询，或按键盘上的搜索键。\n"
				+ "2. 单词提示：输入两个以上字母时列出匹配的单词。\n"
				+ "3. 生词本：在释义界面加入生词本，在侧边栏的生词本中查看。\n"
				+ "4. 例句：联网时在侧边栏查看在线例句。\n"
				+ "5. 扫描文字：识别图片中的英文并查询。")
		.setPositiveButton(activity.getResources().getString(R.string.yes), null)
		.create().show();
	}

	public static void about(Activity activity) {
		// Stays empty if the package lookup fails, so the dialog then shows a blank version.
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new CustomDialog.Builder(activity)
		.setTitle("关于")
		.setMessage(activity.getResources().getString(R.string.app_name) + "\n版本：" + version)
		.setPositiveButton(activity.getResources().getString(R.string.yes), null)
		.create().show();
	}

	@Override
	protected void onPrepareMenuList() {
		// 没有弹出菜单
	}
}
