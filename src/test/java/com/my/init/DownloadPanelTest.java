package com.my.init;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.Mimevex.Ones;
import com.my.button.downButton;
import com.my.file.MyFileHoop;
import com.sun.net.httpserver.HttpServer;
import com.zaldetec.child.DownloadService;
import com.zaldetec.child.MainActivity;
import com.zaldetec.child.R;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadPanelTest {
    String sd = Environment.getExternalStorageDirectory().getPath();

    //FileProvider keeps its roots in a static cache; each test has another external folder
    @Before
    public void clearFileProviderCache() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    void assertInstalls(Intent install, String path) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Ones.context.getString(R.string.provider_name), install.getData().getAuthority());
        assertTrue(new File(path).isFile());
    }

    //页面重建过一次: 下载完成只安装一次
    @Test
    public void panelDownloadShowsProgressAndInstallsOnce() throws Exception {
        final byte[] apk = new byte[300000];
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/client.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        });
        http.start();
        MyFileHoop.writeFile(sd + "/packaging/adsurl.txt", "http://127.0.0.1:" + http.getAddress().getPort() + "/client.apk", false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        a.findViewById(R.id.button1).performClick();

        Intent install = null;
        for (int i = 0; i < 1000 && install == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(a).getNextStartedActivity();
        }
        http.stop(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("100%", ((downButton) a.findViewById(R.id.down_but)).getText());
        assertInstalls(install, sd + "/zaldetec.apk");
        assertArrayEquals(apk, Files.readAllBytes(new File(sd + "/zaldetec.apk").toPath()));
    }

    @Test
    public void downloadServiceInstallsWhenItsDownloadCompletes() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadService.mUrl = "http://127.0.0.1/myApp.apk";
        DownloadService s = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
        Cursor c = ((DownloadManager) s.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        assertEquals(DownloadService.mUrl, c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));

        MyFileHoop.writeFile(sd + "/Download/myApp.apk", "apk", false);//下载管理器写好文件
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID))));
        shadowOf(Looper.getMainLooper()).idle();
        assertInstalls(shadowOf(a).getNextStartedActivity(), sd + "/Download/myApp.apk");
    }
}
