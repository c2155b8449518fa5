/*
 * Run settings shared by the floating button: the app the script may run on.
 */
package com.my.init;

public class initSetting {
	//脚本只能运行在此应用上(首行为应用名), 空为不限制
	public static String scriptWindow = "";
}
