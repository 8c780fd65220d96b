/*
 * Drives the home tab of a launched MainFrameActivity under Robolectric and checks four parts
 * against the test backend's data: the banner gallery, the small-card ad it opens, the news ticker
 * and the recommendation tiles. Images and backend answers arrive asynchronously, so every check
 * is a condition handed to AppRun.idleUntil rather than a direct assertion. The helpers banner,
 * page, answer and rows wrap those waits. The banner must be looked up again after login, because
 * the holder then shows a different gallery; that is why banner takes the old gallery to skip.
 */
package com.garvalor.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalor.renren.ScrollTopView;
import com.garvalor.renrenqiang.Advertise;
import com.garvalor.renrenqiang.ItemDetails;
import com.garvalor.renrenqiang.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home tab: banner, small-card ad, news ticker, recommended shops. */
@RunWith(RobolectricTestRunner.class)
public class HomeContentTest extends AppTest {

	@Test
	public void bannerTurnsAndATapOpensTheSmallCardAdOnceLoggedIn() {
		MainFrameActivity main = AppRun.launch();
		final Gallery banner = banner(main, null);
		assertEquals(2, banner.getCount());
		// Two banners are loaded, so one turn moves the selection to index 1, which shows
		// banner2.png.
		AppRun.idleUntil("the banner to turn", () -> banner.getSelectedItemPosition() == 1
				&& AppRun.shows((ImageView) banner.getSelectedView(), "banner2.png"));
		// This tap comes before login and is not expected to open the ad; only the tap after
		// AppRun.logInOn is checked for a started Advertise.
		tap(banner);
		AppRun.logInOn(main);
		// Passing the old gallery makes banner wait for the one rebuilt after login.
		tap(banner(main, banner));
		Intent ad = shadowOf(main).peekNextStartedActivity();
		assertEquals(Advertise.class.getName(), ad.getComponent().getClassName());
		// The extras carry card id "1" and both card images joined by a comma; these are the two
		// pages the next test pages through.
		assertEquals("1", ad.getStringExtra("smallcardId"));
		assertEquals("card1.png,card2.png", ad.getStringExtra("url"));
	}

	@Test
	public void bannerOffTheScreenTurnsNoMore() {
		MainFrameActivity main = AppRun.launch();
		final Gallery banner = banner(main, null);
		// The Me tab takes the banner off screen, and the selection recorded next must not change.
		main.findViewById(R.id.layoutMain_user).performClick();
		int shown = banner.getSelectedItemPosition();
		// Six seconds of wall-clock time, read from System.currentTimeMillis and not from the
		// scheduler, pass while the app idles.
		final long end = System.currentTimeMillis() + 6000;
		AppRun.idleUntil("six seconds", () -> System.currentTimeMillis() > end);
		assertEquals(shown, banner.getSelectedItemPosition());
	}

