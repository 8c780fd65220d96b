/*
 * Shows one shop's details, its coupons and its latest comments, using the shopId and category
 * extras of the launching intent. onCreate starts three worker threads: showCouponsList first
 * starts showComment's thread and then its own, and show starts the third. Each thread makes a
 * blocking BaseDataService call, acts only when the JSON "code" is 100, and posts view updates to
 * mHandler so they run on the main thread. The threads run in parallel, so their updates can
 * arrive in any order. A successful coupon claim in showGetCoupon calls showCouponsList again,
 * which refreshes both the coupons and the comments.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetails extends Activity{
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * the worker threads touch views on the main thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Inflates one row layout per coupon and one per comment.
	 */
	private LayoutInflater factory;
	
	private LinearLayout layoutItemD_all;
	private LinearLayout layoutItemD_shop;
	private LinearLayout layoutItemDetails_image;
	private TextView tvItemDetails_shopName;
	private TextView tvItemDetails_shopContent;
	private TextView tvItemDetails_shopAdd;
	private LinearLayout layoutItemD_main;
	
	/**
	 * Used only by showComment, which shows it before its request and closes it afterwards.
	 */
	private ProgressDialogEx progressDlgEx;
	
	/**
	 * Both extras are read once in onCreate and passed unchanged to every service call and to
	 * ShopCommentMore; a missing extra stays null.
	 */
	private String category;
	private String shopId;
	private TextView tvItemD_empty;
	private ImageView ivItemDetails_tel;
	
	
	private LinearLayout layoutItemD_bottom;
	private LinearLayout layoutItemD_comment;
	
	
	/**
	 * Written on the main thread by show() only when the shop data has a non-empty phone, and read
	 * by the call button's listener.
	 */
	private String phoneNO;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before any findViewById call below, or those lookups would
		// return null.
		setContentView(R.layout.rrq_item_details);
		factory = LayoutInflater.from(this);
		
		
		// Given mHandler because showComment shows and closes this dialog from a worker thread.
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		
		category = getIntent().getStringExtra("category");
		shopId = getIntent().getStringExtra("shopId");
		
		layoutItemD_all = (LinearLayout) findViewById(R.id.layoutItemD_all);
		
		
		layoutItemD_shop = (LinearLayout) findViewById(R.id.layoutItemD_shop);
		layoutItemDetails_image = (LinearLayout) findViewById(R.id.layoutItemDetails_image);
		tvItemDetails_shopName = (TextView) findViewById(R.id.tvItemDetails_shopName);
		tvItemDetails_shopContent = (TextView) findViewById(R.id.tvItemDetails_shopContent);
		tvItemDetails_shopAdd = (TextView) findViewById(R.id.tvItemDetails_shopAdd);
		tvItemD_empty = (TextView) findViewById(R.id.tvItemD_empty);
		layoutItemD_main = (LinearLayout) findViewById(R.id.layoutItemD_main);
		
		layoutItemD_bottom = (LinearLayout) findViewById(R.id.layoutItemD_bottom);
		layoutItemD_comment = (LinearLayout) findViewById(R.id.layoutItemD_comment);
		
		ImageView ivItemDetails_back = (ImageView) findViewById(R.id.ivItemDetails_back);
		ivItemDetails_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ivItemDetails_tel= (ImageView) findViewById(R.id.ivItemDetails_tel);
		ivItemDetails_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneNO;
				Intent intent = new Intent();  
				// ACTION_CALL dials at once instead of opening the dialer, which Android allows
				// only with the CALL_PHONE permission.
				intent.setAction("android.intent.action.CALL");  
				// Reads the field set by show(), not the unused local above.
				intent.setData(Uri.parse("tel:"+ phoneNO));  
				startActivity(intent);
			}
		});
		
		LinearLayout layoutItemD_commentMore = (LinearLayout) findViewById(R.id.layoutItemD_commentMore);
		layoutItemD_commentMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("shopId", shopId);
				intent.setClass(ItemDetails.this, ShopCommentMore.class);
				// Opens the full comment list for this shop with request code 0.
				startActivityForResult(intent, 0);
			}
		});
		
		// The comment and coupon requests start first and the shop request last, but all three run
		// concurrently.
		showCouponsList();
		show();
	}
	
	
	private void show(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A blocking network call, which is why it runs on this worker thread and not
					// on the main thread.
					JSONObject jsobj = BaseDataService.shopDtl(shopId);
					// For any other code the shop section is left as the layout defines it;
					// exceptions are only printed.
					if (jsobj.getInt("code") == 100){
						final JSONObject results = jsobj.getJSONObject("results");

						mHandler.post(new Runnable() {
							
							@Override
							public void run() {					
								// The shop section becomes visible only after a successful
								// response.
								layoutItemD_shop.setVisibility(View.VISIBLE);
								Map <String, Object> map = JsonUtils.parseJson(results);
								
								String img = map.get("img").toString();
								String shopName = map.get("shopName").toString();
								String introduce = map.get("introduce").toString();
								String address = map.get("address").toString();
								String phone = map.get("phone").toString();
								// An empty phone hides the call button, so phoneNO is only set
								// when there is a number to dial.
								if(phone == null || phone.equals("")){
									ivItemDetails_tel.setVisibility(View.GONE);
								}else{
									phoneNO = map.get("phone").toString();
									ivItemDetails_tel.setVisibility(View.VISIBLE);
								}
								
								tvItemDetails_shopName.setText(shopName);
								tvItemDetails_shopContent.setText(introduce);
								tvItemDetails_shopAdd.setText(address);
								
								// The item listener has an empty body, so tapping a banner image
								// does nothing.
								BannerDetails bannerD = new BannerDetails(ItemDetails.this, new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
									}
								});
								
								// img holds comma-separated paths; for "a.jpg,b.jpg" the loop adds
								// two images, Define.BASEADDR1 + "a.jpg" and Define.BASEADDR1 +
								// "b.jpg", in that order.
								String[] arr = img.split("\\,");
								for(int j=0;j<arr.length;j++){
									final String image = arr[j];
									bannerD.addImage(Define.BASEADDR1+ image);
								}
								// The width and height are MATCH_PARENT; each call adds another
								// banner, and show runs only once from onCreate.
								layoutItemDetails_image.addView(bannerD,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
								// Called after every image has been added to the banner.
								bannerD.refresh();	
							}
						});
					}
				}catch (NetConnectionException e){
					e.printStackTrace();
				}catch (JSONException e){
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	

	
	
	private void showCouponsList(){
		
		// Because comments are fetched here, every coupon reload, including the one after a claim,
		// also reloads the comments.
		showComment();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Sends the user id from the Data singleton, so each returned coupon's
					// isReceive flag applies to the current user.
					JSONObject jsobj = BaseDataService.shopCouponDtl(Data.getInstance().userId, shopId, category);
					
					if (jsobj.getInt("code") == 100){
						JSONArray results = jsobj.getJSONArray("results");
						final List list = JsonUtils.parseJsonArray(results);
						
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// An empty list shows the placeholder text and hides the coupon
								// container.
								if(list.size() == 0){
									tvItemD_empty.setVisibility(View.VISIBLE);
									layoutItemD_main.setVisibility(View.GONE);
								}else{
									tvItemD_empty.setVisibility(View.GONE);
									layoutItemD_main.setVisibility(View.VISIBLE);
									// Clearing first makes a reload replace the rows instead of
									// appending a second copy of them.
									layoutItemD_main.removeAllViews();
									for(int j=0;j<list.size();j++){
										Map map = (Map) list.get(j);
										String startTime = map.get("startTime").toString(); 
										String endTime = map.get("endTime").toString(); 
										String price = map.get("price").toString(); 
										String fullCutPtice = map.get("fullCutPtice").toString(); 
										String instruction = map.get("instruction").toString(); 
										String leftNum = map.get("leftNum").toString(); 
										// This local category is the coupon's own style code and
										// shadows the field; the field sent to the server stays
										// unchanged.
										int category = new Integer(map.get("category").toString() ).intValue();
										int type = new Integer(map.get("type").toString() ).intValue();
										int isReceive = new Integer(map.get("isReceive").toString()).intValue();
										// Final so the claim listener below can capture this
										// coupon's id.
										final String shopCouponId = map.get("shopCouponId").toString(); 
										
										
										LinearLayout coupons_view = (LinearLayout) factory.inflate( R.layout.rrq_itemd_coupons_view, null);
										layoutItemD_main.addView(coupons_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
										
										LinearLayout layout_img1 = (LinearLayout) coupons_view.findViewById(R.id.layoutItemDview_img1);
										ImageView ivItemDview_img2 = (ImageView) coupons_view.findViewById(R.id.ivItemDview_img2);
										LinearLayout layout_img3 = (LinearLayout) coupons_view.findViewById(R.id.layoutItemDview_img3);
										TextView tvItemDview_price = (TextView) coupons_view.findViewById(R.id.tvItemDview_price);
										TextView tvItemDview_num = (TextView) coupons_view.findViewById(R.id.tvItemDview_num);
										TextView tv_introduce = (TextView) coupons_view.findViewById(R.id.tvItemDview_introduce);
										TextView tvItemDview_timeS = (TextView) coupons_view.findViewById(R.id.tvItemDview_timeS);
										TextView tvItemDview_timeE = (TextView) coupons_view.findViewById(R.id.tvItemDview_timeE);
										TextView tvItemDview_get = (TextView) coupons_view.findViewById(R.id.tvItemDview_get);
										TextView tvItemDview_check = (TextView) coupons_view.findViewById(R.id.tvItemDview_check);
										
										
										
										tvItemDview_num.setText("剩余"+leftNum+"张");
										tv_introduce.setText(instruction);
										tvItemDview_timeS.setText(startTime);
										tvItemDview_timeE.setText(endTime);
										
										// isReceive 0 shows the claim button and 1 shows the check
										// button; any other value leaves both as the row layout
										// sets them.
										if(isReceive==0){
											tvItemDview_get.setVisibility(View.VISIBLE);
											tvItemDview_check.setVisibility(View.GONE);
										}
										if(isReceive==1){
											tvItemDview_get.setVisibility(View.GONE);
											tvItemDview_check.setVisibility(View.VISIBLE);
										}
										
										// Categories 1 to 5 each choose a matching set of three
										// drawables; any other value keeps the layout's defaults.
										if(category==1){
											layout_img1.setBackgroundResource(R.drawable.coupon_11);
											ivItemDview_img2.setImageResource(R.drawable.coupon_12);
											layout_img3.setBackgroundResource(R.drawable.coupon_13);
											
										}
										
										if(category==2){
											layout_img1.setBackgroundResource(R.drawable.coupon_21);
											ivItemDview_img2.setImageResource(R.drawable.coupon_22);
											layout_img3.setBackgroundResource(R.drawable.coupon_23);
										}
										if(category==3){
											layout_img1.setBackgroundResource(R.drawable.coupon_31);
											ivItemDview_img2.setImageResource(R.drawable.coupon_32);
											layout_img3.setBackgroundResource(R.drawable.coupon_33);
										}
										if(category==4){
											layout_img1.setBackgroundResource(R.drawable.coupon_41);
											ivItemDview_img2.setImageResource(R.drawable.coupon_42);
											layout_img3.setBackgroundResource(R.drawable.coupon_43);
										}
										if(category==5){
											layout_img1.setBackgroundResource(R.drawable.coupon_51);
											ivItemDview_img2.setImageResource(R.drawable.coupon_52);
											layout_img3.setBackgroundResource(R.drawable.coupon_53);
										}
										
										
										// type picks the price text: with type 1 and price 8 it
										// reads "8折"; with type 2, fullCutPtice 100 and price 20
										// it reads "满100减20"; type 3 ignores both numbers.
										if(type==1){
											//折扣
											tvItemDview_price.setText(price+"折");
										}
										if(type==2){
											//满减
											tvItemDview_price.setText("满"+fullCutPtice+"减"+ price);
										}
										if(type==3){
											//免费
											tvItemDview_price.setText("免费券");
										}
										
										
										
										
										// A logged-out user is sent to Login with request code 0,
										// and the claim is not retried here once they return.
										tvItemDview_get.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if(Data.getInstance().isLogin){
													showGetCoupon(shopCouponId);
												}else{
													Intent intent = new Intent();
													intent.setClass(ItemDetails.this, Login.class);
													startActivityForResult(intent, 0);
												}
											}
										});
										
										// Login is checked the same way as for claiming before the
										// user's coupon list opens.
										tvItemDview_check.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if(Data.getInstance().isLogin){
													showCheckCoupons();
												}else{
													Intent intent = new Intent();
													intent.setClass(ItemDetails.this, Login.class);
													startActivityForResult(intent, 0);
												}
											}
										});
										
									}
								}
								
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	
	/**
	 * Claims one coupon for the current user; the server's msg is shown whatever the code, and
	 * only code 100 reloads the list so each row's leftNum and button reflect the claim.
	 */
	private void showGetCoupon(final String shopCouponId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsobj = BaseDataService.reciviceCouopon(Data.getInstance().userId, shopCouponId);
					final int code = jsobj.getInt("code");
					final String msg = jsobj.getString("msg");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							DialogUtils.showPopMsgInHandleThread(ItemDetails.this, mHandler, msg);
							if(code == 100){
								showCouponsList();
							}
						}
					});
					
				} catch (NetConnectionException e) {
					e.printStackTrace();
					// On network or parse failure a fixed message is shown instead of the server's
					// msg, and the list is not reloaded.
					Data.getInstance().showTishiText(ItemDetails.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(ItemDetails.this, "网络连接失败，请稍后重试..");
				}
			}
		}).start();
	}
	
	
	/**
	 * Opens the Coupons screen with no extras.
	 */
	private void showCheckCoupons(){
		Intent intent = new Intent();
		intent.setClass(ItemDetails.this, Coupons.class);
		startActivity(intent);
	}
	
	
	/**
	 * Fills the bottom comment section, passing 1 and 6 to commentShopList alongside shopId; the
	 * more row opens the full list in ShopCommentMore.
	 */
	private void showComment(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Shown before the request so the user sees progress while the call blocks
					// this thread.
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.commentShopList(shopId, 1, 6);
					
					if (jsobj.getInt("code") == 100){
						JSONArray results = jsobj.getJSONArray("results");
						final List list = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// No comments hides the whole bottom section rather than showing
								// an empty list.
								if(list.size() == 0){
									layoutItemD_bottom.setVisibility(View.GONE);
								}else{
									layoutItemD_bottom.setVisibility(View.VISIBLE);
									// Cleared so a reload after a coupon claim does not duplicate
									// comment rows.
									layoutItemD_comment.removeAllViews();
									for(int j=0;j<list.size();j++){
										Map map = (Map) list.get(j);
										String userName = map.get("userName").toString(); 
										String createDate = map.get("createDate").toString(); 
										String content = map.get("content").toString(); 
				
										LinearLayout shop_comments_view = (LinearLayout) factory.inflate( R.layout.rrq_shop_comments_view, null);
										layoutItemD_comment.addView(shop_comments_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
										
										TextView tvSCview_name = (TextView) shop_comments_view.findViewById(R.id.tvSCview_name);
										TextView tvSCview_time = (TextView) shop_comments_view.findViewById(R.id.tvSCview_time);
										TextView tvSCview_content = (TextView) shop_comments_view.findViewById(R.id.tvSCview_content);
										
										ImageView ivSC_viewXJ1 = (ImageView) shop_comments_view.findViewById(R.id.ivSC_viewXJ1);
										ImageView ivSC_viewXJ2 = (ImageView) shop_comments_view.findViewById(R.id.ivSC_viewXJ2);
										ImageView ivSC_viewXJ3 = (ImageView) shop_comments_view.findViewById(R.id.ivSC_viewXJ3);
										ImageView ivSC_viewXJ4 = (ImageView) shop_comments_view.findViewById(R.id.ivSC_viewXJ4);
										ImageView ivSC_viewXJ5 = (ImageView) shop_comments_view.findViewById(R.id.ivSC_viewXJ5);
										
										tvSCview_name.setText(map.get("userName").toString());
										tvSCview_time.setText(map.get("createDate").toString());
										tvSCview_content.setText(map.get("content").toString());
										
										
										String icon = map.get("icon").toString();
										RoundAngleImageView ivSCview_img = (RoundAngleImageView) shop_comments_view.findViewById(R.id.ivSCview_img);
										
										// The avatar is sized at 25dp on each side, converted to
										// pixels for this screen.
										int w = DensityUtil.dip2px(ItemDetails.this, 25.0f);
										int h = DensityUtil.dip2px(ItemDetails.this, 25.0f);
										
										ivSCview_img.setParam(w, h);
										ivSCview_img.setArc(true, true, true, true);
										// Wrapped so that a failure to start the avatar load is
										// printed and the remaining rows are still built.
										try{
											ImageLoader.getInstance().displayImage(Define.BASEADDR1 + icon, ivSCview_img, Define.getDisplayImageOptions());
										}catch(Exception e){
											e.printStackTrace();
										}
										
										// light up one star icon per rating point
										int score = Integer.parseInt(map.get("star").toString());
										// The five star views are listed in display order, so
										// index k is star k+1.
										List listX = new ArrayList();
										listX.add(ivSC_viewXJ1);
										listX.add(ivSC_viewXJ2);
										listX.add(ivSC_viewXJ3);
										listX.add(ivSC_viewXJ4);
										listX.add(ivSC_viewXJ5);
										// For score 3 the loop sets stars one to three to xingji_1
										// and leaves four and five as the layout draws them; score
										// 0 sets none.
										for(int k=0;k<score;k++){
											ImageView ive = (ImageView) listX.get(k);
											ive.setImageResource(R.drawable.xingji_1);
										}
										
									}
								}
								
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs on every outcome, including the exceptions and non-100 codes, so the
					// dialog never stays open after the request ends.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
}
