/*
 * Reads and writes single string values in one private preferences file, opened through the given
 * context on every call.
 */
package com.valnenix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept between runs (the remembered login name and password).
 */
public class SharedPreferencesUtils {

	private static final String FILE_NAME = "share_data";

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void put(Context context, String key, String value) {
		// commit writes synchronously, so a read straight afterwards sees the new value.
		prefs(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}