	@Test
	public void smallCardAdGivesTheCardAndReportsTheShare() throws Exception {
		MainFrameActivity main = AppRun.launch();
		AppRun.logIn(main);
		// logIn leaves another tab showing, so Home is tapped again before the banner is looked
		// up.
		main.findViewById(R.id.layoutMain_home).performClick();
		tap(banner(main, null));
		Advertise ad = AppRun.open(main, Advertise.class);
		final Gallery pages = (Gallery) ad.findViewById(R.id.gallery);
		assertEquals(2, pages.getCount());
		View first = page(pages, 0, "card1.png");
		// On the first page the right-hand view is visible and the take button is gone; the button
		// is tapped on page 1 instead.
		assertEquals(View.VISIBLE, first.findViewById(R.id.layoutAdvertise_right).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.layoutAdvertise_click).getVisibility());
		// A negative x velocity flings forward, from index 0 to index 1.
		pages.onFling(null, null, -1000, 0);
		page(pages, 1, "card2.png").findViewById(R.id.layoutAdvertise_click).performClick();
		// The backend's answer comes as a dialog. Confirming it opens a list dialog whose title
		// repeats those words, and item 1 of that list leads to the share answer, after which
		// Advertise finishes.
		answer("领取了5V特");
		ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("我领取了5V特", board.getTitle());
		board.clickOnItem(1);
		answer("分享成功");
		assertTrue(ad.isFinishing());
		// The backend records user "1" as both taker and sharer of card 0, and the user's balance
		// reads 205.
		JSONObject card = AppRun.backendData().getJSONArray("smallCards").getJSONObject(0);
		assertEquals("[\"1\"]", card.getJSONArray("takers").toString());
		assertEquals("[\"1\"]", card.getJSONArray("sharers").toString());
		assertEquals(205, AppRun.backendData().getJSONArray("users").getJSONObject(0).getInt("balance"));
	}

	@Test
	public void newsTickerShowsTheNewsAndTurnsThem() {
		MainFrameActivity main = AppRun.launch();
		final ViewGroup ticker = (ViewGroup) main.findViewById(R.id.myxixun);
		AppRun.idleUntil("the news", () -> ticker.getChildCount() == 4);
		List<String> before = rows(ticker);
		// A set is compared because only the content, not the starting order, is fixed.
		assertEquals(new HashSet<String>(Arrays.asList("西湖面馆新店开业，满50减10", "湖滨影城20元代金券限时抢",
				"今日免单：黄龙火锅双人餐", "V特小卡派送中，快去领取")), new HashSet<String>(before));
		AppRun.pass(Duration.ofSeconds(2));
		// One rotation moves the first row to the end: [a, b, c, d] becomes [b, c, d, a], and that
		// is the order expected after two seconds.
		before.add(before.remove(0));
		assertEquals(before, rows(ticker));
		// fewer news later: three stay put, none leave the ticker empty
		List<String> three = new ArrayList<String>(before.subList(0, 3));
		((ScrollTopView) ticker).setData(new ArrayList<String>(three));
		AppRun.pass(Duration.ofSeconds(3));
		assertEquals(three, rows(ticker));
		((ScrollTopView) ticker).setData(new ArrayList<String>());
		AppRun.pass(Duration.ofSeconds(3));
		assertEquals(0, ticker.getChildCount());
	}

	@Test
	public void recommendationsShowFourShopsAndOpenOne() {
		MainFrameActivity main = AppRun.launch();
		final int[] ids = { R.id.ivHome_tuijian1, R.id.ivHome_tuijian2, R.id.ivHome_tuijian3, R.id.ivHome_tuijian4 };
		for (int i = 0; i < 4; i++) {
			final ImageView tile = (ImageView) main.findViewById(ids[i]);
			// The name follows the tile number: i = 1 gives tile2.png on ivHome_tuijian2.
			final String name = "tile" + (i + 1) + ".png";
			AppRun.idleUntil(name, () -> AppRun.shows(tile, name));
		}
		main.findViewById(R.id.ivHome_tuijian4).performClick();
		// The fourth tile starts nothing even though four recommendations are loaded; the second
		// tile opens ItemDetails, whose shop name arrives later.
		assertNull(shadowOf(main).peekNextStartedActivity());
		main.findViewById(R.id.ivHome_tuijian2).performClick();
		final ItemDetails shop = AppRun.open(main, ItemDetails.class);
		AppRun.idleUntil("the shop's details", () -> "湖滨影城".equals(
				((TextView) shop.findViewById(R.id.tvItemDetails_shopName)).getText().toString()));
	}

	@Test
	public void fewerThanFourRecommendationsLeaveTheLastTileInert() throws Exception {
		LaunchActivity splash = AppRun.splash();
		// The backend data is edited after the splash and before main, so the home tab loads only
		// three recommendations.
		AppRun.backendData().getJSONArray("recommend").remove(3);
		MainFrameActivity main = AppRun.main(splash);
		final ImageView third = (ImageView) main.findViewById(R.id.ivHome_tuijian3);
		// Waiting for tile 3 makes sure the list has been applied before tile 4 is tapped.
		AppRun.idleUntil("tile3.png", () -> AppRun.shows(third, "tile3.png"));
		main.findViewById(R.id.ivHome_tuijian4).performClick();
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void aFifthRecommendationHasNoTile() throws Exception {
		LaunchActivity splash = AppRun.splash();
		// The fifth entry reuses tile1.png and shop 1, and tile 4 must still show tile4.png.
		AppRun.backendData().getJSONArray("recommend").put(new JSONObject().put("bgimg", "tile1.png").put("shopId", "1"));
		MainFrameActivity main = AppRun.main(splash);
		final ImageView fourth = (ImageView) main.findViewById(R.id.ivHome_tuijian4);
		AppRun.idleUntil("tile4.png", () -> AppRun.shows(fourth, "tile4.png"));
	}

	/** The banner's gallery once it shows its first image; a new one when old is given. */
	private static Gallery banner(MainFrameActivity main, final Gallery old) {
		// The holder's first child is a ViewGroup, and the gallery is that group's first child.
		final ViewGroup holder = (ViewGroup) main.findViewById(R.id.layoutHome_banner);
		// A one-element array lets the lambda hand out the gallery it finds, because a local
		// captured by a lambda must be effectively final.
		final Gallery[] banner = new Gallery[1];
		AppRun.idleUntil("the banner", () -> {
			// While the holder is still empty, null keeps the wait going.
			banner[0] = holder.getChildCount() == 0 ? null : (Gallery) ((ViewGroup) holder.getChildAt(0)).getChildAt(0);
			return banner[0] != null && banner[0] != old && banner[0].getSelectedView() != null
					&& AppRun.shows((ImageView) banner[0].getSelectedView(), "banner1.png");
		});
		return banner[0];
	}

	private static void tap(Gallery gallery) {
		// The click targets whatever item is currently selected, with id 0.
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
	}

	/** The ad's page at index once it is the one shown, with the image name. */
	private static View page(final Gallery pages, final int index, final String name) {
		// The position and the loaded image name are checked together, so a page that is selected
		// but still shows no image does not count.
		AppRun.idleUntil("page " + index, () -> pages.getSelectedItemPosition() == index && pages.getSelectedView() != null
				&& AppRun.shows((ImageView) pages.getSelectedView().findViewById(R.id.ivAdvertise_image), name));
		return pages.getSelectedView();
	}

	/** Waits for the backend's answer in a dialog and confirms it. */
	private static void answer(final String message) {
		// String.valueOf turns a null message into "null", so the equals check never throws.
		AppRun.idleUntil(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waiting for the close lets the next step act on the screen beneath the dialog.
		AppRun.idleUntil("the dialog to close", () -> !dialog.isShowing());
	}

	private static List<String> rows(ViewGroup ticker) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < ticker.getChildCount(); i++) {
			// Each row holds its text in an R.id.tv TextView; the list follows child order, top
			// row first.
			rows.add(((TextView) ticker.getChildAt(i).findViewById(R.id.tv)).getText().toString());
		}
		return rows;
	}
}
