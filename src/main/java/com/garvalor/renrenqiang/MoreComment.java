/*
 * Comment screen for one post. It embeds a MoreComment_View for postId and shows a bottom input
 * bar once a reply target is chosen. The comment icon sets replyType 1, which targets the post
 * author passed in as userId; showCommentView sets replyType 2 and targets the id it is given.
 * Submitting sends the text through BaseDataService.comment on a new thread. On code 100 it hides
 * the bar and refreshes the list through mHandler.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreComment extends Activity{
	private LayoutInflater factory;
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private EditText etMC_text;
	private LinearLayout layoutMC_main;
	private LinearLayout layoutMC_bottom;
	private MoreComment_View viewMoreComment;
	
	/**
	 * 1 replies to the post author (userId) and 2 to a specific reply (replyId); it must be set
	 * before submit.
	 */
	private int replyType = 1;//默认楼主
	private String postId, userId;
	/**
	 * beiUserId is resolved from replyType only at submit time, so the latest choice wins.
	 */
	private String beiUserId,replyId; //beiUserID也是代表被回复的ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_more_comment);
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		
		postId=getIntent().getStringExtra("postId");
		//评论楼主的发言
		userId=getIntent().getStringExtra("userId");
		etMC_text=(EditText)findViewById(R.id.etMC_text);
		layoutMC_main=(LinearLayout)findViewById(R.id.layoutMC_main);
		layoutMC_bottom=(LinearLayout)findViewById(R.id.layoutMC_bottom);
		
		viewMoreComment=new MoreComment_View(this,postId,this);
		
		layoutMC_main.addView(viewMoreComment, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		
		ImageView ivMC_back=(ImageView)findViewById(R.id.ivMC_back);
		ivMC_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Result code 18 is returned only when leaving by this back icon.
				setResult(18);
				finish();
			}
		});
		
		ImageView ivMC_comment=(ImageView)findViewById(R.id.ivMC_comment);
		ivMC_comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//为了标注是评论谁：目前全部评论评论的对象都是默认楼主
				String name = "楼主"; 
				//点击下方标注是回复哪条状态
				replyType = 1 ; 
				//评论的回复标示进行默认显示
				etMC_text.setHint("回复"+name);
				layoutMC_bottom.setVisibility(View.VISIBLE);
			}
		});
		
		TextView tvMC_submit=(TextView)findViewById(R.id.tvMC_submit);
		tvMC_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String text=etMC_text.getText().toString();
				if(text.equals("")){
					// Empty text shows a prompt and sends nothing; text of only spaces is still
					// sent.
					DialogUtils.showPopMsgInHandleThread(MoreComment.this, mHandler,"请输入评论内容！");
				}else{
					//发状态的时候
					if(replyType == 1){
						beiUserId=userId;
					}
					if(replyType == 2){
						beiUserId=replyId;
					}
					// Only code 100 changes the screen, and those view changes go through
					// mHandler; any other code or exception leaves the bar and text as they are.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								progressDlgEx.simpleModeShowHandleThread();

								JSONObject jsobj = BaseDataService.comment(Data.getInstance().userId,postId,text,beiUserId,replyType);
								if(jsobj.getInt("code")==100){
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											layoutMC_bottom.setVisibility(View.GONE);
											
											// Reloads the embedded list so that the new comment
											// appears.
											viewMoreComment.startRefresh();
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
			}
		});
	}
	/**
	 * Sets up the input bar to reply to a specific entry: id becomes the target when the comment
	 * is submitted, and personal is added to the reply hint.
	 */
	void showCommentView(String personal, String id) {
		//personal，楼内回复对应的人员信息，如：回复楼主
		//id是被回复者的ID，回复时作为beiUserId
		//replyType是回复状态，对楼主回复，对状态回复标识
		
		replyId=id;
		replyType=2;
		etMC_text.setHint("回复"+personal);
		layoutMC_bottom.setVisibility(View.VISIBLE);
	}
}
