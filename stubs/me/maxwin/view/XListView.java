/*
 * Stand-in for me.maxwin.view.XListView, the outside pull-to-load ListView that no registry
 * serves. Only what BaseXListView uses: it tells its listener when the list shows its last row.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	private IXListViewListener mListener;

	public XListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This fires on every scroll callback while the last row shows, so it can repeat, where
		// the library waits for its footer to be pulled up and released.
		if (mListener != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			mListener.onLoadMore();
		}
	}

	public interface IXListViewListener {
		/** The last row is on screen. */
		void onLoadMore();
	}
}
