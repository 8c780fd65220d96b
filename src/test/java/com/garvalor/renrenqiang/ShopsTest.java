/*
 * Drives the shop-facing screens against the seeded backend. It covers a category's nearby list
 * with its sort and distance drop-downs and paging, shop search by hot word or typed text, a
 * shop's details with photos, coupons and comments, the photo banner's tap and timer lifetime, and
 * a full-screen post photo. The shared helpers at the end work together: openCategory waits for
 * the location fix before opening the first category, tapFirstRow and choose work the list and its
 * drop-down, and waitFor and shown compare the shop names the list adapter would produce. Every
 * wait goes through AppRun.idleUntil, which runs the main looper while worker threads fetch data.
 */
package com.garvalor.renrenqiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvalor.tp.AppRun;
import com.garvalor.tp.AppTest;
import com.garvalor.tp.HomeFrame;
import com.garvalor.tp.MainFrameActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Category lists, shop search, shop details. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest extends AppTest {

	@Test
	public void categoryListShowsTheNearbyShopsAndOpensOne() {
		MainFrameActivity main = AppRun.launch();
		ItemList list = openCategory(main);
		// At the default distance one shop is listed; its name, distance and number fields are
		// read from adapter rows.
		assertEquals(Arrays.asList("西湖面馆"), shown(list, R.id.tvItemView_shopName));
		assertEquals(Arrays.asList("720m"), shown(list, R.id.tvItemView_distance));
		assertEquals(Arrays.asList("2"), shown(list, R.id.tvItemView_num));

		tapFirstRow(list.getWindow().getDecorView());
		// getNextStartedActivity takes the intent off the queue; only its target class and its
		// shopId and category extras are checked.
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(ItemDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("1", details.getStringExtra("shopId"));
		assertEquals("1", details.getStringExtra("category"));
	}

	@Test
	public void sortingAndDistanceChoicesChangeWhatIsListed() {
		ItemList list = openCategory(AppRun.launch());
		// Widening to 5km adds a second shop ahead of the first; sorting by sales volume swaps the
		// two; narrowing to 3km leaves only the first. The bar's label must follow the choice.
		choose(list, R.id.layoutItemList_type2, "5km");
		waitFor(list, "黄龙火锅", "西湖面馆");
		assertEquals("5km", ((TextView) list.findViewById(R.id.tvItemList_type2)).getText().toString());
		choose(list, R.id.layoutItemList_type1, "按销售量");
		waitFor(list, "西湖面馆", "黄龙火锅");
		choose(list, R.id.layoutItemList_type2, "3km");
		waitFor(list, "西湖面馆");
	}

	@Test
	public void theListsEndAppendsTheNextPage() {
		ItemList list = openCategory(AppRun.launch());
		// At 10km the first page fills with 10 rows; selecting row 9, the last, reaches the list's
		// end and loads page 2, which adds one more row for 11 in all.
		choose(list, R.id.layoutItemList_type2, "10km");
		final ListView rows = (ListView) list.findViewById(R.id.xListView);
		AppRun.idleUntil("page 1", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 10;
			}
		});
		rows.setSelection(9);
		AppRun.idleUntil("page 2", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 11;
			}
		});
		List<String> names = shown(list, R.id.tvItemView_shopName);
		// Order is checked by position: the first row from page 1 and the eleventh, which came
		// with page 2.
		assertEquals("黄龙火锅", names.get(0));
		assertEquals("半山咖啡", names.get(10));
	}

	@Test
	public void noShopsShowTheEmptyText() {
		final ItemList list = openCategory(AppRun.launch());
		((EditText) list.findViewById(R.id.etItemList_text)).setText("没有这家");
		list.findViewById(R.id.tvItemList_search).performClick();
		AppRun.idleUntil("the empty text", new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.layout_listView).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("没有找到商家信息..", ((TextView) list.findViewById(R.id.text_listView)).getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.xListView).getVisibility());
	}

	@Test
	public void hotWordFillsTheBoxAndTheSearchListsItsShops() {
		MainFrameActivity main = AppRun.launch();
		main.findViewById(R.id.layoutHome_sousuo).performClick();
		final Search search = AppRun.open(main, Search.class);
		final ViewGroup grid = (ViewGroup) search.findViewById(R.id.layoutSearch_hot);
		AppRun.idleUntil("the hot words", new Callable<Boolean>() {
			public Boolean call() {
				// Hot words come in rows of two cells; four rows with one hidden cell give the
				// seven words, so only cells whose parent is visible are read.
				return grid.getChildCount() == 4;
			}
		});
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			for (int cell : new int[] { R.id.tvHot_viewWord1, R.id.tvHot_viewWord2 }) {
				TextView word = (TextView) grid.getChildAt(i).findViewById(cell);
				if (((View) word.getParent()).getVisibility() == View.VISIBLE) {
					words.add(word.getText().toString());
				}
			}
		}
		assertEquals(Arrays.asList("面馆", "火锅", "影城", "美发", "洗衣", "咖啡", "小吃"), words);

		// The second cell of the first row holds the second word, which fills the search box and
		// is then searched.
		grid.getChildAt(0).findViewById(R.id.layoutHot_viewWord2).performClick();
		assertEquals("火锅", ((EditText) search.findViewById(R.id.etSearch_text)).getText().toString());
		search.findViewById(R.id.ivSearch_find).performClick();
		SearchList found = AppRun.open(search, SearchList.class);
		waitFor(found, "黄龙火锅");
	}

	@Test
	public void anEmptySearchBoxOnlyGivesItsNotice() {
		MainFrameActivity main = AppRun.launch();
		main.findViewById(R.id.layoutHome_sousuo).performClick();
		Search search = AppRun.open(main, Search.class);
		search.findViewById(R.id.ivSearch_find).performClick();
		// With the box empty the tap only toasts; 100 ms of looper time lets the toast be posted,
		// and no screen may start.
		AppRun.pass(Duration.ofMillis(100));
		assertEquals("请输入商户或商品名称..", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	/** In native graphics on a 360dp-wide screen, so that a squeezed comment shows. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-hdpi")
	public void shopDetailsCouponsAndComments() {
		MainFrameActivity main = AppRun.launch();
		// Logging in lets the details mark the coupon this user already holds; logIn leaves the Me
		// tab showing, so the home tab is selected again first.
		AppRun.logIn(main);
		main.findViewById(R.id.layoutMain_home).performClick();
		ItemList list = openCategory(main);
		tapFirstRow(list.getWindow().getDecorView());
		final ItemDetails shop = AppRun.open(list, ItemDetails.class);
		final ViewGroup coupons = (ViewGroup) shop.findViewById(R.id.layoutItemD_main);
		final ViewGroup comments = (ViewGroup) shop.findViewById(R.id.layoutItemD_comment);
		// Shop info, coupons and comments arrive separately, so all three are awaited together.
		AppRun.idleUntil("the shop, its coupons and comments", new Callable<Boolean>() {
			public Boolean call() {
				return shop.findViewById(R.id.layoutItemD_shop).getVisibility() == View.VISIBLE && coupons.getChildCount() == 2
						&& comments.getChildCount() == 2;
			}
		});
		assertEquals("西湖面馆", AppRun.text(shop, R.id.tvItemDetails_shopName));
		assertEquals("三十年老字号，招牌片儿川。", AppRun.text(shop, R.id.tvItemDetails_shopContent));
		assertEquals("西湖区北山街12号", AppRun.text(shop, R.id.tvItemDetails_shopAdd));
		shop.findViewById(R.id.ivItemDetails_tel).performClick();
		// The phone icon starts an intent whose data is the shop's tel: URI.
		assertEquals("tel:0571-87010001", shadowOf(shop).getNextStartedActivity().getDataString());
		// The banner is the first child of the image area; its gallery adapter holds the shop's
		// two photos, and the first photo must replace the empty_photo placeholder once loaded.
		final BannerDetails photos = (BannerDetails) ((ViewGroup) shop.findViewById(R.id.layoutItemDetails_image)).getChildAt(0);
		assertEquals(2, photos.gallery.getAdapter().getCount());
		AppRun.idleUntil("the first photo", new Callable<Boolean>() {
			public Boolean call() {
				ImageView photo = (ImageView) photos.gallery.getChildAt(0);
				return photo != null && photo.getDrawable() != null
						&& shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.empty_photo;
			}
		});

		View held = coupons.getChildAt(0), offered = coupons.getChildAt(1);
		assertEquals("满50减10", AppRun.text(held, R.id.tvItemDview_price));
		assertEquals(View.VISIBLE, held.findViewById(R.id.tvItemDview_check).getVisibility());
		assertEquals("8.5折", AppRun.text(offered, R.id.tvItemDview_price));
		assertEquals("剩余1张", AppRun.text(offered, R.id.tvItemDview_num));
		// Two quick taps: the first receives it, the second is refused.
		offered.findViewById(R.id.tvItemDview_get).performClick();
		offered.findViewById(R.id.tvItemDview_get).performClick();
		AppRun.idleUntil("the coupon received and the second tap refused", new Callable<Boolean>() {
			public Boolean call() {
				return said().containsAll(Arrays.asList("领取成功", "您已经领取过这张优惠券了"))
						&& "剩余0张".equals(AppRun.text(coupons.getChildAt(1), R.id.tvItemDview_num));
			}
		});
		// Once received, the offered coupon shows as held and its receive button is hidden.
		assertEquals(View.VISIBLE, coupons.getChildAt(1).findViewById(R.id.tvItemDview_check).getVisibility());
		assertEquals(View.GONE, coupons.getChildAt(1).findViewById(R.id.tvItemDview_get).getVisibility());

		View latest = comments.getChildAt(0);
		assertEquals("小王", AppRun.text(latest, R.id.tvSCview_name));
		assertEquals("排队有点久。", AppRun.text(latest, R.id.tvSCview_content));
		// stars gives lit flags per star: the latest comment has four lit and the older one five.
		assertEquals(Arrays.asList(true, true, true, true, false), stars(latest));
		assertEquals(Arrays.asList(true, true, true, true, true), stars(comments.getChildAt(1)));
		// Each latest comment is drawn whole: name, full date and text each on one line, all five stars.
		AppRun.idleUntil("the comments laid out", new Callable<Boolean>() {
			public Boolean call() {
				return !comments.isLayoutRequested();
			}
		});
		// On the 360dp screen each text must fit on one line and the fifth star keep its full
		// width: 14dp × 1.5 = 21 px.
		for (int i = 0; i < comments.getChildCount(); i++) {
			View comment = comments.getChildAt(i);
			for (int id : new int[] { R.id.tvSCview_name, R.id.tvSCview_time, R.id.tvSCview_content }) {
				assertEquals(1, ((TextView) comment.findViewById(id)).getLineCount());
			}
			assertEquals(21, comment.findViewById(R.id.ivSC_viewXJ5).getWidth()); // 14dp at hdpi
		}

		// The more-comments screen must list both comments, newest first, as in the details.
		shop.findViewById(R.id.layoutItemD_commentMore).performClick();
		final ShopCommentMore all = AppRun.open(shop, ShopCommentMore.class);
		AppRun.idleUntil("all comments", new Callable<Boolean>() {
			public Boolean call() {
				return shown(all, R.id.tvSCview_content).equals(Arrays.asList("排队有点久。", "面很筋道，汤头鲜。"));
			}
		});
	}

	/** A shop's photo banner hands a tap to its listener, and stops turning once its screen is closed. */
	@Test
	public void aPhotoBannerTellsItsListenerOfATapAndEndsWithItsScreen() throws Exception {
		ItemList list = openCategory(AppRun.launch());
		// An array lets the anonymous listener record the tapped position; -1 means no tap
		// arrived.
		final int[] tapped = { -1 };
		// Timer threads already running are noted, so only those started by this banner are
		// checked after its screen closes.
		Set<Thread> before = AppRun.timers();
		BannerDetails banner = new BannerDetails(list, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tapped[0] = position;
			}
		});
		// A click at position 1 must reach the listener with that same position.
		banner.gallery.performItemClick(null, 1, 1);
		assertEquals(1, tapped[0]);
		// After finish, each new timer thread has up to 6 s to end.
		list.finish();
		Set<Thread> started = AppRun.timers();
		started.removeAll(before);
		for (Thread timer : started) {
			timer.join(6000);
			assertFalse(timer.isAlive());
		}
	}

	/** Only a post's photos open full screen (the shop's photos do not). */
	@Test
	public void aPhotoOpensFullScreenAndATapClosesIt() {
		MainFrameActivity main = AppRun.launch();
		AppRun.logIn(main);
		main.findViewById(R.id.layoutMain_circle).performClick();
		// Swipes to the first column, whose post has a photo.
		final ViewPager pager = (ViewPager) main.findViewById(R.id.pager_circle);
		// The pager first settles on a later column (scrollX above 0); setCurrentItem(0, false)
		// then jumps without animation, and the child laid out at left 0 is the first column.
		AppRun.idleUntil("the columns", new Callable<Boolean>() {
			public Boolean call() {
				return pager.getScrollX() > 0;
			}
		});
		pager.setCurrentItem(0, false);
		AppRun.idleUntil("the first column", new Callable<Boolean>() {
			public Boolean call() {
				return pager.getScrollX() == 0;
			}
		});
		View first = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == 0) {
				first = pager.getChildAt(i);
			}
		}
		// tapFirstRow looks for the list inside the column's view, not the whole activity.
		tapFirstRow(first);
		final CircleListDetails post = AppRun.open(main, CircleListDetails.class);
		AppRun.idleUntil("the post's photo", new Callable<Boolean>() {
			public Boolean call() {
				// The photo view exists only once the post is loaded, so its presence is polled.
				return post.findViewById(R.id.ivCircleD_imgView_image) != null;
			}
		});
		post.findViewById(R.id.ivCircleD_imgView_image).performClick();
		final PhotoviewActivity photo = AppRun.open(post, PhotoviewActivity.class);
		final ImageView view = (ImageView) photo.findViewById(R.id.view_photo);
		AppRun.idleUntil("the photo", new Callable<Boolean>() {
			public Boolean call() {
				return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.empty_photo;
			}
		});
		// A down and an up at the same point 50 ms apart form a tap, which must finish the photo
		// screen at once.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(photo.isFinishing());
	}

	/** The messages of the dialogs shown. */
	private static List<String> said() {
		// getShownDialogs covers every dialog shown in the test, so earlier messages count too.
		// ProgressDialog extends AlertDialog and is left out, so only message alerts are
		// collected.
		List<String> said = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
				said.add(shadowOf((AlertDialog) d).getMessage().toString());
			}
		}
		return said;
	}

	/** Which of a comment's five stars are lit. */
	private static List<Boolean> stars(View comment) {
		List<Boolean> lit = new ArrayList<Boolean>();
		for (int id : new int[] { R.id.ivSC_viewXJ1, R.id.ivSC_viewXJ2, R.id.ivSC_viewXJ3, R.id.ivSC_viewXJ4, R.id.ivSC_viewXJ5 }) {
			ImageView star = (ImageView) comment.findViewById(id);
			// A star counts as lit only if its drawable came from xingji_1; any other drawable
			// counts as unlit.
			lit.add(shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.xingji_1);
		}
		return lit;
	}

	/** From the home tab, once the location is fixed, the first category's list. */
	static ItemList openCategory(MainFrameActivity main) {
		// HomeFrame.isClickEnable is a static flag that AppRun.fresh sets false, so each launch
		// waits for it to turn true before the category is tapped.
		AppRun.idleUntil("the location fix", new Callable<Boolean>() {
			public Boolean call() {
				return HomeFrame.isClickEnable;
			}
		});
		main.findViewById(R.id.layoutHome_yi).performClick();
		ItemList list = AppRun.open(main, ItemList.class);
		waitFor(list, "西湖面馆");
		return list;
	}

	/** Taps the first row of the list in view once it is laid out. */
	static void tapFirstRow(final View in) {
		// The list is looked up again on every poll, since it may not exist yet in the given view.
		AppRun.idleUntil("the list's rows", new Callable<Boolean>() {
			public Boolean call() {
				ListView rows = (ListView) in.findViewById(R.id.xListView);
				return rows != null && rows.getChildCount() > 0;
			}
		});
		((ListView) in.findViewById(R.id.xListView)).getChildAt(0).performClick();
	}

	/** Picks an entry of the drop-down under the given bar. */
	private static void choose(ItemList list, int bar, String entry) {
		list.findViewById(bar).performClick();
		// The drop-down is the private mSpinerPopWindow field, read by reflection; the bar tap
		// must already have shown it.
		PopupWindow pop = ReflectionHelpers.getField(list, "mSpinerPopWindow");
		assertTrue(pop.isShowing());
		ListView entries = (ListView) pop.getContentView().findViewById(R.id.listview);
		ListAdapter adapter = entries.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each entry equal to the text is clicked with a fresh row view, using its position as
			// both position and id.
			if (adapter.getItem(i).equals(entry)) {
				entries.performItemClick(adapter.getView(i, null, entries), i, i);
			}
		}
	}

	/** Waits until the list shows just these shops, in this order. */
	private static void waitFor(final Activity list, final String... names) {
		// Compares the whole adapter content, so it waits out both missing and extra shops as well
		// as a wrong order.
		AppRun.idleUntil("the shops " + Arrays.toString(names), new Callable<Boolean>() {
			public Boolean call() {
				return shown(list, R.id.tvItemView_shopName).equals(Arrays.asList(names));
			}
		});
	}

	/** The text of the given view in each row of the screen's list. */
	static List<String> shown(Activity screen, int id) {
		// Rows are built from the adapter instead of read from laid-out children, so rows scrolled
		// off screen are included, and page 2's rows count as soon as the adapter has them.
		ListView rows = (ListView) screen.findViewById(R.id.xListView);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			texts.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(id)).getText().toString());
		}
		return texts;
	}
}
