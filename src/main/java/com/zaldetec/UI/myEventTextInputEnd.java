/*
 * Editor-action listener that only logs: it consumes the Done action by returning true and leaves
 * every other action to default handling.
 */
package com.zaldetec.UI;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class myEventTextInputEnd implements TextView.OnEditorActionListener {

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (actionId == EditorInfo.IME_ACTION_DONE) {
			System.out.println("1111111111:end");
			return true;
		}
		System.out.println("1111111111:input");
		return false;
	}

}
