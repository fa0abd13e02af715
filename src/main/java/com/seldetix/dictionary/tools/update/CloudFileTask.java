/*
 * Runs Bmob file uploads, downloads and deletes one at a time on a single background thread. start
 * creates the shared list and the thread, and addCloudFileTask appends a task and wakes the thread
 * if it is idle. The thread starts the head task, removes it, then waits on mLock until that
 * task's listener calls notifyTaskThread, so the next transfer starts only after the previous one
 * reports back. stop ends the loop.
 */
package com.seldetix.dictionary.tools.update;

import android.content.Context;
import android.util.Log;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.DeleteFileListener;
import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.UploadListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CloudFileTask {

	private static Object mLock = new Object();
	private static boolean isRunning = false;
	/** Set by a notify under mLock, so that one sent before the worker waits is not lost. */
	private static boolean isNotified = false;

	public String filePath = null;
	public UploadListener uploadListener = null;
	public DownloadListener downloadListener = null;
	public DeleteFileListener deleteFileListener = null;

	public static Context mContext = null;
	public static List<CloudFileTask> mCloudFileTaskList = null;
	public static Thread mCloudFileTaskThread = null;
	/**
	 * True from when the worker starts a task until it next finds the list empty; while it is
	 * true, adds skip the notify because the running task's listener will wake the worker.
	 */
	public static boolean isHandling = false;

	public CloudFileTask(String filePath, UploadListener listener) {
		this.filePath = filePath;
		uploadListener = listener;
	}

	public CloudFileTask(String filePath, DownloadListener listener) {
		this.filePath = filePath;
		downloadListener = listener;
	}

	public CloudFileTask(String filePath, DeleteFileListener listener) {
		this.filePath = filePath;
		deleteFileListener = listener;
	}

	/**
	 * Must run before any addCloudFileTask, since the list is null until here; later calls while
	 * running are ignored and keep the first Context.
	 */
	public static void start(Context context) {
		if (isRunning == false) {
			mContext = context;
			mCloudFileTaskList = Collections.synchronizedList(new ArrayList<CloudFileTask>());

			mCloudFileTaskThread = new Thread() {
				@Override
				public void run() {
					while (isRunning) {
						if (!mCloudFileTaskList.isEmpty()) {
							// Example: with tasks A and B queued, A starts, is removed and the
							// worker waits; A's callback notifies, the next pass starts B, and
							// after B's notify an empty list sets isHandling false and the worker
							// waits for the next add.
							CloudFileTask mCloudFileTask = mCloudFileTaskList.get(0);
							mCloudFileTask.handle();
							mCloudFileTaskList.remove(0);
							isHandling = true;
						} else {
							isHandling = false;
						}

						synchronized (mLock) {
							if (isHandling) {
								Log.d("CloudFileTask", "正在处理");
							} else {
								Log.d("CloudFileTask", "等待处理");
							}
							try {
								if (isRunning && !isNotified)
									mLock.wait();
							} catch (InterruptedException e) {
								// woken up early, go on with the next loop
							}
							isNotified = false;

							Log.d("CloudFileTask", "开始处理下一个文件，剩余：" + mCloudFileTaskList.size());
						}
					}// end while
				}// end run
			};
			// Set before start() so the new thread's while condition is already true when it first
			// runs.
			isRunning = true;
			mCloudFileTaskThread.start();
		}
	}

	public static void stop() {
		isRunning = false;
		synchronized (mLock) {
			mLock.notify();
		}
	}

	/**
	 * Each constructor sets one listener, and whichever is non-null picks the operation;
	 * BmobProFile uses the Context given to start.
	 */
	public void handle() {
		if (uploadListener != null) {
			BmobProFile.getInstance(mContext).upload(this.filePath,
					uploadListener);

		} else if (downloadListener != null) {
			BmobProFile.getInstance(mContext).download(this.filePath,
					downloadListener);
		} else if (deleteFileListener != null) {
			Log.d("delete", "filePath:" + filePath);
			BmobProFile.getInstance(mContext).deleteFile(this.filePath,
					deleteFileListener);
		}
	}

	public static void notifyTaskThread() {
		synchronized (mLock) {
			isNotified = true;
			mLock.notify();
		}
	}

	public static void addCloudFileTask(CloudFileTask cloudFileTask) {
		mCloudFileTaskList.add(cloudFileTask);
		if (!isHandling) {
			notifyTaskThread();
		}
	}

	public static void addCloudFileTask(String filePath,
			UploadListener uploadListener) {
		addCloudFileTask(new CloudFileTask(filePath, uploadListener));
	}

	public static void addCloudFileTask(String filePath,
			DownloadListener downloadListener) {
		addCloudFileTask(new CloudFileTask(filePath, downloadListener));
	}

	public static void addCloudFileTask(String filePath,
			DeleteFileListener deletefileListener) {
		addCloudFileTask(new CloudFileTask(filePath, deletefileListener));
	}
}
