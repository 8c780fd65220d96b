/*
 * Reads the code from the intent, shows it as text, and draws it as a 400 by 400 QR bitmap built
 * pixel by pixel from ZXing's bit matrix.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows a coupon's unique code (the "uniqueCode" extra) as text and as a QR code for the shop to
 * scan.
 */
public class CreateUse extends Activity {

	/**
	 * Width and height in pixels of both the encoded matrix and the bitmap, so the two index the
	 * same grid.
	 */
	private static final int SIZE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rrq_create_use);
		String uniqueCode = getIntent().getStringExtra("uniqueCode");

		TextView tvCreate_code = (TextView) findViewById(R.id.tvCreate_code);
		tvCreate_code.setText(uniqueCode);

		ImageView ivCreate_img = (ImageView) findViewById(R.id.ivCreate_img);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(uniqueCode, BarcodeFormat.QR_CODE, SIZE, SIZE);
			int[] pixels = new int[SIZE * SIZE];
			for (int y = 0; y < SIZE; y++) {
				for (int x = 0; x < SIZE; x++) {
					// Pixels are stored row by row, so pixel (x, y) sits at y * SIZE + x, and a
					// set module is black. Example: x 3, y 2 lands at index 803.
					pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			ivCreate_img.setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.RGB_565));
		} catch (WriterException e) {
			e.printStackTrace();
		}

		ImageView ivCreate_back = (ImageView) findViewById(R.id.ivCreate_back);
		ivCreate_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
