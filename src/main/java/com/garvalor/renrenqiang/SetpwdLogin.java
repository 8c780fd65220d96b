/*
 * Lets the signed-in user change their login password. The save click checks the three fields on
 * the UI thread, then a worker thread sends the user id with the old and new passwords through
 * BaseDataService.alertPwd while a progress dialog is shown. The response is handed to mHandler
 * for display. Code 100 clears the saved credentials, returns RESULT_OK and closes the screen; any
 * other code shows the server's msg.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [设置登录密码]
 * 
 */
public class SetpwdLogin extends Activity {

	private EditText etSetPwdL_old;
	private EditText etSetPwdL_new;
	private EditText etSetPwdL_second;

	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();

	/**
	 * Filled on the UI thread before the worker starts; Thread.start makes these writes visible to
	 * the worker that reads them.
	 */
	private String oldpwd;
	private String newpwd;
	private String pwd_second;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_setpwd_login);

		progressDlgEx = new ProgressDialogEx(this, mHandler);

		etSetPwdL_old = (EditText) findViewById(R.id.etSetPwdL_old);
		etSetPwdL_new = (EditText) findViewById(R.id.etSetPwdL_new);
		etSetPwdL_second = (EditText) findViewById(R.id.etSetPwdL_second);

		ImageView ivSetPwdL_back = (ImageView) findViewById(R.id.ivSetPwdL_back);
		ivSetPwdL_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetpwdLogin.this.finish();

			}
		});

		TextView tvSetPwdL_save = (TextView) findViewById(R.id.tvSetPwdL_save);
		tvSetPwdL_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				oldpwd = etSetPwdL_old.getText().toString();
				// Only an exactly empty field is rejected, so a value of spaces alone passes this
				// check.
				if (oldpwd.equals("")) {
					String str = "请输入旧密码！";
					Data.getInstance().showTishiText(SetpwdLogin.this, str);
					return;
				}
				newpwd = etSetPwdL_new.getText().toString();
				if (newpwd.equals("")) {
					String str = "请输入新密码！";
					Data.getInstance().showTishiText(SetpwdLogin.this, str);
					return;
				}
				pwd_second = etSetPwdL_second.getText().toString();
				// An empty new password was already rejected above, so a match here also means the
				// confirmation is non-empty.
				if (!pwd_second.equals(newpwd)) {
					String str = "输入的2次新密码不一致";
					Data.getInstance().showTishiText(SetpwdLogin.this, str);
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						try {
							// The dialog shown here is always closed in the finally block, whether
							// the request succeeds, fails to connect or returns JSON without msg
							// or code.
							progressDlgEx.simpleModeShowHandleThread();

							JSONObject jsobj = BaseDataService.alertPwd(Data.getInstance().userId, oldpwd, newpwd);
							// A missing msg or code key throws JSONException, which lands in the
							// catch below. Both are final so the posted Runnable can capture them.
							final String msg = jsobj.getString("msg");
							final int code = jsobj.getInt("code");

							// mHandler was created when the Activity was constructed, so the
							// result is handled on that thread rather than on the worker.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (code == 100) {
										// Blanks the saved userName and userPass, so the stored
										// credentials no longer hold the old password.
										SharedPreferencesUtils.put(SetpwdLogin.this, "userName", "");
										SharedPreferencesUtils.put(SetpwdLogin.this, "userPass", "");
										// Tells the Activity that started this one for a result
										// that the change succeeded.
										SetpwdLogin.this.setResult(RESULT_OK);
										SetpwdLogin.this.finish();
										return;
									} else {
										DialogUtils.showPopMsgInHandleThread(SetpwdLogin.this, mHandler, msg);
									}
								}
							});

						} catch (NetConnectionException e) {
							e.printStackTrace();
							Data.getInstance().showTishiText(SetpwdLogin.this, "网络连接失败，请稍后重试..");
						} catch (JSONException e) {
							e.printStackTrace();
							Data.getInstance().showTishiText(SetpwdLogin.this, "网络连接失败，请稍后重试..");
						} finally {
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();

			}
		});

	}

}
