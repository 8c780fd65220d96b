/*
 * Clips the normal ImageView drawing to a rounded rectangle, rebuilt on every draw from the view's
 * current size, the radii and the four corner switches. Both setters redraw at once. With every
 * switch off, which is the default, the image draws with square corners.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners: setParam gives the corners' radii, setArc which corners are
 * rounded.
 */
public class RoundAngleImageView extends ImageView {

	private int roundWidth;
	private int roundHeight;
	private boolean leftTop, rightTop, leftBottom, rightBottom;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundAngleImageView(Context context) {
		super(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParam(int roundWidth, int roundHeight) {
		this.roundWidth = roundWidth;
		this.roundHeight = roundHeight;
		invalidate();
	}

	public void setArc(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
		this.leftTop = leftTop;
		this.rightTop = rightTop;
		this.leftBottom = leftBottom;
		this.rightBottom = rightBottom;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Corners run clockwise from top-left, each given as an x-radius then a y-radius, as
		// Path.addRoundRect expects. A corner that is switched off gets 0.
		float[] radii = {
				leftTop ? roundWidth : 0, leftTop ? roundHeight : 0,
				rightTop ? roundWidth : 0, rightTop ? roundHeight : 0,
				rightBottom ? roundWidth : 0, rightBottom ? roundHeight : 0,
				leftBottom ? roundWidth : 0, leftBottom ? roundHeight : 0 };
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radii, Path.Direction.CW);
		// save and restore keep the clip from affecting anything the canvas draws after this view.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
