/*
 * Builds a focusable popup whose content is a ListView over the given list, one row per item, with
 * each row tap passed to the caller's listener.
 */
package com.garvalor.renren;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garvalor.renrenqiang.R;

import java.util.List;

/**
 * A drop-down list of items (their toString()). A tap calls the listener, which closes the window
 * itself; a tap outside closes it too.
 */
public class SpinerPopWindow<T> extends PopupWindow {

	public SpinerPopWindow(Context context, List<T> list, AdapterView.OnItemClickListener clickListener) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		ListView listview = (ListView) view.findViewById(R.id.listview);
		listview.setAdapter(new ArrayAdapter<T>(context, R.layout.spiner_item_layout, R.id.tv_name, list));
		listview.setOnItemClickListener(clickListener);
		setContentView(view);
		// Only the height is set here; the width is left to whoever shows the window.
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable lets the window take touches and the back key while it is open.
		setFocusable(true);
		// A background lets a tap outside the window close it.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
