package com.my.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloseAppsTest {
    private static PackageInfo pkg(String name, int flags) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = name;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = name;
        pi.applicationInfo.flags = flags;
        return pi;
    }

    @Test
    public void killsUserAppsButNotSystemAppsOrItself() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(app.getPackageManager()).installPackage(pkg("com.android.phone", ApplicationInfo.FLAG_SYSTEM));

        closeBackgroundApp.closeAll(app);
        assertNull(shadowOf(am).getBackgroundPackage());

        shadowOf(app.getPackageManager()).installPackage(pkg("com.game.a", 0));
        closeBackgroundApp.closeAll(app);
        assertEquals("com.game.a", shadowOf(am).getBackgroundPackage());
    }
}
