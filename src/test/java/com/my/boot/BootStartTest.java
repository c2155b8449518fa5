package com.my.boot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.zaldetec.child.MainActivity;
import com.zaldetec.kaifaban.guagua.guagua;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootStartTest {
    @After
    public void endWatchdog() {
        // its 30 s relaunch would land in a later test; with no context the thread ends there
        BootBroadcastReceiver.mScriptName = "BootStartTest";
        BootBroadcastReceiver.mContext = null;
    }

    @Test
    public void bootWithAutoStartLaunchesAppWhoseCountdownStartsTheScript() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();//装好后打开过一次
        String gc = Ones.scriptRootPath + "/工程文件/" + Ones.gcName;
        MyFileHoop.writeFile(gc + "/开机自启动.txt", "yes", false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();

        //系统按清单找到开机广播的接收者并交给它
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        ResolveInfo r = app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0);
        ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, boot);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("yes", MyFileHoop.readFile(gc + "/自启动运行.txt"));

        MyFileHoop.writeFile(gc + "/自启动运行.txt", "1", false);//倒计时1秒
        guagua.lastEventEx = null;
        Robolectric.buildActivity(MainActivity.class, next).setup();
        for (int i = 0; i < 100 && !started(gc); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(started(gc));
        assertFalse(MyFileHoop.isExists(gc + "/自启动运行.txt"));
    }

    private static boolean started(String gc) {
        String[] e = guagua.lastEventEx;
        return e != null && e[0].equals(gc + "/" + Ones.gcName + ".gc");
    }
}
