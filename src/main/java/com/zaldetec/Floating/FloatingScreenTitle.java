/*
 * Full-screen probe: a thin transparent overlay that takes no touch. Its visible display frame
 * (getWindowVisibleDisplayFrame) tells how far the status and navigation bars push the usable area
 * in, which popupImage adds when it maps a popup's position back to script coordinates.
 */
package com.zaldetec.Floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.Mimevex.Ones;

public class FloatingScreenTitle {
	public static View mCheckFullScreenView = null;	//检测全屏用的窗口

	public static void create(Context context){
		View view = new View(context);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = Ones.floatingType;
		params.format = PixelFormat.TRANSPARENT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		params.gravity = Gravity.LEFT|Gravity.TOP;
		params.width = 1;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		FloatingShow.getWindowManager(context).addView(view, params);
		mCheckFullScreenView = view;//添加成功才记录,失败下次再建
	}
}
