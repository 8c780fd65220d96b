package com.example.umengdemo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.lang.reflect.Method;

/**
 * Stand-in for com.example.umengdemo.utils.UmengShareUtils, a helper around the Umeng share SDK
 * (not served by any registry). There is no share service here: share() shows a plain board of the
 * platforms "weixin" and "qq", sends nothing, and hands the chosen platform to the activity's
 * public showClose(String) where it has one.
 */
public class UmengShareUtils {

	private static final String[] PLATFORMS = { "weixin", "qq" };
	private static final String[] LABELS = { "微信", "QQ" };

	private final Activity activity;
	private final String text;

	/** id names what is shared; the stand-in does not use it. */
	public UmengShareUtils(Activity activity, String text, String id) {
		this.activity = activity;
		this.text = text;
	}

	public void share() {
		new AlertDialog.Builder(activity).setTitle(text)
				.setItems(LABELS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showClose(PLATFORMS[which]);
					}
				}).show();
	}

	private void showClose(String platform) {
		Method method;
		try {
			method = activity.getClass().getMethod("showClose", String.class);
		} catch (NoSuchMethodException e) {
			return;
		}
		try {
			method.invoke(activity, platform);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
