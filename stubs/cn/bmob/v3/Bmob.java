// Stand-in for the Bmob cloud SDK, whose cloud is a folder on this machine (system property bmob.dir, default stubs/cloud).
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class Bmob {
	static Context context;
	static final Gson GSON = new Gson();

	/**
	 * The appId is ignored here. The real SDK uses it to pick the app's cloud, while here every
	 * caller gets the folder from dir().
	 */
	public static void initialize(Context ctx, String appId) {
		context = ctx.getApplicationContext();
	}

	/** The cloud folder, read at each call. */
	public static File dir() {
		return new File(System.getProperty("bmob.dir", "stubs/cloud"));
	}

	/** Callbacks go to the main thread, never inside the call. */
	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** The stored objects of a class (its simple name); empty when there are none. */
	static JsonArray read(String table) throws IOException {
		File f = new File(dir(), table + ".json");
		if (!f.exists())
			return new JsonArray();
		try (Reader in = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
			JsonElement e = JsonParser.parseReader(in);
			return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
		}
	}

	static void write(String table, JsonArray objects) throws IOException {
		dir().mkdirs();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir(), table + ".json")), "UTF-8")) {
			GSON.toJson(objects, out);
		}
	}
}
