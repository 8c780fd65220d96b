package com.garvalor.renrenqiang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.valnenix.config.Define;

public class AboutUs extends Activity {
	
	/**
	 * A relative path, appended to Define.BASEADDR when loading.
	 */
	private static final String URL ="RRQService/member/about";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_about_us);

		WebView webView =(WebView) findViewById(R.id.wv_aboutUs);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				// Every link, already an absolute address, is reloaded in this WebView. Returning
				// true tells the WebView that the link is handled here.
				view.loadUrl(url);  
		        return true;
		    }
			
		});
		webView.loadUrl(Define.BASEADDR+URL);
		
		ImageView ivAboutUs_back=(ImageView) findViewById(R.id.ivAboutUs_back);
		ivAboutUs_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutUs.this.finish();
			}
		});
		
	
	}
}
