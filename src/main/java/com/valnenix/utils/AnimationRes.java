/*
 * Builds horizontal slide animations measured in parent widths: 1 is one full width to the right
 * and -1 one width to the left. Each call returns a new 300 ms animation.
 */
package com.valnenix.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides for a ViewFlipper: a window opened comes in from the right, one closed goes out to the
 * right.
 */
public class AnimationRes {

	private static final long DURATION = 300;

	public static Animation inFromRightAnimation() {
		return slide(1, 0);
	}

	public static Animation outToLeftAnimation() {
		return slide(0, -1);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1, 0);
	}

	public static Animation outToRightAnimation() {
		return slide(0, 1);
	}

	/**
	 * Y stays at 0 at both ends, so only X moves. from and to are fractions of the parent's width.
	 */
	private static Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		animation.setDuration(DURATION);
		return animation;
	}
}
