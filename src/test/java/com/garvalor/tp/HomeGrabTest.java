/*
 * Exercises coupon grabbing on the home tab: the limited-time strip with its countdown, and the
 * single free-coupon button. Each backend answer is checked through the overlay picture, the
 * success dialog, a toast and the coupon records in AppRun.backendData(). Before a tap, tests edit
 * that JSON directly (leftNum, grabEnd, grabStart, freeEvent.start) to provoke one answer, then
 * read it back to see whether the grab was counted. coupon finds a record by shopCouponId, while
 * cards, overlay and state poll views through AppRun.idleUntil until the expected child count or
 * background resource appears.
 */
package com.garvalor.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifViewEx;
import com.garvalor.renrenqiang.R;
import com.valnenix.utils.ui.CustomProgressDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Home tab: limited-time coupons and the free coupon, with each answer to a grab. */
@RunWith(RobolectricTestRunner.class)
public class HomeGrabTest extends AppTest {

	@Test
	public void limitedTimeCardsCountDownAndATapGrabsOne() throws Exception {
		MainFrameActivity main = AppRun.launch();
		ViewGroup cards = cards(main, 2, null);
		View card = cards.getChildAt(0);
		assertEquals("代金券20", AppRun.text(card, R.id.tvQiang_price));
		assertEquals("湖滨影城", AppRun.text(card, R.id.tvQiang_name));
		assertEquals(R.drawable.qiang_02, shadowOf(card.findViewById(R.id.layoutQiang_img1).getBackground()).getCreatedFromResId());
		assertEquals("7折", AppRun.text(cards.getChildAt(1), R.id.tvQiang_price));
		final TextView time = (TextView) main.findViewById(R.id.tvHome_time);
		// The time left starts just under three hours. Its text is fixed-width, so a later value
		// sorts lower as a string: "02:59:58" compares less than "02:59:59".
		AppRun.idleUntil("the time left", () -> time.getText().toString().startsWith("02:59:"));
		final String start = time.getText().toString();
		AppRun.idleUntil("the countdown", () -> time.getText().toString().compareTo(start) < 0);
		// This tap is made before login. After AppRun.logInOn the strip is filled again, so cards
		// waits for a first child other than this card.
		card.performClick();
		AppRun.logInOn(main);
		cards(main, 2, card).getChildAt(0).performClick();
		grabDialog();
		JSONObject coupon = coupon("3");
		// One grab leaves leftNum at 4. A second tap on the same card shows open_you101 and leaves
		// the count unchanged.
		assertEquals(4, coupon.getInt("leftNum"));
		cards.getChildAt(0).performClick();
		overlay(main, R.drawable.open_you101);
		assertEquals(4, coupon.getInt("leftNum"));
	}

