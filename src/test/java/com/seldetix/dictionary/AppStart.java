/*
 * Runs one launch end to end: clear the shared statics, start MainActivity as the launcher would,
 * let posted work run, save the window and any dialog still showing as PNGs, then destroy what was
 * started.
 */
package com.seldetix.dictionary;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app as the launcher would and writes what the screen shows to target/screens/ (main.png,
 * and dialog.png for a dialog over it). Run with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		FreshApp.reset();
		MainActivity main = FreshApp.launch();
		FreshApp.idle();
		FreshApp.screenshot(main.getWindow().getDecorView(), "main");
		Dialog dialog = FreshApp.dialog();
		if (dialog != null && dialog.isShowing())
			FreshApp.screenshot(dialog.getWindow().getDecorView(), "dialog");
		FreshApp.finish();
	}
}
