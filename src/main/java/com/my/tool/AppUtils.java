/*
 * Keeps a one-time snapshot of installed applications taken at construction and answers lookups by
 * scanning it in order, so later installs or removals go unseen until a new instance is built.
 */
package com.my.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Iterator;
import java.util.List;

public class AppUtils {

	private List<ApplicationInfo> appList; // 获取所有应用
	public AppUtils(Context context) {
		
		PackageManager pm = context.getPackageManager();
		appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	}

	public ApplicationInfo getApplicationInfo(String pkgName) {
		if (pkgName == null)
			return null;
		Iterator<ApplicationInfo> iterator = appList.iterator();
		while (iterator.hasNext()) {
			ApplicationInfo appinfo = iterator.next();
			// Compares against each app's processName, not its packageName; a null name or no
			// match returns null.
			if (pkgName.equals(appinfo.processName))
				return appinfo;
		}
		return null;
	}
}
