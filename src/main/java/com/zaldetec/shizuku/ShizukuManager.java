/*
 * Brings up a local command server and talks to it, using static methods that share app-wide
 * state: the application context, one preferences file (auth token, adb key, last working adb
 * port) and a single lazily built ShizukuShell. init must run before anything that reaches
 * context(), or an IllegalStateException follows. ensureStarted first checks the cached readiness.
 * If the server is not up, it tries root through ShizukuStarter, then wireless adb, whose port
 * comes from the cached value, then mDNS discovery, then a port scan. Once the server answers,
 * exec and its helpers send shell commands over the shared shell and turn failures into null or an
 * empty string.
 */
package com.zaldetec.shizuku;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.zaldetec.shizuku.adb.AdbKey;
import com.zaldetec.shizuku.adb.AdbMdns;
import com.zaldetec.shizuku.adb.AdbPortProbe;
import com.zaldetec.shizuku.adb.PrefsAdbKeyStore;

import java.security.SecureRandom;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Shizuku 总管：{@link ShizukuStarter} 负责拉起服务端，{@link ShizukuShell} 负责与服务端通信。
 *
 * <h3>使用步骤：</h3>
 * <ol>
 *   <li>调用 {@link #init(Context)} 或 {@link #ensureStarted(Context)} 传入 context</li>
 *   <li>调用 {@link #ensureStarted(Context)} 来拉起 Shizuku Server</li>
 *   <li>调用 {@link #exec(String)} 执行命令</li>
 * </ol>
 */
public final class ShizukuManager {

    /**
     * API level of Android 11; below it, ensureStarted skips the wireless adb path.
     */
    public static final int MIN_SDK_WIRELESS = 30;

    /**
     * One file shared by the token, the adb key store built in getAdbKey, and the saved adb port.
     */
    private static final String PREFS_NAME = "yjw_shizuku";
    /**
     * Holds the 32-character hex token produced by getToken.
     */
    private static final String KEY_TOKEN = "token";
    /**
     * Last adbd port that actually started the server; -1 when absent, as read by getLastAdbPort.
     */
    private static final String KEY_ADB_PORT = "adb_connect_port";
    private static final String TAG = "YjwShizuku";

    /**
     * Assigned only in getShell, once, with the port and token of that moment, and never rebuilt.
     */
    private static ShizukuShell sShell;
    private static Context sAppContext;

    private ShizukuManager() {
    }

    /** 调用 {@link #ensureStarted} 前调用， sAppContext 只用 applicationContext，不会造成内存泄漏 {@link #init(Context)} */
    public static void init(Context context) {
        // A null context is ignored, so an earlier value stays; keeping the application context
        // avoids holding an Activity.
        if (context != null) sAppContext = context.getApplicationContext();
    }

    private static Context context() {
        if (sAppContext == null) {
            throw new IllegalStateException("ShizukuManager.init(context) must be called first");
        }
        return sAppContext;
    }

    public static SharedPreferences getPreferences() {
        // Same file getToken uses, but reached through the stored context, so it throws if init
        // has not run.
        return context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 鉴权 token（首次访问时生成并写入偏好） {@link #getToken(Context)} */
    public static synchronized String getToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String t = sp.getString(KEY_TOKEN, null);
        // A missing value, or one shorter than 16 characters, is replaced by 16 random bytes
        // written as two hex digits each (32 characters; byte 0x0a becomes "0a"). synchronized
        // stops two first callers from storing different tokens.
        if (t == null || t.length() < 16) {
            byte[] buf = new byte[16];
            new SecureRandom().nextBytes(buf);
            StringBuilder sb = new StringBuilder(buf.length * 2);
            for (byte b : buf) sb.append(String.format("%02x", b));
            t = sb.toString();
            // apply writes to disk in the background, but the in-memory preferences see the new
            // value at once.
            sp.edit().putString(KEY_TOKEN, t).apply();
        }
        return t;
    }

    /** 服务端监听端口（随应用 UID 变化）{@link #getServerPort()} */
    public static int getServerPort() {
        return ShizukuStarter.getServerPort();
    }

    /** 获取 ADB 密钥（无线调试授权用） {@link #getAdbKey(Context)} */
    public static AdbKey getAdbKey(Context context) throws Exception {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return new AdbKey(new PrefsAdbKeyStore(sp), "zaldetec");
    }

    // ================= 服务端通信 =================

    /** 懒加载单例：第一次调用时才创建。{@link #getShell()} */
    public static synchronized ShizukuShell getShell() {
        if (sShell == null) {
            Context c = context();
            // Port and token are read once here and reused by every later connect of this shell.
            sShell = new ShizukuShell(getServerPort(), getToken(c));
        }
        return sShell;
    }

    /** 上次ping结果。{@link #isReady()} */
    private static volatile boolean sLastReady = false;
    /** 上次ping时间戳。{@link #isReady()} */
    private static volatile long sLastCheckTime = 0;

    /** 500ms 内返回上次结果；上次就绪则 5s 内复用，避免频繁 ping {@link #isReady()} */
    public static boolean isReady() {
        long now = System.currentTimeMillis();
        // A failure is trusted for 500 ms and a success for 5 s. If ready at t=0, calls until
        // t=4999 skip the ping; if not ready at t=0, the ping repeats at t=500.
        long ttl = sLastReady ? 5000 : 500;
        // sLastCheckTime starts at 0, so the first call always pings.
        if (now - sLastCheckTime < ttl) return sLastReady;
        boolean ok = pingOnce();
        sLastReady = ok;
        sLastCheckTime = now;
        return ok;
    }

    /** 不走缓存的同步 ping {@link #pingOnce()} */
    public static boolean pingOnce() {
        try {
            // ping opens a fresh session and closes it, which also drops any socket exec was
            // holding; the next exec reconnects. The catch also covers getShell throwing when init
            // never ran.
            return getShell().ping();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** 最多等 timeoutMs 毫秒直到服务端就绪（返回 true/false） {@link #waitReady(long)} */
    public static boolean waitReady(long timeoutMs) {
        long start = System.currentTimeMillis();
        // Retries every 200 ms. The timeout is checked only after a failed ping, so at least one
        // ping happens even when timeoutMs is 0.
        while (!pingOnce()) {
            if (System.currentTimeMillis() - start >= timeoutMs) return false;
            // On interrupt the flag is restored and the cached readiness answers instead of
            // waiting further.
            try { Thread.sleep(200); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return isReady(); }
        }
        // Seeds the isReady cache so isReady returns true for the next 5 s without pinging.
        sLastReady = true;
        sLastCheckTime = System.currentTimeMillis();
        return true;
    }

    /**
     * 确保服务端已运行（已运行则立即返回 true）：<br>
     * 1. root 可用 -> 直接 su -c;<br>
     * 2. Android 11+ 且剩余时间足够 -> 通过无线调试的 adbd 拉起;<br>
     * 3. 失败 -> 返回 false，由调用方引导用户开启无线调试<br>
     * @param totalTimeoutMs 总耗时预算 {@link #ensureStarted(Context, long)}
     */
    public static boolean ensureStarted(Context context, long totalTimeoutMs) {
        // Stores the context so getShell and the pings below work even without a prior init call.
        init(context);
        if (isReady()) return true;
        // The budget starts after the first readiness check, so that ping is not charged to it.
        long deadline = System.currentTimeMillis() + totalTimeoutMs;
        String token = getToken(context);
        int port = getServerPort();

        /* 1.root */
        if (remaining(deadline) > 0 && ShizukuStarter.isRootAvailable()) {
            Log.i(TAG, "start with root");
            ShizukuStarter.Result r = ShizukuStarter.startAsRoot(context, port, token);
            // The wait is capped at 8 s or what is left of the budget. If startAsRoot overran the
            // budget, remaining is zero or negative and waitReady pings just once.
            if (r.success && waitReady(Math.min(8000, remaining(deadline)))) return true;
            Log.w(TAG, "root start did not bring the server up: " + r);
        }

        /* 2.wireless adb （需 Android 11+），发现端口和等待就绪各自限时 */
        if (Build.VERSION.SDK_INT >= MIN_SDK_WIRELESS && remaining(deadline) > 1500) {
            Log.i(TAG, "start with wireless adb");
            ShizukuStarter.Result r = startViaWirelessAdb(context, token, Math.min(12000, remaining(deadline)));
            if (r.success && waitReady(Math.min(8000, remaining(deadline)))) return true;
            Log.w(TAG, "adb start did not bring the server up: " + r);
        }

        // isReady pings again unless the last check was under 500 ms ago, so a server that came up
        // late can still yield true.
        return isReady();
    }

    /** 同上，使用默认超时 {@link #ensureStarted(Context)} */
    public static boolean ensureStarted(Context context) {
        return ensureStarted(context, 30000);
    }

    /** 返回总超时预算剩余多少 */
    private static long remaining(long deadline) {
        // Goes negative once the deadline has passed; callers compare the result rather than
        // clamping it.
        return deadline - System.currentTimeMillis();
    }

    /** 通过无线调试端口拉起服务端 {@link #startViaWirelessAdb(Context, String)} */
    public static ShizukuStarter.Result startViaWirelessAdb(Context context, String token) {
        return startViaWirelessAdb(context, token, 12000);
    }

    /**
     * 拉起服务端<br>
     * 0. 优先尝试上次成功连接过的adb port；<br>
     * 1. 正常 NSD 发现 _adb-tls-connect ;<br>
     * 2. 若 1 失败则扫描端口，找到与 1 不同的端口再尝试 {@link #startViaWirelessAdb(Context, String, long)}
     */
    public static ShizukuStarter.Result startViaWirelessAdb(Context context, String token, long discoverTimeoutMs) {
        /* 0. 有缓存端口优先 */
        int cached = getLastAdbPort(context);
        // A cached port is tried only if AdbPortProbe still finds adbd-like behaviour on it. If it
        // fails, it stays stored and discovery runs next.
        if (cached > 0 && AdbPortProbe.looksLikeAdb(cached)) {
            ShizukuStarter.Result first = startViaPort(context, cached, token);
            if (first.success) return first;
            Log.w(TAG, "cached adb port " + cached + " did not work: " + first);
        }

        /* 1. NSD 发现 */
        int mdnsPort = discoverAdbConnectPort(context, discoverTimeoutMs);
        // discoverAdbConnectPort returns -1 when nothing was announced in time; a port that works
        // replaces the cached one.
        if (mdnsPort > 0) {
            ShizukuStarter.Result r = startViaPort(context, mdnsPort, token);
            if (r.success) { saveLastAdbPort(context, mdnsPort); return r; }
            Log.w(TAG, "adb start on port " + mdnsPort + " failed: " + r);
        }

        /* 2. 端口扫描，本应用自身监听的端口排除在外 */
        int scanned = AdbPortProbe.scanAdbPort(ownTcpPorts());
        // A scan hit equal to the mDNS port, which just failed, is skipped. Otherwise the scan
        // result is returned whether it succeeds or not.
        if (scanned > 0 && scanned != mdnsPort) {
            Log.i(TAG, "start via scanned adb port " + scanned);
            ShizukuStarter.Result r = startViaPort(context, scanned, token);
            if (r.success) saveLastAdbPort(context, scanned);
            return r;
        }

        return new ShizukuStarter.Result(false,
                mdnsPort > 0 ? ("adbd port " + mdnsPort + " not usable") : "wireless debugging port not found");
    }

    /** startViaWirelessAdb 的具体操作 */
    private static ShizukuStarter.Result startViaPort(Context context, int adbPort, String token) {
        try {
            // Failures in key loading, connecting or running the starter become a failed Result
            // here, so callers never see an exception.
            AdbKey key = getAdbKey(context);
            return ShizukuStarter.startViaAdb(context, adbPort, key, getServerPort(), token);
        } catch (Throwable t) {
            Log.w(TAG, "adb start failed on port " + adbPort, t);
            return new ShizukuStarter.Result(false, t.toString());
        }
    }

    private static int[] ownTcpPorts() { /* exclude the server listening port itself from the scan */
        return new int[]{9318, 9320, getServerPort()};
    }

    private static int getLastAdbPort(Context c) {
        // Read errors map to -1, the same value as "never saved".
        try { return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_ADB_PORT, -1); }
        catch (Throwable t) { return -1; }
    }

    private static void saveLastAdbPort(Context c, int port) {
        // Called only after a successful start, so isWirelessTried reflects a past success rather
        // than a mere attempt.
        try { c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_ADB_PORT, port).apply(); }
        catch (Throwable t) { Log.w(TAG, "save adb port failed", t); }
    }

    /** 是否曾经通过无线调试成功拉起过，便于提示用户 {@link #isWirelessTried(Context)} */
    public static boolean isWirelessTried(Context c) { return getLastAdbPort(c) > 0; }

    /**
     * Blocks the caller for up to timeoutMs waiting for an mDNS announcement of the TLS connect
     * service. The first positive port releases the latch, and mdns is stopped on every path.
     */
    public static int discoverAdbConnectPort(Context context, long timeoutMs) {
        CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the listener hand the port back; it is written before
        // countDown, so it is visible after await returns, and stays -1 if nothing arrives.
        final int[] port = { -1 };
        AdbMdns mdns = new AdbMdns(context, "_adb-tls-connect._tcp", new AdbMdns.OnPortChangedListener() {
            @Override public void onPortChanged(int p) {
                if (p > 0) { port[0] = p; latch.countDown(); }
            }
        });
        try {
            mdns.start();
            // The await result is ignored; a timeout simply leaves -1 in place.
            latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Throwable t) {
            Log.w(TAG, "discover adb port failed", t);
        } finally { mdns.stop(); }
        Log.i(TAG, "adb connect port=" + port[0]);
        return port[0];
    }

    /**
     * 执行命令并返回结果。<br>
     * 服务端不可用或网络异常时返回 null。<br>
     * @param command 要执行的shell命令
     */
    public static ShizukuShell.Result exec(String command) {
        // The shared shell's exec is synchronized, so concurrent callers are serialized over one
        // socket.
        ShizukuShell.Result r = getShell().exec(command);
        if (r == null) {
            Log.w(TAG, "exec failed, server may be down: " + command);
        }
        return r;
    }

    /** exec 的便捷版，只返回输出，失败返回空串。{@link #execShell(String)} */
    public static String execShell(String command) {
        ShizukuShell.Result r = exec(command);
        // An empty string means either a failure or a command that printed nothing; use exec when
        // the difference matters.
        return r == null ? "" : r.output;
    }

    /** 在服务端起一个独立后台进程（setsid 脱离会话）执行命令，不阻塞 {@link #execShellBg(String)} */
    public static String execShellBg(String command) {
        // The server's shell starts the wrapped command in a new session with its I/O discarded
        // and in the background, so the call returns once it has launched and the output is
        // normally empty.
        return execShell("setsid sh -c " + quote(command) + " >/dev/null 2>&1 < /dev/null &");
    }

    private static String quote(String s) {
        // Single-quotes the text for sh, turning each embedded ' into '\'' (close quote, escaped
        // quote, reopen); it's becomes 'it'\''s'.
        return "'" + s.replace("'", "'\\''") + "'";
    }
}
