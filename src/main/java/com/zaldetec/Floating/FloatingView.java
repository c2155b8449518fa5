/*
 * Shows a draggable floating button in its own window that displays memory use or a rate value,
 * opens or stops the script panel when tapped, and docks to a screen edge after a few idle
 * seconds. A background thread ticks once per second; it checks screen rotation while a script
 * runs, posts the memory refresh each tick, pauses or continues the script by the app in front
 * (getRunApp) and, once the idle count is reached, posts the dock message to msgHandler.
 * msgHandler runs the window changes on the thread that built the view. Much state is static and
 * shared with other classes, so the most recently constructed instance sets mContext, mHandler,
 * mView and tv1.
 */
package com.zaldetec.Floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.init.initSetting;
import com.my.setting.AppInfo;
import com.zaldetec.UI.myEventClick;
import com.zaldetec.UI.myUIParam;
import com.zaldetec.Util.Util;
import com.zaldetec.Util.getInstallApp;
import com.zaldetec.child.R;
import com.zaldetec.kaifaban.guagua.ccalljava.CCallJava;
import com.zaldetec.kaifaban.guagua.guagua;

import java.lang.reflect.Field;
import java.util.List;

@ SuppressLint("InflateParams")
public class FloatingView extends LinearLayout {
	/**
	 * 记录小悬浮窗的宽度
	 */
	static int viewWidth;
	/**
	 * 记录小悬浮窗的高度
	 */
	private static int viewHeight;
	/**
	 * 上下文对象
	 */
	public static Context mContext = null;
	/**
	 * 用于更新小悬浮窗的位置
	 */
	public static Handler mHandler = null;
	/**
	 * 小悬浮窗的大小
	 */
	public static int mViewSize = 0;
	/**
	 * 记录系统状态栏的高度
	 */
	public static int statusBarHeight = 0;
	//悬浮窗贴边前的等待时长
	public static int adsorptionTime = 3;
	//記錄還有多久吸附边缘
	public static int mAdsorptiontime = 0;
	// Must be supplied through setParams before any touch, docking or undocking, because those
	// methods write to it with no null check.
	public WindowManager.LayoutParams mParams;
	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float xInScreen;
	// Set while the thread sees rotation 180 or 270 during a run, so that the "direction correct"
	// toast shows only once, on the first return to 0 or 90.
	private static boolean rotationErr = false;
	// Total memory from Util.getTotalMemory, used as the divisor in showMemory.
	private static int mCountMemory = 0;
	// Counts the thread's one-second ticks; the rotation check runs only when it is a multiple of
	// 3.
	private static int mJiShi = 0;
	// While true, message 4 leaves tv1 showing the rate from showRemoteSleep instead of memory
	// use.
	private static boolean showRemote = false;

	@SuppressWarnings("deprecation")
	public static int screenWidht;

	public static int screenHeight;

	private static boolean mUnfold = false;
	private FloatingView1 mToolbar = null;//展开工具条
	private static List<AppInfo> packages = null;
	// Counts stop taps while myEventClick.mRunState is set; the second tap forces the big window
	// to stop.
	private static int mStopNum = 0;

	/**
	 * 记录当前手指位置在屏幕上的纵坐标值
	 */
	private float yInScreen;

	/**
	 * 记录手指按下时在屏幕上的横坐标的值
	 */
	private float xDownInScreen;

	/**
	 * 记录手指按下时在屏幕上的纵坐标的值
	 */
	private float yDownInScreen;

	/**
	 * 记录手指按下时在小悬浮窗的View上的横坐标的值
	 */
	private float xInView;

	/**
	 * 记录手指按下时在小悬浮窗的View上的纵坐标的值
	 */
	private float yInView;

	public WindowManager windowManager;
	public static FrameLayout mView;
	public static TextView tv1;
	// True while docked.
	public boolean adsorptionEdges = false;
	private boolean mRunState = false;
	// Records that the current press undocked the button, so the tap that follows does not stop a
	// running script.
	private boolean twoClick = false;

