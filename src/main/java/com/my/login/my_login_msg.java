/*
 * 帐号信息: shows the logged-in account as login_save holds it (account, nickname, id, phone, QQ,
 * peas). Opened from the user panel's name while logged in.
 */
package com.my.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldetec.child.R;

public class my_login_msg extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_msg);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setText("帐号:" + login_save.getUsername(this)
				+ "\n昵称:" + login_save.getNickname(this)
				+ "\nID:" + login_save.getID(this)
				+ "\n手机号:" + login_save.getPhoneNum(this)
				+ "\nQQ:" + login_save.getQQ(this)
				+ "\n豆豆:" + login_save.getPeasNum(this));
	}
}
