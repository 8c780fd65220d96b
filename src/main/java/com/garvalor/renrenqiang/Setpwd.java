/*
 * Menu screen leading to the two password-change screens: one row opens SetpwdLogin to change the
 * login password and the other opens SetpwdPay to change the payment password. Both are started
 * for a result with request code 0, and the back arrow simply finishes.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Setpwd extends Activity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_setpwd);
		
		ImageView ivSetpwd_back = (ImageView) findViewById(R.id.ivSetpwd_back);
		ivSetpwd_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//修改登录密码
		LinearLayout layoutSetpwd_login = (LinearLayout) findViewById(R.id.layoutSetpwd_login);
		layoutSetpwd_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Setpwd.this, SetpwdLogin.class);
				// The same request code 0 is used for the payment-password row, so the two
				// launches can't be told apart by request code.
				startActivityForResult(intent, 0);
			}
		});
		
		//修改支付密码
		LinearLayout layoutSetpwd_pay = (LinearLayout) findViewById(R.id.layoutSetpwd_pay);
		layoutSetpwd_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Setpwd.this, SetpwdPay.class);
				startActivityForResult(intent, 0);
			}
		});
		
	}
}
