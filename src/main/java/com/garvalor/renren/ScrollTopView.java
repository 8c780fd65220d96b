/*
 * A vertical ticker that shows one text row per list item. With more than three items, it shrinks
 * to a single 50dp row and scrolls up by 50dp every DURING_TIME ms. Message 0 on mHandler drives
 * the loop: each tick queues the next one, starts a Scroller animation and rotates the list.
 * computeScroll then applies the Scroller position frame by frame. setData needs the view to
 * already have layout params. It also changes the caller's list in place.
 */
package com.garvalor.renren;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.garvalor.renrenqiang.R;

import java.util.List;

public class ScrollTopView extends LinearLayout {
	private Scroller mScroller;
	private List articleList ;
	private final int DURING_TIME=2000;
	public ScrollTopView(Context context) {
		super(context);
		init();
	}

	public ScrollTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
	}

	public void setData(List articleList) {
		this.articleList=articleList;
		if(articleList!=null){
			removeAllViews();
			// Clears any pending tick first, so repeated setData calls keep a single timer chain
			// and a shorter list is not turned by the old one.
			cancelAuto();//先终止之前的滚动
			Log.i("tag", articleList.size()+"");
			int size=articleList.size();
			for(int i=0;i<size;i++){
				addContentView(i);
			}
			// With three or fewer items no timer starts, and the height is left as it is.
			if(articleList.size()>3){
				getLayoutParams().height=dip2px(50);
				mHandler.sendEmptyMessageDelayed(0, DURING_TIME);
				smoothScrollBy(0, dip2px(50));
			}
			
		}
	}
	private void resetView(){
	
		// Rotation example: [A, B, C, D] becomes [B, C, D, A]. Rows are reused by index, so only
		// their text changes.
		String article =articleList.get(0).toString();
		articleList.remove(0);
		articleList.add(article);
		for(int i=0;i<articleList.size();i++){
			addContentView(i);
		}
	}
	public void cancelAuto() {
		mHandler.removeMessages(0);

	}
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Removing any queued tick before posting the next keeps at most one pending message.
			ScrollTopView.this.mHandler.removeMessages(0);
			ScrollTopView.this.mHandler.sendEmptyMessageDelayed(0, DURING_TIME);
			smoothScrollBy(0, dip2px(50));
			resetView();
		}
		
	};
	private void addContentView(int position) {
		ViewHolder mHolder;

		// A row is created only when the index is past the existing children. Otherwise the
		// child's ViewHolder is reused, so refilling never adds rows.
		if(position>=getChildCount()){
			mHolder=new ViewHolder();
			View v=View.inflate(getContext(), R.layout.myhead, null);
			mHolder.nameTv=(TextView) v.findViewById(R.id.tv);
			v.setTag(mHolder);
			addView(v,LayoutParams.MATCH_PARENT,dip2px(50));
		}else{
			mHolder=(ViewHolder) getChildAt(position).getTag();
		}
		String name = articleList.get(position).toString();
		mHolder.nameTv.setText(name);
	
		
	}

	private class ViewHolder {

		TextView nameTv;
		
	}

	// 平滑滚动的实现
	public void smoothScrollBy(int dx, int dy) {

		// 向Scroller发送数据，在下一次computeScroll调用时，
		// 以startX, startY为起始点滚动dx,dy这么多,时间为2000ms
		mScroller.startScroll(mScroller.getFinalX(), 0, dx, dy, DURING_TIME);

		// The scroll started above always begins at y = 0 and moves by dy. Each tick therefore
		// replays the same 0 to 50dp motion while resetView changes the text.
		invalidate();// 重绘，这句很重要，不过一般放在startScroll的后面
	}

	@Override
	public void computeScroll() {

		// 先判断mScroller滚动是否完成
		if (mScroller.computeScrollOffset()) {  

			// 这里调用View的scrollTo()完成实际的滚动
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());

			// 必须调用该方法，否则不一定能看到滚动效果
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * 手机密度计算当前显示的宽高大小，因为比例宽高都是dp单位，所以要转px
	 */
	public int dip2px(float dpValue) {
		// Uses the application context, so Myapplication.onCreate must have run. Example: 50dp at
		// density 1.5 gives (int)(75 + 0.5) = 75 px, and the +0.5 rounds to the nearest pixel.
		final float scale = Myapplication.getContext().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
