package com.zaldetec.shizuku;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.my.tool.root.shell;
import com.zaldetec.child.R;
import com.zaldetec.shizuku.ui.ShizukuStartActivity;
import com.zaldetec.shizuku.adb.FakeAdbd;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShizukuShellTest {
    private Application app;
    private FakeAdbd adbd;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric leaves nativeLibraryDir null; the build puts the server stand-in here
        app.getApplicationInfo().nativeLibraryDir = new File("target/jniLibs").getAbsolutePath();
        // one token for every test: ShizukuManager keeps its shell (and token) for the whole run
        app.getSharedPreferences("yjw_shizuku", 0).edit().putString("token", "0123456789abcdef0123456789abcdef").commit();
        ShizukuManager.init(app);
    }

    @After
    public void tearDown() throws Exception {
        if (adbd != null) adbd.close();
        File pid = new File("/tmp/" + ShizukuStarter.getServerName() + ".pid");
        if (pid.exists()) new ProcessBuilder("kill", Files.readString(pid.toPath()).trim()).start().waitFor();
        pid.delete();
    }

    @Test
    public void shellCommandRunsOnServerStartedOverWirelessAdb() throws Exception {
        adbd = new FakeAdbd(FakeAdbd.Mode.AUTH_KNOWN, FakeAdbd.appKey(app));
        // the cached adbd port, so startViaWirelessAdb needs no mDNS
        app.getSharedPreferences("yjw_shizuku", 0).edit().putInt("adb_connect_port", adbd.port()).commit();

        ShizukuStarter.Result r = ShizukuManager.startViaWirelessAdb(app, ShizukuManager.getToken(app));
        assertTrue(r.output, r.success);
        assertTrue(adbd.lastShell.contains("libshizuku.so --apk="));
        assertTrue(ShizukuManager.waitReady(5000));
        assertEquals("hi\n", shell.exeShellCmd("echo hi"));
    }

    @Test
    public void noRootCommandRunsInAPlainShell() {
        assertEquals("x" + System.lineSeparator(), shell.exeNoRoot("echo x"));
    }

    /** runs the page's main looper until its status line holds the text */
    private static String waitStatus(TextView status, String text) throws Exception {
        for (int i = 0; i < 100 && !status.getText().toString().contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return status.getText().toString();
    }

    @Test
    public void guidedPageStartsTheServerAndItsCheckReportsIt() throws Exception {
        adbd = new FakeAdbd(FakeAdbd.Mode.AUTH_KNOWN, FakeAdbd.appKey(app));
        app.getSharedPreferences("yjw_shizuku", 0).edit().putInt("adb_connect_port", adbd.port()).commit();
        ShizukuStartActivity page = Robolectric.buildActivity(ShizukuStartActivity.class).setup().get();
        TextView status = page.findViewById(R.id.tv_status);

        page.findViewById(R.id.btn_start_wireless).performClick();
        assertTrue(waitStatus(status, "服务已就绪"), status.getText().toString().startsWith("服务已就绪"));
        page.findViewById(R.id.btn_check).performClick();
        assertTrue(waitStatus(status, "id: uid="), status.getText().toString().contains("服务状态: 已就绪"));
    }
}
