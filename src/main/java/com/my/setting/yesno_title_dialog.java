/*
 * 是/否对话框 with a third, link-style button under the message (e.g. "无法打开悬浮窗?"). messageBox
 * shows one and keeps it in mDialog for the listeners to dismiss.
 */
package com.my.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class yesno_title_dialog extends yesno_dialog {
	public static Dialog mDialog = null;

	private yesno_title_dialog(Context context, String title, String msg,
			String yes, View.OnClickListener yesClick, String no, View.OnClickListener noClick,
			String link, View.OnClickListener linkClick) {
		super(context, title, msg, yes, yesClick, no, noClick, link, linkClick);
	}

	public static void messageBox(Context context, String title, String msg,
			String yes, View.OnClickListener yesClick, String no, View.OnClickListener noClick,
			String link, View.OnClickListener linkClick) {
		yesno_title_dialog dialog = new yesno_title_dialog(context, title, msg,
				yes, yesClick, no, noClick, link, linkClick);
		mDialog = dialog;
		dialog.show();
	}
}
