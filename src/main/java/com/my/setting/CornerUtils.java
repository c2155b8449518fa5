/*
 * 圆角背景: a filled rounded-rectangle drawable of one colour.
 */
package com.my.setting;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class CornerUtils {
	public static Drawable cornerDrawable(int bgColor, float radius) {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(bgColor);
		bg.setCornerRadius(radius);
		return bg;
	}
}
