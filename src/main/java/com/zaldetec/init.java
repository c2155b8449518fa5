/*
 * Static helpers for location: starting and stopping LocationService through one shared Intent,
 * testing whether mock locations can be used, and testing whether the GPS provider is listed as
 * allowed. Each of them reaches the system through Ones.context or Ones.activity, so those must be
 * set first.
 */
package com.zaldetec;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.provider.Settings;

import com.Mimevex.Ones;
import com.zaldetec.child.qhb.node.nodeSave;

public class init {

	//创建定位服务
	private static Intent m_ls=new Intent();
	/**
	 * Stops the service started with the same m_ls Intent and also closes nodeSave's server; any
	 * failure, including an unset activity, is swallowed silently.
	 */
	public static void  stopLocationService() {
		try {
		Ones.activity.stopService(m_ls);
		nodeSave.closeServer();
		}catch (Throwable e) {

		}
	}
	
	public static void  createLocationService() {
		try {
		// The target class is set on the shared Intent here, so stopLocationService targets
		// LocationService only after this method has run.
		m_ls.setClass(Ones.context, LocationService.class);
		Ones.context.startService(m_ls);
		}catch (Throwable e) {

		}
	}
	
    /**
     * 判断当前手机是否允许模拟地理位置
     */
    @SuppressWarnings("unused")
    public static boolean canMockPosition() {

        Object object =(LocationManager)Ones. activity.getSystemService(Context.LOCATION_SERVICE);

        String providerStr = LocationManager.GPS_PROVIDER;
        LocationManager locationManager=(LocationManager)object ;

        //android 6.0以下检测系统设置的地理位置信息
        if(Build.VERSION.SDK_INT <= 22) {
            // On API 22 and below the system setting is read; any value other than "0", including
            // null when the setting is absent, counts as allowed.
            String mock_location = Settings.Secure.getString(new ContextWrapper(Ones.activity).getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            if(!"0".equals(mock_location)){
                return true;
            }
            else{
                return false;
            }
        }
        //android 6.0以上地理位置信息的API发生了改变
        else {
            //添加测试provider
            try {
            	// On newer versions the method tries to register and enable a GPS test provider
            	// instead. Any exception, such as a SecurityException, yields false, and success
            	// leaves the test provider installed.
            	locationManager.addTestProvider(providerStr, false, true,
                                false, false, false, false, false, Criteria.POWER_LOW,
                        Criteria.ACCURACY_FINE);
                locationManager.setTestProviderEnabled(providerStr, true);
                locationManager.setTestProviderStatus(providerStr, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
            }catch (Exception e){
                return false;
            }
            return true;
        }
    }
	public static boolean isGPSEnable(){
		 String str_GPS_ENABLE_CHANGE = LocationManager.GPS_PROVIDER;
   	 	 String str_GPS_ENABLE = Settings.Secure.getString(new ContextWrapper(Ones.activity).getContentResolver(), 
   	                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
   	    if (str_GPS_ENABLE != null) {

   	     // Returns true when the LOCATION_PROVIDERS_ALLOWED setting contains "gps"; a null setting
   	     // gives false.
   	     return str_GPS_ENABLE.contains(str_GPS_ENABLE_CHANGE);
   	    } else {
   	     return false;
   	    }
	}
}
