/*
 * Spinner of the script UI. Style 0 keeps the system look; a style above 0 clears the background
 * and draws a border in the rect colour and, in the right padding myUI leaves, a filled triangle
 * (style 1) or an arrow (style 2).
 */
package com.zaldetec.UI.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.Spinner;

public class myComboView extends Spinner {
	private int mStyle=0; //样式模版
	private int mRectColor=Color.rgb(200, 200, 200); //边框色
	private int mSanJiaoColor=Color.rgb(127, 127, 127); //右侧三角色
	private int mJianTouColor=Color.rgb(127, 127, 127); //右侧箭头色
	private Paint mPaint=new Paint();
	
	public myComboView(Context context) {
		super(context, Spinner.MODE_DROPDOWN); //悬浮窗里不能弹对话框,用下拉方式
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2);
	}
	
	//设置样式: 0系统样式 1边框+三角 2边框+箭头
	public void setStyle(int style){
		mStyle=style;
		if(style>0){ setBackgroundColor(Color.TRANSPARENT); }
		invalidate();
	}
	
	public void setRectColor(int color){
		mRectColor=color;
		invalidate();
	}
	
	public void setSanJiaoColor(int color){
		mSanJiaoColor=color;
		invalidate();
	}
	
	public void setJianTouColor(int color){
		mJianTouColor=color;
		invalidate();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(mStyle<=0) return;
		int w=getWidth(), h=getHeight();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mRectColor);
		canvas.drawRect(1, 1, w-1, h-1, mPaint);
		// The mark sits in the middle of the right padding.
		float cx=w-getPaddingRight()/2f, cy=h/2f;
		float s=Math.min(getPaddingRight(), h)/4f;
		Path p=new Path();
		p.moveTo(cx-s, cy-s/2);
		p.lineTo(cx, cy+s/2);
		p.lineTo(cx+s, cy-s/2);
		if(mStyle==1){
			p.close();
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mSanJiaoColor);
		}else{
			mPaint.setColor(mJianTouColor);
		}
		canvas.drawPath(p, mPaint);
	}
}
