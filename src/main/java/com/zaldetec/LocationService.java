/*
 * The mock-location service that init.createLocationService starts and stopLocationService stops.
 */
package com.zaldetec;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LocationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;// 只以startService方式运行
	}
}
