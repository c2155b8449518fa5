/*
 * Fires an edit box's focus-gained or focus-lost plugin: the view id is matched against type 4
 * controls in myUI, and the name read from getFocus or loseFocus goes to myEventRun.run when it is
 * not empty.
 */
package com.zaldetec.UI;

import android.view.View;

// 事件: 文本框获得焦点或失去
public class myEventTextFocusChange implements View.OnFocusChangeListener {

	private myUI mMyUI;

	public myEventTextFocusChange(myUI myui) {
		mMyUI = myui;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Relies on the Android view id being equal to the myView id of the control.
		int id = v.getId();

		String cjName;
		if (hasFocus) {
			cjName = getFocusEvent(id);
		} else {
			cjName = loseFocusEvent(id);
		}

		if (cjName.length() > 0) {
			myEventRun.run(cjName, id);
		}

	}

	// 编辑框(类型4)获得焦点事件
	private String getFocusEvent(int id) {

		for (int i = 0; i < mMyUI.views.length; i++) {
			myView mview = (myView) mMyUI.viewPro[i];
			if (mview != null && mview.id == id
					&& mMyUI.viewType[i] == 4) {
				myEdit et = (myEdit) mMyUI.viewPro[i];
				return et.getFocus;
			}

		}
		return "";
	}

	// 编辑框(类型4)失去焦点事件
	private String loseFocusEvent(int id) {
		for (int i = 0; i < mMyUI.views.length; i++) {
			myView mview = (myView) mMyUI.viewPro[i];
			if (mview != null && mview.id == id
					&& mMyUI.viewType[i] == 4) {
				myEdit et = (myEdit) mMyUI.viewPro[i];
				return et.loseFocus;
			}
		}
		return "";
	}
}
