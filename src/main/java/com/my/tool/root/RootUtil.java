/*
 * Floating window permission checks for the environment check page: the floating-window switch
 * (the app op that security centres turn on and off) and "display over other apps".
 */
package com.my.tool.root;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

public class RootUtil {

	//悬浮窗开关(AppOps)没有被关闭
	public static boolean checkFloatingWindow(Context context) {
		if (Build.VERSION.SDK_INT < 23)
			return true;
		try {
			AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			int mode = ops.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
					Process.myUid(), context.getPackageName());
			return mode != AppOpsManager.MODE_IGNORED && mode != AppOpsManager.MODE_ERRORED;
		} catch (Throwable e) {
			return false;
		}
	}

	//允许在其它应用上层显示
	public static boolean checkShowAppUpper(Context context) {
		if (Build.VERSION.SDK_INT < 23)
			return true;
		return Settings.canDrawOverlays(context);
	}
}
