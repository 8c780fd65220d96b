/*
 * Activity that shows the user's own comments: it loads rrq_my_comments, adds a MyCommentsList to
 * layoutMyC_main, and closes when the back image is tapped.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MyComments extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_my_comments);
		// The list fills the container.
		LinearLayout layoutMyC_main=(LinearLayout)findViewById(R.id.layoutMyC_main);
		MyCommentsList myCommentsList=new MyCommentsList(this);
		layoutMyC_main.addView(myCommentsList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		
		ImageView ivMyC_back=(ImageView)findViewById(R.id.ivMyC_back);
		ivMyC_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes without setting a result.
				finish();
			}
		});
	}
}
