// Stand-in for the Bmob cloud SDK's DownloadListener, whose cloud is a folder on this machine (system property bmob.dir, default stubs/cloud).
package com.bmob.btp.callback;

public interface DownloadListener {
	void onSuccess(String fullPath);

	void onProgress(String localPath, int percent);

	void onError(int code, String msg);
}
