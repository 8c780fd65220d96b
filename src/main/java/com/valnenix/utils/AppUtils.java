/*
 * Checks for other installed apps and launches them through the PackageManager, looking each one
 * up by package name.
 */
package com.valnenix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AppUtils {

	/** Whether an app with this package name is installed. */
	public static boolean isAvilible(Context context, String packageName) {
		try {
			// The lookup throws NameNotFoundException for an unknown package, and that is the only
			// path to false. Flags 0 asks for no extra package details.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Opens the installed app's launcher screen; does nothing if it has none. */
	public static void doStartApplicationWithPackageName(Activity activity, String packageName) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			activity.startActivity(intent);
		}
	}
}
