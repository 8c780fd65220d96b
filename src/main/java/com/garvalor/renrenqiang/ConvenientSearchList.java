/*
 * Paged keyword search results for convenience entries around the user's location. For each page
 * the base list requests, getDataSource builds the area names from Data and calls
 * BaseDataService.searchConvenienceList with the keyword and coordinates. It then shows either
 * layout_listView or the XListView, depending on whether page one is empty. getView picks one of
 * two row layouts from each item's isRange flag. Each row asks for confirmation before calling its
 * mobile number.
 */
package com.garvalor.renrenqiang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;

import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvenientSearchList extends BaseXListView {
	private String nameP;
	private String nameC;
	private String nameA;
	private String keyWord;

	public ConvenientSearchList(Context context, String keyWord) {
		super(context, R.layout.forumpostlist);
		// Items are taken from the results array of each response.
		setArrayName("results");
		super.startRefresh();
		this.keyWord = keyWord;
	}

	@Override
	public JSONObject getDataSource(int pageNum) throws NetConnectionException,
			JSONException {
		int i = Define.CountEveryPage;
		// With Data.isCity set, the province, city and area fields are sent. Otherwise
		// provinceName and cityName are sent with an empty area name.
		if (Data.getInstance().isCity) {
			nameP = Data.getInstance().province;
			nameC = Data.getInstance().city;
			nameA = Data.getInstance().area;
		} else {
			nameP = Data.getInstance().provinceName;
			nameC = Data.getInstance().cityName;
			nameA = "";
		}
		// Each page is requested with a size of 20.
		JSONObject jobj = BaseDataService.searchConvenienceList(nameP, nameC,
				nameA, Data.getInstance().longitude,
				Data.getInstance().latitude, keyWord, pageNum, 20);
		JSONArray results = jobj.getJSONArray("results");
		// An empty first page shows layout_listView and hides the XListView, and any other outcome
		// does the reverse. Both changes are posted to mHandler.
		if (pageNum == 1 && results.length() == 0) {
			mHandler.post(new Runnable() {
				public void run() {
					findViewById(R.id.layout_listView).setVisibility(View.VISIBLE);
					((XListView)layoutMain.findViewById(R.id.xListView)).setVisibility(View.GONE);
				}
			});
		} else {
			mHandler.post(new Runnable() {
				public void run() {
					findViewById(R.id.layout_listView).setVisibility(View.GONE);
					((XListView)layoutMain.findViewById(R.id.xListView)).setVisibility(View.VISIBLE);
				}
			});
		}
		return jobj;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {
		if (position < items.size()) {
			Map map1 = (Map) items.get(position);
			// isRange chooses the layout: "1" gives a compact row with only the name and phone,
			// and "0" gives the full row with address, distance and introduction. For example, an
			// item with isRange "1" and mobile 12345 shows only its name and 12345.
			String isRange = map1.get("isRange").toString();
			final String mobile = map1.get("mobile").toString();
			String convenientName = map1.get("convenientName").toString();
			if (isRange.equals("1")) {
				convertView = inflater.inflate(R.layout.rrq_convenient_tel_view,null);
				TextView tvConvenientT_viewName = (TextView) convertView
						.findViewById(R.id.tvConvenientT_viewName);
				TextView tvConvenientT_viewTel = (TextView) convertView
						.findViewById(R.id.tvConvenientT_viewTel);
				tvConvenientT_viewName.setText(convenientName);
				tvConvenientT_viewTel.setText(mobile);
			}
			if (isRange.equals("0")) {
				convertView = inflater.inflate(
						R.layout.rrq_convenient_list_view, null);
				TextView tvConvenient_viewName = (TextView) convertView
						.findViewById(R.id.tvConvenientL_viewName);
				TextView tvConvenient_viewTel = (TextView) convertView
						.findViewById(R.id.tvConvenientL_viewTel);
				TextView tvConvenient_viewAdd = (TextView) convertView
						.findViewById(R.id.tvConvenientL_viewAdd);
				TextView tvConvenient_viewDistance = (TextView) convertView
						.findViewById(R.id.tvConvenientL_viewDistance);
				TextView tvConvenientL_viewIntroduce = (TextView) convertView
						.findViewById(R.id.tvConvenientL_viewIntroduce);
				String address = map1.get("address").toString();
				String distance = map1.get("distance").toString();
				String introduce = map1.get("introduce").toString();
				// A blank introduce leaves the introduction view with its layout default.
				if (introduce !=null && !introduce.equals("")) {
					tvConvenientL_viewIntroduce.setText(introduce);
				}
				tvConvenient_viewName.setText(convenientName);
				tvConvenient_viewTel.setText(mobile);
				tvConvenient_viewAdd.setText(address);
				tvConvenient_viewDistance.setText(distance);
			}
			// -----------置各按键-----------
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(getContext())
							.setTitle("提示")
							.setMessage("将要拨打电话:" + mobile)
							.setPositiveButton("取消", null)
							.setNegativeButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String phone = mobile;
											Intent phoneIntent = new Intent(
													"android.intent.action.CALL",
													Uri.parse("tel:" + phone));
											getContext().startActivity(
													phoneIntent);
										}
									}).show();
				}
			});
		}
		return convertView;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned result refreshes the list, and result code 22 calls startRefresh once more.
		this.startRefresh();
		if (resultCode == 22) {
			this.startRefresh();
		}
	}
}
