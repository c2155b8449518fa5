/*
 * One installed app: its package name and its label.
 */
package com.my.setting;

public class AppInfo {
	public String packageName = "";//包名
	public String appName = "";//应用名
}
