/*
 * Copies one file, or a folder with everything below it, creating the target folders.
 */
package com.my.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class copyFile {

	// 复制单个文件,返回是否成功
	public boolean CopyFile(String oldPath, String newPath) {
		File oldFile = new File(oldPath);
		if (!oldFile.isFile()) return false;
		File parent = new File(newPath).getParentFile();
		if (parent != null) parent.mkdirs();
		try (InputStream in = new FileInputStream(oldFile); OutputStream out = new FileOutputStream(newPath)) {
			copyStream(in, out);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 复制整个文件夹内容
	public void copyFolder(String oldPath, String newPath) {
		new File(newPath).mkdirs();
		String[] names = new File(oldPath).list();
		if (names == null) return;
		for (String name : names) {
			File f = new File(oldPath, name);
			if (f.isDirectory()) copyFolder(f.getPath(), newPath + "/" + name);
			else CopyFile(f.getPath(), newPath + "/" + name);
		}
	}

	public static void copyStream(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
	}
}
