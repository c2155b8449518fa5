/*
 * Counts every touch in the shared myScrollView.scroll counter, and returns false so the view
 * still handles the touch.
 */
package com.zaldetec.UI;

import android.view.MotionEvent;
import android.view.View;

import com.my.listview.myScrollView;

public class myEditEventTouch implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v,MotionEvent event) {
		myScrollView.scroll++;
		event.getAction();
		
		return false;
	}

}
