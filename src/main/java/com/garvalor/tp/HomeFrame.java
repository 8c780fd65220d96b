/*
 * Home screen panel that shows location, banner, news ticker, a free-coupon button, four
 * recommendation images and a limited-time coupon gallery, all filled from BaseDataService calls.
 * Each network call runs on its own thread, and its result is posted through mHandler so the views
 * change on the thread that built the frame. The constructor starts AMap location, a version check
 * and two repeating timers, for news every 60 s and recommendations every 3 min. onResume adds a
 * third 60 s timer for the banner, the limited-time list and the free-coupon state, and restarts
 * location; onPause stops location. Shared state links the parts: isReceiveMian decides what the
 * grab button does, listTuiId and listTuiType feed the recommendation clicks, secondsLen drives
 * the countdown, and length with xianshiSize sets the gallery slide.
 */
package com.garvalor.tp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.Banner;
import com.valnenix.utils.ui.CustomProgressDialog;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvalor.renren.AppCycleScrollAdapter;
import com.garvalor.renren.CycleScrollView;
import com.garvalor.renren.ScrollTopView;
import com.garvalor.renren.UpdateManager;
import com.garvalor.renrenqiang.City;
import com.garvalor.renrenqiang.ItemDetails;
import com.garvalor.renrenqiang.ItemList;
import com.garvalor.renrenqiang.Login;
import com.garvalor.renrenqiang.R;
import com.garvalor.renrenqiang.Search;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 首页
 *
 */
public class HomeFrame extends WindowsBase implements AMapLocationListener
{
	private MainFrameActivity mainFrameActivity;
	private Activity mAc;
	private ProgressDialogEx progressDlgEx;
	private LayoutInflater factory;
	/**
	 * Bound to the looper of the constructing thread; every post from worker and Timer threads
	 * lands there.
	 */
	private Handler mHandler = new Handler();
	
	
	private LinearLayout layoutHome_banner;
	private Banner banner;
	private LinearLayout layoutHome_all;
	private CycleScrollView<PackageInfo> mCycleScrollView;
	private AppCycleScrollAdapter mAdapter;
	
	/**地图**/
	public AMapLocationClientOption mLocationOption = null;
	private AMapLocationClient mlocationClient;
	SimpleDateFormat sdf;
	SimpleDateFormat sdfSfm;
	private TextView tvHome_address;
	private TextView tvHome_time;
	private String category;
	private LinearLayout layoutHome_coupons;
	private LinearLayout layoutHome_xianshi;
	private LinearLayout layoutHome_xianshiqiang;
	private LinearLayout layoutHome_empty;
	private LinearLayout layoutHome_openEmpty;
	private LinearLayout layoutHome_qiang;
	/**
	 * Free-coupon state written only by showMian: 1 means outside the time window or the request
	 * failed, 2 means already received, 3 means it can be grabbed now. The grab button acts only
	 * on 2 and 3.
	 */
	private int isReceiveMian=1;
	private CustomProgressDialog dialog;
	private LinearLayout mGallery;
	private boolean isQiangXianshi=true;
	/**
	 * Non-null only while a heartbeat runs; the cancel listener in setHeart nulls it, so showMian
	 * can tell whether to start or stop one.
	 */
	private AnimatorSet animatorSet;
	/**
	 * The four recommendation image views in on-screen order; index i here matches index i in
	 * listTuiId and listTuiType.
	 */
	private List listTuijian=new ArrayList();
	private List listKind;
	private List listId;
	private List listItemtv;
	private List listItemiv;
	private LinearLayout home_infolist;
	private LinearLayout layoutHome_infoMain;
	/**
	 * Parallel to listTuiType: both are cleared and refilled together by showRecommend and read by
	 * index in the image click handler.
	 */
	private List listTuiId=new ArrayList();
	private List listTuiType=new ArrayList();
	
