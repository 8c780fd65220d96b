/*
 * Runs an app update in steps: checkUpdateInfo asks the user, and a yes opens a non-cancelable
 * progress dialog and starts a background thread. That thread streams the apk to update.apk in the
 * app's folder. It reports progress and the outcome through mHandler, so every view change happens
 * on the thread that built this object. On success the dialog closes and an install intent starts;
 * on failure the dialog closes and a message is shown.
 */
package com.garvalor.renren;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvalor.renrenqiang.R;
import com.valnenix.config.Define;
import com.valnenix.data.Data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version of the app: on yes, downloads it with a progress bar and hands the file
 * to the package installer.
 */
public class UpdateManager {

	private Context mContext;
	// Created on the calling (UI) thread; the download thread posts its progress to it.
	private Handler mHandler = new Handler();
	/**
	 * This field and the two views below are set by showDownloadDialog before the download thread
	 * starts, so the thread's posts always find them.
	 */
	private Dialog downloadDialog;
	private ProgressBar progressbar;
	private TextView progressCount_text;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Asks whether to update to the apk at url; msg, when not null, is the question shown.
	 */
	public void checkUpdateInfo(final String url, String msg) {
		new AlertDialog.Builder(mContext).setTitle("软件更新")
				.setMessage(msg != null ? msg : "发现新版本，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(url);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void showDownloadDialog(final String url) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.upgrade_apk, null);
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		progressCount_text = (TextView) view.findViewById(R.id.progressCount_text);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载").setView(view)
				.setCancelable(false).show();
		// The network and file work runs off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url);
			}
		}).start();
	}

	private void download(String url) {
		// Each download replaces the previous update.apk.
		final File file = new File(Define.getPathBase() + "update.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// This is -1 when the server sends no length; then no progress is shown, only the end.
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int count = 0;
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					count += n;
					if (length > 0) {
						// The 100L makes the product a long, so large files cannot overflow int:
						// 30,000,000 bytes times 100 is 3,000,000,000. Example: 50,000 of 200,000
						// bytes gives 25.
						showProgress(count * 100L / length);
					}
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					downloadDialog.dismiss();
				}
			});
			Data.getInstance().showTishiText(mContext, "下载失败");
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				downloadDialog.dismiss();
				installApk(file);
			}
		});
	}

	private void showProgress(final long percent) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				progressbar.setProgress((int) percent);
				progressCount_text.setText(percent + "%");
			}
		});
	}

	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// This flag is needed to start an activity when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
