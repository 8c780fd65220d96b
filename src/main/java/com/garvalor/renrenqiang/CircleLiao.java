/*
 * Shows one chat post in a panel. A background load fetches the post for the logged-in user, fills
 * in the title, content, vote counts and image banner on the main thread, then chains a load of
 * the post's comments, and each comment gets its own row with vote and reply handlers. Every
 * server call runs on a new thread and hands UI work to mHandler, and a returned code of 100
 * counts as success. The fields postId, userId, isPraise and mapShare are set by showLiao's load
 * and are read by the vote, share, comment and submit handlers.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.valnenix.utils.ui.WindowsBase;
import com.example.umengdemo.utils.UmengShareUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WindowsBase view built from rrq_circle_liao. The constructor casts its context to Activity, so
 * it must be given an Activity.
 */
public class CircleLiao extends WindowsBase {
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so build this view on the
	 * main thread; workers post UI changes through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * One progress dialog is shared by every request; each request opens it and closes it again
	 * through the HandleThread calls.
	 */
	private ProgressDialogEx progressDlgEx; 
	private LayoutInflater factory;
	
	private LinearLayout layoutCiecleL_all,layoutCiecleL_banner;
	private ImageView ivCL_praise,ivCL_devalue;
	private TextView tvCL_praiseNum,tvCL_devalueNum,tvCircleL_title,tvCircleL_content;
	private LinearLayout layoutCircleL_comment,layoutCircleL_main;
	private EditText etCircleL_text;
	private LinearLayout layoutCircleL_bottom;
	
	
	/**
	 * isPraise follows the icon mapping in showLiao: 0 no vote, 1 praised, 2 devalued. replyType 1
	 * targets the post and 2 targets a comment.
	 */
	private int isPraise,replyType=1;
	private boolean isSubmitEnable=true;
	/**
	 * beiUserId is the reply target picked on submit, userId is the post author from showLiao, and
	 * replyId is the user id of the last comment row tapped.
	 */
	private String beiUserId,postId,userId,replyId;
	Context mcontext;
	private Activity act;
	InputMethodManager imm;
	
