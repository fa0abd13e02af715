// Stand-in for the tess-two library's TessBaseAPI, whose native code can't run on the JVM: hands the picture to Debian's `tesseract` command (see README).
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class TessBaseAPI {
	private String datapath;
	private String language;
	private Bitmap bitmap;

	/** datapath is the folder that holds tessdata/. */
	public boolean init(String datapath, String language) {
		this.datapath = datapath;
		this.language = language;
		return new File(datapath + "/tessdata/" + language + ".traineddata").exists();
	}

	public void setImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getUTF8Text() {
		File png = null;
		try {
			png = File.createTempFile("ocr", ".png");
			OutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Process p = new ProcessBuilder("tesseract", png.getPath(), "stdout",
					"--tessdata-dir", datapath + "/tessdata", "-l", language)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			String text = new String(p.getInputStream().readAllBytes(), "UTF-8");
			return p.waitFor() == 0 ? text.trim() : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (png != null)
				png.delete();
		}
	}

	/**
	 * Only drops the bitmap, so the object still works afterwards. tess-two's end() frees the
	 * native engine, and the object can't be used again.
	 */
	public void end() {
		bitmap = null;
	}
}
