// Stand-in for the Bmob cloud SDK's UploadListener, whose cloud is a folder on this machine (system property bmob.dir, default stubs/cloud).
package com.bmob.btp.callback;

import cn.bmob.v3.datatype.BmobFile;

public interface UploadListener {
	void onSuccess(String fileName, String url, BmobFile file);

	void onProgress(int percent);

	void onError(int code, String msg);
}
