/*
 * Runs a password-reset screen. Tapping the send label checks for an 11-digit phone number, makes
 * a four-digit code and asks the server on a worker thread to send it by SMS. Tapping submit
 * checks that the entered phone and code equal the last ones sent, then posts the new password.
 * etTel and ValCode carry state from the send step to the submit step. The countdown timer swaps
 * the two send labels so that no resend is possible for a minute.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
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

public class Find extends Activity {

	private EditText etFind_tel, etFind_code, etFind_pwd1, etFind_pwd2;
	private TextView tvFind_codeSend1, tvFind_codeSend2;
	/**
	 * etTel is overwritten on every send tap, even when validation then rejects it; ValCode is set
	 * only when a send thread runs. Submit compares against both, and equals on null is false, so
	 * submit never matches before a send.
	 */
	private String etTel, etCode, ValCode;
	InputMethodManager imm;
	private ProgressDialogEx progressDlgEx;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_find);
		progressDlgEx = new ProgressDialogEx(Find.this, mHandler);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		etFind_tel = (EditText)findViewById(R.id.etFind_tel);
		etFind_code = (EditText)findViewById(R.id.etFind_code);
		tvFind_codeSend1 = (TextView)findViewById(R.id.tvFind_codeSend1);
		tvFind_codeSend2 = (TextView)findViewById(R.id.tvFind_codeSend2);
		etFind_pwd1 = (EditText)findViewById(R.id.etFind_pwd1);
		etFind_pwd2 = (EditText)findViewById(R.id.etFind_pwd2);
		
		ImageView ivFind_back = (ImageView)findViewById(R.id.ivFind_back);
		ivFind_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etFind_tel.getWindowToken(), 0);   
				finish();
			}
		});
		
		tvFind_codeSend1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Find.this.etTel = Find.this.etFind_tel.getText().toString();
				// matches() needs the whole string to fit, so exactly eleven digits pass; ten
				// digits, a leading plus or a space fail.
				String re3 = "\\d{11}";
				if (Find.this.etTel.equals("")) {
					Data.getInstance().showTishiText(Find.this, "请输入手机号!");
				}else if (!Pattern.compile(re3).matcher(etTel).matches()){  
					Data.getInstance().showTishiText(Find.this, "输入的手机号格式不正确!");
				}else {
					new Thread(new Runnable() {
						// Captures the number when the thread is built, so the value sent cannot
						// change while the request runs.
						String Phone = Find.this.etTel;
						public void run() {
							int j = 1000, p = 9000;
							// nextDouble() is in [0,1), so value*9000+1000 truncates to 1000..9999
							// and is always four digits; for example 0.5 gives 5500.
							ValCode = String.valueOf((int)(new SecureRandom().nextDouble()*p+j));//随机生成验证码
							try {
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject jsobj = BaseDataService.sendIdentifyingCode(Phone, ValCode);
								int code = jsobj.getInt("code");
								// Only code 100 counts as sent; any other code leaves the send
								// label visible and shows the failure toast.
								if (code == 100) {
									mHandler.post(new Runnable(){
										@Override
										public void run() {
											DialogUtils.showPopMsgInHandleThread(Find.this, mHandler, "验证码发送成功！");
											tvFind_codeSend1.setVisibility(View.GONE);
											tvFind_codeSend2.setVisibility(View.VISIBLE);
											// The send label stays hidden while the timer counts
											// down, and onFinish brings it back, so no resend is
											// possible for 60 seconds.
											timer.start();//验证码发送成功后开始倒数
										}
									});
								}else {
									Data.getInstance().showTishiText(Find.this, "发送失败，请稍后重试..");
								}

							} catch (NetConnectionException e) {
								e.printStackTrace();
								Data.getInstance().showTishiText(Find.this, "发送失败，请稍后重试..");
							} catch (JSONException e) {
								e.printStackTrace();
								Data.getInstance().showTishiText(Find.this, "发送失败，请稍后重试..");
							} finally {
								// Runs on every path, including JSON errors, so the progress
								// dialog never stays open.
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();
					
				}
			}
		});
		
		TextView tvFind_submit = (TextView)findViewById(R.id.tvFind_submit);
		tvFind_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String loginName = etFind_tel.getText().toString();//电话号码
				String code = etFind_code.getText().toString();
				if (loginName.equals("")) {
					Data.getInstance().showTishiText(Find.this, "输入的手机号..");
				}else if(code.equals("")){
					Data.getInstance().showTishiText(Find.this, "请输入验证码..");
				}else if (loginName.equals(etTel) && code.equals(ValCode)) {//输入手机号与验证码符合，进入发送新密码过程
					final String pwd = etFind_pwd1.getText().toString();
					if (pwd.equals("")) {//未输入新密码
						Data.getInstance().showTishiText(Find.this, "请输入新密码..");
					}else {
						String pwd2 = etFind_pwd2.getText().toString();
						if (pwd2.equals("") || !pwd.equals(pwd2)) {//输入的密码为空或两次不一致
							// Only the confirmation field is cleared; the first password is kept
							// for the next try.
							etFind_pwd2.setText("");//第二次密码设为空
							Data.getInstance().showTishiText(Find.this, "两次密码不一致..");
						}else {
							//执行提交操作
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										progressDlgEx.simpleModeShowHandleThread();
										JSONObject jsobj = BaseDataService.forgetPwd(loginName, pwd,"1");
										// Declared final so the posted runnable can read it; it
										// shadows the entered code string.
										final int code = jsobj.getInt("code");
										final String msg = jsobj.getString("msg");
										
										mHandler.post(new Runnable(){
											@Override
											public void run() {
												// 100 closes the screen, 101 shows the server's own
												// message, and any other code shows a generic
												// failure toast.
												if (code == 100) {//提交成功
													DialogUtils.showPopMsgInHandleThread(Find.this, mHandler, msg);
													finish();//提交成功后结束本页面
												} else if (code == 101) {
													Data.getInstance().showTishiText(Find.this, msg);
												} else {// 未成功
													Data.getInstance().showTishiText(Find.this, "注册未成功..");
												}
											}
                						});
	
									} catch (NetConnectionException e) {
										e.printStackTrace();
										Data.getInstance().showTishiText(Find.this, "网络连接失败，请稍后重试..");
									} catch (JSONException e) {
										e.printStackTrace();
										Data.getInstance().showTishiText(Find.this, "网络连接失败，请稍后重试..");
									} finally {
										progressDlgEx.closeHandleThread();
									}
									
								}
							}).start();
						}
					}
				}else {
					Data.getInstance().showTishiText(Find.this, "输入的手机号与验证码不匹配..");
				}
			}
		});
	}
	
	// 定义倒数计时
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			tvFind_codeSend2.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the send label so a new code can be requested.
			tvFind_codeSend2.setVisibility(View.GONE);
			tvFind_codeSend1.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onDestroy() {
		// Stops pending ticks so they do not update views after the screen is closed.
		timer.cancel();
		super.onDestroy();
	}

}
