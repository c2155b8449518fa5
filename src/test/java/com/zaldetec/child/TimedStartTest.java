package com.zaldetec.child;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.talvetix.timerAidl;
import com.zaldetec.kaifaban.guagua.guagua;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TimedStartTest {
    static volatile int startTime = 60;//定时器服务报告的启动时间

    //定时器应用写下启动记录并绑定, 然后打开本应用
    private String timedStart() {
        startTime = 60;
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.example.guaguatimer", "TimerService"), new timerAidl.Stub() {
                    public int add(int a, int b) { return a + b; }
                    public int getStartServiceTime() { return startTime; }
                });
        String rec = Environment.getExternalStorageDirectory() + "/定时启动.txt";
        MyFileHoop.writeFile(rec, "游戏=不启动", false);
        guagua.lastEventEx = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return rec;
    }

    @Test
    public void timedStartWithTheTimerBoundPostsTheStart() throws Exception {
        String rec = timedStart();
        assertFalse(MyFileHoop.isExists(rec));
        for (int i = 0; i < 100 && guagua.lastEventEx == null; i++) Thread.sleep(20);
        assertEquals(Ones.scriptRootPath + "/工程文件/示例工程/示例工程.gc", guagua.lastEventEx[0]);
    }

    @Test
    public void aSecondTimedStartAddsNoTicker() {
        timedStart();
        timedStart();
        assertEquals(1, Thread.getAllStackTraces().values().stream()
                .filter(s -> Arrays.toString(s).contains("autoRun$thread_run_time")).count());
    }

    @Test
    public void timerGoneWithoutTimerSettingsKeepsCountingRunTime() throws Exception {
        timedStart();
        startTime = 0;//定时器不再报告启动时间, 且没有定时任务.txt
        Thread.sleep(1200);
        String count = Ones.sdFilePath + "/工程文件/运行计时.txt";
        MyFileHoop.delFile(count);
        Thread.sleep(1500);
        assertTrue(MyFileHoop.isExists(count));
    }
}
