/*
 * Image carousel view: a full-size gallery of pictures loaded from addresses, with a dot indicator
 * laid over the bottom centre. Callers empty and fill the image list with clear and addImage, then
 * call refresh. refresh posts an adapter update and, one second later, rebuilds the dot row for
 * the new count. Gallery selection and dot selection follow each other, and a Timer started in the
 * constructor moves to the next picture every five seconds until the hosting Activity is
 * finishing. Clicks on a picture are handed to the listener given to the constructor.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.utils.ui.BannerPoint;
import com.valnenix.utils.ui.DetialGallery;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 广告轮播组件
 */
public class BannerDetails extends FrameLayout{
	private BannerPoint bannerPoint;                         		//轮播点
	protected DetialGallery gallery;                         		//图片展示轮播控件
	private ImageAdapter imageAdapter;                       		//图片数据适配器
	private LinearLayout layoutBannerPoint;                  		//轮播点容器
	/**
	 * Each entry is a HashMap with one key, "img", holding the image address; ImageAdapter reads
	 * it by position, so list order is display order.
	 */
	private List listData = new ArrayList();                 		//广告图片数据
	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the view;
	 * refresh and the auto-advance timer route all view changes through it.
	 */
	private Handler mHandler;                                        		//主线程操作
	private Activity act;                                            				//轮播控件所在的Activity
	protected boolean isNetMode = false;                     		//使用网络数据标记
	String Url;
	public CallBackLiaoListener listener;
	Map map;
	TextView tvTitle;	
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param listener 事件
	 */
	public BannerDetails(Context context, AdapterView.OnItemClickListener listener) {
		super(context);
		// The context is cast to Activity, so any other Context throws ClassCastException; the
		// Activity is kept so the timer can stop once it is finishing.
		act = (Activity) context;
		mHandler = new Handler();
		gallery = new DetialGallery(context);
		layoutBannerPoint = new LinearLayout(getContext());
		bannerPoint = new BannerPoint(getContext());
		imageAdapter = new ImageAdapter(context);	
		
		// The adapter reads listData live, so images added later appear once refresh triggers
		// notifyDataSetChanged.
		gallery.setAdapter(imageAdapter);

		// Two-way sync: when bannerPoint reports an index the gallery jumps there, and
		// onItemSelected below moves the dot back to match.
		bannerPoint.setOnSelItemListener(new BannerPoint.OnSelItemListener() {
			@Override
			public void onSelItemListener(int idx) {
				gallery.setSelection(idx);
			}
		});
		
		//======广告图片滑动的监听======
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map map = (Map) listData.get(arg2);
				bannerPoint.setCurrentPoint(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Here listener is the constructor parameter, which shadows the
				// CallBackLiaoListener field, so clicks go to the AdapterView.OnItemClickListener
				// passed in; a null argument makes the first click throw.
				listener.onItemClick(arg0, arg1, arg2, arg3);
			}
		});
		// FrameLayout draws later children on top, so adding the gallery first lets the dot row
		// added in refresh overlay the images.
		addView(gallery, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tvTitle = new TextView(getContext());
		tvTitle.setTextSize(20);
		tvTitle.setTextColor(Color.RED);
		tvTitle.setPadding(5, 0, 130, 3);
		tvTitle.setMaxLines(1);
		tvTitle.setMaxEms(40);// 这里设置你文字的最大长度，根据你的UI调节。
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.BOTTOM;

		// 每5秒自动切换到下一张广告图片
		Timer timer = new Timer();
		// TimerTask runs on the Timer's own thread, which must not touch views, so each tick posts
		// the switch to mHandler. The first switch comes after 5 s, then every 5 s, until the
		// hosting screen is closed.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (act.isFinishing()) {
					timer.cancel();
					return;
				}
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Wraps to the start: with 3 images and position 2 selected, n becomes 3,
						// which is not below the count, so it resets to 0.
						int n = gallery.getSelectedItemPosition() + 1;
						if (n >= gallery.getCount()) {
							n = 0;
						}
						gallery.setSelection(n);
					}
				});

			}
		}, 5000, 5000);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 清空数据源
	 */
	public void clear() {
		// Only empties the list; the gallery and dots keep their old state until refresh is
		// called.
		listData.clear();
	}

	/**
	 * 添加广告图片
	 */
	public void addImage(String img) { 
		Map map = new HashMap();
		map.put("img", img);
		listData.add(map);
	}

	/** 
	 * 数据加载完成
	 */
	public void refresh() {
		// Call after clear and addImage; the adapter update goes through mHandler, and the dot row
		// is rebuilt by a second post one second later.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				imageAdapter.notifyDataSetChanged();
			}
		});
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				layoutBannerPoint.removeAllViews();
				// Each container is detached before being added again, because addView throws
				// IllegalStateException for a view that already has a parent; this lets refresh
				// run any number of times.
				for (int i = 0; i < getChildCount(); i++) {
					View view = getChildAt(i);
					if (view == bannerPoint) {removeView(bannerPoint); break;}
				}
				//======广告点(DIV)加入界面======
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL;//轮播点放在底部中间
				for (int i = 0; i < getChildCount(); i++) {
					View view = getChildAt(i);
					if (view == layoutBannerPoint) {removeView(layoutBannerPoint); break;}
				}
				addView(layoutBannerPoint, layoutParams);
				layoutBannerPoint.setPadding(10, 10, 10, 10);
				bannerPoint.setPoint(listData.size());
				LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				pointParams.gravity = Gravity.TOP | Gravity.RIGHT;//轮播点放在右上角
				for (int i = 0; i < layoutBannerPoint.getChildCount(); i++) {
					View view = layoutBannerPoint.getChildAt(i);
					if (view == bannerPoint) {layoutBannerPoint.removeView(bannerPoint); break;}
				}
				layoutBannerPoint.addView(bannerPoint, pointParams);
				// The indicator restarts at index 0 after every rebuild.
				bannerPoint.setCurrentPoint(0);//当前点设置为广告图片的第一页
			}
		}, 1000);
	}

	/**
	 * 适配器，绑定显示数据 
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new ImageView is built on each call; FIT_XY stretches each picture to fill the
			// cell without keeping its aspect ratio, and loading runs through the shared
			// ImageLoader with the options from Define.
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			String img = ((Map)listData.get(position)).get("img").toString();
			image.setLayoutParams(new Gallery.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance().displayImage(img, image, Define.getDisplayImageOptions());
			return image;
		}
	}

	class ImgData {
		
		public int imgid;
		
		public String url;		//获取图片的地址
		
		public String param; //参数
		
		public boolean isLoad = false;
		
		public Drawable img = null;
		
	}
	
    public void setCallBackLiaoListener(CallBackLiaoListener listener) { 
          this.listener = listener; 
      } 
    public interface CallBackLiaoListener { 
        public void CallBackLiao(); 
}
}
