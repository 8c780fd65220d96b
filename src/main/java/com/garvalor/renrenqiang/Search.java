/*
 * Shows a search box above a list of hot search terms, and opens SearchList with the typed
 * keyword. showHotWords calls BaseDataService.hotSearchList(10) on a worker thread, then on the
 * main thread lays the terms out two per inflated row. Each clickable cell goes into listHotView
 * and its text into hotNames at the same index, so tapping a cell copies that term into the box.
 * Returning from SearchList (request 154) reloads the hot terms. showSearch, showNames and
 * showNamesTextColor build result and tag views for this activity's layout.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.garvalor.renren.XCFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends Activity {

	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private EditText etSearch_text;
	private LinearLayout layoutSearch_hot;
	private LinearLayout layoutSearch_main;
	private LinearLayout layoutSearch_main1;
	private LayoutInflater factory;
	/**
	 * One clickable cell per hot term in server order, so index j here matches hotNames[j] and the
	 * tag set on the cell.
	 */
	private List listHotView = new ArrayList();
	private List listHotNamesView = new ArrayList();
	private List listHistoryNamesView = new ArrayList();
	private List listHistoryNames = new ArrayList();
	private String[] hotNames;
	private String searchWord;
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_search);
		factory  = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(Search.this, mHandler);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		layoutSearch_main1 = (LinearLayout) findViewById(R.id.layoutSearch_main1);
		layoutSearch_main = (LinearLayout) findViewById(R.id.layoutSearch_main);
		layoutSearch_hot = (LinearLayout) findViewById(R.id.layoutSearch_hot);
		
		etSearch_text = (EditText) findViewById(R.id.etSearch_text);
		
		showHotWords();
		
		ImageView ivSearch_back = (ImageView) findViewById(R.id.ivSearch_back);
		ivSearch_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	imm.hideSoftInputFromWindow(etSearch_text.getWindowToken(), 0);
				finish();
			}
		});
		
		ImageView ivSearch_find = (ImageView) findViewById(R.id.ivSearch_find);
		ivSearch_find.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String et_text = etSearch_text.getText().toString();
				if(et_text.equals("")){
					String str = "请输入商户或商品名称..";
					Data.getInstance().showTishiText(Search.this, str);
				}else{
					Intent intent = new Intent();
					intent.putExtra("keyword", et_text);
					intent.setClass(Search.this, SearchList.class);
					// Request code 154 is what onActivityResult checks before refreshing the hot
					// terms.
					startActivityForResult(intent, 154);
				}
			}
		});
		
	}
	
	private void showSearch(String et_text){
		 
		// Clears the container so only the new result list remains, then fills it with an
		// ItemList_View built from the keyword.
		layoutSearch_main.removeAllViews();
		ItemList_View view = new ItemList_View(Search.this, 2, 0, et_text, "0");
		layoutSearch_main.addView(view,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	//热门搜索
	private void showHotWords(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.hotSearchList(10);
					// On any code other than 100 nothing is posted, so the hot section keeps
					// whatever it showed before.
					if(jsobj.getInt("code") == 100){
						JSONArray results = jsobj.getJSONArray("results");
						final List listHotWords = JsonUtils.parseJsonArray(results); 
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if(listHotWords.size()!=0){
									layoutSearch_main1.setVisibility(View.VISIBLE);
									layoutSearch_hot.removeAllViews();
									// Cleared and hotNames reallocated on every load, so indexes
									// restart at 0 and stay aligned after a refresh.
									listHotView.clear();
									LinearLayout hot_view = null;
									hotNames = new String[listHotWords.size()];
									for(int i=0;i<listHotWords.size();i++){
										String name = ((Map)listHotWords.get(i)).get("name").toString();
										// Even indexes inflate a new row, fill its left cell and
										// hide the right one; odd indexes fill the right cell of
										// the row made just before. Five terms give three rows,
										// and the last row's right cell stays invisible.
										if(i%2==0){
											hot_view = (LinearLayout) factory.inflate(R.layout.rrq_hot_view, null);
											layoutSearch_hot.addView(hot_view, new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.FILL_PARENT,
													LinearLayout.LayoutParams.WRAP_CONTENT));
											LinearLayout layoutHot_viewWord1 = (LinearLayout) hot_view.findViewById(R.id.layoutHot_viewWord1);
											LinearLayout layoutHot_viewWord2 = (LinearLayout) hot_view.findViewById(R.id.layoutHot_viewWord2);
											layoutHot_viewWord2.setVisibility(View.INVISIBLE);
											TextView tvHot_viewWord1 = (TextView) hot_view.findViewById(R.id.tvHot_viewWord1);
											tvHot_viewWord1.setText(name);
											listHotView.add(layoutHot_viewWord1);
											hotNames[i] = name;
										}else{
											// hot_view is never null here, because an odd i always
											// follows an even i that inflated the row.
											LinearLayout layoutHot_viewWord2 = (LinearLayout) hot_view.findViewById(R.id.layoutHot_viewWord2);
											layoutHot_viewWord2.setVisibility(View.VISIBLE);
											TextView tvHot_viewWord2 = (TextView) hot_view.findViewById(R.id.tvHot_viewWord2);
											tvHot_viewWord2.setText(name);
											listHotView.add(layoutHot_viewWord2);
											listHotNamesView.add(name);
											hotNames[i] = name;
										}
									}
									//点击热词填入搜索框
									for(int j=0;j<listHotView.size();j++){ 
										LinearLayout viewHot = (LinearLayout) listHotView.get(j);
										// The tag holds the cell's index; the shared listener
										// reads it back to pick the term from hotNames.
										viewHot.setTag(j);
										viewHot.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												int index = (Integer) v.getTag();
												String nameHot = hotNames[index];
												etSearch_text.setText(nameHot);
											}
										});
									}
								}else{
									// An empty result hides the whole hot-search section instead
									// of showing an empty header.
									layoutSearch_main1.setVisibility(View.GONE);
								}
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
	
	private String[] mNames = { "中山路", "公交车", "一元抢购商品",
			"蜜汁花生手抓包", "11213231", "复古格子衬衫", "layout", "viewgroup", "青岛西海岸东部机关办公中心", "振业大厦",
			"利群", "家里也要萌萌哒", "示例省示例市示例区示例大厦", "search", "logcat" };
	
    /**
     * Adds one TextView per mNames entry to the flow layout, all sharing one params object with
     * 10-pixel margins on every side, and colours each by its position.
     */
    private void showNames(){
    	XCFlowLayout mFlowLayout = (XCFlowLayout)findViewById(R.id.flowlayout); 
    	ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
    			ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    	lp.leftMargin = 10;
    	lp.rightMargin = 10;
    	lp.topMargin = 10;
    	lp.bottomMargin = 10;
    	for(int i=0;i<mNames.length;i++){
    		TextView view = new TextView(this);
    		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_brown));
    		view.setText(mNames[i]);
    		showNamesTextColor(view,i);
    		mFlowLayout.addView(view, lp);
    	}
    }
    
    /**
     * The first two entries are gray then green; from the third on, colour cycles on (n+1)%3: n=2
     * gives 0 and cyan, n=3 gives 1 and gray, n=4 gives 2 and green.
     */
    private void showNamesTextColor(TextView view,int n){
        if(n+1<3){
            if((n+1)%2 !=0)view.setTextColor(Color.GRAY);
            else view.setTextColor(Color.GREEN);
        }else{
            if ((n+1)%3==0) view.setTextColor(Color.CYAN);
            if((n+1)%3 ==1) view.setTextColor(Color.GRAY);
            if((n+1)%3 ==2) view.setTextColor(Color.GREEN);
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored, so any return from SearchList refreshes the hot terms.
		if (requestCode == 154) {
			showHotWords();
		}
	}
}
