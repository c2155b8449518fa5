/*
 * A dialog without a title that shows the given layout as a popup (ads, activation code, file path).
 */
package com.my.activityLayout;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

public class ShowPopupLayout extends Dialog {

	public ShowPopupLayout(Context context, View layout) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		// 透明背景,只显示布局自己的圆角背景
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
