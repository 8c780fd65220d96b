/*
 * Checks the daily sign-in calendar. The current month shows the seeded sign-ins, and signing in
 * marks today and disables the button. A right swipe moves to the previous month, which loads its
 * own marks. Expected days are computed from SEEDED relative to the current time, as yyyy-MM-dd
 * strings. They are compared with the keys of the calendar's private "marks" map, read by
 * reflection.
 */
package com.garvalor.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.garvalor.renrenqiang.R;
import com.garvalor.renrenqiang.SignIn;
import com.valnenix.data.BaseDataService;
import com.valnenix.signcalendar.SignCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The daily sign-in calendar. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

	/** The seeded user's sign-ins, in days before the start. */
	private static final int[] SEEDED = { 40, 28, 2, 1 };

	@Test
	public void signingInMarksTodayAndAnotherMonthLoadsItsOwn() {
		SignIn signIn = openSignIn(AppRun.launch());
		final SignCalendar calendar = (SignCalendar) signIn.findViewById(R.id.popupwindow_calendar);
		final Button button = (Button) signIn.findViewById(R.id.btn_signIn);
		Calendar month = Calendar.getInstance();
		assertEquals(title(month), ((TextView) signIn.findViewById(R.id.popupwindow_calendar_month)).getText().toString());
		// If none of the seeded days fall in this month, the set is empty and the check passes at
		// once.
		marked(calendar, seeded(month));
		assertTrue(button.isEnabled());

		button.performClick();
		LoginTest.popMsg("签到成功，积分+5");
		AppRun.idleUntil("the button to be disabled", new Callable<Boolean>() {
			public Boolean call() {
				return !button.isEnabled();
			}
		});
		assertEquals("今日已签，明日继续", button.getText().toString());
		// Today's date must now appear among the marks.
		assertTrue(marks(calendar).contains(day(new Date())));

		swipeRight(calendar);
		// A right swipe goes back one month, so the expected title and marks move back too.
		month.add(Calendar.MONTH, -1);
		assertEquals(title(month), ((TextView) signIn.findViewById(R.id.popupwindow_calendar_month)).getText().toString());
		Set<String> before = seeded(month);
		// Either the day 28 days ago or the day 40 days ago always falls in the previous month, so
		// this set is never empty.
		assertFalse(before.isEmpty());
		marked(calendar, before);
	}

	@Test
	public void alreadySignedInTodayDisablesTheButton() throws Exception {
		MainFrameActivity main = AppRun.launch();
		// Signing in through the backend before opening means the screen learns of it when it
		// loads.
		BaseDataService.userSign("1");
		SignIn signIn = openSignIn(main);
		final Button button = (Button) signIn.findViewById(R.id.btn_signIn);
		AppRun.idleUntil("the button to be disabled", new Callable<Boolean>() {
			public Boolean call() {
				return !button.isEnabled();
			}
		});
		assertEquals("今日已签，明日继续", button.getText().toString());
	}

	/** Logs in and opens the sign-in from the Me tab. */
	private static SignIn openSignIn(MainFrameActivity main) {
		AppRun.logIn(main);
		main.findViewById(R.id.layoutUser_signIn).performClick();
		return AppRun.open(main, SignIn.class);
	}

	/** Waits until the calendar marks these days. */
	private static void marked(final SignCalendar calendar, final Set<String> days) {
		AppRun.idleUntil("the marks " + days, new Callable<Boolean>() {
			public Boolean call() {
				return marks(calendar).containsAll(days);
			}
		});
	}

	private static Set<String> marks(SignCalendar calendar) {
		// Only the keys of the private "marks" map are used, as day strings.
		return ReflectionHelpers.<Map<String, Integer>>getField(calendar, "marks").keySet();
	}

	/** The seeded sign-ins that fall in the month of c. */
	private static Set<String> seeded(Calendar c) {
		Set<String> days = new HashSet<String>();
		for (int ago : SEEDED) {
			// ago times 86400000L is computed in long, so the day offset cannot overflow int. The
			// day is formatted in the default time zone.
			String day = day(new Date(System.currentTimeMillis() - ago * 86400000L));
			// Keeps only days whose yyyy-MM prefix matches the month of c.
			if (day.startsWith(new SimpleDateFormat("yyyy-MM").format(c.getTime()))) {
				days.add(day);
			}
		}
		return days;
	}

	private static String day(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	private static String title(Calendar c) {
		// Calendar months start at 0, so MONTH 2 gives "3月".
		return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
	}

	/** A finger's quick swipe from left to right across the calendar. */
	private static void swipeRight(SignCalendar calendar) {
		// All events share the down time t. The finger moves from x 50 to 400 (350 pixels
		// rightward) in 40 ms, a quick horizontal swipe at a fixed height.
		long t = SystemClock.uptimeMillis();
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		for (int i = 1; i <= 3; i++) {
			calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50 + i * 100, 100, 0));
		}
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400, 100, 0));
	}
}
