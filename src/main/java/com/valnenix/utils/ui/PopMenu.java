/*
 * Wraps a focusable PopupWindow holding a ListView whose adapter is backed by the items list, so
 * addItems only appends to that list and notifies the adapter. The window is built once and reused
 * on every showAsDropDown. Items accumulate across calls for the life of the PopMenu.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garvalor.renrenqiang.R;
import com.valnenix.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A drop-down menu of text items under a view; picking one closes it and tells the listener its
 * index.
 */
public class PopMenu {

	private final List<String> items = new ArrayList<String>();
	private final ArrayAdapter<String> adapter;
	private final PopupWindow popupWindow;
	private OnItemClickListener listener;

	public PopMenu(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		// Each row inflates pomenu_item and puts its string into the textView inside it.
		adapter = new ArrayAdapter<String>(context, R.layout.pomenu_item, R.id.textView, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The window is dismissed first, then the listener gets the position. That
				// position is the item's index in the order items were added.
				popupWindow.dismiss();
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		// A fixed 140 dp wide and as tall as its content. Passing true makes it focusable, so it
		// takes focus while open.
		popupWindow = new PopupWindow(view, DensityUtil.dip2px(context, 140),
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the menu close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	public void addItems(String[] names) {
		// Appends after any existing items, so calling it twice adds the names twice.
		items.addAll(Arrays.asList(names));
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void showAsDropDown(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	public interface OnItemClickListener {
		void onItemClick(int index);
	}
}
