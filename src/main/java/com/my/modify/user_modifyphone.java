/*
 * 修改手机号: user_phone's screen with its own title and the bound number as the hint.
 */
package com.my.modify;

import android.os.Bundle;
import android.widget.TextView;

import com.my.login.login_save;
import com.zaldetec.child.R;

public class user_modifyphone extends user_phone {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title)).setText("修改手机号");
		mEdit.setHint(login_save.getPhoneNum(this));
	}
}
