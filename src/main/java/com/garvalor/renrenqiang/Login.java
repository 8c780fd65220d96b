/*
 * Login screen. If a user name is stored in SharedPreferences, it prefills the name and password;
 * it also lets the user toggle a remember flag and links to the registration and recovery screens.
 * Submitting calls BaseDataService.userLogin on a new thread, and code 100 means success. On
 * success, the credentials are saved or cleared according to isRemember, the user id becomes a
 * JPush alias, the Data singleton's user fields are filled, and the activity finishes with result
 * 2. Any other code shows the server's message, network or JSON failures show a retry hint, and
 * the progress dialog is closed in finally on every path.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {
	private Handler mHandler = new Handler();
	private EditText etLogin_name,etLogin_pwd;
	private ImageView ivLogin_remember;
	/**
	 * Starts false and turns true when a stored name is found. It is read only after a successful
	 * login, so toggling it changes nothing until then.
	 */
	private boolean isRemember=false;
	private ProgressDialogEx progressDlgEx;
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_login);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		
		imm=(InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
		
		etLogin_name=(EditText)findViewById(R.id.etLogin_name);
		etLogin_pwd=(EditText)findViewById(R.id.etLogin_pwd);
		ivLogin_remember=(ImageView)findViewById(R.id.ivLogin_remember);
		
		//判断Preferences中是否已经保存了用户的信息
		//1、如果已经保存，全部显示出来
		//2、如果没有保存，则什么也不现实
		String userName=SharedPreferencesUtils.getString(Login.this, "userName", "");
		String userPass=SharedPreferencesUtils.getString(Login.this, "userPass", "");
		// Only the stored name decides the remembered state; the stored password is shown with it,
		// even if empty.
		if(userName.equals("")){
			isRemember =false;
			etLogin_name.setText("");
			etLogin_pwd.setText("");
		}else{
			isRemember =true;
			ivLogin_remember.setImageResource(R.drawable.remember2);
			etLogin_name.setText(userName);
			etLogin_pwd.setText(userPass);
		}
		
		TextView tvLogin_register=(TextView)findViewById(R.id.tvLogin_register);
		tvLogin_register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etLogin_name.getWindowToken(), 0);
				
				Intent intent=new Intent();
				intent.setClass(Login.this, Registered.class);
				startActivity(intent);
			}
		});
		
		LinearLayout layoutLogin_remember=(LinearLayout)findViewById(R.id.layoutLogin_remember);
		layoutLogin_remember.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only flips the flag and the icon; storage is updated after the next successful
				// login.
				if(isRemember){
					isRemember=false;
					ivLogin_remember.setImageResource(R.drawable.remember1);
				}else{
					isRemember=true;
					ivLogin_remember.setImageResource(R.drawable.remember2);
				}
			}
		});
		
		TextView tvLogin_find=(TextView)findViewById(R.id.tvLogin_find);
		tvLogin_find.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etLogin_name.getWindowToken(), 0);
				Intent intent=new Intent();
				intent.setClass(Login.this, Find.class);
				startActivity(intent);
			}
		});
		
		TextView tvLogin_sumbit=(TextView)findViewById(R.id.tvLogin_sumbit);
		tvLogin_sumbit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String loginName=etLogin_name.getText().toString();
				// An empty name or password returns silently, with no message.
				if(loginName.equals("")){
					return;
				}
				final String loginPwd=etLogin_pwd.getText().toString();
				if(loginPwd.equals("")){
					return;
				}

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {	
							// The dialog was built with mHandler so it can be shown from this
							// worker thread; the finally block closes it.
							progressDlgEx.simpleModeShowHandleThread();
							JSONObject jsobj = BaseDataService.userLogin(loginName,loginPwd);

							int code = jsobj.getInt("code");
							String msg = jsobj.getString("msg");
							if (code == 100) {
								
								//判断是否勾选了记住密码
								if(!isRemember){
									SharedPreferencesUtils.put(Login.this, "userName", "");
									SharedPreferencesUtils.put(Login.this, "userPass", "");
								}else{
									SharedPreferencesUtils.put(Login.this, "userName", loginName);
									SharedPreferencesUtils.put(Login.this, "userPass", loginPwd);
								}
								
								JSONObject results = jsobj.getJSONObject("results");
								Map map = JsonUtils.parseJson(results);
								
								//JPush别名的注册,推送的时候别名的只是针对个人
								JPushInterface.setAliasAndTags(Login.this, map.get("userId").toString(), null);
								
								Data.getInstance().isLogin=true;
								Data.getInstance().userId=map.get("userId").toString();
								Data.getInstance().userName=map.get("userName").toString();
								Data.getInstance().mobile=map.get("mobile").toString();
								Data.getInstance().pwdPay=map.get("paymentPwd").toString();
								
								map.get("integral").toString();
								map.get("balance").toString();
								
								imm.hideSoftInputFromWindow(etLogin_name.getWindowToken(), 0);

								// Result code 2 tells the caller that login succeeded; leaving by
								// the back key returns the default result instead.
								setResult(2);
								finish();
							}else{
								DialogUtils.showPopMsgInHandleThread(Login.this, mHandler, msg);
							}

						} catch (NetConnectionException e) {
							e.printStackTrace();
							Data.getInstance().showTishiText(Login.this, "网络连接失败，请稍后重试..");
						} catch (JSONException e) {
							e.printStackTrace();
							Data.getInstance().showTishiText(Login.this, "网络连接失败，请稍后重试..");
						} finally {
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
			}
		});
	}
	
	
}
