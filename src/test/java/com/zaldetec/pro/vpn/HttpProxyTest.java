// Tests of HttpProxy on loopback: direct, through an upstream proxy, and an upgraded connection.
package com.zaldetec.pro.vpn;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** HttpProxy on loopback against a tiny origin that answers with its request line (or a 101 echo). */
public class HttpProxyTest {
    private static final InetAddress LO = InetAddress.getLoopbackAddress();
    private ServerSocket origin;
    private Class<?> second;

    @Before
    public void startOrigin() throws IOException {
        origin = new ServerSocket(0, 8, LO);
        new Thread(() -> {
            try {
                while (true) {
                    final Socket c = origin.accept();
                    new Thread(() -> serve(c)).start();
                }
            } catch (IOException closed) {
            }
        }).start();
    }

    private static void serve(Socket c) {
        try (Socket s = c) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) return;
                head.append((char) b);
            }
            String line = head.substring(0, head.indexOf("\r\n"));
            if (line.contains("/ws")) {
                out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: echo\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                for (int b; (b = in.read()) != -1; ) out.write(b);
            } else {
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + line.length() + "\r\n\r\n" + line)
                        .getBytes(StandardCharsets.US_ASCII));
            }
        } catch (IOException ignored) {
        }
    }

    @After
    public void stopAll() throws Exception {
        HttpProxy.stop();
        if (second != null) second.getMethod("stop").invoke(null);
        origin.close();
    }

    /** Sends the bytes (optionally after a CONNECT), half-closes, and reads the reply to EOF. */
    private static String exchange(int proxyPort, String connect, String request) throws IOException {
        try (Socket s = new Socket(LO, proxyPort)) {
            s.setSoTimeout(5000);
            String all = (connect == null ? "" : "CONNECT " + connect + " HTTP/1.1\r\n\r\n") + request;
            s.getOutputStream().write(all.getBytes(StandardCharsets.US_ASCII));
            s.shutdownOutput();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            InputStream in = s.getInputStream();
            for (int b; (b = in.read()) != -1; ) got.write(b);
            return got.toString("US-ASCII");
        }
    }

    private String originAuthority() {
        return "127.0.0.1:" + origin.getLocalPort();
    }

    /** GET and CONNECT through the proxy; the origin always sees an origin-form request line. */
    private void getAndConnect(int port) throws IOException {
        String get = exchange(port, null, "GET /a HTTP/1.1\r\nHost: " + originAuthority() + "\r\n\r\n");
        assertTrue(get, get.startsWith("HTTP/1.1 200 OK") && get.endsWith("\r\n\r\nGET /a HTTP/1.1"));
        String tunnel = exchange(port, originAuthority(), "GET /b HTTP/1.1\r\nHost: x\r\n\r\n");
        assertTrue(tunnel, tunnel.startsWith("HTTP/1.1 200 Connection Established\r\n\r\nHTTP/1.1 200 OK")
                && tunnel.endsWith("\r\n\r\nGET /b HTTP/1.1"));
    }

    @Test
    public void servesGetAndConnectDirect() throws IOException {
        assertTrue(HttpProxy.start(0, null, 0));
        getAndConnect(HttpProxy.getPort());
    }

    @Test
    public void servesGetAndConnectThroughAnUpstreamProxy() throws Exception {
        // a second HttpProxy (own class loader, so its own static state) is the upstream
        URL classes = HttpProxy.class.getProtectionDomain().getCodeSource().getLocation();
        second = new URLClassLoader(new URL[]{classes}, null).loadClass(HttpProxy.class.getName());
        second.getMethod("start", int.class, String.class, int.class).invoke(null, 0, null, 0);
        int upPort = (Integer) second.getMethod("getPort").invoke(null);
        assertTrue(HttpProxy.start(0, "127.0.0.1", upPort));
        getAndConnect(HttpProxy.getPort());
    }

    @Test
    public void upstreamRequestKeepsPort443ForHttp() throws IOException {
        // the origin stands as the upstream here and echoes the absolute-form target it receives
        assertTrue(HttpProxy.start(0, "127.0.0.1", origin.getLocalPort()));
        String get = exchange(HttpProxy.getPort(), null, "GET /c HTTP/1.1\r\nHost: example.invalid:443\r\n\r\n");
        assertTrue(get, get.endsWith("GET http://example.invalid:443/c HTTP/1.1"));
    }

    @Test
    public void hostPortOutOfRangeGetsA502() throws IOException {
        assertTrue(HttpProxy.start(0, null, 0));
        String get = exchange(HttpProxy.getPort(), null, "GET /a HTTP/1.1\r\nHost: 127.0.0.1:70000\r\n\r\n");
        assertTrue(get, get.startsWith("HTTP/1.1 502"));
    }

    @Test
    public void upgradedConnectionCarriesBothDirections() throws IOException {
        assertTrue(HttpProxy.start(0, null, 0));
        String ws = exchange(HttpProxy.getPort(), null,
                "GET http://" + originAuthority() + "/ws HTTP/1.1\r\nUpgrade: echo\r\n\r\nping");
        assertTrue(ws, ws.startsWith("HTTP/1.1 101") && ws.endsWith("\r\n\r\nping"));
    }
}
