/*
 * Composes a post with a title, a body and up to five pictures, then uploads it through
 * BaseDataService.publishPost on a worker thread. Pictures come from the gallery (request 6) or
 * the camera (request 0). onActivityResult turns each one into a map of a saved file path and a
 * bitmap and appends it to listBm. showImage then fills the five thumbnail slots in listImgView in
 * the same order. Tapping a thumbnail builds a ViewPager over listBm through InItView and
 * myPagerView, with a page counter and a delete button for the picture shown. The time field names
 * the picture files and is kept across activity recreation in the saved state.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Posting extends Activity {

	private String columName;
	private TextView tvPosting_num1, tvPosting_num2;
	private ArrayList<View> pageViews;
	private ViewPager viewPager;
	private ProgressDialogEx progressDlgEx;
	private LinearLayout layoutPosting_image, layoutPosting_all1,
			layoutPosting_all2;
	private LayoutInflater factory;
	/**
	 * Post type from the caller's "type" extra, 0 if absent; it is sent unchanged to publishPost.
	 */
	private int type;
	private File tempFile;
	private Bitmap bm;
	private Handler mHandler = new Handler();
	/**
	 * Milliseconds taken when the picture dialog opens. Both the camera output and the gallery
	 * copy are named <time>.jpg under Define.getPathBase().
	 */
	private long time;

	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;

	/**
	 * 1-based number of the picture shown in the pager; the delete button removes listBm entry
	 * imgId - 1.
	 */
	private int imgId;
	private String fileUlr;
	/**
	 * The five thumbnail views in slot order 0 to 4; each view's slot index is also set as its tag
	 * below.
	 */
	private List listImgView = new ArrayList();
	/**
	 * One map per chosen picture, holding its file path under "path" and its bitmap. The same list
	 * is handed to publishPost, and its size caps picking at five.
	 */
	private List listBm = new ArrayList();
	private static final int PHOTO_REQUEST_CUT = 3;

	private boolean isDelete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_posting);
		// Restores the timestamp so that a camera result for request 0 still finds the file the
		// camera wrote, even after the activity was recreated.
		if (savedInstanceState != null) {
			time = savedInstanceState.getLong("time");
		}

		factory = LayoutInflater.from(Posting.this);

		progressDlgEx = new ProgressDialogEx(this, mHandler);
		columName = getIntent().getStringExtra("columName");
		type = getIntent().getIntExtra("type", 0);
		layoutPosting_all1 = (LinearLayout) findViewById(R.id.layoutPosting_all1);
		layoutPosting_all2 = (LinearLayout) findViewById(R.id.layoutPosting_all2);

		layoutPosting_image = (LinearLayout) findViewById(R.id.layoutPosting_image);

		tvPosting_num1 = (TextView) findViewById(R.id.tvPosting_num1);
		tvPosting_num2 = (TextView) findViewById(R.id.tvPosting_num2);

		ImageView ivPosting_Img0 = (ImageView) findViewById(R.id.ivPosting_Img0);

		ImageView ivPosting_Img1 = (ImageView) findViewById(R.id.ivPosting_Img1);

		ImageView ivPosting_Img2 = (ImageView) findViewById(R.id.ivPosting_Img2);

		ImageView ivPosting_Img3 = (ImageView) findViewById(R.id.ivPosting_Img3);

		ImageView ivPosting_Img4 = (ImageView) findViewById(R.id.ivPosting_Img4);

		listImgView.add(ivPosting_Img0);
		listImgView.add(ivPosting_Img1);
		listImgView.add(ivPosting_Img2);
		listImgView.add(ivPosting_Img3);
		listImgView.add(ivPosting_Img4);

		TextView tvPosting_title = (TextView) findViewById(R.id.tvPosting_title);
		tvPosting_title.setText(columName);

		ImageView ivPosting_back = (ImageView) findViewById(R.id.ivPosting_back);
		ivPosting_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvPosting_submit = (TextView) findViewById(R.id.tvPosting_submit);
		tvPosting_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EditText etPosting_title = (EditText) findViewById(R.id.etPosting_title);
				final String ettitle = etPosting_title.getText().toString();

				EditText etPosting_content = (EditText) findViewById(R.id.etPosting_content);
				final String etcontent = etPosting_content.getText().toString();

				// Both title and body are required; if either is empty, a dialog is shown and
				// nothing is sent.
				if (etcontent.equals("") || ettitle.equals("")) {
					new AlertDialog.Builder(Posting.this)
							.setTitle("提示")
							.setMessage("信息填写不完整")
							.setPositiveButton("确定", null).show();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject jsobj = BaseDataService.publishPost(
										Data.getInstance().userId, ettitle,
										etcontent, type, listBm);
								// code is final so the UI-thread runnable can read it. 100 means
								// the post was accepted: result 2 is set and the screen closes.
								// Any other code shows a failure dialog.
								final int code = jsobj.getInt("code");
								// The dialog and finish run through mHandler because this code is
								// on the worker thread and AlertDialog must be shown from the UI
								// thread.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (code == 100) {
											setResult(2);
											finish();
										}else {
											new AlertDialog.Builder(Posting.this)
													.setTitle("提示")
													.setMessage("发帖失败")
													.setPositiveButton(
															"确定", null).show();
										}
									}
								});
							} catch (NetConnectionException e) {
								e.printStackTrace();
								Data.getInstance().showTishiText(Posting.this, "发帖失败");
							} catch (JSONException e) {
								e.printStackTrace();
								Data.getInstance().showTishiText(Posting.this, "发帖失败");
							} finally {
								// Network and JSON failures show 发帖失败 as a notice instead of the
								// error dialog.
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();
				}
			}
		});

		ImageView ivPosting_picture = (ImageView) findViewById(R.id.ivPosting_picture);
		ivPosting_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Five matches the five thumbnail slots; showImage places picture i in slot i, so
				// the cap keeps every picture visible.
				if (listBm.size() == 5) {
					new AlertDialog.Builder(Posting.this).setTitle("提示")
							.setMessage("最多上传5张图片")
							.setPositiveButton("确定", null).show();
				} else {

					// The timestamp is taken before the user chooses a source, so the camera file
					// and a later gallery copy are both named from this value.
					time = System.currentTimeMillis();
					new AlertDialog.Builder(Posting.this).setTitle("提示")
							.setPositiveButton("手机相册",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dia,
												int which) {
											// 调用内置手机相册（本地相薄）
											Intent intent1 = new Intent(
													Intent.ACTION_PICK,
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											// 6 is the gallery request code that onActivityResult
											// handles.
											startActivityForResult(intent1, 6);
										}
									})
							.setNegativeButton("拍照",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dia,
												int which) {
											Intent intent2 = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											// The camera writes the full-size picture straight
											// into this file, and onActivityResult rebuilds the
											// same path from time to read it back.
											File f = new File(Define
													.getPathBase(), time + ".jpg");
											Uri u = Uri.fromFile(f);
											intent2.putExtra(MediaStore.EXTRA_OUTPUT, u);

											// 0 is the camera request code.
											startActivityForResult(intent2, 0);

										}
									}).show();
				}
			}
		});
		for (int i = 0; i < listImgView.size(); i++) {
			ImageView iv1 = (ImageView) listImgView.get(i);
			iv1.setTag(i);
			iv1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is the slot index. It equals the picture's index in listBm because
					// showImage fills the slots in list order.
					int tag = (Integer) v.getTag();
					// Only a slot that holds a picture opens the overlay; the pager below is
					// rebuilt either way.
					if (tag < listBm.size()) {
						layoutPosting_all1.setVisibility(View.VISIBLE);
						layoutPosting_all2.setVisibility(View.VISIBLE);
					}

					viewPager = (ViewPager) findViewById(R.id.pager_posting);
					// Pages are rebuilt from listBm on every tap, so the pager includes pictures
					// added or deleted since it was last shown.
					InItView();
					viewPager.setAdapter(new myPagerView());

					viewPager.clearAnimation();
					viewPager.setCurrentItem(tag);
					// imgId is 1-based. For example, tapping slot 2 selects page 2 and shows "3"
					// next to listBm.size().
					imgId = tag + 1;
					tvPosting_num1.setText(imgId + "");
					tvPosting_num2.setText(listBm.size() + "");
					viewPager
							.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
								@Override
								public void onPageSelected(int arg0) {
									// Swiping keeps imgId in step with the page on screen, so
									// delete removes the picture the user is looking at.
									imgId = arg0 + 1;
									tvPosting_num1.setText(imgId + "");
								}

								@Override
								public void onPageScrolled(int arg0,
										float arg1, int arg2) {
								}

								@Override
								public void onPageScrollStateChanged(int arg0) {
								}
							});
				}
			});
		}
		TextView tvPosting_cancle = (TextView) findViewById(R.id.tvPosting_cancle);
		tvPosting_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutPosting_all1.setVisibility(View.GONE);
				layoutPosting_all2.setVisibility(View.GONE);
			}
		});

		TextView tvPosting_delete = (TextView) findViewById(R.id.tvPosting_delete);
		tvPosting_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutPosting_all1.setVisibility(View.GONE);
				layoutPosting_all2.setVisibility(View.GONE);
				// With imgId 3 this removes listBm entry 2. showImage then hides all five slots
				// and refills the first listBm.size() of them, so later pictures move down one
				// slot.
				int index = imgId - 1;
				listBm.remove(listBm.get(index));
				int bmsizs = listBm.size();
				showImage();
			}
		});

	}

	/**
	 * Builds one centred page per listBm entry, wrapping the entry's "bm" bitmap in an ImageView.
	 * pageViews index i matches listBm index i, and myPagerView relies on that.
	 */
	void InItView() {
		pageViews = new ArrayList<View>();

		for (int j = 0; j < listBm.size(); j++) {
			Map map = (Map) listBm.get(j);
			Bitmap bitm = (Bitmap) map.get("bm");
			LinearLayout layt = new LinearLayout(this);
			layt.setGravity(Gravity.CENTER);

			ImageView imageview = new ImageView(this);
			imageview.setImageBitmap(bitm);

			layt.addView(imageview, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			pageViews.add(layt);
		}
	}

	/**
	 * Hides every slot first, so a slot left empty after a deletion does not keep its old picture.
	 * Then it shows slot i with picture i's "bm" bitmap.
	 */
	private void showImage() {
		for (int i = 0; i < listImgView.size(); i++) {
			((ImageView) listImgView.get(i)).setVisibility(View.GONE);
		}
		for (int i = 0; i < listBm.size(); i++) {
			Map map = (Map) listBm.get(i);
			Bitmap bm = (Bitmap) map.get("bm");
			ImageView iv1 = (ImageView) listImgView.get(i);
			iv1.setVisibility(View.VISIBLE);
			iv1.setImageBitmap(bm);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the timestamp is saved; the chosen pictures in listBm are not part of the saved
		// state.
		outState.putLong("time", time);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_REQUEST_CUT) {
			if (resultCode != RESULT_CANCELED) {
				fileUlr = Define.getPathBase() + PHOTO_FILE_NAME;
				bm = (Bitmap) data.getParcelableExtra("data");
				bm = ImageUtils.scaleBitmap(bm, 640, 480);
				Environment.getExternalStorageDirectory().getPath();
				long time = System.currentTimeMillis();
				String imgname = "/" + time + ".jpg";

				ImageUtils.saveJPEGImage(
						Environment.getExternalStorageDirectory().getPath()
								+ imgname, bm, bm.getWidth(), bm.getHeight(),
						100);
				String fileUlr2 = fileUlr;
				Map map = new HashMap();
				map.put("path",
						Environment.getExternalStorageDirectory().getPath()
								+ imgname);
				map.put("bitmap", bm);
				listBm.add(map);
				showImage();
			}
		}

		// Gallery result: the picked image is read at full size from its content URI and saved as
		// a quality-100 JPEG to <time>.jpg under Define.getPathBase(). The map stores that copy's
		// path. If reading fails, the error is only logged and no picture is added.
		if (requestCode == 6 && resultCode == RESULT_OK) {

			Uri uri = data.getData();

			fileUlr = Define.getPathBase() + time + ".jpg";

			try {
				Bitmap bm = MediaStore.Images.Media.getBitmap(
						this.getContentResolver(), uri);

				ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(),
						bm.getHeight(), 100);
				Map map = new HashMap();
				map.put("path", fileUlr);
				map.put("bm", bm);
				listBm.add(map);
				showImage();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// Decoding with inSampleSize 4 reduces each side to a quarter, for
		// example 4000x3000 to 1000x750. The reduced copy overwrites the camera's file, so that
		// copy is what gets uploaded.
		if (requestCode == 0 && resultCode == RESULT_OK) {

			// The path is rebuilt from time exactly as in the camera intent, which is why time
			// survives recreation through the saved state.
			fileUlr = Define.getPathBase() + time + ".jpg";
			File f = new File(Define.getPathBase() + time + ".jpg");
			String uri = f.getPath();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 4;
			Bitmap bm = BitmapFactory.decodeFile(uri, opts);

			ImageUtils.saveJPEGImage(uri, bm, bm.getWidth(), bm.getHeight(),
					100);

			Map map = new HashMap();
			map.put("path", fileUlr);
			map.put("bm", bm);
			listBm.add(map);
			showImage();
		}
	}

	/**
	 * Serves pageViews as ViewPager pages. Each page object is the view itself, so
	 * isViewFromObject is an identity check.
	 */
	class myPagerView extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {

			// Only positions still inside pageViews are removed; a larger position is ignored.
			if (arg1 < pageViews.size()) {
				((ViewPager) arg0).removeView(pageViews.get(arg1));
			}
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}
	}

}
