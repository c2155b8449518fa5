/*
 * Saves the chosen region and server into 选择服务器.txt under Ones.sdFilePath and loads them back into
 * the static fields daqu and fuwuqi. Two layouts exist: "region server" separated by a space, or
 * "@region#server". Saving keeps the layout of an existing file, and the space form is used when
 * there is no file or it cannot be read. Reading picks the layout by whether the text contains a
 * space.
 */
package com.my.user;

import com.Mimevex.Ones;
import com.my.tool.log.Log;
import com.zaldetec.Util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Server {

	/**
	 * 服务器的区名
	 */
	public static String daqu;

	/**
	 * 服务器名
	 */
	public static String fuwuqi;

	/**
	 * io流,保存选择哪个服务器到内存卡中的配置文件
	 * 
	 * @param daqu
	 * @param fuwuqi
	 */
	public static void saveServerMsg(String daqu, String fuwuqi) {

		// The folder is not created here; without it nothing is written.
		File file = new File(Ones.sdFilePath + "/工程文件/用户配置");
		if (!file.exists()) {
			Util.toastMsg("保存服务器配置失败!,缺少/工程文件/用户配置-文件夹!");
			return;
		}

		file = new File(Ones.sdFilePath + "/工程文件/用户配置/选择服务器.txt");

		// 沿用已有文件的格式:含空格时用空格分隔,否则用 @大区#服务器
		boolean kongge = true;
		// kongge stays true when the file is absent or reading fails, which selects the space
		// layout.
		if (file.isFile()) {
			String s = null;

			FileInputStream inout;
			int qwe;
			try {
				qwe = (int) file.length();
				inout = new FileInputStream(file);
				byte[] buffer = new byte[qwe];
				inout.read(buffer, 0, qwe);
				inout.close();

				s = new String(buffer);

				if (s.contains(" ")) {

				} else
					kongge = false;

			} catch (FileNotFoundException e) {
				Log.writeError("读取选择服务器配置文件错误1");
			} catch (IOException e) {
				Log.writeError("读取选择服务器配置文件错误2");
			}

		}
		String nr;
		// For daqu "A" and fuwuqi "B" this writes "A B" or "@A#B".
		if (kongge)
			nr = daqu + " " + fuwuqi;
		else
			nr = "@" + daqu + "#" + fuwuqi;

		try {
			// Replaces the whole file.
			FileOutputStream oss = new FileOutputStream(file);
			byte[] buffer = nr.getBytes();
			oss.write(buffer, 0, buffer.length);
			oss.close();

		} catch (FileNotFoundException e) {
			Log.writeError("写入选择服务器配置错误1");
		} catch (IOException e) {
			Log.writeError("写入选择服务器配置错误2");
		}
		return;

	}

	/**
	 * 读取内存卡中选择服务器的配置文件
	 */
	public static void readServerMsg() {

		File file = new File(Ones.sdFilePath + "/工程文件/用户配置/选择服务器.txt");

		String msg = null;

		// A missing file leaves daqu and fuwuqi at their previous values.
		if (!file.exists())
			return;

		if (file.isFile()) {
			long qwe = file.length();

			FileInputStream inout;

			try {
				inout = new FileInputStream(file);
				byte[] buffer = new byte[(int) qwe];
				inout.read(buffer, 0, (int) qwe);

				inout.close();
				msg = new String(buffer);

				// "A B" splits into daqu "A" and fuwuqi "B", and tokens after the second are
				// ignored; "A " splits to just ["A"], so fuwuqi becomes "".
				if (msg.contains(" ")) {
					// 按照空格分解
					String[] ky = msg.split(" ");

					if (ky.length < 2) {
						daqu = ky[0];
						fuwuqi = "";
						Util.toastMsg("选择服务器.txt保存的格式有误!");
						return;
					}

					daqu = ky[0];
					fuwuqi = ky[1];

				} else {
					// 按照 @大区#服务器 格式分解
					int i1 = msg.indexOf("@");
					int i2 = msg.indexOf("#");

					if (i1 == -1 || i2 == -1) {
						Util.toastMsg("选择服务器.txt保存的格式有误!");
						return;
					}

					// For "@A#B", i1 is 0 and i2 is 2, giving daqu "A" and fuwuqi "B".
					daqu = msg.substring(i1 + 1, i2);
					fuwuqi = msg.substring(i2 + 1);
				}

			} catch (FileNotFoundException e) {
				Log.writeError("读取选择服务器配置文件错误1");
			} catch (IOException e) {
				Log.writeError("读取选择服务器配置文件错误2");
			}
		}
	}

}
