/*
 * Lists the user's messages page by page and opens one in NoticeListDetails when tapped. Each page
 * comes from messgeList, and the fetch also switches between the list and a placeholder layout
 * depending on whether the first page is empty. Unread rows, where isRead is "0", show a marker.
 * The detail screen is started for a result on the hosting Activity, so its return triggers a
 * reload.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class NoticeList extends BaseXListView{

	public NoticeList(Context context) {
		super(context, R.layout.forumpostlist);
		setArrayName("results");
		super.startRefresh();
	}
	@Override
	public JSONObject getDataSource(int pageIndex)throws NetConnectionException, JSONException {
		int countInEveryPage = Define.CountEveryPage;
		// Asks for 20 items per page.
		JSONObject jobj = BaseDataService.messgeList(Data.getInstance().userId, pageIndex, 20);
		JSONArray results=jobj.getJSONArray("results");
		// an empty first page shows the placeholder layout instead of the list
		if(pageIndex!=1 || results.length()!=0){
			// Visibility changes are posted to mHandler instead of being applied here, so they run
			// on the handler's thread rather than on whatever thread runs this fetch.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.layout_listView).setVisibility(View.GONE);
					XListView xListView=(XListView)layoutMain.findViewById(R.id.xListView);
					xListView.setVisibility(View.VISIBLE);
				}
			});
		}else{
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.layout_listView).setVisibility(View.VISIBLE);
					XListView xListView=(XListView)layoutMain.findViewById(R.id.xListView);
					xListView.setVisibility(View.GONE);
				}
			});
		}
		return jobj;
	}
	@Override
	public View getView(int index, View convertView, ViewGroup parent,LayoutInflater inflater) {
		final int positi = index;
		View img = convertView;
		if (positi < items.size()) {
			img = inflater.inflate(R.layout.rrq_notice_list, null);
			TextView tvNotice_listTitle = (TextView) img.findViewById(R.id.tvNotice_listTitle);
			TextView tvNotice_listContent = (TextView) img.findViewById(R.id.tvNotice_listContent);
			TextView tvNotice_listDate = (TextView) img.findViewById(R.id.tvNotice_listDate);
			TextView tvNotice_listRead = (TextView) img.findViewById(R.id.tvNotice_listRead);
			
			@SuppressWarnings("unchecked")
			final Map<String, String> map = (Map<String, String>) items.get(positi);
			final String messageId=map.get("messageId").toString();
			String title=map.get("title").toString();
			String content=map.get("content").toString();
			String createDate=map.get("createDate").toString();
			String isRead=map.get("isRead").toString();
			// Only the exact string "0" shows the unread marker; any other value hides it.
			if(isRead.equals("0")){
				tvNotice_listRead.setVisibility(View.VISIBLE);
			}else{
				tvNotice_listRead.setVisibility(View.GONE);
			}
			tvNotice_listTitle.setText(title);
			tvNotice_listContent.setText(content);
			tvNotice_listDate.setText(createDate);
				
			img.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The launch below casts this list's context to Activity, so the context must
					// be one. Request code 0 makes that Activity's onActivityResult run when the
					// detail screen closes.
					Intent intent = new Intent() ;
					intent.putExtra("messageId", messageId);
	                intent.setClass(getContext(), NoticeListDetails.class);
	                ((Activity) getContext()).startActivityForResult(intent,0);	
				}
			});
		}
		return img;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		startRefresh();
	}
	
	
}
