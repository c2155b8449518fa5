/*
 * Runs a self-check page for the automation runtime and shows one row per item (mode, permission,
 * wireless debugging, floating window, storage, navigation keys, resolution, key service, screen
 * service, device and version info). bindingEvent builds the rows from getCheckItem, which fills
 * quick local checks at once and starts check_thread to probe the key and screen services and the
 * Shizuku state in the background. Background results reach the UI only through msgHandler: arg1=2
 * carries a five-row update list from setCheck, and arg1=1 shows a test screenshot. The
 * input_server and screen_server fields are written by those threads and read by the click handler
 * to choose hints and actions.
 */
package com.zaldetec.child;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.file.srcCopyToData;
import com.my.init.loadSo;
import com.my.listview.my_text4_Adapter;
import com.my.listview.my_text4_item;
import com.my.setting.yesno_dialog;
import com.my.setting.yesno_title_dialog;
import com.my.tool.root.RootUtil;
import com.my.tool.root.shell;
import com.alrerel.ScreenShotUtil;
import com.zaldetec.UI.myEventListScroll;
import com.zaldetec.Util.Util;
import com.zaldetec.Util.floatingSetting;
import com.zaldetec.bmpFile.bmpFile;
import com.zaldetec.child.qhb.input.AnJianSocket;
import com.zaldetec.child.qhb.testTouchClick;
import com.zaldetec.kaifaban.guagua.guagua;
import com.zaldetec.pro.vpn.MyVpn;
import com.zaldetec.shizuku.ShizukuManager;
import com.zaldetec.shizuku.ui.ShizukuStartActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Every row is a string "label=value" or "label=value=RGB(r,g,b)", split on "=" both when the rows
 * are built and when they are updated, so a label or value containing "=" would shift its parts.
 */
public class check_run_activity extends Activity {
    /**
     * Application context taken in onCreate, used for permission checks and for adapters, so it
     * must be set before the first bindingEvent.
     */
    private Context mContext;
    private TextView tv1;
    private TextView tv2;
    /**
     * Set true by setCheck once both services report 1; the permission row's click text uses it to
     * report a successful activation.
     */
    private boolean noroot = false;
    /**
     * Set true by getCheckItem when the probe file reads back the value just written; the storage
     * row's click text uses it.
     */
    private boolean sdrw = false;
    /**
     * Guards onWindowFocusChanged so the rows are rebuilt only on the first focus gain, when the
     * layout finally has real sizes.
     */
    private boolean laidOut = false;	//页面已量出宽高
    /**
     * Static, so it survives a new instance of this page: once one touch lands on the expected
     * spot, later offset warnings are suppressed.
     */
    private static boolean touch_px = false;
    /**
     * Set by touch_thread just before it injects a touch, and cleared after the first offset
     * warning, so that warning appears at most once per test.
     */
    private static boolean touch_test = false;
    /**
     * 1 means checkInputServer reported the key service running; any other value is treated as not
     * running.
     */
    private int input_server = 0;
    /**
     * 1 means checkScreencapServer reported the screen service running; any other value is treated
     * as not running.
     */
    private int screen_server = 0;
    // 双击判定：500ms内再次点击同一项视为双击
    private int lastSel = 0;
    /**
     * Time of the last single click; a double click does not update it, so a third tap within 500
     * ms of the first still counts as a double click.
     */
    private long lastTime = 0;
    // ==== Shizuku / 无线调试权限状态：0=未开启 1=自动开启中 2=服务已起(命令通道启动中) 3=命令通道正常 ====
    private int shizuku_state = 0;
    // 上次启动 Shell 常驻服务的时间，用于冷却
    private static long lastShellServiceStart = 0;

    /**
     * Capture path used when the Android version check in testScreen is not below 42; it runs off
     * the UI thread so the capture does not block it.
     */
    private final class screen_thread extends Thread{
        @Override
        public void run() {
            try {
                // The 300 ms pause runs before the capture, and the UI is told to decode the saved
                // file only after getScreenBitmap returns.
                Thread.sleep(300);	//延迟处理界面，给予程序足够的跑站时间
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            guagua t = new guagua();
            t.getScreenBitmap(null);
            // arg1=1 makes msgHandler decode testCapScreen.bmp and show it in tv2, or report
            // failure when no file can be decoded.
            Message msg = msgHandler.obtainMessage();
            msg.arg1 = 1;
            msgHandler.sendMessage(msg);
        }
    }

    /**
     * Injects one tap near the lower-left area, then releases it; onTouchEvent on this page reads
     * the delivered coordinates and judges whether touch mapping is correct.
     */
    private final class touch_thread extends Thread{
        @Override
        public void run() {
            try {
                Thread.sleep(300);	//延迟处理界面，给予程序足够的跑站时间
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // In either no-permission mode injection cannot be tested from this page, so the test
            // stops with a long toast before touch_test is set.
            if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/免权限.pz").equals("开启")){
                Util.toastMsg("精灵免权限无法在此测试!\n只需在精灵启动游戏即可正常按键", -6000);
                return;
            }
            if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/双开免权限.pz").equals("开启")){
                Util.toastMsg("双开免权限无法在此测试!\n只需启动双开应用即可正常按键", -6000);
                return;
            }
            // Set before injecting so that onTouchEvent can tell this synthetic tap from the
            // user's own touches.
            touch_test = true;
            guagua t = new guagua();
            // The second coordinate is 100 pixels in from the zoomed screen height when a zoom
            // size is set, or otherwise from devHeight in landscape or devWidth in portrait; for a
            // 720x1280 portrait device with no zoom the tap goes to (100, 620).
            if (Ones.devWidth > Ones.devHeight){
                if (Ones.screenZoomWidth > 0 && Ones.screenZoomHeight > 0)
                    t.touchDown(100, Ones.screenZoomHeight-100, 0);
                else
                    t.touchDown(100, Ones.devHeight-100, 0);
            }
            else{
                if (Ones.screenZoomWidth > 0 && Ones.screenZoomHeight > 0)
                    t.touchDown(100, Ones.screenZoomHeight-100, 0);
                else
                    t.touchDown(100, Ones.devWidth-100, 0);
            }
            // Releases pointer 0, which the touchDown above pressed, so no press is left hanging.
            t.touchUp(0);
        }
    }

