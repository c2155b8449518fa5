/*
 * Runs an edit box's text-changed plugin after each edit: the listener's stored id is looked up in
 * myUI, and a non-empty textChangeEvent name is passed to myEventRun.run.
 */
package com.zaldetec.UI;

import android.text.Editable;
import android.text.TextWatcher;

// 事件: 文本内容改变
public class myEventTextChange implements TextWatcher {

	private myUI mMyUI;
	private int mId;

	public myEventTextChange(myUI myui, int id) {
		mMyUI = myui;
		mId = id;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable editable) {

		String cjName = getTextChangeEvent(mId);
		if (cjName.length() > 0) {
			myEventRun.run(cjName, mId);
		}

	}

	// 查找编辑框(类型4)的文本改变事件
	private String getTextChangeEvent(int id) {

		// Loops to views.length but indexes viewPro and viewType, so the three arrays must line
		// up; a match needs type 4, and an empty result means no event.
		for (int i = 0; i < mMyUI.views.length; i++) {
			myView mview = (myView) mMyUI.viewPro[i];
			if (mview != null && mview.id == id
					&& mMyUI.viewType[i] == 4) {
				myEdit edit = (myEdit) mMyUI.viewPro[i];
				return edit.textChangeEvent;
			}

		}
		return "";
	}
}
