/*
 * Receives initDoDown's download progress and finished file, like the download panel does:
 * the progress is shown as a toast and the finished package is installed.
 */
package com.zaldetec.doTool;

import com.my.init.initGuaGuaDown;
import com.zaldetec.Util.Util;

public class do_tool {
	static int mProgress = -1;	//上次显示的进度

	//显示下载进度
	public static void setDownProgress(int i){
		if(i == mProgress) return;
		mProgress = i;
		Util.toastMsg("下载进度：" + i + "%", -9999);
	}

	//下载完成,安装
	public static void setDownOk(String path){
		mProgress = -1;
		initGuaGuaDown.install(path);
	}
}
