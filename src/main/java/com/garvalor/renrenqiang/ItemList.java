/*
 * Shows a searchable, sortable list of shops. The activity reads a category from its launching
 * intent, and every refresh goes through show(), which rebuilds an ItemList_View from the current
 * sort type, distance radius, keyword and category. Two header strips each open a SpinerPopWindow
 * dropdown, over list1 or list2. itemtype records which strip is open, so the shared click and
 * dismiss listeners know which label and arrow icon to update. Choosing an entry sets type or
 * typeDistance and calls show() again; the search button and any returning activity result also
 * call show().
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvalor.renren.SpinerPopWindow;

import java.util.ArrayList;
import java.util.List;

public class ItemList extends Activity {
	
	private ImageView ivItemList_type1;
	private ImageView ivItemList_type2;
	private TextView tvItemList_type1;
	private TextView tvItemList_type2;
	private TextView tvItemList_title;
	
	private EditText etItemList_text;
	private LinearLayout layoutItemList_main;
	private InputMethodManager imm;
	/**
	 * Sort choices for the first dropdown. itemClickListener compares the chosen row against these
	 * exact strings, so changing the text here means changing those comparisons too.
	 */
	private List list1 = new ArrayList();
	/**
	 * Distance choices for the second dropdown, matched the same way as list1.
	 */
	private List list2 = new ArrayList();
	/**
	 * A new popup replaces this on every header tap; itemClickListener dismisses whichever one was
	 * created last.
	 */
	private SpinerPopWindow<String> mSpinerPopWindow;
	ItemList mItemList;
	
	/**
	 * Which dropdown is open: 1 for the sort strip, 2 for the distance strip. It is set before the
	 * popup shows and is read by both listeners.
	 */
	private int itemtype = 1;
	/**
	 * Radius passed to ItemList_View; it starts at 3 to match the first entry of list2.
	 */
	private int typeDistance = 3; 
	/**
	 * Sort mode passed to ItemList_View: 1 for the first entry of list1, 2 for the second.
	 */
	private int type = 1; 
	private String keyword = "";
	private String category;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_item_list);
		// Null if the intent has no such extra; it is passed unchanged to ItemList_View and from
		// there to the detail screen.
		category=getIntent().getStringExtra("category");
		
		imm=(InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
		
		tvItemList_title=(TextView)findViewById(R.id.tvItemList_title);
	
		etItemList_text=(EditText)findViewById(R.id.etItemList_text);
		ivItemList_type1=(ImageView)findViewById(R.id.ivItemList_type1);
		ivItemList_type2=(ImageView)findViewById(R.id.ivItemList_type2);
		tvItemList_type1=(TextView)findViewById(R.id.tvItemList_type1);
		tvItemList_type2=(TextView)findViewById(R.id.tvItemList_type2);

		layoutItemList_main=(LinearLayout)findViewById(R.id.layoutItemList_main);
		// initData must run before either dropdown can open, and show() then loads the first page
		// with type 1 and radius 3.
		initData();
		show();
		
		
		ImageView ivItemList_back=(ImageView)findViewById(R.id.ivItemList_back);
		ivItemList_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the keyboard before finishing so it does not stay up over the previous
				// screen.
				imm.hideSoftInputFromWindow(etItemList_text.getWindowToken(), 0);
				finish();
			}
		});
		
		TextView tvItemList_search=(TextView)findViewById(R.id.tvItemList_search);
		tvItemList_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				show();

			}
		});
		
		final LinearLayout layoutItemList_type1=(LinearLayout)findViewById(R.id.layoutItemList_type1);
		layoutItemList_type1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				itemtype=1;
				mSpinerPopWindow = new SpinerPopWindow<String>(ItemList.this, list1, itemClickListener);
	            mSpinerPopWindow.setOnDismissListener(dismissListener);
	            // Matches the popup width to the tapped strip so the dropdown lines up under it.
	            mSpinerPopWindow.setWidth(layoutItemList_type1.getWidth());    
	            mSpinerPopWindow.showAsDropDown(layoutItemList_type1);
	            // Turns the arrow up while the popup is open; dismissListener turns it back.
	            ivItemList_type1.setImageResource(R.drawable.jt_u);
			}
		});
		
		final LinearLayout layoutItemList_type2=(LinearLayout)findViewById(R.id.layoutItemList_type2);
		layoutItemList_type2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				itemtype=2;
				mSpinerPopWindow = new SpinerPopWindow<String>(ItemList.this, list2, itemClickListener);
	            mSpinerPopWindow.setOnDismissListener(dismissListener);
	            mSpinerPopWindow.setWidth(layoutItemList_type2.getWidth());    
	            mSpinerPopWindow.showAsDropDown(layoutItemList_type2);
	            ivItemList_type2.setImageResource(R.drawable.jt_u);
			}
		});
	}
	
	




	/**
	 * Rereads the keyword from the text box, removes the old list view with all its loaded pages,
	 * and adds a fresh ItemList_View whose constructor starts its own refresh.
	 */
	private void show(){
		
		keyword = etItemList_text.getText().toString();
		layoutItemList_main.removeAllViews();
		ItemList_View view=new ItemList_View(this,type, typeDistance, keyword,category);
		layoutItemList_main.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	private void initData(){
		list1.add("按好评度");
		list1.add("按销售量");
		
		list2.add("3km");
		list2.add("5km");
		list2.add("10km");
	}
	
	/**
	 * Every result from a child activity reloads the list, whatever the request or result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		show();
	}
	
	/**
	 * Runs whenever the dropdown closes, by a selection or by tapping outside, and resets only the
	 * arrow of the strip named by itemtype.
	 */
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		
		@Override
		public void onDismiss() {
			Drawable drawable = getResources().getDrawable(R.drawable.jt_d);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			if(itemtype==1){
				ivItemList_type1.setImageResource(R.drawable.jt_d);
			}
			if(itemtype==2){
				ivItemList_type2.setImageResource(R.drawable.jt_d);
			}
		}
	};
	
	
	/**
	 * Maps the tapped row back to a setting by comparing its text with the literal entries of
	 * list1 or list2; text that matches none only updates the label. Example: position 2 with
	 * itemtype 2 is the third distance entry, so typeDistance becomes 10 and show() reloads.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Dismissing first fires dismissListener, so the arrow resets before the list is
			// rebuilt.
			mSpinerPopWindow.dismiss();
			if(itemtype==1){
				String scortStr = list1.get(position).toString();
				tvItemList_type1.setText(list1.get(position).toString());
				
				if(scortStr.equals("按好评度")){
					type = 1;
					show();
				}
				
				tvItemList_type1.setText(list1.get(position).toString());

				if(scortStr.equals("按销售量")){
					type = 2;
					show();
				}
			}
			
			if(itemtype==2){
				String scortStr = list2.get(position).toString();
				tvItemList_type2.setText(list2.get(position).toString());
				
				if(scortStr.equals("3km")){
					typeDistance = 3;
					show();
				}
				
				tvItemList_type2.setText(list2.get(position).toString());

				if(scortStr.equals("5km")){
					typeDistance = 5;
					show();
				}
				
				tvItemList_type2.setText(list2.get(position).toString());

				if(scortStr.equals("10km")){
					typeDistance = 10;
					show();
				}
			}
		}
	};

}
