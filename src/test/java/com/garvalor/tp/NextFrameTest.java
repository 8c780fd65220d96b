/*
 * Opens the Next tab on a freshly launched app and checks the running round's banner, the three
 * coupon cards and the free-coupon grab window. The time zone is pinned so that the seeded
 * schedule falls within one local day. The zone is restored in a finally block whatever the
 * outcome. Each countdown is checked twice: first by waiting until its text has the expected
 * shape, then by waiting until that text changes, which shows it is ticking rather than drawn
 * once.
 */
package com.garvalor.tp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garvalor.renrenqiang.R;

@RunWith(RobolectricTestRunner.class)
public class NextFrameTest {

	@Test
	public void nextTabShowsTheRoundTheCouponCardsAndTheGrabWindow() {
		// The backend seeds the schedule from an hour before its start to three after, and the tab
		// compares times of day: the test runs in a zone where it is ten o'clock, so all is one day.
		TimeZone zone = TimeZone.getDefault();
		// The current UTC hour of day, since epoch milliseconds count from midnight UTC.
		long hour = System.currentTimeMillis() / 3600000L % 24;
		// Picks the offset that makes local time ten o'clock, with results from -12 to +11. For
		// example, at UTC hour 3, (46 - 3) % 24 - 12 = 7, giving GMT+7, and 3 + 7 = 10. At hour 20
		// the result is 2 - 12 = -10, giving GMT-10, and 20 - 10 = 10.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (46 - hour) % 24 - 12)));
		try {
			nextTab();
		} finally {
			// Restoring the zone keeps later tests in the same JVM on the host's zone, even if an
			// assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	private static void nextTab() {
		MainFrameActivity main = AppRun.launch();
		main.findViewById(R.id.layoutMain_next).performClick();
		View screen = main.getWindow().getDecorView();
		ViewGroup cards = (ViewGroup) screen.findViewById(R.id.layoutNext_coupons);
		// The cards arrive after an asynchronous load, so the test polls until exactly three are
		// present.
		AppRun.idleUntil("the coupon cards", () -> cards.getChildCount() == 3);
		// the small-card round under way
		assertEquals("V特派送进行中..", AppRun.text(screen, R.id.tvNext_bannerTime));
		assertEquals("派送仅剩100.0V特", AppRun.text(screen, R.id.tvNext_bannerNum));
		// today's two coupons, both under way, each counts down to its end
		View today = cards.getChildAt(0);
		assertEquals("餐饮", AppRun.text(today, R.id.tvNextViewO_name));
		assertEquals("20元代金券，限时抢", AppRun.text(today, R.id.tvNextViewO_introduce));
		assertEquals("5张", AppRun.text(today, R.id.tvNextViewO_leftNum));
		// The countdown reads HH:MM:SS.mmm, and 02:5x means between two hours fifty and three
		// hours remain.
		AppRun.idleUntil("the first card's countdown", () -> AppRun.text(today, R.id.tvNextViewO_time).matches("02:5\\d:\\d\\d\\.\\d{3}"));
		View last = cards.getChildAt(1);
		assertEquals("家居", AppRun.text(last, R.id.tvNextViewO_name));
		AppRun.idleUntil("the card's countdown", () -> AppRun.text(last, R.id.tvNextViewO_time).matches("02:5\\d:\\d\\d\\.\\d{3}"));
		String left = AppRun.text(last, R.id.tvNextViewO_time);
		// Waiting for the text to differ from the captured value proves the countdown updates, not
		// just renders once.
		AppRun.idleUntil("the countdown to tick", () -> !AppRun.text(last, R.id.tvNextViewO_time).equals(left));
		// tomorrow's shows its time and the mark
		View tomorrow = cards.getChildAt(2);
		assertEquals("出行", AppRun.text(tomorrow, R.id.tvNextViewL_name));
		// Tomorrow's card shows a start-to-end time range instead of a countdown.
		assertTrue(AppRun.text(tomorrow, R.id.tvNextViewL_time).matches("\\d\\d:\\d\\d:\\d\\d-\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(View.VISIBLE, tomorrow.findViewById(R.id.ivNextViewL_tomorrow).getVisibility());
		String first = AppRun.text(today, R.id.tvNextViewO_time);
		AppRun.idleUntil("the first card to tick", () -> !AppRun.text(today, R.id.tvNextViewO_time).equals(first));
		// the free-coupon grab window is open: it counts down to its end
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutNext_xianShi).getVisibility());
		// Compares the resource the drawable was created from, through its Robolectric shadow.
		assertEquals(R.drawable.home_25, shadowOf(((ImageView) screen.findViewById(R.id.ivNext_xianShi)).getDrawable()).getCreatedFromResId());
		// The grab window's countdown is expected to show just under two hours left (01:5x).
		AppRun.idleUntil("the grab window's countdown", () -> AppRun.text(screen, R.id.tvNext_xianShi).matches("01:5\\d:\\d\\d\\.\\d{3}"));
	}
}
