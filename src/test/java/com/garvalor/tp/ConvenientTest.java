/*
 * Drives the Convenient tab under Robolectric: the category grid and its images, a category's
 * services with distances, the phone list, and search. convenientTab waits for the location fix
 * and then for the categories before a test taps anything. Lists are read through rows, which
 * polls until the first page is laid out. Every phone tap must ask first and start a call only
 * after confirming, as checked by assertCallAfterConfirming.
 */
package com.garvalor.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalor.renrenqiang.Convenient;
import com.garvalor.renrenqiang.ConvenientSearch;
import com.garvalor.renrenqiang.R;
import com.garvalor.renrenqiang.UsedTel;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Convenient tab: its categories, a category's services or phone list, and the search. */
@RunWith(RobolectricTestRunner.class)
public class ConvenientTest extends AppTest {

	@Test
	public void categoriesOpenServicesNearbyAndPhoneListThatCallsAfterConfirming() {
		// The first grid row holds three categories, and each one's image must be replaced by the
		// backend's image.
		MainFrameActivity main = convenientTab();
		ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.layoutConvenientF_main)).getChildAt(0);
		assertEquals(3, row.getChildCount());
		String[] names = { "家政保洁", "常用电话", "手机充值" };
		for (int i = 0; i < 3; i++) {
			final View cell = row.getChildAt(i);
			assertEquals(names[i], AppRun.text(cell, R.id.tvCV_name));
			// The backend's images are 64 px wide, the placeholder empty_photo 48.
			AppRun.idleUntil(names[i] + "'s image", () -> ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.ivCV_img))
					.getDrawable()).getBitmap().getWidth() == 64);
		}

		// The first category opens its service list, with each service's distance.
		row.getChildAt(0).performClick();
		Convenient services = AppRun.open(main, Convenient.class);
		assertEquals("家政保洁", AppRun.text(services, R.id.layoutConvenient_title));
		ListView list = rows(services);
		assertEquals(2, list.getChildCount());
		assertEquals("洁家保洁", AppRun.text(list.getChildAt(0), R.id.tvConvenientL_viewName));
		assertEquals("1.2km", AppRun.text(list.getChildAt(0), R.id.tvConvenientL_viewDistance));
		assertEquals("安心搬家", AppRun.text(list.getChildAt(1), R.id.tvConvenientL_viewName));
		assertEquals("3.8km", AppRun.text(list.getChildAt(1), R.id.tvConvenientL_viewDistance));

		// The second category opens a phone list instead of a service list.
		row.getChildAt(1).performClick();
		final UsedTel phones = AppRun.open(main, UsedTel.class);
		final LinearLayout numbers = (LinearLayout) phones.findViewById(R.id.layoutUsedtel_main);
		// Waits for the list to fill, then expects exactly two numbers.
		AppRun.idleUntil("the phone list", () -> numbers.getChildCount() > 0);
		assertEquals(2, numbers.getChildCount());
		assertEquals("西湖区便民服务中心", AppRun.text(numbers.getChildAt(1), R.id.tvConvenientT_viewName));
		assertEquals("0571-87000000", AppRun.text(numbers.getChildAt(1), R.id.tvConvenientT_viewTel));
		// Tapping a number asks before calling.
		numbers.getChildAt(1).performClick();
		assertCallAfterConfirming(phones, "0571-87000000");
	}

	@Test
	public void searchNeedsAKeywordAndListsServicesOfBothKinds() {
		MainFrameActivity main = convenientTab();
		main.findViewById(R.id.ivConvenientF_search).performClick();
		ConvenientSearch search = AppRun.open(main, ConvenientSearch.class);
		search.findViewById(R.id.ivConvenientS_search).performClick();
		// The toast is read only after the click's work has run.
		AppRun.pass(Duration.ofMillis(100));
		assertEquals("请输入要搜索的内容..", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.etConvenientS_text)).setText("心");
		search.findViewById(R.id.ivConvenientS_search).performClick();
		ListView list = rows(search);
		assertEquals(2, list.getChildCount());
		assertEquals("安心搬家", AppRun.text(list.getChildAt(0), R.id.tvConvenientL_viewName));
		assertEquals("3.8km", AppRun.text(list.getChildAt(0), R.id.tvConvenientL_viewDistance));
		assertEquals("西湖区便民服务中心", AppRun.text(list.getChildAt(1), R.id.tvConvenientT_viewName));
		// A service row calls that service's number.
		list.getChildAt(0).performClick();
		assertCallAfterConfirming(search, "0571-88880002");
	}

	/** The main screen, located, on the Convenient tab with its categories in. */
	static MainFrameActivity convenientTab() {
		MainFrameActivity main = AppRun.launch();
		// HomeFrame.isClickEnable is the flag polled here for the location fix. Tapping the tab
		// before it is set is not tested.
		AppRun.idleUntil("the location fix", () -> HomeFrame.isClickEnable);
		main.findViewById(R.id.layoutMain_convenient).performClick();
		final ViewGroup grid = (ViewGroup) main.findViewById(R.id.layoutConvenientF_main);
		AppRun.idleUntil("the categories", () -> grid.getChildCount() > 0);
		return main;
	}

	/** The list of a paged screen, once its first page is laid out. */
	private static ListView rows(Activity screen) {
		final ListView list = (ListView) screen.findViewById(R.id.xListView);
		// Waits until at least one row is laid out, then the list is returned.
		AppRun.idleUntil("the list", () -> list.getChildCount() > 0);
		return list;
	}

	/** A row was tapped: nothing is called until the dialog's 确认, which calls the number. */
	private static void assertCallAfterConfirming(Activity screen, String number) {
		// The confirm dialog is the latest alert dialog, and its message names the number.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("将要拨打电话:" + number, shadowOf(ask).getMessage().toString());
		// No call was started before confirming.
		assertNull(shadowOf(screen).getNextStartedActivity());
		// 确认 sits on the negative button.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.pass(Duration.ofMillis(100));
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent's data is the tel: Uri of the same number.
		assertEquals("tel:" + number, call.getDataString());
	}
}
