/*
 * 对话框基类: a Dialog without a title whose view comes from onCreateView, sized to widthScale of
 * the screen width, with an optional entrance animation played when it is shown.
 */
package com.my.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
	protected Context mContext;
	private float mWidthScale = 1.0f;
	private Swing mShowAnim;
	private View mView;

	public BaseDialog(Context context) {
		super(context);
		mContext = context;
	}

	/** 创建界面 */
	public abstract View onCreateView();

	/** 显示前设置界面(监听等) */
	public abstract void setUiBeforShow();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mView = onCreateView();
		int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * mWidthScale);
		setContentView(mView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		setUiBeforShow();
	}

	@Override
	public void show() {
		super.show();
		if (mShowAnim != null && mView != null)
			mShowAnim.playOn(mView);
	}

	@SuppressWarnings("unchecked")
	public T widthScale(float widthScale) {
		mWidthScale = widthScale;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T showAnim(Swing showAnim) {
		mShowAnim = showAnim;
		return (T) this;
	}

	protected int dp2px(float dp) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
