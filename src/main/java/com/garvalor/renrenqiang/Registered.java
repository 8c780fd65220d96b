/*
 * Registers a new account from a phone number, a one-time code, a nickname, a login password and a
 * six-digit payment password. The send-code button checks the number, creates a four-digit code on
 * a worker thread, sends it with the number through BaseDataService, and on a 100 response swaps
 * to the countdown label and starts timer. The submit button is only shown while the agreement
 * checkbox is ticked. Its checks run in a fixed order and require the number and code to equal the
 * etTel and ValCode kept from the last send. Network calls run off the main thread, and view
 * changes after them are posted through mHandler.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Registered extends Activity {

	private EditText etRegister_tel;
	private EditText etRegister_code;
	private TextView tvRegister_codeSend1;
	private TextView tvRegister_codeSend2;
	private EditText etRegister_pwd1;
	private EditText etRegister_pwd2;
	private EditText etRegister_pwdPay;
	private TextView tvRegister_submit;
	private TextView tvRegister_submit2;
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	/**
	 * Phone number captured on the last send click; submit compares the current field against it,
	 * so a code only works with the number it was sent to.
	 */
	private String etTel;
	private String etCode;
	private String etNew1;
	private String etNew2;
	/**
	 * 1 means the agreement is unticked (submit2 shown), 2 means ticked (submit shown); only the
	 * checkbox listener changes it.
	 */
	private int type = 1;
	InputMethodManager imm;
	/**
	 * Code created by the most recent send thread; it stays null until one runs, so
	 * code.equals(ValCode) rejects every submit before a send.
	 */
	private String ValCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_registered);
		progressDlgEx = new ProgressDialogEx(Registered.this, mHandler);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		etRegister_tel = (EditText) findViewById(R.id.etRegister_tel);
		etRegister_code = (EditText) findViewById(R.id.etRegister_code);
		tvRegister_codeSend1 = (TextView) findViewById(R.id.tvRegister_codeSend1);
		tvRegister_codeSend2 = (TextView) findViewById(R.id.tvRegister_codeSend2);
		etRegister_pwd1 = (EditText) findViewById(R.id.etRegister_pwd1);
		etRegister_pwd2 = (EditText) findViewById(R.id.etRegister_pwd2);
		etRegister_pwdPay = (EditText) findViewById(R.id.etRegister_pwdPay);
		tvRegister_submit = (TextView) findViewById(R.id.tvRegister_submit);
		tvRegister_submit2 = (TextView) findViewById(R.id.tvRegister_submit2);
		
		ImageView ivRegister_back = (ImageView) findViewById(R.id.ivRegister_back);
		ivRegister_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//发送验证码
		tvRegister_codeSend1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etTel = etRegister_tel.getText().toString();
				// matches() needs the whole string to be exactly eleven digits 0-9: 13800000000
				// passes, while a ten-digit or spaced number fails.
				String re3 = "\\d{11}";
				if(etTel.equals("")){
					String str = "请输入手机号!";
					Data.getInstance().showTishiText(Registered.this, str);
				}
				else if(!Pattern.compile(re3).matcher(etTel).matches()){
					String str = "输入的手机号格式不正确!";
					Data.getInstance().showTishiText(Registered.this, str);
				}else{
					new Thread(new Runnable() {
						@Override
						public void run() {
							// nextInt(9000) yields 0 to 8999, and adding 1000 gives 1000 to 9999,
							// so the code always has four digits (0 becomes "1000", 8999 becomes
							// "9999"). It is stored before the request, so ValCode changes even
							// when the send fails.
							ValCode = (String.valueOf(new SecureRandom().nextInt(9000)+1000));
							try {
								// The dialog opens from the worker thread, and the finally block
								// closes it on success, on a non-100 code and on either exception.
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject jsobj = BaseDataService.sendIdentifyingCode(etTel, ValCode);
								int code = jsobj.getInt("code");
								if(code == 100){
									// Visibility changes and timer.start() must run on the UI
									// thread, so they are posted through mHandler instead of run
									// here.
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, "验证码发送成功！");
											tvRegister_codeSend1.setVisibility(View.GONE);
											tvRegister_codeSend2.setVisibility(View.VISIBLE);
											timer.start();
										}
									});
								}else{
									String str = "发送失败，请稍后重试..";
									Data.getInstance().showTishiText(Registered.this, str);
								}
							} catch (NetConnectionException e) {
								e.printStackTrace();
								Data.getInstance().showTishiText(Registered.this, "发送失败，请稍后重试..");
							} catch (JSONException e) {
								e.printStackTrace();
								Data.getInstance().showTishiText(Registered.this, "发送失败，请稍后重试..");
							} finally {
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();
				}
			}
		});
		
		//协议
		TextView tvRegistered_agrement = (TextView) findViewById(R.id.tvRegistered_agrement);
		tvRegistered_agrement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Registered.this, Agreement.class);
				startActivity(intent);
			}
		});
		
		//同意协议
		final ImageView ivRegistered_agrement = (ImageView) findViewById(R.id.ivRegistered_agrement);
		ivRegistered_agrement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips between the two states and shows exactly one of the two submit views, so
				// registration can only be started while ticked.
				if(type == 1){
					type = 2;
					ivRegistered_agrement.setImageResource(R.drawable.checkbox1);
					tvRegister_submit.setVisibility(View.VISIBLE);
					tvRegister_submit2.setVisibility(View.GONE);
				}else{
					type = 1;
					ivRegistered_agrement.setImageResource(R.drawable.checkbox2);
					tvRegister_submit.setVisibility(View.GONE);
					tvRegister_submit2.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//注册用户
		tvRegister_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String loginName = etRegister_tel.getText().toString();
				String code = etRegister_code.getText().toString();
				if(loginName.equals("")){
					String str = "输入的手机号..";
					Data.getInstance().showTishiText(Registered.this, str);
				}else if(code.equals("")){
					String str = "请输入验证码..";
					Data.getInstance().showTishiText(Registered.this, str);
				}else if(!loginName.equals(etTel)||!code.equals(ValCode)){
					String str = "输入的手机号与验证码不匹配..";
					Data.getInstance().showTishiText(Registered.this, str);
				}else{
					EditText etRegister_name = (EditText) findViewById(R.id.etRegister_name);
					final String name = etRegister_name.getText().toString();
					if(name.equals("")){
						String str = "请输入昵称！";
						Data.getInstance().showTishiText(Registered.this, str);
					}else{
						final String pwd = etRegister_pwd1.getText().toString();
						if(pwd.equals("")){
							String str = "请输入登录密码..";
							Data.getInstance().showTishiText(Registered.this, str);
						}else{
							final String pwd2 = etRegister_pwd2.getText().toString();
							// An empty or different confirmation clears only the second field, so
							// the user retypes just the confirmation.
							if(pwd2.equals("")||!pwd.equals(pwd2)){
								etRegister_pwd2.setText("");
								String str = "两次密码不一致..";
								Data.getInstance().showTishiText(Registered.this, str);
							}else{
								final String pwdPay = etRegister_pwdPay.getText().toString();
								// Only the length is checked, so any six characters pass; e.g.
								// "123456" is accepted and "12345" clears the field.
								if(pwdPay.equals("")||pwdPay.length()!=6){
									etRegister_pwdPay.setText("");
									String str = "支付密码不正确..";
									Data.getInstance().showTishiText(Registered.this, str);
								}else{
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												progressDlgEx.simpleModeShowHandleThread();
												JSONObject jsobj = BaseDataService.userRegister(loginName, pwd, name, pwdPay);	
												// code and msg are read on the worker thread before
												// posting; a missing "msg" key throws JSONException
												// and ends in the network-failure prompt.
												final int code = jsobj.getInt("code");
												final String msg = jsobj.getString("msg");
												mHandler.post(new Runnable() {
													@Override
													public void run() {
														if(code == 100){
															DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, msg);
															// On success the server message is shown and the
															// screen closes, returning to the activity that
															// started it.
															finish();
														}else{
															Data.getInstance().showTishiText(Registered.this, msg);
														}
													}
												});
											} catch (NetConnectionException e) {
												e.printStackTrace();
												Data.getInstance().showTishiText(Registered.this, "网络连接失败，请稍后重试..");
											} catch (JSONException e) {
												e.printStackTrace();
												Data.getInstance().showTishiText(Registered.this, "网络连接失败，请稍后重试..");
											} finally {
												progressDlgEx.closeHandleThread();
											}
										}
									}).start();
								}
							}
						}
					}
				}
			}
		});
		
	}
	
    /**
     * Runs 60000 ms with a tick every 1000 ms; onTick shows whole seconds left, e.g. 59400 ms
     * shows 59. It is built during field initialisation, before onCreate, but its callbacks only
     * run after start(), by which time the label views are assigned.
     */
    private  CountDownTimer timer = new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        	tvRegister_codeSend2.setText((millisUntilFinished/1000)+"秒后可重新发送");
        }
        @Override
        public void onFinish() {
        	// When the countdown ends the send button comes back so a new code can be requested.
        	tvRegister_codeSend2.setVisibility(View.GONE);
        	tvRegister_codeSend1.setVisibility(View.VISIBLE);
        }
    };

	@Override
	protected void onDestroy() {
		// Stops the countdown so onTick and onFinish never touch the views after the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}

}
