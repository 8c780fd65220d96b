/*
 * Wires each row of the settings screen to its action. The back image closes the screen, and three
 * rows open the password, feedback and about screens. The log out text clears the shared login
 * state and finishes with a result.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.Data;

/**
 * Settings: about page, feedback, passwords and log out. Logging out returns result 30, on which
 * UserFrame opens the login screen.
 */
public class Setting extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_setting);

		ImageView ivSet_back = (ImageView) findViewById(R.id.ivSet_back);
		ivSet_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back leaves without setting a result, so the caller sees the default canceled
				// result.
				finish();
			}
		});

		LinearLayout layoutSet_pwd = (LinearLayout) findViewById(R.id.layoutSet_pwd);
		layoutSet_pwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Setting.this, Setpwd.class));
			}
		});

		LinearLayout layoutSet_advice = (LinearLayout) findViewById(R.id.layoutSet_advice);
		layoutSet_advice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Setting.this, Advice.class));
			}
		});

		LinearLayout layoutSet_aboutUs = (LinearLayout) findViewById(R.id.layoutSet_aboutUs);
		layoutSet_aboutUs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Setting.this, AboutUs.class));
			}
		});

		TextView tvSet_logout = (TextView) findViewById(R.id.tvSet_logout);
		tvSet_logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields live on the Data singleton, so every screen treats the user as
				// logged out from here on.
				Data.getInstance().isLogin = false;
				Data.getInstance().userId = null;
				// Set before finish so the caller receives it; it arrives only if this screen was
				// started for a result.
				setResult(30);
				finish();
			}
		});
	}
}
