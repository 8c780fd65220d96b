/*
 * Activity that hosts a NoticeList in layoutNotice_main. It reloads the list whenever a started
 * activity returns, and reports result code 334 when the back image closes it.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Notice extends Activity {
	/**
	 * Kept as a field so onActivityResult can refresh the same list.
	 */
	private NoticeList view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_notice);
		LinearLayout layoutNotice_main=(LinearLayout)findViewById(R.id.layoutNotice_main);
		view=new NoticeList(this);
		layoutNotice_main.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		ImageView ivNotice_back=(ImageView)findViewById(R.id.ivNotice_back);
		ivNotice_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(334);
				finish();
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither code is checked, so even a cancelled return, such as from the system back key,
		// reloads the list.
		view.startRefresh();
	}
}
