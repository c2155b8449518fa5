/*
 * View size helpers.
 */
package com.my.view;

import android.content.Context;

public class viewUtil {

	// dp转像素
	public static int dp2px(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
