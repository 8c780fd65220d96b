/*
 * Drives the QR scan screen from end to end under Robolectric. AppRun launches the app and logs
 * in, and the Me tab's scan entry opens MipcaActivityCapture. Surface creation is then raised by
 * hand, and the screen's private camera field is read. The test builds a preview frame whose
 * brightness plane carries a freshly encoded QR code and hands it to the shadow camera's preview
 * callback. The decoded text must appear in an alert, and its positive button must close the scan
 * screen.
 */
package com.garvalor.renren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garvalor.renrenqiang.R;
import com.garvalor.tp.AppRun;
import com.garvalor.tp.MainFrameActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@Test
	public void scanShowsTheTextOfAQrCodeInThePreview() throws Exception {
		MainFrameActivity main = AppRun.launch();
		AppRun.logIn(main);
		main.findViewById(R.id.layoutUser_scan).performClick();
		final MipcaActivityCapture scan = AppRun.open(main, MipcaActivityCapture.class);
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		// Robolectric creates no real surface, so every registered callback is told of one by
		// hand; the camera field is read only after these have run.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		Camera camera = ReflectionHelpers.getField(scan, "camera");

		// An NV21 preview frame: its luminance plane holds the code, its colour plane is grey.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is encoded at exactly the preview size, so each module pixel maps one to one
		// onto a frame pixel.
		BitMatrix code = new QRCodeWriter().encode("RRQ100000001", BarcodeFormat.QR_CODE, size.width, size.height);
		// NV21 holds width×height brightness bytes followed by half as many interleaved colour
		// bytes, so a 640×480 preview needs 640·480·3/2 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is the neutral value for the colour bytes; the brightness bytes are overwritten by
		// the loop below.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Row-major index y·width+x; dark modules become 0 and light ones 255, so the
				// frame's luminance is a clean black-and-white code.
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);

		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("RRQ100000001", shadowOf(result).getMessage().toString());
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idleUntil("the scan screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return scan.isFinishing();
			}
		});
	}
}