	/**
	 * Inflates the layout, starts location, looks up the views and wires the click handlers.
	 * Banner, limited-time list and free-coupon state first load from onResume, not here.
	 */
	public HomeFrame(Context context,MainFrameActivity mainFrameActivity) 
	{
		super(context);
		this.mainFrameActivity=mainFrameActivity;
		mAc = (Activity) context;
		factory = LayoutInflater.from(context);
		// Gives the worker threads a busy indicator they can show and close through mHandler.
		progressDlgEx=new ProgressDialogEx(context,mHandler);
		LinearLayout layout = (LinearLayout) factory.inflate(R.layout.frame_home, null);
		addView(layout,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		// One pattern is used both to parse server start and end times and to format the current
		// time, so all of them compare at one-second precision.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		//启动定位
		mlocationClient = new AMapLocationClient(mAc);
		mLocationOption =new AMapLocationClientOption();
		mlocationClient.setLocationListener(this);
		// Updates arrive about every 2000 ms with address data; onLocationChanged filters them so
		// only one fix per resume is applied.
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置定位间隔,单位毫秒
		mLocationOption.setInterval(2000);
		//设置是否返回地址信息
		mLocationOption.setNeedAddress(true);
		mlocationClient.setLocationOption(mLocationOption);
		mlocationClient.startLocation();
		
		//获取所有控件
		layoutHome_banner = (LinearLayout) findViewById(R.id.layoutHome_banner);
		layoutHome_all=(LinearLayout)findViewById(R.id.layoutHome_all);
		
		tvHome_address=(TextView)findViewById(R.id.tvHome_address);
		tvHome_time=(TextView)findViewById(R.id.tvHome_time);
		layoutHome_coupons=(LinearLayout)findViewById(R.id.layoutHome_coupons);
		layoutHome_xianshi=(LinearLayout)findViewById(R.id.layoutHome_xianshi);
		layoutHome_xianshiqiang=(LinearLayout)findViewById(R.id.layoutHome_xianshiqiang);
		layoutHome_empty=(LinearLayout)findViewById(R.id.layoutHome_empty);
		layoutHome_openEmpty=(LinearLayout)findViewById(R.id.layoutHome_openEmpty);
		layoutHome_qiang=(LinearLayout)findViewById(R.id.layoutHome_qiang);
		mGallery = (LinearLayout) findViewById(R.id.id_gallery);
		hScroll=(HorizontalScrollView)findViewById(R.id.hScroll);
		/**
		四个推荐图
		**/
		ImageView ivHome_tuijian1=(ImageView)findViewById(R.id.ivHome_tuijian1);
		ImageView ivHome_tuijian2=(ImageView)findViewById(R.id.ivHome_tuijian2);
		ImageView ivHome_tuijian3=(ImageView)findViewById(R.id.ivHome_tuijian3);
		ImageView ivHome_tuijian4=(ImageView)findViewById(R.id.ivHome_tuijian4);
		//把控件添加到数组中
		listTuijian.add(ivHome_tuijian1);
		listTuijian.add(ivHome_tuijian2);
		listTuijian.add(ivHome_tuijian3);
		listTuijian.add(ivHome_tuijian4);
		
		//禁止滑动
		hScroll.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 return true;    
			}
		}); 
		
		// The version check and the two polling timers start once here; onActivityResult restarts
		// the timers on result code 2.
		getVersion();
		showTimerStart();

		//设置搜索按钮监听事件
		LinearLayout layoutHome_sousuo=(LinearLayout)findViewById(R.id.layoutHome_sousuo);
		layoutHome_sousuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent();
				intent.setClass(mAc, Search.class);
				mAc.startActivity(intent);
			}
		});
		
		//设置当前位置监听事件
		LinearLayout layoutHome_address=(LinearLayout)findViewById(R.id.layoutHome_address);
		layoutHome_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent();
				intent.setClass(mAc, City.class);
				// The city picker answers through onActivityResult with result code 56.
				mAc.startActivityForResult(intent, 0);
			}
		});
		
		//点击关闭提示图
		layoutHome_openEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				layoutHome_openEmpty.setVisibility(View.GONE);
			}
		});
		
		//设置衣的监听事件
		LinearLayout layoutHome_yi=(LinearLayout)findViewById(R.id.layoutHome_yi);
		layoutHome_yi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// isClickEnable is static and turns true only after a fix with a non-empty city,
				// so category lists open only once a location is known.
				if(!isClickEnable)
				{
					String str="尚未定到当前位置..";
					Data.getInstance().showTishiText(mAc, str);
				}else
				{
					// ItemList receives the category as a string; the four tiles send "1" to "4".
					category="1";
		    		Intent intent=new Intent();
		    		intent.putExtra("category", category);
					intent.setClass(mAc, ItemList.class);
					mAc.startActivity(intent);
				}
			}
		});
		
		//设置食的监听事件
		LinearLayout layoutHome_shi=(LinearLayout)findViewById(R.id.layoutHome_shi);
		layoutHome_shi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if(!isClickEnable)
				{
					String str="尚未定到当前位置..";
					Data.getInstance().showTishiText(mAc, str);
				}else
				{
					category="2";
		    		Intent intent=new Intent();
		    		intent.putExtra("category", category);
					intent.setClass(mAc, ItemList.class);
					mAc.startActivity(intent);
				}
			}
		});
		
		//设置住的监听事件
		LinearLayout layoutHome_zhu=(LinearLayout)findViewById(R.id.layoutHome_zhu);
		layoutHome_zhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{	
				if(!isClickEnable)
				{
					String str="尚未定到当前位置..";
					Data.getInstance().showTishiText(mAc, str);
				}else
				{
					category="3";
		    		Intent intent=new Intent();
		    		intent.putExtra("category", category);
					intent.setClass(mAc, ItemList.class);
					mAc.startActivity(intent);
				}
			}
		});
		
		//设置行的监听事件
		LinearLayout layoutHome_xing=(LinearLayout)findViewById(R.id.layoutHome_xing);
		layoutHome_xing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if(!isClickEnable)
				{
					String str="尚未定到当前位置..";
					Data.getInstance().showTishiText(mAc, str);
				}else
				{
					category="4";
		    		Intent intent=new Intent();
		    		intent.putExtra("category", category);
					intent.setClass(mAc, ItemList.class);
					mAc.startActivity(intent);
				}
			}
		});
	
		
		//设置抢免单按钮监听事件
		layoutHome_qiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Logged-out users go to Login instead of making any request.
				if(Data.getInstance().isLogin)
				{
					// State 1 (not open or request failed) has no branch, so the tap does nothing.
					if(isReceiveMian==2)
					{
						String str="您已经抢过了..";
						Data.getInstance().showTishiText(mAc, str);
					}else if(isReceiveMian==3)
					{
						new Thread(new Runnable() {
						@Override
						public void run() 
						{
						try {
							// The indicator is closed in finally, so it goes away even when the
							// request or JSON parsing throws.
							progressDlgEx.simpleModeShowHandleThread();
							
							JSONObject jsobj=BaseDataService.receiveCoupon(Data.getInstance().userId);
							final int code=jsobj.getInt("code");
							final String msg=jsobj.getString("msg");
							mHandler.post(new Runnable() {
								@Override
								public void run() 
								{
									// Code 100 shows the success dialog; any other code shows the
									// empty-result picture over the page.
									if(code==100)
									{
									     String typeKind="mian";
									     dialog = new CustomProgressDialog(mAc,typeKind);
										 dialog.show();
										 
										 Timer timer = new Timer(); 
										 TimerTask task = new TimerTask() { 
										 @Override 
										 public void run() { 
											 dialog.cancel(); 
											 timer.cancel();
										 	} 
										}; 
									 // The dialog is cancelled from the Timer thread 3000 ms after
									 // it is shown, and the timer's thread ends with it.
									 timer.schedule(task, 3000L); 
									 
									}else
									{
										layoutHome_openEmpty.setBackgroundResource(R.drawable.open_empty2);
										layoutHome_openEmpty.setVisibility(View.VISIBLE);
									}
									// Runs after either outcome so the button switches to its new
									// state, normally 2 after a successful grab.
									showMian();
								}
							});
							
						} catch (NetConnectionException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally{
							progressDlgEx.closeHandleThread();
						}
						}
					}
					).start();
				}
				}else
				{
					Intent intent=new Intent();
					intent.setClass(mAc, Login.class);
					mAc.startActivityForResult(intent, 0);
				}
			}
		});
	}
	
	/**
	 * timer1 polls news, timer2 recommendations and timer3 (from onResume) the banner,
	 * limited-time list and free-coupon state.
	 */
	Timer timer1;
	Timer timer2;
	Timer timer3;
	
	/**
	 * 定时器
	 */
	private void showTimerStart() {
		// Cancelling the old timer before replacing it means a second call does not leave two
		// schedules running in parallel.
		if (timer1 == null) {
			timer1 = new Timer(); 
		} else {
			timer1.cancel();
			timer1 = new Timer();
		}		
		
		TimerTask task1 = new TimerTask() { 
			@Override 
			public void run() { 
			// TimerTask runs on the Timer's own thread, so it hands off to mHandler; getGoodsNews
			// then starts its own worker thread.
			mHandler.post(new Runnable() {
			@Override
			public void run() 
			{				
				getGoodsNews();				
			}
			});
		  } 
		}; 
		// A delay of 0 fetches right away, then every 60 000 ms.
		timer1.schedule(task1, 0L, 60*1000L); 
		
		if (timer2 == null) {
			timer2 = new Timer(); 
		} else {
			timer2.cancel();
			timer2 = new Timer();
		}		
		TimerTask task2 = new TimerTask() { 
			@Override 
			public void run() { 
			mHandler.post(new Runnable() {
			@Override
			public void run() 
			{				
				showRecommend();
			}
			});
		  } 
		}; 
		// Recommendations refresh right away and then every 180 000 ms.
		timer2.schedule(task2, 0L, 3*60*1000L); 
	}
	
	
	/**
	 * 获取banner
	 */
	private void getBanner()
	{
		// Fetch runs off the UI thread; only a response with code 100 changes the banner, and
		// other codes leave the old one.
		new Thread(new Runnable() {
		@Override
		public void run() 
		{
		try {
			final JSONObject jsobj=BaseDataService.gr_adlist();
			final int code=jsobj.getInt("code");
			if(code==100)
			{
				mHandler.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() 
					{
					try {
						// Each refresh replaces the old banner with a new instance rather than
						// adding images to it.
						layoutHome_banner.removeAllViews();
						banner = new Banner(mAc, new AdapterView.OnItemClickListener() 
						{
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) 
							{
								
							}
						});
						
						JSONArray results=jsobj.getJSONArray("results");
						List list=JsonUtils.parseJsonArray(results);
						for(int i=0;i<list.size();i++)
						{
							Map map3=(Map)list.get(i);
							String img=map3.get("img").toString();
							String smallcardId=map3.get("smallcardId").toString();
							String bannerId=map3.get("bannerId").toString();
							String url=map3.get("advertisementImg").toString();
							Map map1=new HashMap();
							map1.put("img", img);
							map1.put("smallcardId", smallcardId);
							map1.put("bannerId", bannerId);
							map1.put("url", url);

							// Image paths from the server are relative and are joined to
							// Define.BASEADDR1; the other three values travel with each image.
							banner.addImage(Define.BASEADDR1+img, smallcardId, bannerId, url);
																	
						}
						
						layoutHome_banner.addView(banner, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
						// Called after every image is added, so the banner lays out the full set.
						banner.refresh();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
				});
			}
		} catch (NetConnectionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
	}
	).start();
	}
	
	/**
	 * 获取最新资讯
	 */
	private void getGoodsNews()
	{
		new Thread(new Runnable() {
		@Override
		public void run() 
		{
		try {
			// Only code 100 updates the ticker; failures and other codes leave the last list
			// showing.
			final JSONObject jsobj=BaseDataService.goodsNews();
			final int code=jsobj.getInt("code");
			if(code==100)
			{
				mHandler.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() 
					{
						try {
							JSONArray results=jsobj.getJSONArray("results");
							// Only each entry's name is kept, in server order, and ScrollTopView
							// gets the whole list at once.
							List list=JsonUtils.parseJsonArray(results);
							List listt=new ArrayList();
							for(int j=0;j<list.size();j++)
							{
								Map map=(Map)list.get(j);
								String name=map.get("name").toString();
								listt.add(name);
							}
							
							ScrollTopView myxixun=(ScrollTopView)findViewById(R.id.myxixun);
							myxixun.setData(listt);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (NetConnectionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
	}
	).start();
	}
	
	private int ww=0;
	private int hh=0;
	
	/**
	 * 获取免单
	 */
	private void showMian()
	{
		// The button's original layout size is captured once, on the first call whose width isn't
		// 0, so each state change can restore it after the heartbeat has scaled it.
		if(ww==0)
		{
			ww=layoutHome_qiang.getLayoutParams().width;
		    hh=layoutHome_qiang.getLayoutParams().height;
		}
		final int qiangWidth=ww;
		new Thread(new Runnable() {
		@Override
		public void run() 
		{
		try {
			// Uses the current user id even when no one is logged in; the result only decides how
			// the button looks and what a tap does.
			final JSONObject jsobj=BaseDataService.receiveCouponList(Data.getInstance().userId);
			final int code=jsobj.getInt("code");
			final String msg=jsobj.getString("msg");
			if(code==100)
			{
				JSONObject results=jsobj.getJSONObject("results");
				Map map=JsonUtils.parseJson(results);
				final String isReceive=map.get("isReceive").toString();
				final String startTime=map.get("startTime").toString();
				final String endTime=map.get("endTime").toString();
				mHandler.post(new Runnable() {
					@Override
					public void run() 
					{
						if(isReceive.equals("0"))
						{
							// Now is formatted and parsed again so it has the same whole-second
							// precision as the server times.
							String rtimeNow=sdf.format(new Date());
							Date sttime;
							try {
								sttime = sdf.parse(startTime);
								Date entime=sdf.parse(endTime);
							    Date nowtime=sdf.parse(rtimeNow);
							    
							    // Both bounds are inclusive: with start 10:00:00 and end 12:00:00,
							    // a check at 12:00:00 still gives state 3 and one at 12:00:01
							    // gives state 1.
							    if(sttime.getTime()<=nowtime.getTime()&&nowtime.getTime()<=entime.getTime())
								{
								    //设置抢免单按钮心跳
									isReceiveMian=3;
									layoutHome_qiang.setBackgroundResource(R.drawable.home_25);
									// The null check keeps a second heartbeat from starting when
									// the 60 s poll finds the button still open.
									if(animatorSet==null)
									{
										layoutHome_qiang.getLayoutParams().width=ww;
										layoutHome_qiang.getLayoutParams().height=hh;
									    setHeart();
									}
								}else
								{
									isReceiveMian=1;
									layoutHome_qiang.setBackgroundResource(R.drawable.home_26);
									if(animatorSet!=null)
									{
										layoutHome_qiang.getLayoutParams().width=ww;
										layoutHome_qiang.getLayoutParams().height=hh;
										// Cancelling fires the listener in setHeart, which nulls
										// animatorSet so the heartbeat is not restarted.
										animatorSet.cancel();
									}
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}else 
						{
							isReceiveMian=2;
							layoutHome_qiang.setBackgroundResource(R.drawable.home_27);
							if(animatorSet!=null)
							{
								layoutHome_qiang.getLayoutParams().width=ww;
								layoutHome_qiang.getLayoutParams().height=hh;
								animatorSet.cancel();
							}
						}
					}
				});
				
			}else
			{
				mHandler.post(new Runnable() {
					@Override
					public void run() 
					{
						isReceiveMian=1;
						layoutHome_qiang.setBackgroundResource(R.drawable.home_26);
						if(animatorSet!=null)
						{
							
							layoutHome_qiang.getLayoutParams().width=ww;
							layoutHome_qiang.getLayoutParams().height=hh;
							animatorSet.cancel();
						}
					}
				});
			}
		} catch (NetConnectionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		}
	}
	).start();
	}
	
	/**
	 *  推荐
	 */
	private void showRecommend()
	{
		// The fetch runs on a worker thread while the click wiring below runs at once on the
		// caller's thread, so the handlers may fire before any data arrives.
		new Thread(new Runnable() {
		@Override
		public void run() 
		{
		try {
			final JSONObject jsobj=BaseDataService.getRecommendList();
			final int code=jsobj.getInt("code");
			final String message=jsobj.getString("msg");
			
			if(code ==100)
			{
				final JSONArray results=jsobj.getJSONArray("results");
				mHandler.post(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
				    // Runs on the handler thread, so the lists the click handlers read are changed
				    // only there.
				    List list=JsonUtils.parseJsonArray(results);
				    //刷新时清除上次的推荐数据
				    listTuiId.clear();
				    listTuiType.clear();
				    for(int i=0;i<list.size()&&i<listTuijian.size();i++)
				    {
				    	// Entry i from the server fills the i-th of the four recommend image
				    	// views; entries past the fourth have no view.
				    	ImageView imgview=(ImageView)listTuijian.get(i);
				    	Map map=(Map)list.get(i);
				    	String bgimg=map.get("bgimg").toString();
				    	String shopId=map.get("shopId").toString();
				    	String category=map.get("category").toString();
				    	
				    	try {
				    		// Load errors for one image are caught here so the remaining entries
				    		// still fill their slots and ids.
				    		ImageLoader.getInstance().displayImage(Define.BASEADDR1+bgimg, imgview, Define.getDisplayImageOptions());
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
				    	
				    	listTuiId.add(shopId);
				    	listTuiType.add(category);
				    }	
				}
			});
		}else
		{
			// A code other than 100 shows the server's message as a popup, and the previous
			// recommendations stay.
			DialogUtils.showPopMsgInHandleThread(mAc, mHandler, message);
		}
		} catch (NetConnectionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		}}).start();
		
		
		// Listeners are set again on every refresh and replace the earlier ones; the tag holds the
		// slot index 0 to 3.
		for(int j=0;j<listTuijian.size();j++)
		{
			ImageView imgview=(ImageView)listTuijian.get(j);
			imgview.setTag(j);
			imgview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					int index=(Integer)v.getTag();
					// An image with no entry in the latest refresh (none loaded yet, or fewer than
					// four) does nothing.
					if(index>=listTuiId.size())
					{
						return;
					}
					String shopId=(String) listTuiId.get(index);
					String type=(String) listTuiType.get(index);
			    	// An entry with an empty shopId is kept in the lists but opens nothing.
			    	if(!shopId.equals(""))
			    	{
			    	Intent intent=new Intent();
			    	intent.putExtra("shopId", shopId);
			    	intent.putExtra("category", type);
					intent.setClass(mAc, ItemDetails.class);
					mAc.startActivity(intent);
			    	}
				}
			});
		}
	}
	
	/**
	 * 设置抢免单心跳
	 */
	private void setHeart()
	{
			DecelerateInterpolator DECCELERATE_INTERPOLATOR =new DecelerateInterpolator();
			AccelerateInterpolator ACCELERATE_INTERPOLATOR=new AccelerateInterpolator();
			// Each cycle grows the button from scale 1 to 1.2 while speeding up, then shrinks it
			// back while slowing down: 800 ms each, 1600 ms a beat.
			animatorSet = new AnimatorSet();

			ObjectAnimator imgScaleUpYAnim = ObjectAnimator.ofFloat(layoutHome_qiang, "scaleY", 1.2f, 1f);
			imgScaleUpYAnim.setDuration(800);
			imgScaleUpYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

			ObjectAnimator imgScaleUpXAnim = ObjectAnimator.ofFloat(layoutHome_qiang, "scaleX", 1.2f, 1f);
			imgScaleUpXAnim.setDuration(800);
			imgScaleUpXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

			ObjectAnimator imgScaleDownYAnim = ObjectAnimator.ofFloat(layoutHome_qiang, "scaleY", 1f, 1.2f);
			imgScaleDownYAnim.setDuration(800);
			imgScaleDownYAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

			ObjectAnimator imgScaleDownXAnim = ObjectAnimator.ofFloat(layoutHome_qiang, "scaleX", 1f, 1.2f);
			imgScaleDownXAnim.setDuration(800);
			imgScaleDownXAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

			// The shrink pair is ordered after the grow Y animator, so the two pairs run one after
			// the other, not all four at once.
			animatorSet.playTogether(imgScaleDownYAnim,imgScaleDownXAnim);
			animatorSet.play(imgScaleUpYAnim).with(imgScaleUpXAnim).after(imgScaleDownYAnim);

			animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(Animator animation) {
				// A cancelled heartbeat stays stopped; showMian builds a new one when the button can
				// be grabbed again.
				animatorSet = null;
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				// Restarting on every end that is no cancel turns the one-shot set into a repeating
				// heartbeat.
				if(animatorSet!=null)
				{
					animatorSet.start();
				}
		}});
			animatorSet.start();
	}
	
	HorizontalScrollView hScroll;
	/**
	 * 获取限时抢
	 */
	private void getXianShiQiang()
	{
		int screenWidth=Data.getInstance().mwidth;
	  	int mhight=Data.getInstance().mhight;
	  	
		// The section height is 16 % of the screen width, for example (int)(1080 × 0.16) = 172 px.
		layoutHome_xianshi.getLayoutParams().height=(int)(screenWidth*1.0*0.16);
		
	    new Thread(new Runnable() { 
		@Override
		public void run() 
		{
		try {
			// The response carries startTime and endTime at its top level, beside code and
			// results.
			final JSONObject jsobj=BaseDataService.limitTimeCouponList(Data.getInstance().userId);
			final int code=jsobj.getInt("code");
			           final String startTime=jsobj.getString("startTime");
			           final String endTime=jsobj.getString("endTime");
			           // An empty startTime means no limited-time session; the list is then hidden
			           // and the empty view shown.
			           if(!startTime.equals(""))
			           {
			        	   isQiangXianshi=true;
				mHandler.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						try {
							
							JSONArray results=jsobj.getJSONArray("results");
							  List listt=JsonUtils.parseJsonArray(results);
							  // An empty result list shows the empty view and skips the countdown
							  // and card building.
							  if(listt.size()==0)
							  {
								  layoutHome_empty.setVisibility(View.VISIBLE);	
								  layoutHome_xianshiqiang.setVisibility(View.GONE);
							  }else
							  {
								  layoutHome_empty.setVisibility(View.GONE);
								  layoutHome_xianshiqiang.setVisibility(View.VISIBLE);
								  mGallery.removeAllViews();

							  //显示倒计时
							  Date sttime = sdf.parse(startTime);
							  Date entime=sdf.parse(endTime);
							  String timeNowSFM=sdf.format(new Date());
							  Date dateNow= sdf.parse(timeNowSFM);
							  
							  // secondsLen is set only while now lies in [start, end); e.g. end
							  // 12:00:00 and now 11:58:30 give 90. Outside that window it keeps
							  // its old value.
							  if(sttime.getTime()<=dateNow.getTime()&&entime.getTime()>dateNow.getTime())
							  {
							    secondsLen = (int) ((entime.getTime()-dateNow.getTime())/1000);
							  }
							  // A cancelled java.util.Timer can't schedule again, so a new one is
							  // made before showTimerXianShi schedules on it.
							  if(timerXianshi==null)
							  {
								  timerXianshi=new Timer(); 
								  showTimerXianShi(entime,dateNow);
							  }else
							  {
								  timerXianshi.cancel();
								  timerXianshi = new Timer();
								  showTimerXianShi(entime,dateNow);
							  }
							  
							   // Cards are 140 dp wide and as tall as the scroll view at this
							   // moment.
							   int width =SystemUtil.dpToPx(mAc,140);
					           int hight=hScroll.getHeight();
					           
					           // length and xianshiSize are read by start and end to size and time
					           // the slide.
					           length=listt.size()*width;
					           xianshiSize=listt.size();
					          
							  for(int i=0;i<listt.size();i++)
					    	  {		
								Map map=(Map)listt.get(i);
								int category=new Integer(map.get("category").toString());
								int type=new Integer(map.get("type").toString());
								String price=map.get("price").toString();
								String fullCutPtice=map.get("fullCutPtice").toString();
								String shopName=map.get("shopName").toString();
								final String shopCouponId=map.get("shopCouponId").toString();
								
					    		  View view = factory.inflate(R.layout.rrq_qiang_view,mGallery,false);
					    		  LinearLayout layout_img1=(LinearLayout)view.findViewById(R.id.layoutQiang_img1);
					    		  TextView tvQiang_price=(TextView)view.findViewById(R.id.tvQiang_price);
					    		  TextView tvQiang_name=(TextView)view.findViewById(R.id.tvQiang_name);
					    		 
					    		  tvQiang_name.setText(shopName);
					    		  // Type 1 shows the price as a discount; type 2 shows a plain
					    		  // voucher when fullCutPtice is "0", or a spend-and-reduce label
					    		  // otherwise.
					    		  if(type==1)
					    		  {
					    			  tvQiang_price.setText(price+"折");
					    		  }
					    		  if(type==2)
					    		  {
					    			  if(fullCutPtice.equals("0"))
					    			  {
					    				  tvQiang_price.setText("代金券"+price);
					    			  }else
					    			  {
					    				  tvQiang_price.setText("满"+fullCutPtice+"减"+price); 
					    			  }
					    		  }
					    		  // Categories 1 to 5 each pick a background; any other value
					    		  // keeps the layout's default.
					    		  if(category==1)
								  {
									  layout_img1.setBackgroundResource(R.drawable.qiang_01);
								  }
								  if(category==2)
								  {
									  layout_img1.setBackgroundResource(R.drawable.qiang_02);
								  }
								  if(category==3)
								  {
									  layout_img1.setBackgroundResource(R.drawable.qiang_03);
								  }
								  if(category==4)
								  {
									  layout_img1.setBackgroundResource(R.drawable.qiang_04);
								  }
								  if(category==5)
								  {
									  layout_img1.setBackgroundResource(R.drawable.qiang_05);
								  }
					    		   mGallery.addView(view, width, hight);
					    		   view.setTag(i);
					    		   view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v)
									{
										int index=(Integer) v.getTag();
										// Each card grabs its own coupon id, captured in the
										// closure when the card was built.
										showXianshiQiang(shopCouponId);
									}
								});
					    	  }
							  }
							  // Restarts the back-and-forth slide with the new length and card
							  // count on every refresh.
							  start();
						}catch (JSONException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				});
			         }else
			         {
			        	 mHandler.post(new Runnable() {
							@Override
							public void run() {
								isQiangXianshi=false;
								layoutHome_empty.setVisibility(View.VISIBLE);
								layoutHome_xianshiqiang.setVisibility(View.GONE);
							}
						});
			         }
		} catch (NetConnectionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
	}
	).start();
	}
	
	/**
	 * 抢限时折
	 */
	private void showXianshiQiang(final String shopCouponId)
	{
		// Logged-out users go to Login with request code 0 and nothing is sent.
		if(Data.getInstance().isLogin)
		{
		new Thread(new Runnable() {
		@Override
		public void run() 
		{
		try {
			progressDlgEx.simpleModeShowHandleThread();
			
			final JSONObject jsobj=BaseDataService.robCouopon(Data.getInstance().userId, shopCouponId);
			final int code=jsobj.getInt("code");
			final String msg=jsobj.getString("msg");
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				   // Code 100 shows the success dialog for 3000 ms; codes 101, 102 and 103 each
				   // show their own picture, and any other code shows the empty-result picture.
				   if(code==100)
				   {
				     
				    String typeKind="zhe";
				     dialog = new CustomProgressDialog(mAc,typeKind);
					 dialog.show();
					 
					 Timer timer = new Timer(); 
					 TimerTask task = new TimerTask() { 
					 @Override 
					 public void run() { 
						 dialog.cancel(); 
						 timer.cancel();
					 	} 
					}; 
					 timer.schedule(task, 3000L); 
					 
				  }else if(code==101)
				  {
					 layoutHome_openEmpty.setBackgroundResource(R.drawable.open_you101);
					 layoutHome_openEmpty.setVisibility(View.VISIBLE);
				  }else if(code==102)
				  {
					  layoutHome_openEmpty.setBackgroundResource(R.drawable.open_you102);
				      layoutHome_openEmpty.setVisibility(View.VISIBLE);
				    
				  }else if(code==103)
				  {
					  layoutHome_openEmpty.setBackgroundResource(R.drawable.open_you103);
				      layoutHome_openEmpty.setVisibility(View.VISIBLE);
				    
				  }else
					{
					 layoutHome_openEmpty.setBackgroundResource(R.drawable.open_empty);
				     layoutHome_openEmpty.setVisibility(View.VISIBLE);
					}
				   // After any answer the limited-time list reloads, so counts and the countdown
				   // reflect the grab.
				   getXianShiQiang();
			   }
				});
		} catch (NetConnectionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally{
			progressDlgEx.closeHandleThread();
		}
		}
	}
	).start();
	}else
	{
		Intent intent=new Intent();
		intent.setClass(mAc, Login.class);
		mAc.startActivityForResult(intent, 0);
	}
   }
	
	/**
	 * Expects timerXianshi to be a fresh Timer; the caller creates one just before, since
	 * scheduling on a cancelled Timer throws IllegalStateException.
	 */
	private void showTimerXianShi(final Date entime,final Date dateNow) 
	{

		TimerTask task = new TimerTask() { 
			@Override 
			public void run() { 
		  mHandler.post(new Runnable() {
			@Override
			public void run() 
			{
                // The first tick comes 1000 ms after scheduling. Once secondsLen reaches 0 the
                // session is shown as empty and the timer stops itself.
                if (secondsLen <= 0)
                {
                	isQiangXianshi=false;
                	layoutHome_empty.setVisibility(View.VISIBLE);
    				layoutHome_xianshiqiang.setVisibility(View.GONE);
                	timerXianshi.cancel();
                } else
                {
                	secondsLen--;
                	// The label shows the value after the decrement, so 90 remaining seconds show
                	// "00:01:29" on the first tick.
                	tvHome_time.setText(secToTime(secondsLen));
                }
			}
			});
		  } 
		}; 
		timerXianshi.schedule(task, 1000L,1000L); 
	}
	
	Timer timerXianshi;
	/**
	 * Seconds left in the current limited-time session, set by getXianShiQiang and counted down by
	 * showTimerXianShi.
	 */
	private int secondsLen;
	/**
	 * Formats seconds as HH:MM:SS. For example, 125 gives minute 2, so "00:02:05"; 3725 gives
	 * minute 62, so hour 1, minute 2 and second 3725 − 3600 − 120 = 5, so "01:02:05". More than 99
	 * hours, e.g. 360000 s (hour 100), is capped at "99:59:59", and zero or less gives "00:00:00".
	 */
	public static String secToTime(int time) 
	{
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
        {
            return "00:00:00";
        } else
        {
            minute = time / 60;
            if (minute < 60)
            {
                second = time % 60;
                timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
            } else
            {
                hour = minute / 60;
                if (hour > 99)
                {
                	timeStr="99:59:59";
                }
                else
                {
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
                }
            }
        }
        return timeStr;
    }
	
	/**
	 * Like secToTime but adds milliseconds, padded to three digits: 65007 ms gives mill 7 as "007"
	 * and 65 s, so "00:01:05.007". Under one second, or past 99 hours, the result carries no
	 * milliseconds.
	 */
	public static String secToTimeMill(long _time)
	{
		int mill=(int) (_time%1000);
		String smill=""+mill;
		if(smill.length()==2)
		{
			smill="0"+smill;
		}
		if(smill.length()==1)
		{
			smill="00"+smill;
		}
		
		int time=(int) (_time/1000);
		
		
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
        {
            return "00:00:00";
        } else
        {
            minute = time / 60;
            if (minute < 60)
            {
                second = time % 60;
                timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second)+"."+smill;
            } else
            {
                hour = minute / 60;
                if (hour > 99)
                {
                	timeStr="99:59:59";
                }
                else
                {
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second)+"."+smill;
                }
            }
        }
        return timeStr;
    }
	
	/**
	 * Pads 0 to 9 to two digits, so 7 gives "07"; 12, larger values and negatives are returned as
	 * they are.
	 */
	public static String unitFormat(int i) 
	{
        String retStr = null;
        if (i >= 0 && i < 10)
        {
            retStr = "0" + Integer.toString(i);
        } else
        {
            retStr = "" + i;
        }
        return retStr;
    }
	/**
	 * 当前位置回调
	 */
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Result code 56 comes from the city picker; isCity tells whether the chosen city is the
		// one location last reported.
		if(resultCode==56) 
		{
			int citykey=data.getIntExtra("citykey", 0);
			String cityname=data.getStringExtra("cityname");
			
			tvHome_address.setText(cityname);
			if(Data.getInstance().city.equals(cityname))
			{
				Data.getInstance().isCity=true;
			}else
			{
				Data.getInstance().isCity=false;
			}
		}
		// Result code 2 restarts both polling timers and runs onResume again, which reloads the
		// banner, limited-time list and coupon state and restarts location.
		if(resultCode==2)
		{
			showTimerStart();
			onResume();
		}
		
	}
	
	/**
	 * scrollTime is the current offset used by scrollRight and scrollLeft.
	 */
	int length=0;
	int scrollTime=0;
	int xianshiSize=0;
	 
	
	public void start()  
	{   
		 WindowManager wm = (WindowManager) mAc.getSystemService(Context.WINDOW_SERVICE);
		  int width = wm.getDefaultDisplay().getWidth();
		  int rightMargin=SystemUtil.dpToPx(mAc, 70);
	      // The gallery slides from x=80 to screen width minus content length minus 70dp. For
	      // example, with width 1080, five cards of 420 px (length 2100) and rightMargin 210, it ends at
	      // -1230. It takes 1200 ms per card, so five cards take 6000 ms.
	      Animation translateAnimation = new TranslateAnimation(80, -length-rightMargin+width, 0, 0);  
	      translateAnimation.setDuration(xianshiSize*1200);   
	      mGallery.startAnimation(translateAnimation);  
	      translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
		     @Override
		     public void onAnimationStart(Animation animation) {
		     }   
	       @Override 
	       public void onAnimationRepeat(Animation animation) {
		   } 
	        @Override 
	        public void onAnimationEnd(Animation animation) {
			 end();
		} 
	 });  			
  }

	
	/**
	 * Mirror of start: slides back to x = 80 over the same time, then calls start, so the two form
	 * an endless loop.
	 */
	public void end()  
	{   
		 WindowManager wm = (WindowManager) mAc.getSystemService(Context.WINDOW_SERVICE);
		  int width = wm.getDefaultDisplay().getWidth();
		  int rightMargin=SystemUtil.dpToPx(mAc, 70);
	      Animation translateAnimation = new TranslateAnimation(-length-rightMargin+width, 80, 0, 0);  
	      translateAnimation.setDuration(xianshiSize*1200); 
	      mGallery.startAnimation(translateAnimation);    
	      translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
		     @Override
		     public void onAnimationStart(Animation animation) {
		     }   
	       @Override 
	       public void onAnimationRepeat(Animation animation) {
		}  
	       @Override 
	       public void onAnimationEnd(Animation animation) {
			start();
		} 
	 });  			
  }
	
	//向右滚动到一半长度后反向滚动
	public void scrollRight()
	{
          // Moves one pixel every 10 ms until scrollTime equals length/2, then hands over to
          // scrollLeft; with length 2100 that is 1050 steps, about 10.5 s.
          Timer  timer= new Timer(); 
			TimerTask task = new TimerTask() { 
			@Override 
			public void run() { 
				scrollTime++;
				hScroll.scrollTo(scrollTime, 0);
				if(scrollTime==length/2)
				{
					timer.cancel(); 
					scrollLeft();
				}
		  } 
		}; 
		 timer.schedule(task, 0L,10L); 			
	}
	
	//向左滚动到起点后反向滚动
	public void scrollLeft()
	{
          // Counts back down one pixel every 10 ms to 0, then starts scrollRight again; each
          // switch makes a new Timer.
          Timer  timer= new Timer(); 
			TimerTask task = new TimerTask() { 
			@Override 
			public void run() { 
				scrollTime--;
				hScroll.scrollTo(scrollTime, 0);
				if(scrollTime==0)
				{
					timer.cancel(); 
					scrollRight();
				}
		  } 
		}; 
		 timer.schedule(task, 0L,10L); 			
	}

	/**
	 * 地图
	 */
	
	private boolean isGone=true;
	/**
	 * Static, so once any HomeFrame gets a fix with a city, category taps are allowed in every
	 * instance.
	 */
	public static boolean isClickEnable = false;
	@Override
	public void onLocationChanged(AMapLocation amapLocation) 
	{
		String city=Data.getInstance().city;
		String cityName=Data.getInstance().cityName;
		// A fix is applied only when its city differs from Data's cityName and isGone is still
		// true; isGone turns false after the first accepted fix and onResume resets it, so at most
		// one fix per resume updates Data.
		if(amapLocation!=null&&!amapLocation.getCity().equals(Data.getInstance().cityName)&&isGone)
		{
			if (amapLocation.getErrorCode() == 0) 
		    {
				if(amapLocation.getCity()!=null&&!amapLocation.getCity().equals(""))
				{
				    isClickEnable =true;
					Data.getInstance().latitude=amapLocation.getLatitude();
					Data.getInstance().longitude=amapLocation.getLongitude();
					Data.getInstance().province= amapLocation.getProvince();
					Data.getInstance().city=amapLocation.getCity();
					Data.getInstance().area=amapLocation.getDistrict();
					// The city code is parsed as an integer; a non-numeric code would throw
					// NumberFormatException here.
					Data.getInstance().citykey=new Integer(amapLocation.getCityCode());
					Data.getInstance().isCity=true;
					
					tvHome_address.setText(amapLocation.getCity());
					isGone=false;
				}
		  }else 
		  {
				// Any non-zero error code marks the city as unknown and shows a failure toast; the
				// data from the last good fix stays.
				int errorCode =amapLocation.getErrorCode();   
				Data.getInstance().isCity=false;
				String str="获取位置信息失败..";
				Data.getInstance().showTishiText(mAc, str);
		   }
		}
	}
	
	
	@Override
	public void onResume() 
	{
	  	super.onResume();
	  	int screenWidth=Data.getInstance().mwidth;
	  	int mhight=Data.getInstance().mhight;
	  	
	    // The coupon area is 54 % of the screen width, e.g. (int)(1080 × 0.54) = 583 px.
	    layoutHome_coupons.getLayoutParams().height=(int)(screenWidth*1.0*0.54);
		
		isGone=true;
		 
		 // timer3 is replaced, not added to, so repeated resumes keep one 60 s schedule.
		 if (timer3 == null) {
				timer3 = new Timer(); 
			} else {
				timer3.cancel();
				timer3 = new Timer();
			}		
			
			TimerTask task3 = new TimerTask() { 
				@Override 
				public void run() { 
				// Runs on the Timer thread; each of these methods starts its own worker and posts
				// UI changes through mHandler.
				getBanner();
				getXianShiQiang();
				showMian();
			  } 
			}; 
			timer3.schedule(task3, 0L, 60*1000L); 
			mlocationClient.startLocation();
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// Locating stops while the frame is left; onResume starts it again.
		mlocationClient.stopLocation();
	}
	
	/**
	 * 获取版本号
	 */
	private void getVersion()
	{
	// The installed version name is sent with the fixed value "1"; only code 100 with a url starts
	// the update dialog, on the handler thread.
	PackageManager manager=mAc.getPackageManager();
	try {
	PackageInfo info=manager.getPackageInfo(mAc.getPackageName(),0);
	final String version=info.versionName;
	new Thread(new Runnable() {
	@Override
	public void run() 
	{
	try {
		JSONObject jsobj=BaseDataService.versionInformation(version,"1");
		int code=jsobj.getInt("code");
		String msg=jsobj.getString("msg");
		if(code==100)
		{
		   final String url=jsobj.getString("url");
		   mHandler.post(new Runnable() {
			@Override
			public void run() {
				UpdateManager um = new UpdateManager(mAc);
				um.checkUpdateInfo(url,null);
			}
		   });
		}
	} catch (NetConnectionException e) {
		e.printStackTrace();
	} catch (JSONException e) {
		e.printStackTrace();
	}
	}
	}).start();					
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}
	}
	

}
