// Stand-in for the Bmob cloud SDK's DeleteFileListener, whose cloud is a folder on this machine (system property bmob.dir, default stubs/cloud).
package com.bmob.btp.callback;

public interface DeleteFileListener {
	void onSuccess();

	void onError(int code, String msg);
}
