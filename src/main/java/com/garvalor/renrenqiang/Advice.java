/*
 * Feedback screen: the back button finishes the activity, and submit sends the typed text with the
 * current user id through BaseDataService.feedBack on a new thread. Empty input is rejected with a
 * notice before any request is made. The reply's code and msg are read on the worker thread, and
 * the result is shown on the main thread through mHandler. Code 100 shows a confirmation dialog
 * that closes the screen when acknowledged.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class Advice extends Activity {

	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_advice);

		progressDlgEx = new ProgressDialogEx(this, mHandler);

		ImageView ivAdvice_back = (ImageView) findViewById(R.id.ivAdvice_back);
		ivAdvice_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Advice.this.finish();
			}
		});

		TextView ivAdvice_submit = (TextView) findViewById(R.id.ivAdvice_submit);
		ivAdvice_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read when submit is tapped, so the latest edit is sent.
				EditText Advice_text = (EditText) findViewById(R.id.Advice_text);
				final String content = Advice_text.getText().toString();
				// Only an exactly empty string is rejected. Input made only of spaces is still
				// sent.
				if (content.equals("")) {
					String str = "请输入内容..";
					Data.getInstance().showTishiText(Advice.this, str);
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// The progress dialog is shown from the worker thread and closed
								// in finally whatever the outcome.
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject jsobj = BaseDataService.feedBack(Data.getInstance().userId, content);
								final int code = jsobj.getInt("code");
								// optString returns an empty string when msg is absent, so a
								// missing message raises no JSONException. getInt for code does
								// throw when the value is absent.
								final String msg = jsobj.optString("msg");
								mHandler.post(new Runnable() {
									public void run() {
										if (code == 100) {
											new AlertDialog.Builder(Advice.this).setTitle("提示").setMessage("建议与反馈已提交成功！").setPositiveButton("确定！", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													Advice.this.finish();
												}

											}).show();
										} else {
											// Any other code shows the server's message in a popup.
											DialogUtils.showPopMsgInHandleThread(Advice.this, mHandler, msg);
										}
									}
								});
							} catch (NetConnectionException e) {
								// Network and JSON errors show a fixed notice. The progress dialog
								// still closes in finally.
								e.printStackTrace();
								Data.getInstance().showTishiText(Advice.this, "网络连接失败，请稍后重试..");
							} catch (JSONException e) {
								e.printStackTrace();
								Data.getInstance().showTishiText(Advice.this, "网络连接失败，请稍后重试..");
							} finally {
								progressDlgEx.closeHandleThread();
							}

						}
					}).start();
				}
			}

		});
	}
}
