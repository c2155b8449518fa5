/*
 * Start-up of the native side's helpers. startShellService brings up the resident shell service
 * (the execmd process that shell.startCmdsProcess starts through Shizuku) on a worker thread.
 */
package com.my.init;

import com.my.tool.root.shell;

public class loadSo {

	//启动Shell常驻服务(不阻塞调用者)
	public static void startShellService() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String fh = shell.startCmdsProcess();
				System.out.println("启动Shell常驻服务:" + fh);
			}
		}).start();
	}
}
