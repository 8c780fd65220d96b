/*
 * Keeps app-wide state in one lazily created instance, and every screen reads and writes its
 * public fields directly. Nothing here checks or synchronizes those fields beyond getInstance.
 * Toasts are posted to the main thread through a handler bound to the main looper.
 */
package com.valnenix.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared state: the logged-in user, the screen size, the located place and the place
 * picked in the city list.
 */
public class Data {

	private static Data instance;

	public boolean isLogin = false;
	/** null while nobody is logged in. */
	public String userId;
	public String userName;
	public String mobile;
	public String pwdPay;
	/** "1" closes the app after the splash; nothing sets it. */
	public String isEnable = "0";

	/** Province names, and for each the list of its cities (maps of cityId and cityName). */
	public List listProvince = new ArrayList();
	public List listCity = new ArrayList();

	public int mwidth;
	public int mhight;

	/** The located place. */
	public String province = "";
	public String city = "";
	public String area = "";
	public double latitude;
	public double longitude;
	public int citykey;
	/** The place picked in the city list; null until one is picked. */
	public String provinceName;
	public String cityName;
	/** true while the located city is the one in use. */
	public boolean isCity = false;

	/**
	 * Bound to the main looper when the instance is made, so a toast posted from a worker thread
	 * still runs on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Synchronized so that two threads calling it first at the same moment cannot create two
	 * instances. Every later call returns the same object.
	 */
	public static synchronized Data getInstance() {
		if (instance == null) {
			instance = new Data();
		}
		return instance;
	}

	/** Shows a short notice; callable from any thread. */
	public void showTishiText(final Context context, final String text) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
