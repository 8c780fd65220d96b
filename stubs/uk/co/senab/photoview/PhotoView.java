package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for uk.co.senab.photoview.PhotoView (a zoomable ImageView library that no registry
 * serves): a plain ImageView, without zoom, that reports a single tap with its relative position.
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher.OnPhotoTapListener listener;
	private final GestureDetector detector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (listener != null && getWidth() > 0 && getHeight() > 0) {
					// Positions here are relative to the view's bounds, whereas the library
					// measures them against the displayed drawable and ignores taps outside it.
					listener.onPhotoTap(PhotoView.this, e.getX() / getWidth(), e.getY() / getHeight());
				}
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
