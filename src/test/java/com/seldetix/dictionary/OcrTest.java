/*
 * Tests the scan-text path from drawer item 3 against a MainActivity launched with the sample
 * database. One test rebuilds the OCR package in the cloud folder and follows its download through
 * DownloadManager and DownloadActivity; the other unpacks the sample package directly, feeds a
 * drawn picture through OcrActivity's gallery request with pick, and checks the recognised text,
 * the shown image and the look-up.
 */
package com.seldetix.dictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldetix.dictionary.ocr.ImgPretreatment;
import com.seldetix.dictionary.ocr.OcrActivity;
import com.seldetix.dictionary.tools.Data.Cache;
import com.seldetix.dictionary.tools.Download.DownloadActivity;
import com.seldetix.dictionary.tools.Download.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scan text (drawer item 3): the OCR data's download, then recognising a picked picture and looking it up. */
@RunWith(RobolectricTestRunner.class)
public class OcrTest {
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		FreshApp.reset();
		FreshApp.installDatabase();
		main = FreshApp.launch();
		FreshApp.waitFor(() -> ((ViewGroup) main.findViewById(R.id.keywords_flow)).getChildCount() > 0);
	}

	@After
	public void tearDown() throws Exception {
		FreshApp.finish();
	}

	@Test
	public void downloadsTheOcrData() throws Exception {
		// The package as zip tools make it, with the folder's own entry before its file.
		File zip = new File(FreshApp.cloud, "files/" + ImgPretreatment.CLOUD_FILE_NAME);
		// Deletes the symbolic link reset made, not the sample it points to.
		zip.delete();
		try (ZipFile sample = new ZipFile(new File(FreshApp.SAMPLE_CLOUD, ImgPretreatment.CLOUD_FILE_NAME));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The directory entry comes first and carries no data; the model file's bytes are
			// copied from the sample package.
			out.putNextEntry(new ZipEntry("tessdata/"));
			out.putNextEntry(new ZipEntry("tessdata/eng.traineddata"));
			sample.getInputStream(sample.getEntry("tessdata/eng.traineddata")).transferTo(out);
		}
		main.onNavigationDrawerItemSelected(3);
		Dialog d = FreshApp.dialog();
		assertTrue(((TextView) d.findViewById(R.id.dialog_message)).getText().toString().startsWith("需要下载图像识别数据包"));
		d.findViewById(R.id.dialog_positive).performClick();
		// The click starts the download at once, marked with the OCR tag.
		assertTrue(DownloadManager.isRunning);
		assertEquals("OCR", DownloadManager.tag);
		main.onNavigationDrawerItemSelected(3); // while it runs: the download screen again, no dialog
		// Still the same latest dialog, so no new prompt was made.
		assertSame(d, FreshApp.dialog());
		// Two DownloadActivity requests are queued, from the confirm click and from the repeated
		// item: next starts one, the line after consumes the other.
		DownloadActivity progress = FreshApp.next(main, DownloadActivity.class);
		assertEquals(DownloadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The progress screen finishing marks the end; by then the flag is cleared and the model
		// file lies under the root.
		FreshApp.waitFor(progress::isFinishing);
		assertFalse(DownloadManager.isRunning);
		assertTrue(new File(Cache.rootName, "tessdata/eng.traineddata").isFile());
		assertTrue(ImgPretreatment.checkFile());
	}

	@Test
	public void recognisesAPickedPicture() throws Exception {
		// Unpacks the sample package under the storage root, so drawer item 3 shows the picking
		// dialog instead of the download prompt.
		Cache.upZipFileFromRelativePath(new File(FreshApp.SAMPLE_CLOUD, ImgPretreatment.CLOUD_FILE_NAME), "/");
		// black text on light grey: the pre-treatment (grey, then black/white) turns the grey white
		Bitmap b = Bitmap.createBitmap(600, 120, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.LTGRAY);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(48);
		c.drawText("hello world", 40, 75, p);
		File png = new File(FreshApp.cloud, "line.png");
		FileOutputStream out = new FileOutputStream(png);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent picked = new Intent().setData(Uri.fromFile(png));

		for (boolean preTreat : new boolean[] { false, true }) {
			OcrActivity ocr = pick(preTreat, Activity.RESULT_OK, picked);
			EditText text = (EditText) ocr.findViewById(R.id.et_text);
			// The wait allows for recognition ending later; case and surrounding spaces are
			// ignored.
			FreshApp.waitFor(() -> text.getText().toString().trim().equalsIgnoreCase("hello world"));
			Bitmap shown = ((BitmapDrawable) ((ImageView) ocr.findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
			// The corner pixel shows which image is displayed: white after pre-treatment, the
			// original light grey without it.
			assertEquals(preTreat ? Color.WHITE : Color.LTGRAY, shown.getPixel(0, 0));
			if (!preTreat) {
				text.setText("world");
				// Querying an edited word starts a local ResultActivity, recorded on main.
				ocr.findViewById(R.id.bt_query).performClick();
				Intent result = shadowOf(main).getNextStartedActivity();
				assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
				assertTrue(result.getBooleanExtra("isLocal", false));
				assertEquals("world", result.getStringExtra("word"));
			}
		}
		// A cancelled pick ends the OCR screen.
		assertTrue(pick(false, Activity.RESULT_CANCELED, null).isFinishing());
	}

	/** Drawer item 3, the gallery button, then answers OcrActivity's request for a picture. */
	private OcrActivity pick(boolean preTreat, int resultCode, Intent data) {
		main.onNavigationDrawerItemSelected(3);
		Dialog d = FreshApp.dialog();
		((android.widget.CheckBox) d.findViewById(R.id.ch_pretreat)).setChecked(preTreat);
		d.findViewById(R.id.dialog_positive).performClick();
		OcrActivity ocr = FreshApp.next(main, OcrActivity.class);
		// Checks the photo_way extra against 0x12, the value expected after the gallery button.
		assertEquals(0x12, ocr.getIntent().getIntExtra("photo_way", 0));
		// OcrActivity asks for content with startActivityForResult; receiveResult answers that
		// request as the picker would.
		Intent gallery = shadowOf(ocr).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(ocr).receiveResult(gallery, resultCode, data);
		return ocr;
	}
}
