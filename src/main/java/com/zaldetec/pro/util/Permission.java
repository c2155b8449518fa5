/*
 * Permission helpers for the shell-permission page: the overlay ("display over other apps")
 * check, which can open this app's overlay settings, and the accessibility settings.
 */
package com.zaldetec.pro.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.zaldetec.Util.Util;

/** 权限检查与设置页跳转。 */
public class Permission {

	/** 悬浮窗权限没开时提示；open 为 true 时直接打开本应用的悬浮窗权限页 */
	public static void checkOpenFloatingWindow(Context context, boolean open) {
		if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context)) return;
		if (!open) {
			Toast.makeText(context, "请开启悬浮窗权限", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 打开无障碍设置（Ones.context 未设置时抛异常，由调用方兜底） */
	public static void startAccessibility() {
		Util.startAccessibility();
	}
}
