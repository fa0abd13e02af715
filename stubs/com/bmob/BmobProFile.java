// Stand-in for the Bmob cloud SDK's BmobProFile, whose cloud is a folder on this machine (system property bmob.dir, default stubs/cloud).
package com.bmob;

import android.content.Context;
import cn.bmob.v3.Bmob;
import cn.bmob.v3.datatype.BmobFile;

import com.bmob.btp.callback.DeleteFileListener;
import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.UploadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.function.IntConsumer;

/** The cloud's files are <dir>/files/<name>. Copies run on a background thread, callbacks on the main thread. */
public class BmobProFile {
	private final Context context;

	private BmobProFile(Context context) {
		this.context = context.getApplicationContext();
	}

	/** A new handle on each call; it keeps only the application context. */
	public static BmobProFile getInstance(Context context) {
		return new BmobProFile(context);
	}

	/** Copies the cloud file into the app's cache folder. */
	public void download(final String name, final DownloadListener l) {
		new Thread(() -> {
			File from = new File(files(), name);
			if (!from.isFile()) {
				post(() -> l.onError(101, "file not found: " + name));
				return;
			}
			File to = new File(context.getCacheDir(), name);
			try {
				copy(from, to, percent -> post(() -> l.onProgress(to.getPath(), percent)));
				post(() -> l.onSuccess(to.getPath()));
			} catch (IOException e) {
				post(() -> l.onError(9015, e.toString()));
			}
		}).start();
	}

	/** Stores a copy of the local file in the cloud under a new unique name. */
	public void upload(final String path, final UploadListener l) {
		new Thread(() -> {
			File from = new File(path);
			String name = UUID.randomUUID().toString().replace("-", "");
			File to = new File(files(), name);
			try {
				files().mkdirs();
				copy(from, to, percent -> post(() -> l.onProgress(percent)));
				// The url is a file: URI of the copy in the local folder, where the real SDK
				// returns a web address.
				BmobFile file = new BmobFile(from.getName(), to.toURI().toString());
				post(() -> l.onSuccess(name, file.getUrl(), file));
			} catch (IOException e) {
				post(() -> l.onError(9015, e.toString()));
			}
		}).start();
	}

	public void deleteFile(final String name, final DeleteFileListener l) {
		final boolean deleted = new File(files(), name).delete();
		post(() -> {
			if (deleted)
				l.onSuccess();
			else
				l.onError(101, "file not found: " + name);
		});
	}

	private static File files() {
		return new File(Bmob.dir(), "files");
	}

	private static void post(Runnable r) {
		Bmob.post(r);
	}

	/** Reports each new whole percent copied. */
	private static void copy(File from, File to, IntConsumer progress) throws IOException {
		long total = from.length(), done = 0;
		int last = -1;
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				done += n;
				int percent = (int) (done * 100 / total);
				if (percent != last)
					progress.accept(last = percent);
			}
		}
	}
}
