/*
 * The app's private folders, and copies of files or folders bundled in the APK's assets out to
 * a path on the device.
 */
package com.my.file;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class srcCopyToData {

	//应用私有目录
	public static String getAppPrivateDir(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	//应用私有动态库目录
	public static String getAppPrivateLibs(Context context) {
		return context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
	}

	//从assets拷贝文件或文件夹到目标路径
	public static void copyFilesFassets(Context context, String oldPath, String newPath) {
		try {
			String[] names = context.getAssets().list(oldPath);
			if (names != null && names.length > 0) {
				new File(newPath).mkdirs();
				for (String name : names) {
					copyFilesFassets(context, oldPath + "/" + name, newPath + "/" + name);
				}
			} else {
				copyBigDataToSD(context, oldPath, newPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//从assets拷贝一个文件到目标路径
	public static void copyBigDataToSD(Context context, String assetName, String strOutFileName) {
		File parent = new File(strOutFileName).getParentFile();
		if (parent != null) parent.mkdirs();
		boolean started = false;
		try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(strOutFileName)) {
			started = true;
			copyFile.copyStream(in, out);
		} catch (Exception e) {
			e.printStackTrace();
			if (started) new File(strOutFileName).delete();
		}
	}
}
