/*
 * Polls DownloadManager's static percent and isRunning fields on the UI thread instead of
 * receiving callbacks. The first poll runs directly in onCreate, each later one is posted 200 ms
 * after the previous one, and the screen finishes itself once isRunning is false.
 */
package com.seldetix.dictionary.tools.Download;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldetix.dictionary.R;
import com.seldetix.dictionary.tools.activity.BaseActivity;

/**
 * Shows the running download's progress, refreshed every 200 ms, and closes when it ends.
 */
public class DownloadActivity extends BaseActivity {
	private ProgressBar pb_download;
	private TextView tv_percent;
	private Handler handler = new Handler();

	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			pb_download.setProgress(DownloadManager.percent);
			tv_percent.setText(DownloadManager.percent + "%");
			if (DownloadManager.isRunning)
				handler.postDelayed(this, 200);
			else
				finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dictionary_download);
		pb_download = (ProgressBar) findViewById(R.id.pb_download);
		tv_percent = (TextView) findViewById(R.id.tv_percent);
		// Run at once so the bar shows the current value; if no download is running, the screen
		// closes immediately.
		refresh.run();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending poll so it can't touch the views after the activity is gone.
		handler.removeCallbacks(refresh);
		super.onDestroy();
	}

	@Override
	protected void onPrepareMenuList() {
	}
}
