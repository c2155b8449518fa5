/*
 * The app's accessibility service (无障碍模式). While it is connected mHander is set (the check page
 * reads null as "not connected") and WirelessDebugAuto can drive the Settings app through it.
 */
package com.zaldetec.child.qhb;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;

import com.zaldetec.shizuku.ui.WirelessDebugAuto;

public class testTouchClick extends AccessibilityService {
	//主线程Handler, null表示无障碍服务未连接
	public static Handler mHander = null;

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		mHander = new Handler();
		WirelessDebugAuto.attach(this);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
	}

	@Override
	public void onInterrupt() {
	}

	@Override
	public boolean onUnbind(Intent intent) {
		mHander = null;
		WirelessDebugAuto.attach(null);
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		mHander = null;
		WirelessDebugAuto.attach(null);
		super.onDestroy();
	}
}
