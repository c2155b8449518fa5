/*
 * Tracks the port of an ADB wireless service on one worker thread and reports each change through
 * OnPortChangedListener, with -1 meaning the port is gone. start launches pairingLoop for the
 * pairing type and mdnsLoop otherwise; stop clears running and interrupts the worker, which every
 * sleep checks. Both loops poll MdnsQuery and drop a known port only after MISS_THRESHOLD
 * consecutive empty rounds. When mDNS stays empty, one background scan thread at a time, guarded
 * by scanning, looks for the port and posts it through the volatile scanResult. The loop consumes
 * that result on a later empty round; pairing diffs listening ports against a process-wide
 * baseline, while connecting asks AdbPortProbe.
 */
package com.zaldetec.shizuku.adb;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.zaldetec.shizuku.ShizukuStarter;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 轮询 mDNS 发现 ADB 配对/连接端口；mDNS 无结果时以本地端口扫描兜底。
 */
public class AdbMdns {
    private static final String TAG = "YjwAdbMdns";

    public static final String TLS_PAIRING = "_adb-tls-pairing._tcp";
    public static final String TLS_CONNECT = "_adb-tls-connect._tcp";

    /** 配对时每轮 mDNS 查询超时（ms）。 */
    private static final int MDNS_QUERY_MS = 700;
    /**
     * Sleep between rounds in mdnsLoop, on top of a query that may take up to QUERY_TIMEOUT_MS.
     */
    private static final long POLL_INTERVAL_MS = 1000;
    private static final long PAIR_POLL_INTERVAL_MS = 250;
    /**
     * Consecutive empty mDNS rounds before a tracked port is reported as lost.
     */
    private static final int MISS_THRESHOLD = 3;
    private static final int QUERY_TIMEOUT_MS = 2000;
    /**
     * Wait before recording the first baseline, giving the wireless debugging state time to
     * settle.
     */
    private static final long WIFI_SETTLE_MS = 2000;

    private static final String KEY_ADB_WIFI_ENABLED = "adb_wifi_enabled";
    /** 连接：mDNS 连续无结果该次数后开始扫端口。 */
    private static final int CONNECT_MISS_BEFORE_SCAN = 1;
    /**
     * Pairing only: about 8 rounds of up to 700 ms query plus 250 ms sleep pass before a scan
     * starts.
     */
    private static final int MDNS_MISS_BEFORE_SCAN = 8;
    /** 新端口需再过此时间仍 LISTEN 才接受，过滤已关闭的陈旧端口。 */
    private static final long SCAN_CONFIRM_MS = 1200;
    /**
     * Pause between the SCAN_ATTEMPTS tries in startAdbPortScan.
     */
    private static final long SCAN_RETRY_INTERVAL_MS = 1200;
    /** 连接端口扫描的尝试次数。 */
    private static final int SCAN_ATTEMPTS = 3;
    /** 无线调试关闭时的轮询间隔。 */
    private static final long SCAN_INTERVAL_MS = 1500;
    private static final int SCAN_MISS_THRESHOLD = 2;

    /** 进程级：扫描新端口时作对比的监听端口基线。 */
    private static Set<Integer> sPairingBaseline;

    private final Context context;
    private final String serviceType;
    private final OnPortChangedListener listener;

    private Thread worker;
    private volatile boolean running;
    /**
     * Connect path only; written solely inside the synchronized publishPort.
     */
    private int lastPort = -1;
    private int missCount;
    private volatile boolean scanning;
    /** 后台扫描命中的新端口，由轮询循环消费。 */
    private volatile int scanResult = -1;

    public AdbMdns(Context context, String serviceType, OnPortChangedListener listener) {
        this.context = context.getApplicationContext();
        this.serviceType = serviceType;
        this.listener = listener;
    }

