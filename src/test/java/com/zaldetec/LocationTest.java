package com.zaldetec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.Mimevex.Ones;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @Test
    public void mockLocationServiceStartsAndStops() {
        Application app = RuntimeEnvironment.getApplication();
        Ones.context = app;
        Ones.activity = Robolectric.buildActivity(Activity.class).setup().get();

        init.createLocationService();
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        init.stopLocationService();
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Android's test providers, which Robolectric lacks: a test location goes to the provider's listeners. */
    @Implements(LocationManager.class)
    public static class TestProviders extends ShadowLocationManager {
        @Implementation
        protected void setTestProviderLocation(String provider, Location l) {
            simulateLocation(l);
        }
    }

    @Test
    @Config(shadows = TestProviders.class)
    public void serviceGivesTheEnginesPositionToGpsListeners() {
        Ones.activity = Robolectric.buildActivity(Activity.class).setup().get();
        Ones.mJd = 116.4;//引擎设的经纬度
        Ones.mWd = 39.9;
        assertTrue(init.canMockPosition());
        List<Location> got = new ArrayList<Location>();
        LocationManager lm = (LocationManager) Ones.activity.getSystemService(Context.LOCATION_SERVICE);
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, got::add, Looper.getMainLooper());
        Robolectric.buildService(LocationService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(116.4, got.get(0).getLongitude(), 0);
        assertEquals(39.9, got.get(0).getLatitude(), 0);
    }

    @Test
    public void gpsCountsAsOnOnlyWhenItIsAnAllowedProvider() {
        Application app = RuntimeEnvironment.getApplication();
        Ones.activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network");
        assertFalse(init.isGPSEnable());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
        assertTrue(init.isGPSEnable());
    }
}