    /**
     * Deletes the old capture first, so that a failed capture decodes to null and shows failure
     * instead of an older image.
     */
    private class testScreen implements OnClickListener{
        @Override
        public void onClick(View v) {
            MyFileHoop.delFile(Ones.sdFilePath+"/工程文件/testCapScreen.bmp");
            // Below version 42 the capture runs synchronously on the UI thread into a caller-owned
            // buffer, which is then written as a BMP; from 42 on, screen_thread captures on a
            // worker thread.
            if (Util.getAndroidVersion() < 42) {
                guagua t = new guagua();
                System.out.println("width:" + Ones.screenWidth + "height:" + Ones.screenHeight +
                        "pixel:" + Ones.screenPixel + "emulator:" + Ones.emulator);
                // Buffer size is width times height times bytes per pixel; for example 720x1280 at
                // 4 bytes per pixel is 3,686,400 bytes.
                byte [] bmpData = new byte[Ones.screenWidth * Ones.screenHeight * Ones.screenPixel];
                t.getScreenBitmap(bmpData);
                bmpFile bf = new bmpFile();
                bf.saveBmp(Ones.sdFilePath + "/工程文件/testCapScreen.bmp", bmpData,
                        Ones.screenWidth, Ones.screenHeight, Ones.screenPixel);
                Message msg = msgHandler.obtainMessage();
                msg.arg1 = 1;
                msgHandler.sendMessage(msg);
            }
            else{
                screen_thread td = new screen_thread();
                Thread th = new Thread(td);
                th.start();
            }
        }
    }

    /**
     * Back button: closes this page.
     */
    private class quit implements OnClickListener{
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Hides the list and the image view and leaves tv1 visible, so onTouchEvent can write the
     * delivered touch coordinates where the rows used to be.
     */
    private class testTouch implements OnClickListener{
        @Override
        public void onClick(View v) {
            ListView list1 = (ListView)findViewById(R.id.listView1);
            list1.setVisibility(View.GONE);
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.GONE);
            touch_thread td = new touch_thread();
            Thread th = new Thread(td);
            th.start();
        }
    }

