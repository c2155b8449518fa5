/*
 * A download button that fills with its progress and shows a text over it; a tap calls the
 * listener set last (pause, or go on).
 */
package com.my.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class downButton extends View {
	public interface OnProgressButtonClickListener {
		void onClickListener();
	}

	private String mText = "";
	private int mMax = 100;
	private int mProgress = 0;
	private OnProgressButtonClickListener mListener = null;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public downButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(40);
		mPaint.setTextAlign(Paint.Align.CENTER);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) mListener.onClickListener();
			}
		});
	}

	public void setText(String text) { mText = text; invalidate(); }
	public String getText() { return mText; }
	public void setTextSize(int size) { mPaint.setTextSize(size); invalidate(); }
	public void setMax(int max) { mMax = max; }
	public void setProgress(int progress) { mProgress = progress; invalidate(); }
	public void setInvalidate() { invalidate(); }
	public void setOnProgressButtonClickListener(OnProgressButtonClickListener listener) { mListener = listener; }

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(Color.rgb(200, 200, 200));//底色
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(Color.rgb(76, 175, 80));//进度
		canvas.drawRect(0, 0, getWidth() * mProgress / Math.max(1, mMax), getHeight(), mPaint);
		mPaint.setColor(Color.BLACK);
		canvas.drawText(mText, getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
	}
}
