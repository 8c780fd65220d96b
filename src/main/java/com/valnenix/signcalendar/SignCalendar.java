/*
 * Draws one month as a grid whose first column is Sunday, placing each day by the weekday of the
 * 1st. For each day it paints whatever background and mark were registered for that day's date
 * string. year and month are the only navigation state. A fling changes them through changeMonth,
 * which redraws and then tells the month-face listener and then the date-change listener. Marks
 * and backgrounds are looked up by the exact date string built in onDraw, so a key formatted any
 * other way is never matched.
 */
package com.valnenix.signcalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A month calendar (Sunday first) that marks given days. A horizontal swipe shows the next or the
 * previous month and tells the listeners. Dates are "yyyy-MM-dd".
 */
public class SignCalendar extends View {

	/**
	 * Weekday labels in Sunday-first order, so index i lines up with Calendar.DAY_OF_WEEK minus 1.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int MARK_COLOR = 0xffdb4f38;

	private int year;
	/**
	 * Held as 1 to 12, unlike Calendar's 0 to 11, so every Calendar call subtracts 1.
	 */
	private int month;
	/** Marked dates and the drawable of their mark (0: a red disc). */
	private final Map<String, Integer> marks = new HashMap<String, Integer>();
	/**
	 * Maps a date to a drawable resource drawn behind the day's number, reaching half a cell each
	 * way from the centre.
	 */
	private final Map<String, Integer> dayBgs = new HashMap<String, Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestureDetector;
	private IMonthFace monthFace;
	private OnCalendarDateChangedListener dateChangedListener;

	public SignCalendar(Context context) {
		this(context, null);
	}

	public SignCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar today = Calendar.getInstance();
		year = today.get(Calendar.YEAR);
		month = today.get(Calendar.MONTH) + 1;
		paint.setTextAlign(Paint.Align.CENTER);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is what lets the detector go on to see the rest of the
				// gesture and report a fling.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only a mostly horizontal fling counts. A leftward fling (negative velocity)
				// moves forward a month and a rightward one moves back.
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				changeMonth(velocityX < 0 ? 1 : -1);
				return true;
			}
		});
	}

	public int getCalendarYear() {
		return year;
	}

	/** 1 to 12. */
	public int getCalendarMonth() {
		return month;
	}

	/**
	 * Takes month as 1 to 12 and does not notify the listeners; only a swipe through changeMonth
	 * does that.
	 */
	public void showCalendar(int year, int month) {
		this.year = year;
		this.month = month;
		invalidate();
	}

	public void setCalendarDayBgColor(String date, int resId) {
		dayBgs.put(date, resId);
		invalidate();
	}

	/**
	 * A date that is already marked takes the new resId. Nothing here ever removes a mark.
	 */
	public void addMarks(List<String> dates, int resId) {
		for (String date : dates) {
			marks.put(date, resId);
		}
		invalidate();
	}

	public void setIMonthFace(IMonthFace monthFace) {
		this.monthFace = monthFace;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		this.dateChangedListener = listener;
	}

	private void changeMonth(int step) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar rolls month overflow into the year. From month 12 of year Y with step 1, set(Y,
		// 12, 1) becomes January of Y+1, so year becomes Y+1 and month becomes 1.
		c.set(year, month - 1 + step, 1);
		showCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
		if (monthFace != null) {
			monthFace.monthChange(String.format("%d-%02d", year, month));
		}
		if (dateChangedListener != null) {
			dateChangedListener.onCalendarDateChanged(year, month);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the width comes from the parent, and the height follows from it. A width of 700
		// gives 700/7*13/2 = 650: a 50-pixel header plus six rows of 100. Integer division
		// truncates at each step.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// A row of weekday names half a cell high, then six weeks.
		setMeasuredDimension(width, width / 7 * 13 / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getWidth() / 7f;
		float header = cell / 2;
		// One text size, a third of a cell, is shared by the weekday labels and the day numbers.
		paint.setTextSize(cell / 3);
		paint.setColor(0xff666666);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cell * (i + 0.5f), header * 0.7f, paint);
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// The number of cells to skip before day 1. DAY_OF_WEEK is 1 for Sunday, so a month that
		// starts on a Wednesday (4) gets an offset of 3.
		int offset = c.get(Calendar.DAY_OF_WEEK) - 1;
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			// Example: with offset 3, day 5 has slot 7, which is column 0 of row 1. With offset 6
			// and 31 days the last slot is 36, in row 5, which is the sixth and last row the
			// measured height allows.
			int slot = offset + day - 1;
			float cx = cell * (slot % 7 + 0.5f);
			float cy = header + cell * (slot / 7 + 0.5f);
			String date = String.format("%d-%02d-%02d", year, month, day);
			drawDrawable(canvas, dayBgs.get(date), cx, cy, cell / 2);
			Integer mark = marks.get(date);
			// Resource id 0 means the built-in red disc. Any other id is drawn as a drawable of
			// the same radius.
			if (mark != null && mark == 0) {
				paint.setColor(MARK_COLOR);
				canvas.drawCircle(cx, cy, cell * 0.4f, paint);
			} else {
				drawDrawable(canvas, mark, cx, cy, cell * 0.4f);
			}
			// A marked day's number is white so it shows over its mark; an unmarked day's number
			// is dark gray.
			paint.setColor(mark != null ? 0xffffffff : 0xff333333);
			// drawText positions text by its baseline, so subtracting half of ascent plus descent
			// centres the number vertically on cy.
			canvas.drawText(String.valueOf(day), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	private void drawDrawable(Canvas canvas, Integer resId, float cx, float cy, float half) {
		// A missing entry or id 0 draws nothing, so callers can pass map lookups straight in.
		if (resId == null || resId == 0) {
			return;
		}
		// The drawable is looked up from resources on every call. half is half the side of the
		// square placed around the centre.
		Drawable d = getResources().getDrawable(resId);
		d.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
		d.draw(canvas);
	}

	public interface IMonthFace {
		/** The month shown, "yyyy-MM". */
		void monthChange(String yearMonth);
	}

	public interface OnCalendarDateChangedListener {
		/** month is 1 to 12. */
		void onCalendarDateChanged(int year, int month);
	}
}
