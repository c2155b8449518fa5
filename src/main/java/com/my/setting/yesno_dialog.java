/*
 * 是/否对话框: a title, a message and two buttons over a white rounded background. messageBox shows
 * one and keeps it in mDialog, so the buttons' listeners can dismiss it; a null listener just
 * closes it. yesno_title_dialog adds a third, link-style button under the message.
 */
package com.my.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class yesno_dialog extends BaseDialog<yesno_dialog> {
	public static Dialog mDialog = null;

	private String mTitle, mMsg, mYes, mNo, mLink;
	private View.OnClickListener mYesClick, mNoClick, mLinkClick;

	protected yesno_dialog(Context context, String title, String msg,
			String yes, View.OnClickListener yesClick, String no, View.OnClickListener noClick,
			String link, View.OnClickListener linkClick) {
		super(context);
		mTitle = title; mMsg = msg;
		mYes = yes; mYesClick = yesClick;
		mNo = no; mNoClick = noClick;
		mLink = link; mLinkClick = linkClick;
	}

	public static void messageBox(Context context, String title, String msg,
			String yes, View.OnClickListener yesClick, String no, View.OnClickListener noClick) {
		yesno_dialog dialog = new yesno_dialog(context, title, msg, yes, yesClick, no, noClick, null, null);
		mDialog = dialog;
		dialog.show();
	}

	@Override
	public View onCreateView() {
		widthScale(0.85f);
		LinearLayout view = new LinearLayout(mContext);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.WHITE, dp2px(5)));
		TextView title = text(mTitle, 17, Color.rgb(0x33, 0x33, 0x33));
		title.setGravity(Gravity.CENTER);
		view.addView(title);
		view.addView(text(mMsg, 15, Color.rgb(0x66, 0x66, 0x66)));
		if (mLink != null) {
			TextView link = text(mLink, 14, Color.rgb(0, 162, 232));
			link.setGravity(Gravity.RIGHT);
			link.setOnClickListener(click(mLinkClick));
			view.addView(link);
		}
		//按钮: 左边确定, 右边取消
		LinearLayout buts = new LinearLayout(mContext);
		buts.addView(button(mYes, mYesClick), new LinearLayout.LayoutParams(0, dp2px(44), 1));
		buts.addView(button(mNo, mNoClick), new LinearLayout.LayoutParams(0, dp2px(44), 1));
		view.addView(buts);
		return view;
	}

	@Override
	public void setUiBeforShow() {
	}

	private TextView text(String s, int sp, int color) {
		TextView tv = new TextView(mContext);
		tv.setText(s);
		tv.setTextSize(sp);
		tv.setTextColor(color);
		tv.setPadding(dp2px(16), dp2px(10), dp2px(16), dp2px(6));
		return tv;
	}

	private Button button(String s, View.OnClickListener l) {
		Button but = new Button(mContext);
		but.setText(s);
		but.setOnClickListener(click(l));
		return but;
	}

	//没有事件的按钮只关闭对话框
	private View.OnClickListener click(View.OnClickListener l) {
		if (l != null)
			return l;
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
	}
}
