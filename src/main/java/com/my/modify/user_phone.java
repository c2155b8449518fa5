/*
 * 绑定手机号: the number typed (11 digits) goes to guagua.modifyPhone on a worker thread; result 1
 * saves it through login_save and closes the screen, any other code is shown. Uses user_qq's
 * layout. user_modifyphone is the same screen for changing a bound number.
 */
package com.my.modify;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.my.login.login_save;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;
import com.zaldetec.kaifaban.guagua.guagua;

public class user_phone extends Activity {
	protected EditText mEdit;
	String mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_msg_qq);
		((TextView) findViewById(R.id.title)).setText("绑定手机号");
		mEdit = (EditText) findViewById(R.id.edit);
		mEdit.setHint("请输入手机号");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.but_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPhone = mEdit.getText().toString();
				if (mPhone.length() != 11 || !Util.isAllNum(mPhone)) {
					Toast.makeText(user_phone.this, "请输入11位手机号!", Toast.LENGTH_LONG).show();
					return;
				}
				final String phone = mPhone;
				new Thread() {
					public void run() {
						int fh = new guagua().modifyPhone(login_save.getID(user_phone.this), phone);
						msgHandler.sendMessage(msgHandler.obtainMessage(1, fh, 0, phone));
					}
				}.start();
			}
		});
	}

	final Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				login_save.setPhoneNum(user_phone.this, (String) msg.obj);
				Toast.makeText(user_phone.this, "修改成功!", Toast.LENGTH_LONG).show();
				finish();
			} else
				Toast.makeText(user_phone.this, "修改手机号失败:" + msg.arg1, Toast.LENGTH_LONG).show();
		}
	};
}
