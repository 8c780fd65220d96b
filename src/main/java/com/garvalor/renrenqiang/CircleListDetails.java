/*
 * Shows one forum post in detail, with its author, time, vote counts, title, text and image grid,
 * plus a short list of comments, and lets a logged-in user vote on the post or a comment and write
 * comments or replies. Every server call runs on a new background thread, and its results are
 * applied to views through runnables posted to mHandler. onCreate starts the comment load and the
 * post load side by side. The post load fills the author's userId and the vote state isPraise,
 * which the vote buttons, the reply target and the "more" screen then read. The reply state fields
 * replyType, replyId and beiUserId are set by taps and read when the comment is submitted.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人人圈帖子详情
 */
public class CircleListDetails extends Activity{
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private LayoutInflater factory;
	
	/**
	 * Container made visible only after the comment list has loaded successfully.
	 */
	private LinearLayout layoutCiecleD_all;
	private LinearLayout layoutCircleD_bottom;
	private LinearLayout layoutCircleD_main;
	private LinearLayout layoutCircleD_image; 
	private LinearLayout layoutCircleD_commentNo;
	private TextView tvCircleD_name;//用户名
	private TextView tvCircleD_time;
	private ImageView ivCD_praise;
	private TextView tvCD_praiseNum;//赞数
	private ImageView ivCD_devalue;
	private TextView tvCD_devalueNum;//踩数
	
	private TextView tvCircleD_title;//帖子标题
	private TextView tvCircleD_content;
	private TextView tvCircleD_commentNum;
	private EditText etCircleD_text;//评论内容
	
	private String postId;//帖子ID
	/**
	 * ID of the post's author, taken from the post details in show(), unlike
	 * Data.getInstance().userId, which is the logged-in user. It stays null until show() has
	 * parsed a response.
	 */
	private String userId;//用户ID
	/**
	 * Vote state of the post from the server. From the icon swaps in show(), 0 means no vote yet,
	 * 1 is a praise and 2 is a devalue. The vote buttons act only while it is 0.
	 */
	private int isPraise;
	
	private RoundAngleImageView ivCircleD_img;
	/**
	 * Image views of the current post images, in the same order as ImagePath, so a view's index
	 * also indexes the path it opens.
	 */
	private List<ImageView> listImg = new ArrayList<ImageView>();
	/**
	 * Relative image paths of the post; the full URL is formed by prefixing Define.BASEADDR1.
	 */
	private String[] ImagePath;
	
