/*
 * The project's OSS client: reads and downloads the files of the update server over HTTP, under
 * the root URL Ones.ossRoot. Replies that start with "错误" are failures, as the update code
 * expects ("文件不存在" for a missing file, "文件内容为空" for an empty one).
 */
package com.zaldetec.oss;

import com.Mimevex.Ones;
import com.my.file.copyFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class myOss {

	//路径中的中文按UTF-8编码
	private HttpURLConnection open(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(Ones.ossRoot + new URI(null, null, path, null).toASCIIString()).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		return conn;
	}

	//读取OSS上的文本文件
	public String fileRead(String path) {
		try {
			HttpURLConnection conn = open(path);
			if (conn.getResponseCode() == 404) return "错误:文件不存在:" + path;
			if (conn.getResponseCode() >= 400) return "错误:" + conn.getResponseCode();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				copyFile.copyStream(in, out);
			}
			if (out.size() == 0) return "错误:文件内容为空:" + path;
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "错误:" + e;
		}
	}

	//下载OSS上的文件到本地
	public String fileDown(String path, String localPath, Object msgHandler, int arg1) {
		try {
			HttpURLConnection conn = open(path);
			if (conn.getResponseCode() >= 400) return "错误:" + conn.getResponseCode() + ":" + path;
			File parent = new File(localPath).getParentFile();
			if (parent != null) parent.mkdirs();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(localPath)) {
				copyFile.copyStream(in, out);
			}
			return "成功";
		} catch (Exception e) {
			return "错误:" + e;
		}
	}

	//开发者是否使用OSS线路(OSS上有该开发者的目录)
	public boolean checkOss(String adminName) {
		if (adminName == null || adminName.length() == 0) return false;
		try {
			return open("/" + adminName + "/packaging/").getResponseCode() < 400;
		} catch (Exception e) {
			return false;
		}
	}
}
