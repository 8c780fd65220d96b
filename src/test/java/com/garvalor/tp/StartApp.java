/*
 * Runs the app from the launch screen through the splash to the main screen and each tab. For each
 * screen it saves a rendered PNG and prints its visible texts. Before each screenshot the app runs
 * on for a second. The screen's view is then measured and laid out at the display size and drawn
 * into a bitmap using native graphics. The shot counter numbers the files in the order they are
 * taken.
 */
package com.garvalor.tp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.garvalor.renrenqiang.Login;
import com.garvalor.renrenqiang.R;

/**
 * Starts the app in its host as a user would (not a test: run it with -Dtest=StartApp): the backend
 * stand-in on loopback, LaunchActivity through the splash to the main screen and each of its tabs.
 * Saves a picture of each screen under target/screens/ and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	/**
	 * Incremented before each file name, so the first picture is 01.
	 */
	private int shot;

	@Test
	public void start() throws IOException {
		LaunchActivity splash = AppRun.splash();
		see("splash", splash);
		MainFrameActivity main = AppRun.main(splash);
		// Waits until HomeFrame.isClickEnable is set, the point labelled as having a location.
		AppRun.idleUntil("a location", () -> HomeFrame.isClickEnable);
		AppRun.idleUntil("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// An AT_MOST height lets the dialog's window take only the height of its content.
		see("update offer", offer.getWindow().getDecorView(), View.MeasureSpec.AT_MOST);
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		see("home", main);
		tab(main, R.id.layoutMain_next, "next");
		main.findViewById(R.id.layoutMain_circle).performClick();
		// Without a login, the Circle tab opens the Login screen, and that screen is captured
		// instead.
		see("circle: login first", AppRun.open(main, Login.class));
		tab(main, R.id.layoutMain_convenient, "convenient");
		tab(main, R.id.layoutMain_user, "me");
	}

	private void tab(MainFrameActivity main, int tab, String name) throws IOException {
		main.findViewById(tab).performClick();
		see(name, main);
	}

	/** Lets the app run on for a second and looks at the whole screen. */
	private void see(String name, Activity screen) throws IOException {
		long end = System.currentTimeMillis() + 1000;
		// Idles the looper until the wall clock passes the deadline, so animations and async loads
		// can progress.
		AppRun.idleUntil("a second", () -> System.currentTimeMillis() > end);
		see(name, screen.getWindow().getDecorView(), View.MeasureSpec.EXACTLY);
	}

	/** Draws the screen into target/screens/NN-name.png and prints its visible texts. */
	private void see(String name, View screen, int heightMode) throws IOException {
		// The width is exactly the display width. The height uses the given mode, bounded by the
		// display height.
		screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.getResources().getDisplayMetrics().heightPixels, heightMode));
		screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// Runs of non-word characters become "-". For example, "circle: login first" becomes
		// NN-circle-login-first.png with a two-digit number.
		File file = new File("target/screens", String.format("%02d-%s.png", ++shot, name.replaceAll("\\W+", "-")));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<String>();
		texts(screen, texts);
		System.out.println("== " + name + " (" + file + "): " + String.join(" | ", texts));
	}

	private static void texts(View view, List<String> into) {
		// Invisible or gone subtrees are skipped entirely. Texts are collected depth-first in
		// child order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			into.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}
}
