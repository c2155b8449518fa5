package com.zaldetec.shizuku.adb;

import static org.junit.Assert.*;

import android.app.Application;

import com.zaldetec.shizuku.ShizukuManager;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdbClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FakeAdbd adbd;

    @After
    public void tearDown() throws Exception {
        if (adbd != null) adbd.close();
    }

    private String shell(String cmd) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        AdbClient client = new AdbClient("127.0.0.1", adbd.port(), ShizukuManager.getAdbKey(app));
        try {
            client.connect();
            client.shellCommand(cmd, out::writeBytes);
        } finally {
            client.close();
        }
        return out.toString();
    }

    @Test
    public void wirelessAdbdUpgradesToTlsWithTheKeysCertificate() throws Exception {
        adbd = new FakeAdbd(FakeAdbd.Mode.STLS, FakeAdbd.appKey(app));
        assertEquals("tls\n", shell("echo tls"));
    }

    @Test
    public void unknownKeySendsItsPublicKey() throws Exception {
        adbd = new FakeAdbd(FakeAdbd.Mode.AUTH_UNKNOWN, FakeAdbd.appKey(app));
        assertEquals("ok\n", shell("echo ok"));
        assertArrayEquals(ShizukuManager.getAdbKey(app).getAdbPublicKey(), adbd.receivedPublicKey);
    }
}
