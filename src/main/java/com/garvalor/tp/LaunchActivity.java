/*
 * Splash screen that shows a server-supplied advert image, counts down four seconds, and then
 * either closes itself, auto-logs-in with stored credentials, or opens MainFrameActivity. onCreate
 * configures push and the shared ImageLoader, then starts three independent jobs: two background
 * threads (advert fetch, province download) and a screen-size capture. The advert path always ends
 * by starting the timerd countdown, except when an image load is cancelled. timerd's onFinish
 * picks the next screen, and showLogin fills the shared Data singleton before leaving.
 */
package com.garvalor.tp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.garvalor.renrenqiang.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity {
	
	/**
	 * Target for the advert image; written only on the main thread through mHandler.
	 */
	private ImageView ivImg;
	
	/**
	 * Shows the remaining seconds; it is made visible only after the advert image has loaded.
	 */
	private TextView tvNum;
	
	private ProgressDialogEx progressDlgEx;
	/**
	 * Created on the main thread, so posted Runnables run there and may touch views.
	 */
	private Handler mHandler = new Handler();
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        
        progressDlgEx=new ProgressDialogEx(this,mHandler);
        ivImg=(ImageView)findViewById(R.id.ivImg);
        tvNum=(TextView)findViewById(R.id.tvNum);
        
        JPushInterface.setDebugMode(true);
        JPushInterface.init(LaunchActivity.this);
    	
    	
        // The image cache uses 2 MB of memory and 50 MB or 100 files on disk, names files by MD5,
        // serves the newest request first (LIFO), and gives downloads a 5 s connect and 30 s read
        // timeout.
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, "imageloader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.memoryCacheExtraOptions(480, 800)
			.threadPoolSize(3)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
			.memoryCacheSize(2 * 1024 * 1024)
			.discCacheSize(50*1024*1024)
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.discCacheFileCount(100)
			.discCache(new TotalSizeLimitedDiscCache(cacheDir, 50*1024*1024))
			.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
			.imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
			.build();
		// Must run before showImage, because displayImage uses this singleton.
		ImageLoader.getInstance().init(config);
		showImage();
		getProvince();
		init();
    }
    
    /**
     * Fetches the advert in a worker thread and hands the result to the main thread. Every outcome
     * starts timerd: a non-100 code, a network or JSON error, a load failure, or a completed load.
     */
    private void showImage(){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.homeAdvert();
					final int code = jsobj.getInt("code");
					// Only code 100 carries a "results" object. Any other code skips the image and
					// goes straight to the countdown.
					if (code == 100) {
						final JSONObject results = jsobj.getJSONObject("results");
						// The ImageView may only be changed on the UI thread, so parsing and
						// display are posted through mHandler.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Map map = JsonUtils.parseJson(results);
								String img = map.get("img").toString();
								try{
									// The image URL is Define.BASEADDR1 followed by the "img"
									// value from the results.
									ImageLoader.getInstance().displayImage(Define.BASEADDR1+img, ivImg,Define.getDisplayImageOptions(),new ImageLoadingListener() {
								        @Override
								        public void onLoadingStarted(String imageUri, View view) {
								        }
								        @Override
								        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								        	timerd.start();
								        }
								        @Override
								        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								        	tvNum.setVisibility(View.VISIBLE);
								        	timerd.start();
								        }
								        @Override
								        public void onLoadingCancelled(String imageUri, View view) {
								        }
								    });
								
								}catch(Exception e){
									e.printStackTrace();
									timerd.start();
								}
							}
						});
					}else{
						timerd.start();
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					timerd.start();
				} catch (JSONException e) {
					e.printStackTrace();
					timerd.start();
				} finally{
					// Closes the progress dialog once the request has returned, even while the
					// image is still loading.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
    }
    
    

    /**
     * Runs for 4000 ms with a tick every 1000 ms. Integer division truncates the remaining time,
     * so 2999 ms left shows "2".
     */
    private CountDownTimer timerd = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvNum.setText(millisUntilFinished / 1000 + "");
        }
        @Override
        public void onFinish() {
        	String isEnable= Data.getInstance().isEnable;
        	// When isEnable is "1", the splash only finishes and opens no other screen.
        	if(Data.getInstance().isEnable.equals("1")){
        		finish();
        	}else{
        		String userName=SharedPreferencesUtils.getString(LaunchActivity.this, "userName", "");
        		String userPass=SharedPreferencesUtils.getString(LaunchActivity.this, "userPass", "");
        		// An empty stored user name means no saved login, so the main frame opens as a
        		// guest.
        		if(userName.equals("")){
        			gotoMain();
        		}else{
        			showLogin(userName, userPass);
        		}
        	}
        }
    };
	
    
    /**
     * Logs in with the saved credentials on a worker thread. On code 100 it fills the login fields
     * of Data, sets the push alias to the userId, and opens MainFrameActivity. A non-100 code
     * opens the main frame without login. A network or JSON failure shows a tip first, then does
     * the same.
     */
    private void showLogin(final String userName,final String userPass){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsobj = BaseDataService.userLogin(userName, userPass);
					int code = jsobj.getInt("code");
					String msg=jsobj.getString("msg");
					if (code == 100) {
						JSONObject results=jsobj.getJSONObject("results");
						Map map=JsonUtils.parseJson(results);
						Data.getInstance().isLogin=true;
						Data.getInstance().userId=map.get("userId").toString();
						Data.getInstance().userName=map.get("userName").toString();
						Data.getInstance().mobile=map.get("mobile").toString();
						Data.getInstance().pwdPay=map.get("paymentPwd").toString();
						String userIntegral=map.get("integral").toString();
						String userBalance=map.get("balance").toString();
						JPushInterface.setAliasAndTags(LaunchActivity.this, map.get("userId").toString(), null);
						Intent intent=new Intent();
						intent.setClass(LaunchActivity.this, MainFrameActivity.class);
						startActivity(intent);
						finish();
					}else{
						gotoMain();
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(LaunchActivity.this, "网络连接失败，请稍后重试..");
					gotoMain();
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(LaunchActivity.this, "网络连接失败，请稍后重试..");
					gotoMain();
				}
			}
		}).start();
	}
    
    /**
     * Downloads the province list in the background, with no ordering relative to the advert or
     * the countdown. On code 100 it builds two parallel lists indexed alike: for provinces A and
     * B, listProvince is [A, B] and listCity is [cities of A, cities of B]. On any failure the
     * Data lists are left unchanged.
     */
    private void getProvince(){
		new Thread(new Runnable() {
    		@Override
    		public void run() {
    			try{
    				JSONObject jsobj = BaseDataService.getProvinceList();
    				int code = jsobj.getInt("code");
    				if (code == 100) {
    					JSONArray results = jsobj.getJSONArray("results");
    					List Alllist=JsonUtils.parseJsonArray(results);
    					List listP=new ArrayList();
    					List listC=new ArrayList();
    					for (int i = 0; i < Alllist.size(); i++) {
    						Map map = (Map)Alllist.get(i);
    						String name=map.get("provinceName").toString();
    						listP.add(name);
    						List mapList=(List)map.get("cityArray");
    						listC.add(mapList);
						}
    					Data.getInstance().listProvince=listP;
    					Data.getInstance().listCity=listC;
    				}
    			}catch (NetConnectionException e) {
    				e.printStackTrace();
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
    	}).start();
    }
    
    /**
     * Opens MainFrameActivity and closes the splash, so back navigation never returns here.
     */
    public void gotoMain(){
		Intent intent=new Intent();
		intent.setClass(LaunchActivity.this, MainFrameActivity.class);
		startActivity(intent);
		finish();
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}
    
    
    /**
     * Caches the screen size in pixels in Data for other screens to read.
     */
    private void init(){
    	int mwidth=this.getResources().getDisplayMetrics().widthPixels;
    	int mhight=this.getResources().getDisplayMetrics().heightPixels;
    	Data.getInstance().mwidth=mwidth;
    	Data.getInstance().mhight=mhight;
	}
    
    @Override
    public void onResume() {
    	// Push lifecycle tracking is reported on every resume and pause.
    	JPushInterface.onResume(this);
    	super.onResume();
    }
    @Override
    public void onPause() {
    	JPushInterface.onPause(this);
    	super.onPause();
    }
    @Override
    protected void onDestroy() {
    	// Backing out of the splash ends its countdown, so it logs in and opens nothing afterwards.
    	timerd.cancel();
    	super.onDestroy();
    }

}
