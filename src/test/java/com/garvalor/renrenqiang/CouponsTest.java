/*
 * Exercises the coupon list screen, Coupons, against the seeded backend data. It covers showing a
 * coupon's code as text and as a decodable QR image, commenting on the shop of a used coupon,
 * giving a coupon to another user (picked from recent receivers or looked up by phone), and how
 * each coupon state and type is drawn. Every test starts afresh through openCoupons, drives the
 * screens with clicks and waits through AppRun.idleUntil while worker threads answer. Where the
 * screen alone cannot prove an effect, it also reads the backend back through BaseDataService.
 */
package com.garvalor.renrenqiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalor.tp.AppRun;
import com.garvalor.tp.AppTest;
import com.garvalor.tp.MainFrameActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valnenix.data.BaseDataService;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CouponsTest extends AppTest {

	/**
	 * Each call goes through AppRun.launch, which resets the backend store, so no test sees
	 * another's comments or gifts.
	 */
	private static Coupons openCoupons() {
		MainFrameActivity main = AppRun.launch();
		AppRun.logIn(main);
		main.findViewById(R.id.layoutUser_coupons).performClick();
		return AppRun.open(main, Coupons.class);
	}

	private static int stamp(View row) {
		// Returns the resource id the stamp drawable was created from, so tests compare it with
		// R.drawable ids instead of pixels.
		return shadowOf(((ImageView) row.findViewById(R.id.ivCouponsViewN_used)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** GivePass, which give opens once the receiver is known. */
	private static GivePass givePass(final Give give) {
		// Give starts GivePass only after it knows the receiver, so the wait polls with peek
		// (which leaves the intent queued) before open takes it; opening earlier would fail open's
		// assertNotNull.
		AppRun.idleUntil("GivePass", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(give).peekNextStartedActivity() != null;
			}
		});
		return AppRun.open(give, GivePass.class);
	}

	@Test
	public void useShowsTheCouponsCodeAsTextAndImage() throws Exception {
		Coupons coupons = openCoupons();
		View row = AppRun.row(coupons, "西湖面馆");
		row.findViewById(R.id.layoutCouponsViewN_use).performClick();
		CreateUse use = AppRun.open(coupons, CreateUse.class);

		assertEquals("RRQ100000001", text(use.findViewById(R.id.tvCreate_code)));
		// The drawn bitmap is read back as ARGB pixels and decoded with ZXing, so the image must
		// actually carry the code, not merely exist.
		Bitmap code = ((BitmapDrawable) ((ImageView) use.findViewById(R.id.ivCreate_img)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
		assertEquals("RRQ100000001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}

	@Test
	public void commentOnTheShopOfAUsedCoupon() throws Exception {
		final Coupons coupons = openCoupons();
		// The comment button is checked on the used tab, where the earlier-used seeded coupon
		// lives.
		coupons.findViewById(R.id.tvCoupons_used).performClick();
		View row = AppRun.row(coupons, "半山咖啡");
		row.findViewById(R.id.layoutCouponsViewN_comment).performClick();
		CouponsComment comment = AppRun.open(coupons, CouponsComment.class);
		assertEquals("半山咖啡", text(comment.findViewById(R.id.tvCC_name)));
		// The third star sets a rating of three, read back below as star 3.
		comment.findViewById(R.id.ivComment_xingji3).performClick();
		((EditText) comment.findViewById(R.id.etCC_content)).setText("咖啡很香");
		comment.findViewById(R.id.tvCC_submit).performClick();
		// Confirming the success alert is what lets CouponsComment finish; returnTo then hands its
		// result back to Coupons.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.returnTo(comment, coupons);

		// Once the shop is commented on, the row's whole bottom bar, comment button included, is
		// hidden.
		AppRun.idleUntil("the comment button to go", new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.row(coupons, "半山咖啡").findViewById(R.id.layoutCouponsViewN_bottom).getVisibility() == View.GONE;
			}
		});
		// The new comment must be the first both in user "1"'s own comment list and in shop "6"'s
		// comment list, with the content and star given above.
		JSONObject mine = BaseDataService.userCommentShopList("1", 1, 10).getJSONArray("results").getJSONObject(0);
		assertEquals("咖啡很香", mine.getString("content"));
		assertEquals(3, mine.getInt("star"));
		assertEquals("咖啡很香", BaseDataService.commentShopList("6", 1, 6).getJSONArray("results").getJSONObject(0).getString("content"));
	}

	@Test
	public void giveACouponToARecentReceiver() throws Exception {
		final Coupons coupons = openCoupons();
		AppRun.row(coupons, "西湖面馆").findViewById(R.id.layoutCouponsViewN_give).performClick();
		Give give = AppRun.open(coupons, Give.class);
		final LinearLayout recent = (LinearLayout) give.findViewById(R.id.layoutGive_main);
		// Recent receivers load in the background, so the first child is read only once one
		// exists.
		AppRun.idleUntil("the recent receivers", new Callable<Boolean>() {
			public Boolean call() {
				return recent.getChildCount() > 0;
			}
		});
		assertEquals("小李", text(recent.getChildAt(0).findViewById(R.id.tvGiveView_name)));
		// Tapping a recent receiver skips the phone lookup; GivePass shows that receiver's phone
		// and the coupon's terms.
		recent.getChildAt(0).performClick();
		GivePass pass = givePass(give);
		assertEquals("13900000002", text(pass.findViewById(R.id.tvGivePass_tel)));
		assertEquals("满50元减10元，堂食可用", text(pass.findViewById(R.id.tvGivePassV_introduce)));
		pass.findViewById(R.id.tvGivePass_submit).performClick();
		// Results are handed back one screen at a time, GivePass to Give and then Give to Coupons,
		// in the order the screens were opened.
		AppRun.returnTo(pass, give);
		AppRun.returnTo(give, coupons);

		// The seed's only new coupon has been given away, so the new tab's empty view shows.
		AppRun.idleUntil("the given coupon to leave the list", new Callable<Boolean>() {
			public Boolean call() {
				return coupons.findViewById(R.id.layout_listView).getVisibility() == View.VISIBLE;
			}
		});
		// The receiver, user "2", now holds a coupon with the same unique code.
		JSONObject got = BaseDataService.myCouponList("2", 1, 1, 10).getJSONArray("results").getJSONObject(0);
		assertEquals("RRQ100000001", got.getString("uniqueCode"));
	}

	@Test
	public void eachStateAndTypeShowsItsOwnRow() throws Exception {
		Coupons coupons = openCoupons();
		// The first load is awaited before a coupon is added, so the added one appears only
		// through the later tab click that reloads the list.
		AppRun.row(coupons, "满50\n减10");
		// A discount coupon (type 1) besides the seed's cash-off (new, expired) and free (used) ones.
		BaseDataService.reciviceCouopon("1", "2");

		coupons.findViewById(R.id.tvCoupons_used).performClick();
		View used = AppRun.row(coupons, "半山咖啡");
		// A used free coupon shows its label and use date, carries the used stamp, hides pay and
		// offers comment.
		assertEquals("免费券", text(used.findViewById(R.id.tvCouponsViewN_price)));
		assertEquals(View.VISIBLE, used.findViewById(R.id.layoutCouponsViewN_dateUse).getVisibility());
		assertEquals(R.drawable.coupon_used, stamp(used));
		assertEquals(View.GONE, used.findViewById(R.id.layoutCouponsViewN_pay).getVisibility());
		assertEquals(View.VISIBLE, used.findViewById(R.id.layoutCouponsViewN_comment).getVisibility());

		coupons.findViewById(R.id.tvCoupons_passed).performClick();
		View expired = AppRun.row(coupons, "满30\n减5");
		// The expired coupon carries the expired stamp and has no bottom bar at all.
		assertEquals(R.drawable.coupons_passed, stamp(expired));
		assertEquals(View.GONE, expired.findViewById(R.id.layoutCouponsViewN_bottom).getVisibility());

		coupons.findViewById(R.id.tvCoupons_new).performClick();
		View fresh = AppRun.row(coupons, "8.5折");
		// The freshly received discount coupon has no stamp, can be paid, and cannot yet be
		// commented on.
		assertEquals(View.GONE, fresh.findViewById(R.id.ivCouponsViewN_used).getVisibility());
		assertEquals(View.VISIBLE, fresh.findViewById(R.id.layoutCouponsViewN_pay).getVisibility());
		assertEquals(View.GONE, fresh.findViewById(R.id.layoutCouponsViewN_comment).getVisibility());
		// and the cash-off coupon beside it
		AppRun.row(coupons, "满50\n减10");
	}

	@Test
	public void giveLooksTheReceiverUpByPhone() {
		Coupons coupons = openCoupons();
		AppRun.row(coupons, "西湖面馆").findViewById(R.id.layoutCouponsViewN_give).performClick();
		Give give = AppRun.open(coupons, Give.class);
		EditText tel = (EditText) give.findViewById(R.id.etGive_tel);
		tel.setText("13700000000");
		give.findViewById(R.id.tvGive_next).performClick();
		// An unknown number must give the not-found alert and start no screen; the wait reads only
		// the latest alert.
		AppRun.idleUntil("没有找到该用户", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
				return shown != null && "没有找到该用户".equals(shadowOf(shown).getMessage().toString());
			}
		});
		assertNull(shadowOf(give).getNextStartedActivity());

		// The same field is reused: a seeded user's number leads on to GivePass, which shows that
		// user's name.
		tel.setText("13900000002");
		give.findViewById(R.id.tvGive_next).performClick();
		GivePass pass = givePass(give);
		assertEquals("小李", text(pass.findViewById(R.id.tvGivePass_name)));
	}
}
