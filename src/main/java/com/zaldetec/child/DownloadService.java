package com.zaldetec.child;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.init.initGuaGuaDown;
import com.zaldetec.Util.Util;

public class DownloadService extends Service {
    private DownloadManager dm;
    private long enqueue;
    private BroadcastReceiver receiver;
    public static String mUrl = "";// 下载地址

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            receiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    long id = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (id != enqueue)
                        return;
                    // 下载完成后安装
                    initGuaGuaDown.install(Ones.sdFilePath + "/"
                            + Environment.DIRECTORY_DOWNLOADS + "/myApp.apk");
                    DownloadService.this.stopSelf();// 结束后结束服务
                }
            };
            registerReceiver(receiver, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            startDownload(); // 开始下载
        } catch (Throwable e) {
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void startDownload() {
        if (!mUrl.equals("")) {
            MyFileHoop.delFile(Ones.sdFilePath + "/"
                    + Environment.DIRECTORY_DOWNLOADS + "/myApp.apk");

            System.out.println("----------地址:" + Ones.sdFilePath + "/"
                    + Environment.DIRECTORY_DOWNLOADS + "/myApp.apk");
            // 获取下载管理器
            dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUrl));
            request.setMimeType("application/vnd.android.package-archive"); // 设置下载文件类型の过滤
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS, "myApp.apk");
            enqueue = dm.enqueue(request);

            Util.toastMsg("开始下载!", -3000);
        } else
            Util.toastMsg("下载链接为空!", -3000);
    }
}
