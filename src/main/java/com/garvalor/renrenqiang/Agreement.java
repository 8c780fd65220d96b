/*
 * Loads a page from the backend into a WebView and closes when the back image is tapped.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.valnenix.config.Define;

/**
 * The user agreement page that the server serves, opened from Registered.
 */
public class Agreement extends Activity {

	/**
	 * Joined to Define.BASEADDR with no separator, so BASEADDR must end with a slash, as its
	 * default does.
	 */
	private static final String URL = "RRQService/member/agreement";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_agreement);

		WebView webView = (WebView) findViewById(R.id.wv_oauth);
		// Links open in this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Define.BASEADDR + URL);

		ImageView ivAgreement_back = (ImageView) findViewById(R.id.ivAgreement_back);
		ivAgreement_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
