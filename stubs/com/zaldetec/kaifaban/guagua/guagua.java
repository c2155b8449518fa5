/*
 * Stand-in for the script engine's native library (libguagua) and the maker's account, payment and
 * FTP server behind it. Engine and device calls do nothing and report no servers (an event run only
 * records the call and writes a line to the run log <sdFilePath>/runLog.log); cutImage and
 * imageThan do the real image work; the FTP calls work on the local folder ftpRoot; account calls
 * give plain answers (a login answers the login JSON built from the account typed), the fee, offer,
 * peas and card queries answer what a file under ftpRoot holds (see serverData), and every payment
 * or card redeem is refused. Pass files are not decoded.
 */
package com.zaldetec.kaifaban.guagua;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.file.copyFile;
import com.my.tool.log.Log;
import com.zaldetec.bmpFile.bmpFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class guagua {
	/** Last runEventEx call: pluginPath, admin, gc, param. */
	public static String[] lastEventEx;
	/** Token given to settingLoginToken. */
	public static String loginToken;
	/** Local folder standing for the FTP server; null means <Ones.sdFilePath>/ftp. */
	public static String ftpRoot;

	// 引擎与设备: 不执行, 服务未运行, 截屏为空白
	public String runEventEx(String pluginPath, String admin, String gc, String param) {
		lastEventEx = new String[] { pluginPath, admin, gc, param };
		Log.writeFile(Ones.sdFilePath + "/runLog.log", "运行:" + pluginPath);//脚本运行日志
		return "";
	}

	public void stopRun(int id) {
	}

	public void setUserJinSiDu() {
	}

	public void setUserRandomClick() {
	}

	public void touchDown(int x, int y, int id) {
	}

	public void touchUp(int id) {
	}

	public void noPointChangeDirection(int a, int b) {
	}

	public int checkInputServer() {
		return 0;
	}

	public int checkScreencapServer() {
		return 0;
	}

	public void getScreenBitmap(byte[] buf) {
		if (buf != null) {
			Arrays.fill(buf, (byte) 0);
			return;
		}
		new bmpFile().saveBmp(Ones.sdFilePath + "/工程文件/testCapScreen.bmp",
				new byte[Ones.screenWidth * Ones.screenHeight * Ones.screenPixel],
				Ones.screenWidth, Ones.screenHeight, Ones.screenPixel);
	}

	// 图像: 剪切为32位bmp, 相似度为相同像素的百分比
	public void cutImage(String src, String dst, int x, int y, int w, int h) {
		Bitmap bm = BitmapFactory.decodeFile(src);
		if (bm == null)
			return;
		int[] px = new int[w * h];
		try {
			bm.getPixels(px, 0, w, x, y, w, h);
		} catch (IllegalArgumentException e) {
			return;
		}
		byte[] data = new byte[w * h * 4];
		for (int r = 0; r < h; r++) {
			int i = (h - 1 - r) * w * 4;	// bmp 从下往上存行
			for (int c = 0; c < w; c++) {
				int p = px[r * w + c];
				data[i++] = (byte) p;
				data[i++] = (byte) (p >> 8);
				data[i++] = (byte) (p >> 16);
				data[i++] = (byte) (p >>> 24);
			}
		}
		new bmpFile().saveBmp(dst, data, w, h, 4);
	}

	public int imageThan(String a, String b) {
		Bitmap ba = BitmapFactory.decodeFile(a);
		Bitmap bb = BitmapFactory.decodeFile(b);
		if (ba == null || bb == null || ba.getWidth() != bb.getWidth()
				|| ba.getHeight() != bb.getHeight())
			return 0;
		int w = ba.getWidth(), h = ba.getHeight();
		if (w * h == 0)
			return 0;
		int[] pa = new int[w * h], pb = new int[w * h];
		ba.getPixels(pa, 0, w, 0, 0, w, h);
		bb.getPixels(pb, 0, w, 0, 0, w, h);
		long same = 0;
		for (int i = 0; i < pa.length; i++)
			if (pa[i] == pb[i])
				same++;
		return (int) (same * 100 / pa.length);
	}

	// 加密文件: 不解密, 原样读写
	public byte[] readPassFile(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			return null;
		}
	}

	public void writePassFile(String path, String text) {
		MyFileHoop.writeFile(path, text, false);
	}

	// FTP: 在本地文件夹 ftpRoot 上操作, 失败返回"错误..."
	private File ftpFile(String path) {
		return new File(ftpRoot != null ? ftpRoot : Ones.sdFilePath + "/ftp", path);
	}

	private boolean copy(File from, File to) {
		return new copyFile().CopyFile(from.getPath(), to.getPath());
	}

	public String ftpFileDown(String ftpPath, String localPath, String s, Object msgHandle, int arg1) {
		File f = ftpFile(ftpPath);
		if (!f.isFile())
			return "错误:文件不存在:" + ftpPath;
		return copy(f, new File(localPath)) ? "成功" : "错误:下载失败:" + ftpPath;
	}

	public String ftpFileUpload(String ftpPath, String localPath, String s, Object msgHandle, int arg1) {
		File f = new File(localPath);
		if (!f.isFile())
			return "错误:文件不存在:" + localPath;
		return copy(f, ftpFile(ftpPath)) ? "成功" : "错误:上传失败:" + ftpPath;
	}

	public String ftpFileRemove(String ftpPath) {
		File f = ftpFile(ftpPath);
		if (!f.exists())
			return "错误:文件不存在:" + ftpPath;
		return f.delete() ? "成功" : "错误:删除失败:" + ftpPath;
	}

	public String ftpFileRename(String oldPath, String newPath) {
		File f = ftpFile(oldPath);
		if (!f.exists())
			return "错误:文件不存在:" + oldPath;
		return f.renameTo(ftpFile(newPath)) ? "成功" : "错误:重命名失败:" + oldPath;
	}

	public String ftpFolderCreate(String folderPath) {
		File f = ftpFile(folderPath);
		return f.isDirectory() || f.mkdirs() ? "成功" : "错误:创建目录失败:" + folderPath;
	}

	public String ftpFolderFiles(String folderPath) {
		File[] fs = ftpFile(folderPath).listFiles();
		JSONArray array = new JSONArray();
		if (fs == null)
			return array.toString();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			for (File f : fs) {
				JSONObject o = new JSONObject();
				o.put("fileName", f.getName());
				o.put("lastTime", df.format(new Date(f.lastModified())));
				o.put("size", f.length());
				array.put(o);
			}
		} catch (JSONException e) {
			return "错误:" + e.getMessage();
		}
		return array.toString();
	}

	public int ftpSocketDown(String ftpPath, String localPath, String s) {
		return copy(ftpFile(ftpPath), new File(localPath)) ? 1 : 0;
	}

	// 账号: 由输入得出的简单回答
	public void settingLoginToken(String token) {
		loginToken = token;
	}

	// 登录: 帐号密码不为空即成功, 返回 login_save.saveLoginMsg 读取的登录json
	public String login(String username, String password) {
		if (username.equals("") || password.equals(""))
			return "错误:帐号或密码为空";
		try {
			JSONObject json = new JSONObject();
			json.put("username", username);
			json.put("nickname", username);
			json.put("id", 1);
			json.put("tokey", "tk" + Integer.toHexString((username + password).hashCode()));
			return json.toString();
		} catch (JSONException e) {
			return "错误:" + e.getMessage();
		}
	}

	// 注册: 新帐号即登录
	public String register(String username, String password) {
		return login(username, password);
	}

	public int modifyPhone(int uid, String phone) {
		return 1;
	}

	public void regGuaGuaUserName(String admin, String gc, String mac, String user, String phone, String card) {
	}

	public String getGuaGuaUseEndDate(String admin, String gc, String user) {
		return "免费";
	}

	// 服务器数据: ftpRoot 下的文本文件原样返回, 没有文件时为 none
	private String serverData(String path, String none) {
		File f = ftpFile(path);
		return f.isFile() ? MyFileHoop.readFile(f.getPath()).trim() : none;
	}

	public String getPeasNum(int uid) {
		return serverData("用户/" + uid + "/豆豆.txt", "0=0");	// 豆豆数=上限
	}

	public int modifyQQ(int uid, String qq) {
		return 1;
	}

	public String getCardMessage(String cardNum) {
		return "激活码" + cardNum + "没有查到信息";
	}

	public String getPackagingCardMsg(String cid) {
		return "[]";
	}

	public String getPackagingCardTitle(String uid, String admin, String gc) {
		return serverData(admin + "/" + gc + "/激活码/" + uid + ".txt", "[]");	// [{time,day,fee,cid}]
	}

	public String getGuaGuaScriptFee(String admin, String script) {
		return serverData(admin + "/" + script + "/收费.txt", "0=0=0=0");	// 标志=天=周=月, 标志不为1: 未设置收费
	}

	public String getPackagingCustom(String admin, String script) {
		return serverData(admin + "/" + script + "/定制收费.txt", "");	// 1..3=天数=价格, "|"分隔
	}

	public String getPackagingBatch(String admin, String script) {
		return serverData(admin + "/" + script + "/批量收费.txt", "");	// 1..5=天数=账号单价=优惠码单价, 6=说明, "|"分隔
	}

	// 支付与激活码: 一律未支付或拒绝
	public String packagingCardUse(String uid, String admin, String gc, String code) {
		return "0:激活码" + code + "无法使用";
	}

	public int savePayMsg(String uid, String user, String admin, String script, String fee,
			String money, String dayNum, String payNum) {
		return 0;
	}

	public String payStudentCost(String uid, String tjm, String fee, String qq, String type) {
		return "错误:未开通支付";
	}

	public String payPeasCost(String uid, String peas, String fee, String type) {
		return "错误:未开通支付";
	}

	public String payPackagingCost(String uid, String admin, String script, String dayNum,
			String money, String type) {
		return "错误:未开通支付";
	}

	public String payPackagingBatch(String uid, String admin, String script, String users,
			String fee, String batchIndex, String type) {
		return "错误:未开通支付";
	}

	public String payPackagingAgent(String uid, String admin, String script, String num,
			String fee, String batchIndex, String type) {
		return "错误:未开通支付";
	}
}
