/*
 * Runs a plugin packaged as an apk or dex file by loading the class com.zaldetec.plugin with a
 * DexClassLoader and invoking its static Main(Context, String), then returns the String result.
 * Successful runs are cached in a static map keyed by path plus last-modified time, so an
 * unchanged file reuses its Method while an edited file gets a fresh loader. Errors return an
 * empty string and set mErr, which call clears at the start.
 */
package com.zaldetec;

import android.content.Context;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.zaldetec.Util.Util;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class invoke {

	private Context mContext = null;
	public String mErr = "";

	/**
	 * Shared by all instances; a key looks like "/x/p.apk-12345", the path followed by the file's
	 * modification time.
	 */
	static Map<String, loadClass> loadMap = new HashMap<String, loadClass>();

	public String call(String apk_path, String sMsgs) {
		mErr = "";

		mContext = Ones.context;
		System.out.println("----------调用java类:" + apk_path + ",参数:" + sMsgs);
		if (mContext == null) {
			mErr = "错误:无法获取到当前进程上下文!";
			return "";
		}
		if (!MyFileHoop.isExists(apk_path)) {
			mErr = "错误:无法找到apk文件:" + apk_path;
			return "";
		}
		long endEditTime = MyFileHoop.getFileLastModified(apk_path);

		try {
			if (loadMap.containsKey(apk_path + "-" + endEditTime)) {
				loadClass lc = loadMap.get(apk_path + "-" + endEditTime);

				// Checks the file's timestamp again before reusing the cached Method; a cached
				// Main that returns null yields "", the same as a fresh run.
				if (lc.fileEndTime == new File(apk_path).lastModified()) {
					String fh = (String) lc.method.invoke(null, mContext, sMsgs);
					System.out.println("-----------执行java类返回2:" + fh);

					if (fh == null) {

						return "";
					} else {
						return fh;
					}
				}
			}

			String nfilePath = null;
			// When Util.getAndroidVersion() is below 50, a file without the .apk extension is
			// copied next to itself with the extension replaced or appended, so /a/b/p.dex becomes
			// /a/b/p.apk and /a/b/p becomes /a/b/p.apk. A path with no slash is loaded as is.
			if (Util.getAndroidVersion() < 50) {// 低版本系统下把非.apk文件复制成.apk文件再加载
				if (!apk_path.endsWith(".apk")) {
					int po = apk_path.lastIndexOf("/");
					String fn = apk_path.substring(po + 1);
					int p = fn.lastIndexOf(".");
					if (po != -1) {
						if (p != -1) {
							nfilePath = apk_path.substring(0, po + 1) + fn.substring(0, p) + ".apk";

							MyFileHoop.copyFile(apk_path, nfilePath);
						} else {
							nfilePath = apk_path + ".apk";

							MyFileHoop.copyFile(apk_path, nfilePath);
						}
					}
				}
			}

			// Optimized dex goes to the app-private dex directory, and the app's own class loader
			// is the parent, so plugin code can resolve host classes.
			File dexOutputDir = mContext.getDir("dex", 0);
			DexClassLoader classloader = null;
			{
				if (classloader == null) {

					if (nfilePath == null) {
						classloader = new DexClassLoader(apk_path, dexOutputDir.getAbsolutePath(), null,
								mContext.getClassLoader());
					} else {

						classloader = new DexClassLoader(nfilePath, dexOutputDir.getAbsolutePath(), null,
								mContext.getClassLoader());
					}

				}
			}

			Class initializzzzzzz = classloader.loadClass("com.zaldetec.plugin"); // 找到apk包下面的类，注意包名
			Method aa = initializzzzzzz.getDeclaredMethod("Main", Context.class, String.class);// 通过反射获取指定的方法
			String fh = (String) aa.invoke(null, mContext, sMsgs);
			System.out.println("-----------执行java类返回:" + fh);

			// A null result returns "" before anything is cached, so a plugin whose Main returns
			// null is loaded again with a new class loader on every call.
			if (fh == null) {
				return "";
			}

			loadClass lc = new loadClass();
			lc.dexClassLoader = classloader;
			lc.method = aa;
			lc.fileEndTime = new File(apk_path).lastModified();
			// The key uses the timestamp read before loading, while fileEndTime is read
			// afterwards, so a file that changed in between fails the check at the next call.
			loadMap.put(apk_path + "-" + endEditTime, lc);

			return fh;

		} catch (ClassNotFoundException e) {
			mErr = "错误:apk文件无法找到类com.zaldetec.plugin";
			e.printStackTrace();

		} catch (NoSuchMethodException e) {
			mErr = "错误:com.zaldetec.plugin类中未实现Main(Context context,String params)方法";

			e.printStackTrace();
		} catch (IllegalAccessException e) {
			mErr = "错误:调用Main方法异常1!";

			e.printStackTrace();
		} catch (InvocationTargetException e) {
			// Exceptions thrown inside the plugin's Main arrive here, and their toString is
			// appended to mErr.
			mErr = "错误:调用Main方法异常2!\n" + e.toString();

			e.printStackTrace();
		}

		return "";
	}

}
