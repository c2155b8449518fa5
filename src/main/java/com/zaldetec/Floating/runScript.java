/*
 * Runs the project's script through the engine (guagua) and reports the run state to the floating
 * button. runScriptStart first asks the server for a newer version; when there is one that the user
 * has not declined, the panel asks (FloatingInterface1 code 6) and its buttons call startRun. startRun
 * updates when asked (a failed update is reported with code 7 and the run goes on), shows the running
 * state (code 5), and blocks in the engine until the script ends or is stopped; then the button goes
 * back to the stopped state. stop and pause stop the engine at once; pause also remembers to continue.
 */
package com.zaldetec.Floating;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.init.initSetting;
import com.my.update.update;
import com.zaldetec.UI.myEventClick;
import com.zaldetec.UI.myUIParam;
import com.zaldetec.Util.Util;
import com.zaldetec.kaifaban.guagua.guagua;

public class runScript {
	public static boolean mRunOnline = false;//脚本正在运行
	public static boolean mPauseState = false;//脚本被暂停,等待继续
	private static guagua gg = new guagua();
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	//正在运行的线程; stop/pause/runEnd 后为null, 引擎晚些返回时不再改状态
	private static volatile Thread mRunThread = null;

	//开始运行: update=true 时不询问直接更新后运行
	public static void runScriptStart(final boolean update) {
		if (mRunOnline) return;//已在运行
		mRunOnline = true;//检查版本和更新期间也视为运行中
		mPauseState = false;
		new Thread() {
			@Override
			public void run() {
				if (!update && askUpdate()) {
					mRunOnline = false;
					return;//由更新提示窗的按钮继续
				}
				startRun(update);
			}
		}.start();
	}

	//运行脚本(工作线程): bUpdate=true 先更新脚本
	public static void startRun(boolean bUpdate) {
		if (bUpdate) {
			if (update.updateScript(Util.getScriptAdmin(Ones.gcName), Ones.gcName)) {
				Message msg = FloatingView.mHandler.obtainMessage();
				msg.arg1 = 2;//按新界面重建悬浮窗
				msg.obj = myUIParam.viewMainPath;
				FloatingView.mHandler.sendMessage(msg);
			} else {
				post(7, "脚本:" + Ones.gcName + "更新失败");
			}
		}
		String gcName = Ones.gcName;
		if (Ones.debugGCName.length() > 0) gcName = Ones.debugGCName;//当前正在调试的工程
		String admin = Util.getScriptAdmin(gcName);
		if (admin == null) admin = "";
		initSetting.scriptWindow = MyFileHoop.readFile(Ones.scriptRootPath + "/工程文件/" + gcName + "/脚本运行在.txt").split("\r?\n")[0];//首行为允许运行的应用

		mRunThread = Thread.currentThread();
		mRunOnline = true;
		post(5, null);//悬浮按钮显示运行状态
		//引擎运行主脚本, 脚本结束或被停止时返回
		gg.runEventEx(Ones.scriptRootPath + "/工程文件/" + gcName + "/" + gcName + ".gc", admin, gcName, "");
		if (mRunThread == Thread.currentThread()) {
			runEnd();
			showRunStop();
		}
	}

	//停止运行
	public static void stop() {
		mPauseState = false;
		gg.stopRun(0);
		runEnd();
		showRunStop();
	}

	//暂停: 停止引擎, runScriptStart 时继续
	public static void pause() {
		stop();
		mPauseState = true;
	}

	//本次运行结束
	public static void runEnd() {
		mRunThread = null;
		mRunOnline = false;
	}

	//有新版本且未选择不更新此版本时, 由悬浮窗询问是否更新
	private static boolean askUpdate() {
		if (!update.checkUpdateMaxVersion(Util.getScriptAdmin(Ones.gcName), Ones.gcName)) return false;
		String mbbh = MyFileHoop.readFile(Ones.scriptRootPath + "/工程文件/" + Ones.gcName + "-服务器最大版本号.txt");
		if (Util.isAllNum(mbbh) && new Integer(mbbh) == Ones.noUpdate) return false;
		return post(6, "服务器版本:" + mbbh + "\n是否更新后运行?");
	}

	//发给悬浮窗界面 FloatingInterface1.msgHandler, 没有界面时返回false
	private static boolean post(int code, Object obj) {
		FloatingInterface bw = FloatingShow.bigWindow;
		if (bw == null || bw.interface1 == null) return false;
		Message msg = bw.interface1.msgHandler.obtainMessage();
		msg.arg1 = code;
		msg.obj = obj;
		bw.interface1.msgHandler.sendMessage(msg);
		return true;
	}

	//悬浮按钮回到停止状态(主线程)
	private static void showRunStop() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (FloatingShow.smallWindow != null)
					myEventClick.setRunStop();
			}
		});
	}
}
