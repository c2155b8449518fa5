/*
 * Shared sizes, zooms and colours of the script UI. The zooms start at 1 (a form drawn at its
 * designed size); the colours are a light theme with dark text.
 */
package com.zaldetec.UI;

import android.graphics.Color;

public class myUIParam {
	public static float sizeZoom = 1.0f;//字体缩放
	public static float pcToPhoneZoom = 1.0f;//电脑坐标到手机坐标的缩放
	public static float mainWidthZoom = 1.0f;
	public static float mainHeightZoom = 1.0f;
	public static int editTextHeight = 14;//文本框文字大小
	public static int radioFontSize = 14;//单选和复选框文字大小
	public static int tabTitleHeight = 40;
	public static int textColor = Color.rgb(33, 33, 33);
	public static int groupColor = Color.rgb(231, 231, 231);
	public static int listBackColor = Color.WHITE;
	public static int listSelItemColor = Color.rgb(200, 225, 255);
	public static int tabTitleSelColor = Color.rgb(66, 133, 244);
	public static int tabTitleNoSelColor = Color.rgb(224, 224, 224);
	public static String tabTitleTextColor = "RGB(33,33,33)";
	public static int minFloatingInitX = 0;//悬浮按钮初始位置
	public static int minFloatingInitY = 200;
	public static String viewMainPath = "";//悬浮窗界面文件
}
