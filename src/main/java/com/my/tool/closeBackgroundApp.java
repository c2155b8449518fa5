/*
 * Kills the background processes of every installed non-system app other than this one, then
 * toasts a summary. closeAll chooses a listing method by Util.getAndroidVersion(), calls closeApp
 * for each package in turn, and adds up the memory sizes the entries report. The older listing
 * pairs running processes with installed apps and measures each one's memory. The newer listing
 * returns all installed packages and sets no memory size. Both static fields are overwritten on
 * every call.
 */
package com.my.tool;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.zaldetec.Util.Util;

import java.util.ArrayList;
import java.util.List;

public class closeBackgroundApp {

	static Context mContext;// 上下文
	static ActivityManager mAm;// 进程管理器

	public static void closeAll(Context context) {// 清理全部后台
		mContext = context;

		List<AppEntity> result = null;
		// Below 50 only running processes are targeted; otherwise every installed non-system
		// package is, whether it is running or not.
		if (Util.getAndroidVersion() < 50) {
			result = getAndroidProcess4(mContext);
		} else {
			result = getAndroidProcess7(mContext);
		}
		// Only the older listing returns null, when no running processes are reported; nothing is
		// killed or toasted then.
		if (result == null)
			return;

		double now = 0;// 已释放的内存总量
		int whiteApps = 0; // 白名单程序个数
		for (int i = 0; i < result.size(); i++) {
			AppEntity ent = result.get(i);
			System.out.println("-----------:" + ent.getPackageName());
			closeApp(mContext, ent.getPackageName());

			now += ent.getMemorySize();
		}
		// A positive sum reports the megabytes freed; a zero sum, as with entries that carry no
		// memory size, shows the plain success message.
		if (now > 0)
			Util.toastMsg("共释放内存:" + now + "MB" + "\n忽略白名单:" + whiteApps + "个", -3000);
		else
			Util.toastMsg("清理内存成功!", -3000);
	}

	public static void closeApp(Context context, String pkgName) {
		System.out.println("关闭包:" + pkgName);
		mAm = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The call returns no status, so closeAll cannot tell whether anything was actually
		// killed.
		mAm.killBackgroundProcesses(pkgName);

	}

	public static List<AppEntity> getAndroidProcess4(Context context) {
		List<AppEntity> resule = new ArrayList<AppEntity>();// 要返回的数值
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);// 获得活动管理器
		PackageManager pm = context.getPackageManager();// 获得包管理器
		AppUtils proutils = new AppUtils(context);// 获得应用程序工具类实例
		// 得到进程管理；类
		ActivityManager mAm = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<RunningAppProcessInfo> listInfo = mAm.getRunningAppProcesses();// 获得后台程序列表

		// A null or empty process list yields null instead of an empty list, which closeAll treats
		// as nothing to do.
		if (listInfo == null || listInfo.isEmpty() || listInfo.size() == 0) {
			return null;
		}
		for (RunningAppProcessInfo info : listInfo) {
			// The running process name is matched against installed apps' processName; unmatched
			// processes, this app itself and system apps are skipped.
			ApplicationInfo app = proutils.getApplicationInfo(info.processName);// 获得appinfo根据进程名

			// 如果安装列表中没有这个app，或者是系统程序，则跳过
			if (app == null || context.getPackageName().equals(app.packageName)
					|| (app.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
				continue;
			}
			AppEntity ent = new AppEntity();
			ent.setAppIcon(app.loadIcon(pm)); // 获得图标
			ent.setAppName(app.loadLabel(pm).toString()); // 获得程序名
			ent.setPackageName(app.packageName);// 获得包名字
			int[] myMempid = new int[] { info.pid };
			Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(myMempid);// 获得app的内存情况

			// 把得到的结果放到list里面

			double memSize = memoryInfo[0].dalvikPrivateDirty / 1024.0;
			// dalvikPrivateDirty is in kilobytes, so dividing by 1024 gives MB, and the int cast
			// truncates to two decimals, e.g. 1000 kB → 0.9765625 → 97 → 0.97.
			int temp = (int) (memSize * 100);
			memSize = temp / 100.0;
			ent.setMemorySize(memSize);

			resule.add(ent);
		}

		return resule;
	}

	public static List<AppEntity> getAndroidProcess7(Context context) {
		System.out.println("-------------:getAndroidProcess7");
		List<AppEntity> resule = new ArrayList<AppEntity>();// 要返回的数值
		// A null context or package manager yields an empty list rather than null, so closeAll
		// goes on and shows the plain success toast.
		if (context == null) {
			System.out
					.println("-------------:getAndroidProcess7--mContext=null");
			return resule;
		} else if (context.getPackageManager() == null) {
			System.out
					.println("-------------:getAndroidProcess7--mContext.getPackageManager=null");
			return resule;
		}
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			AppEntity tmpInfo = new AppEntity();
			PackageInfo packageInfo = packages.get(i);
			// Without application info the FLAG_SYSTEM test cannot be made, so such packages are
			// skipped.
			if (packageInfo.applicationInfo == null) {
				continue;
			}
			// 如果安装列表中没有這個app，或者是系统程序，则跳过
			if (context.getPackageName().equals(packageInfo.packageName)
					|| (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
				continue;
			}

			tmpInfo.setPackageName(packageInfo.packageName);
			tmpInfo.setAppName(packageInfo.applicationInfo.loadLabel(
					context.getPackageManager()).toString());
			tmpInfo.setAppIcon(packageInfo.applicationInfo.loadIcon(context
					.getPackageManager()));
			resule.add(tmpInfo);

		}
		return resule;
	}

}
