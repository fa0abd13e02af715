/*
 * Builds a launch intent for an activity of this package with MAIN and LAUNCHER, wraps it in an
 * INSTALL_SHORTCUT broadcast with a name and an icon resource, and sends it. The launcher decides
 * whether to add the shortcut; nothing is returned.
 */
package com.seldetix.dictionary.tools.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * Asks the launcher for a home-screen shortcut.
 */
public class ShortcutManager {
	/**
	 * Sends the launcher's INSTALL_SHORTCUT broadcast for a shortcut named name, with the icon
	 * resource icon, that starts the activity className of this package.
	 */
	public static void createShortcut(Activity activity, String name, String className, int icon) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// className must be the full class name, while the package comes from the activity.
		launch.setComponent(new ComponentName(activity.getPackageName(), className));

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, icon));
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		activity.sendBroadcast(shortcut);
	}
}