    /**
     * Background probe started by each getCheckItem call: it records both service states and the
     * Shizuku state, then calls setCheck to post the refreshed rows.
     */
    private final class check_thread extends Thread{
        @Override
        public void run() {
            guagua t = new guagua();
            // In high-speed mode the input probe is retried up to 10 times and stops at the first
            // reply of 1; the stored value still comes from one more call below, so a later
            // failure still shows as not running.
            if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/通信方式.txt").
                    equals("高速模式"))	//检测高速模式的时候,多判断几次
                for (int i = 0; i < 10; i++) {
                    if (t.checkInputServer() == 1)
                        break;
                }
            input_server = t.checkInputServer();
            screen_server = t.checkScreencapServer();
            // 探测 Shizuku / 无线调试权限状态
            checkShizuku();
            //检测数据
            setCheck();
        }
    }

    /** 探测 Shizuku / 无线调试权限，结果写入 shizuku_state。
     *  服务已就绪时再区分命令通道是否可用(2=启动中, 3=正常)。 */
    private void checkShizuku() {
        // Any Throwable from the Shizuku or shell calls counts as not ready (state 0), so probe
        // errors never escape the background thread.
        try {
            if (ShizukuManager.isReady()) {
                // 服务已在跑：再看命令通道是否可用
                shizuku_state = shell.isShellChannel() ? 3 : 2;
            } else shizuku_state = 0;
        } catch (Throwable e) { shizuku_state = 0; }
        // 未就绪但尝试过无线调试 → 标"开启中"并在后台拉起 Shizuku 服务
        if (shizuku_state == 0 && ShizukuManager.isWirelessTried(mContext)) {
            // State 1 is set before the worker starts, so shizuku_thread can later see whether
            // anything else changed the state while it was waiting.
            shizuku_state = 1;
            new Thread(new shizuku_thread()).start();
        }
        // 命令通道正常 → 启动 Shell 常驻服务
        if (shizuku_state == 3) startShellService();
    }

    /** 启动 Shell 常驻服务；按键服务和截屏服务都已开启时跳过。
     *  15 秒冷却，启动 8 秒后重新检测，有变化才刷新检测表。 */
    private void startShellService(){
        // Skips the start when both services already report 1, since the shell service has nothing
        // to bring up.
        if (input_server == 1 && screen_server == 1) return;
        long now = System.currentTimeMillis();
        // 15秒冷却：避免反复打开检测页时重复启动
        if (now - lastShellServiceStart < 15000) return;
        // The cooldown timestamp is static and shared by every instance of this page; for example,
        // reopening it 10 s after a start skips a second start, and 15 s or more later allows one.
        lastShellServiceStart = now;
        loadSo.startShellService();
        // 等待服务启动后重新检测
        new Thread(new Runnable(){
            @Override
            public void run(){
                // An interrupt during the 8 s wait abandons the recheck, so the rows are not
                // refreshed.
                try { Thread.sleep(8000); } catch (InterruptedException e){
                    return;
                }
                guagua t = new guagua();
                int in = t.checkInputServer();
                int sc = t.checkScreencapServer();
                // Unchanged states leave the rows as they are; the check is skipped entirely if
                // the page is already finishing.
                if (in == input_server && sc == screen_server) return;
                if (isFinishing()) return;
                // 有变化才重画检测表。
                input_server = in; screen_server = sc;
                setCheck();
            }
        }).start();
    }

    /** 无线调试授权/命令通道检测项文本。 */
    private String shizukuItem(){
        // Text for the wireless-debugging row: states 0 to 2 carry the red marker as a third "="
        // part, and state 3 has none, so it shows in the default colour.
        if (shizuku_state == 3) return "无线调试权限=已开启\n命令通道正常";
        if (shizuku_state == 2) return "无线调试权限=服务已开启\n命令通道启动中=RGB(255,0,0)";
        if (shizuku_state == 1) return "无线调试权限=正在自动开启\n请稍候=RGB(255,0,0)";
        return "无线调试权限=未开启\n点击进入引导=RGB(255,0,0)";
    }

    /**
     * Tries for up to 20000 ms to start Shizuku; on success the state becomes 3 or 2 depending on
     * the command channel, and on failure or a Throwable it becomes 0.
     */
    private final class shizuku_thread extends Thread{
        @Override
        public void run() {
            int res = 0;
            try { if (ShizukuManager.ensureStarted(mContext, 20000)) res = (shell.isShellChannel() ? 3 : 2); } catch (Throwable e){}
            // 状态仍为"开启中"时才更新
            if (shizuku_state != 1) return;
            // Only written while the state is still 1, so a newer result from checkShizuku is not
            // overwritten by this slower attempt.
            shizuku_state = res;
            // 命令通道正常 → 启动 Shell 常驻服务
            if (res == 3) startShellService();
            // Redraws all five updatable rows, not just the Shizuku row, because setCheck always
            // rebuilds the full update list.
            setCheck();
        }
    }

    /**
     * Builds, in order, the mode, permission, key service, screen service and wireless-debugging
     * rows, then posts them with arg1=2; msgHandler maps these five positions onto rows 0, 1, 7, 8
     * and 2 of the list.
     */
    private void setCheck(){
        List<String> list = new ArrayList<String>();
        // The red marker is appended to the mode row only when at least one of the two services is
        // not running.
        String colors = "=RGB(255,0,0)";
        if (input_server == 1 && screen_server == 1) colors = "";
        // The bracketed transport label comes from the communication-mode config file; anything
        // other than the two named modes is shown as compatibility mode.
        String binder = "[兼容模式]";
        if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/通信方式.txt").
                equals("高速模式"))
            binder = "[高速模式]";
        else if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/通信方式.txt").
                equals("沙箱模式"))
            binder = "[沙箱模式]";
        // The mode row checks its sources in a fixed order: the no-permission flag, then
        // dual-open, then accessibility, then root, with computer activation as the fallback, so
        // when several flags are on the first one wins.
        if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/免权限.pz")
                .equals("开启"))
            list.add("当前模式:精灵免权限" + binder + "=点击切换" + colors);
        else if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/双开免权限.pz")
                .equals("开启"))
            list.add("当前模式:双开免权限" + binder + "=点击切换" + colors);
        else if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/无障碍权限.pz")
                .equals("开启"))
            list.add("当前模式:无障碍模式" + binder + "=点击切换" + colors);
        else if (Ones.dev_root)
            list.add("当前模式:设备ROOT" + binder + "=点击切换" + colors);
        else
            list.add("当前模式:电脑激活" + binder + "=点击切换" + colors);
        //设备授权
        if (input_server == 1 && screen_server == 1){
            // With both services up, the permission row only names the active source, again in the
            // same priority order as the mode row.
            noroot = true;
            if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/免权限.pz")
                    .equals("开启"))
                list.add("一键玩精灵免权限=已开启");
            else if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/双开免权限.pz")
                    .equals("开启"))
                list.add("双开免权限=已开启");
            else if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/无障碍权限.pz")
                    .equals("开启"))
                list.add("无障碍权限=已开启");
            else if (Ones.dev_root)
                list.add("root权限=已获取");
            else
                list.add("电脑激活=已激活");
        }
        else if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/免权限.pz")
                .equals("开启"))
            list.add("一键玩精灵免权限=一键玩精灵未启动");
        else if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/双开免权限.pz")
                .equals("开启")){
            // The inner check for both services cannot pass here, because that case was already
            // taken above, so only the two lower branches apply.
            if (input_server == 1 && screen_server == 1)
                list.add("双开免权限=已获取");
            else if (input_server == 1)
                list.add("双开免权限=应用已启动\n截屏服务未开启");
            else
                list.add("双开免权限=双开应用未启动");
        }
        else if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/无障碍权限.pz")
                .equals("开启")){
            // Same reasoning as the dual-open case: only the "input only" and "none" branches can
            // apply here.
            if (input_server == 1 && screen_server == 1)
                list.add("无障碍权限=已获取");
            else if (input_server == 1)
                list.add("无障碍权限=无障碍已启动\n截屏服务未开启");
            else
                list.add("无障碍权限=无障碍未开启");
        }
        else if (Ones.dev_root)
            list.add("root权限=未授权");
        else if (input_server == 1 || screen_server == 1)
            list.add("电脑激活=需要重新激活=RGB(255,0,0)");
        else
            list.add("电脑激活=未激活");
        // In accessibility mode a running input service without a testTouchClick handler is
        // reported red and tells the user to force-stop the app and restart it.
        if (input_server == 1){
            if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/无障碍权限.pz")
                    .equals("开启") && testTouchClick.mHander == null)
                list.add("按键服务=需要先强制停止后\n再启动APP=RGB(255,0,0)");
            else
                list.add("按键服务=已开启");
        }
        else if (screen_server== 1){
            // Input down but screen up: the key-service hint depends on which mode is configured.
            if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/双开免权限.pz")
                    .equals("开启"))
                list.add("按键服务=未开启\n双开应用未启动=RGB(255,0,0)");
            else if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/无障碍权限.pz")
                    .equals("开启"))
                list.add("按键服务=无障碍未开启\n点击开启=RGB(255,0,0)");
            else
                list.add("按键服务=未开启=RGB(255,0,0)");
        }
        else if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/双开免权限.pz")
                .equals("开启"))
            list.add("按键服务=未开启\n双开应用未启动=RGB(255,0,0)");
        else if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/无障碍权限.pz")
                .equals("开启"))
            list.add("按键服务=无障碍未开启\n点击开启=RGB(255,0,0)");
        else
            list.add("按键服务=未开启");
        // A missing screen service is reported as a problem unless one of two exempt cases
        // applies: an emulator on version 43, or a rooted device on version 41; both go to the
        // else branch below.
        if (screen_server != 1 &&
                (!(Ones.emulator && Util.getAndroidVersion() == 43)) &&
                !(Util.getAndroidVersion() == 41 && Ones.dev_root)){
            // When input is up, a plain missing screen service is marked red; when input is also
            // down it is left uncoloured, since the permission row already reports the cause.
            if (input_server== 1){
                if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/双开免权限.pz")
                        .equals("开启"))
                    list.add("截屏服务=点击开启=RGB(255,0,0)");
                else if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/无障碍权限.pz")
                        .equals("开启") && !ScreenShotUtil.isStart())
                    list.add("截屏服务=点击开启=RGB(255,0,0)");
                else
                    list.add("截屏服务=未开启=RGB(255,0,0)");
            }
            else{
                if (MyFileHoop.readFile(Ones.sdFilePath + "/工程文件/用户配置/双开免权限.pz")
                        .equals("开启"))
                    list.add("截屏服务=点击开启=RGB(255,0,0)");
                else if (MyFileHoop.readFile(Ones.sdFilePath + "/工程文件/用户配置/无障碍权限.pz")
                        .equals("开启") && !ScreenShotUtil.isStart())
                    list.add("截屏服务=点击开启=RGB(255,0,0)");
                else
                    list.add("截屏服务=未开启");
            }
        }
        else{
            // In dual-open or accessibility mode, a running screen service that ScreenShotUtil did
            // not start belongs to another app, so the user is offered a close action.
            if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/双开免权限.pz")
                    .equals("开启") && !ScreenShotUtil.isStart())
                list.add("截屏服务=已在其它应用开启\n点击关闭=RGB(255,0,0)");
            else if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/无障碍权限.pz")
                    .equals("开启") && !ScreenShotUtil.isStart())
                list.add("截屏服务=已在其它应用开启\n点击关闭=RGB(255,0,0)");
            else
                list.add("截屏服务=已开启");
        }
        // Shizuku / 无线调试授权状态
        list.add(shizukuItem());
        // setCheck runs on background threads, so the rows are handed to msgHandler instead of
        // touching views directly.
        Message msg = msgHandler.obtainMessage();
        msg.arg1 = 2;
        msg.obj = list;
        msgHandler.sendMessage(msg);
    }

    /**
     * Created with the no-argument Handler constructor while this Activity instance is being
     * built, so it is bound to the main thread's looper and its callbacks may touch views.
     */
    private final Handler msgHandler = new Handler(){
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // arg1=1 shows a screenshot result: the list is hidden and tv2 becomes the image area,
            // with tv1 showing success or failure.
            if (msg.arg1 == 1){
                ((ListView)findViewById(R.id.listView1)).setVisibility(View.GONE);
                tv1.setVisibility(View.VISIBLE);
                tv2.setVisibility(View.VISIBLE);
                // Decodes the file the capture wrote; a null bitmap means no readable file and is
                // reported as a failed capture.
                Bitmap bm = BitmapFactory.decodeFile(Ones.sdFilePath + "/工程文件/testCapScreen.bmp");
                if (bm != null){
                    tv1.setText("截屏成功!");
                    // Landscape device dimensions on a non-emulator rotate the image 90 degrees;
                    // the other branch rotates 270 only on SDK "19" with manufacturer "huawei" (an
                    // exact string match) and 90 otherwise.
                    if (Ones.devWidth >= Ones.devHeight && !Ones.emulator){	//横屏可以直接显示,例如模拟器
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        bm = Bitmap.createBitmap(bm, 0, 0,
                                bm.getWidth(), bm.getHeight(),
                                matrix, true);
                    }
                    else {
                        Matrix matrix = new Matrix();
                        if (Build.VERSION.SDK.equals("19") && Build.MANUFACTURER.equals("huawei"))
                            matrix.postRotate(270);
                        else
                            matrix.postRotate(90);
                        bm = Bitmap.createBitmap(bm, 0, 0,
                                bm.getWidth(), bm.getHeight(),
                                matrix, true);
                    }
                    // The rotated bitmap is set as tv2's background, so it is stretched to tv2's
                    // size.
                    Drawable drawable = new BitmapDrawable(getResources(), bm);
                    tv2.setBackgroundDrawable(drawable);
                }
                else
                    tv1.setText("截屏失败");
            }
            else if (msg.arg1 == 2){
                // arg1=2 carries setCheck's five rows; it assumes the adapter already holds at
                // least nine rows from bindingEvent.
                List<String> lists = (List<String>) msg.obj;
                ListView list1 = (ListView)findViewById(R.id.listView1);
                my_text4_Adapter adapter = (my_text4_Adapter) list1.getAdapter();
                for (int i = 0; i < lists.size(); i++){
                    String color = lists.get(i), ss[];
                    ss = color.split("=");
                    // Maps update positions to list rows: 2 (key service) goes to row 7, 3 (screen
                    // service) to row 8, and 4 (wireless debugging) to row 2; positions 0 and 1
                    // stay as they are.
                    int index = i;
                    if (i == 2) index = 7;
                    if (i == 3) index = 8;
                    if (i == 4) index = 2;
                    // Two parts set label and value; three parts also apply the colour to the
                    // bullet and the value; any other count puts the whole string into the label.
                    if (ss.length == 2){
                        adapter.setItemText2(index, ss[0]);
                        adapter.setItemText3(index, ss[1]);
                    }
                    else if (ss.length == 3){
                        adapter.setItemText2(index, ss[0]);
                        adapter.setItemText3(index, ss[1]);
                        adapter.setItemText1Color(index, ss[2]);
                        adapter.setItemText3Color(index, ss[2]);
                    }
                    else
                        adapter.setItemText2(index, color);
                }
                // One redraw after all the updates, so the list repaints once.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Returns the thirteen initial rows in display order: mode, permission, wireless debugging,
     * floating window, storage, navigation keys, resolution, key service, screen service, model,
     * Android version, memory, package version. The detected rows are placeholders that
     * check_thread later replaces.
     */
    private List<String> getCheckItem(){
        new Thread(new check_thread()).start();
        // Storage probe: writes the current millisecond time and reads it back; a matching string
        // means the app can both write and read that path.
        String t = "" + Util.getMsecTime();
        MyFileHoop.writeFile(Ones.sdFilePath + "/ggsd", t, false);
        String te = MyFileHoop.readFile(Ones.sdFilePath + "/ggsd");
        List<String> list = new ArrayList<String>();
        list.add("当前模式=检测中...");
        list.add("权限状态=检测中...");
        //无线调试权限,检测结果由 setCheck 更新
        list.add("无线调试权限=检测中...");
        // Floating-window row: with the permission granted, a second check covers the
        // draw-over-other-apps setting; without it, a floatingType of 2005 is shown as the
        // no-permission type instead of a red prompt.
        if (RootUtil.checkFloatingWindow(mContext)){
            if (RootUtil.checkShowAppUpper(mContext))
                list.add("悬浮窗=已开启");
            else
                list.add("悬浮窗=允许上层应用未开启=RGB(255,0,0)");
        }
        else if (Ones.floatingType == 2005)
            list.add("悬浮窗=免权限类型");
        else
            list.add("悬浮窗=点击开启=RGB(255,0,0)");
        //sd卡读写权限
        if (te.equals(t)){
            // Remembered for the storage row's click hint.
            sdrw = true;
            list.add("sd卡读写权限=已开启");
        }
        else
            list.add("sd卡读写权限=点击开启=RGB(255,0,0)");


        // Navigation keys count as hidden when this layout's width plus height equals the device's
        // width plus height, with or without the status bar; for example, on 1080x1920 a 1080x1857
        // layout with a 63-pixel status bar gives 3000 and is treated as hidden.
        if (Util.checkDeviceHasNavigationBar(mContext)){
            RelativeLayout mView = (RelativeLayout)findViewById(R.id.check_run);
            int width = mView.getWidth();
            int height = mView.getHeight();
            // getStatusBarHeight returns 0 when its lookup fails, which leaves only the exact-size
            // comparison.
            int title = getStatusBarHeight();
            System.out.println("11111111-" + width + "x" + height + "," + Ones.devWidth + "x" + Ones.devHeight);

            if (width + height == Ones.devWidth + Ones.devHeight || width + height +
                    title == Ones.devWidth + Ones.devHeight)
                list.add("虚拟按键=有\n已隐藏");
            else
                list.add("虚拟按键=有\n未隐藏");
        }
        else{
            list.add("虚拟按键=无");
        }
        if (Ones.devWidth/9*16 != Ones.devHeight){
            int w = Ones.devWidth/16; int h = Ones.devHeight;
        }
        // The DPI shown comes from the resource display metrics, while the size shown comes from
        // Ones.devWidth and devHeight.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        list.add("分辨率=" + Ones.devWidth + "x" + Ones.devHeight + "[DPI:" +
                metrics.densityDpi + "]\n支持");
        list.add("按键服务=检测中...");
        list.add("截屏服务=检测中...");

        list.add("手机型号=" + Build.MODEL);
        if (Util.getAndroidVersion() < 42)
            list.add("安卓版本=" + Build.VERSION.RELEASE + "\n可能不支持=RGB(255,0,0)");
        else
            list.add("安卓版本=" + Build.VERSION.RELEASE);
        // The quotient is shown with an MB suffix and marked red when it is 1000 or less; for
        // example, a result of 2000 shows as "2000MB" with no marker.
        long size = Util.getTotalMemory()/1000;
        if ((size) > 1000)
            list.add("运行内存="+size+"MB");
        else
            list.add("运行内存="+size+"MB\n较低=RGB(255,0,0)");

        // Keeps only the text after the first colon of the version resource; for example,
        // "version:2.1" becomes "2.1", and a string without a colon is used whole.
        String s = Ones.context.getString(R.string.guagua_banben);
        if (s.indexOf(":") != -1) s = s.substring(s.indexOf(":") + 1);
        String libvpath = srcCopyToData.getAppPrivateDir(Ones.context) + "/libyijianwan.txt";
        String liblv = MyFileHoop.readFile(libvpath);
        // The "null_val" sentinel from readFile is shown as an empty bracket instead of as text.
        if (liblv.equals("null_val")) liblv = "";
        list.add("一键玩打包版本=" + s + "[" + liblv + "]");
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏电池和网络栏
        // Locked to portrait, so the layout sizes compared with device sizes in the navigation-key
        // check stay in one orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//锁定为竖屏
        setContentView(R.layout.guagua_check_run);
        // Must be set before bindingEvent, because the permission checks and the adapters there
        // use it.
        mContext = getApplicationContext();
        // The first build runs before layout, so the navigation-key row may use zero sizes;
        // onWindowFocusChanged rebuilds once the layout has been measured.
        bindingEvent();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //onCreate/onResume时页面还未量出宽高,首次获得焦点时重新检测虚拟按键等
        if (hasFocus && !laidOut){
            // Set before rebuilding, so later focus changes (dialogs, returning from settings) do
            // not rebuild again here; onResume covers returning.
            laidOut = true;
            bindingEvent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds on every resume, so changes made in system settings are detected again; each
        // rebuild also starts another check_thread.
        bindingEvent();
    }

    /**
     * Rebinds views and listeners, and replaces the adapter with a new one filled from
     * getCheckItem; any pending arg1=2 message then updates this new adapter, because the handler
     * looks up the list's current adapter.
     */
    private void bindingEvent(){
        tv1 = (TextView)findViewById(R.id.textView1);
        tv2 = (TextView)findViewById(R.id.textView2);
        tv1.setVisibility(View.VISIBLE);
        tv2.setVisibility(View.GONE);
        // tv1 is reset to the instructions hint, and tv2 is hidden, which dismisses any screenshot
        // shown earlier.
        tv1.setText("[红色字体部分]可能导致无法正常运行软件\n双击可获取解决方案");
        tv1.setTextColor(Color.rgb(0xff, 0x7b, 0x05));
        Button but1 = (Button)findViewById(R.id.button1);
        but1.setOnClickListener(new quit());
        Button but2 = (Button)findViewById(R.id.button2);
        but2.setOnClickListener(new testScreen());
        Button but3 = (Button)findViewById(R.id.button3);
        but3.setOnClickListener(new testTouch());
        ListView list1 = (ListView)findViewById(R.id.listView1);
        my_text4_Adapter adapter = new my_text4_Adapter(mContext);
        adapter.SetItemBackColor("RGB(255,255,255)");
        adapter.SetItemSelColor("RGB(0,162,232)");
        List<String> lists = getCheckItem();
        // Same "="-splitting rule as msgHandler: two parts for label and value, three to add the
        // colour to the bullet and the value, otherwise the whole string as the label.
        for (int i = 0; i < lists.size(); i++){
            String color = lists.get(i), ss[];
            ss = color.split("=");
            my_text4_item item = new my_text4_item(mContext);
            if (ss.length == 2)
                item.createItem("●", ss[0], ss[1], ">");
            else if (ss.length == 3){
                item.createItem("●", ss[0], ss[1], ">");
                item.setText1Color(ss[2]);
                item.setText3Color(ss[2]);
            }
            else
                item.createItem("●", color, "", ">");
            adapter.addItem(item);
        }
        // -1 starts with no row highlighted.
        adapter.SetSelItem(-1);
        list1.setAdapter(adapter);
        list1.setOnItemClickListener(new clickListEvent());
        list1.setOnScrollListener(new myEventListScroll());
    }

    /**
     * Handles taps on the check rows: highlights the tapped row, detects a double tap, maps the
     * row position to a topic number, then shows a hint, a dialog or a settings page for that
     * topic.
     */
    public class clickListEvent implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            ListView list = (ListView) parent;
            my_text4_Adapter adapter = (my_text4_Adapter) list.getAdapter();
            adapter.SetSelItem(position);
            // Walks the visible child views and paints the tapped one in the selection colour and
            // the rest in the normal row colour.
            for (int i = 0; i < list.getCount(); i++){
                View v = list.getChildAt(i);
                if (v != null){
                    if (v == view)
                        v.setBackgroundColor(adapter.GetItemSelColor());
                    else
                        v.setBackgroundColor(adapter.GetItemBackColor());
                }
        }
        boolean doubleClick = false;
        long time = Util.getMsecTime();
        // A second tap on the same row within 500 ms is a double tap; any other tap records the
        // new time and row.
        if ((time - lastTime) < 500 && position == lastSel)
            doubleClick = true;
        else{
            lastTime = time;
            lastSel = position;
        }
        // Converts list rows to topic numbers: row 2 (wireless debugging) becomes 12, and later
        // rows shift down by one, so row 3 (floating window) becomes 2 and row 12 (package
        // version) becomes 11.
        if (position == 2) position = 12;
        else if (position > 2) position--;
        // Topic 0 (mode): a single tap opens the permission-type dialog; a double tap also opens
        // the tutorial page.
        if (position == 0){
            yesno_dialog.messageBox(parent.getContext(), "软件运行权限选择",
                    "一键玩推出了多种获取权限的方式,请根据情况选择一种合适自己的权限方式!",
                    "权限选择", new openRootSelect(), "取消", null);
            if (doubleClick)
                openURL("http://www.app-site.example/h_html/xuexi.html");
        }
        else if (position == 1){
            // Topic 1 (permission): on a rooted device the text depends on whether both services
            // are up; otherwise noroot from the last setCheck decides it.
            if (Ones.dev_root) {
                if (input_server == 1 && screen_server == 1)
                    tv1.setText("root权限已获取\n无需免root激活");
                else
                    tv1.setText("root工具不能完美获取系统权限\n请重启设备再试");
            } else if (noroot)
                tv1.setText("免root权限激活成功");
            else
                tv1.setText("在群里下载激活工具,通过连接电脑激活\n双击查看权限激活教程");
            if (doubleClick)
                openURL("http://www.app-site.example/h_html/xuexi.html");
        }
        else if (position == 2){
                    // Topic 2 (floating window) rechecks the permission at tap time instead of
                    // reusing the row text.
                    if (RootUtil.checkFloatingWindow(mContext)) {
                        if (RootUtil.checkShowAppUpper(mContext))
                            tv1.setText("悬浮窗权限已开启!");
                        else
                            tv1.setText("需要开启允许在其它应用上层显示的权限!");
                    }
                    else {
                        tv1.setText("运行软件,需要打开悬浮窗权限\n双击查看开启教程");
                    }
                    // A double tap goes to the app details page when the MIUI security centre
                    // package is present, and to the tutorial otherwise; a single tap opens the
                    // two-action dialog instead.
                    if (doubleClick){
                        if (Util.checkPackage("com.miui.securitycenter"))
                            Util.getAppDetailSettingIntent(Ones.activity);
                        else
                            openURL("http://www.app-site.example/h_html/xuexi.html");
                    }
                    else
                        yesno_title_dialog.messageBox(parent.getContext(), "开启悬浮窗权限",
                        "开启方法:\n1.找到手机自带的[安全中心 手机管家 管家]\n2.在授权管理中找到悬浮窗",
                        "立即开启", new openFloating(), "取消", null,
                        "无法打开悬浮窗?", new setFloating());
            }
            else if (position == 3){
                // Topic 3 (storage) uses sdrw from the last getCheckItem probe.
                if (sdrw)
                    tv1.setText("sd卡读写权限已开启!");
                else
                    tv1.setText("android6.0系统,需要开启sd卡读写权限\n双击查看开启教程");
                if (doubleClick){
                    if (Util.checkPackage("com.miui.securitycenter"))
                        Util.getAppDetailSettingIntent(Ones.activity);
                    else{
                        Intent appIntent = Util.getAppDetailSettingIntent(Ones.context, Ones.context.getPackageName());
                        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Ones.context.startActivity(appIntent);
                    }
                }
                else
                    yesno_dialog.messageBox(parent.getContext(), "开启SD卡权限",
                            "运行软件需要开启SD卡权限\n开启方法:设置--应用管理--一键玩--权限管理--读写手机存储",
                            "立即开启", new openSD(), "取消", null);
            }
            else if (position == 4){
                // Topic 4 (navigation keys) rechecks only whether a navigation bar exists, not
                // whether it is hidden.
                if (!Util.checkDeviceHasNavigationBar(mContext))
                    tv1.setText("设备无虚拟按键");
                else
                    tv1.setText("请在启动游戏前先隐藏虚拟按键,再启动游戏\n双击查看隐藏虚拟按键教程");
                if (doubleClick)
                    openURL("http://www.app-site.example/h_html/xuexi.html");
            }
            else if (position == 5){
                tv1.setText("目前大部分软件只支持主流的分辨率\n如:720x1280和1080x1920");
            }
            else if (position == 6){
                // Topic 6 (key service) in accessibility mode: a running input service with no
                // testTouchClick handler means the app must be force-stopped, so the app details
                // page opens and testTouchClick is started; otherwise the user is offered the
                // accessibility settings.
                if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/无障碍权限.pz")
                        .equals("开启")){
                    if (testTouchClick.mHander == null && input_server == 1){
                        Util.toastMsg("请强制停止本应用\n然后重新启动!", -8000);
                        // On MIUI the details page is opened through Ones.activity with request
                        // code 11; otherwise the intent from Util is started with NEW_TASK,
                        // because the application context has no task of its own.
                        if (Util.checkPackage("com.miui.securitycenter")){
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                            intent.setData(uri);
                            Ones.activity.startActivityForResult(intent, 11);
                        }
                        else{
                            Intent appIntent = Util.getAppDetailSettingIntent(mContext, mContext.getPackageName());
                            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(appIntent);
                        }
                        // Failures from starting the service are ignored, so the settings page
                        // already opened stays in front.
                        try{
                            Intent m_pi = new Intent();
                            m_pi.setClass(check_run_activity.this, testTouchClick.class);
                            startService(m_pi);
                        } catch (Throwable e) {}
                    }
                    else
                        yesno_dialog.messageBox(parent.getContext(), "进入无障碍设置页面",
                            "无障碍模式，需要开启无障碍权限\n是否进入无障碍设置页面?",
                            "打开设置", new startAccess(), "取消", null);
                }
                else{
                    if (input_server == 1)
                        tv1.setText("按键服务已开启");
                    else
                    tv1.setText("此服务,需要权限支持\n请开启root权限或者进行免root激活");
                }
            }
            else if (position == 7){
                // Topic 7 (screen service): while running, a close dialog is offered only in
                // dual-open mode or when ScreenShotUtil itself started the capture.
                if (screen_server== 1){
                    tv1.setText("截屏服务已开启");
                    if (MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/双开免权限.pz")
                            .equals("开启") ||
                            ScreenShotUtil.isStart() == true)
                        yesno_dialog.messageBox(parent.getContext(), "关闭截屏服务",
                            "部分设备,多个应用同时开启截屏服务时,可能会造成冲突,是否关闭当前应用的截屏服务?",
                            "立即关闭", new closeAlreRelService(), "取消", null);
                }
                else{
                    tv1.setText("此服务,需要权限支持\n请开启root权限或者进行免root激活");
                    // When not running, in dual-open or accessibility mode, ScreenShotUtil is
                    // asked to start capture from this page; its result returns through
                    // onActivityResult.
                    if ("开启".equals(MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/双开免权限.pz"))
                            || MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/用户配置/无障碍权限.pz")
                            .equals("开启"))
                        ScreenShotUtil.startService(check_run_activity.this,
                                true, 0);
                }
            }
            else if (position == 8){
                tv1.setText("如果软件不能完美运行,请把手机型号\n告诉官方群管理人员,我们会尽快做兼容处理.");
            }
            else if (position == 9){
                tv1.setText("目前只支持安卓4.1以后版本\n安卓4.1版本和4.1以前的版本,请自行测试");
            }
            else if (position == 10){
                tv1.setText("运行内存不足,在软件运行时容易引起闪退\n双击查看优化方案");
                if (doubleClick)
                    openURL("http://www.app-site.example/h_html/xuexi.html");
            }
            else if (position == 11){
                tv1.setText("");
            }
            else if (position == 12) {
                // Topic 12 (wireless debugging): a single tap opens the Shizuku guide, and a
                // double tap only opens the tutorial.
                if (doubleClick) {
                    // 双击：打开图文教程。
                    openURL("http://www.app-site.example/h_html/xuexi.html");
                } else {
                    // 单击：进入无线调试权限引导页。
                    startActivity(ShizukuStartActivity.start(mContext));
                }
            }
        }

        private class openRootSelect implements OnClickListener {
            @Override
            public void onClick(View v) {
                // Dismisses the shared static dialog before switching pages, so it is not left on
                // top of the next screen.
                yesno_dialog.mDialog.dismiss();
                Intent ootStartIntent = new Intent(v.getContext(), rootSelect.class);
                ootStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(ootStartIntent);
            }
        }

        private class openFloating implements OnClickListener {
            @Override
            public void onClick(View v) {
                floatingSetting fs = new floatingSetting();
                // Falls back to the generic settings page when floatingSetting reports no matching
                // permission screen.
                if (fs.OpenPermissino(Ones.context) == false) {
                    //没有对应的权限界面，打开系统默认权限页
                    Util.toastMsg("请找到权限\n在权限管理里开启悬浮窗权限!", -6000);
                    fs.openSetting(Ones.context);
                }
                yesno_title_dialog.mDialog.dismiss();
            }
        }

        /**
         * Opens this app's details page so the storage permission can be granted there.
         */
        private class openSD implements OnClickListener {
            @Override
            public void onClick(View v) {
                Intent appIntent = Util.getAppDetailSettingIntent(Ones.context, Ones.context.getPackageName());
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Ones.context.startActivity(appIntent);
                yesno_dialog.mDialog.dismiss();
            }
        }

        private class setFloating implements OnClickListener {
            @Override
            public void onClick(View v) {
                // Closes the titled dialog first, then opens the type choice, so only one of the
                // two static dialogs is open at a time.
                yesno_title_dialog.mDialog.dismiss();
                yesno_dialog.messageBox(v.getContext(), "设置悬浮窗类型",
                        "普通类型=可使用全部功能\n\n免权限类型=部分无法设置悬浮窗权限的设备,可设置此类型,运行软件",
                        "普通类型", new setFloatingType1(), "免权限类型", new setFloatingType2());
            }
        }

        private class setFloatingType1 implements OnClickListener {
            @Override
            public void onClick(View v) {
                // The normal type uses TYPE_APPLICATION_OVERLAY from API 26 on and TYPE_PHONE
                // before that; the change lasts for this process only, since it is not saved.
                if (Build.VERSION.SDK_INT >= 26)
                    Ones.floatingType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                else
                    Ones.floatingType = WindowManager.LayoutParams.TYPE_PHONE;
                yesno_dialog.mDialog.dismiss();
            }
        }

        /**
         * Picks TYPE_TOAST, the type the floating-window row shows as the no-permission type.
         */
        private class setFloatingType2 implements OnClickListener {
            @Override
            public void onClick(View v) {
                Ones.floatingType = WindowManager.LayoutParams.TYPE_TOAST;
                yesno_dialog.mDialog.dismiss();
            }
        }

        private class startAccess implements OnClickListener {
            @Override
            public void onClick(View v) {
                // Starts the key socket server along with opening the accessibility settings, so
                // the server is already listening once the user enables the service.
                Util.startAccessibility();
                AnJianSocket.startServer(v.getContext());
                yesno_dialog.mDialog.dismiss();
            }
        }

        private class closeAlreRelService implements OnClickListener {
            @Override
            public void onClick(View v) {
                yesno_dialog.mDialog.dismiss();
                // Rebuilding after the stop makes the rows run a fresh check.
                ScreenShotUtil.stopService();
                bindingEvent();
            }
        }
    }

    /**
     * Opens the given address with whatever app handles ACTION_VIEW.
     */
    private void openURL(String URL){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(URL);
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is forwarded to ScreenShotUtil, which handles the capture permission
        // requested through ScreenShotUtil.startService; a VPN consent is also reported in tv1.
        ScreenShotUtil.activityResult(this, requestCode, resultCode, data);
        if (MyVpn.isPermissionResult(requestCode, resultCode)) tv1.setText("VPN 授权已同意");
    }

    /**
     * Consumes every touch that reaches the page and shows the raw screen coordinates; rows and
     * buttons receive their own touches first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tv1 != null){
            tv1.setText("触摸坐标:X=" + event.getRawX() + "\t");
            tv1.append("Y=" + event.getRawY() + "\n");
            // The tap counts as correct when raw X and raw Y differ by less than 3 pixels; for
            // example, X=100.0 with Y=101.5 passes and sets touch_px for good.
            if (Math.abs(event.getRawX() - event.getRawY()) < 3){
                tv1.append("触摸按键正常");
                touch_px = true;
            }
            else if (!touch_px && touch_test){
                // Shown only for a tap that follows touch_test, and only while no correct tap has
                // been seen; clearing touch_test keeps it from repeating.
                tv1.append("触摸坐标偏移,请重启软件,然后再次尝试!");
                touch_test = false;
            }
        }
        return true;
    }

    /**
     * Reads the status bar height from the platform's internal dimen class through reflection; any
     * failure is printed and 0 is returned.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                // The field holds a resource id, which is then turned into a pixel size for the
                // current display.
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }
}