	@Test
	public void limitedTimeGrabAnswersSoldOutOverAndOther() throws Exception {
		MainFrameActivity main = AppRun.launch();
		AppRun.logIn(main);
		main.findViewById(R.id.layoutMain_home).performClick();
		ViewGroup cards = cards(main, 2, null);
		// With leftNum at 0 the answer is open_you102, and tapping the overlay hides it.
		coupon("4").put("leftNum", 0);
		cards.getChildAt(1).performClick();
		overlay(main, R.drawable.open_you102);
		main.findViewById(R.id.layoutHome_openEmpty).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.layoutHome_openEmpty).getVisibility());
		View card = cards.getChildAt(0);
		// A grab end in the past gives open_you103, and the strip then drops that card, leaving
		// one.
		coupon("3").put("grabEnd", "-1m");
		card.performClick();
		overlay(main, R.drawable.open_you103);
		card = cards(main, 1, card).getChildAt(0);
		assertEquals("柳浪美发", AppRun.text(card, R.id.tvQiang_name));
		// Without grabStart the answer is open_empty, and the empty strip is shown as well.
		coupon("4").remove("grabStart");
		card.performClick();
		overlay(main, R.drawable.open_empty);
		AppRun.idleUntil("the empty strip", () -> main.findViewById(R.id.layoutHome_empty).getVisibility() == View.VISIBLE);
		// After these refused taps the user's coupon list holds 3 records.
		assertEquals(3, AppRun.backendData().getJSONArray("userCoupons").length());
	}

	@Test
	public void freeCouponGrabbedOnceThenRefused() throws Exception {
		MainFrameActivity main = AppRun.launch();
		View button = main.findViewById(R.id.layoutHome_qiang);
		// The button shows home_25 before login and home_27 once the grab succeeds.
		state(button, R.drawable.home_25);
		button.performClick();
		AppRun.logInOn(main);
		button.performClick();
		grabDialog();
		state(button, R.drawable.home_27);
		// the heartbeat has stopped
		float scale = button.getScaleX();
		AppRun.pass(Duration.ofMillis(500));
		// The scale is compared with zero tolerance half a second apart.
		assertEquals(scale, button.getScaleX(), 0f);
		button.performClick();
		AppRun.toast("您已经抢过了..");
		// The refused second tap leaves coupon 6 at 9.
		assertEquals(9, coupon("6").getInt("leftNum"));
	}

	@Test
	public void freeCouponClosedDoesNothingAndARefusalShowsItsOverlay() throws Exception {
		MainFrameActivity main = AppRun.launch();
		AppRun.logIn(main);
		JSONObject event = AppRun.backendData().getJSONObject("freeEvent");
		// A start one hour ahead closes the event: the button shows home_26, and a tap starts no
		// activity and shows no new dialog, which is compared by identity with the latest dialog
		// before the tap.
		event.put("start", "+1h");
		main.findViewById(R.id.layoutMain_home).performClick();
		View button = main.findViewById(R.id.layoutHome_qiang);
		state(button, R.drawable.home_26);
		Dialog before = ShadowDialog.getLatestDialog();
		button.performClick();
		AppRun.pass(Duration.ofSeconds(1));
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertEquals(before, ShadowDialog.getLatestDialog());
		// The event is opened and emptied. Leaving Home and returning makes the button show
		// home_25 again, and the tap then answers open_empty2.
		event.put("start", "-30m");
		coupon("6").put("leftNum", 0);
		main.findViewById(R.id.layoutMain_user).performClick();
		main.findViewById(R.id.layoutMain_home).performClick();
		state(button, R.drawable.home_25);
		button.performClick();
		overlay(main, R.drawable.open_empty2);
		assertEquals(3, AppRun.backendData().getJSONArray("userCoupons").length());
	}

	@Test
	public void successFramesPlayOnceAndTheirTimerEnds() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		GifViewEx gif = new GifViewEx(view, RuntimeEnvironment.getApplication());
		gif.setImgArr(Arrays.asList("hb11.png", "hb12.png"));
		// Timer threads that existed before start are set aside, so only threads started by the
		// two start calls are waited on.
		Set<Thread> before = AppRun.timers();
		gif.start();
		gif.start();
		// The wait passes once a frame has been drawn and every new timer thread reported by
		// AppRun.timers has ended, even though start was called twice.
		AppRun.idleUntil("the frames' timers to end", () -> {
			Set<Thread> now = AppRun.timers();
			now.removeAll(before);
			return view.getDrawable() != null && now.isEmpty();
		});
	}

	/** The strip's cards once it holds count of them, first being other than old. */
	private static ViewGroup cards(MainFrameActivity main, final int count, final View old) {
		final ViewGroup strip = (ViewGroup) main.findViewById(R.id.id_gallery);
		// Comparing the first child with old tells a refilled strip from the one already showing.
		AppRun.idleUntil(count + " cards", () -> strip.getChildCount() == count && strip.getChildAt(0) != old);
		return strip;
	}

	private static JSONObject coupon(String id) throws Exception {
		JSONArray coupons = AppRun.backendData().getJSONArray("coupons");
		// The loop has no bound: if the id is missing, getJSONObject throws once the index passes
		// the array's end.
		for (int i = 0;; i++) {
			if (coupons.getJSONObject(i).getString("shopCouponId").equals(id)) {
				return coupons.getJSONObject(i);
			}
		}
	}

	/** Waits for the success dialog to play its frames and to close again (after 3 s). */
	private static void grabDialog() {
		// The dialog counts as shown only once it is a CustomProgressDialog that is showing and
		// its gif1 image has a frame.
		AppRun.idleUntil("the success dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.gif1)).getDrawable() != null);
		AppRun.idleUntil("the success dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static void overlay(final MainFrameActivity main, final int picture) {
		final View overlay = main.findViewById(R.id.layoutHome_openEmpty);
		// All answers share one overlay view, and the background's source resource tells which
		// picture it shows.
		AppRun.idleUntil("overlay " + picture, () -> overlay.getVisibility() == View.VISIBLE
				&& shadowOf(overlay.getBackground()).getCreatedFromResId() == picture);
	}

	private static void state(final View button, final int picture) {
		AppRun.idleUntil("button " + picture, () -> shadowOf(button.getBackground()).getCreatedFromResId() == picture);
	}
}
