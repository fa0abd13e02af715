/*
 * Checks for and fetches the English OCR data, and turns a picture into pure black and white for
 * recognition. downloadFile starts the download through DownloadManager, unzips the result into
 * Cache.rootName when it finishes, and opens DownloadActivity to show the progress. doPretreatment
 * reads all pixels at once, maps each to black or white, and writes them into a new ARGB_8888
 * bitmap, leaving the input bitmap untouched.
 */
package com.seldetix.dictionary.ocr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.seldetix.dictionary.tools.Data.Cache;
import com.seldetix.dictionary.tools.Download.DownloadActivity;
import com.seldetix.dictionary.tools.Download.DownloadManager;
import com.seldetix.dictionary.tools.update.Util;

import java.io.File;
import java.io.IOException;

/**
 * The OCR data (its download) and the picture's pre-treatment before recognition.
 */
public class ImgPretreatment {
	/** The OCR data package in the cloud: a zip holding tessdata/eng.traineddata. */
	public static final String CLOUD_FILE_NAME = "tessdata_eng.zip";

	public static boolean checkFile() {
		// Only the file's presence is tested, not its content.
		return new File(Cache.rootName + "/tessdata/eng.traineddata").exists();
	}

	public static void downloadFile(Context context) {
		DownloadManager.download("OCR", CLOUD_FILE_NAME, new DownloadManager.OnFinish() {
			@Override
			public void onFinish(String fullPath) {
				try {
					// Unpacks into Cache.rootName, which then holds tessdata/eng.traineddata.
					Cache.upZipFileFromRelativePath(new File(fullPath), "/");
				} catch (IOException e) {
					Util.onError("unzip", 0, e.getMessage());
				}
			}
		});
		// Started right after the download call; if another download is already running, download
		// returns at once and this screen shows that one's progress.
		context.startActivity(new Intent(context, DownloadActivity.class));
	}

	/**
	 * Grey scale, then black and white at a fixed threshold. Returns a new bitmap.
	 */
	public static Bitmap doPretreatment(Bitmap img) {
		int width = img.getWidth();
		int height = img.getHeight();
		int[] pixels = new int[width * height];
		img.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// Grey with weights summing to 100: pure red (255,0,0) gives 76 and turns black, while
			// a light grey (200,200,200) gives 200 and turns white.
			int grey = (Color.red(p) * 30 + Color.green(p) * 59 + Color.blue(p) * 11) / 100;
			// Grey 128 and above becomes white; alpha is dropped, so every output pixel is opaque.
			pixels[i] = grey < 128 ? Color.BLACK : Color.WHITE;
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}
}
