package com.zaldetec.shizuku;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 与在后台运行的 Shizuku 服务端通信的客户端，<br>
 * 协议是：向 `127.0.0.1:port` 发送 `int(命令长度) + 命令文本`，读取 `int(输出长度) + 输出文本 + int(退出码)`；<br>
 * 握手时携带 token 以鉴权；<br>
 * 底层维护一条复用的 socket，请求失败后关闭，下次调用时重新连接.
 */
public class ShizukuShell implements Closeable {

    /** 与服务端协议一致的魔数 */
    private static final int MAGIC = 0x594A5753;

    /**
     * A 1 s connect timeout makes a ping against a closed port fail fast; the read timeout also
     * covers the handshake reply.
     */
    private static final int CONNECT_TIMEOUT = 1000;
    /** 单个命令最多等待时长（毫秒，2 分钟） */
    private static final int READ_TIMEOUT = 120_000;

    private final int port;
    private final String token;

    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    public ShizukuShell(int port, String token) {
        this.port = port;
        this.token = token;
    }

    public int getPort() {
        return port;
    }

    /**
     * 连接并完成握手。
     *
     * @return 握手成功（服务端已就绪）返回 true
     */
    public synchronized boolean connect() {
        // Any previous session is dropped first, so connect always starts a new one.
        closeQuietly();
        try {
            socket = new Socket();
            socket.setTcpNoDelay(true);
            socket.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), CONNECT_TIMEOUT);
            socket.setSoTimeout(READ_TIMEOUT);
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

        /* 1. 请求握手 */
            out.writeInt(MAGIC);
            // Handshake frame: magic, version 1, token byte length, then the UTF-8 token bytes;
            // only a reply of int 1 is accepted.
            out.writeInt(1); // version
            byte[] tok = token.getBytes("UTF-8");
            out.writeInt(tok.length);
            out.write(tok);
            out.flush();

            int ok = in.readInt(); // 1 表示握手成功
            if (ok != 1) {
                closeQuietly();
                return false;
            }
            android.util.Log.d("YjwShizuku", "connected to 127.0.0.1:" + port);
            return true;
        } catch (Throwable t) {
            closeQuietly();
            return false;
        }
    }

    /** 服务端是否可连通且鉴权通过 */
    public synchronized boolean ping() {
        // Connects and disconnects at once, which proves authentication but leaves no socket for
        // exec.
        if (!connect()) return false;
        closeQuietly();
        return true;
    }

    /**
     * 执行命令，返回输出与退出码；出现任何异常不会抛出，而是关闭连接并返回 null。
     */
    public synchronized Result exec(String command) {
        // An existing session is reused as is; if it has gone stale, the write or read below
        // throws and null is returned, and the next call reconnects.
        if (out == null && !connect()) return null; // 初始未连接，建立
        try {
            /* 命令文本 */
            byte[] cmd = command.getBytes("UTF-8");
            out.writeInt(cmd.length);
            out.write(cmd);
            out.flush();

            /* 读取输出 + 退出码 */
            int n = in.readInt();
            // A negative length or one above 16 MiB (16777216) is treated as a broken stream
            // before any buffer is allocated.
            if (n < 0 || n > 16 * 1024 * 1024) throw new IOException("bad output length " + n);
            byte[] outBuf = new byte[n];
            in.readFully(outBuf);
            int code = in.readInt();
            // The exit code is read after the output bytes; the output is decoded as UTF-8.
            return new Result(new String(outBuf, "UTF-8"), code);
        } catch (Throwable t) { /*失效连接*/
            closeQuietly();
            return null;
        }
    }

    public synchronized boolean isConnected() {
        // Reflects only local socket state, not whether the server still answers.
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public synchronized void close() {
        closeQuietly();
    }

    /**
     * Clearing the fields is what makes exec's out == null check reconnect next time.
     */
    private void closeQuietly() {
        closeQuietly(in);
        closeQuietly(out);
        closeQuietly(socket);
        in = null;
        out = null;
        socket = null;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable ignore) {
        }
    }

    /**
     * 命令执行结果
     */
    public static final class Result {
        /** 调用 {@link #exec(String)} 执行结果的输出 */
        public final String output;
        /** 调用 {@link #exec(String)} 执行结果的退出码，0表示成功 */
        public final int exitCode;

        Result(String output, int exitCode) {
            this.output = output;
            this.exitCode = exitCode;
        }

        /**
         * Only exit code 0 counts; the output is not inspected.
         */
        public boolean isSuccess() {
            return exitCode == 0;
        }

        @Override
        public String toString() {
            return "exit=" + exitCode + ", output=" + output;
        }
    }
}
