/*
 * Collects the loopback ports in 32768..60999 that accept a TCP connection. The range is split
 * into equal slices probed by parallel daemon threads, which all add hits to one synchronized set.
 * scanListening waits on a latch until every slice finishes or SCAN_TIMEOUT_MS passes, whichever
 * comes first. isListening is the synchronous single-port variant. Each accepted connection is
 * reset with SO_LINGER 0 before closing.
 */
package com.zaldetec.shizuku.adb;

import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 找出本机 loopback 上当前监听的端口：对范围内每个端口尝试 TCP 连接，连上即视为监听。
 * <p>扫到的集合交给 {@link AdbPortProbe} 逐个做特征识别。
 *
 * <p>范围限 {@code 32768..60999}（动态端口范围）。
 */
public final class LocalPortFinder {

    private static final String TAG = "YjwPortScan";

    /** 动态端口范围起点。 */
    public static final int MIN_PORT = 32768;
    /** 动态端口范围终点。 */
    public static final int MAX_PORT = 60999;

    /** 单连接超时：本机 loopback，拒绝连接几乎瞬间返回。 */
    private static final int CONNECT_TIMEOUT_MS = 80;

    /** 并发线程数：端口范围均分给各线程。 */
    private static final int THREADS = 96;

    /** 单次扫描总等待上限，超时即返回已扫到的端口。 */
    private static final long SCAN_TIMEOUT_MS = 6_000L;

    private LocalPortFinder() {
    }

    /**
     * 多线程扫描 loopback 监听端口集合。
     *
     * @return 监听端口集合（32768-60999）；取不到 loopback 地址时返回空集合
     */
    public static Set<Integer> scanListening() {
        // Synchronized because every worker adds to it. It is also the return value, so an early
        // failure returns it empty.
        final Set<Integer> listening = Collections.synchronizedSet(new HashSet<Integer>());
        final InetAddress loopback;
        try {
            loopback = InetAddress.getByName("127.0.0.1");
        } catch (Throwable t) {
            Log.w(TAG, "loopback address failed", t);
            return listening;
        }

        final int total = MAX_PORT - MIN_PORT + 1;
        // Ceiling division so the slices cover every port: 28232 ports over 96 threads gives a
        // slice of 295, and the last thread starts at 60793, clipped to 60999, so it covers 207
        // ports.
        final int slice = (total + THREADS - 1) / THREADS;
        final CountDownLatch done = new CountDownLatch(THREADS);
        for (int t = 0; t < THREADS; t++) {
            final int from = MIN_PORT + t * slice;
            final int to = Math.min(MAX_PORT, from + slice - 1);
            // With the current constants no slice starts past MAX_PORT. If one did, its latch
            // count is released here so the await never waits for a thread that was never started.
            if (from > MAX_PORT) {
                done.countDown();
                continue;
            }
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        probeRange(loopback, from, to, listening);
                    } catch (Throwable e) {
                        Log.w(TAG, "probe " + from + "-" + to + " failed", e);
                    } finally {
                        done.countDown();
                    }
                }
            }, "yjw-port-" + t);
            // Daemon threads cannot keep the process alive if they are still probing after the
            // wait below times out.
            worker.setDaemon(true);
            worker.start();
        }
        try {
            // Returns after the timeout even if slices are unfinished. A slice of 295 ports at 80
            // ms each can take about 24 seconds, so a timed-out scan yields a partial set.
            done.await(SCAN_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
        return listening;
    }

    /**
     * 同步探测单端口是否在 loopback 上监听（连上即在）。
     */
    public static boolean isListening(int port) {
        // Non-positive ports are rejected up front. Ports above 65535 make InetSocketAddress
        // throw, which the catch turns into false.
        if (port <= 0) return false;
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), CONNECT_TIMEOUT_MS);
            // The reset option is set before the close below, so the probe connection is aborted
            // rather than shut down gracefully.
            resetQuietly(s);
        } catch (Throwable ignore) {
            try {
                s.close();
            } catch (Throwable ignore2) {
            }
            return false;
        }
        try {
            s.close();
        } catch (Throwable ignore) {
        }
        return true;
    }

    private static void probeRange(InetAddress loopback, int from, int to, Set<Integer> out) {
        for (int port = from; port <= to; port++) {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(loopback, port), CONNECT_TIMEOUT_MS);
                // TCP 连上即视为监听，由 probe 逐个识别
                resetQuietly(s);
                // Reached only after connect succeeds, so refused or timed-out ports are never
                // added.
                out.add(port);
            } catch (Throwable ignore) {
                // connect refused / timeout，非监听
            } finally {
                try {
                    s.close();
                } catch (Throwable ignore2) {
                }
            }
        }
    }

    /** 设 SO_LINGER 0，关闭时直接复位连接，不进 TIME_WAIT。 */
    private static void resetQuietly(Socket s) {
        try {
            // Only sets the option. The reset happens when the caller closes the socket.
            s.setSoLinger(true, 0);
        } catch (Throwable ignore) {
        }
    }
}
