/*
 * Switches how the script service gets its device access: root/shizuku mode brings up the shell
 * command channel (execmd started through the shell server); accessibility mode needs the
 * accessibility service connected.
 */
package com.zaldetec.test;

import com.Mimevex.Ones;
import com.my.tool.root.shell;
import com.zaldetec.shizuku.ui.WirelessDebugAuto;

/** 脚本服务运行模式切换。 */
public class LocalScriptService {

	/** accessibility=false：root/shizuku 模式；返回切换是否成功 */
	public static boolean changeRootOrAccessibility(boolean accessibility) {
		if (accessibility) return WirelessDebugAuto.isAccessibilityReady(Ones.context);
		return "OK".equals(shell.startCmdsProcess());
	}
}
