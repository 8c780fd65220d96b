/*
 * Main shell that hosts five tab frames in one ViewFlipper and stacks extra windows over them.
 * setDialog swaps the tab by string key, creates each frame lazily and keeps it for reuse, and
 * highlights the chosen tab through setMenuBg. showWindow and closeWindow push and pop windows on
 * the flipper, always pausing the outgoing window and resuming the incoming one. The static
 * mainActivity and Application.appMain let other code reach this activity. The circle tab requires
 * login and uses request code 262 to return here.
 */
package com.garvalor.tp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnenix.data.Data;
import com.valnenix.utils.AnimationRes;
import com.valnenix.utils.ui.AppMainInterface;
import com.valnenix.utils.ui.Application;
import com.valnenix.utils.ui.FrameParent;
import com.valnenix.utils.ui.WindowsBase;
import com.garvalor.renrenqiang.Login;
import com.garvalor.renrenqiang.R;

public class MainFrameActivity extends Activity implements AppMainInterface {
	
	/**
	 * Set in onCreate so frames and listeners can start activities from here.
	 */
	public static Activity mainActivity;
	
	/**
	 * Starts as null, so the first setDialog("HomeFrame") always builds the view.
	 */
	private String currentDlgKey = null;
	
	/**
	 * Frames are kept after first use, so their state survives tab switches.
	 */
	private HomeFrame homeFrame = null;
	private NextFrame nextFrame = null;
	private CircleFrame circleFrame = null;
	private ConvenientFrame convenientFrame = null;
	private UserFrame userFrame = null;
	private ViewFlipper vfMain = null;
	private Handler mHandler = new Handler();
	
