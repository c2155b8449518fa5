/*
 * 注册界面: the login screen with its own title; the account server registers the account
 * (guagua.register) and answers with the same login JSON, so a new account is logged in at once.
 */
package com.my.register;

import android.os.Bundle;

import com.my.login.my_login_user;
import com.zaldetec.kaifaban.guagua.guagua;

public class my_register_user extends my_login_user {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("注册");
		mUser.setText("");
		mPass.setText("");
	}

	@Override
	protected String account(String user, String pass) {
		return new guagua().register(user, pass);
	}
}
