/*
 * Search screen for circle content. Tapping the search icon hides the soft keyboard and warns when
 * the text is empty. Otherwise it puts a new CircleList for the typed keyword into layoutCS_main,
 * in place of the old one. The back icon hides the keyboard and closes the screen. When a started
 * activity returns, the list held in CS_list is refreshed.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnenix.data.Data;
import com.valnenix.utils.ui.ProgressDialogEx;

public class CircleSearch extends Activity {
	private LayoutInflater factory;
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private EditText etCS_text;
	private LinearLayout layoutCS_main;
	private InputMethodManager imm;
	/**
	 * Holds the list created by the latest search. Each new search replaces this field and the
	 * view on screen.
	 */
	private CircleList CS_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_circle_search);
		factory = LayoutInflater.from(this);
		// ---声明进度条
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		// -----声明键盘--------
		this.imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// ----------声明控件--------
		etCS_text = (EditText) findViewById(R.id.etCS_text);
		layoutCS_main = (LinearLayout) findViewById(R.id.layoutCS_main);
		ImageView ivCS_back = (ImageView) this.findViewById(R.id.ivCS_back);
		ivCS_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ---------隐藏软键盘---------
				imm.hideSoftInputFromWindow(etCS_text.getWindowToken(), 0);
				finish();
			}
		});
		ImageView ivCS_search = (ImageView) this.findViewById(R.id.ivCS_search);
		ivCS_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ---------隐藏软键盘---------
				imm.hideSoftInputFromWindow(etCS_text.getWindowToken(), 0);
				String et_text = etCS_text.getText().toString();
				// Only the exact empty string is rejected, so text made only of spaces still
				// starts a search.
				if (et_text.equals("")) {
					String str = "请输入要搜索的内容..";
					Data.getInstance().showTishiText(CircleSearch.this, str);
				} else {
					showSearch(et_text);
					// Old results are removed first, so after repeated searches the container
					// holds only the newest list.
					layoutCS_main.removeAllViews();
					CS_list = new CircleList(CircleSearch.this, et_text, 0);
					layoutCS_main.addView(CS_list, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				}
			}
		});
	}

	private void showSearch(String et_text) {
	}

	/**
	 * Refreshes the list from the latest search, whatever the request or result code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CS_list.startRefresh();
	}
}
