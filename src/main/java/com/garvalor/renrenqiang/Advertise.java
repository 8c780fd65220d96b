/*
 * Shows a full-screen gallery of images whose relative paths arrive as one comma-separated url
 * extra, together with a smallcardId. The last page offers a claim button. Tapping it calls
 * receiveSmallCard on a worker thread and then shows the server's msg on the main thread. On code
 * 100, a share of that message follows. Share results come back through showClose. For qq the
 * share is reported at once, and the screen closes on code 100. For weixin the same report is sent
 * 80 seconds later, with no dialog. isCanClick is shared between the adapter and the claim flow,
 * so the button is offered only once per activity.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DetialGallery;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.example.umengdemo.utils.UmengShareUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Advertise extends Activity {

	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private DetialGallery gallery = null;
	/**
	 * Image path strings in order. An index here equals the gallery position.
	 */
	private List listBm = new ArrayList();
	private LayoutInflater factory;
	private String smallcardId;
	/**
	 * Cleared by the first claim tap. After that the last page hides the claim button, and a tap
	 * on the page closes the activity.
	 */
	private boolean isCanClick = true;
	private UmengShareUtils umengShareUtils;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_advertise);

		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		smallcardId = this.getIntent().getStringExtra("smallcardId");
		url = this.getIntent().getStringExtra("url");

		// A missing url extra throws here. Example: a value of a.jpg,b.jpg becomes two gallery
		// pages.
		String[] arrImg = url.split("\\,");
		for (int j = 0; j < arrImg.length; j++) {
			String img = arrImg[j];
			listBm.add(img);
		}
		gallery = (DetialGallery) findViewById(R.id.gallery);
		gallery.setAdapter(new ImageAdapter(this));
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				if (position != listBm.size()) {
					listBm.size();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	public class ImageAdapter extends BaseAdapter {

		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return listBm.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new item view is inflated on every call, and convertView is not used.
			View itemView = (LinearLayout) factory.inflate(R.layout.rrq_advertise_view, null);

			final ImageView ivAdvertise_image = (ImageView) itemView.findViewById(R.id.ivAdvertise_image);
			final LinearLayout layoutAdvertise_click = (LinearLayout) itemView.findViewById(R.id.layoutAdvertise_click);
			final LinearLayout layoutAdvertise_left = (LinearLayout) itemView.findViewById(R.id.layoutAdvertise_left);
			final LinearLayout layoutAdvertise_right = (LinearLayout) itemView.findViewById(R.id.layoutAdvertise_right);
			
			final String imageName = (String) listBm.get(position);
			
			try {
				// Each path is appended to Define.BASEADDR1. Exceptions thrown here are logged,
				// and the page is still returned.
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+imageName, ivAdvertise_image, Define.getDisplayImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The first page shows only the right arrow. Pages between the first and last leave
			// the arrows as inflated.
			if (position == 0) {
				layoutAdvertise_left.setVisibility(View.GONE);
				layoutAdvertise_right.setVisibility(View.VISIBLE);
			}

			// With a single image, position 0 is also the last, so this block runs after the one
			// above and hides both arrows.
			if (position == listBm.size() - 1) {
				if (isCanClick) {
					layoutAdvertise_click.setVisibility(View.VISIBLE);
				} else {
					layoutAdvertise_click.setVisibility(View.GONE);
				}
				layoutAdvertise_left.setVisibility(View.GONE);
				layoutAdvertise_right.setVisibility(View.GONE);
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isCanClick) {
						} else {
							Advertise.this.finish();
						}
					}
				});
			} else {
				layoutAdvertise_click.setVisibility(View.GONE);
			}
			// The listener is attached on every page but only matters where the button is visible,
			// which is the last page.
			layoutAdvertise_click.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					layoutAdvertise_click.setVisibility(View.GONE);
					isCanClick = false;
					showGetKa();
				}
			});

			FrameLayout.LayoutParams lp;
			// Each image is sized to the full display in pixels.
			WindowManager wm = (WindowManager) Advertise.this.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;// 宽度
			int height = dm.heightPixels;// 高度
			lp = new FrameLayout.LayoutParams(width, height);

			ivAdvertise_image.setLayoutParams(lp);
			return itemView;
		}

	}

	protected void showGetKa() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject jsobj;
				try {
					// The progress dialog is shown from the worker thread, and finally closes it
					// on every path.
					progressDlgEx.simpleModeShowHandleThread();
					jsobj = BaseDataService.receiveSmallCard(Data.getInstance().userId, smallcardId);
					final int code = jsobj.getInt("code");
					final String message = jsobj.getString("msg");
					mHandler.post(new Runnable() {
						public void run() {
							new AlertDialog.Builder(Advertise.this).setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Only code 100 leads to sharing. Any other code closes the
									// activity once the dialog is acknowledged.
									if (code == 100) {
										showShare(message);
									} else {
										Advertise.this.finish();
									}
								}

							}).show();
						}
					});
				} catch (NetConnectionException e) {
					e.printStackTrace();
					// On a network or JSON failure, a notice is shown and the activity finishes,
					// both called from the worker thread.
					Data.getInstance().showTishiText(Advertise.this, "网络连接失败，请稍后重试..");
					Advertise.this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(Advertise.this, "网络连接失败，请稍后重试..");
					Advertise.this.finish();
				} finally {
					progressDlgEx.closeHandleThread();
				}

			}
		}).start();

	}

	private void showShare(String message) {
		String textMessage = "我" + message;
		// The share helper is kept in a field and replaces any earlier one.
		umengShareUtils = new UmengShareUtils(this, textMessage, smallcardId);
		umengShareUtils.share();
	}

	public void showClose(String msg) {
		if ("weixin".equals(msg)) {
			showShareResultWeixin();
		}
		if ("qq".equals(msg)) {
			showShareResultqq();
		}
	}

	private void showShareResultqq() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject jsobj;
				try {
					progressDlgEx.simpleModeShowHandleThread();
					jsobj = BaseDataService.shareSmallCard(Data.getInstance().userId, smallcardId);
					final int code = jsobj.getInt("code");
					// Any other code, or a failure, shows nothing beyond the log and leaves the
					// activity open.
					if (code == 100) {
						final String message = jsobj.getString("msg");
						mHandler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(Advertise.this).setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Advertise.this.finish();
									}

								}).show();
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}

			}
		}).start();

	}

	private void showShareResultWeixin() {
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				showShareCard();
			}
		};
		// 80000 ms is 80 s. The timer thread then calls showShareCard, which starts another thread
		// for the request.
		timer.schedule(task, 80000);
	}

	private void showShareCard() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The response is discarded, and only exceptions are logged.
					BaseDataService.shareSmallCard(Data.getInstance().userId, smallcardId);
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touch events that reach the activity itself unhandled.
		return false;
	}
}
