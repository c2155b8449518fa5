/*
 * One of the four strips FloatingShow lays around the script panel (top, bottom, left, right).
 * They are added with window alpha 0, so they only catch taps outside the panel: a tap hides the
 * panel and brings the floating button back, as the panel's back button does.
 */
package com.zaldetec.Floating;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class FloatingGuide extends LinearLayout {
	public static int mGuideIndex = 0;	//已建的外围块数,创建前由FloatingShow清零

	public FloatingGuide(Context context, int screenWidth, int screenHeight, int index, int hight, int type) {
		super(context);
		mGuideIndex++;
		setBackgroundColor(Color.argb(128, 0, 0, 0));//黑色半透明
		setOnClickListener(new hideClick());
	}

	private final class hideClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			FloatingShow.hideBigWindow();
			FloatingShow.showSmallWindow();
		}
	}
}
