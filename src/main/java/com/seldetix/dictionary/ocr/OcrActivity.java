/*
 * Reads photo_way and pre_treat from the launching intent and at once starts either the camera,
 * writing to ocr/photo.jpg under Cache.rootName, or a gallery picker. onActivityResult decodes the
 * picture from that file or from the returned content URI, optionally passes it through
 * ImgPretreatment.doPretreatment, shows it and hands it to recognize. recognize runs the Tesseract
 * engine on a background thread and posts the text into an editable field, so the user can correct
 * it before the query button sends it to MainActivity.showResult.
 */
package com.seldetix.dictionary.ocr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.seldetix.dictionary.MainActivity;
import com.seldetix.dictionary.R;
import com.seldetix.dictionary.tools.Data.Cache;
import com.seldetix.dictionary.tools.activity.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Takes a picture from the camera (photo_way 0x11) or the gallery (0x12), pre-treats it when
 * pre_treat is set, recognises its English text and looks the text up.
 */
public class OcrActivity extends BaseActivity {
	public static final int PHOTO_CAMERA = 0x11;
	public static final int PHOTO_GALLERY = 0x12;

	private int photoWay;
	private boolean preTreat;
	/**
	 * The camera writes here, and onActivityResult reads the same path back.
	 */
	private File photoFile = new File(Cache.rootName + "/ocr/photo.jpg");

	private ImageView iv_photo;
	private EditText et_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dictionary_ocr);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		et_text = (EditText) findViewById(R.id.et_text);
		Button bt_query = (Button) findViewById(R.id.bt_query);
		bt_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looked up as on the main screen, which is behind this one.
				MainActivity.getInstance().showResult(et_text.getText().toString().trim());
			}
		});

		Bundle bundle = getIntent().getExtras();
		photoWay = bundle.getInt("photo_way");
		preTreat = bundle.getBoolean("pre_treat");

		Intent intent;
		// Any photo_way other than PHOTO_CAMERA takes the gallery branch.
		if (photoWay == PHOTO_CAMERA) {
			// The ocr folder must exist before the camera app is asked to write photo.jpg into it.
			Cache.createDir("ocr");
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		// photoWay doubles as the request code; onActivityResult treats any code other than
		// PHOTO_GALLERY as the camera.
		startActivityForResult(intent, photoWay);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker closes the screen, since there is nothing to recognise.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == PHOTO_GALLERY) {
			try {
				bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			bitmap = BitmapFactory.decodeFile(photoFile.getPath());
		}
		if (preTreat)
			bitmap = ImgPretreatment.doPretreatment(bitmap);
		iv_photo.setImageBitmap(bitmap);
		recognize(bitmap);
	}

	/**
	 * Recognises the picture's text off the UI thread and shows it in the text field.
	 */
	private void recognize(final Bitmap bitmap) {
		// Not cancelable, so the user waits until the thread dismisses it.
		final Dialog progressDialog = ProgressDialog.show(this, null, "正在识别...", true, false);
		new Thread() {
			public void run() {
				// A new engine for each picture, released with end() once the text has been read.
				TessBaseAPI baseApi = new TessBaseAPI();
				// The data path is the folder that holds tessdata/.
				baseApi.init(Cache.rootName, "eng");
				baseApi.setImage(bitmap);
				final String text = baseApi.getUTF8Text();
				baseApi.end();
				// Views may only be changed on the UI thread, so the text and the dismissal are
				// posted back.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						et_text.setText(text);
						progressDialog.dismiss();
					}
				});
			};
		}.start();
	}

	@Override
	protected void onPrepareMenuList() {
	}
}
