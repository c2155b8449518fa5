/*
 * Client handshakes MyVpn runs on a fresh relay socket (HTTP CONNECT or SOCKS5, no credentials).
 * Each reads exactly the relay's reply bytes and no more, so afterwards the socket's raw streams
 * carry the tunnel.
 */
package com.zaldetec.pro.vpn;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** 中转节点握手：HTTP CONNECT / SOCKS5（无认证）。 */
final class RelayHandshake {

    private RelayHandshake() {}

    /** 发送 CONNECT host:port，要求 2xx，并读掉应答头直到空行。 */
    static void httpConnect(Socket s, String host, int port) throws IOException {
        String authority = host + ":" + port;
        OutputStream out = s.getOutputStream();
        out.write(("CONNECT " + authority + " HTTP/1.1\r\nHost: " + authority + "\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        InputStream in = s.getInputStream();
        String status = readLine(in);
        // "HTTP/1.1 200 Connection established" -> 第二段为状态码
        String[] parts = status.split(" +");
        if (parts.length < 2 || !parts[1].matches("2\\d\\d")) {
            throw new IOException("relay CONNECT refused: " + status);
        }
        while (!readLine(in).isEmpty()) {
            // 丢弃应答头
        }
    }

    /** SOCKS5：无认证协商，再 CONNECT dst:port，读完整个应答（含 BND.ADDR/BND.PORT）。 */
    static void socks5(Socket s, InetAddress dst, int port) throws IOException {
        OutputStream out = s.getOutputStream();
        DataInputStream in = new DataInputStream(s.getInputStream());
        out.write(new byte[]{5, 1, 0});
        out.flush();
        if (in.readUnsignedByte() != 5 || in.readUnsignedByte() != 0) {
            throw new IOException("socks5 method refused");
        }
        byte[] addr = dst.getAddress();
        byte[] req = new byte[6 + addr.length];
        req[0] = 5;
        req[1] = 1; // CONNECT
        req[3] = (byte) (addr.length == 4 ? 1 : 4);
        System.arraycopy(addr, 0, req, 4, addr.length);
        req[4 + addr.length] = (byte) (port >> 8);
        req[5 + addr.length] = (byte) port;
        out.write(req);
        out.flush();
        byte[] head = new byte[4];
        in.readFully(head);
        if (head[0] != 5 || head[1] != 0) {
            throw new IOException("socks5 connect failed: " + (head[1] & 0xFF));
        }
        // BND.ADDR 长度随 ATYP：1=IPv4，3=域名（首字节为长度），4=IPv6；其后 2 字节端口
        int atyp = head[3] & 0xFF;
        int len = atyp == 1 ? 4 : atyp == 4 ? 16 : atyp == 3 ? in.readUnsignedByte() : -1;
        if (len < 0) {
            throw new IOException("socks5 bad address type: " + atyp);
        }
        in.readFully(new byte[len + 2]);
    }

    /** 逐字节读一行（去掉 CRLF），不越过行尾；EOF 抛异常。 */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                throw new IOException("relay closed during handshake");
            }
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }
}
