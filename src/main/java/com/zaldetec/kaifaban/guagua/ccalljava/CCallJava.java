/*
 * Shell access for the app and the script engine: runs a command line through sh and returns what
 * it printed.
 */
package com.zaldetec.kaifaban.guagua.ccalljava;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CCallJava {
	//执行shell命令(可含管道), 返回标准输出(错误输出丢弃, 免得写满管道卡住); 失败返回""
	public static String exec(String shellCmd) {
		try {
			Process p = Runtime.getRuntime().exec(new String[] { "sh", "-c", "exec 2>/dev/null; " + shellCmd });
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			StringBuffer out = new StringBuffer();
			char[] buff = new char[1024];
			int n;
			while ((n = reader.read(buff)) != -1) {
				out.append(buff, 0, n);
			}
			reader.close();
			p.waitFor();
			return out.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return "";
	}
}
