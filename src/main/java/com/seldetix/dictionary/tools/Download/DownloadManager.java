/*
 * Keeps the single download's state in static fields that DownloadActivity polls. download refuses
 * while one is running, resets percent and queues the file with CloudFileTask. The listener
 * updates percent and runs the finishing step on success; on either outcome it clears isRunning
 * and wakes CloudFileTask's task thread.
 */
package com.seldetix.dictionary.tools.Download;

import com.bmob.btp.callback.DownloadListener;
import com.seldetix.dictionary.tools.update.CloudFileTask;
import com.seldetix.dictionary.tools.update.Util;

/**
 * One cloud file download at a time, through CloudFileTask's queue. DownloadActivity shows its
 * progress.
 */
public class DownloadManager {
	public static boolean isRunning = false;
	public static String tag = null;
	public static int percent = 0;

	/** The step run with the downloaded file's full path when the download succeeds. */
	public interface OnFinish {
		void onFinish(String fullPath);
	}

	public static void download(String tag, String cloudFileName, final OnFinish step) {
		// A second call while one is running is dropped silently, and its step never runs.
		if (isRunning)
			return;
		isRunning = true;
		DownloadManager.tag = tag;
		percent = 0;
		CloudFileTask.addCloudFileTask(cloudFileName, new DownloadListener() {
			@Override
			public void onSuccess(String fullPath) {
				// The step runs before isRunning clears, so a poller sees the download as running
				// until the step, such as the unzip, returns.
				step.onFinish(fullPath);
				percent = 100;
				isRunning = false;
				CloudFileTask.notifyTaskThread();
			}

			@Override
			public void onProgress(String localPath, int p) {
				percent = p;
			}

			@Override
			public void onError(int statuscode, String errormsg) {
				Util.onError("download", statuscode, errormsg);
				isRunning = false;
				CloudFileTask.notifyTaskThread();
			}
		});
	}
}
