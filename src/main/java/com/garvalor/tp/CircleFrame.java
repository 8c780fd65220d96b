/*
 * Builds a five-page ViewPager with a matching five-item header bar. Page index 2 is a CircleLiao;
 * every other page is a CircleList whose category number is its index plus one. setSelector keeps
 * four things in step: header highlighting, the current page, the columName and type fields, and a
 * show() refresh of the chosen page. The search and write buttons send a user who is not logged in
 * to Login. The write button also passes columName and type to Posting. The constructor must
 * inflate the layout, fill the header list and fill the page lists before the adapter is set and
 * setSelector is called.
 */
package com.garvalor.tp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.Data;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.garvalor.renrenqiang.CircleLiao;
import com.garvalor.renrenqiang.CircleList;
import com.garvalor.renrenqiang.CircleSearch;
import com.garvalor.renrenqiang.Login;
import com.garvalor.renrenqiang.Posting;
import com.garvalor.renrenqiang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用界面
 *
 */
public class CircleFrame extends WindowsBase implements View.OnClickListener {
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private ArrayList<View> textViews;
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private Activity act;
	private LayoutInflater factory;
	/**
	 * The 1-based index of the selected page, set by setSelector as id+1. onActivityResult turns
	 * it back into a page index, and the write button sends it to Posting.
	 */
	private int type=1;
	/**
	 * The title of the selected page, set by setSelector. The constructor's call setSelector(2)
	 * makes it "聊".
	 */
	private String columName;
	private LinearLayout linearLayout;
	LinearLayout layout;
	/**
	 * The order is fixed: index 2 is the page backed by CircleLiao, both here and in every branch
	 * that checks i==2.
	 */
	private String[] title = new String[] {"衣", "食", "聊","住", "行"};
	private int[] id = new int[] {1,2,3,4,5};
	private LinearLayout layoutCircle_write;
	/**
	 * Page content views in page order. The casts in setSelector, the timer task and
	 * onActivityResult depend on index 2 being a CircleLiao and the rest being CircleList.
	 */
	List listView = new ArrayList();
	public CircleFrame(Context context) {
		super(context);
		act = (Activity) context;
		factory = LayoutInflater.from(context);
		layout=(LinearLayout) factory.inflate(R.layout.frame_circle, null);
		addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// The write area is hidden by setSelector while page 2 is selected.
		layoutCircle_write=(LinearLayout) layout.findViewById(R.id.layoutCircle_write);
		
		ImageView ivCircle_search=(ImageView) findViewById(R.id.ivCircle_search);
		ivCircle_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When not logged in, Login opens instead. Every launch uses request code 0, so
				// onActivityResult cannot tell them apart and just refreshes the current page.
				if (Data.getInstance().isLogin) {
					Intent intent = new Intent();
					intent.setClass(act, CircleSearch.class);
					act.startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(act, Login.class);
                    act.startActivityForResult(intent, 0);
                }
			}
		});
		ImageView ivCircle_write=(ImageView) findViewById(R.id.ivCircle_write);
		ivCircle_write.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Data.getInstance().isLogin) {
					Intent intent = new Intent();
					intent.setClass(act, Posting.class);
					intent.putExtra("columName", columName);
					intent.putExtra("type", type);
					act.startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), Login.class);
                    act.startActivityForResult(intent, 0);
                }
			}
		});
		InitTitleView();
		
	}
	private void InitTitleView(){
		viewPager =(ViewPager)  findViewById(R.id.pager_circle);
		linearLayout=(LinearLayout) findViewById(R.id.ll_main);
		
		// Must run before setSelector, which reads textViews by index.
		InItTitle1();
		InItView();
		// The adapter reads pageViews, so InItView has to run first.
		viewPager.setAdapter(new myPagerView());
		viewPager.clearAnimation();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				setSelector(arg0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The start page is 2: columName becomes "聊", type becomes 3, the write area is hidden and
		// CircleLiao.show() runs.
		setSelector(2);
		Timer mTimer=new Timer();
		TimerTask mTimerTask=new TimerTask(){

			@Override
			public void run() {
				CircleList v = (CircleList) listView.get(0);
				v.show();
				// One run only: the timer's thread ends with it.
				mTimer.cancel();
			}
		};
		mTimer.schedule(mTimerTask, 500);
	}
	/**
	 * 初始化ViewPager
	 */
	void InItView() {
		pageViews = new ArrayList<View>();
		for (int j = 0; j < title.length; j++) {
			LinearLayout layt = new LinearLayout(act);
				// Index 2 gets a CircleLiao; the others get a CircleList with category j+1, so j=4
				// gives 5, matching type.
				if(j==2){
					CircleLiao view = new CircleLiao(act);
					layt.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					listView.add(view);
				}else{
					CircleList view = new CircleList(act,"",j+1);
					layt.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					listView.add(view);
				}
				pageViews.add(layt);
		}
	}
	/**
	 * 初始化右上的Title导航栏,,事件响应
	 */
	void InItTitle1() {
		textViews = new ArrayList<View>();
		TextView tvCTview_yi=(TextView) findViewById(R.id.tvCTview_yi);
		TextView tvCTview_shi=(TextView) findViewById(R.id.tvCTview_shi);
		LinearLayout layoutCTview_liao=(LinearLayout) findViewById(R.id.layoutCTview_liao);
		TextView tvCTview_zhu=(TextView) findViewById(R.id.tvCTview_zhu);
		TextView tvCTview_xing=(TextView) findViewById(R.id.tvCTview_xing);
		List  listst = new ArrayList();
		listst.add(tvCTview_yi);
		listst.add(tvCTview_shi);
		listst.add(layoutCTview_liao);
		listst.add(tvCTview_zhu);
		listst.add(tvCTview_xing);
		for (int j = 0; j < listst.size(); j++) {
			View view =(View) listst.get(j);
			// Header ids are replaced with 0 to 4 so onClick can use getId() as the page index.
			// After this, these views can no longer be found by their layout ids.
			view.setId(j);
			view.setOnClickListener(this);
			textViews.add(view);
		}
	}

	@Override
	public void onClick(View v) {
		// 用于点击title时滑动
		int id = v.getId();
		setSelector(id);
	}

	/**
	 * id must be between 0 and 4, otherwise title[id] throws ArrayIndexOutOfBoundsException. Each
	 * call re-runs show() on the chosen page, even if that page is already selected.
	 */
	public void setSelector(int id) {
		// 先重置所有的item和内容背景
		columName=title[id];
		type=id+1;
		for (int i = 0; i < title.length; i++) {
			if (id == i) {
				// The header for page 2 is a layout holding an image, so highlighting it swaps
				// that image instead of setting a background.
				if(i==2){
					View view =textViews.get(i);
					ImageView ivCTview_liao=(ImageView) findViewById(R.id.ivCTview_liao);
					ivCTview_liao.setImageResource(R.drawable.liao_01);
				}else{
					textViews.get(i).setBackgroundResource(R.drawable.rounded_circle_text);
				}
				viewPager.setCurrentItem(i);
				// listView has five entries after InItView, so this bounds check holds for every
				// valid id.
				if(i<=listView.size()-1){
					if(i==2){
						CircleLiao v = (CircleLiao) listView.get(i);
						v.show();
					}else{
						CircleList v = (CircleList) listView.get(i);
						v.show();
					}
				}
			} else {
				if(i==2){
					View view =textViews.get(i);
					ImageView ivCTview_liao=(ImageView) findViewById(R.id.ivCTview_liao);
					ivCTview_liao.setImageResource(R.drawable.liao_02);
				}else{
					textViews.get(i).setBackgroundResource(R.drawable.rounded_red_text);
				}
			}
		}
		if(id==2){
			layoutCircle_write.setVisibility(View.GONE);
		}else{
			layoutCircle_write.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		int width = getResources().getDisplayMetrics().widthPixels;// 获取屏幕宽度
		int height = getResources().getDisplayMetrics().heightPixels;
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes the selected page whatever the request or result code. For example, type 3
		// gives index 2, which refreshes CircleLiao.
		int i=type-1;
		if(i==2){
			CircleLiao v = (CircleLiao) listView.get(i);
			v.show();
		}else{
			CircleList v = (CircleList) listView.get(i);
			v.show();
		}
	}
	
	/**
	 * Serves the prebuilt views in pageViews without creating new ones. instantiateItem attaches
	 * the stored view and returns it as the key, so isViewFromObject only has to compare identity.
	 */
	class myPagerView extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;// 判断是否由对象生成界面
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		// 销毁arg1位置的界面
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));

		}

		// 初始化并返回arg1位置的界面
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}
	}
	
}
