/*
 * Paged list of convenience entries for one category near the user's location. For each page the
 * base list asks for, getDataSource queries BaseDataService with the area names and coordinates
 * from Data plus the stored category id. It then shows either the XListView or the view with id
 * layout_listView, depending on whether the first page came back empty. getView inflates one row
 * per item, and tapping a row asks for confirmation before placing a call to its mobile number.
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

public class ConvenientList extends BaseXListView {
	private String nameP;
	private String nameC;
	private String nameA;
	private String convenientSortId;

	public ConvenientList(Context context, String convenientSortId) {
		super(context, R.layout.forumpostlist);
		// Rows are read from the results array of each page response.
		setArrayName("results");
		super.startRefresh();
		this.convenientSortId = convenientSortId;
	}

	@Override
	public JSONObject getDataSource(int pageNum) throws NetConnectionException,
			JSONException {
		// The page size for every request comes from Define.CountEveryPage.
		int pageSize = Define.CountEveryPage;
		// When Data.isCity is set, the province, city and area fields are sent. Otherwise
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
		JSONObject jobj = BaseDataService.convenienceList(nameP, nameC, nameA,
				Data.getInstance().longitude, Data.getInstance().latitude,
				convenientSortId, pageNum, pageSize);
		JSONArray results = jobj.getJSONArray("results");
		// Only an empty first page shows layout_listView and hides the XListView. An empty later
		// page, or any non-empty page, shows the XListView again. Both changes are posted to
		// mHandler instead of being applied to the views directly.
		if (pageNum == 1 && results.length() == 0) {
			mHandler.post(new Runnable() {
				public void run() {
					findViewById(R.id.layout_listView).setVisibility(View.VISIBLE);
					((XListView)layoutMain.findViewById(R.id.xListView)).setVisibility(View.GONE);
				}
			});
		}else{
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
		// A position at or beyond items.size() returns convertView unchanged.
		if (position < items.size()) {
			convertView = inflater.inflate(R.layout.rrq_convenient_list_view,
					null);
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
			Map map1 = (Map) items.get(position);
			String convenientName = map1.get("convenientName").toString();
			final String mobile = map1.get("mobile").toString();
			String address = map1.get("address").toString();
			String distance = map1.get("distance").toString();
			String introduce = map1.get("introduce").toString();
			// An empty introduce leaves the introduction view with its layout default.
			if (introduce != null && !introduce.equals("")) {
				tvConvenientL_viewIntroduce.setText(introduce);
			}
			tvConvenient_viewName.setText(convenientName);
			tvConvenient_viewTel.setText(mobile);
			tvConvenient_viewAdd.setText(address);
			tvConvenient_viewDistance.setText(distance);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every returned result triggers a refresh, and a result code of 22 calls startRefresh a
		// second time.
		this.startRefresh();
		if (resultCode == 22) {
			this.startRefresh();
		}
	}
}
