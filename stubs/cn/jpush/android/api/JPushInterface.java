package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for cn.jpush.android.api.JPushInterface (the JPush push service, whose SDK no registry
 * serves). There is no push service here: every call does nothing.
 */
public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
