/*
 * Collects a 1 to 5 star score and a text comment for the shop named in the launching intent's
 * shopName, shopId and couponId extras, and sends them. Star clicks update score, and submit fills
 * in default text when the box is empty, asks for confirmation, then calls showSubmit to make the
 * network call on a worker thread. The screen finishes with result 322 when the back dialog is
 * confirmed, or with 32 when the server answers code 100. The Coupons screen reloads on either
 * return.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponsComment extends Activity  {
	/**
	 * Built with mHandler so the worker thread in showSubmit can show and close it.
	 */
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private EditText etCC_content;
	private String shopId, shopName, couponId, content;
	/**
	 * A submit made without tapping any star sends 5.
	 */
	private int score = 5; // star rating, 1..5
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_coupons_comment);

		progressDlgEx = new ProgressDialogEx(this, mHandler);
		shopName = getIntent().getStringExtra("shopName");
		shopId = getIntent().getStringExtra("shopId");
		couponId = getIntent().getStringExtra("couponId");
		
		etCC_content = (EditText)findViewById(R.id.etCC_content);
		TextView tvCC_name = (TextView)findViewById(R.id.tvCC_name);
		tvCC_name.setText(shopName);
		
		ImageView ivCC_back = (ImageView)findViewById(R.id.ivCC_back);
		ivCC_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					new AlertDialog.Builder(CouponsComment.this).setTitle("\u63d0\u793a").setMessage("\u4eb2\uff0c\u8bc4\u4ef7\u8fd8\u672a\u5b8c\u6210\uff0c\u4f60\u786e\u5b9a\u8981\u79bb\u5f00\uff1f")
					.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The result is set before finish so the calling screen receives 322
							// in onActivityResult.
							setResult(322);
							finish();
						}
					})
					.setNegativeButton("\u53d6\u6d88", null).show();
			}
		});
	
		final ImageView ivComment_xingji1 = (ImageView) findViewById(R.id.ivComment_xingji1);
		final ImageView ivComment_xingji2 = (ImageView) findViewById(R.id.ivComment_xingji2);
		final ImageView ivComment_xingji3 = (ImageView) findViewById(R.id.ivComment_xingji3);
		final ImageView ivComment_xingji4 =  (ImageView) findViewById(R.id.ivComment_xingji4);
		final ImageView ivComment_xingji5 =  (ImageView) findViewById(R.id.ivComment_xingji5);
		
		final List<ImageView> listX = new ArrayList<ImageView>();
		listX.add(ivComment_xingji1);
		listX.add(ivComment_xingji2);
		listX.add(ivComment_xingji3);
		listX.add(ivComment_xingji4);
		listX.add(ivComment_xingji5);
		
		// clicking a star sets the score and fills all stars up to it
		for(int j=0 ;j<listX.size(); j++){
			ImageView viewXing = listX.get(j);
			// The tag holds the index 0 to 4 that the shared click handler reads back.
			viewXing.setTag(j);
			viewXing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (Integer)v.getTag();
					// Example: tapping the third star gives tag 2, so score is 3, stars 0 to 2 are
					// filled and stars 3 and 4 are emptied.
					score = tag +1;
					for(int k=0; k<listX.size(); k++){
						ImageView iv = listX.get(k);
						if(k<=tag){
							iv.setImageResource(R.drawable.xingji_1);
						}
						else{
							iv.setImageResource(R.drawable.xingji_0);
						}
					}
				}
			});
		}
		
		TextView tvCC_submit  = (TextView)findViewById(R.id.tvCC_submit);
		tvCC_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is stored in a field because the worker thread in showSubmit reads it
				// from there.
				content = etCC_content.getText().toString();
				// Only an exactly empty string gets the default text; whitespace-only input is
				// sent as typed.
				if(content.equals("")){
					content = "\u6ee1\u610f";
				}
				new AlertDialog.Builder(CouponsComment.this).setTitle("\u786e\u8ba4").setMessage("\u786e\u5b9a\u53d1\u8868\u8bc4\u8bba\u5417\uff1f")
						.setPositiveButton("\u662f", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showSubmit();
							}
						})
						.setNegativeButton("\u5426", null).show();
			}
		});
	}
	
	/**
	 * Submits the comment in a background thread.
	 */
	private void showSubmit(){
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The finally block closes this dialog on every path, including the early
					// return for a failed code.
					progressDlgEx.simpleModeShowHandleThread();
				    JSONObject jsobj = BaseDataService.commentShop(Data.getInstance().userId, shopId, couponId, content, score);
				    int code = jsobj.getInt("code");
				    String msg = jsobj.getString("msg");
				    // The server's msg is shown for both success and failure.
				    DialogUtils.showPopMsgInHandleThread(CouponsComment.this, mHandler, msg);
				    // Only code 100 counts as success; any other code leaves the screen open so
				    // the user can retry.
				    if (code != 100) 
						return;
				    setResult(32);
					finish();   
				} catch (NetConnectionException e) {
					e.printStackTrace();
					// Network failures and unparseable replies show the same message.
					Data.getInstance().showTishiText(CouponsComment.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(CouponsComment.this, "网络连接失败，请稍后重试..");
				}finally{
					progressDlgEx.closeHandleThread();
				} 
			}
		});
		
		t.start();
	}
}
