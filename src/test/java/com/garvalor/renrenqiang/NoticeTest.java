/*
 * Checks that reading a message clears its unread marks. After login the Me tab's unread badge
 * must show. In Notice, one seeded message starts read and another unread, and opening the unread
 * one in NoticeListDetails loads its title and content. After each screen is backed out of and its
 * result handed back, the row's marker and then the badge must be gone.
 */
package com.garvalor.renrenqiang;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.garvalor.tp.AppRun;
import com.garvalor.tp.MainFrameActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	/** Waits until the view's visibility is the one given. */
	private static void until(String what, final View v, final int visibility) {
		// Polls through AppRun.idleUntil, so it fails after that helper's 15 s limit if the
		// visibility never arrives.
		AppRun.idleUntil(what, new Callable<Boolean>() {
			public Boolean call() {
				return v.getVisibility() == visibility;
			}
		});
	}

	@Test
	public void openingAMessageMarksItRead() {
		MainFrameActivity main = AppRun.launch();
		AppRun.logIn(main);
		until("the unread badge", main.findViewById(R.id.tvUser_read), View.VISIBLE);
		main.findViewById(R.id.layoutUser_news).performClick();
		final Notice notice = AppRun.open(main, Notice.class);

		// tvNotice_listRead is the per-row unread marker: hidden on the read message, shown on the
		// unread one.
		assertEquals(View.GONE, AppRun.row(notice, "欢迎加入").findViewById(R.id.tvNotice_listRead).getVisibility());
		View unread = AppRun.row(notice, "优惠券即将过期");
		assertEquals(View.VISIBLE, unread.findViewById(R.id.tvNotice_listRead).getVisibility());
		unread.performClick();
		NoticeListDetails details = AppRun.open(notice, NoticeListDetails.class);
		final TextView content = (TextView) details.findViewById(R.id.tvNotice_detailsContent);
		// The content is loaded after the screen opens and is compared exactly, leading spaces
		// included.
		AppRun.idleUntil("the message", new Callable<Boolean>() {
			public Boolean call() {
				return content.getText().toString().equals("        您有一张西湖面馆优惠券将在30天后过期。");
			}
		});
		assertEquals("优惠券即将过期", ((TextView) details.findViewById(R.id.tvNotice_detailsTitle)).getText().toString());

		details.findViewById(R.id.ivNotice_detailsBack).performClick();
		// Notice's row turns read only after it gets the detail screen's result, so the check
		// waits rather than asserting at once.
		AppRun.returnTo(details, notice);
		AppRun.idleUntil("the message shown read", new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.row(notice, "优惠券即将过期").findViewById(R.id.tvNotice_listRead).getVisibility() == View.GONE;
			}
		});
		notice.findViewById(R.id.ivNotice_back).performClick();
		AppRun.returnTo(notice, main);
		// The badge is checked last, after Notice's result has been handed back to the main
		// screen.
		until("the unread badge to go", main.findViewById(R.id.tvUser_read), View.GONE);
	}
}
