/*
 * Static helpers over java.io.File for splitting paths, reading and writing whole files as text,
 * keeping a line-based name=value store, listing folders, and splitting a file into numbered parts
 * and merging them back. Most methods build a File from a string path and return an empty value or
 * zero instead of throwing when the path is missing. Writes create the parent folder first, and
 * writeFile retries through writeFileA with growing pauses on IOException. The name=value methods
 * and fileSplit all go through readFile and writeFile, with one pair per CRLF-separated line.
 * fileSplit records its source's modified time and size in msg.txt so a later call can reuse parts
 * that are already finished.
 */
package com.my.file;

import com.my.tool.log.Log;
import com.zaldetec.Util.Util;
import com.zaldetec.kaifaban.guagua.guagua;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyFileHoop {

	// 根据文件路径，得到文件夹路径（输入"/my/My.doc"-->输出"/my"）
	public static String filePathToFolderPath(String FilePath) {
		// 返回文件路径的文件夹部分
		int index = FilePath.lastIndexOf("/");
		// A bare name (index -1) and a root-level path such as "/a.txt" (index 0) both give "",
		// the same result as having no folder.
		if (index == -1 || index == 0) {
			return "";
		}
		String folderPath = FilePath.substring(0, index);
		return folderPath;
	}

	public static String filePathToFileName(String FilePath) {
		// 返回文件路径中的文件名
		int index = FilePath.lastIndexOf("/");

		// With no slash the whole string is the name; a trailing slash gives "" because the
		// substring starts past the end.
		if (index == -1) {
			return FilePath;
		}
		return FilePath.substring(index + 1);
	}

	public static String filePathToName(String FilePath) {
		// 返回文件路径中的名字(没有后缀名)
		int index = FilePath.lastIndexOf("/");
		String name;
		if (index == -1) {
			name = FilePath;
		} else {
			name = FilePath.substring(index + 1);
		}
		// Only the last dot is cut, so "/my/a.b.doc" gives "a.b", and a name such as ".cfg"
		// becomes "".
		if (name.indexOf(".") != -1) { // 判断文件是否有后缀名
			name = name.substring(0, name.lastIndexOf("."));
		}
		return name;
	}

	// 读加密文件
	public static String readPassFile(String FilePath) {
		// Files that isPass marks are decoded through guagua and the bytes turned into a String
		// with the platform charset; any other file is read as plain text.
		if (isPass(FilePath)) {
			guagua gg = new guagua();
			byte[] bs = gg.readPassFile(FilePath);
			return new String(bs);
		} else {
			return readFile(FilePath);
		}
	}

	// 写加密文件
	public static void writePassFile(String FilePath, String text,
			boolean xuXie) {
		// Append mode never takes the guagua path: the text goes through plain writeFile and a
		// toast message is shown.
		if (xuXie) {
			writeFile(FilePath, text, xuXie);
			Util.toastMsg("加密文件写入不能使用续写方式!", -3000);
		} else {
			guagua gg = new guagua();
			gg.writePassFile(FilePath, text);
		}
	}

	// 判断是不是加密文件
	public static boolean isPass(String FilePath) {
		File file = new File(FilePath);
		// The marker is the last ten bytes, so a file shorter than ten bytes can never qualify.
		if (!file.exists() || file.length() < 10) { // 文件不存在或文件长度小于10个字节
			return false;
		}
		int len = (int) file.length();
		byte[] b = new byte[10];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// Skipping len-10 bytes leaves exactly the final ten bytes to read into b.
			in.skip(len - 10);
			in.read(b, 0, 10);
			in.close();
		} catch (IOException e) {
			Log.writeError("com.my.file_readFile_Err");
			closeQuietly(in);
		}
		// b is compared as platform-charset text against the fixed ten-character marker.
		if (new String(b).equals("@#F*%B&!P*")) {// 此文件是加密文件.
			return true;
		} else {
			return false;
		}
	}

	// 读从FilePath这个文件,返回所有的内容.
	public static String readFile(String FilePath) {
		File file = new File(FilePath);
		// A missing file and an empty file both give "", so callers cannot tell them apart.
		if (!file.exists() || file.length() < 1) { // 文件不存在或文件长度小于1个字节
			return "";
		}
		// The buffer is sized from the file length cast to int, and the whole file goes into that
		// one buffer.
		int len = (int) file.length();
		byte[] b = new byte[len];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			in.read(b, 0, len);
			in.close();
		} catch (IOException e) {
			Log.writeError("com.my.file_readFile_Err");
			closeQuietly(in);
			return "";
		}
		// Decoded with the platform default charset, which matches the getBytes() call that
		// writeFile uses.
		String s = new String(b);
		return s;
	}

	// 将一段字符串写到FilePath这个文件里面.
	public static void writeFile(String FilePath, String text, boolean xuXie) {
		// A null text writes nothing and leaves any existing file untouched.
		if (text == null) {
			return;
		}
		File file = new File(FilePath);
		// Parent folders are created only when the path is not already a file, because
		// FileOutputStream does not create them.
		if (!file.isFile()) { // 路径不是已有文件时,先创建所在文件夹
			File folder = new File(filePathToFolderPath(FilePath));
			if (folder.isDirectory() == false) {
				folder.mkdirs();
			}
		}
		FileOutputStream out = null;
		try {
			// xuXie true appends to the existing content; false replaces it.
			out = new FileOutputStream(file, xuXie);
			out.write(text.getBytes(), 0, text.getBytes().length);
			out.flush();
			out.close();
		} catch (IOException e) {
			closeQuietly(out);
			System.out.println("写入文件出现异常,等待10毫秒,再次尝试写入.");
			// After a failure, up to five retries go through writeFileA, waiting i*10+10 ms first,
			// that is 10, 20, 30, 40 and 50 ms. The first success ends the loop, and the error is
			// logged in either case.
			for (int i = 0; i < 5; i++) {
				try {
					Thread.sleep(i * 10 + 10);
					if (writeFileA(FilePath, text, xuXie)) {
						break;
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					break;
				}
			}
			Log.writeError("com.my.file_writeFile_Err");
		}
	}

	/**
	 * Makes a single write attempt for writeFile's retry loop. It returns true on success and
	 * false after logging, so the caller decides whether to try again.
	 */
	private static boolean writeFileA(String FilePath, String text,
			boolean xuXie) {
		File file = new File(FilePath);
		if (!file.isFile()) { // 路径不是已有文件时,先创建所在文件夹
			File folder = new File(filePathToFolderPath(FilePath));
			if (folder.isDirectory() == false) {
				folder.mkdirs();
			}
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, xuXie);
			out.write(text.getBytes(), 0, text.getBytes().length);
			out.flush();
			out.close();
			return true;
		} catch (IOException e) {
			closeQuietly(out);
			System.out.println("写入文件出现异常,等待10毫秒,再次尝试写入.");
			Log.writeError("com.my.file_writeFile_Err");
			return false;
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	// 写一个整数(低字节在前)到FilePath这个文件里面,覆盖原内容
	public static void writeBin(String FilePath, int value) {
		byte[] bytes = new byte[4];
		// Writes low byte first: 0x12345678 becomes the bytes 78 56 34 12. The cast keeps the low
		// eight bits after each shift, so the sign extension of the top byte does not matter.
		bytes[0] = (byte) (0x000000ff & (value));
		bytes[1] = (byte) ((0x0000ff00 & value) >> 8);
		bytes[2] = (byte) ((0x00ff0000 & value) >> 16);
		bytes[3] = (byte) ((0xff000000 & value) >> 24);
		String path = FilePath; // 要写入的文件
		File f = new File(path);
		if (f.isFile() == false) { // 路径不是已有文件时,先创建所在文件夹
			File folder = new File(filePathToFolderPath(FilePath));
			if (folder.isDirectory() == false) {
				folder.mkdirs();
			}
		}
		FileOutputStream out = null;
		try {
			// Opened without an append flag, so any previous content is replaced by the four
			// bytes.
			out = new FileOutputStream(f);
			out.write(bytes, 0, 4);
			out.close();
		} catch (IOException e) {
			Log.writeError("com.my.file_writeBin_Err");
			closeQuietly(out);
		}
	}

	public static long readLong(String FilePath) {
		String str = readFile(FilePath);
		// Empty text, or text that Util.isAllNum rejects, falls back to "0", so a missing file
		// reads as 0.
		if (!Util.isAllNum(str) || str.length() < 1) {
			str = "0";
		}
		return Long.parseLong(str);
	}

	/**
	 * Rewrites the whole file. Every line whose key equals objName gets the new value; when none
	 * matches, the pair is added at the end. Only lines that split into exactly two parts on "="
	 * count as pairs, and all other lines are copied unchanged. Example: "a=1\r\nb=2" saved with
	 * b=3 becomes "a=1\r\nb=3".
	 */
	public static void saveObject(String FilePath, String objName,
			String objValue) {
		String[] lines = readFile(FilePath).split("\r\n");
		String writeText = "";
		boolean b = false;
		for (int i = 0; i < lines.length; i++) {
			String obj = lines[i];
			String[] pair = obj.split("=");
			if (pair.length == 2) {
				if (pair[0].equals(objName)) {
					obj = objName + "=" + objValue;
					b = true;
				}
			}
			writeText += obj + "\r\n";
		}
		// A new key is appended after the CRLF of the last copied line, so this text ends without
		// a CRLF.
		if (!b) {
			writeText += objName + "=" + objValue;
		}
		// Drops the CRLF added after the last line so that repeated saves do not pile up blank
		// lines at the end.
		if (writeText.endsWith("\r\n")) {
			writeText = writeText.substring(0, writeText.length() - 2);
		}
		writeFile(FilePath, writeText, false);
	}

	/**
	 * Returns the value of the first matching line, or null when the key is absent. "k=" and
	 * "k=a=b" are never found because they do not split into two parts.
	 */
	public static String readObject(String FilePath, String objName) {
		String[] lines = readFile(FilePath).split("\r\n");
		for (int i = 0; i < lines.length; i++) {
			String[] pair = lines[i].split("=");
			if (pair.length == 2 && pair[0].equals(objName)) {
				return pair[1];
			}
		}
		return null;
	}

	// 获取属性对的数量
	public static int getObjectNum(String FilePath) {
		// Counts with the same two-part rule that saveObject and readObject use, so lines such as
		// "k=" or "k=a=b" are not counted.
		int num = 0;
		String[] lines = readFile(FilePath).split("\r\n");
		for (int i = 0; i < lines.length; i++) {
			String[] pair = lines[i].split("=");
			if (pair.length == 2) {
				num++;
			}
		}
		return num;
	}

	// 获取属性的名称
	public static List<String> getObjectNames(String FilePath) {
		// Keys come back in file order, and duplicates are included.
		String[] lines = readFile(FilePath).split("\r\n");
		List<String> lists = new ArrayList<String>();
		for (int i = 0; i < lines.length; i++) {
			String[] pair = lines[i].split("=");
			if (pair.length == 2) {
				lists.add(pair[0]);
			}
		}
		return lists;
	}

	// 根据路径，删除文件.
	public static void delFile(String FilePath) {
		delFile df = new delFile();
		df.deleteFile(FilePath);
	}

	// 根据路径，删除文件夹,可以删除文件空或不空的文件夹.
	public static void delFolder(String FolderPath) {
		delFile df = new delFile();
		df.DeleteFolder(FolderPath);
	}

	// 根据原文件路径和目标文件路径来复制指定文件.
	public static void copyFile(String oldPath, String newPath) {
		copyFile cf = new copyFile();
		cf.CopyFile(oldPath, newPath);
	}

	// 将一个文件夹复制到另一个文件夹中去
	public static void copyFolder(String oldPath, String newPath) {
		copyFile cf = new copyFile();
		cf.copyFolder(oldPath, newPath);
	}

	// 判断文件是否存在.
	public static boolean isExists(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return false;
		} else {
			return true;
		}
	}

	// 判断这个路径是不是文件
	public static boolean isFile(String filePath) {
		File file = new File(filePath);
		return file.isFile();
	}

	// 文件重命名
	public static void fileRename(String oldPath, String newPath) {
		File file = new File(oldPath);
		file.renameTo(new File(newPath));
	}

	// 根据路径创建文件夹,支持创建多个文件夹
	public static boolean createFolder(String path) {
		File f = new File(path);
		if (!f.exists()) {
			boolean b = f.mkdirs();
			// If mkdirs fails, a small file is written under the parent path, which makes
			// writeFile create the missing folders. mkdirs is then tried again with a trailing
			// slash, and the second result is returned.
			if (b == false) {
				MyFileHoop.writeFile(
						MyFileHoop.filePathToFolderPath(path) + "/a.txt", "11",
						false);
				b = new File(path + "/").mkdirs();
			}
			return b;
		} else {
			return true;
		}
	}

	// 将一段字符串数组写到FilePath这个文件里面.
	public static void writeFile(String FilePath, String[] lines) {
		// Every line gets a CRLF, including the last one, unlike saveObject, which trims the final
		// CRLF.
		String text = "";
		for (int i = 0; i < lines.length; i++) {
			text += lines[i] + "\r\n";
		}
		writeFile(FilePath, text, false);
	}

	// 读bmp的扩展函数,将一个bmp图片读到bmpData里面,bmpData必须提前申请好空间.
	// 申请的空间至少为(bmp文件大小-54)
	public static void readBmpFile(byte[] bmpData, String bmpFilePath) {
		if (bmpData == null) {
			return;
		}
		File file = new File(bmpFilePath);
		// The first 54 bytes are treated as the header, so the shortest accepted file of 58 bytes
		// leaves 4 bytes of data.
		if (!file.exists() || file.length() < 58) { // 文件不存在或文件长度小于58个字节（错误的bmp文件）
			return;
		}
		int len = (int) file.length();
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] head = new byte[54];
			in.read(head, 0, 54);
			// Copies at most bmpData.length bytes after the header. For example, a 1078-byte file
			// and a 1000-byte array read 1000 bytes and log a warning, while a larger array keeps
			// its tail untouched.
			int rlen = len - 54;
			if (bmpData.length < rlen) {
				rlen = bmpData.length;
				Log.writeWarning("----读取bmp文件时,bmpData空间小于bmp数据空间:" + bmpData.length);
			}
			in.read(bmpData, 0, rlen);
			in.close();
		} catch (IOException e) {
			Log.writeError("com.my.file_readFile_Err");
			closeQuietly(in);
		}
	}

	// 返回一个文件夹中所有包含指定后缀的文件名称，不包含文件夹.
	public static List<String> getFiles(String folderPath, String suffix) {
		List<String> list = new ArrayList<String>();
		File f = new File(folderPath);
		if (!f.isDirectory()) {
			return list;
		}
		File[] fs = f.listFiles();
		for (int i = 0; i < fs.length; i++) {
			if (fs[i].isFile()) { // 添加文件
				// An empty suffix accepts every file. The list holds bare names in listFiles
				// order, not full paths.
				if (suffix.equals("") || fs[i].getName().endsWith(suffix)) {
					list.add(fs[i].getName());
				}
			}
		}
		return list;
	}

	// 返回一个文件夹中所有文件夹的名字,不包含文件
	public static List<String> getFolders(String folderPath) {
		List<String> list = new ArrayList<String>();
		File f = new File(folderPath);
		if (!f.isDirectory()) {
			return list;
		}
		File[] fs = f.listFiles();
		for (int i = 0; i < fs.length; i++) {
			if (fs[i].isDirectory()) { // 添加文件夹
				list.add(fs[i].getName());
			}
		}
		return list;
	}

	// 获取文件的大小,输入是文件路径,不能是文件夹的路径
	public static long getFileSize(String filePath) {
		File f = new File(filePath);
		// Folders and missing paths both give 0.
		if (f.isFile()) // 必须为文件路径路径
		{
			return f.length();
		} else {
			return 0;
		}
	}

	// 获取文件的结束时间,输入是文件路径,不能是文件夹的路径
	public static long getFileEndTime(String filePath) {
		// lastModified gives milliseconds since the epoch; folders and missing paths give 0.
		File f = new File(filePath);
		if (f.isFile()) // 必须为文件路径路径
		{
			return f.lastModified();
		} else {
			return 0;
		}
	}

	// 删除一个文件夹中所有的文件,不删除文件夹
	public static void removeFolderFile(String FolderPath) {
		File dirFile = new File(FolderPath);
		if (!dirFile.exists()) {
			return;
		}
		if (!dirFile.isDirectory()) {
			return;
		}
		// Only direct files are deleted; subfolders and their contents stay.
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				File file = new File(files[i].getAbsolutePath());
				file.delete();
			}
		}
	}

	// 对一个文件进行拆分,如果拆分后的文件已存在,则不拆.
	// 拆分出来得文件放在folderPath下面
	// 返回拆分后的文件路径,多个文件路径用"|"分隔
	// 拆分个数必须大于1,否则返回文件的路径
	public static String fileSplit(String filePath, int splitNum,
			String folderPath) {
		String paths = "";
		File file = new File(filePath);
		if (!file.isFile()) { // 路径不是文件
			return "错误：路径非文件!";
		}
		// With fewer than two parts, or fewer bytes than parts, the original path is returned
		// instead of a list.
		if (splitNum < 2) {
			return filePath;
		}
		int size = (int) file.length();
		if (size < splitNum) {
			return filePath;
		}
		// The source's modified time and size, stored in msg.txt, identify which version of the
		// file the existing parts came from.
		long time = file.lastModified(); // 文件的修改时间
		String suffix = ".split";

		// 先判断这个拆分文件已经存在或处理过了
		if (isExists(folderPath)) { // 拆分文件存在
			String ctime = readObject(folderPath + "/msg.txt", "time"); // 读配置文件中的时间
			String csize = readObject(folderPath + "/msg.txt", "size"); // 读配置文件中的文件的大小
			// Existing parts are reused only when msg.txt holds the same modified time and a
			// numeric size. The loop then checks up to 50 times, 10 ms apart, for the .split files
			// to add up to that size, which allows for parts that are still being written.
			if (ctime != null && ctime.equals(time + "")) {
				if (csize != null && Util.isAllNum(csize)) {
					for (int i = 0; i < 50; i++) { // 循环50次,如果文件一直没有就绪,则抛弃这个已经创建的分割文件,重新创建 
						paths = "";
						List<String> files = getFiles(folderPath, suffix);
						java.util.Collections.sort(files); // 按序号排列,合并时顺序不能乱
						int ssize = 0; // 记录拆分文件的总大小
						for (int j = 0; j < files.size(); j++) {
							paths += folderPath + "/" + files.get(j) + "|";
							ssize += new File(folderPath + "/" + files.get(j))
									.length();
						}
						if (ssize == new Integer(csize).intValue()) {
							System.out.println("-------已经成功拆分过:" + filePath);
							return paths;
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// 到这里可能有两种情况
					// 1.僵尸文件
					// 2.文件确实没有分割好
				}
			}
			// 删除文件夹中的文件，重新拆分
			removeFolderFile(folderPath);
		}
		// Reaching this point with an existing folder means its files, msg.txt included, were just
		// cleared, and a fresh split follows.
		paths = "";
		createFolder(folderPath);
		// msg.txt is written before the parts, so a caller that sees the new time and size still
		// waits in the polling loop until the part sizes add up.
		saveObject(folderPath + "/msg.txt", "time", time + "");
		saveObject(folderPath + "/msg.txt", "size", size + "");
		saveObject(folderPath + "/msg.txt", "date", Util.GetCurDate());
		// The first part takes the remainder: a size of 10 split into 3 gives len 3 and max
		// 10-2*3=4, so the parts are 4, 3 and 3 bytes.
		int len = size / splitNum;
		int max;
		max = size - (splitNum - 1) * len; // 最大文件的大小
		byte[] b1 = new byte[max];
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(file);
			for (int i = 0; i < splitNum; i++) { // 依次写出每个拆分文件
				int rl = in.read(b1, 0, max);
				if (rl != max) {
					in.close();
					return "错误:拆分文件错误2!";
				}
				// Part numbers below 10 are padded to two digits, giving 01.split through
				// 09.split, then 10.split.
				String xh = i + 1 + "";
				if (i + 1 < 10) {
					xh = "0" + (i + 1);
				}
				String path = folderPath + "/" + xh + suffix;
				File file1 = new File(path);
				out = new FileOutputStream(file1, false);
				out.write(b1, 0, max);
				out.flush();
				out.close();
				// The result keeps a trailing "|" after the last path, which fileMerge skips as an
				// empty entry.
				paths += path + "|";
				// After the first part, every read and write uses len bytes from the same buffer.
				max = len;
			}
			in.close();
		} catch (IOException e) {
			closeQuietly(in);
			closeQuietly(out);
			return "错误:拆分文件错误1!";
		}
		System.out.println("-------文件拆分成功:" + filePath);
		return paths;
	}

	// 将多个分割的文件合并起来
	// files中的文件路径用"|"分隔
	public static String fileMerge(String files, String filePath) {
		// 根据多个文件的路径,合并出filePath这个文件
		// 返回合并后的结果
		if (files.indexOf("|") == -1) { // 只有一个文件,不用合并
			// A single path without "|" is refused, but a single path followed by "|" passes this
			// check.
			return "错误:非多个文件,不能合并!";
		}
		// split takes a regex, in which a bare "|" would match the empty string.
		String[] ss = files.split("\\|");// 必须要转义.否则不能分割.
		// Failures are reported through the returned text, not exceptions. An error after some
		// parts have been copied leaves a partial file at filePath.
		FileOutputStream out = null;
		FileInputStream in = null;
		try {
			File file1 = new File(filePath);
			out = new FileOutputStream(file1, false);
			for (int i = 0; i < ss.length; i++) {
				if (ss[i].equals("")) {
					continue;
				}
				File file = new File(ss[i]);
				if (!file.isFile()) {// 必须是有效文件			
					out.close();
					return "错误:无效的文件" + ss[i];
				}
				// Each part is read whole into its own buffer and appended in the order given, so
				// the caller's order decides the output. A short read stops the merge with both
				// streams closed.
				int size = (int) file.length();
				byte[] b1 = new byte[size];
				in = new FileInputStream(file);
				int rl = in.read(b1, 0, size);
				if (rl != size) {
					in.close();
					out.close();
					return "错误:合并文件错误2:" + rl + "," + size;
				}
				out.write(b1, 0, size);
				in.close();
			}
			out.flush();
			out.close();
			return "合并成功!";
		} catch (IOException e) {
			closeQuietly(in);
			closeQuietly(out);
			return "错误:合并文件错误1!";
		}
	}

	/**
	 * Gives the same result as getFileEndTime.
	 */
	public static long getFileLastModified(String filePath) {
		File f = new File(filePath);
		if (f.isFile()) // 必须为文件路径路径
		{
			return f.lastModified();
		} else {
			return 0;
		}
	}

}
