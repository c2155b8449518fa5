/*
 * Holds process-wide settings and runtime state as public static fields that any class can read or
 * reassign, with no accessors or synchronization. Defaults are set once at class load. Screen,
 * path, server and account fields start empty or zero, and keep those values until other code
 * assigns them.
 */
package com.Mimevex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * Ones 全局变量
 */
public class Ones {
    public static final int toastID = 2000;
    public static final int floating_type7 = 2002;
    public static final int floating_type_alert = 2003;
    public static final int floating_type5 = 2005;
    public static final int floating_type8 = 2038;
    public static final String mUrl = "http://www.appvendor.example";
    /**
     * Starts false on every process start; nothing here persists it.
     */
    public static boolean isLogin = false;
    public static int versionLibs = 25;
    public static int lbe_version = 1;
    public static int va_version = 1;
    public static boolean welcome = true;
    public static String helpPath = "";
    /**
     * A static reference keeps whatever Activity is stored reachable until the field is reassigned
     * or set back to null.
     */
    public static Activity activity = null;
    public static Context context = null;//能用getResources().getAssets()
    public static String sdFilePath = "/sdcard";//默认
    public static String scriptRootPath = "/sdcard/packaging";//默认
    public static String downFilePaht = "/sdcard";//默认
    public static String ossRoot = "https://oss.appvendor.example";//默认
    public static String gcName = "";
    public static String debugGCName = "";
    public static String scriptVersion = "";
    //游戏分辨率
    public static String scriptResolution = "";
    public static String packageName = "";
    public static String appName = "";
    public static Handler msgHandler = null;
    //Toast
    public static String toastMsg = null;
    /**
     * Works with toastMsg: when true, the stored message is meant to be shown again on return to
     * the interface.
     */
    public static boolean toastMsgReturn = false;//当回到界面时重新显示
    //浮动界面
    public static int floatingType = floating_type7;//选定的浮动窗口
    public static int floatingAlert = floating_type_alert;//弹窗浮动窗口
    public static int floatingWindowDisable = 0;//是否关闭浮动窗口
    public static int MainfloatingShowType = 1;//该值传递返回到下级脚本中
    public static boolean dev_root = true;//是否需要开发者模式
    public static boolean no_root = false;//是否使用无root方式
    public static boolean apkRoot = false;
    //分辨率
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Both densities start at 160, so before detection the current and previous values compare
     * equal.
     */
    public static int screenPPI = 160;
    public static int curScreenPPI = 160;//之前的屏幕密度
    public static int screencap = 0;//屏幕方向
    /**
     * Both zoomed sizes start at 0, not at the screen size, until code assigns them.
     */
    public static int screenZoomWidth = 0;//缩放后的宽度，默认屏幕分辨率
    public static int screenZoomHeight = 0;//缩放后的高度
    public static int gameWidth = 0;
    public static int gameHeight = 0;
    public static int devWidth = 0;
    public static int devHeight = 0;
    public static int screenPixel = 4;//像素
    //无边框进入
    public static int screenZoom_top = 0;
    public static int screenZoom_bottom = 0;
    public static int screenZoom_left = 0;
    public static int screenZoom_right = 0;
    //ftpauth
    public static String ftp_addr = "";
    public static String ftp_name = "";
    public static String ftp_pass = "";
    //redis
    public static String redis_addr = "";
    /**
     * 6379 is the standard Redis port; redis_addr stays empty until assigned.
     */
    public static int redis_prot = 6379;
    public static String redis_pass = "";
    public static boolean emulator = false;//是否是虚拟器
    public static String packName = "";//过滤选项用
    public static String windowName = "";//过滤下选项用
    public static int startOrClose = 0;//启动项
    public static String clipboardText = "";
    /**
     * Defaults to port 1002 unless reassigned before use.
     */
    public static int serverProt = 1002;//与服务器通讯端口
    public static String mQQMd5 = ""; //本机QQ的Md5
    public static int isStudent = 0; //是否是学生
    public static int mVip = 0;
    public static int mScreenOrient = 1;//1竖屏，0,横屏
    public static boolean myFtp = true;//true为自己的服务器，false为别人提供的服务器
    /**
     * Both coordinates start at 0.0, which cannot be told apart from a real zero reading.
     */
    public static double mJd = 0;
    public static double mWd = 0;
    public static int mJavaRun = 0;
    public static String mJavaReturn = "";
    public static int noUpdate = 0;//不更新框架，当为1时候不更新框架
    public static boolean myVipIp = false; //多开时用来验证IP
    public static String mDevePass = "";//开发者名片
    public static boolean mAds = false;//是否显示广告true显示
    public static boolean mBoss = false;//是否老板版本
    public static String oldIme = null;//原始Ime
    public static boolean mLeHeGame = false;//是否使用乐合模块
    public static boolean mIsOrtationErrTip = true;//是否提示强横屏模式
}
