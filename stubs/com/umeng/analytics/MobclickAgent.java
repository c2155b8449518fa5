/*
 * Stand-in for Umeng analytics' MobclickAgent (the Umeng SDK is not served): the calls the app
 * makes do nothing.
 */
package com.umeng.analytics;

public class MobclickAgent {
	//友盟统计: 退出登录
	public static void onProfileSignOff() {
	}
}
