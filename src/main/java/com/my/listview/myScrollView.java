/*
 * A ScrollView that reports its scroll changes to one listener. The static scroll counter is
 * bumped by the touch and list-scroll listeners of the script UI.
 */
package com.my.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class myScrollView extends ScrollView {
	public static int scroll = 0;
	private OnScrollChangedListener mListener = null;

	public interface OnScrollChangedListener {
		void onScrollChanged(int x, int y, int oldx, int oldy);
	}

	public myScrollView(Context context) {
		super(context);
	}

	public myScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (mListener != null) mListener.onScrollChanged(x, y, oldx, oldy);
	}
}
