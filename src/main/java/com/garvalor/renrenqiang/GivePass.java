/*
 * Confirms giving one coupon to the chosen recipient. onCreate reads the recipient's name, mobile
 * and icon and the coupon list from the intent. It draws the first coupon as a card through
 * showPeopleInfo, which also stores couponId, and then fills in the recipient header. The submit
 * button sends couponId and mobile to the server on a worker thread. On code 100 it sets result
 * 223 and finishes, which Give takes as the signal to close as well.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GivePass extends Activity {

	/**
	 * Copied once from the intent; mobile is what identifies the recipient on submit.
	 */
	private String userName, mobile, icon;
	private List listPeopleInfo = new ArrayList();
	/**
	 * Set only by showPeopleInfo; submit sends whatever value it holds.
	 */
	private String couponId;
	private LayoutInflater factory;
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private LinearLayout layoutGivePass_main;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_give_pass);
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		userName = getIntent().getStringExtra("userName");
		mobile = getIntent().getStringExtra("mobile");
		icon = getIntent().getStringExtra("icon");
		listPeopleInfo = getIntent().getStringArrayListExtra("listPeopleInfo");
		
		TextView tvGivePass_name = (TextView)findViewById(R.id.tvGivePass_name);
		TextView tvGivePass_tel = (TextView)findViewById(R.id.tvGivePass_tel);
		layoutGivePass_main = (LinearLayout)findViewById(R.id.layoutGivePass_main);
		// Runs before the submit listener is attached, so couponId is already filled by the time a
		// tap can happen.
		showPeopleInfo();
		
		tvGivePass_name.setText(userName);
		tvGivePass_tel.setText(mobile);
		RoundAngleImageView ivGivePass_img = (RoundAngleImageView)findViewById(R.id.ivGivePass_img);
		// 40dp is converted to pixels for the header avatar, which is larger than the 30dp list
		// avatars.
		int w = DensityUtil.dip2px(this, 40);
		int h = DensityUtil.dip2px(this, 40);
		ivGivePass_img.setParam(w, h);//图片宽高
		ivGivePass_img.setArc(true, true, true, true);//对图片的四个角是否进行圆弧
		try {
			// A failed image load is only printed; the rest of the screen still shows.
			ImageLoader.getInstance().displayImage(Define.BASEADDR1+icon, ivGivePass_img, Define.getDisplayImageOptions());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		ImageView ivGivePass_back = (ImageView)findViewById(R.id.ivGivePass_back);
		ivGivePass_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without setResult, so Give gets RESULT_CANCELED and stays open.
				finish();
			}
		});
		
		TextView tvGivePass_submit = (TextView)findViewById(R.id.tvGivePass_submit);
		tvGivePass_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							progressDlgEx.simpleModeShowHandleThread();
							JSONObject jsobj = BaseDataService.giveCoupon(couponId, mobile);
							final String msg = jsobj.getString("msg");
							final int code = jsobj.getInt("code");
							// Success is handled on the UI thread so the dialog, result and finish
							// happen together.
							if (code == 100) {
								mHandler.post(new Runnable(){
									@Override
									public void run() {
										DialogUtils.showPopMsgInHandleThread(GivePass.this, mHandler, msg);
										// This value must equal the one Give.onActivityResult
										// checks, or Give will not close after a give.
										setResult(223);
										finish();
									}
								});
							}else {
								// On failure, the server's message is shown and the screen stays
								// open so the user can try again.
								DialogUtils.showPopMsgInHandleThread(GivePass.this, mHandler, msg);
							}
						} catch (NetConnectionException e) {
							e.printStackTrace();
							DialogUtils.showPopMsgInHandleThread(GivePass.this, mHandler, "网络连接失败，请稍后重试..");
						} catch (JSONException e) {
							e.printStackTrace();
							DialogUtils.showPopMsgInHandleThread(GivePass.this, mHandler, "网络连接失败，请稍后重试..");
						} finally {
							// Closes the progress dialog on success, server failure and exception
							// alike.
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
			}
		});
	}


	private void showPeopleInfo() {

		// Only the first element is shown and given, so the list must be non-empty or get(0)
		// throws.
		Map map = (Map) listPeopleInfo.get(0);
		LinearLayout givepass_view = (LinearLayout) factory.inflate(R.layout.rrq_givepass_view, null);
		layoutGivePass_main.addView(givepass_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout layout_img1 = (LinearLayout)givepass_view.findViewById(R.id.layoutGivePassV_img1);
		LinearLayout layout_img3 = (LinearLayout)givepass_view.findViewById(R.id.layoutGivePassV_img3);
		TextView tvGivePassV_price = (TextView)givepass_view.findViewById(R.id.tvGivePassV_price);
		TextView tvGivePassV_price2 = (TextView)givepass_view.findViewById(R.id.tvGivePassV_price2);
		TextView tvGivePassV_name = (TextView)givepass_view.findViewById(R.id.tvGivePassV_name);
		TextView tvGivePassV_introduce = (TextView)givepass_view.findViewById(R.id.tvGivePassV_introduce);
		TextView tvGivePassV_address = (TextView)givepass_view.findViewById(R.id.tvGivePassV_address);
		TextView tvGivePassV_timeS = (TextView)givepass_view.findViewById(R.id.tvGivePassV_timeS);
		TextView tvGivePassV_timeE = (TextView)givepass_view.findViewById(R.id.tvGivePassV_timeE);
		
		// Stored in the field so the submit thread can send it.
		couponId = map.get("couponId").toString();
		String shopName = map.get("shopName").toString();
		String instruction = map.get("instruction").toString();
		String shopAddress = map.get("shopAddress").toString();
		String fullCutPtice = map.get("fullCutPtice").toString();
		String price = map.get("price").toString();
		String startDate = map.get("startDate").toString();
		String endDate = map.get("endDate").toString();
		// Parsed from strings, so a non-numeric value throws NumberFormatException while the
		// screen is being built.
		int category = new Integer(map.get("category").toString());
		int state = new Integer(map.get("state").toString());
		int type = new Integer(map.get("type").toString());

		tvGivePassV_name.setText(shopName);
		tvGivePassV_introduce.setText(instruction);
		tvGivePassV_address.setText(shopAddress);
		tvGivePassV_timeS.setText(startDate);
		tvGivePassV_timeE.setText(endDate);
		
		//折扣券
		if (type == 1) {
			// Type 1 uses one label with a suffix, for example price "8" shows "8折", and hides the
			// second label.
			tvGivePassV_price2.setVisibility(View.GONE);
			tvGivePassV_price.setText(price+"折");
		}
		// 满减券
		if (type == 2) {
			// Type 2 uses both labels, for example fullCutPtice "100" and price "20" show "满100"
			// and "减20". Any other type leaves both labels at their layout defaults.
			tvGivePassV_price2.setVisibility(View.VISIBLE);
			tvGivePassV_price.setText("满"+fullCutPtice);
			tvGivePassV_price2.setText("减"+price);
		}
		// 按类别设置优惠券背景
		if (category == 1) {
			// Categories 1 to 5 each pick a matching pair of left and right drawables; any other
			// value keeps the layout's background.
			layout_img1.setBackgroundResource(R.drawable.coupon_11);
			layout_img3.setBackgroundResource(R.drawable.coupon_13);
		}
		if (category == 2) {
			layout_img1.setBackgroundResource(R.drawable.coupon_21);
			layout_img3.setBackgroundResource(R.drawable.coupon_23);
		}
		if (category == 3) {
			layout_img1.setBackgroundResource(R.drawable.coupon_31);
			layout_img3.setBackgroundResource(R.drawable.coupon_33);
		}
		if (category == 4) {
			layout_img1.setBackgroundResource(R.drawable.coupon_41);
			layout_img3.setBackgroundResource(R.drawable.coupon_43);

		}
		if (category == 5) {
			layout_img1.setBackgroundResource(R.drawable.coupon_51);
			layout_img3.setBackgroundResource(R.drawable.coupon_53);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Fills the options menu from the give_pass menu resource; returning true makes it show.
		getMenuInflater().inflate(R.menu.give_pass, menu);
		return true;
	}

}
