/*
 * Lists the apps installed on the device with their labels.
 */
package com.zaldetec.Util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.my.setting.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class getInstallApp {
	//获取所有已安装应用的包名和名字
	public static List<AppInfo> getAllApp(Context context) {
		PackageManager pm = context.getPackageManager();
		List<AppInfo> list = new ArrayList<AppInfo>();
		for (PackageInfo pi : pm.getInstalledPackages(0)) {
			AppInfo app = new AppInfo();
			app.packageName = pi.packageName;
			if (pi.applicationInfo != null)
				app.appName = pi.applicationInfo.loadLabel(pm).toString();
			list.add(app);
		}
		return list;
	}
}
