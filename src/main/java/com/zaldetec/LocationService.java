/*
 * The mock-location service that init.createLocationService starts and stopLocationService stops.
 * While it runs it puts Ones.mJd/Ones.mWd (longitude, latitude) on the GPS test provider that
 * init.canMockPosition adds, once a second.
 */
package com.zaldetec;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.Mimevex.Ones;

public class LocationService extends Service {
	private final Handler mHandler = new Handler();
	private final Runnable mPut = new Runnable() {
		@Override
		public void run() {
			try {
				Location l = new Location(LocationManager.GPS_PROVIDER);
				l.setLongitude(Ones.mJd);
				l.setLatitude(Ones.mWd);
				l.setAccuracy(1);
				l.setTime(System.currentTimeMillis());
				l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				((LocationManager) getSystemService(LOCATION_SERVICE)).setTestProviderLocation(LocationManager.GPS_PROVIDER, l);
			} catch (Throwable e) {
				// 没有模拟位置权限或测试定位未添加
			}
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate() {
		mHandler.post(mPut);
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mPut);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;// 只以startService方式运行
	}
}
