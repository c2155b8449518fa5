/*
 * 支付后用保存的token重新登录: after delay ms, on its own thread, hands the saved token
 * (login_save.getTokey) back to the server facade and refreshes the stored peas count.
 */
package com.zaldetec.child;

import android.app.Activity;
import android.content.Context;

import com.my.login.login_save;
import com.zaldetec.Util.Util;
import com.zaldetec.kaifaban.guagua.guagua;

public class login_tokey {
	public static void login(Activity activity, final int delay) {
		final Context context = activity.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Util.sleep(delay);
				String tokey = login_save.getTokey(context);
				if (tokey == null || tokey.equals(""))
					return;
				guagua gg = new guagua();
				gg.settingLoginToken(tokey);
				//刷新豆豆数量,返回"数量=最大"
				String[] ss = gg.getPeasNum(login_save.getID(context)).split("=");
				if (ss.length == 2 && Util.isAllNum(ss[0]) && Util.isAllNum(ss[1])) {
					login_save.setPeasNum(context, ss[0]);
					login_save.setPeasMax(context, ss[1]);
				}
			}
		}).start();
	}
}
