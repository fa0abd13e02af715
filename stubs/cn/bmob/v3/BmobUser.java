// Stand-in for the Bmob cloud SDK's BmobUser, whose cloud is a folder on this machine (system property bmob.dir, default stubs/cloud).
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.SaveListener;

import com.google.gson.JsonElement;

import java.io.IOException;

/** The users are the objects stored in <dir>/BmobUser.json. */
public class BmobUser extends BmobObject {
	private static BmobUser current;

	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Succeeds only when a stored user has this username and password. */
	public void login(Context ctx, final SaveListener l) {
		try {
			for (JsonElement e : Bmob.read("BmobUser")) {
				BmobUser u = Bmob.GSON.fromJson(e, BmobUser.class);
				if (username.equals(u.username) && password.equals(u.password)) {
					current = this;
					Bmob.post(() -> l.onSuccess());
					return;
				}
			}
			Bmob.post(() -> l.onFailure(101, "username or password incorrect"));
		} catch (IOException e) {
			Bmob.post(() -> l.onFailure(9015, e.toString()));
		}
	}

	/**
	 * Clears only this in-memory user and leaves ctx unused. The real SDK's logOut also clears the
	 * user it caches on the device.
	 */
	public static void logOut(Context ctx) {
		current = null;
	}
}
