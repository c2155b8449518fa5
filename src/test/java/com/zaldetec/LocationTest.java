package com.zaldetec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.Mimevex.Ones;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
