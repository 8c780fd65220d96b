/*
 * Creates its ProgressDialog on the first show and reuses it afterwards. Both requests go through
 * the same handler, so a show followed by a close run in the order they were made.
 */
package com.valnenix.utils.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * A waiting spinner for a request. Both calls may come from any thread: they post to the handler,
 * which the callers create on the main thread.
 */
public class ProgressDialogEx {

	private final Context context;
	private final Handler handler;
	private ProgressDialog dialog;

	public ProgressDialogEx(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void simpleModeShowHandleThread() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = new ProgressDialog(context);
					dialog.setMessage("请稍候...");
				}
				dialog.show();
			}
		});
	}

	public void closeHandleThread() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A close that comes before any show, or a second close, does nothing.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
}
