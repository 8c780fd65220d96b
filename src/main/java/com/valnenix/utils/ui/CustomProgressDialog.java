/*
 * A Dialog with a fixed layout that shows a square image sized to 70% of the width stored in Data.
 * The type string picks one of two six-frame asset sequences, which GifViewEx plays once. Any
 * other type leaves the image without an animation. The content view is set only once, through
 * super.setContentView in the constructor. Every public setContentView overload is empty, so
 * callers cannot replace the layout.
 */
package com.valnenix.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.ant.liao.GifViewEx;
import com.valnenix.data.Data;
import com.garvalor.renrenqiang.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CustomProgressDialog extends Dialog {
	private EditText editText;
	private TextView title;
	private Button positiveButton, negativeButton;
	public InputStream is = null;
	private String typeKind;
	private ImageView gf1;

	public CustomProgressDialog(Context context, String type) {
		super(context, R.style.CustomDialog);
		// This must run before findViewById, because the gif1 view only exists once the layout is
		// inflated.
		setCustomDialog();
		typeKind = type;
		gf1 = (ImageView) findViewById(R.id.gif1);
		// Width and height are both 0.7 times mwidth, cast down. For example, 1080 gives 756
		// pixels.
		gf1.getLayoutParams().width = (int)(Data.getInstance().mwidth*0.7);
		gf1.getLayoutParams().height = (int)(Data.getInstance().mwidth*0.7);

		int mwidth = Data.getInstance().mwidth;

		// A null type throws here on equals.
		if(type.equals("mian")){
			List listImg = new ArrayList();
			listImg.add("hb11.png");
			listImg.add("hb12.png");
			listImg.add("hb13.png");
			listImg.add("hb14.png");
			listImg.add("hb15.png");
			listImg.add("hb16.png");
			// GifViewEx shows one frame every 200 ms, so these six frames take about 1.2 s, and
			// the last frame stays on screen.
			GifViewEx gif = new GifViewEx(gf1,context);
			gif.setImgArr(listImg);
			gif.start();
		}

		if(type.equals("zhe")){
			List listImg = new ArrayList();
			listImg.add("hbm11.png");
			listImg.add("hbm12.png");
			listImg.add("hbm13.png");
			listImg.add("hbm14.png");
			listImg.add("hbm15.png");
			listImg.add("hbm16.png");
			GifViewEx gif = new GifViewEx(gf1,context);
			gif.setImgArr(listImg);
			gif.start();
		}
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.customprocessdialog, null);

		// Calls the superclass directly, because this class's own setContentView overrides ignore
		// their arguments.
		super.setContentView(mView);
	}

	public View getEditText() {
		return editText;
	}

	@Override
	public void setContentView(int layoutResID) {
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {

	}

	@Override
	public void setContentView(View view) {

	}

	/**
	 * 确定键监听器
	 */
	public void setOnPositiveListener(View.OnClickListener listener) {
	}

	/**
	 * 取消键监听器
	 */
	public void setOnNegativeListener(View.OnClickListener listener) {
	}

	public void setOnPlayCallBack(GifView.OnPlayCallBack onPlayCallBack) {

	}
}
