// Stand-in for the Bmob cloud SDK's SaveListener, whose cloud is a folder on this machine (system property bmob.dir, default stubs/cloud).
package cn.bmob.v3.listener;

public abstract class SaveListener {
	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
