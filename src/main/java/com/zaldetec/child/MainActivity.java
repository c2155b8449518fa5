/*
 * The launcher page. It sets the shared Ones fields (activity, context, storage paths, screen
 * size), creates Ones.msgHandler, unpacks the bundled project, shows the project's page and makes
 * the start-up calls in the order the other classes need them.
 */
package com.zaldetec.child;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.init.initAutoRun;
import com.my.init.initUser;
import com.my.init.initGuaGuaDown;
import com.my.init.initHttpDown;
import com.my.init.loadScript;
import com.my.init.saveViewSetting;
import com.talvetix.aidlCall;
import com.my.init.userLogin;
import com.my.login.login_save;
import com.zaldetec.Floating.FloatingPay;
import com.zaldetec.Floating.FloatingShow;
import com.zaldetec.ZhaoPin;
import com.zaldetec.Floating.PopupImage.popupImage;
import com.zaldetec.Floating.runScript;
import com.zaldetec.UI.myUIParam;
import com.zaldetec.Util.Util;
import com.zaldetec.kaifaban.guagua.guagua;
import com.zaldetec.shizuku.ShizukuManager;

public class MainActivity extends Activity {
	public static boolean adsDown = false;//下载广告应用
	private MyBroadcastReceiver mVolumeReceiver = new MyBroadcastReceiver();//音量键启动和停止

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Ones.activity = this;
		Ones.context = getApplicationContext();
		Ones.msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				onMessage(msg);
			}
		};
		//存储路径
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		Ones.sdFilePath = sd;
		Ones.scriptRootPath = sd + "/packaging";
		Ones.downFilePaht = sd;
		//FTP服务器和OSS根地址(用户配置/ftp.txt: ftp_addr=,ftp_name=,ftp_pass=,oss_root=)
		String ftpSet = sd + "/工程文件/用户配置/ftp.txt";
		if (MyFileHoop.isExists(ftpSet)) {
			Ones.ftp_addr = ftpSetting(ftpSet, "ftp_addr");
			Ones.ftp_name = ftpSetting(ftpSet, "ftp_name");
			Ones.ftp_pass = ftpSetting(ftpSet, "ftp_pass");
			String oss = MyFileHoop.readObject(ftpSet, "oss_root");
			if (oss != null) Ones.ossRoot = oss;//没有oss_root时用默认
		}
		//屏幕分辨率
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Ones.devWidth = dm.widthPixels;
		Ones.devHeight = dm.heightPixels;
		Ones.screenWidth = dm.widthPixels;
		Ones.screenHeight = dm.heightPixels;
		Ones.screenPPI = dm.densityDpi;
		Ones.curScreenPPI = dm.densityDpi;
		myUIParam.pcToPhoneZoom = dm.density;//界面设计单位按dp显示

		ShizukuManager.init(this);
		getScript.extractScript();//解包脚本
		myUIParam.viewMainPath = Ones.scriptRootPath + "/工程文件/" + Ones.gcName + "/界面/1.主窗口.pz";//悬浮窗界面文件
		setContentView(R.layout.activity_main);
		loadScript.initLoad(this);
		initUser.initView();//"我的"面板

		findViewById(R.id.run).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startService();//进入悬浮模式, 面板从主界面的值开始
				UISynchronous.mainToFloating();
				runScript.runScriptStart(false);
			}
		});
		findViewById(R.id.save_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveViewSetting.save();
			}
		});

		if (Ones.mAds && ads.isShowAds(null)) {//广告弹窗: 图片和链接同下载面板(packaging/adsdown.jpg, adsurl.txt), 没有图片不弹
			String adsPath = Ones.sdFilePath + "/packaging/";
			ads.mPath = MyFileHoop.isExists(adsPath + "adsdown.jpg") ? adsPath + "adsdown.jpg" : null;
			ads.mUrl = MyFileHoop.readFile(adsPath + "adsurl.txt");
			ads.messageBox(this);
		}
		findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.my_user).setVisibility(View.VISIBLE);
				findViewById(R.id.bantouming_right).setVisibility(View.VISIBLE);
			}
		});
		//保存过登录: 用token重新登录
		if (!login_save.getTokey(this).equals("")) {
			Ones.isLogin = true;
			login_tokey.login(this, 0);
			userLogin.login();
		}
		//设置按钮: 打开环境检测页
		findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, check_run_activity.class));
			}
		});
		if (Ones.mBoss) ZhaoPin.boss(this);//老板版界面(招聘助手)
		//下载面板和下载器
		initGuaGuaDown.initView();
		initHttpDown.init();

		registerReceiver(mVolumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
		//定时启动: 先绑定定时器服务, 连接回调在onCreate之后才到, 稍后再读定时启动记录
		aidlCall.init(Ones.context);//绑定随进程, 不随页面
		Ones.msgHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				autoRun.init(MainActivity.this);
			}
		}, 1000);
		initAutoRun.auto();//自启动倒计时
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mVolumeReceiver);
		super.onDestroy();
	}

	//Ones.msgHandler: arg1为R.string中的消息编号
	void onMessage(Message msg) {
		if (msg.arg1 == R.string.guagua_popup_image) {
			popupImage.create();
		} else if (msg.arg1 == R.string.guagua_timer_run) {
			if (msg.arg2 > 0) Util.toastMsg(msg.arg2 + "秒后自动运行脚本", 1500);
			else runScript.runScriptStart(false);
		} else if (msg.arg1 == R.string.guagua_open_pay) {
			if (FloatingShow.bigWindow != null && FloatingShow.mBigWindowShow) {//悬浮面板显示中: 计费浮窗代替面板
				FloatingPay.mUid = PaySelectActivity.mUid;
				FloatingPay.mUserName = PaySelectActivity.mUserName;
				FloatingPay.mAdminName = PaySelectActivity.mAdminName;
				FloatingPay.mScriptName = PaySelectActivity.mScriptName;
				FloatingPay.mDayPrice = PaySelectActivity.mDayPrice;
				FloatingPay.mWeekPrice = PaySelectActivity.mWeekPrice;
				FloatingPay.mMonthPrice = PaySelectActivity.mMonthPrice;
				FloatingShow.hideBigWindow();
				FloatingShow.createPayWindow(Ones.context);
			} else
				startActivity(new Intent(this, PaySelectActivity.class));
		} else if (msg.arg1 == R.string.guagua_quit_login) {//面板已清空userinfo,再清token
			login_save.quitLogin(this);
			new guagua().settingLoginToken("");
		} else if (msg.arg1 == R.string.initUser_setScriptEndDate) {//激活码已使用,刷新收费日期和豆豆
			userLogin.login();
		}
	}

	private static String ftpSetting(String path, String key) {
		String v = MyFileHoop.readObject(path, key);
		return v == null ? "" : v;
	}

	//启动悬浮窗
	public static void startService() {
		FloatingShow.createSmallWindow(Ones.context);
	}
}
