/*
 * Loads the convenience categories on a worker thread and lays them out as a grid, three square
 * tiles per row, each one third of the screen width wide. Each tile shows a name and an image
 * loaded from Define.BASEADDR1 plus the item's img path. A tap on the tile named "手机充值" opens
 * TopUpTel, or Login when the user is not logged in. Other tiles open UsedTel when isRange is "1"
 * and Convenient when it is "0", passing the name and the sort id. The search icon opens
 * ConvenientSearch.
 */
package com.garvalor.tp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvalor.renrenqiang.Convenient;
import com.garvalor.renrenqiang.ConvenientSearch;
import com.garvalor.renrenqiang.Login;
import com.garvalor.renrenqiang.R;
import com.garvalor.renrenqiang.TopUpTel;
import com.garvalor.renrenqiang.UsedTel;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvenientFrame extends WindowsBase {

	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private Activity act;
	private LayoutInflater factory;
	private LinearLayout layoutConvenientF_main;

	public ConvenientFrame(Context context) {
		super(context);
		act = (Activity) context;
		factory = LayoutInflater.from(context);
		// mHandler is created with this view on the main thread, so UI work posted to it runs
		// there.
		progressDlgEx = new ProgressDialogEx(context, mHandler);
		LinearLayout layout=(LinearLayout) factory.inflate(R.layout.frame_convenient, null);
		addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layoutConvenientF_main=(LinearLayout) layout.findViewById(R.id.layoutConvenientF_main);
		// The list loads once, from the constructor. onResume does not reload it.
		showList();
		ImageView ivConvenientF_search=(ImageView)findViewById(R.id.ivConvenientF_search);
		ivConvenientF_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(act, ConvenientSearch.class);
				act.startActivityForResult(intent, 0);
			}
		});
	}

	private void showList() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Closed in the finally block, so it closes whichever way the request ends.
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.convenienceSortList();
					int code = jsobj.getInt("code");
					// A code other than 100 changes nothing and shows no message.
					if (code == 100) {
						final JSONArray results = jsobj.getJSONArray("results");
						// The array is parsed on the worker thread; only the view building is
						// posted to the main thread.
						final List list = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								int width = getResources().getDisplayMetrics().widthPixels;
								// Integer division: a width of 1080 gives 360-pixel tiles, and
								// 1081 also gives 360, dropping the remainder.
								int mwidth=width/3;
								// An empty list keeps whatever was shown before and shows no
								// empty-state text.
								if(list.size()!=0){
									layoutConvenientF_main.removeAllViews();
									LinearLayout model1 = null;
									for (int j = 0; j < list.size(); j++) {
										// A new horizontal row starts at j = 0, 3, 6, and so on,
										// so 7 items give rows of 3, 3 and 1. Because j=0 always
										// creates a row, model1 is never null when used.
										if (j % 3 == 0) {
											model1 = new LinearLayout(act);
											model1.setOrientation(LinearLayout.HORIZONTAL);
											layoutConvenientF_main.addView(model1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
										}
										final LinearLayout convenient_view = (LinearLayout) factory.inflate(R.layout.rrq_convenient_view, null);
										model1.addView(convenient_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
										// Replaces the WRAP_CONTENT params given to addView,
										// making each tile a square of mwidth by mwidth.
										convenient_view.setLayoutParams(new LinearLayout.LayoutParams(mwidth, mwidth));
										ImageView ivCV_img=(ImageView) convenient_view.findViewById(R.id.ivCV_img);
										TextView tvCV_name=(TextView) convenient_view.findViewById(R.id.tvCV_name);
										
										Map map = (Map) list.get(j);
										// The keys name, isRange, img and convenientSortId must
										// all be present, or toString fails on null.
										final String name = map.get("name").toString();
										final String isRange = map.get("isRange").toString();
										final String img = map.get("img").toString();
										final String convenientSortId = map.get("convenientSortId").toString();
										tvCV_name.setText(name);
										 // A failure to start the image load is logged, and the
										 // tile still shows its name.
										 try{
								  			   ImageLoader.getInstance().displayImage(Define.BASEADDR1+img, ivCV_img, Define.getDisplayImageOptions());
									   } catch (Exception e) {
									  		e.printStackTrace();
									  	}
										
										convenient_view.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Routing depends on an exact match with this tile
												// name, checked before isRange.
												if(name.equals("手机充值")){
													if(Data.getInstance().isLogin){
														Intent intent = new Intent();
														intent.putExtra("convenientSortId", convenientSortId);
														intent.setClass(getContext(), TopUpTel.class);
														getContext().startActivity(intent);
									                }else{
									                    Intent intent = new Intent();
									                    intent.setClass(getContext(), Login.class);
									                    getContext().startActivity(intent);
									                }
												}else{
													// An isRange value other than "1" or "0" makes the
													// tap do nothing.
													if(isRange.equals("1")){
														Intent intent = new Intent();
														intent.putExtra("name", name);
														intent.putExtra("convenientSortId", convenientSortId);
														intent.setClass(getContext(), UsedTel.class);
														getContext().startActivity(intent);
													}
													if(isRange.equals("0")){
														Intent intent = new Intent();
														intent.putExtra("name", name);
														intent.putExtra("convenientSortId", convenientSortId);
														intent.setClass(getContext(), Convenient.class);
														getContext().startActivity(intent);
													}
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
					Data.getInstance().showTishiText(act, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(act, "网络连接失败，请稍后重试..");
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
