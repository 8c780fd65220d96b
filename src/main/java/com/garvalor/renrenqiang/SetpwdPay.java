/*
 * Sets the payment password after an SMS verification code. The send click runs a worker that
 * makes a four-digit code, keeps it in ValCode and sends it to the stored mobile number. On code
 * 100 it swaps the send button for a countdown label driven by timer, and onFinish swaps them
 * back. The save click checks the typed code against ValCode and checks the two password fields.
 * It then calls alertPayamentPwd; on code 100 it stores the password in Data.pwdPay, returns
 * RESULT_OK and closes.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [支付密码]
 * 
 */
public class SetpwdPay extends Activity {

	private TextView tvSetPwdP_codeSend1;
	private TextView tvSetPwdP_codeSend2;
	private EditText etSetPwdP_new;
	private EditText etSetPwdP_second;

	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();

	/**
	 * Read once when the Activity is constructed; later changes to Data.mobile are not seen by
	 * this screen.
	 */
	private String mobile = Data.getInstance().mobile;

	/**
	 * Stays null until the first send, and each send replaces it, so save always checks against
	 * the latest code sent.
	 */
	private String ValCode;
	private String newpwd;
	private String pwd_second;

	/**
	 * Used only by the back button, to hide the keyboard before closing.
	 */
	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_setpwd_pay);

		progressDlgEx = new ProgressDialogEx(this, mHandler);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		tvSetPwdP_codeSend1 = (TextView) findViewById(R.id.tvSetPwdP_codeSend1);
		tvSetPwdP_codeSend2 = (TextView) findViewById(R.id.tvSetPwdP_codeSend2);
		etSetPwdP_new = (EditText) findViewById(R.id.etSetPwdP_new);
		etSetPwdP_second = (EditText) findViewById(R.id.etSetPwdP_second);

		TextView tvSetPwdP_tel = (TextView) findViewById(R.id.tvSetPwdP_tel);
		tvSetPwdP_tel.setText(mobile);

		ImageView ivSetPwdP_back = (ImageView) findViewById(R.id.ivSetPwdP_back);
		ivSetPwdP_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etSetPwdP_new.getWindowToken(), 0);
				SetpwdPay.this.finish();
			}
		});

		tvSetPwdP_codeSend1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						// nextInt(9000) gives 0 to 8999; adding 1000 gives a four-digit code from
						// 1000 to 9999. For example, 0 becomes 1000 and 8999 becomes 9999.
						ValCode = String.valueOf(new SecureRandom().nextInt(9000) + 1000);
						try {
							progressDlgEx.simpleModeShowHandleThread();

							JSONObject jsobj = BaseDataService.sendIdentifyingCode(mobile, ValCode);
							final int code = jsobj.getInt("code");

							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (code == 100) {
										DialogUtils.showPopMsgInHandleThread(SetpwdPay.this, mHandler, "验证码发送成功！");
										tvSetPwdP_codeSend1.setVisibility(View.GONE);
										tvSetPwdP_codeSend2.setVisibility(View.VISIBLE);

										// timer is a field initializer, so it exists from
										// construction. Its callbacks touch tvSetPwdP_codeSend2,
										// which is assigned in onCreate; they run only after this
										// start, so that view is already set.
										timer.start();
									} else {
										String str = "发送失败，请稍后重试..";
										Data.getInstance().showTishiText(SetpwdPay.this, str);
									}
								}
							});

						} catch (NetConnectionException e) {
							e.printStackTrace();
							Data.getInstance().showTishiText(SetpwdPay.this, "发送失败，请稍后重试..");
						} catch (JSONException e) {
							e.printStackTrace();
							Data.getInstance().showTishiText(SetpwdPay.this, "发送失败，请稍后重试..");
						} finally {
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();

			}
		});

		TextView tvSetPwdP_save = (TextView) findViewById(R.id.tvSetPwdP_save);
		tvSetPwdP_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Looked up on every click instead of being cached like the other fields.
				TextView tvSetPwdP_code = (TextView) findViewById(R.id.tvSetPwdP_code);
				String pwdcode = tvSetPwdP_code.getText().toString();
				// If no code was sent yet, ValCode is null and equals returns false, so save is
				// refused until a code has been sent.
				if (pwdcode.equals("") || !pwdcode.equals(ValCode)) {
					String str = "验证码不正确..";
					Data.getInstance().showTishiText(SetpwdPay.this, str);
					return;
				}
				newpwd = etSetPwdP_new.getText().toString();
				if (newpwd.equals("")) {
					String str = "请输入新密码！";
					Data.getInstance().showTishiText(SetpwdPay.this, str);
					return;
				}
				pwd_second = etSetPwdP_second.getText().toString();
				if (!pwd_second.equals(newpwd)) {
					String str = "输入的2次新密码不一致";
					Data.getInstance().showTishiText(SetpwdPay.this, str);
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						try {
							progressDlgEx.simpleModeShowHandleThread();

							JSONObject jsobj = BaseDataService.alertPayamentPwd(Data.getInstance().userId, newpwd,
															"1");
							final String msg = jsobj.getString("msg");
							final int code = jsobj.getInt("code");
							// Unlike the login screen, the code is checked here on the worker
							// thread, and only the success path is posted to mHandler. On failure
							// the msg is passed with mHandler to DialogUtils.
							if (code == 100) {
								// Updated before the screen closes, so code that reads Data.pwdPay
								// afterwards sees the new password.
								Data.getInstance().pwdPay = newpwd;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										DialogUtils.showPopMsgInHandleThread(SetpwdPay.this, mHandler, msg);
										SetpwdPay.this.setResult(RESULT_OK);
										SetpwdPay.this.finish();
									}
								});
							} else {
								DialogUtils.showPopMsgInHandleThread(SetpwdPay.this, mHandler, msg);
							}
						} catch (NetConnectionException e) {
							e.printStackTrace();
							Data.getInstance().showTishiText(SetpwdPay.this, "网络连接失败，请稍后重试..");
						} catch (JSONException e) {
							e.printStackTrace();
							Data.getInstance().showTishiText(SetpwdPay.this, "网络连接失败，请稍后重试..");
						} finally {
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();

			}
		});

	}

	/**
	 * [定时器 -----60秒倒计时]
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the milliseconds. For example, 45999 ms left shows 45, and
			// the first tick near 60000 ms shows 60.
			tvSetPwdP_codeSend2.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}

		@Override
		public void onFinish() {
			// Runs when the 60 seconds run out and restores the send button, so a new code can be
			// requested.
			tvSetPwdP_codeSend2.setVisibility(View.GONE);
			tvSetPwdP_codeSend1.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling stops later onTick and onFinish calls from touching the views of a destroyed
		// Activity.
		timer.cancel();
		super.onDestroy();
	}

}
