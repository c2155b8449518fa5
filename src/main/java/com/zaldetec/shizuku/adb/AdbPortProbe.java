/*
 * Finds which loopback port speaks the adb wire protocol by connecting, sending a CNXN request and
 * checking the 24-byte reply header. looksLikeAdb does one bounded probe. pickAdbPort runs it in
 * order over a caller's list. scanAdbPort takes the listening set from LocalPortFinder, drops low
 * and excluded ports, and hands the sorted rest to probeAll. probeAll runs up to SCAN_THREADS
 * workers that share an index counter and a found flag. No state outlives a call, and every probe
 * socket is reset on the way out.
 */
package com.zaldetec.shizuku.adb;

import android.util.Log;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 「特征码」识别：连上监听端口发一条 {@code CNXN host::}，收到合法的 adb 响应头
 * （CNXN / AUTH / STLS）即判 adb。
 * <p>本机可能同时开着多个端口，把每个端口当疑似 adb 连一下看答不答，答的就是。
 *
 * <p>响应头（24 字节，little-endian）：
 * <pre>
 * [0..4)   command
 * [4..8)   arg0
 * [8..12)  arg1
 * [12..16) payload_len
 * [16..20) checksum
 * [20..24) magic        == ~command
 * </pre>
 */
public final class AdbPortProbe {

    private static final String TAG = "YjwAdbProbe";

    /**
     * Applies separately to the connect and to each blocking read, so a port that accepts but
     * stays silent is dropped quickly.
     */
    private static final int PROBE_TIMEOUT_MS = 350;

    private AdbPortProbe() {
    }

    /**
     * 端口是否疑似 adb：连上后发 {@code CNXN}，读到有效的 adb 响应头视为 adb。
     */
    public static boolean looksLikeAdb(int port) {
        return looksLikeAdb(port, PROBE_TIMEOUT_MS);
    }

    /** 同 {@link #looksLikeAdb(int)}，timeoutMs 用于连接 / 读超时。 */
    public static boolean looksLikeAdb(int port, int timeoutMs) {
        // Out-of-range ports are rejected before any socket is created, so no connection is
        // attempted for them.
        if (port <= 0 || port > 65535) {
            return false;
        }
        Socket socket = null;
        try {
            socket = new Socket();
            socket.setTcpNoDelay(true);
            socket.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), timeoutMs);
            // Set after connect so the header read below is bounded too: a service that accepts
            // but never answers raises SocketTimeoutException, which the catch turns into false.
            socket.setSoTimeout(timeoutMs);

            // 发 CNXN host::（command=CNXN, version=0x01000000, maxdata=4096），只拿响应头即可
            AdbMessage cnxn = new AdbMessage(0x4e584e43, 0x01000000, 4096, "host::");
            // The whole request goes out in one write, and TCP_NODELAY set above keeps it from
            // being held back waiting for more data.
            socket.getOutputStream().write(cnxn.toByteArray());
            socket.getOutputStream().flush();

            // 读响应头（24 字节）：仅看 magic == ~command 与 command 为合法 adb 命令
            byte[] head = new byte[24];
            // readFully blocks until all 24 bytes arrive. A peer that closes sooner throws
            // EOFException, and the probe returns false through the catch.
            new DataInputStream(socket.getInputStream()).readFully(head);
            int command = ByteBuffer.wrap(head, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            int magic = ByteBuffer.wrap(head, 20, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            // magic must be the bitwise complement of command. For example, command 0x4e584e43
            // (CNXN) needs magic 0xb1a7b1bc, so arbitrary bytes from another service are rejected
            // here.
            if (magic != ~command) {
                Log.d(TAG, "port " + port + " answered, but not an adb packet");
                return false;
            }
            // Only these three replies count, so a well-formed packet with any other command still
            // yields false. The arg, length and checksum fields are never examined.
            boolean isAdb = command == 0x534c5453      // STLS
                    || command == 0x4e584e43           // CNXN
                    || command == 0x48545541;          // AUTH
            Log.i(TAG, "probe port " + port + " -> " + (isAdb ? "adb(0x" + Integer.toHexString(command) + ")" : "other"));
            return isAdb;
        } catch (Throwable t) {
            // 连不上 / 超时 / 非 adb：判定为非 adb
            return false;
        } finally {
            // Runs on every path, including after a failed connect, since socket is assigned
            // before connect is tried.
            resetQuietly(socket);
        }
    }