	//设置帖子图片Extra
	public static final String EXTRA_IMAGE_URLS ="image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	
	//被回复人ID
	private String beiUserId;
	//回复类型
	private int replyType = 1;
	//带被回复人信息回复
	private String replyId;
	/**
	 * Binds the views and wires the buttons. Replies work in two modes: replyType 1 targets the
	 * post author (userId), and replyType 2 targets a commenter whose ID is stored in replyId.
	 * beiUserId is resolved from these only at submit time.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_circle_list_details);
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		postId = this.getIntent().getStringExtra("postId");
		layoutCiecleD_all = (LinearLayout) this.findViewById(R.id.layoutCiecleD_all);
		layoutCircleD_main = (LinearLayout) this.findViewById(R.id.layoutCircleD_main);
		layoutCircleD_image = (LinearLayout) this.findViewById(R.id.layoutCircleD_image);
		layoutCircleD_commentNo = (LinearLayout) this.findViewById(R.id.layoutCircleD_commentNo);
		
		tvCircleD_name = (TextView) this.findViewById(R.id.tvCircleD_name);
		tvCircleD_time = (TextView) this.findViewById(R.id.tvCircleD_time);
		ivCD_praise = (ImageView) this.findViewById(R.id.ivCD_praise);
		tvCD_praiseNum = (TextView) this.findViewById(R.id.tvCD_praiseNum);
		ivCD_devalue = (ImageView) this.findViewById(R.id.ivCD_devalue);
		tvCD_devalueNum = (TextView) this.findViewById(R.id.tvCD_devalueNum);
		tvCircleD_title = (TextView) this.findViewById(R.id.tvCircleD_title);
		tvCircleD_content = (TextView) this.findViewById(R.id.tvCircleD_content);
		tvCircleD_commentNum = (TextView) this.findViewById(R.id.tvCircleD_commentNum);//全部回复
		etCircleD_text = (EditText) this.findViewById(R.id.etCircleD_text);//评论内容
		layoutCircleD_bottom = (LinearLayout) this.findViewById(R.id.layoutCircleD_bottom);
		ivCircleD_img = (RoundAngleImageView) this.findViewById(R.id.ivCircleD_img);
		// Avatar size in pixels for 30dp; show() applies the same size and arc settings again when
		// it fills the avatar.
		int w = DensityUtil.dip2px(this, 30f);
		int h = DensityUtil.dip2px(this, 30f);
		ivCircleD_img.setParam(w, h);
		ivCircleD_img.setArc(true, true, true, true);
		
		ImageView ivCircleD_back = (ImageView) this.findViewById(R.id.ivCircleD_back);
		ivCircleD_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CircleListDetails.this.finish();
			}
		});

		ImageView ivCircleD_comment = (ImageView) this.findViewById(R.id.ivCircleD_comment);
		ivCircleD_comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 判断是否登陆
				if (Data.getInstance().isLogin) {
					// Mode 1 replies to the post itself, so submit will use the author's userId as
					// the target.
					replyType = 1;
					String name = "楼主";
					showCommentView(name);
				} else {
					// Not logged in: the login screen is started for a result, and
					// onActivityResult reloads comments only when it returns result code 18.
					Intent intent = new Intent();
					intent.setClass(CircleListDetails.this, Login.class);
					CircleListDetails.this.startActivityForResult(intent, 0);
				}
			}
		});
		
		ivCD_praise.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Before show() finishes, isPraise is still its default of 0, so a tap is sent
				// even though the icons are not loaded yet.
				if(isPraise==0){//未赞或踩
					int type=1;//帖子赞
					showPraise(postId,type);
				}
			}
		});
		
		ivCD_devalue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isPraise==0){//未赞或踩
					int type=2;//帖子踩
					showPraise(postId,type);
				}
			}
		});
		
		LinearLayout layoutCircleD_more = (LinearLayout) this.findViewById(R.id.layoutCircleD_more);
		layoutCircleD_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes the author's userId, which is null if the post details have not loaded
				// yet.
				Intent intent = new Intent();
				intent.setClass(CircleListDetails.this, MoreComment.class);
				intent.putExtra("userId", userId);
				intent.putExtra("postId", postId);
				CircleListDetails.this.startActivityForResult(intent, 0);
			}
		});
		final TextView tvCircleD_submit = (TextView) this.findViewById(R.id.tvCircleD_submit);
		tvCircleD_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String text = etCircleD_text.getText().toString();
				// Only the exact empty string is rejected; text made of spaces is submitted.
				if(text.equals("")){
					DialogUtils.showPopMsgInHandleThread(CircleListDetails.this,
							mHandler, "请输入评论内容！");
				}else{
					// Resolves the reply target just before sending: mode 1 uses the post author
					// and mode 2 uses the commenter picked by tapping a comment row.
					if(replyType==1){
						beiUserId = userId;
					}
					if(replyType==2){
						beiUserId = replyId;
					}
					// The request runs off the main thread; view changes go back through mHandler,
					// and the popup helper is given mHandler for the same reason.
					new Thread(new Runnable() {
						public void run() {
							try {
								progressDlgEx.simpleModeShowHandleThread();
								final JSONObject jsobj = BaseDataService.comment(Data
										.getInstance().userId,postId,text,beiUserId,replyType);
								int code = jsobj.getInt("code");
								final String msg = jsobj.getString("msg");
								// Code 100 is treated as success; any other code shows the
								// server's msg text.
								if (code == 100) {
									CircleListDetails.this.mHandler.post(new Runnable() {
										public void run() {
											// Hides the input bar and reloads the comment list so
											// the new comment appears. The typed text is left in
											// the field.
											layoutCircleD_bottom.setVisibility(View.GONE);
											showComment();//评论成功
										}
									});
								}else{
									DialogUtils.showPopMsgInHandleThread(CircleListDetails.this,
											mHandler, msg);
								}
							} catch (NetConnectionException e) {
								e.printStackTrace();
								Data.getInstance().showTishiText(CircleListDetails.this, "网络连接失败，请稍后重试..");
							} catch (JSONException e) {
								e.printStackTrace();
								Data.getInstance().showTishiText(CircleListDetails.this, "网络连接失败，请稍后重试..");
							}finally{
								// The dialog is closed on every path, including network and JSON
								// errors, which also show a fixed notice.
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();
				}
			}
		});
		
		// The two loads run on separate threads and may finish in either order. They update
		// different views, so neither depends on the other.
		showComment();
		show();
	}
	
	
	/**
	 * Fetches the post details and fills the header, the vote icons, the avatar and the image
	 * grid. Network and JSON errors are only printed, leaving the views as they were. It is called
	 * again after a successful vote so the counts and icons refresh.
	 */
	private void show(){
		new Thread(new Runnable() {
			  public void run() {
		try {
			JSONObject jsobj = BaseDataService.postDtl(Data.getInstance().userId,postId);
			int code = jsobj.getInt("code");
			if (code == 100) {
				// The JSON object is final so the posted runnable can use it; parsing into a map
				// happens on the main thread.
				final JSONObject results = jsobj.getJSONObject("results");
				CircleListDetails.this.mHandler.post(new Runnable() {
					public void run() {
						Map map = JsonUtils.parseJson(results);
						// Each key read below must be present and isPraise must be an integer
						// string, or the posted runnable throws on the main thread.
						isPraise = new Integer(map.get("isPraise").toString());
						userId = map.get("userId").toString();
						tvCircleD_name.setText(map.get("userName").toString());
						tvCircleD_time.setText(map.get("createDate").toString());
						tvCD_praiseNum.setText(map.get("praiseNum").toString());
						tvCD_devalueNum.setText(map.get("devalueNum").toString());
						tvCircleD_title.setText(map.get("title").toString());
						tvCircleD_content.setText(map.get("content").toString());
						if(isPraise == 0){
							ivCD_praise.setImageResource(R.drawable.good_01);
							ivCD_devalue.setImageResource(R.drawable.bad_01);
						}if(isPraise == 1){
							ivCD_praise.setImageResource(R.drawable.good_02);
							ivCD_devalue.setImageResource(R.drawable.bad_01);
						}if(isPraise == 2){
							ivCD_praise.setImageResource(R.drawable.good_01);
							ivCD_devalue.setImageResource(R.drawable.bad_02);
						}
						
						String icon = map.get("icon").toString();
						// Looks up the same view as the field ivCircleD_img by id, shadowing it
						// locally.
						RoundAngleImageView ivCircleD_img = (RoundAngleImageView) CircleListDetails.this
								.findViewById(R.id.ivCircleD_img);
						int w = DensityUtil.dip2px(CircleListDetails.this, 30f);
						int h = DensityUtil.dip2px(CircleListDetails.this, 30f);
						ivCircleD_img.setParam(w, h);
						ivCircleD_img.setArc(true, true, true, true);
						try {
							ImageLoader.getInstance().displayImage(Define.BASEADDR1 + icon, ivCircleD_img,Define.getDisplayImageOptions());
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						//重新加载时清除旧的帖子图片
						layoutCircleD_image.removeAllViews();
						// The list is cleared together with the views; otherwise a reload after a
						// vote would add duplicate entries and shift click indexes.
						listImg.clear();
						final String imgs = map.get("imgs").toString();
						if(!imgs.equals("")&&imgs!=null){
							layoutCircleD_image.setVisibility(View.VISIBLE);
							// Each thumbnail is a square one third of the container's current
							// width, so three fit per row.
							final int imgSize = (layoutCircleD_image.getWidth()/3);
							if(imgs.indexOf(",")!=-1){
								// Paths are comma separated. Java's split drops trailing empty
								// strings, so "a.jpg,b.jpg," gives two paths.
								ImagePath = imgs.split("\\,");
					    		LinearLayout liLayoutModel = null;
								for (int i=0;i<ImagePath.length;i++){
									// Starts a new horizontal row every third image. With five
									// paths, rows are created at i = 0 and i = 3, holding three
									// and two images.
									if(i%3==0){
										liLayoutModel = new LinearLayout(CircleListDetails.this);
										liLayoutModel.setOrientation(LinearLayout.HORIZONTAL);
										layoutCircleD_image.addView(liLayoutModel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
									}
									LinearLayout imageview = (LinearLayout) factory.inflate(R.layout.rrg_circledetails_img_view, null);
									liLayoutModel.addView(imageview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
									ImageView ivView_img = (ImageView) imageview.findViewById(R.id.ivCircleD_imgView_image);
									ivView_img.getLayoutParams().width = imgSize;
									ivView_img.getLayoutParams().height = imgSize;
									try {
										ImageLoader.getInstance().displayImage(Define.BASEADDR1 + ImagePath[i], ivView_img,Define.getDisplayImageOptions());
									} catch (Exception e) {
										e.printStackTrace();
									}
									listImg.add(ivView_img);
								}
							}else{
								// A value with no comma is a single path; its view goes straight
								// into the container without a row wrapper.
								ImagePath = new String[1];
								ImagePath[0] = imgs;
								LinearLayout imageview = (LinearLayout) factory.inflate(R.layout.rrg_circledetails_img_view, null);
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								layoutCircleD_image.addView(imageview,layoutParams);
								ImageView ivView_img = (ImageView) imageview.findViewById(R.id.ivCircleD_imgView_image);
								ivView_img.getLayoutParams().width = imgSize;
								ivView_img.getLayoutParams().height = imgSize;
								try {
									ImageLoader.getInstance().displayImage(Define.BASEADDR1 + imgs, ivView_img,Define.getDisplayImageOptions());
								} catch (Exception e) {
									e.printStackTrace();
								}
								listImg.add(ivView_img);
							}
						}else{
							layoutCircleD_image.setVisibility(View.GONE);
						}
						//设置帖子图片
						if(listImg.size()>0){
							for(int n=0;n<listImg.size();n++){
								final ImageView imgw = listImg.get(n);
								// The tag stores the list index so the shared click code can find
								// the matching entry in ImagePath.
								imgw.setTag(n);
								imgw.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										int index = (Integer) v.getTag();
										Intent intent = new Intent(CircleListDetails.this,PhotoviewActivity.class);
										//返回当前图片所在的网络地址
										intent.putExtra("position", ImagePath[index]);
										CircleListDetails.this.startActivity(intent);
									}
								});
							}
						}
					}
				});
			}
		} catch (NetConnectionException e1) {
			e1.printStackTrace();
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
			   }
		 }).start();
	}
	
	
	//评论列表
	private void showComment(){
		// Loads the comment list with the fixed arguments 1 and 6 and rebuilds one row per
		// comment. The progress dialog is shown while loading and closed in finally, and errors
		// are only printed.
		new Thread(new Runnable() {
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.commentPostList(Data.getInstance().userId,postId,1,6);
					int code = jsobj.getInt("code");
					if (code == 100) {
						JSONArray results = jsobj.getJSONArray("results");
						final List list = JsonUtils.parseJsonArray(results);
						CircleListDetails.this.mHandler.post(new Runnable() {
							public void run() {
								layoutCiecleD_all.setVisibility(View.VISIBLE);
								if(list.size()==0){
									//无评论
									layoutCircleD_commentNo.setVisibility(View.GONE);
								}else{
									//有评论
									layoutCircleD_commentNo.setVisibility(View.VISIBLE);
									// The list is rebuilt from scratch on every load, so
									// refreshing after a vote or a new comment does not duplicate
									// rows.
									layoutCircleD_main.removeAllViews();
							    	for (int i=0;i<list.size();i++){
							    		Map comment = (Map) list.get(i);
							    		final String userIdId = comment.get("userId").toString();//评论人ID
							    		final String commentId = comment.get("commentId").toString();//评论ID
							    		comment.get("beiUserId").toString();//被评论人ID
							    		String beiUserName = comment.get("beiUserName").toString();
							    		// Vote state of this comment, captured per row so each
							    		// row's buttons check their own state.
							    		final int isPraiseC = new Integer(comment.get("isPraise").toString());
							    		
							    		LinearLayout comment_view = (LinearLayout) factory.inflate(R.layout.rrq_circle_comment_view, null);
							    		LinearLayout layoutCircleD_ding = (LinearLayout) comment_view.findViewById(R.id.layoutCircleD_ding);
							    		TextView tvCircleC_viewName = (TextView) comment_view.findViewById(R.id.tvCircleC_viewName);
							    		
							    		ImageView ivCDcomment_praise = (ImageView) comment_view.findViewById(R.id.ivCDcomment_praise);
								    	TextView tvCDcomment_praiseNum = (TextView) comment_view.findViewById(R.id.tvCDcomment_praiseNum);
								    	ImageView ivCDcomment_devalue = (ImageView) comment_view.findViewById(R.id.ivCDcomment_devalue);
								    	TextView tvCDcomment_devalueNum = (TextView) comment_view.findViewById(R.id.tvCDcomment_devalueNum);
							    		
							    		TextView tvCircleC_viewTime = (TextView) comment_view.findViewById(R.id.tvCircleC_viewTime);
							    		TextView tvCircleC_viewContent = (TextView) comment_view.findViewById(R.id.tvCircleC_viewContent);
							    		TextView tvCircleD_reply = (TextView) comment_view.findViewById(R.id.tvCircleD_reply);
							    		
							    		layoutCircleD_main.addView(comment_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
							    		
							    		final String userName = comment.get("userName").toString();
							    		tvCircleC_viewName.setText(comment.get("userName").toString());
							    		tvCDcomment_praiseNum.setText(comment.get("praiseNum").toString());
							    		tvCDcomment_devalueNum.setText(comment.get("devalueNum").toString());
							    		tvCircleC_viewTime.setText(comment.get("createDate").toString());
							    		tvCircleC_viewContent.setText(comment.get("content").toString());
							    		// A reply prefix appears only when the target name is
							    		// non-empty and differs from the commenter, e.g. commenter
							    		// "A" replying to "B" shows "回复 B: ".
							    		if(beiUserName.equals("")||userName.equals(beiUserName)){
							    			tvCircleD_reply.setText("");
							    		}else{
							    			tvCircleD_reply.setText("回复 "+beiUserName+": ");
							    		}
							    		
							    		String icon = comment.get("icon").toString();
							    		RoundAngleImageView ivCircleC_viewImg = (RoundAngleImageView) comment_view.findViewById(R.id.ivCircleC_viewImg);
							    		int w = DensityUtil.dip2px(CircleListDetails.this, 25f);
										int h = DensityUtil.dip2px(CircleListDetails.this, 25f);
										ivCircleC_viewImg.setParam(w, h);
										ivCircleC_viewImg.setArc(true, true, true, true);
										try {
											ImageLoader.getInstance().displayImage(Define.BASEADDR1 + icon, ivCircleC_viewImg,Define.getDisplayImageOptions());
										} catch (Exception e) {
											e.printStackTrace();
										}
										
										// Same icon mapping as the post: 0 none, 1 praise
										// highlighted, 2 devalue highlighted.
										if(isPraiseC == 0){
											ivCDcomment_praise.setImageResource(R.drawable.good_01);
											ivCDcomment_devalue.setImageResource(R.drawable.bad_01);
										}
										if(isPraiseC == 1){
											ivCDcomment_praise.setImageResource(R.drawable.good_02);
											ivCDcomment_devalue.setImageResource(R.drawable.bad_01);
										}
										if(isPraiseC == 2){
											ivCDcomment_praise.setImageResource(R.drawable.good_01);
											ivCDcomment_devalue.setImageResource(R.drawable.bad_02);
										}
										
										//评论赞或踩
										ivCDcomment_praise.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												if(isPraiseC==0){//未赞或踩
													int type=1;//评论赞
													showPraiseComment(commentId,type);
												}
											}
										});
										ivCDcomment_devalue.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												if(isPraiseC==0){//未赞或踩
													int type=2;//评论踩
													showPraiseComment(commentId,type);
												}
											}
										});
										
										// Giving this area a listener makes it clickable, so taps
										// on it stop here and do not open the reply box of the
										// row.
										layoutCircleD_ding.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												
											}
										});
										
										comment_view.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												if (!Data.getInstance().isLogin) {
													Intent intent = new Intent();
													intent.setClass(CircleListDetails.this, Login.class);
													CircleListDetails.this.startActivityForResult(intent, 0);
													return;
												}
												// Switches to reply mode 2 with this commenter's ID;
												// submit reads both fields when the comment is sent.
												replyType = 2;
												replyId = userIdId;
												showCommentView(userName);
											}
										});
							    	}
								}
						    }
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	
	/**
	 * Swaps the inline list for a CircleCommentList view bound to this post and this activity.
	 */
	private void showComments() {
		layoutCircleD_main.removeAllViews();
		CircleCommentList circleCommentList = new CircleCommentList(this,postId,this);
		layoutCircleD_main.addView(circleCommentList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	//刷新评论数量
	public void setCommentNum(final int numGet) {
		// Posts to the main thread so callers on any thread can update the count.
		mHandler.post(new Runnable() {
			  public void run() {
				  tvCircleD_commentNum.setText(numGet + "");
			  }
		 });
	}
	
	//显示评论框
	void showCommentView(String userName){
		// Sets the hint to the reply target's name, such as the post author label or a commenter's
		// name, and reveals the input bar that a successful submit hides again.
		etCircleD_text.setHint("回复"+userName);
		layoutCircleD_bottom.setVisibility(View.VISIBLE);
	}
	
	//评论回来刷新列表
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; both the login and "more comments" screens are started
		// with request code 0, and only result 18 reloads the comments.
		switch (resultCode) {
		case 18:
			showComment();//评论回来刷新评论列表
			break;
		}
	}	
	
	//点赞或踩
	private void showPraise(final String postId,final int type) {
		// Sends a praise (type 1) or devalue (type 2) for the post. On code 100 it calls show() to
		// refresh the counts and icons, and otherwise shows the server's message.
		new Thread(new Runnable() {
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.clickPraise(Data.getInstance().userId,
							postId, type);
					// Both code and msg must exist; a missing key falls into the JSONException
					// branch, which shows the network notice.
					final int code = jsobj.getInt("code");
					final String msg = jsobj.getString("msg");
					CircleListDetails.this.mHandler.post(new Runnable() {
						public void run() {
							if (code == 100) {
								// This runnable is already on the main thread; posting again only
								// delays show(), which starts its own thread anyway.
								CircleListDetails.this.mHandler.post(new Runnable() {
									public void run() {
										show();//获取数据
									}
								});
							} else {
								DialogUtils.showPopMsgInHandleThread(CircleListDetails.this,
										mHandler, msg);
							}
						}
					});

				} catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(CircleListDetails.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(CircleListDetails.this, "网络连接失败，请稍后重试..");
				}finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	
	
	
	//评论点赞或踩
	private void showPraiseComment(final String commentId,final int type) {
		// Same flow as showPraise but for one comment, refreshing the whole comment list on code
		// 100 so the row's counts and icons update.
		new Thread(new Runnable() {
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.clickCommentPraise(Data.getInstance().userId, commentId, type);
					final int code = jsobj.getInt("code");
					final String msg = jsobj.getString("msg");
					CircleListDetails.this.mHandler.post(new Runnable() {
						public void run() {
							if (code == 100) {
								CircleListDetails.this.mHandler.post(new Runnable() {
									public void run() {
										showComment();//获取评论列表
									}
								});
							} else {
								DialogUtils.showPopMsgInHandleThread(CircleListDetails.this,
										mHandler, msg);
							}
						}
					});

				} catch (NetConnectionException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(CircleListDetails.this, "网络连接失败，请稍后重试..");
				} catch (JSONException e) {
					e.printStackTrace();
					Data.getInstance().showTishiText(CircleListDetails.this, "网络连接失败，请稍后重试..");
				}finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
}
