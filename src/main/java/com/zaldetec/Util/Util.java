package com.zaldetec.Util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.login.login_save;
import com.my.tool.log.Log;
import com.pridalio.configToast;
import com.zaldetec.Floating.MyToastMsg;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Util 常用静态工具
 */
public class Util {

	//---------------------------提示---------------------------
	static Handler mMainHandler = new Handler(Looper.getMainLooper());
	static MyToastMsg mToast = null;

	//默认显示时间(1=沿用当前的timer)
	public static void toastMsg(String msg){
		toastMsg(msg, 1);
	}

	//showTime为毫秒;负数表示置于最上层显示
	public static void toastMsg(final String msg, final int showTime){
		//悬浮窗只能在主线程操作
		mMainHandler.post(new Runnable(){
			@Override
			public void run() {
				if(mToast == null){
					configToast.readConfig();//工程的toast.pz样式
					mToast = new MyToastMsg();
				}
				int time = showTime;
				if(time < 0){//置于最上层
					if(time != -9999) MyToastMsg.setDraw();
					time = -time;
				}
				mToast.toastMsg(msg, time);
			}
		});
	}

	//---------------------------字符串---------------------------
	//是否全为数字
	public static boolean isAllNum(String str){
		if(str == null) return false;
		return str.matches("[0-9]+");
	}

	//是否为整数(可带负号)
	public static boolean isNum(String str){
		if(str == null) return false;
		return str.matches("-?[0-9]+");
	}

	//"RGB(r,g,b)"转颜色值,错误返回0
	public static int getColor(String rgb){
		try{
			String s = rgb.trim();
			s = s.substring(s.indexOf("(") + 1, s.indexOf(")"));
			String[] ss = s.split(",");
			int r = Integer.parseInt(ss[0].trim());
			int g = Integer.parseInt(ss[1].trim());
			int b = Integer.parseInt(ss[2].trim());
			return Color.rgb(r, g, b);
		}catch(Throwable e){
			return 0;
		}
	}

