/*
 * One installed app as closeBackgroundApp lists it: icon, name, package and the memory it holds (MB).
 */
package com.my.tool;

import android.graphics.drawable.Drawable;

public class AppEntity {
	private Drawable appIcon;// 图标
	private String appName;// 程序名
	private String packageName;// 包名
	private double memorySize;// 占用内存(MB)

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public double getMemorySize() {
		return memorySize;
	}

	public void setMemorySize(double memorySize) {
		this.memorySize = memorySize;
	}
}
