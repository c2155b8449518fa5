// Tests of the MyVpn service under Robolectric: consent, start in the foreground, the relay path of one SYN, stop.
package com.zaldetec.pro.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyVpnTest.ShadowTunBuilder.class)
public class MyVpnTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    static File tun;

    /** Stands in for the phone's TUN: the Builder calls that need the device do nothing, establish opens a file. */
    @Implements(VpnService.Builder.class)
    public static class ShadowTunBuilder {
        @RealObject VpnService.Builder real;
        @Implementation protected VpnService.Builder addAddress(String a, int p) { return real; }
        @Implementation protected VpnService.Builder addRoute(String a, int p) { return real; }
        @Implementation protected VpnService.Builder addDnsServer(String a) { return real; }
        @Implementation protected VpnService.Builder addDisallowedApplication(String p) { return real; }
        @Implementation protected ParcelFileDescriptor establish() throws Exception {
            return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }

    /** IPv4 TCP SYN from port 40000 to 127.0.0.9:80, no options. */
    private static byte[] syn() {
        byte[] p = new byte[40];
        p[0] = 0x45; p[3] = 40; p[9] = 6;
        p[16] = 127; p[19] = 9;
        p[20] = (byte) (40000 >> 8); p[21] = (byte) 40000; p[23] = 80;
        p[32] = 0x50; p[33] = 0x02;
        return p;
    }

    @Test
    public void synFromTheTunReachesTheRelayAsSocks5ConnectThenStops() throws Exception {
        ShadowVpnService.setPrepareResult(null); // consent already given
        tun = tmp.newFile();
        Files.write(tun.toPath(), syn());
        try (ServerSocket relay = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            relay.setSoTimeout(5000);
            Application app = RuntimeEnvironment.getApplication();
            assertTrue(MyVpn.start(app, null, "127.0.0.1", relay.getLocalPort(), MyVpn.MODE_SOCKS5));
            ServiceController<MyVpn> vpn = Robolectric.buildService(MyVpn.class,
                    shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            assertTrue(MyVpn.isRunning());
            assertEquals("game_vpn", shadowOf(vpn.get()).getLastForegroundNotification().getChannelId());

            try (Socket s = relay.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] greeting = new byte[3];
                in.readFully(greeting);
                assertArrayEquals(new byte[]{5, 1, 0}, greeting);
                s.getOutputStream().write(new byte[]{5, 0});
                byte[] connect = new byte[10];
                in.readFully(connect);
                assertArrayEquals(new byte[]{5, 1, 0, 1, 127, 0, 0, 9, 0, 80}, connect);
            }

            MyVpn.stop(app);
            assertEquals(MyVpn.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            vpn.destroy();
            assertFalse(MyVpn.isRunning());
            assertTrue(shadowOf(vpn.get()).isForegroundStopped());
        }
    }

    @Test
    public void withoutConsentStartIsRefusedAndTheConsentScreenIsAsked() {
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(MyVpn.start(activity, null, "127.0.0.1", 1080));
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(MyVpn.requestPermission(activity));
        assertEquals(MyVpn.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
