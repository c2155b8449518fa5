/*
 * Asks the app's local script service a question over loopback: one JSON line
 * {"cmd":..,"data":..} to 127.0.0.1:9318 (one of the app's own ports that the adb port scan skips),
 * one JSON line back whose "data" is the answer. Null when the service does not answer.
 */
package com.zaldetec.pro.script.plugin;

import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/** 与本地脚本服务通信的插件。 */
public class execPlugin {

	private static final String TAG = "execPlugin";
	/** 脚本服务端口 */
	private static final int SCRIPT_SERVICE_PORT = 9318;

	/** 发一条命令，返回应答的 data；服务不在时返回 null。logErr：失败时写日志 */
	public String socketJson(String cmd, String data, boolean logErr) {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress("127.0.0.1", SCRIPT_SERVICE_PORT), 1000);
			s.setSoTimeout(5000);
			JSONObject req = new JSONObject();
			req.put("cmd", cmd);
			req.put("data", data);
			OutputStream out = s.getOutputStream();
			out.write((req.toString() + "\n").getBytes("UTF-8"));
			out.flush();
			String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
			return line == null ? null : new JSONObject(line).optString("data", null);
		} catch (Throwable e) {
			if (logErr) Log.w(TAG, "script service " + cmd + " failed: " + e);
			return null;
		} finally {
			try {
				s.close();
			} catch (Throwable ignore) {
			}
		}
	}
}
