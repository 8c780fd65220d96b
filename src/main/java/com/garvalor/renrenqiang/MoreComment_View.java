/*
 * Shows the paged comment list for one post and lets the user rate or reply to each comment. Pages
 * come from commentPostList for Data's userId, and each row is built from one comment's string
 * map, with icons showing its praise or devalue state. Tapping an icon sends the rating on a
 * background thread and reloads the list when the request succeeds. Tapping the row passes the
 * author's name and id to the owning MoreComment, which opens its reply input.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreComment_View extends BaseXListView{	
	private Handler mHandler = new Handler();	
	private ProgressDialogEx progressDlgEx;	
	/**
	 * Cast from the constructor's context, so the context passed in must be an Activity; the
	 * progress dialog and error pop-ups use it.
	 */
	private Activity act;	
	private String postId;
	MoreComment mmoreComment;
	public MoreComment_View(Context context, String postId,MoreComment moreComment) {
		super(context, R.layout.forumpostlist);
		setArrayName("results");
		act = (Activity) context;
		this.postId=postId;
		mmoreComment=moreComment;
		progressDlgEx = new ProgressDialogEx(act, mHandler);
		// Called last, so postId and the dialog are already set if the refresh fetches a page.
		super.startRefresh();
	}
	@Override
	public JSONObject getDataSource(int pageIndex)
			throws NetConnectionException, JSONException {
		int countInEveryPage = Define.CountEveryPage;
		// Requests page pageIndex of the comments on postId, Define.CountEveryPage at a time, for
		// Data's userId.
		return BaseDataService.commentPostList(Data.getInstance().userId,postId, pageIndex, countInEveryPage);
	}	
	@Override
	public View getView(int index, View convertView, ViewGroup parent,LayoutInflater inflater){
		final int positi = index;
		
		View img = convertView;
		// Indexes inside items get a freshly inflated row; any other index returns convertView as
		// passed.
		if (positi < items.size()) {
			@SuppressWarnings("unchecked")
			final Map<String, String> map = (Map<String, String>) items
					.get(positi);
			img = inflater.inflate(R.layout.rrq_circle_comment_view, null);
			LinearLayout layoutCircleD_ding=(LinearLayout)img.findViewById(R.id.layoutCircleD_ding);
			TextView tvCircleC_viewName=(TextView)img.findViewById(R.id.tvCircleC_viewName);
			ImageView ivCDcomment_praise=(ImageView)img.findViewById(R.id.ivCDcomment_praise);
			TextView tvCDcomment_praiseNum=(TextView)img.findViewById(R.id.tvCDcomment_praiseNum);
			ImageView ivCDcomment_devalue=(ImageView)img.findViewById(R.id.ivCDcomment_devalue);
			TextView tvCDcomment_devalueNum=(TextView)img.findViewById(R.id.tvCDcomment_devalueNum);
			TextView tvCircleC_viewTime=(TextView)img.findViewById(R.id.tvCircleC_viewTime);
			TextView tvCircleC_viewContent=(TextView)img.findViewById(R.id.tvCircleC_viewContent);
			TextView tvCircleD_reply=(TextView)img.findViewById(R.id.tvCircleD_reply);
			final String commentId=map.get("commentId").toString();
			final String userIdId=map.get("userId").toString();
			String beiUserName=map.get("beiUserName").toString();
			final Integer isPraiseC = new Integer(map.get("isPraise").toString());
			final String userName=map.get("userName").toString();
			tvCircleC_viewName.setText(map.get("userName").toString());
			tvCDcomment_praiseNum.setText(map.get("praiseNum").toString());
			tvCDcomment_devalueNum.setText(map.get("devalueNum").toString());
			tvCircleC_viewTime.setText(map.get("createDate").toString());
			tvCircleC_viewContent.setText(map.get("content").toString());
			// The reply prefix shows only when the comment answers someone other than its own
			// author; an empty or matching beiUserName leaves it blank.
			if(beiUserName.equals("") || beiUserName.equals(userName)){
				tvCircleD_reply.setText("");
			}else{
				tvCircleD_reply.setText("回复 "+beiUserName+": ");
			}
			String icon=map.get("icon").toString();
			RoundAngleImageView ivCircleC_viewImg=(RoundAngleImageView)img.findViewById(R.id.ivCircleC_viewImg);
			int w=DensityUtil.dip2px(getContext(), 25);
			int h=DensityUtil.dip2px(getContext(), 25);
			ivCircleC_viewImg.setParam(w, h);
			ivCircleC_viewImg.setArc(true, true, true, true);
			try{
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+ icon, ivCircleC_viewImg,Define.getDisplayImageOptions());
			}catch(Exception e) {
				e.printStackTrace();
			}
			// isPraiseC picks the icon pair: 0 shows good_01 and bad_01, 1 switches the praise
			// icon to good_02, and 2 switches the devalue icon to bad_02. Any other value keeps
			// the layout's icons.
			if(isPraiseC==0){
				ivCDcomment_praise.setImageResource(R.drawable.good_01);
				ivCDcomment_devalue.setImageResource(R.drawable.bad_01);
			}
			if(isPraiseC==1){
				ivCDcomment_praise.setImageResource(R.drawable.good_02);
				ivCDcomment_devalue.setImageResource(R.drawable.bad_01);
			}if(isPraiseC==2){
				ivCDcomment_praise.setImageResource(R.drawable.good_01);
				ivCDcomment_devalue.setImageResource(R.drawable.bad_02);
			}
			ivCDcomment_praise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A rating is sent only while isPraiseC is 0, so a comment already marked 1 or
					// 2 ignores further taps; the praise icon sends type 1.
					if(isPraiseC==0){
						int type=1;
						showPraiseComment(commentId,type);
					}
				}
			});
			ivCDcomment_devalue.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isPraiseC==0){
						// Same guard as the praise icon, but this one sends type 2.
						int type=2;
						showPraiseComment(commentId,type);
					}
				}
			});
			layoutCircleD_ding.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
				}
			});
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The comment author's userId becomes the reply target, so a reply from this
					// row is addressed to whoever wrote the comment.
					String replyId=userIdId;
					mmoreComment.showCommentView(userName,replyId);
				}
			});
		}
		return img;
	}
	private void showPraiseComment(final String commentId,final int type) {
		// The request runs on a new thread, and its UI work goes back through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.clickCommentPraise(Data.getInstance().userId,commentId,type);
					final int code = jsobj.getInt("code");
					final String msg = jsobj.getString("msg");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Code 100 reloads the list so the row picks up its new isPraise value
							// and counts; any other code pops up the server's msg.
							if (code == 100) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										startRefresh();
									}
								});
							} else {
								DialogUtils.showPopMsgInHandleThread(act, mHandler, msg);
							}
						}
					});
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, including network or JSON failures that are only
					// printed, so a failed request does not leave the dialog open.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	
}
