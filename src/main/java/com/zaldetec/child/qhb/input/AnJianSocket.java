/*
 * 按键服务 of the accessibility mode. The key server itself is the engine's device side (guagua's
 * input server, whose state checkInputServer reports); startServer starts the app's accessibility
 * service class, as the check page does for its 按键服务 row.
 */
package com.zaldetec.child.qhb.input;

import android.content.Context;
import android.content.Intent;

import com.zaldetec.child.qhb.testTouchClick;

public class AnJianSocket {

	public static void startServer(Context context) {
		try {
			Intent intent = new Intent();
			intent.setClass(context, testTouchClick.class);
			context.startService(intent);
		} catch (Throwable e) {
			System.out.println("启动按键服务失败:" + e.toString());
		}
	}
}
