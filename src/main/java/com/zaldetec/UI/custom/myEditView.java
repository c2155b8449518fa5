/*
 * EditText of the script UI. Style 0 keeps the background myUI gives it; style 1 draws a border
 * in the rect colour and style 2 only a bottom line in the bottom colour, over a clear background.
 */
package com.zaldetec.UI.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.EditText;

public class myEditView extends EditText {
	private int mStyle=0; //样式模版
	private int mRectColor=Color.rgb(200, 200, 200); //边框色
	private int mBottomColor=Color.rgb(200, 200, 200); //底部线条色
	private Paint mPaint=new Paint();
	
	public myEditView(Context context) {
		super(context);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
	}
	
	//设置样式: 0系统样式 1边框 2底部线条
	public void setStyle(int style){
		mStyle=style;
		if(style>0){ setBackgroundColor(Color.TRANSPARENT); }
		invalidate();
	}
	
	public void setRectColor(int color){
		mRectColor=color;
		invalidate();
	}
	
	public void setBottomColor(int color){
		mBottomColor=color;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The canvas scrolls with the text, so the lines are drawn at the scroll offset.
		int l=getScrollX()+1, t=getScrollY()+1;
		int r=getScrollX()+getWidth()-1, b=getScrollY()+getHeight()-1;
		if(mStyle==1){
			mPaint.setColor(mRectColor);
			canvas.drawRect(l, t, r, b, mPaint);
		}else if(mStyle==2){
			mPaint.setColor(mBottomColor);
			canvas.drawLine(l, b, r, b, mPaint);
		}
	}
}
