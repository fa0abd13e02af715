/*
 * Handles Bmob login state and the app's self-update. checkUpdate queries every CloudFile record
 * ordered by versionCode, takes the highest, and onCheckUpdate offers it in a dialog when it is
 * newer than the installed build. Accepting queues a download through CloudFileTask behind a
 * progress dialog, copies the file into the cache folders and opens the package installer on it.
 * newCloudFile goes the other way, uploading a file and saving its record, and a per-day flag in
 * Cache records that the check already ran.
 */
package com.seldetix.dictionary.tools.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.UploadListener;
import com.seldetix.dictionary.R;
import com.seldetix.dictionary.tools.Data.Cache;
import com.seldetix.dictionary.tools.View.CustomDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CloudManager {

	/**
	 * Folder and file names that build the local install path: for versionCode 12 the APK sits at
	 * Cache.rootName/update/12/P2PSearcher.apk.
	 */
	public static final String[] FILE_PATH = {"update"};
	public static final String FILE_NAME = "P2PSearcher.apk";

	private Activity context = null;
	private String username = null;
	private BmobUser mBmobUser = null;

	private boolean autoSync;
	/**
	 * Cleared by the progress dialog's cancel button; the download keeps going, but a false value
	 * stops the installer from opening.
	 */
	private boolean isDownloading;

	public CloudManager(Activity context) {
		this.context = context;
	}

	/**
	 * Only sends the request; mBmobUser stays unset until setBmobUser is called, so isLogin and
	 * loginout depend on that call.
	 */
	public void login(String username, String password, SaveListener listener) {
		BmobUser user = new BmobUser();
		user.setUsername(username);
		user.setPassword(password);
		user.login(this.context, listener);
	}

	public void loginout() {
		if (mBmobUser != null) {
			BmobUser.logOut(this.context);
			mBmobUser = null;
			username = null;
		}
	}

	public BmobUser getBmobUser() {
		return mBmobUser;
	}

	/**
	 * The user must be non-null, since its username is read right away.
	 */
	public void setBmobUser(BmobUser mBmobUser) {
		this.mBmobUser = mBmobUser;
		this.username = mBmobUser.getUsername();
		Log.d("CloudManager", "setBmobUser username:" + this.username);
	}

	public String getUsername() {
		return this.username;
	}

	public boolean isLogin() {
		return (mBmobUser != null);
	}

	public void setAutoSync(boolean autoSync) {
		this.autoSync = autoSync;
	}

	public boolean isAutoSync() {
		return this.autoSync;
	}

	/**
	 * Stops the shared CloudFileTask worker thread; tasks still queued are not handled after that.
	 */
	public void onDestroy() {
		CloudFileTask.stop();
	}

	public void newCloudFile(final CloudFile cloud_file, final Runnable event) {
		CloudFileTask.addCloudFileTask(cloud_file.getRealFilePath(),
				new UploadListener() {
					@Override
					public void onSuccess(String fileName, String url,
							BmobFile file) {
						Log.d("Upload", "新版文件服务的fileName = " + fileName
								+ ",新版文件服务的url =" + url);

						if (file != null) {
							Log.d("Upload", "兼容旧版文件服务的源文件名 = "
									+ file.getFilename() + ",文件地址url = "
									+ file.getUrl());
						}

						cloud_file.setBmobFileName(fileName);
						cloud_file.setBmobFile(file);

						// The record is saved only after the upload supplies its names, and event
						// runs once the save ends, whether it worked or not.
						cloud_file.save(context, new SaveListener() {

							@Override
							public void onSuccess() {
								Util.onSuccess("newCloudFile");

								if (event != null) {
									event.run();
								}
							}

							@Override
							public void onFailure(int errorcode, String errormsg) {
								Util.onError("newCloudFile", errorcode, errormsg);

								if (event != null) {
									event.run();
								}
							}
						});

						// Called right after the save starts, not in its callbacks, so the next
						// queued transfer does not wait for the save.
						CloudFileTask.notifyTaskThread();
					}

					@Override
					public void onProgress(int percent) {

					}

					@Override
					public void onError(int statuscode, String errormsg) {
						Util.onError("newCloudFile", statuscode, errormsg);
						CloudFileTask.notifyTaskThread();

						if (event != null) {
							event.run();
						}
					}
				});
	}

	public void checkUpdate(final boolean isAuto, final Runnable event) {
		Log.d("CloudFile", "checkUpdate");
		BmobQuery<CloudFile> bmobQuery = new BmobQuery<CloudFile>();
		// Ascending order, so the last element has the highest versionCode.
		bmobQuery.order("versionCode");
		bmobQuery.findObjects(this.context, new FindListener<CloudFile>() {

			@Override
			public void onSuccess(List<CloudFile> objects) {
				Log.d("download", "查询成功：共" + (objects == null ? 0 : objects.size()) + "条数据。");
				if (objects == null || objects.size() == 0) {
					onCheckUpdate(null, isAuto);

					if (event != null) {
						event.run();
					}
					return;
				}

				for (CloudFile object : objects) {
					Log.d("CloudFile", "versionCode = "
							+ object.getVersionCode());
				}

				// return to the last object
				CloudFile lastCloudFile = objects.get(objects.size() - 1);
				Log.d("CloudFile", "lastCloudFile versionCode = "
						+ lastCloudFile.getVersionCode());

				onCheckUpdate(lastCloudFile, isAuto);

				if (event != null) {
					event.run();
				}

			}

			@Override
			public void onError(int errorcode, String errormsg) {
				Util.onError("download", errorcode, errormsg);
				if (!isAuto) {
					// Code 101 takes the same path as an up-to-date result, a toast and today's
					// flag set; other errors show the network message, and automatic checks stay
					// silent.
					if (errorcode == 101) {
						Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT)
								.show();
						Cache cache = Cache.getInstance(context);
						cache.write_Boolean(getCheckUpdateKey(), true);
					} else {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.network_disconnect_prompt),
								Toast.LENGTH_SHORT).show();
					}
				}

				if (event != null) {
					event.run();
				}
			}
		});
	}

	public void onCheckUpdate(final CloudFile cloudFile, boolean isAuto) {
		if (cloudFile != null) {

			// A strictly higher remote versionCode opens the dialog; an equal or lower one counts
			// as up to date and marks today as checked.
			if (cloudFile.getVersionCode() > getVersionCode(context)) {// 版本号不同
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						context);
				customBuilder
						.setTitle(context.getResources().getString(R.string.new_edition))
						.setMessage(cloudFile.getInfo())
						.setPositiveButton(
								context.getResources().getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										startUpdate(cloudFile);
										dialog.cancel();
									}
								})
						.setNegativeButton(
								context.getResources().getString(R.string.no),
								null).create().show();
			} else {
				if (!isAuto) {
					Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT)
							.show();
				}
				Cache cache = Cache.getInstance(context);
				cache.write_Boolean(getCheckUpdateKey(), true);
			}

		} else {
			// An empty result also counts as checked for today.
			Cache cache = Cache.getInstance(context);
			cache.write_Boolean(getCheckUpdateKey(), true);
		}
	}

	public boolean isChecked() {
		Cache cache = Cache.getInstance(context);
		return cache.read_Boolean(getCheckUpdateKey(), false);
	}

	/**
	 * The key holds today's date as yyyy-MM-dd, so isChecked turns false again on a new day and an
	 * automatic check can run once per day.
	 */
	private String getCheckUpdateKey() {
		Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return "check_update-" + formatter.format(curDate);
	}

	/**
	 * Returns 0 when the package lookup fails, which makes any remote version look newer.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void startUpdate(final CloudFile cloudFile) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(R.string.prompt);
		progressDialog.setMessage(context.getResources()
				.getString(R.string.updating));
		progressDialog.setMax(100);
		progressDialog.setIndeterminate(false);
		// Not cancelable by back or an outside touch; only the negative button closes it, and that
		// only hides the dialog and clears isDownloading.
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context
				.getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						isDownloading = false;
						progressDialog.cancel();
					}
				});
		progressDialog.show();

		isDownloading = true;
		progressDialog.setProgress(0);

		// new Handler() ties to the calling thread's Looper, and the dialog click runs on the UI
		// thread, so the delayed task runs there too.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				CloudFileTask.addCloudFileTask(cloudFile.getBmobFileName(),
						new DownloadListener() {

							@Override
							public void onSuccess(String fullPath) {
								Log.d("download onSuccess", "fullPath:"
										+ fullPath);

								Cache cache = Cache.getInstance(context);
								// The file is copied into the versioned folder before the worker
								// is notified and the dialog closed.
								cache.CopySdcardFile(
										fullPath,
										new String[] {
												FILE_PATH[0],
												cloudFile.getVersionCode()
														+ "" }, FILE_NAME);
								CloudFileTask.notifyTaskThread();
								// Dialog changes go through runOnUiThread so they happen on the UI
								// thread, whatever thread the callback runs on.
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (progressDialog != null)
											progressDialog.dismiss();
									}
								});

								if (isDownloading) {
									// 安装新的安装包
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									// Points at the same folders passed to CopySdcardFile, built
									// from Cache.rootName, FILE_PATH[0], the versionCode and
									// FILE_NAME.
									intent.setDataAndType(
											Uri.fromFile(new File(Cache
													.rootName
													+ "/"
													+ FILE_PATH[0]
													+ "/"
													+ cloudFile
															.getVersionCode()
													+ "/"
													+ FILE_NAME)),
											"application/vnd.android.package-archive");

									context.startActivity(intent);
								}

							}

							@Override
							public void onProgress(String localPath, final int percent) {
								Log.d("onProgress", percent + "");
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (progressDialog != null)
											progressDialog.setProgress(percent);
									}
								});
							}

							@Override
							public void onError(int statuscode, String errormsg) {
								Log.e("download", statuscode + " " + errormsg);
								// Notifying on failure too keeps later queued transfers from
								// waiting forever.
								CloudFileTask.notifyTaskThread();

								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (progressDialog != null)
											progressDialog.dismiss();
									}
								});
							}
						});
			}
		}, 500);
	}

}
