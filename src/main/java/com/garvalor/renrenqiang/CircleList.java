/*
 * Shows a paged list of posts from BaseDataService.postList, filtered by keyword and type, built
 * on BaseXListView, which supplies the page loading (getDataSource) and row building (getView)
 * hooks used here. An empty first page swaps the list for an empty layout. Each row shows title,
 * author, time, vote counts and content, and wires vote taps and a tap that opens the detail
 * screen. Without a login, both kinds of tap open Login. Votes go through showPraise on a worker
 * thread; on success the list refreshes so icons and counts reload, and all view changes are
 * posted through mHandler.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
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

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleList extends BaseXListView {

	private Activity			act;
	/**
	 * Created with no looper argument, so it is bound to the thread that constructs the list;
	 * every view update in this class is posted through it.
	 */
	private Handler mHandler = new Handler();
	private int type;
	private String keyword;
	private ProgressDialogEx		progressDlgEx;

	/**
	 * The fields are assigned before startRefresh so keyword and type are in place for any load it
	 * triggers; the array name matches the "results" array read in getDataSource.
	 */
	public CircleList(Context context, String keyword, int type) {
		super(context, R.layout.forumpostlist);
		super.setArrayName("results");
		act = (Activity) context;
		this.type = type;
		this.keyword = keyword;
		progressDlgEx = new ProgressDialogEx(act, mHandler);
		super.startRefresh();
	}
	
	/**
	 * Posting startRefresh through mHandler lets this be called from any thread; showPraise uses
	 * it to reload after a successful vote.
	 */
	public void show(){
			mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				startRefresh();		
			}
		});
	}

	@Override
	public JSONObject getDataSource(int pageNum) throws NetConnectionException, JSONException {
		int pageSize = Define.CountEveryPage;
		
		final JSONObject jobj = BaseDataService.postList(Data.getInstance().userId, keyword, type, pageNum, pageSize);
		final JSONArray results = jobj.getJSONArray("results");
		
		// Only an empty first page shows the empty layout; for example, page 3 returning 0 results
		// takes the else branch and the list stays visible.
		if (pageNum==1 && results.length()==0) {
			
			this.mHandler.post(new Runnable() {								
				@Override
				public void run() {
					
					//没有数据时显示空布局，隐藏列表
					findViewById(R.id.layout_listView).setVisibility(View.VISIBLE);
					((XListView)layoutMain.findViewById(R.id.xListView)).setVisibility(View.GONE);
					
				}
			});
		}else {
		this.mHandler.post(new Runnable() {								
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
	public View getView(int position, View convertView, ViewGroup parent, final LayoutInflater layoutInflater) {
		// For a position past the end of items, the passed convertView is returned unchanged.
		if ( position < items.size() ) {
			
		final Map map = (Map) items.get(position);
		// A fresh row is inflated every call and convertView is ignored, so no listener or icon
		// state carries over from a recycled row.
		convertView = layoutInflater.inflate(R.layout.rrq_circle_view, null);

		//点赞
		final LinearLayout layoutPost_ding = (LinearLayout) convertView.findViewById(R.id.layoutPost_ding);
		//点赞图标
		final ImageView ivPost_praise = (ImageView) convertView.findViewById(R.id.ivPost_praise);
		//点赞数字
		final TextView tvPost_praiseNum = (TextView) convertView.findViewById(R.id.tvPost_praiseNum);
		//点踩图标
		final ImageView ivPost_devalue = (ImageView) convertView.findViewById(R.id.ivPost_devalue);
		//点踩数字
		final TextView tvPost_devalueNum = (TextView) convertView.findViewById(R.id.tvPost_devalueNum);
		//标题
		final TextView tvPost_title = (TextView) convertView.findViewById(R.id.tvPost_title);
		//姓名
		final TextView tvPost_name = (TextView) convertView.findViewById(R.id.tvPost_name);
		//时间
		final TextView tvPost_time = (TextView) convertView.findViewById(R.id.tvPost_time);
		//所有layout
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layoutPost_all);
		//详情
		final TextView tvPost_content = (TextView) convertView.findViewById(R.id.tvPost_content);
		
		// Each key read from the row map must be present, since toString is called on its value
		// directly.
		String imgs = map.get("imgs").toString();		
		String sttr  = map.get("title").toString();
		String icon  = map.get("icon").toString();
		
		//头像ImageView
		final RoundAngleImageView ivPost_img = (RoundAngleImageView) convertView.findViewById(R.id.ivPost_img);
		
		// The avatar is a 25dp square with all four corners rounded.
		int w  = DensityUtil.dip2px(act,25.0f);
		int h  = DensityUtil.dip2px(act,25.0f);
		ivPost_img.setParam(w,h);	
		ivPost_img.setArc(true,true,true,true);
		
		// A failed image load is only printed; the row is still built.
		try {
		ImageLoader.getInstance().displayImage(Define.BASEADDR1 + icon, ivPost_img, Define.getDisplayImageOptions());
		} catch (Exception e1) {
		e1.printStackTrace();
		}
		// The picture marker is added only when the post has images and a non-empty title.
		if(!imgs.equals("")) {
			if(!sttr.equals("")){

				// The four characters "/bot" are appended as a placeholder, and the ImageSpan
				// draws the 50x50 pixel icon over them; for title "Hi" the text is "Hi/bot" and
				// the span covers indices 2 to 6.
				String strtitle = sttr + "/bot";	
			 	SpannableString msp = new SpannableString(strtitle);  
			    Drawable drawable = getResources().getDrawable(R.drawable.picture_is);  
			    drawable.setBounds(0,0, 50, 50);
			    msp.setSpan(new ImageSpan(drawable),strtitle.length()-4,strtitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			    tvPost_title.setText(msp);  
			    tvPost_title.setMovementMethod(LinkMovementMethod.getInstance());
			}else {
				tvPost_title.setText(sttr);
			}
			
		}else {
			tvPost_title.setText(sttr);
		}
		
		//姓名
		tvPost_name.setText(map.get("userName").toString());
		//时间
		tvPost_time.setText(map.get("createDate").toString());
		//点赞数
		tvPost_praiseNum.setText(map.get("praiseNum").toString());
		//点踩数
		tvPost_devalueNum.setText(map.get("devalueNum").toString());
		//详情
		tvPost_content.setText(map.get("content").toString());
		
		//帖子postId
		final String postId = map.get("postId").toString();
		
		//0.没有点赞点踩
		//1.点赞了	
		//2.点踩了
		final int isPraise = new Integer( map.get("isPraise").toString());
		
		// Vote state 0 sets both neutral icons, 1 sets only the praise icon, and 2 sets only the
		// devalue icon; any other value leaves both as the layout defines them.
		if (isPraise==0) {
			ivPost_praise.setImageResource(R.drawable.good_01);
			ivPost_devalue.setImageResource(R.drawable.bad_01);
		}
		if (isPraise==1) {
			ivPost_praise.setImageResource(R.drawable.good_02);
		}
		if (isPraise==2) {
			ivPost_devalue.setImageResource(R.drawable.bad_02);
		}
		//点赞按钮
		ivPost_praise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Data.getInstance().isLogin){
					// A vote is sent only when the post has no vote yet; type 1 means praise, and
					// tapping an already voted post does nothing.
					if (isPraise==0) {
						int type = 1;
						showPraise(postId,type);
					}
				}else{
					Intent intent = new Intent();
					intent.setClass(act, Login.class);
					act.startActivityForResult(intent, 0);
				}
			}
		});
		//点踩
		ivPost_devalue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Data.getInstance().isLogin){
					// Type 2 marks a devalue, sent under the same no-prior-vote rule as praise.
					if (isPraise==0) {
						int type = 2;
						showPraise(postId,type);
					}
				}else{
					Intent intent = new Intent();
					intent.setClass(act, Login.class);
					act.startActivityForResult(intent, 0);
				}
			}
		});
		//点赞整体 按钮
		layoutPost_ding.setOnClickListener(new View.OnClickListener() {
			
			// Giving this area a click listener makes it clickable, so taps between the vote icons
			// are consumed here and do not open the detail screen.
			@Override
			public void onClick(View v) {
			}
		});
		
		// A row tap opens the detail screen with the post's postId, or the login screen if the
		// user is not logged in.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (Data.getInstance().isLogin){
					Intent intent = new Intent();
					intent.putExtra("postId",postId);
					intent.setClass(act, CircleListDetails.class);
					act.startActivityForResult(intent, 0);
				}else{
					Intent intent = new Intent();
					intent.setClass(act, Login.class);
					act.startActivityForResult(intent, 0);
				}
				
			}
		});
		 }
		return convertView;
	}
	
	private void showPraise(final String postId,final int type){
		// The network call runs on a new thread, and the progress dialog is shown before the
		// request.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				try {					
					progressDlgEx.simpleModeShowHandleThread();

					JSONObject jsobj = BaseDataService.clickPraise(Data.getInstance().userId, postId, type);
					final int code = jsobj.getInt("code");
					final String msg = jsobj.getString("msg");
					
					mHandler.post(new Runnable() {									
						@Override
						public void run() {
							// Code 100 is success and triggers a full refresh through show(); any
							// other code shows the server's msg text.
							if (code==100) {
								mHandler.post(new Runnable() {						
									@Override
									public void run() {
										show();		
									}
								});
							}else {
								DialogUtils.showPopMsgInHandleThread(act, mHandler, msg);
							}
						}
					});
					
				} catch (NetConnectionException e) {
					// A network or parse failure is only printed, and the user sees no message.
					e.printStackTrace();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}finally{				
					// The finally block closes the dialog on every path, including the early
					// returns after an exception.
					progressDlgEx.closeHandleThread();
				}				
			}
		}).start();

		
	}
	
}