	private LinearLayout layoutMain_main;
	private LinearLayout layoutMainmenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainframe);
		
		this.getIntent().getStringExtra("TYPE");
		
		
		// The static references must be set before any frame is created, because frames may call
		// back through them.
		mainActivity=this;
		Application.appMain = this;

		vfMain = (ViewFlipper) findViewById(R.id.vf_main);
		layoutMainmenu = (LinearLayout) findViewById(R.id.layoutMainmenu);
		layoutMain_main = (LinearLayout) findViewById(R.id.layoutMain_main);
		
		//---------tab click
		View layoutMain_home = findViewById(R.id.layoutMain_home);
		layoutMain_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFrameActivity.this.setDialog("HomeFrame");
			}
		});
		View layoutMain_next = findViewById(R.id.layoutMain_next);
		layoutMain_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFrameActivity.this.setDialog("CircleLiao");
			}
		});
		View layoutMain_circle = findViewById(R.id.layoutMain_circle);
		layoutMain_circle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A guest is sent to Login instead. onActivityResult opens this tab when the
				// result code is 2.
				if(Data.getInstance().isLogin){
					MainFrameActivity.this.setDialog("CircleFrame");
				}else{
					Intent intent=new Intent();
					intent.setClass(MainFrameActivity.mainActivity, Login.class);
					MainFrameActivity.mainActivity.startActivityForResult(intent, 262);
				}
			}
		});
		View layoutMain_convenient = findViewById(R.id.layoutMain_convenient);
		layoutMain_convenient.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tab stays closed and shows a tip until HomeFrame sets isClickEnable.
				if(!HomeFrame.isClickEnable){
					String tipText="尚未定到当前位置..";
					Data.getInstance().showTishiText(MainFrameActivity.mainActivity, tipText);
				}else{
					MainFrameActivity.this.setDialog("ConvenientFrame");
				}
				
			}
		});
		View layoutMain_user = findViewById(R.id.layoutMain_user);
		layoutMain_user.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFrameActivity.this.setDialog("UserFrame");
			}
		});
		setDialog("HomeFrame");
	}
	
	/**
	 * Gives the selected tab its active drawable and opaque colour 0xffdb4f38, and every other tab
	 * its plain drawable and grey 0xff666666. A key that matches no tab leaves all five grey.
	 */
	private void setMenuBg(String menu){
		ImageView ivMain_home=(ImageView)findViewById(R.id.ivMain_home);
		ImageView ivMain_next=(ImageView)findViewById(R.id.ivMain_next);
		ImageView ivMain_circle=(ImageView)findViewById(R.id.ivMain_circle);
		ImageView ivMain_convenient=(ImageView)findViewById(R.id.ivMain_convenient);
		ImageView ivMain_user=(ImageView)findViewById(R.id.ivMain_user);
		
		TextView tvMain_home=(TextView)findViewById(R.id.tvMain_home);
		TextView tvMain_next=(TextView)findViewById(R.id.tvMain_next);
		TextView tvMain_circle=(TextView)findViewById(R.id.tvMain_circle);
		TextView tvMain_convenient=(TextView)findViewById(R.id.tvMain_convenient);
		TextView tv_Main_user=(TextView)findViewById(R.id.tv_Main_user);
		
		if(menu.equals("HomeFrame")){
			ivMain_home.setImageResource(R.drawable.home_06);
			tvMain_home.setTextColor(0xffdb4f38);
		}else{
			ivMain_home.setImageResource(R.drawable.home_01);
			tvMain_home.setTextColor(0xff666666);
		}
		
		if(menu.equals("CircleLiao")){
			ivMain_next.setImageResource(R.drawable.home_07);
			tvMain_next.setTextColor(0xffdb4f38);
		}else{
			ivMain_next.setImageResource(R.drawable.home_02);
			tvMain_next.setTextColor(0xff666666);
		}
		
		if(menu.equals("CircleFrame")){
			ivMain_circle.setImageResource(R.drawable.home_08);
			tvMain_circle.setTextColor(0xffdb4f38);
		}else{
			ivMain_circle.setImageResource(R.drawable.home_03);
			tvMain_circle.setTextColor(0xff666666);
		}
		
		if(menu.equals("ConvenientFrame")){
			ivMain_convenient.setImageResource(R.drawable.home_09);
			tvMain_convenient.setTextColor(0xffdb4f38);
		}else{
			ivMain_convenient.setImageResource(R.drawable.home_04);
			tvMain_convenient.setTextColor(0xff666666);
		}
		
		if(menu.equals("UserFrame")){
			ivMain_user.setImageResource(R.drawable.home_10);
			tv_Main_user.setTextColor(0xffdb4f38);
		}else{
			ivMain_user.setImageResource(R.drawable.home_05);
			tv_Main_user.setTextColor(0xff666666);
		}
	}

	@Override
	public void setDialog(String key) {
		// Choosing the tab already shown does nothing, so it is not paused and resumed again.
		if (!key.equals(currentDlgKey)) {
			WindowsBase currentView = (WindowsBase) vfMain.getCurrentView();
			if (currentView != null) {
				currentView.onPause();
			}
			// Clears the whole flipper, which also drops any windows pushed by showWindow over the
			// old tab.
			vfMain.removeAllViews();

			if ("HomeFrame".equals(key)) {
				if (homeFrame == null) {
					homeFrame = new HomeFrame(MainFrameActivity.this,this);
				}
				vfMain.addView(homeFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				homeFrame.onResume();
			}

			// The "CircleLiao" key shows nextFrame.
			if ("CircleLiao".equals(key)) {
				if (nextFrame == null) {
					nextFrame = new NextFrame(MainFrameActivity.this);
				}
				vfMain.addView(nextFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				nextFrame.onResume();
			}
			
			if ("CircleFrame".equals(key)) {
				if (circleFrame == null) {
					circleFrame = new CircleFrame(MainFrameActivity.this);
				}
				vfMain.addView(circleFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				circleFrame.onResume();
			}
			
			if ("ConvenientFrame".equals(key)) {
				if (convenientFrame == null) {
					convenientFrame = new ConvenientFrame(MainFrameActivity.this);
				}
				vfMain.addView(convenientFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				convenientFrame.onResume();
			}
			if ("UserFrame".equals(key)) {
				if (userFrame == null) {
					userFrame = new UserFrame(MainFrameActivity.this);
				}
				vfMain.addView(userFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				userFrame.onResume();
			}
			// The highlight and the stored key are updated only after the new frame is in place.
			setMenuBg(key);
			currentDlgKey = key;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void setSubDialog(String subDlg, boolean isFrash) {
	}

	/**
	 * Relies on the current view being the flipper's last child. The new window is added after it,
	 * so showNext moves to it. Menu visibility follows the new window's isShowMainMenu.
	 */
	@Override
	public void showWindow(final WindowsBase win) {
		final WindowsBase currentWin = (WindowsBase) vfMain.getCurrentView();
		currentWin.onPause();
		vfMain.addView(win, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		vfMain.setInAnimation(AnimationRes.inFromRightAnimation());
		vfMain.setOutAnimation(AnimationRes.outToLeftAnimation());
		vfMain.showNext();
		Application.appMain.showMainMenu(win.isShowMainMenu);
		win.onResume();
	}

	@Override
	public void closeWindow(final WindowsBase win) {
		win.onPause();
		vfMain.setInAnimation(AnimationRes.inFromLeftAnimation());
		vfMain.setOutAnimation(AnimationRes.outToRightAnimation());
		vfMain.showPrevious();
		vfMain.removeView(win);
		WindowsBase currentWin = (WindowsBase) vfMain.getCurrentView();
		Application.appMain.showMainMenu(currentWin.isShowMainMenu);
		currentWin.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the login request from the circle tab here and forwards every other request code
		// to the current window.
		if (requestCode == 262){
			if(resultCode==2){
				setDialog("CircleFrame");
			}
		}else{
			WindowsBase currentWin = (WindowsBase) vfMain.getCurrentView();
			currentWin.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 调用本尘最底层容器
	public void showVisib(boolean visible) {
		if (visible) {
			layoutMain_main.setVisibility(View.VISIBLE);
		} else {
			layoutMain_main.setVisibility(View.GONE);
		}
	}

	@Override
	public void showMainMenu(boolean visable) {
		if (visable) {
			layoutMainmenu.setVisibility(View.VISIBLE);
		} else {
			layoutMainmenu.setVisibility(View.GONE);
		}
	}

	@Override
	public WindowsBase getCurrentWindow() {
		WindowsBase currentView = (WindowsBase) vfMain.getCurrentView();
		if (currentView.isRootWindow) {
			return ((FrameParent) currentView).getCurrentDialog();
		} else {
			return currentView;
		}
	}

	@Override
	public Context getAppContext() {
		return this;
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press of a key hold opens the confirmation and consumes the event.
		// Repeated presses from holding the key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Dialog okdialog = ExitDialog(this);
			okdialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private Dialog ExitDialog(Context context) {
		AlertDialog.Builder builder = new Builder(context);
		builder.setTitle("系统信息");
		builder.setMessage("确定要退出程序吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// After finish, System.exit(0) ends the whole process rather than just this
				// activity.
				MainFrameActivity.this.finish();
				System.exit(0);
			}
		});
		// The cancel button only dismisses the dialog.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		return builder.create();
	}
	

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	
	
	
}
