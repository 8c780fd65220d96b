/*
 * Shows a horizontally scrolling banner of images loaded from URLs, with a row of position points
 * laid over its bottom edge. Callers fill it through clear and addImage, then call refresh, which
 * updates the gallery at once and rebuilds the points overlay a second later. From five seconds
 * after construction, a Timer moves the selection forward every five seconds. Each move goes
 * through the Handler so the gallery is only touched on the thread that built the banner. Tapping
 * an image either opens its url or sends the user to log in.
 */
package com.valnenix.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.valnenix.data.Data;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvalor.renrenqiang.Advertise;
import com.garvalor.renrenqiang.Login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Banner extends FrameLayout {

	/**
	 * The Gallery occupies the whole frame. Every other view is stacked above it.
	 */
	protected DetialGallery gallery;
	protected boolean isNetMode = false;

	private Handler mHandler = new Handler();

	/**
	 * Each entry is a Map with the keys img, smallcardId, id and url, as built by addImage. The
	 * adapter, both gallery listeners and the point count all index this same list.
	 */
	private List listData = new ArrayList();

	private LinearLayout layoutBannerPoint;
	private BannerPoint bannerPoint;
	private ImageAdapter imageAdapter;

	Map map;
	String Url;
	private Activity act;
	private Timer timer;



	public Banner(Context context, AdapterView.OnItemClickListener l) {
		super(context);
		// The context must be an Activity, or this cast throws. The click handler later calls
		// startActivityForResult on it.
		this.act = (Activity) context;
		gallery = new DetialGallery(context);
		layoutBannerPoint = new LinearLayout(getContext());
		bannerPoint = new BannerPoint(getContext());

		imageAdapter = new ImageAdapter(context);
		gallery.setAdapter(imageAdapter);
		// Tapping a point selects that gallery item. The gallery's selection listener then moves
		// the point back to match, which keeps the two in step in both directions.
		bannerPoint
				.setOnSelItemListener(new BannerPoint.OnSelItemListener() {

					@Override
					public void onSelItemListener(int idx) {
						gallery.setSelection(idx);
					}
				});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {

				Map b = (Map) listData.get(position);
				// Every selection moves the indicator, whether it comes from the user, a point tap
				// or the timer.
				bannerPoint.setCurrentPoint(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// Only logged-in users, as recorded in the shared Data instance, reach the url.
				// Anyone else gets the Login screen.
				if (Data.getInstance().isLogin) {
					Map map = (Map) listData.get(position);
					// Each value is read with toString, so an entry added through addImage with a
					// null argument throws here.
					String imgUrl = map.get("img").toString();
					String url = map.get("url").toString();
					String smallcardId = map.get("smallcardId").toString();
					// An empty url shows a notice instead of opening a page.
					if(!url.equals("")){
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.putExtra("smallcardId", smallcardId);
						intent.setClass(getContext(),
								Advertise.class);
						act.startActivityForResult(intent, 0);
					}
					else{
						Data.getInstance().showTishiText(act, "微卡派送活动尚未开始！");
					}

				} else {
					Intent intent = new Intent();
					intent.setClass(act, Login.class);
					act.startActivityForResult(intent, 0);
				}
			}

		});

		addView(gallery, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		tvTitle = new TextView(getContext());
		tvTitle.setTextSize(20);
		tvTitle.setTextColor(0xffff0000);
		tvTitle.setPadding(5, 0, 130, 3);
		tvTitle.setMaxLines(1);
		tvTitle.setMaxEms(40);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		FrameLayout.LayoutParams paramsTil = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsTil.gravity = Gravity.BOTTOM;
		// The first tick comes 5000 ms after construction, then one every 5000 ms until the view
		// is detached.
		timer= new Timer();
		TimerTask timerTask = new TimerTask() {
			
			
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so the selection change is posted to
				// the Handler rather than applied here.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						int pi = gallery.getSelectedItemPosition() + 1;
						// This wraps from the last item to the first. With three items, a
						// selection of 2 gives pi = 3, and 3 >= 3 resets it to 0.
						if(pi >= gallery.getCount())
							pi = 0;
						gallery.setSelection(pi);
					}
				});
			}
		};
		timer.schedule(timerTask, 5000 , 5000);
	}
	
	TextView tvTitle;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A banner taken off the screen turns no more; its holder builds a new one.
		timer.cancel();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
	}

	/**
	 * This only empties the data. The gallery and the points keep showing the old state until
	 * refresh is called.
	 */
	public void clear() {
		listData.clear();
	}
	
	public void addImage(String img,String smallcardId,String id,String url){
		Map map = new HashMap();
		map.put("img",img);
		map.put("smallcardId",smallcardId);
		map.put("id",id);
		map.put("url", url);
		listData.add(map);
	}

	 public void refresh() {
		// The adapter is notified first, so the gallery count matches listData before the delayed
		// overlay rebuild reads listData.size().
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				imageAdapter.notifyDataSetChanged();
			}

		});
		// Runs 1000 ms after the adapter notification and rebuilds the point overlay from scratch.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				layoutBannerPoint.removeAllViews();
				for (int i = 0; i < getChildCount(); i++) {
					View v = getChildAt(i);
					
				if (v == bannerPoint) {
					removeView(bannerPoint);
					break;
				}
			}
				
			FrameLayout.LayoutParams layoutparam = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutparam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			// A view that already has a parent cannot be added again without an exception. The row
			// is therefore detached before it is re-added.
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) == layoutBannerPoint) {
					removeView(layoutBannerPoint);
					break;
				} 
			}

			addView(layoutBannerPoint, layoutparam);
			layoutBannerPoint.setPadding(10, 10, 10, 10);
			// One point is made for each entry in listData. For example, four addImage calls give
			// four points.
			bannerPoint.setPoint(listData.size());
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.TOP|Gravity.RIGHT;
			for (int i = 0; i < layoutBannerPoint.getChildCount(); i++) {
				if (layoutBannerPoint.getChildAt(i) == bannerPoint) {
					layoutBannerPoint.removeView(bannerPoint);
					break;
				}
			}
			layoutBannerPoint.addView(bannerPoint, layout);
			// The indicator restarts on the first point, whatever the gallery currently shows.
			bannerPoint.setCurrentPoint(0);
		
			}
	     }, 1000);
	}

	class ImgData {
		public int imgid;
		public String url;
		public String param;
		public boolean isLoad = false;
		public Drawable img = null;
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		/**
		 * 构造器
		 */
		public ImageAdapter(Context c) {
			mContext = c;
		}
		
		public int getCount() {
			return listData.size();
		}

		/**
		 * Returns the position itself, not the map. Callers read data from listData directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new ImageView is built for each position, and convertView is not used.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ImageView img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			String url = "";
			Map m = (Map) listData.get(position);
			url = m.get("img").toString();
			m.get("url").toString();
			String smallcardId = m.get("smallcardId").toString();
			img.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT));
			// ImageLoader fetches the img URL and fills the view once it loads, using the shared
			// options from Define.
			ImageLoader.getInstance().displayImage(url, img, Define.getDisplayImageOptions());

			return img;
		}

	}
}
