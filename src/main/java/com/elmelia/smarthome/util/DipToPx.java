/*
 * Converts a dp value to whole pixels using the display density.
 */
package com.elmelia.smarthome.util;

import android.content.Context;

/**
 * dip 转像素。
 */
public class DipToPx {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The 0.5 rounds to nearest before the int cast; at density 1.5, 3dp gives 4.5 + 0.5 = 5
		// px.
		return (int) (dpValue * scale + 0.5f);
	}
}
