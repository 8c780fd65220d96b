/*
 * Draws count dots in one row, sized exactly to fit them, and fills the current dot with the
 * accent color. setPoint resets the selection to the first dot and remeasures, while
 * setCurrentPoint only redraws.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.valnenix.utils.DensityUtil;

/**
 * A row of dots, one per banner page, the current one highlighted. Touching a dot tells the
 * listener its index.
 */
public class BannerPoint extends View {

	private int count = 0;
	private int current = 0;
	private final int radius;
	private final int gap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSelItemListener listener;

	public BannerPoint(Context context) {
		super(context);
		// Sizes are converted from dp once, at construction: a 3 dp radius and 6 dp between dots.
		radius = DensityUtil.dip2px(context, 3);
		gap = DensityUtil.dip2px(context, 6);
	}

	public void setPoint(int count) {
		this.count = count;
		current = 0;
		requestLayout();
		invalidate();
	}

	public void setCurrentPoint(int index) {
		current = index;
		invalidate();
	}

	public void setOnSelItemListener(OnSelItemListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's size limits are ignored. For example, 4 dots at radius 6 px with a gap of
		// 12 px measure 4*12 + 3*12 = 84 px wide, and no dots measure 0.
		int width = count == 0 ? 0 : count * 2 * radius + (count - 1) * gap;
		setMeasuredDimension(width, 2 * radius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? 0xffdb4f38 : 0xffffffff);
			// Each dot's centre sits one pitch (a diameter plus a gap) to the right of the
			// previous one.
			canvas.drawCircle(radius + i * (2 * radius + gap), radius, radius, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null && count > 0) {
			// The touch x is divided by the same pitch and clamped to the range 0 to count-1. A
			// touch in a gap counts for the dot to its left, and a touch past the end counts for
			// the last dot.
			int index = Math.min(count - 1, (int) (event.getX() / (2 * radius + gap)));
			listener.onSelItemListener(Math.max(0, index));
		}
		// Always returns true so the view keeps receiving events until ACTION_UP.
		return true;
	}

	public interface OnSelItemListener {
		void onSelItemListener(int idx);
	}
}
