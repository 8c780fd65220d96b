/*
 * Lets the user choose who gets the coupon data passed in from the previous screen. On create it
 * loads recent recipients from the server and builds one tappable row per entry. The next button
 * looks up a typed account or phone on the server instead. Both paths end in showPeople, which
 * opens GivePass for a result. When GivePass returns 223, this screen sets RESULT_OK and closes,
 * so its caller also learns the transfer succeeded. Network calls run on plain threads, and view
 * work is posted to mHandler.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

public class Give extends Activity {

	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();   

	private EditText etGive_tel;
	private InputMethodManager imm;
	private LinearLayout layoutGive_zuijin,layoutGive_main;
	private LayoutInflater factory;
	// 传递数据
	private List listPeopleInfo = new ArrayList();//上一页面传递来的优惠券信息
	/**
	 * Replaced by each successful non-empty load; row tags index into it, so it must match the
	 * rows built from it.
	 */
	private List mlist = new ArrayList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_give);
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		// getStringArrayListExtra returns null when the extra is absent, and that value is
		// forwarded unchanged to GivePass.
		listPeopleInfo = getIntent().getStringArrayListExtra("list");//获取上一个页面传递来的优惠券信息
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		etGive_tel = (EditText)findViewById(R.id.etGive_tel);
		layoutGive_zuijin = (LinearLayout)findViewById(R.id.layoutGive_zuijin);
		layoutGive_main = (LinearLayout)findViewById(R.id.layoutGive_main);
		
		ImageView ivGive_back = (ImageView)findViewById(R.id.ivGive_back);
		ivGive_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etGive_tel.getWindowToken(), 0);  
				finish();
			}
		});
		
		TextView tvGive_next = (TextView)findViewById(R.id.tvGive_next);
		tvGive_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String et_tel = etGive_tel.getText().toString();
				
				if (et_tel.equals("")) {
					Data.getInstance().showTishiText(Give.this, "请输入账号/手机号..");
				}else {
					// Only empty input is rejected here; whether the number exists is decided by
					// the server lookup.
					showFindNext(et_tel);
				}
			}
		});
		
		// Called after the listeners are set, so the recent list reloads every time the activity
		// is created.
		show();
	}


	private void show() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.transferList(Data.getInstance().userId);
					
					int code = jsobj.getInt("code");
					// A non-100 code shows nothing, and the recent section keeps its layout
					// default visibility.
					if (code == 100) {
						JSONArray results = jsobj.getJSONArray("results");
						final List list = JsonUtils.parseJsonArray(results);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// An empty list only hides the section; mlist and any old rows are
							// left unchanged.
							if (list.size() == 0) {
								layoutGive_zuijin.setVisibility(View.GONE);
							}else {
								layoutGive_zuijin.setVisibility(View.VISIBLE);
								// Clears old rows first so a repeated load does not add
								// duplicates.
								layoutGive_main.removeAllViews();
								mlist = list;
								for (int j = 0; j < list.size(); j++) {
									
									Map map = (Map) list.get(j);
									// toString is called directly on each value, so every entry
									// needs non-null userName, mobile and icon.
									String userName = map.get("userName").toString();
									String mobile = map.get("mobile").toString();
									String icon = map.get("icon").toString();
									
									LinearLayout people_view = (LinearLayout) factory.inflate(R.layout.rrq_give_view, null);
									layoutGive_main.addView(people_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
									
									TextView tvGiveView_name = (TextView)people_view.findViewById(R.id.tvGiveView_name);
									TextView tvGiveView_tel = (TextView)people_view.findViewById(R.id.tvGiveView_tel);
									tvGiveView_name.setText(userName);
									tvGiveView_tel.setText(mobile);
									RoundAngleImageView ivI_image = (RoundAngleImageView) people_view.findViewById(R.id.ivGiveView_img);
									// 30dp is converted to pixels so the avatar is the same
									// physical size on every screen density.
									int w = DensityUtil.dip2px(Give.this, 30);
									int h = DensityUtil.dip2px(Give.this, 30);
									ivI_image.setParam(w, h);//图片宽高
									ivI_image.setArc(true, true, true, true);//对图片的四个角是否进行圆弧
									try {
										// icon is a path appended to Define.BASEADDR1; a load
										// error is only printed, so one bad row does not stop the
										// loop.
										ImageLoader.getInstance().displayImage(Define.BASEADDR1+icon, ivI_image, Define.getDisplayImageOptions());
									} catch (Exception e) {
										e.printStackTrace();
									}
									//将数组对应的位置设上
									people_view.setTag(j);
									//最近转赠人的点击监听
									people_view.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// The tag is the loop index j set on this row, so it
											// points to the matching entry in mlist.
											int index = (Integer) v.getTag();
											showPeopleView(index);
										}
									});
								}
							}
						}
					});
					}
					
				} catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(Give.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(Give.this, "网络连接失败，请稍后重试..");
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}


	protected void showFindNext(final String et_tel) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.searchMobileUser(et_tel);
					// Both msg and code must be present; a missing key throws JSONException and
					// shows the network error toast.
					String msg =jsobj.getString("msg");
					int code = jsobj.getInt("code");
					if (code == 100) {
						final JSONObject results = jsobj.getJSONObject("results");
						mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Parsing happens on the UI thread inside the posted runnable, using
							// the results object captured as final.
							Map map = JsonUtils.parseJson(results);
							String userName = map.get("userName").toString();
							String mobile = map.get("mobile").toString();
							String icon = map.get("icon").toString();
							
							showPeople(userName, mobile, icon);
					      }
                		});
					}else {
						// On any non-100 code, the server's message is shown and no next screen
						// opens.
						DialogUtils.showPopMsgInHandleThread(Give.this, mHandler, msg);
					}
					
				} catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(Give.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(Give.this, "网络连接失败，请稍后重试..");
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	

	private void showPeopleView(int index) {
		// index comes from a row tag, so it is always within the list that built the rows.
		Map map = (Map) mlist.get(index);
		String userName = map.get("userName").toString();
		String mobile = map.get("mobile").toString();
		String icon = map.get("icon").toString();
		showPeople(userName, mobile, icon);
	}


	private void showPeople(final String userName, final String mobile, final String icon) {
		// Posting lets this be called from both the UI thread and worker threads while the
		// activity still starts on the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra("userName", userName);
				intent.putExtra("mobile", mobile);
				intent.putExtra("icon", icon);
				// Forwards the coupon list exactly as received from the previous screen.
				intent.putStringArrayListExtra("listPeopleInfo", (ArrayList<String>)listPeopleInfo);//将优惠券信息的list传递到下一页面
				intent.setClass(Give.this, GivePass.class);
				// Request code 0 is not checked in onActivityResult; only the result code matters.
				Give.this.startActivityForResult(intent, 0);
			}
		});
	}


	// 再次返回
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 223 is the code GivePass sets after a successful give; any other result, including back,
		// keeps this screen open.
		if (resultCode == 223) {
			setResult(RESULT_OK);
			Give.this.finish();
		}
	}

}
