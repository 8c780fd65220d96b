/*
 * Checks how the home tab depends on a location fix. The address bar, the category entries and the
 * Convenient tab stay locked until HomeFrame.isClickEnable turns true. Setting the system property
 * rrq.location to empty makes the one test expecting no fix see the failure toast, and finally
 * clears it so other tests get a fix. The last test picks a city in City and reads it back in the
 * address bar.
 */
package com.garvalor.tp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.garvalor.renrenqiang.City;
import com.garvalor.renrenqiang.ItemList;
import com.garvalor.renrenqiang.R;
import com.valnenix.data.Data;

@RunWith(RobolectricTestRunner.class)
public class LocationTest extends AppTest {

	@Test
	public void fixFillsTheAddressAndUnlocksTheCategories() {
		MainFrameActivity main = AppRun.launch();
		// isClickEnable is a static flag on HomeFrame that turns true once a fix is in.
		AppRun.idleUntil("a location", () -> HomeFrame.isClickEnable);
		assertEquals("杭州市", text(main.findViewById(R.id.tvHome_address)));
		main.findViewById(R.id.layoutHome_shi).performClick();
		Intent shops = shadowOf(main).getNextStartedActivity();
		assertEquals(ItemList.class.getName(), shops.getComponent().getClassName());
		// The category extra is "2" for this entry.
		assertEquals("2", shops.getStringExtra("category"));
	}

	@Test
	public void noLocationYetKeepsCategoriesAndConvenientLocked() {
		System.setProperty("rrq.location", "");
		try {
			MainFrameActivity main = AppRun.launch();
			AppRun.toast("获取位置信息失败..");
			assertEquals("定位中..", text(main.findViewById(R.id.tvHome_address)));
			main.findViewById(R.id.layoutHome_yi).performClick();
			AppRun.toast("尚未定到当前位置..");
			assertNull(shadowOf(main).getNextStartedActivity());
			ShadowToast.reset();
			main.findViewById(R.id.layoutMain_convenient).performClick();
			AppRun.toast("尚未定到当前位置..");
			// The Convenient tap leaves HomeFrame on top of the flipper.
			assertEquals(HomeFrame.class, ((ViewFlipper) main.findViewById(R.id.vf_main)).getCurrentView().getClass());
			// locating stops while Home is left, and starts again on return
			main.findViewById(R.id.layoutMain_next).performClick();
			ShadowToast.reset();
			// Five one-second steps on the Next tab pass without any toast, and returning to Home
			// brings the failure toast back.
			for (int i = 0; i < 5; i++) {
				AppRun.pass(Duration.ofSeconds(1));
			}
			assertNull(ShadowToast.getTextOfLatestToast());
			main.findViewById(R.id.layoutMain_home).performClick();
			AppRun.toast("获取位置信息失败..");
		} finally {
			System.clearProperty("rrq.location");
		}
	}

	@Test
	public void cityPickedShowsInTheAddressBar() {
		MainFrameActivity main = AppRun.launch();
		AppRun.idleUntil("a location", () -> HomeFrame.isClickEnable);
		main.findViewById(R.id.layoutHome_address).performClick();
		City city = AppRun.open(main, City.class);
		ViewGroup provinces = (ViewGroup) city.findViewById(R.id.mianView);
		// Child 1 is the second province, and tapping it shows its cities in subScrollView.
		assertEquals("江苏省", text(provinces.getChildAt(1).findViewById(R.id.Name)));
		provinces.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, city.findViewById(R.id.subScrollView).getVisibility());
		ViewGroup cities = (ViewGroup) city.findViewById(R.id.subView);
		assertEquals("南京市", text(cities.getChildAt(0).findViewById(R.id.Name)));
		cities.getChildAt(0).performClick();
		AppRun.returnTo(city, main);
		assertEquals("南京市", text(main.findViewById(R.id.tvHome_address)));
		// After a city is picked, isCity reads false.
		assertFalse(Data.getInstance().isCity);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
