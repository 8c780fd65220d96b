/*
 * Lets the user pick a city and returns it to the caller. Province names and their city arrays
 * come from the shared Data singleton when it already holds them. Otherwise they come from
 * BaseDataService on a worker thread, and the parsed data is applied through mHandler on the
 * thread that created it. Either way the lists feed an AreaWindowsBase view. Its selection
 * callback finishes with result code 56 and the citykey and cityname extras, and the back icon
 * finishes with RESULT_CANCELED.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.garvalor.renren.AreaWindowsBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City extends Activity {
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private LinearLayout layoutCity;
	/**
	 * Province names, one per entry, run parallel to subList: index i of subList holds the city
	 * array of province i.
	 */
	private List list = new ArrayList();
	private List subList = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_city);
		// --初始化进度条
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		// --声明控件--
		this.layoutCity = (LinearLayout) this.findViewById(R.id.layoutCity);
		// -----如果省份列表为空-----
		if (Data.getInstance().listProvince.size() == 0) {
			initView();
		} else {
			list = Data.getInstance().listProvince;
			subList = Data.getInstance().listCity;
			AreaWindowsBase view = new AreaWindowsBase(this, list, subList);
			view.setSelCityImp(new AreaWindowsBase.SelCityImp() {
				@Override
				public void selCity(int citykey, String cityname) {
					Intent intent = new Intent();
					intent.putExtra("citykey", citykey);
					intent.putExtra("cityname", cityname);
					setResult(56, intent);
					finish();
				}
			});
			layoutCity.removeAllViews();
			layoutCity.addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
		// --返回按键--
		ImageView ivCity_Back = (ImageView) this.findViewById(R.id.ivCity_Back);
		ivCity_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	public void initView() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The progress dialog is shown before the request and closed in the finally
					// block. It closes after success and after either caught exception.
					progressDlgEx.simpleModeShowHandleThread();
					final JSONObject jsobj = BaseDataService.getProvinceList();
					// Only a code of 100 builds the view. Any other code ends the thread with
					// nothing added to the layout and no message.
					if (jsobj.getInt("code") == 100) {
						// Parsing and view building are posted to mHandler, so the finally block
						// may close the dialog before this runnable runs.
						mHandler.post(new Runnable() {
							@Override public void run() {
								try {
									JSONArray results = jsobj.getJSONArray("results");
									List Alllist = JsonUtils.parseJsonArray(results);
									for (int i = 0; i < Alllist.size(); i++) {
										Map map1 = (Map) Alllist.get(i);
										String name = map1.get("provinceName") .toString();
											// Names and city arrays go into this activity's own
											// lists, not into the lists in Data. Both lists grow
											// by one entry per province, which keeps them the same
											// length.
											list.add(name);
											List mapList = (List) map1.get("cityArray");
											subList.add(mapList);
									}
									layoutCity.removeAllViews();
									AreaWindowsBase view = new AreaWindowsBase(
											City.this, list, subList);
									layoutCity.addView(view, new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
									view.setSelCityImp(new AreaWindowsBase.SelCityImp() {
										@Override
										public void selCity(int citykey,
												String cityname) {
											Intent intent = new Intent();
											intent.putExtra("citykey", citykey);
											intent.putExtra("cityname",
													cityname);
											setResult(56, intent);
											finish();
										}
									});
								} catch (JSONException e) {
									e.printStackTrace();
									Data.getInstance().showTishiText(City.this, "网络连接失败，请稍后重试..");
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(City.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(City.this, "网络连接失败，请稍后重试..");
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
}
