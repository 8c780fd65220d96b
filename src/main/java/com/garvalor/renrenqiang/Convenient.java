/*
 * Shows one category of convenience listings. The name extra becomes the title, and
 * convenientSortId is passed to a ConvenientList that fills layoutConvenient_main. The back icon
 * only finishes the activity.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Convenient extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_convenient);
		// Both values are read from the starting intent. If either extra is absent, getStringExtra
		// returns null, and that null goes as is to setText or ConvenientList.
		String name = this.getIntent().getStringExtra("name");
		String convenientSortId = this.getIntent().getStringExtra(
				"convenientSortId");
		TextView layoutConvenient_title = (TextView) this
				.findViewById(R.id.layoutConvenient_title);
		LinearLayout layoutConvenient_main = (LinearLayout) this
				.findViewById(R.id.layoutConvenient_main);
		layoutConvenient_title.setText(name);
		ConvenientList view = new ConvenientList(this, convenientSortId);
		layoutConvenient_main.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		ImageView ivConvenient_back = (ImageView) this
				.findViewById(R.id.ivConvenient_back);
		ivConvenient_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
