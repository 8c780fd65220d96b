/*
 * Shows search results for the keyword that Search passes in the "keyword" extra, by putting an
 * ItemList_View built from that keyword into layoutSearchList_main at full size. The back button
 * only finishes, which hands control back to Search's onActivityResult.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SearchList extends Activity {

	private String keyword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_search_list);
		
		Intent intent = getIntent();
	    keyword = intent.getStringExtra("keyword");
		
		LinearLayout layoutSearchList_main = (LinearLayout) findViewById(R.id.layoutSearchList_main);
		// Emptied first so the result list is the container's only child.
		layoutSearchList_main.removeAllViews();
		ItemList_View view = new ItemList_View(SearchList.this, 2, 0, keyword, "0");
		layoutSearchList_main.addView(view,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
		
		ImageView ivSearchList_back = (ImageView) findViewById(R.id.ivSearchList_back);
		ivSearchList_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
