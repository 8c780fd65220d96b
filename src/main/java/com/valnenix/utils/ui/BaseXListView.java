/*
 * Each load runs getDataSource on a new thread and hands the parsed rows back through mHandler, so
 * items, page, loading and hasMore change only on the handler's thread. A generation number taken
 * when a load starts is checked when its rows arrive, so a refresh causes any page still in flight
 * to be dropped. Subclasses supply the data and the row views, and the adapter reads items
 * directly.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garvalor.renrenqiang.R;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paged list. The layout holds the XListView xListView and the empty view layout_listView (with
 * its text text_listView). Pages are numbered from 1; each comes from getDataSource on a worker
 * thread, its rows are the JSON array named by setArrayName, and they are appended on the main
 * thread. When the list shows its last row the next page is asked for, until a page comes back
 * empty. An empty page 1 shows the empty view instead of the list.
 */
public abstract class BaseXListView extends LinearLayout {

	/** The rows loaded so far, each a Map from JsonUtils. */
	protected List items = new ArrayList();
	/**
	 * Created on the looper of the thread that builds the view. Every page result and spinner
	 * change is posted here.
	 */
	protected Handler mHandler = new Handler();
	protected LayoutInflater factory;
	protected View layoutMain;

	private XListView xListView;
	private BaseAdapter adapter;
	private ProgressDialogEx progressDlgEx;
	private String arrayName;
	private boolean showProcess = false;

	/** The last page shown. */
	private int page = 0;
	private boolean loading = false;
	private boolean hasMore = false;
	/** Counts refreshes, so that the pages of an earlier refresh are dropped. */
	private int generation = 0;

	public BaseXListView(Context context, int layout) {
		super(context);
		factory = LayoutInflater.from(context);
		// The inflated layout must contain the xListView and layout_listView ids, which later code
		// looks up.
		layoutMain = factory.inflate(layout, null);
		addView(layoutMain, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Shares mHandler, so spinner show and dismiss calls are queued in the same order as page
		// results.
		progressDlgEx = new ProgressDialogEx(context, mHandler);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Row views come from the subclass's four-argument getView, which is given the
				// shared inflater.
				return BaseXListView.this.getView(position, convertView, parent, factory);
			}
		};
		xListView = (XListView) layoutMain.findViewById(R.id.xListView);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onLoadMore() {
				// Blocks a second request while one is pending and stops asking once a page has
				// come back empty. Because page is the last page shown, this asks for the one
				// after it.
				if (!loading && hasMore) {
					load(page + 1);
				}
			}
		});
	}

	/** The key of the rows' array in each page's answer. */
	public void setArrayName(String arrayName) {
		this.arrayName = arrayName;
	}

	/** Whether a waiting spinner shows while a page loads. */
	public void setShowProcess(boolean showProcess) {
		this.showProcess = showProcess;
	}

	/**
	 * Loads page 1 again, replacing the rows. Posted, so a subclass may call it in its constructor
	 * and set its fields afterwards.
	 */
	public void startRefresh() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Raising generation before the load makes showPage drop any earlier page still in
				// flight, even though loading may still be true.
				generation++;
				load(1);
			}
		});
	}

	/** One page of the list, numbered from 1. Called on a worker thread. */
	public abstract JSONObject getDataSource(int page) throws NetConnectionException, JSONException;

	public abstract View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void load(final int pageNum) {
		// The generation is captured on the calling thread so that the worker's result can be
		// matched against it later.
		final int gen = generation;
		// Set before the thread starts, so onLoadMore cannot start a second load in between.
		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (showProcess) {
					// The spinner is posted rather than shown directly, because this runs on the
					// worker thread.
					progressDlgEx.simpleModeShowHandleThread();
				}
				List rows = null;
				try {
					// A network or JSON failure leaves rows null. So does an answer without the
					// arrayName key, because getJSONArray throws JSONException.
					rows = JsonUtils.parseJsonArray(getDataSource(pageNum).getJSONArray(arrayName));
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Placed in finally so the spinner also closes when the page fails.
					if (showProcess) {
						progressDlgEx.closeHandleThread();
					}
				}
				// Copied to a final local so the posted Runnable can capture it.
				final List pageRows = rows;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showPage(gen, pageNum, pageRows);
					}
				});
			}
		}).start();
	}

	/** rows is null when the page could not be had: the list stays as it was. */
	private void showPage(int gen, int pageNum, List rows) {
		// A result from before the latest refresh is ignored and leaves loading alone, since the
		// newer load now owns that flag.
		if (gen != generation) {
			return;
		}
		loading = false;
		// A failed page leaves items and page unchanged but clears loading. If hasMore was already
		// true, the next scroll to the end retries the same page.
		if (rows == null) {
			return;
		}
		// Page 1 replaces the rows and chooses between the list and the empty view. Later pages
		// only append.
		if (pageNum == 1) {
			items.clear();
			boolean empty = rows.isEmpty();
			layoutMain.findViewById(R.id.layout_listView).setVisibility(empty ? View.VISIBLE : View.GONE);
			xListView.setVisibility(empty ? View.GONE : View.VISIBLE);
		}
		items.addAll(rows);
		page = pageNum;
		// An empty page ends paging. With 3 full pages, page 4 comes back empty, hasMore turns
		// false and onLoadMore stops asking.
		hasMore = !rows.isEmpty();
		adapter.notifyDataSetChanged();
	}
}
