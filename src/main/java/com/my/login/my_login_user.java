/*
 * 登录界面: account and password go to the account server (guagua.login) on a worker thread. Its
 * login JSON is stored by login_save.saveLoginMsg, the typed account and password by saveLoginPass
 * (they fill the fields next time), and userLogin.login then shows the logged-in panel.
 * my_register_user is the same screen with another title and server call.
 */
package com.my.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Mimevex.Ones;
import com.my.init.userLogin;
import com.zaldetec.child.R;
import com.zaldetec.kaifaban.guagua.guagua;

public class my_login_user extends Activity {
	protected EditText mUser, mPass;
	String mUserName, mUserPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_user);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.but_ok).setOnClickListener(new okClick());
		mUser = (EditText) findViewById(R.id.edit);
		mPass = (EditText) findViewById(R.id.edit_pass);
		//上次登录的帐号密码
		mUser.setText(login_save.getLoginName(this));
		mPass.setText(login_save.getLoginPass(this));
	}

	//注册界面改标题
	protected void setTitleText(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
		((Button) findViewById(R.id.but_ok)).setText(title);
	}

	//向服务器登录,返回登录json或"错误..."
	protected String account(String user, String pass) {
		return new guagua().login(user, pass);
	}

	class okClick implements View.OnClickListener {
		public void onClick(View v) {
			mUserName = mUser.getText().toString();
			mUserPass = mPass.getText().toString();
			if (mUserName.equals("") || mUserPass.equals("")) {
				Toast.makeText(my_login_user.this, "请输入帐号和密码!", Toast.LENGTH_LONG).show();
				return;
			}
			final String user = mUserName, pass = mUserPass;
			new Thread() {
				public void run() {
					msgHandler.sendMessage(msgHandler.obtainMessage(1, new String[] { account(user, pass), user, pass }));
				}
			}.start();
		}
	}

	final Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			String[] reply = (String[]) msg.obj;
			String fh = reply[0];
			if (fh.startsWith("错误")) {
				Toast.makeText(my_login_user.this, fh, Toast.LENGTH_LONG).show();
				return;
			}
			login_save.saveLoginMsg(my_login_user.this, fh);
			if (!Ones.isLogin) {
				Toast.makeText(my_login_user.this, "登录信息错误!", Toast.LENGTH_LONG).show();
				return;
			}
			login_save.saveLoginPass(my_login_user.this, reply[1], reply[2]);
			userLogin.login();
			finish();
		}
	};
}
