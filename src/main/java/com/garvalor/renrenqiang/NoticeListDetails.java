/*
 * Shows one message's title, date and content, looked up by the messageId passed in the Intent.
 * onCreate binds the views and calls show, which fetches the message on a background thread. The
 * views are then filled back on the main thread through mHandler.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListDetails extends Activity{
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private LinearLayout layoutNotice_details;
	private TextView tvNotice_detailsTitle;
	private TextView tvNotice_detailsDate;
	private TextView tvNotice_detailsContent;
	private String messageId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_notice_list_details);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		// Null when the Intent lacks the extra; it is passed to messageDtl as it is.
		messageId=getIntent().getStringExtra("messageId");
		layoutNotice_details=(LinearLayout)findViewById(R.id.layoutNotice_details);
		tvNotice_detailsTitle=(TextView)findViewById(R.id.tvNotice_detailsTitle);
		tvNotice_detailsDate=(TextView)findViewById(R.id.tvNotice_detailsDate);
		tvNotice_detailsContent=(TextView)findViewById(R.id.tvNotice_detailsContent);
		
		ImageView ivNotice_detailsBack=(ImageView)findViewById(R.id.ivNotice_detailsBack);
		ivNotice_detailsBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Notice refreshes on any result, so the list shows this message
				// as read.
				setResult(RESULT_OK);
				finish();
			}
		});
		show();
	}
	private void show() {
		// The request runs on a new thread, and every view update is posted to mHandler, which is
		// created on the main thread with the activity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Exceptions from the request or from parsing are only printed, so a failure
				// leaves the screen unfilled and shows no message.
				try {
					
					JSONObject jsobj = BaseDataService.messageDtl(messageId);
					final int code = jsobj.getInt("code");
					// Only code 100 fills the views and shows layoutNotice_details; any other code
					// pops up a fixed error message instead.
					if (code == 100) {
						final JSONObject obj = jsobj.getJSONObject("results");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								layoutNotice_details.setVisibility(View.VISIBLE);
								@SuppressWarnings("unchecked")
								Map<String, String> map=JsonUtils.parseJson(obj);
								String title=map.get("title").toString();
								String content=map.get("content").toString();
								String createDate=map.get("createDate").toString();
								tvNotice_detailsTitle.setText(title);
								tvNotice_detailsDate.setText(createDate);
								// Eight leading spaces indent the first line of the content.
								tvNotice_detailsContent.setText("        "+content);
							}
						});
					}else{
						DialogUtils.showPopMsgInHandleThread(NoticeListDetails.this, mHandler, "解析失败，请稍后再试！");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
