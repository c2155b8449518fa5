/*
 * Guards a project folder under Ones.scriptRootPath by summing the byte sizes of its script,
 * variable and image config files, its .cj plugins and its .bmp and .bmg images, then comparing
 * that sum with a number stored in scriptSize.pz. saveInvariantSize must run first to record the
 * sum; scriptCheck recomputes it and passes only on an exact match.
 */
package com.my.file;

import com.Mimevex.Ones;
import com.zaldetec.Util.Util;

import java.io.File;
import java.util.List;

// 检测app配置文件的合法性
public class checkScript {

	// 保存脚本,配置文件的稳定尺寸
	public static void saveInvariantSize(String scriptName) {
		final String path = Ones.scriptRootPath + "/工程文件/" + scriptName + "/";
		final long size = getInvariantSize(scriptName);
		MyFileHoop.writeFile(path + "/scriptSize.pz", size + "", false);
	}

	// 校验脚本,配置文件是否合法
	public static boolean scriptCheck(String scriptName) {
		final String path = Ones.scriptRootPath + "/工程文件/" + scriptName + "/";
		final long size = getInvariantSize(scriptName);
		String text = MyFileHoop.readFile(path + "/scriptSize.pz");
		// Any stored text that Util.isAllNum rejects makes the check fail.
		if (Util.isAllNum(text)) {
			long l = new Long(text);
			if (l == size) {
				return true;
			}
		}
		return false;
	}

	// 脚本,配置文件的稳定长度
	private static long getInvariantSize(String scriptName) {
		long size = 0;
		final String path = Ones.scriptRootPath + "/工程文件/" + scriptName + "/";
		// A missing file counts as 0 through getFileSize, so deleting a file changes the sum just
		// as resizing one does.
		size += MyFileHoop.getFileSize(path + scriptName + ".gc");
		size += MyFileHoop.getFileSize(path + "变量信息.bl");
		size += MyFileHoop.getFileSize(path + "图片/图片配置文件.pz");
		size += getPluginSize(path + "插件");
		size += getImageSize(path + "图片");
		return size;
	}

	// 获取插件的稳定长度
	private static long getPluginSize(String path) {
		int size = 0;
		List<String> list = MyFileHoop.getFiles(path, ".cj");
		for (int i = 0; i < list.size(); i++) {
			size += MyFileHoop.getFileSize(path + "/" + list.get(i));
		}
		return size;
	}

	// 获取图片的稳定长度
	private static long getImageSize(String path) {
		int size = 0;
		File f = new File(path);
		if (!f.isDirectory()) {
			return 0;
		}
		File[] fs = f.listFiles();
		for (int i = 0; i < fs.length; i++) {
			if (fs[i].isFile()) { // 添加文件
				if (fs[i].getName().endsWith(".bmp")
						|| fs[i].getName().endsWith(".bmg")) {
					size += MyFileHoop.getFileSize(path + "/" + fs[i].getName());
				}
			} else if (fs[i].isDirectory()) { // 递归统计子文件夹
				// Image subfolders are summed recursively, while getPluginSize looks only at the
				// top level of the plugin folder.
				size += getImageSize(path + "/" + fs[i].getName());
			}
		}
		return size;
	}
}
