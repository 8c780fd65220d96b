/*
 * Screen for changing the login password, started with the current password in the "pwd" extra.
 * The save handler checks, in order, that the old password is entered, that it equals pwd, that a
 * new one is entered, and that the confirmation matches it. For the first check that fails, it
 * pops up a message through DialogUtils with mHandler.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

public class ChangePwd extends Activity {
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private EditText etChangePwd_old;
	private EditText etChangePwd_new;
	private EditText etChangePwd_second;
	private String oldpwd;
	private String pwd;      //登陆者的密码
	private String newpwd, pwd_second;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_change_pwd);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		
		Intent it=getIntent();
		pwd=it.getStringExtra("pwd");
		
		etChangePwd_old=(EditText)findViewById(R.id.etChangePwd_old);
		etChangePwd_new=(EditText)findViewById(R.id.etChangePwd_new);
		etChangePwd_second=(EditText)findViewById(R.id.etChangePwd_second);
		
		ImageView ivChangePwd_back=(ImageView) findViewById(R.id.ivChangePwd_back);
		//修改密码页面的返回按钮
		ivChangePwd_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();		
			}
		});		
		TextView tvChangePwd_save=(TextView) findViewById(R.id.tvChangePwd_save);
		//点击保存更改密码
		tvChangePwd_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				oldpwd=etChangePwd_old.getText().toString();
				if (oldpwd.equals(""))
					DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler,
							"请输入旧密码！");
				else if (!pwd.equals(oldpwd))
					DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler,
							"旧密码不正确！");
				else {
					newpwd=etChangePwd_new.getText().toString();
					if (newpwd.equals(""))
						DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler,
								"请输入新密码！");
					else{
						pwd_second=etChangePwd_second.getText().toString();
						// Any non-empty new password is accepted here; only an exact match with
						// the confirmation is required.
						if (!pwd_second.equals(newpwd))
							DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler,
									"密码输入不一致！");
					}
				}
			}
		});
	}

}
