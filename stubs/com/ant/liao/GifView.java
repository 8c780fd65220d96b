package com.ant.liao;

/**
 * Stand-in for com.ant.liao.GifView, a GIF-playing view library that no registry serves. The app
 * only names its nested callback interface (CustomProgressDialog.setOnPlayCallBack).
 */
public class GifView {

	public interface OnPlayCallBack {
	}
}
