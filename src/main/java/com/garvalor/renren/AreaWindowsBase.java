/*
 * Builds a two-level area picker: a column of top-level names from list and, when one is tapped, a
 * second column of entries taken from the same index of subList. Each tap stores the choice in the
 * shared Data singleton, first the province name and then the city id and name. A city tap also
 * reports the city to an optional SelCityImp listener. list and subList must line up by index, and
 * each element of subList must be a List of Maps holding cityName and cityId. The listener is read
 * only when a city row is clicked, so it can be set at any time.
 */
package com.garvalor.renren;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnenix.data.Data;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.garvalor.renrenqiang.R;

import java.util.List;
import java.util.Map;

/**
 * 地区选择窗口
 */
public class AreaWindowsBase extends WindowsBase {
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	/**
	 * Stays null until setSelCityImp is called. City clicks still update Data without it.
	 */
	private SelCityImp mSelCityImp = null;
	List list;
	List subList;
	LayoutInflater factory;
	LinearLayout mianView;
	LinearLayout subView;
	ScrollView subScrollView;
	Animation leftInAnimation;
	Animation rightOutAnimation;

	public AreaWindowsBase(Context context, List list, List subList) {
		super(context);
		this.list = list;
		this.subList = subList;
		factory = LayoutInflater.from(context);
		leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
		rightOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_out);
		// area_act must be added to this window before the findViewById calls below can find
		// mianView, subView and subScrollView. initView runs last because it fills mianView.
		LinearLayout layout = (LinearLayout) factory.inflate(R.layout.area_act, null);
		addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mianView = (LinearLayout) findViewById(R.id.mianView);
		subView = (LinearLayout) findViewById(R.id.subView);
		subScrollView = (ScrollView) findViewById(R.id.subScrollView);
		initView();
	}

	public void setSelCityImp(SelCityImp mSelCityImp) {
		this.mSelCityImp = mSelCityImp;
	}

	public void initView() {
		// Clears earlier rows, so calling initView again rebuilds the list instead of adding
		// duplicates.
		mianView.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			LinearLayout layout = (LinearLayout) factory.inflate(R.layout.area_model, null);
			// The click handler reads this index back to pick the sub-list. Tapping the third row
			// (tag 2) shows subList.get(2).
			layout.setTag(i);
			mianView.addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			TextView Name = (TextView) layout.findViewById(R.id.Name);
			final String name = list.get(i).toString();
			Name.setText(name);
			layout.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					Data.getInstance().provinceName = name;

					int tag = (Integer) v.getTag();
					List slist = (List) subList.get(tag);

					// The city panel slides in and is refilled on every province tap, so only the
					// latest province's cities are shown.
					subScrollView.startAnimation(leftInAnimation);
					subScrollView.setVisibility(View.VISIBLE);
					subView.removeAllViews();
					for (int k = 0; k < slist.size(); k++) {
						Map map = (Map) slist.get(k);
						String subName = map.get("cityName").toString();
						LinearLayout layout = (LinearLayout) factory.inflate(R.layout.area_model, null);
						subView.addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						TextView Name = (TextView) layout.findViewById(R.id.Name);

						Name.setText(subName);

						// cityId is parsed from its string form, so a non-numeric value throws
						// NumberFormatException while the city rows are built.
						final int citykey = new Integer(map.get("cityId").toString());
						final String cityname = map.get("cityName").toString();
						layout.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mSelCityImp != null) {
									mSelCityImp.selCity(citykey, cityname);
								}
								// Data is updated whether or not a listener was set.
								Data.getInstance().citykey = citykey;
								Data.getInstance().cityName= cityname;
							}
						});

					}

				}
			});
		}

	}

	/**
	 * Callback for a city choice. It receives the same id and name that are written to Data.
	 */
	public interface SelCityImp {

		void selCity(int cityId, String cityName);

	}

}
