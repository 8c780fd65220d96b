/*
 * On process start, keeps a static reference to the application for getContext, caches the screen
 * size in pixels and opens the private SharedPreferences store as sp. The static fields and
 * getters return null or zero until onCreate has run. cachePath is only read here and stays null
 * unless other code sets it.
 */
package com.garvalor.renren;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

public class Myapplication extends Application {
	private static Myapplication instance;
	public static int screenWidth;
	public static int screenHeight;
	public static SharedPreferences sp;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		getScreenSize();
		// sp is only usable after onCreate.
		sp = getSharedPreferences("meiya", MODE_PRIVATE);

	}

	public static Context getContext() {
		return instance;
	}

	public static String cachePath;
	public static String getCachePath() {
		return cachePath;
	}

	// 获取设备密度
		private void getScreenSize() {
			DisplayMetrics dm = new DisplayMetrics();
			dm = getApplicationContext().getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;// 屏幕宽度
			screenHeight = dm.heightPixels;// 屏幕高度
			float density = dm.density; // 屏幕密度（0.75 / 1.0 / 1.5）
			float densityDPI = dm.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
		}

}
