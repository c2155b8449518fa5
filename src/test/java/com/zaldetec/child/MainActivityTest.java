package com.zaldetec.child;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.zaldetec.Floating.PopupImage.popupImage;
import com.zaldetec.kaifaban.guagua.guagua;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTheBundledProjectsPage() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("示例工程", Ones.gcName);
        assertEquals("张三", ((EditText) a.findViewById(10002)).getText().toString());
        assertEquals("开始", ((TextView) a.findViewById(10003)).getText().toString());
        // the install time is recorded, so the next start does not unpack again
        assertTrue(new File(Ones.sdFilePath + "/" + Ones.packageName + ".txt").length() > 0);
    }

    @Test
    public void advertShowsWhenEnabled() {
        Ones.mAds = true;
        String sd = Environment.getExternalStorageDirectory() + "/packaging/";
        MyFileHoop.writeFile(sd + "adsdown.jpg", "jpg", false);
        MyFileHoop.writeFile(sd + "adsurl.txt", "http://127.0.0.1/ads", false);
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            d.findViewById(R.id.iv_img).performClick();//点图片打开广告链接
            assertEquals("http://127.0.0.1/ads", shadowOf(a).getNextStartedActivity().getDataString());
        } finally {
            Ones.mAds = false;
        }
    }

    private static void post(int code, int arg2) {
        Message msg = Ones.msgHandler.obtainMessage();
        msg.arg1 = code;
        msg.arg2 = arg2;
        Ones.msgHandler.sendMessage(msg);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void messageCodesReachTheirTargets() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        popupImage.popup(Ones.sdFilePath + "/a.png", 10, 10, 50, 50, 7);
        ShadowLooper.idleMainLooper();
        assertNotEquals(-1, popupImage.getX(7));

        post(R.string.guagua_open_pay, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PaySelectActivity.class.getName(), next.getComponent().getClassName());

        guagua.lastEventEx = null;
        post(R.string.guagua_timer_run, 0);
        for (int i = 0; i < 100 && guagua.lastEventEx == null; i++) Thread.sleep(50);
        assertTrue(guagua.lastEventEx[0].endsWith("/示例工程/示例工程.gc"));
    }
}
