/*
 * Screen for changing the payment password: it shows the bound mobile number and checks the
 * entered SMS code and new password. The save handler validates in a fixed order: bound phone,
 * code entered, code equal to ValCode, new password of exactly 6 characters, then confirmation
 * equal. Each branch shows only the first failing check through Data's showTishiText. A 60-second
 * CountDownTimer with 1-second ticks writes the remaining seconds to the second send label; on
 * finish it hides that label and shows the first one again.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.data.Data;
import com.valnenix.utils.ui.ProgressDialogEx;

public class ChangePaypwd extends Activity {
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private EditText etChangePaypwd_code;
	private EditText etChangePaypwd_new;
	private EditText etChangePaypwd_second;
	
	private TextView tvChangePaypwd_tel;
	private TextView tvChangePaypwd_codeSend1;
	private TextView tvChangePaypwd_codeSend2;
	
	
	private String secpwd;      //登陆者的支付密码
	private String ValCode;
	private String newSecpwd,secpwd_second;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_change_paypwd);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		
		Intent it=getIntent();
		secpwd=it.getStringExtra("secpwd");
		
		etChangePaypwd_code=(EditText)findViewById(R.id.etChangePaypwd_code);
		etChangePaypwd_new=(EditText)findViewById(R.id.etChangePaypwd_new);
		etChangePaypwd_second=(EditText)findViewById(R.id.etChangePaypwd_second);
		
		ImageView ivChangePaypwd_back=(ImageView) findViewById(R.id.ivChangePaypwd_back);
		//修改支付密码页面的返回按钮
		ivChangePaypwd_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();		
			}
		});		
		tvChangePaypwd_tel=(TextView)findViewById(R.id.tvChangePaypwd_tel);
		// The bound mobile number comes from the shared Data singleton; both click handlers read
		// it back from this TextView.
		tvChangePaypwd_tel.setText(Data.getInstance().mobile);
		
		tvChangePaypwd_codeSend1=(TextView)findViewById(R.id.tvChangePaypwd_codeSend1);
		tvChangePaypwd_codeSend2=(TextView)findViewById(R.id.tvChangePaypwd_codeSend2);
		tvChangePaypwd_codeSend1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {						
				String strtel = tvChangePaypwd_tel.getText().toString();
				// An empty string and the literal text "null" both count as no bound phone; with a
				// number present this handler shows nothing.
				if (strtel.equals("") || strtel.equals("null")) {
					String str = "尚未绑定手机号！";
					Data.getInstance().showTishiText(ChangePaypwd.this, str);					
				}
			}
		});
		
		
		TextView tvChangePaypwd_save=(TextView) findViewById(R.id.tvChangePaypwd_save);
		//点击保存更改支付密码
		tvChangePaypwd_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String strtel = tvChangePaypwd_tel.getText().toString();
				if (strtel.equals("") || strtel.equals("null")) {
					String str = "尚未绑定手机号..";
					Data.getInstance().showTishiText(ChangePaypwd.this, str);					
				}  else {
					String strcode = etChangePaypwd_code.getText()
							.toString();
					if (strcode.equals("")) {
						String str = "请输入短信验证码..";
						Data.getInstance().showTishiText(ChangePaypwd.this, str);						
					} else if (!strcode.equals(ValCode)) {
						String str = "验证码不正确..";
						Data.getInstance().showTishiText(ChangePaypwd.this, str);						
					}else {
						newSecpwd=etChangePaypwd_new.getText().toString();
						if (newSecpwd.equals("")) {
							String str = "请输入新支付密码..";
							Data.getInstance().showTishiText(ChangePaypwd.this, str);							
						} else if (newSecpwd.length() != 6) {
							String str = "请输入正确格式的支付密码..";
							Data.getInstance().showTishiText(ChangePaypwd.this, str);							
						} else {
							secpwd_second=etChangePaypwd_second.getText().toString();
							// The confirmation must match character for character, including case
							// and spaces.
							if (!secpwd_second.equals(newSecpwd)) {
								String str = "支付密码输入不一致..";
								Data.getInstance().showTishiText(ChangePaypwd.this, str);							
							}
						}
					}
				}						
			}
		});
	}
	  // 倒计时60秒，一次1秒
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        // Needs onCreate to have run, since the labels are looked up there; for example, 59400 ms
        // left shows 59 by integer division.
        @Override public void onTick(long millisUntilFinished) {
        	tvChangePaypwd_codeSend2.setText(millisUntilFinished / 1000
                    + "秒后可重新发送");
        }

        @Override public void onFinish() {
        	tvChangePaypwd_codeSend2.setVisibility(View.GONE);
        	tvChangePaypwd_codeSend1.setVisibility(View.VISIBLE);
        }
    };
}
