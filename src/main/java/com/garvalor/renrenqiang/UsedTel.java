/*
 * Shows a list of contacts, each with a name and a phone number, for one category. The category
 * name and id come in the launching Intent, and the region and coordinates come from the shared
 * Data singleton. show() fetches the list on a worker thread, then posts the row building to the
 * main thread through mHandler. The progress dialog opens and closes around the request. Tapping a
 * row asks for confirmation and then places the call.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsedTel extends Activity {
	private LayoutInflater factory;
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private LinearLayout layoutUsedtel_main;
	/**
	 * Both are read from Intent extras in onCreate: name becomes the screen title, and
	 * convenientSortId is passed through to the list request.
	 */
	private String name,convenientSortId;
	/**
	 * Region names sent to the list request. show() picks their source from Data just before the
	 * request starts.
	 */
	private String nameP,nameC,nameA;
	private TextView tvUsedtel_empty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_used_tel);
		// The inflater and the progress dialog must exist before show() runs, because the worker
		// thread and the posted runnable both use them.
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		name=this.getIntent().getStringExtra("name");
		convenientSortId=this.getIntent().getStringExtra("convenientSortId");
		layoutUsedtel_main=(LinearLayout) findViewById(R.id.layoutUsedtel_main);
		tvUsedtel_empty=(TextView) findViewById(R.id.tvUsedtel_empty);
		TextView tvUsedtel_title=(TextView) findViewById(R.id.tvUsedtel_title);
		tvUsedtel_title.setText(name);
		ImageView ivUsedtel_back=(ImageView)findViewById(R.id.ivUsedtel_back);
		ivUsedtel_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsedTel.this.finish();
			}
		});
		// The list is loaded once per onCreate; nothing else in this class reloads it.
		show();
	}
	private void show(){
		// isCity selects which set of Data fields supplies the region. When it is false, the area
		// is sent as an empty string.
		if (Data.getInstance().isCity) {
			nameP=Data.getInstance().province;
			nameC=Data.getInstance().city;
			nameA=Data.getInstance().area;
		} else {
			nameP=Data.getInstance().provinceName;
			nameC=Data.getInstance().cityName;
			nameA="";
		} 
		// The request blocks, so it runs off the main thread. mHandler was created with the
		// Activity, so runnables posted to it run on the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Paired with closeHandleThread in the finally block, so the dialog closes on
					// success, on a non-100 code and on every caught exception.
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.convenienceList(nameP,nameC,nameA,Data.getInstance().longitude,Data.getInstance().latitude,convenientSortId,1,999);
					int code = jsobj.getInt("code");
					// Any code other than 100 leaves the screen unchanged and shows no message.
					if (code == 100) {
						final JSONArray results = jsobj.getJSONArray("results");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// This runs on the main thread after the worker's try block has
								// ended, so the catch clauses below do not cover anything thrown
								// here.
								List list = JsonUtils.parseJsonArray(results);
								// Rows are cleared before refilling, so a repeated load does not
								// stack duplicates.
								layoutUsedtel_main.removeAllViews();
								// An empty result shows the empty-state text; any row hides it.
								if(list.size()==0){
									tvUsedtel_empty.setVisibility(View.VISIBLE);
								}else{
									tvUsedtel_empty.setVisibility(View.GONE);
									for (int j = 0; j < list.size(); j++) {
										final LinearLayout convenient_view = (LinearLayout) factory.inflate(R.layout.rrq_convenient_tel_view, null);
										// The row is inflated without a parent, so its width and
										// height are set here: full width, height fitting the
										// content.
										layoutUsedtel_main.addView(convenient_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
										TextView tvConvenient_viewName=(TextView) convenient_view.findViewById(R.id.tvConvenientT_viewName);
										TextView tvConvenient_viewTel=(TextView) convenient_view.findViewById(R.id.tvConvenientT_viewTel);
																				
										Map map = (Map) list.get(j);
										// Each map must contain convenientName and mobile. A
										// missing key makes toString fail on null.
										final String convenientName = map.get("convenientName").toString();
										final String mobile = map.get("mobile").toString();
										tvConvenient_viewName.setText(convenientName);
										tvConvenient_viewTel.setText(mobile);
						 				
										convenient_view.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// In this dialog the positive button, labelled 取消,
												// has no listener and only dismisses. The negative
												// button, labelled 确认, places the call.
												new AlertDialog.Builder(UsedTel.this)
												.setTitle("提示")
												.setMessage("将要拨打电话:"+mobile)
										        .setPositiveButton("取消", null)
										         .setNegativeButton("确认", new DialogInterface.OnClickListener() {
									                 @Override
									                 public void onClick(DialogInterface dialog, int which) {
									                	String phone=mobile;

									     				// ACTION_CALL dials at once without showing the
									     				// dialer, and needs the CALL_PHONE permission.
									     				Intent phoneIntent = new Intent("android.intent.action.CALL", 
									     						Uri.parse("tel:" +phone));
									     				//启动  
									     				startActivity(phoneIntent); 
									                	
									                 }
									             })
									             .show();
											}
										});
									}
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					// A failure is told, and the screen keeps its previous content.
					e.printStackTrace();
					Data.getInstance().showTishiText(UsedTel.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(UsedTel.this, "网络连接失败，请稍后重试..");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.used_tel, menu);
		return true;
	}

}
