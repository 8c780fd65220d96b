/*
 * Checks the bottom tabs of MainFrameActivity. Each tap brings the matching frame to the top of
 * the vf_main ViewFlipper and switches that tab's icon to its selected drawable, while the
 * previous icon reverts. Circle needs login: tapped while logged out it opens Login and leaves the
 * Me tab shown, and after login Circle is selected. A window shown with showWindow must survive
 * another tap on its tab, and Back must ask before exiting, with the negative button keeping the
 * activity open.
 */
package com.garvalor.tp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.garvalor.renrenqiang.Login;
import com.garvalor.renrenqiang.R;
import com.valnenix.utils.ui.WindowsBase;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@Test
	public void tabsShowTheirFramesCircleAfterLoginAndBackAsks() {
		MainFrameActivity main = AppRun.launch();
		// Convenient stays locked until a fix exists, so the test waits for one before going
		// through the tabs.
		AppRun.idleUntil("a location", () -> HomeFrame.isClickEnable);
		assertTab(main, HomeFrame.class, R.id.ivMain_home, R.drawable.home_06);
		main.findViewById(R.id.layoutMain_next).performClick();
		assertTab(main, NextFrame.class, R.id.ivMain_next, R.drawable.home_07);
		// Leaving Home switches its icon back to home_01.
		assertIcon(main, R.id.ivMain_home, R.drawable.home_01);
		main.findViewById(R.id.layoutMain_convenient).performClick();
		assertTab(main, ConvenientFrame.class, R.id.ivMain_convenient, R.drawable.home_09);
		main.findViewById(R.id.layoutMain_user).performClick();
		assertTab(main, UserFrame.class, R.id.ivMain_user, R.drawable.home_10);

		// Circle asks for login first, then opens
		main.findViewById(R.id.layoutMain_circle).performClick();
		Login login = AppRun.open(main, Login.class);
		// The Me tab stays current while Login is open.
		assertTab(main, UserFrame.class, R.id.ivMain_user, R.drawable.home_10);
		AppRun.logIn(login, main, "13800000001", "123456");
		assertTab(main, CircleFrame.class, R.id.ivMain_circle, R.drawable.home_08);
		// a window opened on a tab stays when that tab is tapped again
		WindowsBase window = new WindowsBase(main);
		main.showWindow(window);
		main.findViewById(R.id.layoutMain_circle).performClick();
		// Tapping the current tab again must not replace the window on top of the flipper.
		assertEquals(window, ((ViewFlipper) main.findViewById(R.id.vf_main)).getCurrentView());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出程序吗?", shadowOf(exit).getMessage().toString());
		// The negative button declines the exit.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(main.isFinishing());
	}

	private static void assertTab(MainFrameActivity main, Class<?> frame, int icon, int drawable) {
		assertEquals(frame, ((ViewFlipper) main.findViewById(R.id.vf_main)).getCurrentView().getClass());
		assertIcon(main, icon, drawable);
	}

	private static void assertIcon(MainFrameActivity main, int icon, int drawable) {
		// The drawable's source resource id shows which picture the icon holds.
		assertEquals(drawable, shadowOf(((ImageView) main.findViewById(icon)).getDrawable()).getCreatedFromResId());
	}
}