	public void setMainVisible(){
	}
	
	
	public CircleLiao(Context context) {
		super(context);
		this.factory = LayoutInflater.from(context);
		progressDlgEx = new ProgressDialogEx(context, mHandler);
		mcontext=context;
		// A context that is not an Activity throws ClassCastException here.
		act=(Activity)context;
		imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	
		LinearLayout root=(LinearLayout)LayoutInflater.from(context).inflate(R.layout.rrq_circle_liao,null);
		// The inflated layout fills this view, so every findViewById below searches inside it.
		addView(root,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		
		layoutCiecleL_all=(LinearLayout)findViewById(R.id.layoutCiecleL_all);
		layoutCiecleL_banner=(LinearLayout)findViewById(R.id.layoutCiecleL_banner);
		
		ivCL_praise=(ImageView)findViewById(R.id.ivCL_praise);
		tvCL_praiseNum=(TextView)findViewById(R.id.tvCL_praiseNum);
		ivCL_devalue=(ImageView)findViewById(R.id.ivCL_devalue);
		tvCL_devalueNum=(TextView)findViewById(R.id.tvCL_devalueNum);
		
		tvCircleL_title=(TextView)findViewById(R.id.tvCircleL_title);
		tvCircleL_content=(TextView)findViewById(R.id.tvCircleL_content);
		
		layoutCircleL_comment=(LinearLayout)findViewById(R.id.layoutCircleL_comment);
		layoutCircleL_main=(LinearLayout)findViewById(R.id.layoutCircleL_main);
		etCircleL_text=(EditText)findViewById(R.id.etCircleL_text);
		layoutCircleL_bottom=(LinearLayout)findViewById(R.id.layoutCircleL_bottom);
		
		// The load starts before the listeners below are attached; postId and userId stay null
		// until its results are posted.
		showLiao();
		
		ivCL_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Data.getInstance().isLogin) {
					// A vote is sent only while the user has not voted (isPraise 0); after a
					// praise or devalue, taps on either icon do nothing.
					if(isPraise==0){
						int type=1;//点赞
						showPraise(postId,type);
					}
				} else {
					// A user who is not logged in is sent to Login through the activity with
					// request code 0; this view's onActivityResult does nothing with the result.
					Intent intent = new Intent();
					intent.setClass(act, Login.class);
					act.startActivityForResult(intent, 0);
				}
			}
		});
		
		ivCL_devalue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Data.getInstance().isLogin) {
					if(isPraise==0){
						int type=2;//踩
						showPraise(postId,type);
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(act, Login.class);
					act.startActivityForResult(intent, 0);
				}
			}
		});
		
		LinearLayout layoutCL_share=(LinearLayout)findViewById(R.id.layoutCL_share);
		layoutCL_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// mapShare is only set after a successful showLiao load, and "title" is read from
				// the last map loaded; before that a tap does nothing.
				if (mapShare == null) {
					return;
				}
				String content = mapShare.get("title").toString();
                // A new share helper is built on each tap from the post title and a fixed label.
                umengShareUtils = new UmengShareUtils(act,content,"聊");
				umengShareUtils.share();
			}
		});
		
		LinearLayout layoutCL_comment=(LinearLayout)findViewById(R.id.layoutCL_comment);
		layoutCL_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A login is required; replyType is reset to 1 so the bar replies to the post even
				// after a comment row was tapped.
				if (Data.getInstance().isLogin) {
					replyType=1;//回复图文
					String name="";
					showCommentView(name);
				} else {
					Intent intent = new Intent();
					intent.setClass(mcontext, Login.class);
					act.startActivityForResult(intent, 0);
				}
			}
		});
	
		final TextView tvCircleL_submit=(TextView)findViewById(R.id.tvCircleL_submit);
		tvCircleL_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before validation, so it closes even when the text is
				// rejected.
				imm.hideSoftInputFromWindow(etCircleL_text.getWindowToken(), 0);
				final String text=etCircleL_text.getText().toString();
				// Only an exact empty string is rejected; text made only of spaces is sent.
				if(text.equals("")){
					DialogUtils.showPopMsgInHandleThread(mcontext, mHandler, "请输入评论内容！");
				}else{
					// The target follows replyType: for example, tapping a comment by user 42 sets
					// replyType 2 and replyId "42", so the reply goes to 42; otherwise it goes to
					// the post author.
					if(replyType==1){
						beiUserId=userId;
					}
					if(replyType==2){
						beiUserId=replyId;
					}
					// The request runs off the main thread, and only the success path touches
					// views, through mHandler.
					new Thread (new Runnable() {
					    public void run() {
					        try {
					        	progressDlgEx.simpleModeShowHandleThread();		        	
								JSONObject jsobj = BaseDataService.comment(Data.getInstance().userId,postId, text, beiUserId,replyType);
								final int code = jsobj.getInt("code");
								final String msg=jsobj.getString("msg");
								// Code 100 means success. Any other code shows the server's msg.
								// Network and JSON failures show a fixed notice.
								if(code==100){
									mHandler.post(new Runnable() {
										@Override
										public void run() {	
											// Hides the input bar and reloads the comment list;
											// the typed text stays in the field.
											layoutCircleL_bottom.setVisibility(View.GONE);
											showComment();
										}
									});
								}else{
									DialogUtils.showPopMsgInHandleThread(mcontext, mHandler, msg);
								}										
							} catch (NetConnectionException e) {
								e.printStackTrace();
								Data.getInstance().showTishiText(mcontext, "网络连接失败，请稍后重试..");
							} catch (JSONException e) {
								e.printStackTrace();
								Data.getInstance().showTishiText(mcontext, "网络连接失败，请稍后重试..");
							} finally{
								// The finally block closes the dialog on every path, including a
								// non-100 code.
								progressDlgEx.closeHandleThread();
							}
					    }
					}).start();
				}		
			}
		});
		
	
	}
	

	/**
	 * Loads the post, fills the header views and banner, and starts showComment; show(), a
	 * successful post vote and the constructor all call it.
	 */
	public void showLiao(){
		new Thread (new Runnable() {
		    public void run() {
		        try {
		        	// On success the dialog is closed in showComment's finally, after the
		        	// follow-up comment load; on any failure it is closed here.
		        	progressDlgEx.simpleModeShowHandleThread();
					// Only the current user id is sent; the server picks the post.
					JSONObject jsobj = BaseDataService.chatInformation(Data.getInstance().userId);
					int code = jsobj.getInt("code");
					if(code==100){
						final JSONObject results = jsobj.getJSONObject("results");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Parsing and view updates run on the main thread. Each key read
								// below must be in the map, because toString is called on every
								// value.
								Map map=JsonUtils.parseJson(results);
								userId=map.get("userId").toString();//id
								postId=map.get("postId").toString();
								String devalueNum=map.get("devalueNum").toString();
								String praiseNum=map.get("praiseNum").toString();
								String title=map.get("title").toString();
								String content=map.get("content").toString();
								// The value must be an integer string; anything else throws
								// NumberFormatException.
								isPraise=new Integer(map.get("isPraise").toString());
							
								// The map is kept for sharing and later gets an imgShare entry.
								mapShare=map;
								tvCL_praiseNum.setText(map.get("praiseNum").toString());
								tvCL_devalueNum.setText(map.get("devalueNum").toString());
								tvCircleL_title.setText(map.get("title").toString());
								tvCircleL_content.setText(map.get("content").toString());
								
								// Icon mapping: 0 shows both icons in their first state, 1
								// highlights praise, and 2 highlights devalue.
								if(isPraise==0){
									ivCL_praise.setImageResource(R.drawable.good_01);
									ivCL_devalue.setImageResource(R.drawable.bad_01);
								}
								if(isPraise==1){
									ivCL_praise.setImageResource(R.drawable.good_02);
									ivCL_devalue.setImageResource(R.drawable.bad_01);
								}
								if(isPraise==2){
									ivCL_praise.setImageResource(R.drawable.good_01);
									ivCL_devalue.setImageResource(R.drawable.bad_02);
								}	
								// The comment load starts here, after postId is set above, because
								// showComment sends postId.
								showComment();
						
								final String imgs=map.get("imgs").toString();//轮播图
								// An empty image list hides the whole banner block and stores an
								// empty imgShare.
								if(imgs.equals("")||imgs==null){
									mapShare.put("imgShare","");
									layoutCiecleL_all.setVisibility(View.GONE);
								}else{
						        	// The banner's item click listener does nothing, so tapping an
						        	// image has no effect.
						        	final BannerDetails bannerD = new BannerDetails(mcontext,new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {}
									});
									
									// Splits on commas: "a.jpg,b.jpg" adds two images, each
									// prefixed with Define.BASEADDR1, and "a.jpg" becomes
									// imgShare.
									String[] arr=imgs.split("\\,");
									for(int j=0;j<arr.length;j++){
										String image=arr[j];
										bannerD.addImage(Define.BASEADDR1+image);
									}
									// The old banner is removed first so a reload replaces it
									// rather than stacking a second one.
									layoutCiecleL_banner.removeAllViews();
									layoutCiecleL_banner.addView(bannerD, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
									bannerD.refresh();
									layoutCiecleL_all.setVisibility(View.VISIBLE);
									mapShare.put("imgShare",arr[0]);
								}		
							}
						});
					}else{
						// A non-100 code only closes the dialog and shows no message.
						progressDlgEx.closeHandleThread();
					}
				}catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(mcontext, "网络连接失败，请稍后重试..");
					progressDlgEx.closeHandleThread();
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(mcontext, "网络连接失败，请稍后重试..");
					progressDlgEx.closeHandleThread();
				} 
		    }
		}).start();
	}
	/**
	 * Fetches the post's comments and rebuilds one row per comment. It uses postId, so it depends
	 * on a finished showLiao load.
	 */
	private void showComment(){
		new Thread (new Runnable() {
		    public void run() {
		        try {
					// Page 1 with size 999 fetches up to 999 comments in one request.
					JSONObject jsobj = BaseDataService.commentPostList(Data.getInstance().userId, postId,1,999);
					int code = jsobj.getInt("code");
					if(code==100){					
						JSONArray results = jsobj.getJSONArray("results");
						final List list = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// An empty list leaves the rows already shown in place; only a
								// non-empty list clears and rebuilds them.
								if (list.size() != 0) {
									layoutCircleL_main.removeAllViews();
									
									for (int i = 0; i < list.size(); i++) {
										Map map = (Map) list.get(i);
										final String userName=map.get("userName").toString();				
										final String userIdId=map.get("userId").toString();
										final String commentId=map.get("commentId").toString();
										String beiUserId=map.get("beiUserId").toString();
										String beiUserName=map.get("beiUserName").toString();
										// This comment's own vote state uses the same 0/1/2
										// meaning as the post's isPraise.
										final int isPraiseC=new Integer(map.get("isPraise").toString());
										
										final LinearLayout comment_view=(LinearLayout)factory.inflate(R.layout.rrq_circle_comment_view, null);
										LinearLayout layoutCircleD_ding=(LinearLayout)comment_view.findViewById(R.id.layoutCircleD_ding);
										TextView tvCircleC_viewName=(TextView)comment_view.findViewById(R.id.tvCircleC_viewName);
										ImageView ivCDcomment_praise=(ImageView)comment_view.findViewById(R.id.ivCDcomment_praise);
										TextView tvCDcomment_praiseNum=(TextView)comment_view.findViewById(R.id.tvCDcomment_praiseNum);
										ImageView ivCDcomment_devalue=(ImageView)comment_view.findViewById(R.id.ivCDcomment_devalue);
										TextView tvCDcomment_devalueNum=(TextView)comment_view.findViewById(R.id.tvCDcomment_devalueNum);
										
										TextView tvCircleC_viewTime=(TextView)comment_view.findViewById(R.id.tvCircleC_viewTime);
										TextView tvCircleC_viewContent=(TextView)comment_view.findViewById(R.id.tvCircleC_viewContent);
										TextView tvCircleD_reply=(TextView)comment_view.findViewById(R.id.tvCircleD_reply);
										layoutCircleL_main.addView(comment_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
										
										tvCircleC_viewName.setText(map.get("userName").toString());
										tvCDcomment_praiseNum.setText(map.get("praiseNum").toString());
										tvCDcomment_devalueNum.setText(map.get("devalueNum").toString());
										tvCircleC_viewTime.setText(map.get("createDate").toString());
										tvCircleC_viewContent.setText(map.get("content").toString());
										// The reply prefix appears only when beiUserName is
										// non-empty and differs from the author; for example, A
										// replying to B shows the prefix with B's name.
										if(beiUserName.equals("")||userName.equals(beiUserName)){
											tvCircleD_reply.setText("");
										}else{
											tvCircleD_reply.setText("回复 "+beiUserName+": ");
										}
										
										String icon=map.get("icon").toString();
										RoundAngleImageView ivCircleC_viewImg=(RoundAngleImageView)comment_view.findViewById(R.id.ivCircleC_viewImg);
										// The round avatar is sized to 25dp, converted to pixels
										// for the screen density.
										int w= DensityUtil.dip2px(mcontext, 25);
								        int h=DensityUtil.dip2px(mcontext, 25);
								        ivCircleC_viewImg.setParam(w, h);
								        ivCircleC_viewImg.setArc(true, true, true, true);
										// Any exception from the image call is caught, so one bad
										// icon does not stop the remaining rows from being built.
										try {				          
								              ImageLoader.getInstance().displayImage(Define.BASEADDR1+icon, ivCircleC_viewImg, Define.getDisplayImageOptions());
								       } catch (Exception e) {
								              e.printStackTrace();
								       }
										
										if(isPraiseC==0){
											ivCDcomment_praise.setImageResource(R.drawable.good_01);
											ivCDcomment_devalue.setImageResource(R.drawable.bad_01);
										}
										if(isPraiseC==1){
											ivCDcomment_praise.setImageResource(R.drawable.good_02);
											ivCDcomment_devalue.setImageResource(R.drawable.bad_01);
										}
										if(isPraiseC==2){
											ivCDcomment_praise.setImageResource(R.drawable.good_01);
											ivCDcomment_devalue.setImageResource(R.drawable.bad_02);
										}
										
										ivCDcomment_praise.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (Data.getInstance().isLogin) {
													// isPraiseC is captured when the row is built; after
													// a vote, showComment rebuilds the rows so the new
													// state takes effect.
													if(isPraiseC==0){
														int type=1;//点赞
														showPraiseComment(commentId,type);
													}
												} else {
													Intent intent = new Intent();
													intent.setClass(mcontext, Login.class);
													act.startActivityForResult(intent, 0);
												}
											}
										});
										
										ivCDcomment_devalue.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (Data.getInstance().isLogin) {
													if(isPraiseC==0){
														int type=2;//踩
														showPraiseComment(commentId,type);
													}
												} else {
													Intent intent = new Intent();
													intent.setClass(mcontext, Login.class);
													act.startActivityForResult(intent, 0);
												}
											}
										});
										
								
										
										// The empty listener makes this area clickable, so taps on
										// it are handled here and do not open the reply bar
										// through the row listener.
										layoutCircleD_ding.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												
											}
										});
										
										// Tapping a row targets that comment's author: replyType
										// becomes 2 and replyId becomes the author's userId for
										// the next submit.
										comment_view.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (Data.getInstance().isLogin) {
													replyType =2;//回复评论
													replyId=userIdId;
													String name=userName;
													showCommentView(name);
												} else {
													Intent intent = new Intent();
													intent.setClass(mcontext, Login.class);
													act.startActivityForResult(intent, 0);
												}
											}
										});
								
									}								
								}
							}
						});
					}									
				} catch (NetConnectionException e) {
					// Failures here are only logged, and the user sees no message.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally{
					// This also closes the dialog opened by showLiao after a successful load.
					progressDlgEx.closeHandleThread();
				}
		    }
		}).start();
	}
	
	
	
	 /**
	  * Posts showLiao through mHandler, so callers on any thread can ask for a reload.
	  */
	 public void show() {
	    	mHandler.post(new Runnable() {
				@Override
				public void run() {
					showLiao();
				}
			});
	 }

	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	 }
	 
	 /**
	  * Sets the hint from replyType and shows the input bar. Set replyType before calling it, and
	  * also replyId when it is 2.
	  */
	 void showCommentView(String userName) {
		 if (replyType==1) {
			 etCircleL_text.setHint("评论");
		 }
		 if (replyType==2){
			 etCircleL_text.setHint("回复"+userName);
	     }
		 layoutCircleL_bottom.setVisibility(View.VISIBLE);
	 }
	 
	 private UmengShareUtils umengShareUtils;
	 /**
	  * Holds the last post map from showLiao; it is null until the first successful load.
	  */
	 private  Map mapShare;
	 private String nameShare="";
	 
	/**
	 * Sends a praise (1) or devalue (2) for the post. On success it reloads the whole post through
	 * showLiao, which also reloads the comments.
	 */
	private void showPraise(final String postId,final int type) {
		new Thread (new Runnable() {
		    public void run() {
		        try {
		        	progressDlgEx.simpleModeShowHandleThread();		        	
					JSONObject jsobj = BaseDataService.clickPraise(Data.getInstance().userId, postId,type);
					final int code = jsobj.getInt("code");
					final String msg=jsobj.getString("msg");
					// The result is handled on the main thread, and a success posts showLiao a
					// second time instead of calling it directly.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(code==100){
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										showLiao();
									}
								});
								
							}else{
								DialogUtils.showPopMsgInHandleThread(mcontext, mHandler, msg);
							}
							
						}
					});							
				} catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(mcontext, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(mcontext, "网络连接失败，请稍后重试..");
				} finally{
					// This dialog closes before the posted showLiao opens its own.
					progressDlgEx.closeHandleThread();
				}
		    }
		}).start();
	}
	
	/**
	 * Sends a praise (1) or devalue (2) for one comment. On success it reloads only the comment
	 * list, not the post header.
	 */
	private void showPraiseComment(final String commentId,final int type) {
		new Thread (new Runnable() {
		    public void run() {
		        try {
		        	progressDlgEx.simpleModeShowHandleThread();		        	
					JSONObject jsobj = BaseDataService.clickCommentPraise(Data.getInstance().userId, commentId,type);
					final int code = jsobj.getInt("code");
					final String msg=jsobj.getString("msg");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(code==100){
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// The rebuilt rows capture the new isPraiseC, so the voted
										// comment stops taking further votes.
										showComment();
									}
								});					
							}else{
								DialogUtils.showPopMsgInHandleThread(mcontext, mHandler, msg);
							}
						}
					});							
				} catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(mcontext, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(mcontext, "网络连接失败，请稍后重试..");
				} finally{
					// The dialog closes on success, on failure and on a non-100 code alike.
					progressDlgEx.closeHandleThread();
				}
		    }
		}).start();
	}
	 
}
