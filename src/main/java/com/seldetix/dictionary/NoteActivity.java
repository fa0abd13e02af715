/*
 * Shows the notebook as a full-screen NoteView with no title bar, and keeps a static reference to
 * the newest instance so the view can reach its activity.
 */
package com.seldetix.dictionary;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * The notebook: a NoteView filling the screen.
 */
public class NoteActivity extends Activity {
	private static NoteActivity instance;

	/**
	 * Returns the most recently created NoteActivity. NoteView reaches its activity through this.
	 */
	public static NoteActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the NoteView is built, since it shows its dialogs on getInstance().
		instance = this;
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new NoteView(this, null));
	}
}
