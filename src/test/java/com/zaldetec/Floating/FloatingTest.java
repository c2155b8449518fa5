package com.zaldetec.Floating;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.*;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.zaldetec.Floating.PopupImage.popupImage;
import com.zaldetec.Floating.pager.HelpActivity;
import com.zaldetec.UI.myEventClick;
import com.zaldetec.Util.Util;
import com.zaldetec.child.MainActivity;
import com.zaldetec.child.R;
import com.zaldetec.child.notificationActivity;
import com.zaldetec.kaifaban.guagua.ccalljava.CCallJava;
import com.zaldetec.kaifaban.guagua.ccalljava.CCallUI;
import com.zaldetec.kaifaban.guagua.guagua;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatingTest {
    static { System.setProperty("robolectric.useRealSpinnerSelection", "true"); }//工具条菜单选后setSelection(0)
    MainActivity a;
    String gc;

    @Before
    public void start() {
        ReflectionHelpers.setStaticField(FloatingShow.class, "mWindowManager", null);//新进程
        freshToast();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = 4L << 30;
        mi.availMem = 1L << 30;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        gc = Ones.scriptRootPath + "/工程文件/" + Ones.gcName;
    }

    //新进程的提示窗: 旧的标签不再移除, 旧计时线程不再到时
    static void freshToast() {
        MyToastMsg.label = null;
        MyToastMsg.m_draw = true;
        MyToastMsg.timer = 35999999;
    }

    @After
    public void stop() {
        freshToast();
        popupImage.close(-1);
        if (FloatingShow.smallWindow != null) FloatingShow.smallWindow.adsorptionEdges = true;//旧按钮的线程不再贴边
        FloatingShow.removeHelpMainWindow(Ones.context);
        FloatingShow.removeBigWindow(Ones.context);
        FloatingShow.removeSmallWindow(Ones.context);
        FloatingShow.mSmallWindowShow = true;
        FloatingShow.smallWindowParams = null;
        ReflectionHelpers.setStaticField(FloatingView.class, "mUnfold", false);
        FloatingScreenTitle.mCheckFullScreenView = null;
        myEventClick.mRunState = false;
        Ones.mLeHeGame = false;
    }

    static List<View> windows() {
        WindowManager wm = (WindowManager) Ones.context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(10); }
        assertTrue(done.getAsBoolean());
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 20, 0));
        ShadowLooper.idleMainLooper();
    }

    //启动悬浮按钮并点开脚本面板
    void openPanel() {
        MainActivity.startService();
        ShadowLooper.idleMainLooper();
        tap(FloatingShow.smallWindow);
    }

    static EditText panelEdit() {
        return (EditText) FloatingShow.bigWindow.findViewById(2);
    }

    @Test
    public void buttonDocksShowsMemoryAndOpensThePanel() throws Exception {
        MainActivity.startService();
        ShadowLooper.idleMainLooper();
        assertTrue(windows().contains(FloatingShow.smallWindow));
        assertTrue(windows().contains(FloatingScreenTitle.mCheckFullScreenView));
        assertNotNull(FloatingShow.bigWindow);
        assertFalse(windows().contains(FloatingShow.bigWindow));//先建好再隐藏
        idleUntil(() -> "75".equals(FloatingView.tv1.getText().toString()));//已用内存3/4
        int w = FloatingShow.smallWindowParams.width;
        FloatingView.mAdsorptiontime = FloatingView.adsorptionTime * 2;//闲置到时
        idleUntil(() -> FloatingShow.smallWindowParams.width < w);//贴边

        Ones.mLeHeGame = true;
        tap(FloatingShow.smallWindow);
        assertTrue(windows().contains(FloatingShow.bigWindow));
        assertEquals(4, FloatingGuide.mGuideIndex);
        assertTrue(windows().contains(FloatingShow.floatingOutsideWindow[0]));
        assertTrue(windows().contains(FloatingShow.leHeYouGameWindow));
        assertTrue(FloatingShow.smallWindowParams.width > w);//工具条展开
        FloatingShow.floatingOutsideWindow[1].performClick();//点面板外收起
        assertFalse(windows().contains(FloatingShow.bigWindow));
    }

    @Test
    public void volumeUpRunsTheScriptAndTheIconsFollow() throws Exception {
        openPanel();
        MyFileHoop.writeFile(Ones.sdFilePath + "/工程文件/用户配置/音量控制.txt", "yes", false);
        guagua.lastEventEx = null;
        a.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 3)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 4));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        boolean ran = false;//消息逐个执行: 引擎返回前为运行图标,返回后回到停止
        for (int i = 0; i < 300 && (guagua.lastEventEx == null || runScript.mRunOnline || !main.isIdle()); i++) {
            if (main.isIdle()) Thread.sleep(10);
            else main.runOneTask();
            ran |= myEventClick.mRunState;
        }
        Thread.sleep(50);
        main.idle();
        assertEquals(gc + "/示例工程.gc", guagua.lastEventEx[0]);
        assertTrue(ran);
        assertFalse(myEventClick.mRunState);
        assertFalse(runScript.mRunOnline);
        runScript.pause();
        assertTrue(runScript.mPauseState);
        runScript.stop();
        assertFalse(runScript.mPauseState);
    }

    @Test
    public void scriptSetsAndReadsThePanel() throws Exception {
        openPanel();
        CCallUI.SetWindowText(0, 2, "王五");
        ShadowLooper.idleMainLooper();
        assertEquals("王五", panelEdit().getText().toString());
        FutureTask<String> f = new FutureTask<>(() -> CCallUI.GetWindowText(0, 2));
        new Thread(f).start();
        idleUntil(f::isDone);
        assertEquals("王五", f.get());
    }

    @Test
    public void runButtonEntersFloatingModeWithThePagesValues() throws Exception {
        ((EditText) a.findViewById(10002)).setText("李四");
        guagua.lastEventEx = null;
        a.findViewById(R.id.run).performClick();//进入悬浮模式并运行
        ShadowLooper.idleMainLooper();
        assertTrue(windows().contains(FloatingShow.smallWindow));
        assertEquals("李四", panelEdit().getText().toString());
        idleUntil(() -> guagua.lastEventEx != null && !runScript.mRunOnline);
        assertEquals(gc + "/示例工程.gc", guagua.lastEventEx[0]);
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();//按钮回到停止状态
        panelEdit().setText("孙七");
        tap(FloatingShow.smallWindow);//打开面板不覆盖输入的值
        assertTrue(windows().contains(FloatingShow.bigWindow));
        assertEquals("孙七", panelEdit().getText().toString());
        FloatingShow.bigWindow.findViewById(R.id.help).performClick();//离开面板回到主界面
        ShadowLooper.idleMainLooper();
        assertEquals("孙七", ((EditText) a.findViewById(10002)).getText().toString());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(notificationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFormWithABlankLineStillRunsAndSaves() throws Exception {
        String page = gc + "/界面/1.主窗口.pz", pz = MyFileHoop.readFile(page);
        int cut = pz.indexOf("_路径:1┊");
        MyFileHoop.writeFile(page, pz.substring(0, cut) + "\r\n" + pz.substring(cut), false);//控件间一空行
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) a.findViewById(10002)).setText("李四");
        a.findViewById(R.id.save_view).performClick();
        assertTrue(MyFileHoop.readFile(page).contains("_内容:李四┊"));
        guagua.lastEventEx = null;
        a.findViewById(R.id.run).performClick();
        idleUntil(() -> guagua.lastEventEx != null && !runScript.mRunOnline);
        assertEquals("李四", panelEdit().getText().toString());
        panelEdit().setText("孙七");
        FloatingShow.bigWindow.findViewById(R.id.save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_save1).performClick();
        assertTrue(MyFileHoop.readFile(page).contains("_内容:孙七┊"));
    }

    /** Test-only device shell: dumpsys names the app in front. */
    @Implements(CCallJava.class)
    public static class FrontApp {
        static volatile String pkg;

        @Implementation
        protected static String exec(String cmd) {
            return "  mFocusedActivity: ActivityRecord{1 u0 " + pkg + "/.Main t1}\n";
        }
    }

    /** Test-only engine: a run lasts until stopRun. */
    @Implements(guagua.class)
    public static class LongRun {
        static final Semaphore stop = new Semaphore(0);
        static final AtomicInteger runs = new AtomicInteger();

        @Implementation
        protected String runEventEx(String path, String admin, String gc, String param) {
            runs.incrementAndGet();
            stop.acquireUninterruptibly();
            return "";
        }

        @Implementation
        protected void stopRun(int id) {
            stop.release();
        }
    }

    @Test
    @Config(shadows = { FrontApp.class, LongRun.class })
    public void tickPausesTheScriptAwayFromItsAppAndGoesOnBack() throws Exception {
        MyFileHoop.writeFile(gc + "/脚本运行在.txt", a.getString(R.string.app_name) + "\r\n", false);
        FrontApp.pkg = a.getPackageName();
        a.findViewById(R.id.run).performClick();
        idleUntil(() -> runScript.mRunOnline);
        FrontApp.pkg = "com.other.game";//前台换成别的应用
        idleUntil(() -> runScript.mPauseState && !runScript.mRunOnline);
        FrontApp.pkg = a.getPackageName();//回到允许的应用
        idleUntil(() -> runScript.mRunOnline);
        assertFalse(runScript.mPauseState);
        runScript.stop();//结束这次运行
    }

    @Test
    @Config(shadows = LongRun.class)
    public void aSecondStartWhileTheFirstIsStartingRunsTheEngineOnce() throws Exception {
        LongRun.runs.set(0);
        runScript.runScriptStart(false);
        runScript.runScriptStart(false);//再点一次开始
        idleUntil(() -> LongRun.runs.get() > 0);
        Thread.sleep(200);
        assertEquals(1, LongRun.runs.get());
        runScript.stop();
    }

    //服务器(替身的ftp文件夹)有更大的版本号: 主界面的运行先在面板上问是否更新
    @Test
    public void runAsksToUpdateWhenTheServerIsNewer() throws Exception {
        MyFileHoop.writeFile(Ones.sdFilePath + "/ftp/10001/packaging/" + Ones.gcName + "-最大版本号.txt", "2", false);
        guagua.lastEventEx = null;
        a.findViewById(R.id.run).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("服务器版本:2"));
        assertNull(guagua.lastEventEx);//等用户选择后才运行
    }

    @Test
    public void slotsSaveAndRestoreAChangedValue() {
        openPanel();
        String page = gc + "/界面/1.主窗口.pz";
        panelEdit().setText("王五");
        FloatingShow.bigWindow.findViewById(R.id.save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_save1).performClick();
        assertTrue(MyFileHoop.readFile(gc + "/用户配置/界面配置保存1.pz").contains("_内容:王五┊"));
        MyFileHoop.writeFile(page, MyFileHoop.readFile(page).replace("王五", "赵六"), false);
        FloatingView old = FloatingShow.smallWindow;
        FloatingShow.bigWindow.findViewById(R.id.save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_reset1).performClick();
        assertTrue(MyFileHoop.readFile(page).contains("_内容:王五┊"));
        assertEquals("王五", panelEdit().getText().toString());//面板按恢复的文件重建
        assertSame(old, FloatingShow.smallWindow);
    }

    @Test
    public void buttonMessagesMoveHideAndRebuild() throws Exception {
        openPanel();
        FloatingView.mHandler.sendMessage(FloatingView.mHandler.obtainMessage(0, 7, -100, -100));
        ShadowLooper.idleMainLooper();
        assertEquals(1, FloatingShow.smallWindowParams.width);//隐藏
        FloatingInterface panel = FloatingShow.bigWindow;
        Thread t = new Thread(() -> FloatingView.mHandler.sendMessage(
                FloatingView.mHandler.obtainMessage(0, 2, 0, Ones.scriptRootPath)));//更新后由工作线程重建
        t.start();
        t.join();
        ShadowLooper.idleMainLooper();
        assertNotSame(panel, FloatingShow.bigWindow);
        assertTrue(windows().contains(FloatingShow.bigWindow));
        assertTrue(FloatingShow.smallWindowParams.width > 1);
    }

    @Test
    public void toastShowsAndItsTimerHidesIt() throws Exception {
        Util.toastMsg("你好", 300);
        ShadowLooper.idleMainLooper();
        assertTrue(windows().contains(MyToastMsg.label));
        assertEquals("你好", MyToastMsg.label.getText().toString());
        idleUntil(() -> MyToastMsg.label.getVisibility() == View.GONE);
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tipWindowKeepsAnUnsetYInPortrait() {
        new MyToastMsg().toastMsg("提示", 3000);
        MyToastMsg.s_x = 0.5f;
        Ones.screenZoomWidth = 1280;
        Ones.screenZoomHeight = 720;
        try {
            MyToastMsg.SetTipWindow(100, -1, -1, -1, "", "", 0, 30);//横屏坐标,竖屏显示
        } finally {
            Ones.screenZoomWidth = Ones.screenZoomHeight = 0;
        }
        assertEquals(0.5f, MyToastMsg.s_x, 0.001);//竖屏的x来自未设的y,保持原值
        assertEquals(100 / 1280f, MyToastMsg.s_y, 0.001);
        assertEquals(0.7f, MyToastMsg.mLayoutParams.alpha, 0.001);
    }

    @Test
    public void imagePopupIsCreatedMovedRestyledAndClosedById() throws Exception {
        Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(gc + "/p.png")) { bm.compress(Bitmap.CompressFormat.PNG, 100, out); }
        CCallUI.PopupImage("/p.png", 10, 10, 50, 50, 3);
        ShadowLooper.idleMainLooper();
        FloatingPopupImage w = (FloatingPopupImage) windows().get(windows().size() - 1);
        assertNotNull(((ImageView) w.getChildAt(1)).getDrawable());
        assertEquals(10, CCallUI.PopupImageGetX(3));//换回脚本坐标
        CCallUI.PopupImage("/p.png", 30, 10, 50, 50, 3);//同id为移动
        ShadowLooper.idleMainLooper();
        assertTrue(windows().contains(w));
        assertEquals(30, CCallUI.PopupImageGetX(3));
        assertEquals(10, CCallUI.PopupImageGetY(3));
        CCallUI.PopupImageTitle(3, "标题");
        CCallUI.PopupImageTrans(3, 40);
        ShadowLooper.idleMainLooper();
        assertEquals("标题", ((TextView) w.getChildAt(0)).getText().toString());
        assertEquals(0.6f, ((WindowManager.LayoutParams) w.getLayoutParams()).alpha, 0.001);
        CCallUI.PopupImageClose(3);
        assertFalse(windows().contains(w));
        assertEquals(-1, CCallUI.PopupImageGetX(3));
    }

    @Test
    public void twoPopupsPostedTogetherBothShow() throws Exception {
        Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(gc + "/p.png")) { bm.compress(Bitmap.CompressFormat.PNG, 100, out); }
        CCallUI.PopupImage("/p.png", 10, 10, 50, 50, 3);
        CCallUI.PopupImage("/p.png", 30, 10, 50, 50, 4);//主线程尚未处理第一个
        ShadowLooper.idleMainLooper();
        assertEquals(10, CCallUI.PopupImageGetX(3));
        assertEquals(30, CCallUI.PopupImageGetX(4));
    }

    @Test
    public void helpPagesShowInLandscapeAndAsAnActivityInPortrait() throws Exception {
        Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        new java.io.File(gc + "/帮助/1").mkdirs();
        for (String n : new String[] { "2.png", "10.png", "1.png" })
            try (FileOutputStream out = new FileOutputStream(gc + "/帮助/1/" + n)) { bm.compress(Bitmap.CompressFormat.PNG, 100, out); }
        FloatingShow.createHelpMainWindow(Ones.context, 1);//竖屏
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        assertNull(FloatingShow.helpMainWindow);

        RuntimeEnvironment.setQualifiers("+land");
        Robolectric.buildActivity(HelpActivity.class).setup();//横屏的帮助页面
        assertTrue(windows().contains(FloatingShow.helpMainWindow));
        ViewPager pager = (ViewPager) FloatingShow.helpMainWindow.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0).getTag().toString().endsWith("/1/1.png"));//按序号排列: 2.png在10.png前
        assertTrue(pager.getChildAt(1).getTag().toString().endsWith("/1/2.png"));
        FloatingShow.helpMainWindow.findViewById(R.id.button1).performClick();
        assertNull(FloatingShow.helpMainWindow);
    }

    @Test
    public void toolbarTuningDialogSavesTheValue() throws Exception {
        openPanel();
        Spinner menu = null;
        for (int i = 0; i < FloatingView.mView.getChildCount(); i++)
            if (menu == null && FloatingView.mView.getChildAt(i) instanceof Spinner) menu = (Spinner) FloatingView.mView.getChildAt(i);
        menu.getOnItemSelectedListener().onItemSelected(menu, null, 1, 1);//调近似度
        View popup = windows().get(windows().size() - 1);
        ListView list = (ListView) popup.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        ((SeekBar) row.findViewById(R.id.seekBar1)).setProgress(60);
        popup.findViewById(R.id.yes).performClick();
        assertEquals("3", MyFileHoop.readFile(gc + "/用户配置/全局近似度.txt"));
        assertFalse(windows().contains(popup));
    }

    @Test
    public void watchdogFlagFiles() {
        runDeathReboot.stopRunScript();
        assertEquals("YES", MyFileHoop.readFile(Ones.sdFilePath + "/stopRunDeathReboot.txt"));
        runDeathReboot.startRunScript();//没有rebootScript.pz: 只清除停止标志
        assertEquals("", MyFileHoop.readFile(Ones.sdFilePath + "/stopRunDeathReboot.txt"));
        assertFalse(MyFileHoop.isExists(gc + "/自启动运行.txt"));
    }
}
