/*
 * A paged list of the user's coupons of one type, fetched from BaseDataService.myCouponList and
 * shown as cards on top of BaseXListView. getDataSource supplies one page and reads the results
 * array that the constructor names. It also switches between the empty-state layout and the list
 * through posts to mHandler. getView sets each card's price text from type, its visibility from
 * state and its background from category. Its use, give and comment buttons start activities for
 * result on the host Activity, so that screen's onActivityResult follows each one. startByType
 * changes the type and refreshes.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsList extends BaseXListView {
	/**
	 * Sent to myCouponList as the coupon type; set by the constructor and replaced by startByType.
	 */
	private int couponstype;
	/**
	 * Made on the thread that builds this view, so the visibility changes posted in getDataSource
	 * run there.
	 */
	private Handler mHandler = new Handler();
	
	public CouponsList(Context context, int couponstype) {
		super(context, R.layout.forumpostlist);
		setArrayName("results");
		
		this.couponstype = couponstype;
		// Construction alone starts the first load, so the host only has to add the view.
		setShowProcess(true);
		super.startRefresh();
	}

	@Override
	public JSONObject getDataSource(int index) throws NetConnectionException,
			JSONException {
		// Page size comes from Define.CountEveryPage; index is the page number, with 1 as the
		// first page as the check below assumes.
		int count = Define.CountEveryPage;
		JSONObject jobj = BaseDataService.myCouponList(Data.getInstance().userId, couponstype, index, count);
		// A reply without a results key makes getJSONArray throw JSONException, which propagates
		// out of this method.
		JSONArray results = jobj.getJSONArray("results");
			
		// Only an empty first page shows the empty-state layout; for example, page 2 with 0
		// results takes the else branch and keeps the list visible.
		if(index == 1 && results.length() == 0){//第一页未获取到数据
			mHandler.post(new Runnable() {
                public void run() {
                    findViewById(R.id.layout_listView).setVisibility(View.VISIBLE);
					((XListView)layoutMain.findViewById(R.id.xListView)).setVisibility(View.GONE);
                }
            });
		}
		else{
			mHandler.post(new Runnable() {
                public void run() {
                    findViewById(R.id.layout_listView).setVisibility(View.GONE);
					((XListView)layoutMain.findViewById(R.id.xListView)).setVisibility(View.VISIBLE);
                }
            });
		}
		// The whole reply object is returned, not just the array.
		return jobj;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {
		// A position at or past items.size() returns the passed convertView unchanged.
		if(position < items.size()){
			// A new card is inflated on every call; convertView is not reused for recycling.
			convertView = inflater.inflate(R.layout.rrq_coupons_view_new, null);
			LinearLayout layout_img1 = (LinearLayout)convertView.findViewById(R.id.layoutCouponsViewN_img1);
			LinearLayout layout_img3= (LinearLayout)convertView.findViewById(R.id.layoutCouponsViewN_img3);
			TextView tvCouponsViewN_price = (TextView)convertView.findViewById(R.id.tvCouponsViewN_price);
			TextView tvCouponViewN_name = (TextView)convertView.findViewById(R.id.tvCouponViewN_name);
			TextView tvCouponsViewN_introduce = (TextView)convertView.findViewById(R.id.tvCouponsViewN_introduce);
			TextView tvCouponsViewN_address = (TextView)convertView.findViewById(R.id.tvCouponsViewN_address);
			LinearLayout layout_date = (LinearLayout)convertView.findViewById(R.id.layoutCouponsViewN_date);
			TextView tvCouponsViewN_timeS = (TextView)convertView.findViewById(R.id.tvCouponsViewN_timeS);
			TextView tvCouponsViewN_timeE = (TextView)convertView.findViewById(R.id.tvCouponsViewN_timeE);			
			LinearLayout layout_dateUse = (LinearLayout)convertView.findViewById(R.id.layoutCouponsViewN_dateUse);
			TextView tvCouponsViewN_timeUse= (TextView)convertView.findViewById(R.id.tvCouponsViewN_timeUse);
			final ImageView ivCouponsViewN_used = (ImageView)convertView.findViewById(R.id.ivCouponsViewN_used);
			LinearLayout layout_bottom = (LinearLayout)convertView.findViewById(R.id.layoutCouponsViewN_bottom);
			LinearLayout layout_pay = (LinearLayout)convertView.findViewById(R.id.layoutCouponsViewN_pay);
			LinearLayout layout_give = (LinearLayout)convertView.findViewById(R.id.layoutCouponsViewN_give);
			LinearLayout layout_use = (LinearLayout)convertView.findViewById(R.id.layoutCouponsViewN_use);
			LinearLayout layout_comment = (LinearLayout)convertView.findViewById(R.id.layoutCouponsViewN_comment);
			
			@SuppressWarnings("unchecked")
			final Map<String, Object> map = (Map<String, Object>) items.get(position);
			// These keys are required: a missing one makes map.get return null and toString throw
			// NullPointerException.
			final String uniqueCode = map.get("uniqueCode").toString();
			final String couponId = map.get("couponId").toString();
			final String shopId = map.get("shopId").toString();
			final String shopName = map.get("shopName").toString();
			String instruction = map.get("instruction").toString();
			String shopAddress = map.get("shopAddress").toString();
			String fullCutPtice = map.get("fullCutPtice").toString();
			String price = map.get("price").toString();
			String startDate = map.get("startDate").toString();
			String endDate = map.get("endDate").toString();
			// The numeric fields are parsed with the Integer constructor, so non-numeric text
			// throws NumberFormatException.
			int category = new Integer(map.get("category").toString());
			int state =  new Integer(map.get("state").toString());
			int type =  new Integer(map.get("type").toString());
				
			tvCouponViewN_name.setText(shopName);
			tvCouponsViewN_introduce.setText(instruction);
			tvCouponsViewN_address.setText(shopAddress);
			tvCouponsViewN_timeS.setText(startDate);
			tvCouponsViewN_timeE.setText(endDate);
			// Types other than 1 to 3 leave the price text as the layout sets it. Example: type 2
			// with fullCutPtice 100 and price 20 shows two lines, the first holding 100 and the
			// second holding 20.
			if(type==1){ // discount coupon
				tvCouponsViewN_price.setText(price+"\u6298");
			}
			if(type==2){ // spend-threshold reduction coupon
				tvCouponsViewN_price.setText("\u6ee1"+fullCutPtice+"\n\u51cf"+price);
			}
			if(type==3){ // free coupon
				tvCouponsViewN_price.setText("\u514d\u8d39\u5238");
			}
			
			// Each state sets its own visibility; a state outside 1 to 3 keeps the inflated
			// defaults.
			if(state==1){// unused
				layout_date.setVisibility(View.VISIBLE);
				layout_dateUse.setVisibility(View.GONE);
				ivCouponsViewN_used.setVisibility(View.GONE);
				layout_bottom.setVisibility(View.VISIBLE);
				layout_pay.setVisibility(View.VISIBLE);
				layout_comment.setVisibility(View.GONE);
			}
			if(state==2){// used: show use date and offer commenting if not yet done
				layout_date.setVisibility(View.GONE);
				layout_dateUse.setVisibility(View.VISIBLE);
				// useDate is read only for used coupons, so only state 2 requires it.
				tvCouponsViewN_timeUse.setText(map.get("useDate").toString());
				
				ivCouponsViewN_used.setVisibility(View.VISIBLE);
				ivCouponsViewN_used.setImageResource(R.drawable.coupon_used);
			
				// isComment is optional; a missing or empty value leaves the bottom bar as
				// inflated.
				if(map.get("isComment") != null && !map.get("isComment").toString().equals("")){
					int isComment = new Integer(map.get("isComment").toString());
					if(isComment==1){ // already commented
						layout_bottom.setVisibility(View.GONE);
					}
					if(isComment==0){ // not commented yet
						layout_bottom.setVisibility(View.VISIBLE);
						layout_pay.setVisibility(View.GONE);
						layout_comment.setVisibility(View.VISIBLE);
					}
				}
			}
			if(state==3){// expired
				layout_date.setVisibility(View.VISIBLE);
				layout_dateUse.setVisibility(View.GONE);
				ivCouponsViewN_used.setVisibility(View.VISIBLE);
				ivCouponsViewN_used.setImageResource(R.drawable.coupons_passed);
				layout_bottom.setVisibility(View.GONE);
			}
			
			// background images by coupon category
			if(category==1){
				// Each category 1 to 5 picks a matching pair of left and right backgrounds; any
				// other value keeps the layout's own.
				layout_img1.setBackgroundResource(R.drawable.coupon_11);
				layout_img3.setBackgroundResource(R.drawable.coupon_13);
			}
			if(category==2){
				layout_img1.setBackgroundResource(R.drawable.coupon_21);
				layout_img3.setBackgroundResource(R.drawable.coupon_23);
			}
			if(category==3){
				layout_img1.setBackgroundResource(R.drawable.coupon_31);
				layout_img3.setBackgroundResource(R.drawable.coupon_33);
			}
			if(category==4){
				layout_img1.setBackgroundResource(R.drawable.coupon_41);
				layout_img3.setBackgroundResource(R.drawable.coupon_43);
			}
			if(category==5){
				layout_img1.setBackgroundResource(R.drawable.coupon_51);
				layout_img3.setBackgroundResource(R.drawable.coupon_53);
			}
			
			// use coupon
			layout_use.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// CreateUse receives only the coupon's uniqueCode.
					intent.putExtra("uniqueCode", uniqueCode);
					intent.setClass(getContext(),  CreateUse.class);
					((Activity) getContext()).startActivityForResult(intent, 0);
				}
			});
			
			// give coupon away
			layout_give.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onClick(View v) {
					// This item's whole map becomes the single element of the list extra sent to
					// Give.
					List list = new ArrayList<String>();
					list.add(map);
					Intent intent = new Intent();
			    	intent.putStringArrayListExtra("list", (ArrayList<String>)list);
					intent.setClass(getContext(),  Give.class);
					((Activity) getContext())
					.startActivityForResult(intent, 0);
				}
			});
			
			// comment on shop
			layout_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// These three keys are the extras CouponsComment reads in onCreate.
					intent.putExtra("shopName",   shopName);
					intent.putExtra("shopId", shopId);
					intent.putExtra("couponId", couponId);
					intent.setClass(getContext(),  CouponsComment.class);
					((Activity) getContext()).startActivityForResult(intent, 0);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Reloads the list for the given coupon type.
	 * @param couponstype
	 */
	public void startByType(int couponstype){
		// The field is set before the refresh so the reload requests the new type.
		this.couponstype = couponstype;
		startRefresh();
	}
}
