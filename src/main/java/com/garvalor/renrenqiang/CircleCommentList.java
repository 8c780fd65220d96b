/*
 * Paged comment list for one post, built on BaseXListView with the forumpostlist layout. Each page
 * is fetched through BaseDataService.commentPostList with the current user id, post id, page
 * number and Define.CountEveryPage. The number of rows returned is reported to the parent
 * CircleListDetails, and a post to mHandler shows either the list or a no-comments message. Each
 * row shows the commenter's name, time, text and round avatar, and tapping it calls the parent's
 * showCommentView with that name.
 */
package com.garvalor.renrenqiang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 * 
 */
public class CircleCommentList extends BaseXListView {
	private String postId;                    // 帖子Id
	Context mcontext;
	CircleListDetails mcircleListDetails;

	/**
	 * 评论列表
	 * 
	 * @param context上下文
	 * @param postId帖子ID
	 */
	public CircleCommentList(Context context, String postId,CircleListDetails circleListDetails) {
		super(context, R.layout.forumpostlist);
		setArrayName("results");
		this.postId = postId;
		mcontext=context;
		mcircleListDetails=circleListDetails;
		// Runs last so that postId and mcircleListDetails, which getDataSource reads, are already
		// set.
		super.startRefresh();
	}

	@Override
	public JSONObject getDataSource(int pageNum) throws NetConnectionException,
			JSONException {
		int pageSize = Define.CountEveryPage;  //每页显示的个数
		JSONObject jobj = BaseDataService.commentPostList(
				Data.getInstance().userId, postId, pageNum, pageSize);
		JSONArray results = jobj.getJSONArray("results");
		int numGet=results.length();
		// Passes this page's count, not a running total: a second page with 3 comments sends 3.
		mcircleListDetails.setCommentNum(numGet);
		// The empty message appears only when page 1 is empty; an empty later page leaves the list
		// showing.
		if ((pageNum == 1) && (results.length() == 0)) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.layout_listView).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.text_listView))
							.setText("还没有评论哦..赶紧抢沙发 ");
					((XListView)layoutMain.findViewById(R.id.xListView)).setVisibility(View.GONE);
				}
			});

		} else {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.layout_listView).setVisibility(View.GONE);
					((XListView)layoutMain.findViewById(R.id.xListView)).setVisibility(View.VISIBLE);
				}
			});			
		}
		return jobj;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {
		// Positions past the loaded items return convertView untouched.
		if (position < items.size()) {
			convertView = inflater.inflate(R.layout.rrq_circle_comment_view,
					null);
			TextView tvCircleC_viewName = (TextView) convertView
					.findViewById(R.id.tvCircleC_viewName);
			TextView tvCircleC_viewTime = (TextView) convertView
					.findViewById(R.id.tvCircleC_viewTime);
			TextView tvCircleC_viewContent = (TextView) convertView
					.findViewById(R.id.tvCircleC_viewContent);
			Map map = (Map) items.get(position);
			// Every comment map needs non-null userName, createDate, content and icon, since
			// toString is called on each; userName is kept final for the click handler.
			final String userName=map.get("userName").toString();
			tvCircleC_viewName.setText(map.get("userName").toString());
			tvCircleC_viewTime.setText(map.get("createDate").toString());
			tvCircleC_viewContent.setText(map.get("content").toString());
			
			/** 显示用户头像 begin */
			String icon=map.get("icon").toString();   //User icon
			RoundAngleImageView ivCircleC_viewImg = (RoundAngleImageView) convertView
					.findViewById(R.id.ivCircleC_viewImg);
			
			// 头像宽高
			int w = DensityUtil.dip2px(
					mcontext, 25);
			// Width and height both come from 25 dp, so the avatar is square.
			int h = DensityUtil.dip2px(
					mcontext, 25);
			ivCircleC_viewImg.setParam(w, h);
			ivCircleC_viewImg.setArc(true, true, true, true);
			
			try {
				// icon is appended to Define.BASEADDR1; any exception here is printed, and the row
				// is still returned without an avatar.
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+icon, ivCircleC_viewImg, Define.getDisplayImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}
			/** 显示用户头像 end */
			
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {		
					mcircleListDetails.showCommentView(userName);					
				}
			});
		}
		
		return convertView;
	}

}
