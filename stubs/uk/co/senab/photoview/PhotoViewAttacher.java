package uk.co.senab.photoview;

import android.view.View;

/**
 * Stand-in for uk.co.senab.photoview.PhotoViewAttacher (the PhotoView library, not served by any
 * registry): only its tap listener interface is used.
 */
public class PhotoViewAttacher {

	public interface OnPhotoTapListener {
		/** x and y are the tap's position relative to the view, from 0 to 1. */
		void onPhotoTap(View view, float x, float y);
	}
}
