// Stand-in for the Bmob cloud SDK's BmobObject, whose cloud is a folder on this machine (system property bmob.dir, default stubs/cloud).
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.SaveListener;

import com.google.gson.JsonArray;

import java.io.IOException;
import java.util.UUID;

/** A subclass's non-transient fields are appended to <dir>/<SimpleClassName>.json. */
public class BmobObject {
	private String objectId;

	public String getObjectId() {
		return objectId;
	}

	public void save(Context ctx, final SaveListener l) {
		String table = getClass().getSimpleName();
		try {
			JsonArray objects = Bmob.read(table);
			objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
			objects.add(Bmob.GSON.toJsonTree(this));
			Bmob.write(table, objects);
			Bmob.post(() -> l.onSuccess());
		} catch (IOException e) {
			Bmob.post(() -> l.onFailure(9015, e.toString()));
		}
	}
}
