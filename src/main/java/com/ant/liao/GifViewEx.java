package com.ant.liao;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * GIF图片显示类
 */
public class GifViewEx {

	private ImageView iv = null;
	private List imgArr = new ArrayList();
	private int currentIdx = 0;

	private Timer timer = null;

	private Handler mHandler = new Handler();

	private Context context;

	public GifViewEx(ImageView img, Context context) {
		this.iv = img;
		this.context = context;
	}

	public void setImgArr(List d) {
		imgArr.clear();
		imgArr.addAll(d);
	}

	public void start() {
		currentIdx = 0;

		// A new start replaces the earlier one, so no two timers share the frame index.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// Frames play once. Past the last index the timer ends, so the last frame stays
				// shown.
				if (currentIdx < imgArr.size()) {
					String str = imgArr.get(currentIdx).toString();
					AssetManager assets = context.getAssets();
					try {
						// Decoding runs on the timer thread. Only setImageDrawable is posted to
						// mHandler, which runs on the thread that created this object.
						InputStream in = assets.open(str);
						final Drawable img = Drawable.createFromStream(in, null);
						in.close();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								iv.setImageDrawable(img);
							}
						});
					} catch (Exception e) {
						// A missing or unreadable asset skips that frame, and the index still
						// advances.
						e.printStackTrace();
					}
				} else {
					timer.cancel();
				}
				currentIdx++;
			}
		};
		// 第1个参数，需要执行的TimerTask实例，第2个参数，开始执行计时的延时时间，第3个参数，每次执行run()方法的间隔时间
		timer.schedule(task, 0, 200);// 定时器每200ms执行一次
	}
}
