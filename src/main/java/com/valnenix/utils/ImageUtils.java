/*
 * Resizes bitmaps and writes them to JPEG files. scaleBitmap only ever shrinks, while
 * saveJPEGImage forces an exact size.
 */
package com.valnenix.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** Scales the bitmap down to fit within width x height, keeping its proportions. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		// Taking the smaller of the two ratios keeps both sides within bounds. For example,
		// 800x600 into 400x400 gives min(0.5, 0.667) = 0.5, so the result is 400x300.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// A bitmap that already fits is returned as it is and never enlarged.
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	/** Writes the bitmap, at width x height, as a JPEG file; a failure is only logged. */
	public static void saveJPEGImage(String path, Bitmap bitmap, int width, int height, int quality) {
		// Unlike scaleBitmap, this stretches to exactly width x height, so the proportions change
		// when they differ.
		if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
