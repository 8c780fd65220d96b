/*
 * Holds the backend's address and the paths built from it, a lazily built set of image display
 * options shared by image loads, and the app's file folder.
 */
package com.valnenix.config;

import android.content.Context;
import android.graphics.Bitmap;

import com.garvalor.renren.Myapplication;
import com.garvalor.renrenqiang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

/**
 * Addresses and shared settings. The backend's address is the system property "rrq.server"
 * (the start command and the tests set it to the running backend stand-in), by default this
 * machine.
 */
public class Define {

	/**
	 * Read once when the class loads, so setting the property later changes nothing. The fields
	 * below are also built from it at that moment, and they append paths straight after it, which
	 * relies on the trailing slash.
	 */
	public static String BASEADDR = System.getProperty("rrq.server", "http://127.0.0.1:8080/");
	/** Prefix of the image paths that the backend's answers name. */
	public static String BASEADDR1 = BASEADDR + "RRQService/upload/";
	/** Download of the points app, offered when it is not installed. */
	public static final String APKURL = BASEADDR + "RRQService/download/vte.apk";
	public static final int CountEveryPage = 10;

	/**
	 * Built on the first request; the method is synchronized so two threads cannot both build it.
	 */
	private static DisplayImageOptions options;

	public static synchronized DisplayImageOptions getDisplayImageOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.empty_photo)
					.showImageForEmptyUri(R.drawable.empty_photo)
					.showImageOnFail(R.drawable.empty_photo)
					.cacheInMemory()
					.cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options;
	}

	/** A writable folder of the app, ending with a separator. */
	public static String getPathBase() {
		Context context = Myapplication.getContext();
		// Null when external storage is not available, in which case the internal folder is used.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}
}
