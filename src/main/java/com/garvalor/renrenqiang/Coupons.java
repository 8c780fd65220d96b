/*
 * Shows the user's coupons in three tabs (types 1, 2 and 3) around one CouponsList view that is
 * created once and then reloaded in place. A tab click stores its type in couponstype, restyles
 * the three labels and calls initData. isCanClick then ignores further tab clicks until a Timer
 * fires and a main-thread post reloads the list and clears the lock. onActivityResult reloads the
 * current tab after any child screen returns, and result 322 starts a second unlock timer.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Coupons extends Activity {
	/**
	 * Starts at 1 to match the first tab, which onCreate styles bold; it is read by the
	 * CouponsList constructor and by startByType.
	 */
	private int couponstype = 1;
	private TextView tvCoupons_new, tvCoupons_used, tvCoupons_passed, tvCoupons_empty;
	private LinearLayout layoutCoupons_main;
	CouponsList couponsList;
	/**
	 * Created during construction, so its posts run on the main thread; the timer callbacks use it
	 * to leave the Timer's own thread before touching views.
	 */
	private Handler mHandler = new Handler();
	// blocks tab switching while a reload is pending
	private boolean isCanClick = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_coupons);

		tvCoupons_new = (TextView)findViewById(R.id.tvCoupons_new);
		tvCoupons_used = (TextView)findViewById(R.id.tvCoupons_used);
		tvCoupons_passed = (TextView)findViewById(R.id.tvCoupons_passed);
		tvCoupons_empty = (TextView)findViewById(R.id.tvCoupons_empty);
		layoutCoupons_main = (LinearLayout)findViewById(R.id.layoutCoupons_main);
		tvCoupons_new.getPaint().setFakeBoldText(true);
		tvCoupons_used.getPaint().setFakeBoldText(false);
		tvCoupons_passed.getPaint().setFakeBoldText(false);
		
		// couponsList is null until this first call creates it, so the setShowProcess call below
		// depends on this order.
		initData();
		couponsList.setShowProcess(true);
		ImageView ivCoupons_back = (ImageView)findViewById(R.id.ivCoupons_back);
		ivCoupons_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				couponsList.setShowProcess(false);
				finish();
			}
		});
		
		// tab: new coupons
		tvCoupons_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click while a reload is pending does nothing; for example, tapping the used
				// tab and then the expired tab within 1500 ms leaves couponstype at 2.
				if(isCanClick){
					isCanClick = false;
					couponstype = 1;
					tvCoupons_new.setTextColor(0xFFDB4F38);
					tvCoupons_used.setTextColor(0xFF535353);
					tvCoupons_passed.setTextColor(0xFF535353);
					tvCoupons_new.getPaint().setFakeBoldText(true);
					tvCoupons_used.getPaint().setFakeBoldText(false);
					tvCoupons_passed.getPaint().setFakeBoldText(false);
					
					initData();
				}
			}
		});
		
		// tab: used coupons
		tvCoupons_used.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isCanClick){
					isCanClick = false;
					couponstype = 2;
					tvCoupons_new.setTextColor(0xFF535353);
					tvCoupons_used.setTextColor(0xFFDB4F38);
					tvCoupons_passed.setTextColor(0xFF535353);
					tvCoupons_new.getPaint().setFakeBoldText(false);
					tvCoupons_used.getPaint().setFakeBoldText(true);
					tvCoupons_passed.getPaint().setFakeBoldText(false);
					
					initData();
				}
			}
		});
		
		// tab: expired coupons
		tvCoupons_passed.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v) {
				if(isCanClick){
					isCanClick = false;
					couponstype = 3;
					tvCoupons_new.setTextColor(0xFF535353);
					tvCoupons_used.setTextColor(0xFF535353);
					tvCoupons_passed.setTextColor(0xFFDB4F38);
					tvCoupons_new.getPaint().setFakeBoldText(false);
					tvCoupons_used.getPaint().setFakeBoldText(false);
					tvCoupons_passed.getPaint().setFakeBoldText(true);
					
					initData();
				}
			}
		});
	}
	
	/**
	 * Creates the coupon list on first call, otherwise reloads it for the
	 * current type after a delay and re-enables tab clicks.
	 */
	private void initData(){
		// The first call only adds the view, because the CouponsList constructor already starts
		// its own first load for the type passed in.
		if(couponsList==null){
			couponsList = new CouponsList(this, couponstype);
			layoutCoupons_main.addView(couponsList, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}else{
			// A new Timer is made for each reload; its task cancels the timer after its single run
			// so the timer's thread ends.
			Timer mTimer = new Timer(); 
			TimerTask mTimerTask = new TimerTask() {
				public void run() {
					mTimer.cancel();
					// TimerTask runs on the Timer's background thread, so the reload and the
					// unlock are posted to the main thread with no extra delay.
					mHandler.postDelayed(new Runnable() {
	                     public void run() {
	                    	 // couponstype is read when the post runs, so the reload uses the most
	                    	 // recent tab.
	                    	 couponsList.startByType(couponstype);
	                    	 isCanClick = true;
	                     }
					}, 0);
				}                                                                                
			};
			mTimer.schedule(mTimerTask, 1500);
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Runs for every returning child screen (use, give or comment), whatever the request
			// or result code.
			initData();
		
		// 322 is the result CouponsComment sets when its back dialog is confirmed. Both this timer
		// and the one from initData end by setting isCanClick to true, the first at about 1500 ms
		// and this one at 3000 ms.
		if(resultCode == 322){ // comment screen was left without submitting
			isCanClick = false;
			Timer mTimer = new Timer(); 
			TimerTask mTimerTask = new TimerTask() {
				public void run() {
					mTimer.cancel();
					mHandler.postDelayed(new Runnable() {
	                     public void run() {
	                    	 isCanClick = true;
	                     }
					}, 0);
				}                                                                                
			};
			mTimer.schedule(mTimerTask, 3000);
		}
    }
}
