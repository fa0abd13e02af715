/*
 * Logs the success and error results of cloud calls under the caller's tag.
 */
package com.seldetix.dictionary.tools.update;

import android.util.Log;

public class Util {
	public static void onSuccess(String TAG) {
		Log.d(TAG, "onSuccess");
	}

	public static void onError(String TAG, int code, String msg) {
		Log.e(TAG, "onError code：" + code);
		Log.e(TAG, "onError arg0：" + msg);
	}
}
