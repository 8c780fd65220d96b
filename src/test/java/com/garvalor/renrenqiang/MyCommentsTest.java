/*
 * Checks the My Comments screen: after launch and login it opens MyComments from the Me tab, finds
 * the row of a seeded comment, and checks its shop name and star drawables. Tapping the row's shop
 * link must start ItemDetails with the shop's id and category extras, and that screen must then
 * load the shop's two coupons.
 */
package com.garvalor.renrenqiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalor.tp.AppRun;
import com.garvalor.tp.MainFrameActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCommentsTest {

	@Test
	public void myCommentsListsTheUsersCommentsAndOpensTheShop() {
		MainFrameActivity main = AppRun.launch();
		AppRun.logIn(main);
		main.findViewById(R.id.layoutUser_comments).performClick();
		MyComments comments = AppRun.open(main, MyComments.class);

		View row = AppRun.row(comments, "排队有点久。");
		assertEquals("西湖面馆", ((TextView) row.findViewById(R.id.tvMyC_shopName)).getText().toString());
		// A four-star comment: the fourth star was drawn from the lit drawable, the fifth from the
		// unlit one.
		assertEquals(R.drawable.xingji_1, shadowOf(((ImageView) row.findViewById(R.id.ivMyC_viewxing4)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.xingji_0, shadowOf(((ImageView) row.findViewById(R.id.ivMyC_viewxing5)).getDrawable()).getCreatedFromResId());

		row.findViewById(R.id.layoutMyC_viewShop).performClick();
		// Peeking leaves the intent queued, so AppRun.open can still take it after the extras are
		// checked.
		Intent shop = shadowOf(comments).peekNextStartedActivity();
		assertEquals("1", shop.getStringExtra("shopId"));
		assertEquals("0", shop.getStringExtra("category"));
		ItemDetails details = AppRun.open(comments, ItemDetails.class);
		final LinearLayout coupons = (LinearLayout) details.findViewById(R.id.layoutItemD_main);
		// The coupons arrive from a worker thread, so the count is polled until both rows are
		// added.
		AppRun.idleUntil("the shop's two coupons", new Callable<Boolean>() {
			public Boolean call() {
				return coupons.getChildCount() == 2;
			}
		});
	}
}
