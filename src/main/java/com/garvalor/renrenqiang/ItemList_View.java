/*
 * A paged shop list built on BaseXListView. The constructor stores the filter values and starts a
 * refresh. The base class then calls getDataSource for each page and getView for each row of the
 * items it holds. getDataSource takes the province and city from the shared Data singleton,
 * fetches one page from BaseDataService, and uses mHandler to switch between an empty-result
 * message and the list. Each row shows the shop's first image and its text fields, and a tap opens
 * ItemDetails with the shop id and category.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemList_View extends BaseXListView {
	
	private String nameP;
	private String nameC;
	private int itemtype=1;
	private int type = 1;
	private String keyword = "";
	/**
	 * Defaults to 0 here, but the constructor always overwrites it.
	 */
	private int typeDistance = 0;
	private String category;

	/**
	 * 1、XListView；
	 * 2、获取数据
	 * 3、XListView布局；
	 * 4、设置整个条目的内容；
	 * 5、将该条目添加到XListView上；
	 */
	public ItemList_View(Context context,int type,int typeDistance,String keyword,String category) {
		// The forumpostlist layout must contain layout_listView, text_listView and xListView,
		// because getDataSource looks them up.
		super(context, R.layout.forumpostlist);

		// Names the array in each page response that holds the rows; getDataSource reads the same
		// key for its empty check.
		super.setArrayName("results");
		
		this.type = type;
		this.keyword = keyword;
		this.category = category;
		
		this.typeDistance = typeDistance;
		
		// The refresh starts only after every filter field is set, because getDataSource reads
		// them.
		super.startRefresh();
		
	}
	
	/**
	 * All view changes here are posted through mHandler rather than made directly, so the
	 * visibility switch runs on the handler's thread.
	 */
	@Override
	public JSONObject getDataSource(int pageNum) throws NetConnectionException, JSONException {
		int pageSize = Define.CountEveryPage;
		
		// When isCity is set, the province and city fields of Data are sent; otherwise the
		// provinceName and cityName fields are sent.
		if(Data.getInstance().isCity){
			nameP=Data.getInstance().province;
			nameC=Data.getInstance().city;
		}else{
			nameP=Data.getInstance().provinceName;
			nameC=Data.getInstance().cityName;
		}
		
		JSONObject jobj = BaseDataService.shopList(nameP, nameC, Data.getInstance().latitude, Data.getInstance().longitude,
				type,typeDistance, keyword, category,pageNum, pageSize);
		
		//将显示的商家数据为空判断加入
		JSONArray results = jobj.getJSONArray("results");
		
		// Only an empty first page shows the message. An empty later page falls to the else
		// branch, which keeps the list visible.
		if(pageNum==1 && results.length()==0){
			mHandler.post(new Runnable() {
				public void run() {
					View view = (View)findViewById(R.id.layout_listView);
					view.setVisibility(View.VISIBLE);
					TextView text_listView=(TextView)view.findViewById(R.id.text_listView);
					text_listView.setText("没有找到商家信息..");
					text_listView.setTextSize(16);
					XListView xListView = (XListView) findViewById(R.id.xListView);
					xListView.setVisibility(View.GONE);
				}
			});
		}else{
			//添加到handler中显示
			mHandler.post(new Runnable() {
				public void run() {
					findViewById(R.id.layout_listView).setVisibility(View.GONE);
					XListView xListView = (XListView) findViewById(R.id.xListView);
					xListView.setVisibility(View.VISIBLE);
				}
			});
		}
		return jobj;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent,LayoutInflater inflater) {
		// For a position past the loaded items, it returns whatever view was passed in, which may
		// be null.
		if(position>=items.size())
			return convertView;
		// A new row is inflated on every call, so a passed-in view is never reused.
		convertView = (LinearLayout) factory.inflate(R.layout.rrq_item_view, null);
		Map itemData = (Map) items.get(position);
		// Every key must be present in the row map, or toString on the missing value throws.
		final String shopId = itemData.get("shopId").toString();
		String img = itemData.get("img").toString();
		String shopName = itemData.get("shopName").toString();
		String couponNum = itemData.get("couponNum").toString();
		String address = itemData.get("address").toString();
		String distance = itemData.get("distance").toString();
		
		ImageView ivItemView_img=(ImageView)convertView.findViewById(R.id.ivItemView_img);
		TextView tvItemView_shopName=(TextView)convertView.findViewById(R.id.tvItemView_shopName);
		TextView tvItemView_num=(TextView)convertView.findViewById(R.id.tvItemView_num);
		TextView tvItemView_address=(TextView)convertView.findViewById(R.id.tvItemView_address);
		TextView tvItemView_distance=(TextView)convertView.findViewById(R.id.tvItemView_distance);

		// Only the first image of a comma-separated list is shown. Example: an img of
		// "a.jpg,b.jpg" gives arr[0] "a.jpg"; an img with no comma is used whole.
		String[] arr = img.split("\\,");//用,分割  
		if(img.indexOf(",")==-1){
			try {
				// The path is relative and gets Define.BASEADDR1 prepended; a load error is only
				// logged.
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+img, ivItemView_img,Define.getDisplayImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+arr[0], ivItemView_img,Define.getDisplayImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		tvItemView_shopName.setText(shopName);
		tvItemView_num.setText(couponNum);
		tvItemView_address.setText(address);
		tvItemView_distance.setText(distance);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("shopId", shopId);
				intent.putExtra("category", category);
				intent.setClass(getContext(), ItemDetails.class);
				// Requires that this view was created with an Activity context, as ItemList does.
				Activity ac=(Activity)getContext();
				ac.startActivity(intent);
			}
		});
		
		return convertView;
	}

}
