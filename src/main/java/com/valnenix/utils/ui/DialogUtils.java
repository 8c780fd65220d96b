/*
 * Shows a simple message dialog from any thread by posting its construction to the given handler.
 */
package com.valnenix.utils.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

public class DialogUtils {

	/**
	 * Shows msg in a dialog with an OK button. Callable from any thread: it posts to the handler,
	 * which the callers create on the main thread.
	 */
	public static void showPopMsgInHandleThread(final Context context, Handler handler, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Built and shown inside the Runnable, so the dialog is created on the handler's
				// thread. The button has no listener and only closes the dialog.
				new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
						.setPositiveButton("确定", null).show();
			}
		});
	}
}
