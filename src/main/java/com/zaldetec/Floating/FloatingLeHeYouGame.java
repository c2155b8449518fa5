/*
 * The 乐合 module's control panel beside the script panel (FloatingShow.createLeHeYouGameWindow,
 * only when Ones.mLeHeGame). The module's own controls are not in the project, so it is the
 * panel's frame: a strip laid out along its longer side.
 */
package com.zaldetec.Floating;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

public class FloatingLeHeYouGame extends LinearLayout {

	public FloatingLeHeYouGame(Context context, int w, int h) {
		super(context);
		setOrientation(w > h ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);//竖屏横条,横屏竖条
		setBackgroundColor(Color.argb(128, 0, 0, 0));
	}
}
