/*
 * Full-screen page that shows all comments for the shop whose id arrives in the "shopId" intent
 * extra. It creates a ShopCommentList in code and adds it to the main layout. The back image
 * closes the page, and an options menu is inflated from shop_comment_more.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * [店铺评论列表]
 * 
 */
public class ShopCommentMore extends Activity {
	private String shopId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_shop_comment_more);
		
		// If the extra is absent, shopId is null and is still passed on to the list.
		shopId = getIntent().getStringExtra("shopId");
		
		LinearLayout layoutSCmore_main = (LinearLayout) findViewById(R.id.layoutSCmore_main);
		ShopCommentList shopCommentList = new ShopCommentList(this, shopId);
		// The list is built in code, so MATCH_PARENT here makes it fill the container.
		layoutSCmore_main.addView(shopCommentList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		
		ImageView ivSCmore_back = (ImageView) findViewById(R.id.ivSCmore_back);
		ivSCmore_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopCommentMore.this.finish();
				
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.shop_comment_more, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

}
