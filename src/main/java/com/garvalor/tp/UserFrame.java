/*
 * Builds the user tab as a view: it inflates the frame_user layout, wires each row to an activity
 * and fills in the profile from the server. Login state is read from the shared Data singleton on
 * each tap and each show(), and every row except the service call sends a logged-out user to
 * Login. Server calls run on plain threads and post their view changes back through mHandler.
 * Results from the started activities return through onActivityResult, which refreshes the view
 * and drives the avatar flow: pick or shoot, crop, save, then upload.
 */
package com.garvalor.tp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.AppUtils;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.valnenix.utils.ui.WindowsBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvalor.renren.MipcaActivityCapture;
import com.garvalor.renrenqiang.Coupons;
import com.garvalor.renrenqiang.Login;
import com.garvalor.renrenqiang.MyComments;
import com.garvalor.renrenqiang.Notice;
import com.garvalor.renrenqiang.PersonalData;
import com.garvalor.renrenqiang.R;
import com.garvalor.renrenqiang.Setting;
import com.garvalor.renrenqiang.SignIn;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFrame extends WindowsBase {
	public static UserFrame mUserFrame = null;
	/**
	 * Created with the frame, so it posts to the looper of the thread that builds it; the worker
	 * threads below touch views only through runnables posted here.
	 */
	private Handler mHandler = new Handler();
	private Activity act;
	private LinearLayout layoutUser_login;
	private TextView tvUser_login;
	private LinearLayout layoutUser_user;
	private TextView tvUser_name;
	private TextView tvUser_score;
	private TextView tvUser_balance;
	private TextView tvUser_read;
	private RoundAngleImageView ivI_image;
	
	/**
	 * Shared by all three worker threads; each shows it first and closes it in finally, so it
	 * closes even when the call throws.
	 */
	private ProgressDialogEx progressDlgEx;
	
	public UserFrame(Context context) {
		super(context);
		// The cast fails unless the context is an Activity; every launch below goes through act,
		// so results return to that activity.
		act=(Activity) context;
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.frame_user, null);
		// The inflated layout fills this view both ways.
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
		
		layoutUser_login=(LinearLayout) findViewById(R.id.layoutUser_login);
		tvUser_login=(TextView) findViewById(R.id.tvUser_login);
		layoutUser_user=(LinearLayout) findViewById(R.id.layoutUser_user);
		tvUser_name=(TextView) findViewById(R.id.tvUser_name);
		tvUser_score=(TextView) findViewById(R.id.tvUser_score);
		tvUser_balance=(TextView) findViewById(R.id.tvUser_balance);
		tvUser_read=(TextView) findViewById(R.id.tvUser_read);
		ivI_image = (RoundAngleImageView) findViewById(R.id.ivUser_image);
		// Both sides pass the same value of 35 through DensityUtil.dip2px, so the avatar is set up
		// square, and setArc gets true for all four of its flags.
		int w=DensityUtil.dip2px(getContext(), 35);
		int h=DensityUtil.dip2px(getContext(), 35);
		ivI_image.setParam(w, h);
		ivI_image.setArc(true, true, true, true);
		
		ivI_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A logged-out tap goes to Login; a logged-in tap offers the album on the positive
				// button or the camera on the negative one, and both come back through
				// onActivityResult.
				if(!Data.getInstance().isLogin){
					showLogin();
				}else{
					new AlertDialog.Builder(getContext())
					.setTitle("提示")
					.setPositiveButton("手机相册", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							gallery();
						}
					})
					.setNegativeButton("拍照", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							camera();
						}
					})
					.show();
				}
			}
		});
		
		LinearLayout layoutUser_name=(LinearLayout) findViewById(R.id.layoutUser_name);
		layoutUser_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Data.getInstance().isLogin){
					Intent intent=new Intent();
					intent.setClass(act, PersonalData.class);
					// Request code 0 is used here and for SignIn, Notice, Setting and Login; it
					// matches none of the photo codes, so on return only the resultCode checks in
					// onActivityResult act.
					act.startActivityForResult(intent,0);
				}else{
					showLogin();
				}
			}
		});
		tvUser_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showLogin();
			}
		});
		LinearLayout layoutUser_signIn=(LinearLayout) findViewById(R.id.layoutUser_signIn);
		layoutUser_signIn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Data.getInstance().isLogin){
					Intent intent=new Intent();
					intent.setClass(act, SignIn.class);
					act.startActivityForResult(intent, 0);
					
				}else{
					showLogin();
				}
			}
		});
		LinearLayout layoutUser_balance=(LinearLayout) findViewById(R.id.layoutUser_balance);
		layoutUser_balance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Data.getInstance().isLogin){
					// Opens the app with the package name "com.valnenix.vte" if it is installed;
					// otherwise opens Define.APKURL in a viewer.
					boolean isInstall=AppUtils.isAvilible(act, "com.valnenix.vte");
					if(isInstall){
						AppUtils.doStartApplicationWithPackageName(act, "com.valnenix.vte");
					}else{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(Define.APKURL));
						act.startActivity(intent);
					}
				}else{
					showLogin();
				}
			}
		});
		LinearLayout layoutUser_coupons=(LinearLayout) findViewById(R.id.layoutUser_coupons);
		layoutUser_coupons.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Data.getInstance().isLogin){
					Intent intent=new Intent();
					intent.setClass(act, Coupons.class);
					// Started without a result, so returning from Coupons does not pass through
					// onActivityResult.
					act.startActivity(intent);
				}else{
					showLogin();
				}
			}
		});
		LinearLayout layoutUser_comments=(LinearLayout) findViewById(R.id.layoutUser_comments);
		layoutUser_comments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Data.getInstance().isLogin){
					Intent intent=new Intent();
					intent.setClass(act, MyComments.class);
					act.startActivity(intent);
				}else{
					showLogin();
				}
			}
		});
		LinearLayout layoutUser_scan=(LinearLayout) findViewById(R.id.layoutUser_scan);
		layoutUser_scan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Data.getInstance().isLogin){
					Intent intent=new Intent();
					intent.setClass(act, MipcaActivityCapture.class);
					act.startActivity(intent);
				}else{
					showLogin();
				}
			}
		});
		LinearLayout layoutUser_service=(LinearLayout) findViewById(R.id.layoutUser_service);
		layoutUser_service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Works without a login; ACTION_CALL dials at once instead of opening the dialer,
				// which needs the call-phone permission.
				Intent intent = new Intent();
	            intent.setAction(Intent.ACTION_CALL);
	            intent.setData(Uri.parse("tel:0123-4567890"));
	            act.startActivity(intent);
			}
		});
		LinearLayout layoutUser_news=(LinearLayout) findViewById(R.id.layoutUser_news);
		layoutUser_news.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Data.getInstance().isLogin){
					Intent intent=new Intent();
					intent.setClass(act, Notice.class);
					act.startActivityForResult(intent,0);
				}else{
					showLogin();
				}
			}
		});
		LinearLayout layoutUser_set=(LinearLayout) findViewById(R.id.layoutUser_set);
		layoutUser_set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Data.getInstance().isLogin){
					Intent intent=new Intent();
					intent.setClass(act, Setting.class);
					act.startActivityForResult(intent, 0);
				}else{
					showLogin();
				}
			}
		});
		
	}
	
	/**
	 * Asks the server whether Data's userId has unread messages and toggles the tvUser_read badge:
	 * "0" hides it and any other string shows it. If the call or the JSON read throws, the badge
	 * keeps its previous state.
	 */
	private void showRead(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.isReadMessage(Data.getInstance().userId);
					jsobj.getInt("code");
					
					final String isAlreadyRead=jsobj.getString("isAlreadyRead");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(isAlreadyRead.equals("0")){
								tvUser_read.setVisibility(View.GONE);
							}else{
								tvUser_read.setVisibility(View.VISIBLE);
							}
						}
					});
				} catch (NetConnectionException e) {
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	/**
	 * Switches between the login prompt and the user panel; only the logged-in branch starts the
	 * two server calls. Logging out resets the balance text and the avatar, while name and score
	 * stay hidden inside layoutUser_user.
	 */
	public void show(){
	    if(Data.getInstance().isLogin){
	    	layoutUser_login.setVisibility(View.GONE);
	    	layoutUser_user.setVisibility(View.VISIBLE);
	      showData();
	      showRead();
	    }else{
	    	layoutUser_login.setVisibility(View.VISIBLE);
	    	layoutUser_user.setVisibility(View.GONE);
	    	tvUser_balance.setText("0");
	    	ivI_image.setImageResource(R.drawable.empty_photo);
	    }
	}
	
	/**
	 * Loads the profile on a worker thread. Only a code of 100 updates the views; any other code
	 * leaves them unchanged. On success it also stores userName and mobile in the Data singleton,
	 * which onActivityResult reads back for resultCode 33.
	 */
	public void showData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					final JSONObject jsobj = BaseDataService.userInformation(Data.getInstance().userId);
					int code = jsobj.getInt("code");
						
					if(code==100){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// Parsing happens on the UI thread inside the posted runnable;
									// a JSONException here is only printed and the views keep
									// their old text.
									JSONObject results=jsobj.getJSONObject("results");
									Map<String, Object> result=JsonUtils.parseJson(results);
									final String icon=result.get("icon").toString();
									String userName=result.get("userName").toString();
									Data.getInstance().userName=result.get("userName").toString();
									Data.getInstance().mobile=result.get("mobile").toString();
									tvUser_name.setText(userName);
									tvUser_score.setText(result.get("integral").toString());//积分
									tvUser_balance.setText(result.get("balance").toString());//余额
									// An empty icon keeps the current image; otherwise the
									// relative path is appended to Define.BASEADDR1, so an icon of
									// "a.jpg" loads BASEADDR1 + "a.jpg".
									if (icon != null && !icon.equals("")) {
										try {
											ImageLoader.getInstance().displayImage(Define.BASEADDR1+icon, ivI_image, Define.getDisplayImageOptions());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
		
	}
	
	//启动手机相册
	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		act.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}
	
	/**
	 * Request codes for the avatar flow are camera 1, gallery 2 and crop 3. The gallery value 2
	 * equals the resultCode that triggers show(), but the two are compared on different arguments.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * The same name is used for the camera output in the storage root and for the cropped file
	 * under Define.getPathBase().
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private File tempFile;
	
	//启动相机拍照
	public void camera() {
		// 调用相机拍照
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted storage no output Uri is given, and the result handler also skips the
		// crop when storage is not mounted, so the photo goes unused.
		if (hasSdcard()) {
			// 从文件中创建uri
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME)));
			}
		act.startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

    //裁剪
	private void crop(Uri uri) {
		// 调用系统裁剪
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Asks for a square crop: aspect 1:1 with 250 by 250 output. Because return-data is true,
		// the cropped bitmap comes back in the "data" extra instead of a file.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		act.startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	/**
	 * Path and bitmap of the last cropped avatar, set only in the crop branch of onActivityResult.
	 */
	private String fileUlr;
	private Bitmap bm;

	// 检查sd卡是否存在
	private boolean hasSdcard() {
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode, Intent data) {
		// These resultCode checks run before the requestCode chain and apart from it, so one
		// result can both refresh the frame and continue the photo flow. A plain RESULT_OK (-1) or
		// RESULT_CANCELED (0) matches none of them. A code of 30 opens Login and also refreshes at
		// once.
		if(resultCode==30){
			showLogin();
			show();
		}
		if(resultCode==33){
			tvUser_name.setText(Data.getInstance().userName);
		}
		if(resultCode==2){
			show();
		}
		if(resultCode==24){
			show();
		}
		if(resultCode==334){
			showRead();
		}
		// A null data means the picker was left without a choice, so no crop starts.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// The photo is read back from the fixed file passed as EXTRA_OUTPUT, not from data.
			if (resultCode != Activity.RESULT_CANCELED) {
				if (hasSdcard()) {
					tempFile = new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME);
					Uri uri = Uri.fromFile(tempFile);
					crop(uri);
				}
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// Cancelling the crop keeps the old avatar and uploads nothing.
			if(resultCode == Activity.RESULT_CANCELED) return ;
		    fileUlr = Define.getPathBase() + PHOTO_FILE_NAME;
		    // Trace: the 250 by 250 crop is scaled to 150 by 150 and written as JPEG at quality
		    // 100 to fileUlr; setIcon then uploads that path, not the bitmap.
		    bm = data.getParcelableExtra("data");
				bm = ImageUtils.scaleBitmap(bm, 150,150 );
				ImageUtils.saveJPEGImage(fileUlr,bm, bm.getWidth(), bm.getHeight(), 100);
				final String imagePath = fileUlr;
				// The new avatar is shown before the upload finishes and stays shown whatever the
				// server answers; if no answer comes (network or reply broken), the old one returns.
				final Drawable before = ivI_image.getDrawable();
				final Runnable unsaved = new Runnable() {
					@Override
					public void run() {
						ivI_image.setImageDrawable(before);
					}
				};
				ivI_image.setImageBitmap(bm);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							progressDlgEx.simpleModeShowHandleThread();
							JSONObject jsobj = BaseDataService.setIcon(Data.getInstance().userId, imagePath);
							final int code = jsobj.getInt("code");
							final String msg = jsobj.getString("msg");
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// Any code other than 100 pops up the server's msg text on
									// act.
									if(code==100){
									}else{
										DialogUtils.showPopMsgInHandleThread(act, mHandler, msg);
									}
								}
							});
						} catch (NetConnectionException e) {
							e.printStackTrace();
							// Both failure paths show the same network message and post unsaved,
							// because this runs on the worker thread and the drawable must be
							// restored on the UI thread.
							Data.getInstance().showTishiText(act, "网络连接失败，请稍后重试..");
							mHandler.post(unsaved);
						}catch (JSONException e) {
							e.printStackTrace();
							Data.getInstance().showTishiText(act, "网络连接失败，请稍后重试..");
							mHandler.post(unsaved);
						}finally {
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
		}
	}
	
	/**
	 * Every login prompt uses request code 0, so Login's result is handled only by the resultCode
	 * checks.
	 */
	private void showLogin(){
		Intent intent=new Intent();
		intent.setClass(act, Login.class);
		act.startActivityForResult(intent, 0);
	}
	@Override
	public void onResume() {
		show();
	}
}
