package com.zaldetec.shizuku.adb;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdbPairingTest {

    /** a pairing peer whose code differs: it answers the SPAKE2 message, then sends PeerInfo the client cannot open */
    private static ServerSocket wrongCodePeer() throws Exception {
        final SSLServerSocket server = (SSLServerSocket) FakeAdbd.serverTls().getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setNeedClientAuth(true);
        new Thread(() -> {
            try (SSLSocket s = (SSLSocket) server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                for (int type = 0; type < 2; type++) {
                    byte[] head = new byte[6];
                    in.readFully(head);
                    in.readFully(new byte[ByteBuffer.wrap(head, 2, 4).getInt()]);
                    byte[] reply = type == 0 ? PairingContext.create("654321".getBytes()).getMsg() : new byte[8192 + 16];
                    out.write(new byte[]{1, (byte) type});
                    out.writeInt(reply.length);
                    out.write(reply);
                }
                in.read();
            } catch (Exception ignore) {
            }
        }).start();
        return server;
    }

    @Test
    public void wrongCodeIsReportedAsInvalidCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (ServerSocket peer = wrongCodePeer()) {
            Robolectric.buildService(AdbPairingService.class,
                    AdbPairingService.pairCodeIntent(app, "123456", peer.getLocalPort())).create().startCommand(0, 1);
            SharedPreferences sp = app.getSharedPreferences(AdbPairingService.PREFS_PAIR, 0);
            for (int i = 0; i < 100 && sp.getString("pair_result", null) == null; i++) Thread.sleep(100);
            assertTrue(sp.getString("pair_result", ""), sp.getString("pair_result", "").startsWith("fail:配对码错误"));
        }
    }

    @Test
    public void stopWhileACodeWaitsForAPortWritesNoResult() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(AdbPairingService.class, AdbPairingService.pairCodeIntent(app, "123456"))
                .create().startCommand(0, 1)
                .withIntent(new Intent(app, AdbPairingService.class).setAction("stop")).startCommand(0, 2);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertNull(app.getSharedPreferences(AdbPairingService.PREFS_PAIR, 0).getString("pair_result", null));
    }
}
