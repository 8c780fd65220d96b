/*
 * Converts whole dp values to pixels by handing them to DensityUtil.
 */
package com.valnenix.utils;

import android.content.Context;

public class SystemUtil {

	/** dp to pixels, rounded. */
	public static int dpToPx(Context context, int dp) {
		return DensityUtil.dip2px(context, dp);
	}
}