    public synchronized void start() {
        // Repeated start calls while running are ignored; start and stop share the instance lock.
        if (running) return;
        running = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "yjw-mdns");
        worker.start();
    }

    public synchronized void stop() {
        if (!running) return;
        running = false;
        // Drops any pending scan hit so a later start does not consume a port found in this
        // session.
        scanResult = -1;
        Thread t = worker;
        worker = null;
        // Interrupting wakes the worker's sleep so the loop exits promptly instead of finishing a
        // full interval.
        if (t != null) t.interrupt();
    }

    private void loop() {
        if (TLS_PAIRING.equals(serviceType)) {
            pairingLoop();
        } else {
            mdnsLoop();
        }
    }

    // ---- 配对：mDNS 跟踪配对端口，连续无结果时扫描新监听端口兜底 ----

    private void pairingLoop() {
        Log.i(TAG, "start pairing probe " + serviceType);
        int trackedPort = -1;
        boolean byScan = false;
        int miss = 0;
        int mdnsMiss = 0;
        while (running) {
            boolean enabled = isAdbWifiEnabled();
            // While wireless debugging is off, all tracking resets, including the static baseline,
            // so the next scan records a new baseline after it is turned back on.
            if (!enabled) {
                if (trackedPort > 0) {
                    if (listener != null) listener.onPortChanged(-1);
                }
                trackedPort = -1;
                miss = 0;
                mdnsMiss = 0;
                scanResult = -1;
                sPairingBaseline = null;
                if (!sleepWhileRunning(SCAN_INTERVAL_MS)) return;
                continue;
            }

            long t0 = System.currentTimeMillis();
            List<Integer> ports = MdnsQuery.queryPorts(context, serviceType, MDNS_QUERY_MS);
            // Only the first advertised port is tracked; the listener fires only when it differs
            // from trackedPort.
            int port = ports.isEmpty() ? -1 : ports.get(0);
            Log.d(TAG, "mdns round " + ports + " in " + (System.currentTimeMillis() - t0) + "ms");
            if (port > 0) {
                miss = 0;
                mdnsMiss = 0;
                if (port != trackedPort) {
                    trackedPort = port;
                    byScan = false;
                    Log.i(TAG, "pairing port=" + trackedPort + " candidates=" + ports);
                    if (listener != null) listener.onPortChanged(trackedPort);
                }
            } else {
                if (trackedPort > 0) {
                    miss++;
                    // A port found by scanning is not advertised over mDNS, so misses alone do not
                    // drop it. Once the threshold is reached it is kept, and the count reset, as
                    // long as it still listens.
                    if (miss >= MISS_THRESHOLD && byScan
                            && LocalPortFinder.scanListening().contains(trackedPort)) {
                        // 扫描得到的端口仍在监听，继续保留。
                        miss = 0;
                    } else if (miss >= MISS_THRESHOLD) {
                        Log.i(TAG, "pairing port gone (was " + trackedPort + ")");
                        trackedPort = -1;
                        miss = 0;
                        if (listener != null) listener.onPortChanged(-1);
                    }
                }
                // mDNS 连续无结果时，后台扫描相对 baseline 新出现的监听端口。
                if (trackedPort <= 0) {
                    mdnsMiss++;
                    if (mdnsMiss >= MDNS_MISS_BEFORE_SCAN) {
                        mdnsMiss = 0;
                        startBackgroundScan();
                    }
                }
                // 消费后台扫描的结果。
                int found = scanResult;
                // A hit is taken only when nothing is tracked; otherwise it stays pending in
                // scanResult.
                if (trackedPort <= 0 && found > 0) {
                    scanResult = -1;
                    trackedPort = found;
                    byScan = true;
                    Log.i(TAG, "pairing port by scan: " + trackedPort);
                    if (listener != null) listener.onPortChanged(trackedPort);
                }
            }

            if (!sleepWhileRunning(PAIR_POLL_INTERVAL_MS)) return;
        }
        Log.i(TAG, "stop pairing probe " + serviceType);
    }

    private void startBackgroundScan() {
        // Only pairingLoop's thread calls this, so the check-then-set cannot race with another
        // starter.
        if (scanning) return;
        scanning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first call only records the baseline and returns -1, so a hit needs at
                    // least a second triggered scan.
                    int candidate = scanFreshPort();
                    if (candidate <= 0) return;
                    if (!running) return;
                    // The candidate must still be listening SCAN_CONFIRM_MS later, or it is
                    // ignored.
                    if (!sleepWhileRunning(SCAN_CONFIRM_MS)) return;
                    Set<Integer> after = LocalPortFinder.scanListening();
                    if (running && after.contains(candidate)) {
                        scanResult = candidate;
                    } else {
                        Log.i(TAG, "scan candidate " + candidate + " not stable, ignore");
                    }
                } finally {
                    // Reset in finally so every early return allows a later scan.
                    scanning = false;
                }
            }
        }, "yjw-port-scan").start();
    }

    /** @return 相对 baseline 新出现的监听端口；首次只录入 baseline，或无新端口时返回 -1 */
    private int scanFreshPort() {
        // The baseline is static, shared by every instance in the process and kept across stop and
        // start.
        Set<Integer> baseline = sPairingBaseline;
        if (baseline == null) {
            if (!sleepWhileRunning(WIFI_SETTLE_MS)) return -1;
            sPairingBaseline = LocalPortFinder.scanListening();
            Log.i(TAG, "baseline=" + sPairingBaseline);
            return -1;
        }

        Set<Integer> now = LocalPortFinder.scanListening();
        if (!running) return -1;
        Set<Integer> fresh = new TreeSet<Integer>(now);
        fresh.removeAll(baseline);
        Log.i(TAG, "scan listening=" + now + " fresh=" + fresh);
        // TreeSet makes this the lowest new port. Example: baseline {5555, 9318}, now {5555, 9318,
        // 37001, 41233} gives fresh {37001, 41233} and returns 37001.
        if (!fresh.isEmpty()) return fresh.iterator().next();
        return -1;
    }

    private boolean isAdbWifiEnabled() {
        try {
            // A missing setting defaults to 0 and counts as off; only the value 1 counts as on.
            return Settings.Global.getInt(context.getContentResolver(), KEY_ADB_WIFI_ENABLED, 0) == 1;
        } catch (Throwable ignored) {
            // 读不到时按已开启处理。
            return true;
        }
    }

    /**
     * Returns false when interrupted or when stop happened during the sleep; every caller treats
     * false as a signal to exit.
     */
    private boolean sleepWhileRunning(long millis) {
        try {
            Thread.sleep(millis);
            return running;
        } catch (InterruptedException e) {
            return false;
        }
    }

    // ---- 连接：mDNS 为主，无结果时后台扫描兜底 ----

    private void mdnsLoop() {
        Log.i(TAG, "start polling " + serviceType);
        boolean connectType = TLS_CONNECT.equals(serviceType);
        int misses = 0;
        while (running) {
            List<Integer> ports = MdnsQuery.queryPorts(context, serviceType, QUERY_TIMEOUT_MS);
            // The query can block up to QUERY_TIMEOUT_MS, so running is rechecked before its
            // result is used.
            if (!running) return;
            int port;
            if (ports.isEmpty()) {
                port = -1;
            } else if (connectType) {
                port = AdbPortProbe.pickAdbPort(ports);
            } else {
                port = ports.get(0);
            }
            Log.d(TAG, "mdns round " + ports + " -> " + port);
            if (port > 0) {
                misses = 0;
                publishPort(port);
            } else {
                // Misses count only while a port is known; publishing -1 resets lastPort, so the
                // loss is reported once.
                if (lastPort > 0) {
                    missCount++;
                    if (missCount >= MISS_THRESHOLD) {
                        Log.i(TAG, "lost " + serviceType + " (was " + lastPort + ")");
                        publishPort(-1);
                    }
                }
                if (connectType) {
                    misses++;
                    // With a threshold of 1, every empty round asks for a scan; the scanning flag
                    // keeps only one scan thread alive.
                    if (misses >= CONNECT_MISS_BEFORE_SCAN) {
                        misses = 0;
                        startAdbPortScan();
                    }
                }
                // 消费后台扫描的结果。
                int found = scanResult;
                // The scan thread has already published this port, so publishPort here is normally
                // a no-op that just clears the pending hit and the miss count.
                if (connectType && found > 0) {
                    scanResult = -1;
                    Log.i(TAG, "connect port by scan: " + found);
                    publishPort(found);
                    missCount = 0;
                }
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
        Log.i(TAG, "stop polling " + serviceType);
    }

    /**
     * Called from both the worker and the scan thread; the listener runs on whichever thread
     * publishes, while it holds the instance lock.
     */
    private synchronized void publishPort(int port) {
        if (port == lastPort) return;
        lastPort = port;
        missCount = 0;
        if (port > 0) Log.i(TAG, "resolved " + serviceType + " port=" + port);
        if (listener != null) listener.onPortChanged(port);
    }

    private void startAdbPortScan() {
        if (scanning) return;
        scanning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Up to SCAN_ATTEMPTS tries, SCAN_RETRY_INTERVAL_MS apart, each stopping early
                    // once the watcher is stopped.
                    for (int i = 0; i < SCAN_ATTEMPTS && running; i++) {
                        int port = AdbPortProbe.scanAdbPort(ownPorts());
                        if (port > 0) {
                            scanResult = port;
                            publishPort(port);
                            return;
                        }
                        if (i + 1 < SCAN_ATTEMPTS) {
                            if (!sleepWhileRunning(SCAN_RETRY_INTERVAL_MS)) return;
                        }
                    }
                } finally {
                    scanning = false;
                }
            }
        }, "yjw-adb-scan").start();
    }

    /** 本应用自身监听的端口，扫描时排除。 */
    private static int[] ownPorts() {
        // Built on each call, so the server port is read again for every scan attempt.
        return new int[]{
                9318,
                9320,
                ShizukuStarter.getServerPort()
        };
    }

    /**
     * Receives a positive port when a new one is found and -1 when it is lost, always on a
     * background thread.
     */
    public interface OnPortChangedListener {
        void onPortChanged(int port);
    }
}
