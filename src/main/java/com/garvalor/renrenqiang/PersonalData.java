/*
 * Lets the user edit a nickname. The field is prefilled from the shared Data instance, and Save
 * sends the new name with the stored user id through BaseDataService.alertUser on a worker thread.
 * The server's msg is shown in every case, but only code 100 writes the name back into Data, sets
 * result code 33 and closes the screen. The back arrow and Save both hide the soft keyboard first.
 * A drop-down menu with two password items is attached to the "more" row.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.PopMenu;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalData extends Activity{
	private EditText etPD_nick;
	private Handler mHandler = new Handler();
	private PopMenu popMenu;
	private ProgressDialogEx progressDlgEx;
	InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_personal_data);
		
		// The progress dialog and DialogUtils both get mHandler, which is bound to the UI thread
		// because it was created while the activity was being constructed.
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		
		etPD_nick=(EditText)findViewById(R.id.etPD_nick);
		etPD_nick.setText(Data.getInstance().userName);
		
		ImageView ivPD_back=(ImageView)findViewById(R.id.ivPD_back);
		ivPD_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etPD_nick.getWindowToken(), 0); 
				finish();
			}
		});
		LinearLayout layoutPD_more=(LinearLayout)findViewById(R.id.layoutPD_more);
		layoutPD_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// popMenu is read only when the click happens, so its assignment further down in
				// onCreate has already run by then.
				if (v.getId() == R.id.layoutPD_more) {
					popMenu.showAsDropDown(v);
				}
			}
		});
		
		
		
		// 初始化PopMeun，并设置选项及监听事件
		popMenu = new PopMenu(this);
		popMenu.addItems(new String[] { "修改登录密码", "重置支付密码" });
		popMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
			@Override
			public void onItemClick(int index) {
			}
		});
		
		
		TextView tvPD_save=(TextView)findViewById(R.id.tvPD_save);
		tvPD_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etPD_nick.getWindowToken(), 0); 
				final String name=etPD_nick.getText().toString();
				// Only a completely empty field is rejected; a name made of spaces passes and is
				// sent as typed.
				if (name.equals("")) {
					String str = "请输入昵称..";
					Data.getInstance().showTishiText(PersonalData.this, str);
				} else {
					new Thread( new Runnable() {
						
						@Override
						public void run() {
							// The finally block closes the progress dialog on success and on both
							// caught failures. Those failures are only logged, so the user gets no
							// message for them.
							try {
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject jsobj= BaseDataService.alertUser(Data.getInstance().userId, name);
								int code=jsobj.getInt("code");
								String msg=jsobj.getString("msg");
								DialogUtils.showPopMsgInHandleThread(PersonalData.this, mHandler, msg);
								// 100 is the success code. Any other code leaves the screen open
								// with the server's msg shown.
								if(code==100){
									Data.getInstance().userName=name;
									setResult(33);
									finish();
								}
								
							} catch (NetConnectionException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}finally{
								progressDlgEx.closeHandleThread();
							}
							

						}
					}).start();
				}
			}
		});
		
	}
	
}