	public static int dp2px(Context context, int dp){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	//---------------------------时间---------------------------
	public static long getMsecTime(){
		return System.currentTimeMillis();
	}

	public static String GetCurDate(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(new Date());
	}

	public static String GetCurTime(){
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		return formatter.format(new Date());
	}

	public static void sleep(int ms){
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	//---------------------------设备---------------------------
	/**
	 * 安卓版本号:主版本*10+次版本,如4.2.2=42,5.0=50,10=100
	 */
	public static int getAndroidVersion(){
		String r = Build.VERSION.RELEASE;
		int major = 0, minor = 0, i = 0;
		while(i < r.length() && Character.isDigit(r.charAt(i))){
			major = major * 10 + (r.charAt(i) - '0');
			i++;
		}
		if(i + 1 < r.length() && r.charAt(i) == '.' && Character.isDigit(r.charAt(i + 1))){
			minor = r.charAt(i + 1) - '0';
		}
		return major * 10 + minor;
	}

	//屏幕旋转方向 Surface.ROTATION_0/90/180/270
	public static int getPhoneScreenRotation(){
		return ((WindowManager) Ones.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}

	//内存总大小(KB)
	public static int getTotalMemory(){
		ActivityManager am = (ActivityManager) Ones.context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return (int) (mi.totalMem / 1024);
	}

	//可用内存大小(KB)
	public static int getAvailMemory(){
		ActivityManager am = (ActivityManager) Ones.context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return (int) (mi.availMem / 1024);
	}

	//wlan0的MAC地址,获取不到返回""
	public static String getMac(){
		try{
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for(NetworkInterface nif : all){
				if(!nif.getName().equalsIgnoreCase("wlan0")) continue;
				byte[] macBytes = nif.getHardwareAddress();
				if(macBytes == null) return "";
				StringBuilder sb = new StringBuilder();
				for(byte b : macBytes){
					sb.append(String.format("%02X:", b));
				}
				if(sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
				return sb.toString();
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		return "";
	}

	public static boolean isTablet(){
		return (Ones.context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	//模拟器(x86)
	public static boolean isEmulator(){
		return Build.CPU_ABI.contains("x86")
				|| Build.FINGERPRINT.startsWith("generic")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for");
	}

	//包是否已安装
	public static boolean checkPackage(String packageName){
		try{
			Ones.context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}catch(PackageManager.NameNotFoundException e){
			return false;
		}
	}

	//是否有虚拟按键
	public static boolean checkDeviceHasNavigationBar(Context context){
		Resources rs = context.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if(id > 0) return rs.getBoolean(id);
		return !ViewConfiguration.get(context).hasPermanentMenuKey();
	}

	//---------------------------页面---------------------------
	//打开本应用的详情设置页
	public static void getAppDetailSettingIntent(Activity activity){
		Intent intent = getAppDetailSettingIntent(activity, activity.getPackageName());
		activity.startActivity(intent);
	}

	public static Intent getAppDetailSettingIntent(Context context, String packageName){
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", packageName, null));
		return intent;
	}

	public static void openURL(String url){
		openURL(Ones.context, url);
	}

	public static void openURL(Context context, String url){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	//打开无障碍设置
	public static void startAccessibility(){
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Ones.context.startActivity(intent);
	}

	public static void setClipboard(String text){
		ClipboardManager clipboard = (ClipboardManager) Ones.context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	//---------------------------文件---------------------------
	//异常堆栈写入log.log
	public static void writeExceptionLog(Throwable e){
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		Log.writeError(sw.toString());
	}

	//旋转图片文件(顺时针degree度),覆盖原文件
	public static void rotateBitmap(String path, int degree){
		Bitmap bm = BitmapFactory.decodeFile(path);
		if(bm == null) return;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap nbm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		try(FileOutputStream out = new FileOutputStream(path)){
			nbm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		}catch(Throwable e){
			Log.writeError("Util_rotateBitmap_Err:" + path);
		}
		bm.recycle();
		nbm.recycle();
	}

	//png图片转像素数据(RGBA)
	public static byte[] Png2Bytes(String pngPath){
		Bitmap bm = BitmapFactory.decodeFile(pngPath);
		if(bm == null) return null;
		byte[] data = bitmapToBytes(bm);
		bm.recycle();
		return data;
	}

	//png图片指定区域转像素数据(RGBA)
	public static byte[] Png2Bytes(String pngPath, int x, int y, int width, int height){
		Bitmap bm = BitmapFactory.decodeFile(pngPath);
		if(bm == null) return null;
		Bitmap part = Bitmap.createBitmap(bm, x, y, width, height);
		byte[] data = bitmapToBytes(part);
		if(part != bm) part.recycle();
		bm.recycle();
		return data;
	}

	private static byte[] bitmapToBytes(Bitmap bm){
		ByteBuffer buffer = ByteBuffer.allocate(bm.getByteCount());
		bm.copyPixelsToBuffer(buffer);
		return buffer.array();
	}

	//---------------------------用户---------------------------
	//豆转金额(元),100豆=1元
	public static String peasToMoney(int peas){
		return String.format("%.2f", peas / 100.0);
	}

	public static String peasToMoneyYuan(int peas){
		return peasToMoney(peas);
	}

	//未登录时返回"0"
	public static String getLoginUserID(){
		return login_save.getID(Ones.context) + "";
	}

	public static String getLoginAccount(){
		return login_save.getUsername(Ones.context);
	}

	//未登录时返回"0"
	public static String getLoginNickName(){
		String nickname = login_save.getNickname(Ones.context);
		if(nickname.equals("")) return "0";
		return nickname;
	}

	//有头像返回头像路径,没有返回"0"
	public static String getLoginUserIco(){
		if(login_save.getPortrait(Ones.context))
			return Ones.context.getExternalCacheDir() + "/portrait.jpg";
		return "0";
	}

	//读取工程的开发者
	public static String getScriptAdmin(String gcName){
		return MyFileHoop.readFile(Ones.scriptRootPath + "/工程文件/" + gcName + "/开发者.txt");
	}
}
