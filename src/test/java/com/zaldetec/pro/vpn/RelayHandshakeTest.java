// Tests of RelayHandshake against a loopback relay.
package com.zaldetec.pro.vpn;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** RelayHandshake against a loopback relay that sends its whole reply plus tunnel bytes at once. */
public class RelayHandshakeTest {
    private static final InetAddress LO = InetAddress.getLoopbackAddress();
    private Socket client;

    /** Relay: writes reply at once, then returns every byte the client sent until it closes. */
    private Future<byte[]> relay(final byte[] reply) throws IOException {
        final ServerSocket ss = new ServerSocket(0, 1, LO);
        Future<byte[]> got = Executors.newSingleThreadExecutor().submit(() -> {
            try (ServerSocket s0 = ss; Socket c = ss.accept()) {
                c.getOutputStream().write(reply);
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                InputStream in = c.getInputStream();
                for (int x; (x = in.read()) != -1; ) b.write(x);
                return b.toByteArray();
            }
        });
        client = new Socket(LO, ss.getLocalPort());
        client.setSoTimeout(5000);
        return got;
    }

    /** Reads the bytes left after the handshake, closes, and returns what the relay received. */
    private byte[] tunnelThenClose(Future<byte[]> got) throws Exception {
        byte[] rest = new byte[6];
        new DataInputStream(client.getInputStream()).readFully(rest);
        assertEquals("tunnel", new String(rest, StandardCharsets.US_ASCII));
        client.close();
        return got.get(5, TimeUnit.SECONDS);
    }

    @After
    public void close() throws IOException {
        client.close();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void httpConnectConsumesOnlyTheReplyHead() throws Exception {
        Future<byte[]> got = relay(bytes("HTTP/1.1 200 Connection established\r\nVia: x\r\n\r\ntunnel"));
        RelayHandshake.httpConnect(client, "127.0.0.9", 443);
        assertEquals("CONNECT 127.0.0.9:443 HTTP/1.1\r\nHost: 127.0.0.9:443\r\n\r\n",
                new String(tunnelThenClose(got), StandardCharsets.ISO_8859_1));
    }

    @Test(expected = IOException.class)
    public void httpConnectRefusedThrows() throws Exception {
        relay(bytes("HTTP/1.1 403 Forbidden\r\n\r\n"));
        RelayHandshake.httpConnect(client, "127.0.0.9", 443);
    }

    @Test
    public void socks5ConsumesMethodAndConnectRepliesWithDomainBinding() throws Exception {
        // method reply, then a success reply whose BND.ADDR is a 9-byte domain, then tunnel data
        Future<byte[]> got = relay(bytes("\5\0\5\0\0\3\11localhost\0\120tunnel"));
        RelayHandshake.socks5(client, InetAddress.getByName("127.0.0.9"), 8080);
        assertArrayEquals(new byte[]{5, 1, 0, 5, 1, 0, 1, 127, 0, 0, 9, 0x1f, (byte) 0x90},
                tunnelThenClose(got));
    }

    @Test(expected = IOException.class)
    public void socks5ConnectFailureThrows() throws Exception {
        // REP 5 = connection refused
        relay(new byte[]{5, 0, 5, 5, 0, 1, 0, 0, 0, 0, 0, 0});
        RelayHandshake.socks5(client, InetAddress.getByName("127.0.0.9"), 8080);
    }
}
