package com.zaldetec.UI;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.Mimevex.Ones;
import com.my.ccalljava.myMainUI;
import com.my.file.MyFileHoop;
import com.my.init.loadScript;
import com.my.init.resetUIConfig;
import com.weltemex.uiSocket;
import com.zaldetec.Floating.FloatingShow;
import com.zaldetec.UI.custom.*;
import com.zaldetec.child.MainActivity;
import com.zaldetec.child.R;
import com.zaldetec.kaifaban.guagua.ccalljava.CCallUI;
import com.zaldetec.kaifaban.guagua.guagua;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptUITest {
    MainActivity a;
    String gc;

    @Before
    public void start() {
        FloatingShow.bigWindow = null;//CCallUI 走主界面
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        gc = Ones.scriptRootPath + "/工程文件/" + Ones.gcName;
    }

    //脚本引擎在自己的线程里调用, 主线程处理消息
    static <T> T script(Callable<T> c) throws Exception {
        FutureTask<T> f = new FutureTask<>(c);
        new Thread(f).start();
        while (!f.isDone()) { ShadowLooper.idleMainLooper(); Thread.sleep(5); }
        return f.get();
    }

    static String line(String path, String type, int x, int y, int parent, int page, String more) {
        return "_路径:" + path + "┊_ID类型:" + type + "┊_起点X:" + x + "┊_起点Y:" + y + "┊_宽:100┊_高:30┊_父窗体:" + parent
                + "┊_所属容器分组:" + page + "┊_可见状态:1┊_禁用状态:0┊_字体大小:12┊" + more + "\r\n";
    }

    //主界面的 .pz 追加控件后重新启动
    MainActivity page(String more) {
        MyFileHoop.writeFile(gc + "/界面/1.主窗口.pz", more, true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void formOfEveryKindWithTabPages() throws Exception {
        Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(gc + "/a.png")) { bm.compress(Bitmap.CompressFormat.PNG, 100, out); }
        String pz = line("_窗体", "_窗体", 0, 0, 0, 0, "_窗体背景图片:RGB(255,255,255)┊")
                + line("3010", "_TAB容器", 0, 0, 0, 0, "_总个数:2┊_目前选择项:0┊_第1容器:一┊_第2容器:二┊")
                + line("1", "_标签", 0, 40, 3010, 0, "_内容:名字┊")
                + line("2", "_文本框", 0, 80, 3010, 0, "_内容:张三┊")
                + line("3", "_按钮", 0, 120, 3010, 0, "_内容:开始┊")
                + line("4", "_单选框", 0, 160, 3010, 0, "_内容:甲┊_分组:1┊_目前选择项:1┊")
                + line("5", "_单选框", 0, 200, 3010, 0, "_内容:乙┊_分组:1┊_目前选择项:0┊")
                + line("6", "_复选框", 0, 40, 3010, 1, "_内容:自动┊_目前选择项:1┊")
                + line("7", "_列表框", 0, 80, 3010, 1, "_总个数:3┊_目前选择项:2┊_第1行:a┊_第2行:b┊_第3行:c┊")
                + line("8", "_下拉列表", 0, 240, 3010, 0, "_总个数:2┊_目前选择项:1┊_第1行:x┊_第2行:y┊")
                + line("9", "_组框", 0, 280, 0, 0, "_内容:组┊")
                + line("11", "_图像", 120, 0, 0, 0, "_内容:/a.png┊_背景色:┊")
                + line("12", "_浏览器", 0, 120, 3010, 1, "_加载URL:about:blank┊");
        MyFileHoop.writeFile(gc + "/form.pz", pz, false);
        FrameLayout f = new FrameLayout(a);
        new FrameLayout(a).addView(f);
        myUI ui = new myUI(f, a);
        ui.createUI(gc + "/form.pz", 0, false, false);
        ui.tabShow();

        assertEquals("名字", ((TextView) f.findViewById(1)).getText().toString());
        assertEquals("张三", ((myEditView) f.findViewById(2)).getText().toString());
        assertTrue(f.findViewById(3) instanceof Button);
        assertTrue(((RadioButton) f.findViewById(4)).isChecked());
        assertFalse(((RadioButton) f.findViewById(5)).isChecked());
        assertEquals(1, ((myComboView) f.findViewById(8)).getSelectedItemPosition());
        assertNotNull(((ImageView) f.findViewById(11)).getDrawable());//图像来自_内容的文件
        assertTrue(f.findViewById(12) instanceof myWebView);
        assertEquals(View.GONE, f.findViewById(6).getVisibility());//第二页
        assertEquals(View.GONE, f.findViewById(12).getVisibility());

        ui.setTabSel(4001);//点第二页标题
        assertEquals(View.GONE, f.findViewById(2).getVisibility());
        assertEquals(View.VISIBLE, f.findViewById(7).getVisibility());
        assertEquals(View.VISIBLE, f.findViewById(12).getVisibility());
        ((RadioButton) f.findViewById(5)).setChecked(true);
        ui.setRadio(5);
        assertFalse(((RadioButton) f.findViewById(4)).isChecked());
    }

    @Test
    public void clickRunsTheButtonsPlugin() throws Exception {
        guagua.lastEventEx = null;
        a.findViewById(10003).performClick();
        for (int i = 0; i < 100 && guagua.lastEventEx == null; i++) Thread.sleep(20);
        assertEquals(gc + "/插件/按钮单击.lua", guagua.lastEventEx[0]);
        assertEquals("示例工程", guagua.lastEventEx[2]);
    }

    @Test
    public void tapRunsTheDownUpAndClickPluginsEach() throws Exception {
        View b = page(line("3020", "_按钮", 0, 300, 0, 0,
                "_左键按下事件:按下.lua┊_左键弹起事件:弹起.lua┊_左键单击事件:单击.lua┊")).findViewById(13020);
        long t = SystemClock.uptimeMillis();
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));//原地抬起也是单击
        String log = Ones.sdFilePath + "/runLog.log";
        for (int i = 0; i < 100 && MyFileHoop.readFile(log).split("运行:").length < 4; i++) Thread.sleep(20);
        for (String p : new String[]{"按下", "弹起", "单击"})
            assertTrue(p, MyFileHoop.readFile(log).contains("运行:" + gc + "/插件/" + p + ".lua"));
    }

    @Test
    public void clickOnAGroupGivesTheGroupsEventID() throws Exception {
        page(line("3019", "_组框", 0, 300, 0, 0, "_内容:组┊_左键单击事件:组.lua┊"));
        int k = 0;
        while (loadScript.myui.viewExPIDs[k] != 13019) k++;
        loadScript.myui.viewExs[k].performClick();//点组的标题
        assertEquals(20, (int) script(CCallUI::GetEventID));//组 3019, 而非标题的ID
    }

    @Test
    public void tabTitleClickOnAFormWithABlankLineSwitchesThePage() {
        MyFileHoop.writeFile(gc + "/form.pz", line("_窗体", "_窗体", 0, 0, 0, 0, "") + "\r\n"//空行不成控件
                + line("3010", "_TAB容器", 0, 0, 0, 0, "_总个数:2┊_目前选择项:0┊_第1容器:一┊_第2容器:二┊"), false);
        FrameLayout f = new FrameLayout(a);
        new FrameLayout(a).addView(f);
        myUI ui = new myUI(f, a);
        ui.createUI(gc + "/form.pz", 0, false, false);
        new myEventClick(ui).onClick(ui.viewExs[1]);//点第二页标题
        assertEquals(1, ((myTab) ui.viewPro[2]).sel);
    }

    @Test
    public void listRowsTakeTheUnselectedColour() {
        ListView l = page(line("3021", "_列表框", 0, 300, 0, 0,
                "_总个数:2┊_目前选择项:0┊_第1行:a┊_第2行:b┊_列表项高度:10┊_未选择项颜色:RGB(255,0,0)┊")).findViewById(13021);
        assertEquals(Color.RED, ((ColorDrawable) l.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void scriptSetsAndReadsTheMainPage() throws Exception {
        script(() -> CCallUI.SetWindowText(0, 2, "李四"));
        ShadowLooper.idleMainLooper();
        assertEquals("李四", ((EditText) a.findViewById(10002)).getText().toString());
        assertEquals("李四", script(() -> CCallUI.GetWindowText(0, 2)));//编辑框经消息9和返回槽
        assertEquals("李四", script(() -> uiSocket.CallUI("_函数类型:GetWindowText┊FormID:0┊ControlID:2┊")));
    }

    @Test
    public void deletingFromAnEmptiedListLeavesItEmpty() throws Exception {
        script(() -> CCallUI.DeleteAllItem(0, 7));
        script(() -> CCallUI.DeleteItem(0, 7, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ListView) a.findViewById(10007)).getAdapter().getCount());
    }

    @Test
    public void radioIndexOnTheMainPageCountsFromItsForm() throws Exception {
        int form = CCallUI.GetFormThis("");
        script(() -> CCallUI.SetRadioSelID(form, 4, 5 - form));//选中第二个单选框(_路径 5)
        ShadowLooper.idleMainLooper();
        assertTrue(((RadioButton) a.findViewById(10005)).isChecked());
        assertFalse(((RadioButton) a.findViewById(10004)).isChecked());
        assertEquals(5 - form, (int) script(() -> CCallUI.GetRadioSelID(form, 4)));
    }

    @Test
    public void enableWindowDisablesTheMainPageWidget() throws Exception {
        CCallUI.EnableWindow(0, 3, 1);
        ShadowLooper.idleMainLooper();
        assertFalse(a.findViewById(10003).isEnabled());
        assertEquals(1, CCallUI.IsWindowEnabled(0, 3));
        CCallUI.EnableWindow(0, 3, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(a.findViewById(10003).isEnabled());
        assertEquals(1, CCallUI.IsWindowVisible(0, 3));//启用不改可见
        assertEquals(0, myMainUI.IsWindowEnabled(0, 10003));
    }

    @Test
    public void savedValuesGoToThePageFileAndIntoANewVersion() {
        String page = gc + "/界面/1.主窗口.pz", fresh = gc + "/new.pz";
        MyFileHoop.copyFile(page, fresh);
        ((EditText) a.findViewById(10002)).setText("李四");
        a.findViewById(R.id.save_view).performClick();
        assertTrue(MyFileHoop.readFile(page).contains("_内容:李四┊"));
        resetUIConfig.reset(page, fresh);
        assertTrue(MyFileHoop.readFile(fresh).contains("_内容:李四┊"));
    }

    @Test
    public void anOldAnswerIsNotReadAsTheNewOne() throws Exception {
        FloatingShow.setCCallUIReturn_int(-9);//上一次请求未答
        Thread t = new Thread(() -> FloatingShow.setCCallUIReturn_int(-9));//新请求等待旧答复
        t.start();
        Thread.sleep(50);
        FloatingShow.setCCallUIReturn_int(7);//旧请求的答复在等待中到达
        t.join();
        assertEquals(-9, FloatingShow.getCCallUIReturn_int());
    }
}
