/*
 * Robolectric tests of BaseXListView paging. PagedList serves fake pages and records every page
 * number it is asked for. Each test builds a list, then runs pending main-looper tasks until the
 * row count or the view state it expects turns up. This shows when page 1 loads, when the next
 * page is appended, and what an empty first page shows.
 */
package com.valnenix.utils.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvalor.renrenqiang.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseXListViewTest {

	/** A list whose page n has sizes[n - 1] rows; it sets its field after startRefresh, as ConvenientList does. */
	static class PagedList extends BaseXListView {
		/**
		 * Kept synchronized so the test thread can read the asked pages while loading goes on
		 * alongside it.
		 */
		final List<Integer> asked = Collections.synchronizedList(new ArrayList<Integer>());
		private int[] sizes;

		PagedList(Context context, int... sizes) {
			super(context, R.layout.forumpostlist);
			setArrayName("results");
			startRefresh();
			// sizes is set only after startRefresh, so the first load must not call getDataSource
			// before the constructor returns. Otherwise sizes would still be null there.
			this.sizes = sizes;
		}

		@Override
		public JSONObject getDataSource(int page) throws JSONException {
			asked.add(page);
			JSONArray rows = new JSONArray();
			// Pages past the end of sizes give no rows: with sizes {10, 3}, page 1 has 10 rows,
			// page 2 has 3 and page 3 has 0.
			for (int i = 0; i < (page <= sizes.length ? sizes[page - 1] : 0); i++) {
				rows.put(new JSONObject().put("name", page + "-" + i));
			}
			return new JSONObject().put("results", rows);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
			TextView row = new TextView(getContext());
			// Each item is read as a Map holding the "name" that getDataSource put in its row.
			row.setText(((Map) items.get(position)).get("name").toString());
			return row;
		}
	}

	/**
	 * Polls for up to 5 seconds, sleeping 10 ms and then running the main looper's pending tasks,
	 * until the list holds exactly the given rows. The final assert turns a timeout into a failure
	 * that shows both counts.
	 */
	private static void idleUntilRows(BaseXListView list, int rows) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (list.items.size() != rows && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(rows, list.items.size());
	}

	@Before
	public void pauseFrames() {
		// Frames only as the clock passes: a window left over from an earlier test must not keep
		// the main looper busy.
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void startLoadsPageOneAfterTheConstructor() throws Exception {
		PagedList list = new PagedList(RuntimeEnvironment.getApplication(), 10, 3);
		// The test sleeps without idling the main looper, so an empty asked list shows that the
		// first load waits for a main-looper task.
		Thread.sleep(200);
		assertTrue(list.asked.isEmpty());

		idleUntilRows(list, 10);
		// Without a layout no row is on screen, so reaching the end never triggers and only page 1
		// is asked for.
		assertEquals(Arrays.asList(1), list.asked);
		assertEquals("1-0", ((Map) list.items.get(0)).get("name"));
	}

	@Test
	public void reachingTheEndAppendsTheNextPage() throws Exception {
		PagedList list = new PagedList(RuntimeEnvironment.getApplication(), 10, 3);
		idleUntilRows(list, 10);

		// Tall enough to show every row: the list's last row is on screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 5000);

		// The 10 rows of page 1 plus the 3 of page 2 make 13. Item 12 is the third row of page 2,
		// so its name is "2-2".
		idleUntilRows(list, 13);
		assertEquals(Arrays.asList(1, 2), list.asked);
		assertEquals("2-2", ((Map) list.items.get(12)).get("name"));
	}

	@Test
	public void anEmptyPageOneShowsTheEmptyView() throws Exception {
		// With no sizes, page 1 has no rows. The loop polls the same way as idleUntilRows until
		// the empty layout becomes visible, then checks that the list itself is hidden.
		PagedList list = new PagedList(RuntimeEnvironment.getApplication());
		long end = System.currentTimeMillis() + 5000;
		while (list.findViewById(R.id.layout_listView).getVisibility() != View.VISIBLE
				&& System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, list.findViewById(R.id.layout_listView).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.xListView).getVisibility());
	}
}
