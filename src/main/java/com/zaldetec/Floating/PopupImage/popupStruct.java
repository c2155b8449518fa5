/*
 * One image popup on screen: its window view, the window parameters it was added with, and the
 * script's id for it. popupImage.mListStruct keeps one per popup so the by-id calls can find it.
 */
package com.zaldetec.Floating.PopupImage;

import android.view.WindowManager;

import com.zaldetec.Floating.FloatingPopupImage;

public class popupStruct {
	public FloatingPopupImage window;			//图片浮窗
	public WindowManager.LayoutParams params;	//浮窗参数
	public int id;								//脚本指定的ID

	public popupStruct(FloatingPopupImage w, WindowManager.LayoutParams p, int id){
		window = w;
		params = p;
		this.id = id;
	}
}