    /**
     * 从候选端口中挑第一个 {@link #looksLikeAdb(int)} 为 true 的。
     *
     * @return 挑中的端口，均无 adb 特征返回 -1
     */
    public static int pickAdbPort(List<Integer> candidates) {
        if (candidates == null) {
            return -1;
        }
        for (Integer port : candidates) {
            // The null check comes before the comparisons, so a null entry is skipped instead of
            // failing on unboxing. The first match wins, and later candidates are never probed.
            if (port != null && port > 0 && looksLikeAdb(port)) {
                return port;
            }
        }
        return -1;
    }

    /**
     * 扫本机监听端口，对每个端口（≥1024，排除 {@code exclude}）特征识别，返回首个 adb。<br/>
     * 比 {@link #pickAdbPort(List)} 快：多线程并发试，命中即停。
     *
     * @param exclude 不再尝试的端口（传 null 不排除）
     * @return 命中端口，都不是返回 -1
     */
    public static int scanAdbPort(int[] exclude) {
        Set<Integer> listening = LocalPortFinder.scanListening();
        Log.i(TAG, "scan listening=" + listening);
        List<Integer> candidates = new ArrayList<Integer>();
        for (Integer port : listening) {
            if (port == null || port < 1024) {
                continue;
            }
            if (isExcluded(port, exclude)) {
                continue;
            }
            candidates.add(port);
        }

        // 并发试，命中即停
        Collections.sort(candidates);
        // Sorting makes workers claim ports in ascending order. With several workers, though, the
        // hit is whichever probe succeeded first, not necessarily the lowest adb port.
        List<Integer> hits = probeAll(candidates);
        if (hits.isEmpty()) {
            Log.w(TAG, "no adb port among " + candidates);
            return -1;
        }
        // Two workers can each record a hit before seeing the found flag, and only the first
        // recorded port is returned.
        return hits.get(0);
    }

    /** 候选是否在已排除列表里（null 数组即不排除）。 */
    private static boolean isExcluded(int port, int[] exclude) {
        if (exclude == null) {
            return false;
        }
        for (int e : exclude) {
            if (e == port) {
                return true;
            }
        }
        return false;
    }

    /**
     * 并发探测候选端口，命中即停（其它线程不再取新端口），返回命中端口。<br/>
     * 最多等待 {@link #SCAN_TOTAL_TIMEOUT_MS}。
     */
    private static List<Integer> probeAll(final List<Integer> candidates) {
        // Synchronized because workers append concurrently, while the caller reads it after the
        // latch wait.
        final List<Integer> hits = Collections.synchronizedList(new ArrayList<Integer>());
        if (candidates.isEmpty()) {
            return hits;
        }
        // Once any hit is recorded, found stops workers from claiming new ports, but probes
        // already in progress still run to completion.
        final AtomicBoolean found = new AtomicBoolean(false);
        final AtomicInteger next = new AtomicInteger(0);
        // Never more threads than candidates: 3 candidates start 3 workers, and 40 start 12.
        final int workers = Math.min(SCAN_THREADS, candidates.size());
        // Each worker counts down exactly once in its finally block, so a throwing probe cannot
        // leave the latch stuck.
        final CountDownLatch latch = new CountDownLatch(workers);
        for (int i = 0; i < workers; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!found.get()) {
                            // getAndIncrement gives each index to exactly one worker, so no port
                            // is probed twice. An index past the end ends that worker.
                            int idx = next.getAndIncrement();
                            if (idx >= candidates.size()) {
                                break;
                            }
                            int port = candidates.get(idx);
                            if (looksLikeAdb(port)) {
                                hits.add(port);
                                found.set(true);
                                break;
                            }
                        }
                    } catch (Throwable t) {
                        Log.w(TAG, "probe worker failed", t);
                    } finally {
                        latch.countDown();
                    }
                }
            }, "yjw-adb-probe-" + i);
            worker.setDaemon(true);
            worker.start();
        }
        try {
            // The wait is bounded, so after SCAN_TOTAL_TIMEOUT_MS this returns whatever hits exist
            // while any remaining workers run on.
            latch.await(SCAN_TOTAL_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
        return hits;
    }

    private static final int SCAN_THREADS = 12;
    private static final long SCAN_TOTAL_TIMEOUT_MS = 8_000L;

    private static void resetQuietly(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            // Linger on with a zero timeout makes close() send a reset instead of an orderly
            // shutdown, so many short probes leave no TIME_WAIT sockets. A failure here is ignored
            // because close still follows.
            socket.setSoLinger(true, 0);
        } catch (Throwable ignore) {
        }
        try {
            socket.close();
        } catch (Throwable ignore) {
        }
    }
}
