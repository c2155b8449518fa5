package com.zaldetec.child;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.zaldetec.Floating.runScript;
import com.zaldetec.Util.Util;

public class MyBroadcastReceiver extends BroadcastReceiver {
	public static final String TAG = "MyBroadcastReceiver";
	private static int mDown = 0;
	private static long lastDownTime = 0; // 首次按下时间

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		int prevVal = bundle.getInt("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE");
		int curVal = bundle.getInt("android.media.EXTRA_VOLUME_STREAM_VALUE");

		if (!MyFileHoop.readFile(
				Ones.sdFilePath + "/工程文件/用户配置/音量控制.txt").equals("yes")) {
			return;
		}

		if (curVal > prevVal) {
			mDown = 0;
			// 调高音量
			if (Util.getMsecTime() - lastDownTime > 1000
					&& !runScript.mRunOnline) {
				lastDownTime = Util.getMsecTime();
				Util.toastMsg("脚本开始运行!");
				runScript.runScriptStart(false);
			}
		} else if (curVal < prevVal) {
			mDown = 0;

			// 调低音量
			if (Util.getMsecTime() - lastDownTime > 1000) {
				lastDownTime = Util.getMsecTime();
				Util.toastMsg("脚本停止运行!");
				runScript.stop();
			}
		} else {
			// 音量未变化：已在最低或最高音量
			if (curVal == 0 && prevVal == 0) {
				mDown++;
				if (mDown > 1 && Util.getMsecTime() - lastDownTime > 1000) {
					lastDownTime = Util.getMsecTime();
					mDown = 0;
					Util.toastMsg("脚本停止运行!");
					runScript.stop();
				}
			} else {
				mDown++;
				if (mDown > 1 && Util.getMsecTime() - lastDownTime > 1000
						&& !runScript.mRunOnline) {
					lastDownTime = Util.getMsecTime();
					mDown = 0;
					Util.toastMsg("脚本开始运行!");
					runScript.runScriptStart(false);
				}
			}
		}
	}
}
