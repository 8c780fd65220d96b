/*
 * Keyword search over convenience entries. Tapping the search icon hides the soft keyboard and
 * warns when the text is empty. Otherwise it replaces the content of layoutConvenientS_main with a
 * ConvenientSearchList built from the keyword. The back icon hides the keyboard and finishes.
 * Results returned from started activities refresh the current search list.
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

public class ConvenientSearch extends Activity {
	private LayoutInflater factory;
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private EditText etConvenientS_text;
	private LinearLayout layoutConvenientS_main;
	private InputMethodManager imm;
	/**
	 * Points at the list from the latest search. A new search replaces both this field and the
	 * view on screen.
	 */
	private ConvenientSearchList convenientS_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_convenient_search);
		factory = LayoutInflater.from(this);
		// ---声明进度条
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		// -----声明键盘--------
		this.imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// ----------声明控件--------
		etConvenientS_text = (EditText) findViewById(R.id.etConvenientS_text);
		layoutConvenientS_main = (LinearLayout) findViewById(R.id.layoutConvenientS_main);
		ImageView ivConvenientS_back = (ImageView) this
				.findViewById(R.id.ivConvenientS_back);
		ivConvenientS_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ---------隐藏软键盘---------
				imm.hideSoftInputFromWindow(etConvenientS_text.getWindowToken(), 0);
				finish();
			}
		});
		ImageView ivConvenientS_search = (ImageView) this
				.findViewById(R.id.ivConvenientS_search);
		ivConvenientS_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ---------隐藏软键盘---------
				imm.hideSoftInputFromWindow(etConvenientS_text.getWindowToken(), 0);
				String et_text = etConvenientS_text.getText().toString();
				// Only the exact empty string is rejected, so input made only of whitespace is
				// still searched.
				if (et_text.equals("")) {
					String str = "请输入要搜索的内容..";
					Data.getInstance().showTishiText(ConvenientSearch.this, str);
				} else {
					showSearch(et_text);
					// Earlier views are removed first, so repeated searches leave a single result
					// list on screen.
					layoutConvenientS_main.removeAllViews();
					convenientS_list = new ConvenientSearchList(
							ConvenientSearch.this, et_text);
					layoutConvenientS_main.addView(convenientS_list,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.FILL_PARENT));
				}
			}
		});
	}

	private void showSearch(String et_text) {
	}

	/**
	 * Ignores the request and result codes and refreshes the current search list.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		convenientS_list.startRefresh();
	}
}