	/**
	 * 用于同步处理消息
	 */
	public final Handler msgHandler = new Handler() {
		@ SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// arg1 selects the action; the other fields carry that action's arguments.
			switch (msg.arg1) {
			case 7:
				int x = msg.arg2;
				// For a move, arg2 holds x and obj holds y as a boxed Integer.
				int y = (Integer) msg.obj;
				FloatingShow.moveSmallWindow(x, y);
				break;
			case 8:
				Util.openURL((String) msg.obj);
				break;
			case 1:
				adsorptionEdges();
				break;
			case 2:
				FloatingShow.updateBigWidow((String) msg.obj);
				break;
			case 3:
				FloatingShow.setResolution((String) msg.obj);
				break;
			case 4:
				if (!showRemote) {
					showMemory();
				}
				break;
			case 5:
				showRemote = true;
				showRemoteSleep(msg.arg2);
				break;
			case 6:
				showRemote = false;
				showMemory();
				break;
			}
		}
	};

	// Must run on a thread with a Looper, because msgHandler is bound to the constructing thread's
	// Looper.
	public FloatingView(Context context) {
		super(context);
		mContext = getContext();
		mHandler = msgHandler;
		mCountMemory = Util.getTotalMemory();
		getStatusBarHeight();
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.guagua_floating_view,
				this);
		mView = (FrameLayout) findViewById(R.id.small_window_layout);
		// The base size is half of the layout's fixed size, scaled by 1.5: a layout height of 100
		// gives viewHeight 50 and mViewSize 75, and tv1 then sits at top margin 15 with size
		// 75x37.
		viewWidth = mView.getLayoutParams().width / 2;
		viewHeight = mView.getLayoutParams().height / 2;
		mViewSize = (int) ((float) viewHeight * 1.5); 
		tv1 = (TextView) mView.findViewById(R.id.textView1);
		tv1.setGravity(Gravity.CENTER);
		tv1.getPaint().setFakeBoldText(true);
		setMyViewRect(tv1, 0, mViewSize / 5, mViewSize, mViewSize / 2);
		if (Ones.mVip == 1)
			setBackgroundResource(R.drawable.guagua_xf_xifu);
		else
			setBackgroundResource(R.drawable.guagua_xf_main);
		// The docking thread loops forever and is started once for each constructed view.
		adsorptionThread ert = new adsorptionThread();
		Thread th = new Thread(ert);
		th.start();
	}

	/**
	 * 获得当前运行的软件包名
	 */
	void getRunApp() {
		// Acts only when an allowed-app rule exists, a script is running or paused and the device is
		// not an emulator.
		if (initSetting.scriptWindow != null && !initSetting.scriptWindow.equals("")
				&& (runScript.mRunOnline || runScript.mPauseState) && !Ones.emulator) {
			if (packages == null && mContext != null) {
				packages = getInstallApp.getAllApp(mContext);
			}
			// The focused activity line is parsed as follows: the package is the last
			// space-separated token between "{" and the first "/" after it. For example, "r{1 u0
			// com.a.b/.M}" gives "com.a.b".
			String text = CCallJava.exec("dumpsys activity | grep mFocusedActivity");
			String stripped = text.replace(" ", "");
			stripped = stripped.replace("\n", "");
			stripped = stripped.replace("\t", "");
			if (stripped.equals("")) {
				initSetting.scriptWindow = "";
				return;
			}

			String fzt = MyFileHoop.readFile(Ones.scriptRootPath
					+ "/工程文件/" + Ones.gcName + "/脚本运行在.txt");
			if (fzt.equals("") || fzt.equals("所有应用")) {
				Util.toastMsg("允许脚本运行在所有应用上!", -3000);
				initSetting.scriptWindow = "";
				return;
			}

			String runPackName = "";
			String runAppName = "";
			int k = text.indexOf("{");
			int f = text.indexOf("/", k);
			if (k != -1 && f != -1) {
				runPackName = text.substring(k + 1, f);
				k = runPackName.lastIndexOf(" ");
				if (k != -1)
					runPackName = runPackName.substring(k + 1);
			}

			if (packages != null && !runPackName.equals("")) {
				for (int i = 0; i < packages.size(); i++) {
					if (packages.get(i).packageName.equals(runPackName)) {
						runAppName = packages.get(i).appName;
						break;
					}
				}
			}

			// Only the first line of scriptWindow is used. It is matched as a substring of the
			// installed app name, so an unknown package, which gives an empty name, always pauses
			// the script.
			String topApp = initSetting.scriptWindow;
			if (initSetting.scriptWindow.indexOf("\n") != -1) {
				topApp = initSetting.scriptWindow.substring(0,
						initSetting.scriptWindow.indexOf("\n"));
			}
			if (runScript.mRunOnline) {
				if (runAppName.indexOf(topApp) == -1) {
					Util.toastMsg("脚本已暂停\n前台运行程序:" + runAppName + "\n脚本只能运行在:"
							+ topApp, -5000);
					runScript.pause();
				}
			} else if (runScript.mPauseState) {
				if (runAppName.indexOf(topApp) != -1) {
					Util.toastMsg("脚本继续执行...", -5000);
					runScript.runScriptStart(false);
				}
			}
		}
	}

	public void setRunState() {
		mRunState = true;
		setBackgroundResource(R.drawable.guagua_xf_stop);
	}

	public void setRunStop() {
		mRunState = false;
		runScript.mRunOnline = false;
		setBackgroundResource(R.drawable.guagua_xf_main);
	}

	@ SuppressWarnings("unused")
	private void showRemoteSleep(int sleep) {
		tv1.setTextColor(Color.rgb(255, 255, 255));
		// Shows 1000 divided by the interval, cut to one decimal place: a sleep of 300 gives
		// 3.333… and is shown as "3.3". A string with no dot, such as Infinity for 0, is shown
		// whole.
		float fz = 1000f / sleep;
		String fs = String.valueOf(fz);
		fs = "" + fs;
		if (fs.indexOf(".") != -1) {
			fs = fs.substring(0, fs.indexOf(".") + 2);
		}
		tv1.setText(fs);
	}

	private void showMemory() {
		int availMemory = Util.getAvailMemory();
		// Integer percentage of memory in use: 1500 free of 4000 gives 100 - 37 = 63, shown in
		// white; 80 and above is shown in red.
		int proc = 100 - ((availMemory * 100) / mCountMemory);
		tv1.setText(proc + "");
		if (proc < 80)
			tv1.setTextColor(Color.rgb(255, 255, 255));
		else
			tv1.setTextColor(Color.rgb(255, 0, 0));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xInView = event.getX();
			yInView = event.getY();
			// Raw coordinates are shifted up by the status bar height so that they match the
			// window's layout coordinates.
			xDownInScreen = event.getRawX();
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			// A press on a docked button only restores full size first; twoClick stops that same
			// tap from stopping a running script.
			if (adsorptionEdges) {
				noAdsorptionEdges();
				twoClick = true;
			} else {
				twoClick = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			yInScreen = (event.getRawY() - getStatusBarHeight());
			// Movement of more than 2 px drags the window, and the tap test on release needs less
			// than 3 px, so small jitter still counts as a tap.
			if (Math.abs(xDownInScreen - xInScreen) > 2
					|| Math.abs(yDownInScreen - yInScreen) > 2) {
				updateViewPosition();
			}
			break;

		case MotionEvent.ACTION_UP:
			if (Math.abs(xDownInScreen - xInScreen) < 3
					&& Math.abs(yDownInScreen - yInScreen) < 3) {
				if (twoClick && mRunState) {
					Util.toastMsg("再点一次停止运行脚本!");
				} else {
					openMainWindow();
				}
			}
			break;
		default:
			break;
		}
		// Consumes every touch, so the views below never receive the gesture.
		return true;
	}

	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Docks again so that the button snaps to the edges of the rotated display.
		if (adsorptionEdges) {
			adsorptionEdges();
		}
		int fx = Util.getPhoneScreenRotation();
		// Rotations 0 and 180 set orientation 1 and rotations 90 and 270 set 0. The direction call
		// below uses the same pairing, flipped by whether the device width exceeds its height.
		if (fx == Surface.ROTATION_0 || fx == Surface.ROTATION_180) {
			Ones.mScreenOrient = 1;
		} else if (fx == Surface.ROTATION_90 || fx == Surface.ROTATION_270) {
			Ones.mScreenOrient = 0;
		} 
		guagua gg = new guagua();
		if (fx == Surface.ROTATION_0) {
			if (Ones.devWidth > Ones.devHeight) {
				gg.noPointChangeDirection(0, 1);
			} else {
				gg.noPointChangeDirection(1, 0);
			}
		} else if (fx == Surface.ROTATION_90) {
			if (Ones.devWidth > Ones.devHeight) {
				gg.noPointChangeDirection(1, 1);
			} else {
				gg.noPointChangeDirection(0, 0);
			}
		} else if (fx == Surface.ROTATION_180) {
			if (Ones.devWidth > Ones.devHeight) {
				gg.noPointChangeDirection(0, 1);
			} else {
				gg.noPointChangeDirection(1, 0);
			}
		} else if (fx == Surface.ROTATION_270) {
			if (Ones.devWidth > Ones.devHeight) {
				gg.noPointChangeDirection(1, 1);
			} else {
				gg.noPointChangeDirection(0, 0);
			}
		}
	}

	/**
	 * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
	 * 
	 * @param params
	 *            小悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition() {
		// The window's top-left corner is the finger's screen position minus the finger's offset
		// inside the view, so the button moves with the finger without jumping.
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		windowManager.updateViewLayout(this, mParams);
		// Moving restarts the idle count that leads to docking.
		mAdsorptiontime = 0;
	}

	@SuppressWarnings("deprecation")
	private void adsorptionEdges() {
		boolean adsorption = false;
		int w = windowManager.getDefaultDisplay().getWidth();
		int h = windowManager.getDefaultDisplay().getHeight();
		int imageID = R.drawable.guagua_xf_xifu;
		System.out.println("吸附边缘:x=" + mParams.x + "y=" + mParams.y + "w=" + w
				+ "h=" + h);
		// The edges are tested in order: left, right, top, then bottom, using a 3 px tolerance.
		// The right test uses the full size but places a half-size window flush with the edge; the
		// bottom test adds the status bar height.
		if (mParams.x <= 3) {
			mParams.x = 0;
			mParams.width = mViewSize / 2;
			mParams.height = mViewSize / 2;
			adsorption = true;
		} else if (mParams.x + mViewSize >= w - 3) {
			mParams.x = w - (mViewSize / 2);
			mParams.width = mViewSize / 2;
			mParams.height = mViewSize / 2;
			adsorption = true;
		} else if (mParams.y <= 3) {
			mParams.y = 0;
			mParams.width = mViewSize / 2;
			mParams.height = mViewSize / 2;
			adsorption = true;
			// The top and bottom edges use a different docked image from the left and right edges.
			imageID = R.drawable.guagua_xf_xifu2;
		} else if (mParams.y + mViewSize + statusBarHeight >= h - 3) {
			mParams.y = h - (mViewSize / 2);
			mParams.width = mViewSize / 2;
			mParams.height = mViewSize / 2;
			adsorption = true;
			imageID = R.drawable.guagua_xf_xifu2;
		}

		if (adsorption && FloatingShow.smallWindow != null
				&& FloatingShow.mSmallWindowShow) {
			System.out.println("吸附边缘1:x=" + mParams.x + "y=" + mParams.y + "w="
					+ w + "h=" + h);
			if (myEventClick.mRunState) {
				FloatingShow.smallWindow
						.setBackgroundResource(R.drawable.guagua_xf_stop);
			} else {
				FloatingShow.smallWindow.setBackgroundResource(imageID);
			}
			// sizeZoom is applied only when the dock is actually applied, after the half-size
			// values are set.
			mParams.width = (int) (mParams.width * myUIParam.sizeZoom);
			mParams.height = (int) (mParams.height * myUIParam.sizeZoom);
			windowManager.updateViewLayout(FloatingShow.smallWindow, mParams);
			adsorptionEdges = true;
			mUnfold = false;//贴边即收起工具条
			setMyViewRect(tv1, 0, 0, mParams.width, mParams.height);
		}
	}

	public void setShrink() {
		if (mUnfold) {
			noAdsorptionEdges();
			mUnfold = false;
		}
	}

	@SuppressWarnings("deprecation")
	private void noAdsorptionEdges() {
		// Restores the full size scaled by sizeZoom but keeps the docked x and y, so a button
		// docked on the right comes back partly off screen until it is dragged.
		mParams.width = mViewSize;
		mParams.height = mViewSize;
		mParams.width = (int) (mParams.width * myUIParam.sizeZoom);
		mParams.height = (int) (mParams.height * myUIParam.sizeZoom);
		mAdsorptiontime = 0;
		if (myEventClick.mRunState) {
			FloatingShow.smallWindow
					.setBackgroundResource(R.drawable.guagua_xf_stop);
		} else {
			setBackgroundResource(R.drawable.guagua_xf_main);
		}
		windowManager.updateViewLayout(this, mParams);
		adsorptionEdges = false;
		setMyViewRect(tv1, 0, mViewSize / 5, mViewSize, mViewSize / 2);
	}

	// When myEventClick reports a run, every tap sends a stop, and the second tap also forces
	// outRunStop. When only this view's run flag is set, one tap stops the run. Otherwise the tap
	// unfolds the toolbar if it is folded, opens the big window and resets the stop count.
	private void openMainWindow() {
		if (myEventClick.mRunState) {
			guagua gg = new guagua();
			gg.stopRun(0);
			mStopNum++;
			if (mStopNum > 1) {
				if (FloatingShow.bigWindow != null) {
					// 强制退出停止脚本
					FloatingShow.bigWindow.outRunStop();
					mStopNum = 0;
				}
			}
		} else {
			if (mRunState) {
				guagua gg = new guagua();
				gg.stopRun(0);
				setRunStop();
			} else {
				mStopNum = 0;
				if (!mUnfold) {//展开工具条:按钮在左半屏向右展开,否则向左
					if (mToolbar == null) mToolbar = new FloatingView1();
					mToolbar.unfoldToolbar(this, mParams.x < windowManager.getDefaultDisplay().getWidth() / 2);
					mUnfold = true;
				}
				FloatingShow.createBigWindow(mContext);
			}
		}
	}

	public void setMyViewRect(View view, int x, int y, int w, int h) {
		ViewGroup.LayoutParams mParams = view.getLayoutParams();
		mParams.height = h;
		mParams.width = w;
		// Assumes the view's parent gives MarginLayoutParams; any other kind makes the cast throw.
		MarginLayoutParams params = (MarginLayoutParams) mParams;
		params.setMargins(x, y, 0, 0);
		view.setLayoutParams(mParams);
	}

	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	@SuppressLint("NewApi")
	private int getStatusBarHeight() {
		// The result is cached in a static field. It is read by reflection from an internal
		// dimension; on failure it stays 0 and is retried on the next call.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * 创建一个子线程。
	 * 
	 */
	private final class adsorptionThread extends Thread {
		/**
		 * 处理线程事务。
		 */
		public void run() {
			// Any Throwable is swallowed, so a failure in one tick never ends the loop.
			while (true) {
				try {
					// On emulators it writes one of two marker strings to a file each tick,
					// depending on whether the rotation is 90 or 270.
					if (Ones.emulator){
						int fx = Util.getPhoneScreenRotation();
						if (Build.VERSION.SDK.equals("19") && Build.BRAND.equals("huawei")){
							if (fx != Surface.ROTATION_90
									&& fx != Surface.ROTATION_270) {
								String wjn = Ones.sdFilePath + "/工程文件/模拟器类型.pz";
								MyFileHoop.writeFile(wjn, "叶子猪横屏", false);
							} else {
								String wjn = Ones.sdFilePath + "/工程文件/模拟器类型.pz";
								MyFileHoop.writeFile(wjn, "叶子猪竖屏", false);
							}
						}
					}
					
					if (Ones.activity != null) {
						if (mJiShi % 3 == 0) {
							if (!Ones.emulator && (myEventClick.mRunState || mRunState)) {// 脚本运行
								int fx = Util.getPhoneScreenRotation();
								if (fx == Surface.ROTATION_0) {
									if (rotationErr) {
										rotationErr = false;
										Util.toastMsg("方向正确\n可以正常运行");
									}
								} else if (fx == Surface.ROTATION_90) {
									if (rotationErr) {
										rotationErr = false;
										Util.toastMsg("方向正确\n可以正常运行");
									}
								} else if (fx == Surface.ROTATION_180) {
									// A non-empty tip file for the project turns the upside-down
									// warning off for good; otherwise the warning repeats every
									// third tick while the rotation stays wrong.
									if (Ones.mIsOrtationErrTip) {
										String text = MyFileHoop.readFile(Ones.scriptRootPath
												+ "/工程文件/"
												+ Ones.gcName
												+ "/方向颠倒提示.txt");
										if (text != null && text.length() > 0) {
											Ones.mIsOrtationErrTip = false;
										} else {
											Util.toastMsg("手机方向上下颠倒\n请更改手机方向");
										}
									}
									rotationErr = true;
								} else if (fx == Surface.ROTATION_270) {
									if (Ones.mIsOrtationErrTip) {
										String text = MyFileHoop.readFile(Ones.scriptRootPath
												+ "/工程文件/"
												+ Ones.gcName
												+ "/方向颠倒提示.txt");
										if (text != null && text.length() > 0) {
											Ones.mIsOrtationErrTip = false;
										} else {
											Util.toastMsg("手机方向上下颠倒\n请更改手机方向");
										}
									}
									rotationErr = true;
								}
							}
						}
					}

					try {
						sleep(1000);
					} catch (InterruptedException e) {
						System.out.println("-----暂停错误-----");
					}
					mJiShi++;
					getRunApp();//前台不是允许的应用时暂停脚本, 回来时继续
					msgHandler.sendMessage(msgHandler.obtainMessage(0, 4, 0));//刷新内存显示
					if (!adsorptionEdges && FloatingShow.smallWindow != null
							&& FloatingShow.mSmallWindowShow) {
						// The count rises once per second while the button is undocked and shown,
						// so docking is posted after adsorptionTime * 2 = 6 ticks, about six
						// seconds without movement.
						if (mAdsorptiontime == adsorptionTime * 2) {
							Message msg = msgHandler.obtainMessage();
							msg.arg1 = 1;
							msgHandler.sendMessage(msg);
						}
						mAdsorptiontime++;
					}
				} catch (Throwable e) {

				}
			}
		}
	}

}
