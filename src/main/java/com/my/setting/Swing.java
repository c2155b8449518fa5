/*
 * 摆动动画: swings a dialog's view left and right around its centre as it appears.
 */
package com.my.setting;

import android.animation.ObjectAnimator;
import android.view.View;

public class Swing {
	public void playOn(View view) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation", 0, 10, -10, 6, -6, 3, -3, 0);
		anim.setDuration(500);
		anim.start();
	}
}
