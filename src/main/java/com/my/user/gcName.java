/*
 * Stores the project name as the entire content of 工程名.txt in the user config folder and reads it
 * back, removing a leading UTF-8 byte order mark.
 */
package com.my.user;

import com.Mimevex.Ones;
import com.my.tool.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 工程名的保存与读取,使用文本存储
 */
public class gcName {

	// 保存工程名
	public static void saveGcName(String name) {
		String path = Ones.sdFilePath + "/工程文件/用户配置/工程名.txt";
		File file = new File(path);

		String nr = name;
		try {
			// Overwrites any previous name; the folder is not created here.
			FileOutputStream oss = new FileOutputStream(file);
			byte[] buffer = nr.getBytes();
			oss.write(buffer, 0, buffer.length);
			oss.close();

		} catch (FileNotFoundException e) {
			Log.writeError("保存工程名出现异常1");
		} catch (IOException e) {
			Log.writeError("保存工程名出现异常2");
		}
		return;
	}

	// 读取工程名,跳过 UTF-8 BOM
	public static String readGcName() {
		String result = null;
		String path = Ones.sdFilePath + "/工程文件/用户配置/工程名.txt";
		File file = new File(path);
		// Returns null when the path is missing or is not a regular file, and also after a read
		// error.
		if (!file.isFile())
			return null;

		try {

			FileInputStream inout = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			inout.read(buffer, 0, (int) file.length());

			// EF BB BF is the UTF-8 byte order mark; skipping it keeps the name from starting with
			// U+FEFF.
			if (buffer.length >= 3 && buffer[0] == (byte) 0xEF
					&& buffer[1] == (byte) 0xBB && buffer[2] == (byte) 0xBF) {
				result = new String(buffer, 3, (int) file.length() - 3);
			} else
				result = new String(buffer);

			inout.close();
			return result;
		} catch (FileNotFoundException e) {
			Log.writeError("读取工程名出现异常1");
		} catch (IOException e) {
			Log.writeError("读取工程名出现异常2");
		}

		return null;
	}
}
