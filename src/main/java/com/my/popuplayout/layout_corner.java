/*
 * Rounds the corners of a popup's or a tip's background, keeping its colour.
 */
package com.my.popuplayout;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

public class layout_corner {
	//圆角背景,颜色取原背景色
	public static void setCornerRadius(View view, float radius) {
		int color = Color.WHITE;
		if (view.getBackground() instanceof ColorDrawable) color = ((ColorDrawable) view.getBackground()).getColor();
		view.setBackground(rounded(color, radius * view.getResources().getDisplayMetrics().density));
	}

	//提示框圆角背景
	public static void setTipRounded(TextView view, int radius, int color) {
		view.setBackground(rounded(color, radius));
	}

	private static GradientDrawable rounded(int color, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}
}
