/*
 * Screen capture by MediaProjection. startService asks the user for the capture right,
 * activityResult starts CaptureService with the granted result, and the service mirrors the screen
 * into an ImageReader; myService.capScreen() then gives the latest frame (screenShot reads it).
 * myService is null while no capture runs. The projection is the device's: where the system gives
 * none, the service stops and myService stays null.
 */
package com.alrerel;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zaldetec.Util.Util;
import com.zaldetec.child.R;

public class ScreenShotUtil {
	public static CaptureService myService = null;
	static final int REQUEST_CODE = 0x5353;

	public static boolean isStart() {
		return myService != null;
	}

	//申请截屏权限; tip=提示用户同意, delay=延迟申请(毫秒)
	public static void startService(final Activity activity, boolean tip, int delay) {
		if (tip)
			Util.toastMsg("请在弹出的窗口中允许截屏", 3000);
		activity.getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				MediaProjectionManager mpm = (MediaProjectionManager)
						activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
				activity.startActivityForResult(mpm.createScreenCaptureIntent(), REQUEST_CODE);
			}
		}, delay);
	}

	public static void stopService() {
		if (myService != null)
			myService.stopSelf();
		myService = null;
	}

	//截屏权限申请的结果, 同意后启动截屏服务
	public static void activityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE)
			return;
		if (resultCode != Activity.RESULT_OK || data == null) {
			Util.toastMsg("没有获得截屏权限!", 3000);
			return;
		}
		Intent intent = new Intent(activity, CaptureService.class);
		intent.putExtra("code", resultCode);
		intent.putExtra("data", data);
		if (Build.VERSION.SDK_INT >= 26)
			activity.startForegroundService(intent);
		else
			activity.startService(intent);
	}

	public static class CaptureService extends Service {
		private MediaProjection mProjection;
		private VirtualDisplay mDisplay;
		private ImageReader mReader;

		//最新的一帧, 还没有画面时为null
		public Image capScreen() {
			return mReader.acquireLatestImage();
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			startNotification();
			try {
				MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
				mProjection = mpm.getMediaProjection(intent.getIntExtra("code", 0),
						(Intent) intent.getParcelableExtra("data"));
			} catch (Throwable e) {
				mProjection = null;
			}
			if (mProjection == null) {
				stopSelf();
				return START_NOT_STICKY;
			}
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
			mReader = ImageReader.newInstance(dm.widthPixels, dm.heightPixels, PixelFormat.RGBA_8888, 2);
			//安卓14起,创建虚拟屏前必须注册回调
			mProjection.registerCallback(new MediaProjection.Callback() {
				@Override
				public void onStop() {
					stopSelf();
				}
			}, null);
			mDisplay = mProjection.createVirtualDisplay("screenShot", dm.widthPixels, dm.heightPixels,
					dm.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
					mReader.getSurface(), null, null);
			myService = this;
			return START_NOT_STICKY;
		}

		private void startNotification() {
			NotificationCompat.Builder builder;
			if (Build.VERSION.SDK_INT >= 26) {
				NotificationChannel channel = new NotificationChannel("screenShot", "截屏服务",
						NotificationManager.IMPORTANCE_LOW);
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
				builder = new NotificationCompat.Builder(this, "screenShot");
			} else
				builder = new NotificationCompat.Builder(this);
			Notification notification = builder.setSmallIcon(R.drawable.ico)
					.setContentTitle(getString(R.string.app_name))
					.setContentText("截屏服务运行中")
					.setOngoing(true)
					.build();
			startForeground(0x5353, notification);
		}

		@Override
		public void onDestroy() {
			if (myService == this)
				myService = null;
			if (mDisplay != null)
				mDisplay.release();
			if (mReader != null)
				mReader.close();
			if (mProjection != null)
				mProjection.stop();
			super.onDestroy();
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}
}
