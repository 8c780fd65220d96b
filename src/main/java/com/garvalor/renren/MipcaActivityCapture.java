/*
 * Runs a camera preview on a SurfaceView and tries to read a QR code from each preview frame. The
 * camera is opened only when the activity is resumed and the surface exists. onResume and
 * surfaceCreated each call openCamera, and onPause and surfaceDestroyed each call closeCamera, so
 * the two paths meet in whichever order the platform uses. A decoded code ends scanning with a
 * dialog whose button closes the screen.
 */
package com.garvalor.renren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.garvalor.renrenqiang.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * The scan screen: shows the camera's preview, decodes a QR code from its preview frames and shows
 * the text it read.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Null whenever no camera is held; openCamera and closeCamera check it so each does its work
	 * at most once per open.
	 */
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * True between surfaceCreated and surfaceDestroyed, so onResume knows whether the preview
	 * display can be handed to the camera yet.
	 */
	private boolean hasSurface;
	/**
	 * One reader is reused for every frame, which is why it is reset after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);

		ImageView ivMip_back = (ImageView) findViewById(R.id.ivMip_back);
		ivMip_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The preview can only start once the surface exists; surfaceCreated starts it otherwise.
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera();
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// No camera, or it is in use.
			e.printStackTrace();
			// Releases a camera that opened but then failed, and leaves the field null so a later
			// openCamera can try again.
			closeCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping so that no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Decodes each NV21 frame's luminance; the first code read stops the preview. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Read for each frame from the camera's current parameters, so the source matches the
		// frame's real size.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole frame is the scan area, and false keeps it unmirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No code in this frame, so return and wait for the next one.
			return;
		} finally {
			reader.reset();
		}
		// Reached only on success; clearing the callback first keeps later frames from opening a
		// second dialog.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		new AlertDialog.Builder(this).setTitle("扫描结果").setMessage(result.getText())
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}
}
