/*
 * The window of one image popup a script opens (FloatingShow.createPopupImageWindow): a title line
 * over the image file. The by-id calls of popupImage restyle it, change its transparency or give it
 * a touch event that runs a plugin. Those calls come from the script's thread, so each change is
 * posted to the main looper.
 */
package com.zaldetec.Floating;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetec.UI.myEventRun;
import com.zaldetec.UI.myUIParam;
import com.zaldetec.UI.myView;
import com.zaldetec.Util.Util;

public class FloatingPopupImage extends LinearLayout {
	private static Handler mMainHandler = new Handler(Looper.getMainLooper());
	private int mId;							//脚本指定的ID
	private TextView mTitle;					//标题
	private ImageView mImage;					//图片
	//触摸事件:类型同myEventTouch(1=移动,2=按下,3=抬起,4=单击),0为无事件
	private int mEventType = 0;
	private String mPluginName = "";
	private float xDownInScreen;
	private float yDownInScreen;

	public FloatingPopupImage(Context context, String imagePath, int id, WindowManager.LayoutParams params) {
		super(context);
		mId = id;
		setOrientation(LinearLayout.VERTICAL);
		mTitle = new TextView(context);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setVisibility(GONE);//有标题才显示
		addView(mTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mImage = new ImageView(context);
		mImage.setScaleType(ImageView.ScaleType.FIT_XY);
		//路径规则同控件图片
		mImage.setImageBitmap(BitmapFactory.decodeFile(new myView().upDatePath(imagePath)));
		addView(mImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	}

	//弹窗事件:设置后窗口可触摸,类型0取消事件
	public void setEvent(final WindowManager.LayoutParams params, final int eventType, final String pluginName) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mEventType = eventType;
				mPluginName = pluginName;
				if (eventType > 0 && pluginName.length() > 0)
					params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
				else
					params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
				FloatingShow.getWindowManager(getContext()).updateViewLayout(FloatingPopupImage.this, params);
			}
		});
	}

	//底色:RGB(r,g,b)或图片
	public void setBack(final String backImagePath) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				new myView().SetBackImage(getContext(), FloatingPopupImage.this, backImagePath);
			}
		});
	}

	public void setTitle(final String title) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mTitle.setText(title);
				mTitle.setVisibility(title.length() > 0 ? VISIBLE : GONE);
			}
		});
	}

	public void setFontSize(final int fontSize) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mTitle.setTextSize(fontSize * myUIParam.sizeZoom);
			}
		});
	}

	//字体颜色:RGB(r,g,b)
	public void setFontColor(final String fontColor) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				int color = Util.getColor(fontColor);
				if (color != 0) mTitle.setTextColor(color);
			}
		});
	}

	//透明度:百分比,0不透明,100全透明(同MyToastMsg.SetTipWindow)
	public void setTrans(final WindowManager.LayoutParams params, final int trans) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				params.alpha = (100 - trans) * 0.01f;
				FloatingShow.getWindowManager(getContext()).updateViewLayout(FloatingPopupImage.this, params);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int type = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			type = 1;
			break;
		case MotionEvent.ACTION_DOWN:
			xDownInScreen = event.getRawX();
			yDownInScreen = event.getRawY();
			type = 2;
			break;
		case MotionEvent.ACTION_UP:
			type = 3;
			//抬起位置与按下位置相同视为单击
			if (mEventType == 4 && event.getRawX() == xDownInScreen && event.getRawY() == yDownInScreen)
				type = 4;
			break;
		}
		if (type == mEventType && mPluginName.length() > 0)
			myEventRun.run(mPluginName, mId);
		return true;
	}
}
