/*
 * Keeps a user name and password in user.pz in the app's private directory as two lines joined by
 * CRLF, and reads them back as a two-element array.
 */
package com.my.user;

import com.Mimevex.Ones;
import com.my.file.srcCopyToData;
import com.my.tool.log.Log;
import com.zaldetec.Util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class userFile {

	// 保存用户名
	public void saveUser(String name, String pass) {
		String s = srcCopyToData.getAppPrivateDir(Ones.context);	//含密码,存应用私有目录
		File file = new File(s + "/user.pz");
		// The name must not contain "\r\n", or reading will find more than two parts.
		String msg = name + "\r\n" + pass;

		try {
			FileOutputStream oss = new FileOutputStream(file);
			byte[] buffer = msg.getBytes();
			oss.write(buffer, 0, buffer.length);
			oss.close();

		} catch (FileNotFoundException e) {
			Log.writeError("保存用户名出现异常1");
		} catch (IOException e) {
			Log.writeError("保存用户名出现异常2");
		}

	}

	// 读取用户名文件,如果出错返回为空
	public String[] readUserMsg() {
		String[] msgs = null;
		String s = srcCopyToData.getAppPrivateDir(Ones.context);
		s += "/user.pz";

		File file = new File(s);
		// null when the file does not exist.
		if (!file.isFile())
			return null;

		try {

			FileInputStream inout = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			inout.read(buffer, 0, (int) file.length());
			// split drops trailing empty strings, so "bob\r\n" (empty password) gives ["bob"],
			// which fails the length check and returns null.
			msgs = new String(buffer).split("\r\n");
			if (msgs.length != 2) {
				inout.close();
				Util.toastMsg("保存的用户名，密码格式有误!");
				return null;
			}
			inout.close();
		} catch (FileNotFoundException e) {
			Log.writeError("读取用户名出现异常1");
		} catch (IOException e) {
			Log.writeError("读取用户名出现异常2");
		}

		// null after a read error, because msgs is only assigned after a successful read.
		return msgs;
	}
}
