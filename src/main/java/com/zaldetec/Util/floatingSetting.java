/*
 * Opens a floating window permission page: the phone maker's own page where there is one
 * (OpenPermissino), or the system's overlay permission page (openSetting).
 */
package com.zaldetec.Util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class floatingSetting {

	//打开厂商的悬浮窗权限页, 没有对应界面返回false
	public boolean OpenPermissino(Context context) {
		String brand = Build.MANUFACTURER.toLowerCase();
		Intent intent = new Intent();
		if (brand.contains("xiaomi")) {
			intent.setAction("miui.intent.action.APP_PERM_EDITOR");
			intent.putExtra("extra_pkgname", context.getPackageName());
		} else if (brand.contains("meizu")) {
			intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
			intent.putExtra("packageName", context.getPackageName());
		} else if (brand.contains("huawei")) {
			intent.setClassName("com.huawei.systemmanager",
					"com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
		} else if (brand.contains("oppo")) {
			intent.setClassName("com.coloros.safecenter",
					"com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
		} else
			return false;
		if (context.getPackageManager().resolveActivity(intent, 0) == null)
			return false;
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	//系统默认的悬浮窗权限页
	public void openSetting(Context context) {
		Intent intent;
		if (Build.VERSION.SDK_INT >= 23)
			intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + context.getPackageName()));
		else
			intent = Util.getAppDetailSettingIntent(context, context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
