/*
 * Maps raw touch events on generated controls to user event plugins. onTouch sorts each
 * MotionEvent into down, up or move, and derives click from it; it stores the down position for
 * click detection and asks getTouchEvent for the plugin name set for that control and action.
 * Non-empty names are started through myEventRun.run with mMyEventID. getTouchEvent may switch
 * mMyEventID to a group's id when the touched view is one of a group's pieces, so it must run
 * before the id is passed on.
 */
package com.zaldetec.UI;

import android.view.MotionEvent;
import android.view.View;

// 事件: 触摸
public class myEventTouch implements View.OnTouchListener {

	private final int touch_move = 1;
	private final int touch_down = 2;
	private final int touch_up = 3;
	private final int touch_click = 4;

	private myUI mMyUI;
	private float xDownInScreen;
	private float yDownInScreen;
	private int mMyEventID = 0; // 当前触发事件的控件ID
	/**
	 * Returned from every onTouch call; true, the default, consumes the event, and false lets the
	 * view's own handling continue.
	 */
	private boolean mOnTouchReturn = true;

	public myEventTouch(myUI myui) {
		mMyUI = myui;
	}

	public myEventTouch(myUI myui, boolean touchReturn) {
		mMyUI = myui;
		mOnTouchReturn = touchReturn;
	}

	@Override
	public boolean onTouch(View v, MotionEvent mEvent) {

		int id = v.getId();
		// Set on every event; getTouchEvent may replace it with the owning group's id before it is
		// used.
		mMyEventID = id;

		String cjName = "";
		final int actType = mEvent.getAction();
		switch (actType) {
		case MotionEvent.ACTION_DOWN: {
			// Raw screen coordinates are kept so the later up event can be compared with them
			// whatever the view's position.
			xDownInScreen = mEvent.getRawX();
			yDownInScreen = mEvent.getRawY();
			cjName = getTouchEvent(id, touch_down);
			if (cjName.length() > 0) {
				myEventRun.run(cjName, mMyEventID);
			}
		}
			break;
		case MotionEvent.ACTION_UP: {
			cjName = getTouchEvent(id, touch_up);
			if (cjName.length() > 0) {
				myEventRun.run(cjName, mMyEventID);
			}
			// 抬起位置与按下位置相同视为单击
			if (mEvent.getRawX() == xDownInScreen
					&& mEvent.getRawY() == yDownInScreen) {
				// A click needs exactly equal float coordinates, so any drift between down and up
				// fires only the up plugin; when both match, the up and click plugins both start.
				cjName = getTouchEvent(id, touch_click);
				if (cjName.length() > 0) {
					myEventRun.run(cjName, mMyEventID);
				}
			}
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			cjName = getTouchEvent(id, touch_move);
			if (cjName.length() > 0) {
				myEventRun.run(cjName, mMyEventID);
			}
		}
			break;
		default:
			break;
		}
		return mOnTouchReturn;
	}

	@SuppressWarnings("static-access")
	private String getTouchEvent(int id, int touchType) {

		// The first pass checks primary controls by type: 1 window, 2 button, 3 radio, 7 label, 8
		// check and 9 image each carry down, up, move and click names, while types 4 to 6 and
		// unknown types keep looping.
		for (int i = 0; i < mMyUI.views.length; i++) {
			myView mview = (myView) mMyUI.viewPro[i];
			if (mview == null)
				continue;
			if (mview.id == id) {
				if (mMyUI.viewType[i] == 1) {// 窗口
					myWindow mWindow = (myWindow) mMyUI.viewPro[i];
					if (touchType == touch_down)
						return mWindow.downEvent;
					if (touchType == touch_up)
						return mWindow.upEvent;
					if (touchType == touch_move)
						return mWindow.moveEvent;
					if (touchType == touch_click)
						return mWindow.clickEvent;
				} else if (mMyUI.viewType[i] == 2) {// 按钮
					myButton mButton = (myButton) mMyUI.viewPro[i];
					if (touchType == touch_down)
						return mButton.downEvent;
					if (touchType == touch_up)
						return mButton.upEvent;
					if (touchType == touch_move)
						return mButton.moveEvent;
					if (touchType == touch_click)
						return mButton.clickEvent;
				} else if (mMyUI.viewType[i] == 3) {
					myRadio mRadio = (myRadio) mMyUI.viewPro[i];
					if (touchType == touch_down)
						return mRadio.downEvent;
					if (touchType == touch_up)
						return mRadio.upEvent;
					if (touchType == touch_move)
						return mRadio.moveEvent;
					if (touchType == touch_click)
						return mRadio.clickEvent;
				} else if (mMyUI.viewType[i] == 4
						|| mMyUI.viewType[i] == 5
						|| mMyUI.viewType[i] == 6) {
					// 这些类型没有触摸事件
				} else if (mMyUI.viewType[i] == 7) { 
					myLabel label = (myLabel) mMyUI.viewPro[i];
					if (touchType == touch_down)
						return label.downEvent;
					if (touchType == touch_up)
						return label.upEvent;
					if (touchType == touch_move)
						return label.moveEvent;
					if (touchType == touch_click)
						return label.clickEvent;

				} else if (mMyUI.viewType[i] == 8) {
					myCheck mCheck = (myCheck) mMyUI.viewPro[i];
					if (touchType == touch_down)
						return mCheck.downEvent;
					if (touchType == touch_up)
						return mCheck.upEvent;
					if (touchType == touch_move)
						return mCheck.moveEvent;
					if (touchType == touch_click)
						return mCheck.clickEvent;
				}
				// 图片
				else if (mMyUI.viewType[i] == 9) {
					myImage mimage = (myImage) mMyUI.viewPro[i];
					if (touchType == touch_down)
						return mimage.downEvent;
					if (touchType == touch_up)
						return mimage.upEvent;
					if (touchType == touch_move)
						return mimage.moveEvent;
					if (touchType == touch_click)
						return mimage.clickEvent;

				}
			}
		}
		// 组合框
		for (int j = 0; j < mMyUI.mViewExNum; j++) {
			// Second pass: an id found in viewExIDs belongs to an extra view such as a group's
			// title or border. Its parent id viewExPIDs[j] finds the owning control, and for a
			// type 6 parent the group's event names and id are used.
			if (mMyUI.viewExIDs[j] == id) 
			{
				for (int k = 0; k < mMyUI.views.length; k++) {
					myView mview = (myView) mMyUI.viewPro[k];
					if (mview == null)
						continue;
					if (mMyUI.viewExPIDs[j] == mview.id) {
						if (mMyUI.viewExTypes[j] == 6) 
						{ // 当前是GROUP
							myGroup mgroup = (myGroup) mMyUI.viewPro[k];
							mMyEventID = mgroup.id;
							if (touchType == touch_down) {
								return mgroup.downEvent;
							}

							if (touchType == touch_up) {
								return mgroup.upEvent;
							}

							if (touchType == touch_move) {
								return mgroup.moveEvent;
							}

							if (touchType == touch_click) {
								return mgroup.clickEvent;
							}
						}
					}
				}
			}
		}

		// Empty means no plugin is set, and callers then start nothing.
		return "";
	}
}
