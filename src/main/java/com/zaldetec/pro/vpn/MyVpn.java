/*
 * Runs an Android VpnService that captures IPv4 traffic into a TUN device and forwards it through
 * a single relay node in user space. The static start methods check their arguments and pass them
 * to onStartCommand as Intent extras. startTunnel then builds the interface, starts a pump thread
 * that reads raw packets, and starts a maintenance executor that calls sweep once a second. Each
 * intercepted TCP flow ends locally at a TcpConnection, keyed by client port, which plays the
 * remote server toward the app and copies bytes over its own relay socket. UDP flows become
 * UdpSession objects with connected datagram sockets. Replies are built here with hand-computed
 * checksums and written back through writeTun under one shared lock.
 */
package com.zaldetec.pro.vpn;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.NotificationCompat;
import android.system.OsConstants;
import android.util.Log;

import com.zaldetec.child.R;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 游戏加速 VpnService。
 *
 * 通过 TUN 接管指定应用（或除自身外的全部应用）的 IPv4 流量，在用户态解析出 TCP/UDP 载荷，
 * 再经中转节点（直连透传、HTTP CONNECT 或 SOCKS5）转发；每个 TCP 连接使用独立的中转通道。
 * 配置了游戏服务器 IP 时，只有发往这些 IP 的流量进入 TUN。
 */
public class MyVpn extends VpnService {

    private static final String TAG = "MyVpn";

    /**
     * Passed to startActivityForResult by requestPermission and compared by isPermissionResult, so
     * both sides must keep using this same value.
     */
    public static final int REQUEST_CODE = 22033;

    /**
     * onStartCommand reads these actions. Any action other than ACTION_STOP, including a null
     * action, is treated as a start request.
     */
    public static final String ACTION_START = "com.zaldetec.pro.vpn.action.START";
    public static final String ACTION_STOP = "com.zaldetec.pro.vpn.action.STOP";

    /**
     * These extra keys are written by start() and read by onStartCommand. If only one side is
     * renamed, the value is silently lost, and a missing host or port makes the service stop
     * itself.
     */
    private static final String EXTRA_PACKAGE = "package_name";
    private static final String EXTRA_HOST = "relay_host";
    private static final String EXTRA_PORT = "relay_port";
    private static final String EXTRA_SERVER_IPS = "server_ips";
    private static final String EXTRA_MODE = "relay_mode";

    /** 中转节点协议：不做握手，数据直接透传到中转节点。 */
    public static final int MODE_DIRECT = 0;
    /** 中转节点协议：HTTP CONNECT。 */
    public static final int MODE_HTTP = 1;
    /** 中转节点协议：SOCKS5。 */
    public static final int MODE_SOCKS5 = 2;

    // ---------- tun 网络参数（仅面向 IPv4，无需 root） ----------
    private static final String TUN_ADDRESS = "10.66.0.2";
    /**
     * A /32 prefix gives the interface one host address. startTunnel also adds an explicit /32
     * route to TUN_DNS, so DNS queries reach the TUN even when only server IPs are routed.
     */
    private static final int TUN_PREFIX = 32;
    /** tun 内的虚拟 DNS 地址，发往它的查询转发至 LOCAL_DNS。 */
    private static final String TUN_DNS = "10.66.0.1";
    /**
     * DNS sessions connect to this resolver from a protected datagram socket (openRelayDatagram
     * with dns true), so DNS never goes through the relay node.
     */
    private static final String LOCAL_DNS = "223.5.5.5";
    /**
     * Applied with setMtu. The pump's 32767-byte buffer is larger than this, so one read always
     * holds a whole packet.
     */
    private static final int MTU = 1500;
    /**
     * Advertised in our SYN-ACK and used as the upper bound for the app's MSS. A SYN announcing
     * 1460 gives peerMss 1400, which sets the size of downstream segments.
     */
    private static final int LOCAL_MSS = 1400;
    /**
     * Bounds the relay connect and also the read timeout during the HTTP or SOCKS5 handshake.
     * openRelaySocket clears the read timeout once the handshake is done.
     */
    private static final int CONNECT_TIMEOUT_MS = 8000;

    // ---------- TCP 状态机参数 ----------
    private static final long TCP_IDLE_MS = 5 * 60 * 1000L;
    /**
     * Checked both by sweep and by each session's receive loop, which wakes on its 1-second socket
     * timeout.
     */
    private static final long UDP_IDLE_MS = 60 * 1000L;
    /**
     * Only the oldest unacked segment is tested against this value. Because sweep runs once a
     * second, retransmits actually happen about one second apart, not every 400 ms.
     */
    private static final int TCP_RTO_MS = 400;
    /**
     * Once the head segment has been resent this many times, the connection is reset. With one
     * check per second, that is roughly eight to nine seconds without an acknowledgement.
     */
    private static final int TCP_MAX_RETRY = 8;

    /**
     * Bit masks for the TCP flags byte at header offset 13. handleTcpPacket keeps the low six bits
     * before testing them.
     */
    private static final int FLAG_FIN = 0x01;
    private static final int FLAG_SYN = 0x02;
    private static final int FLAG_RST = 0x04;
    private static final int FLAG_PSH = 0x08;
    private static final int FLAG_ACK = 0x10;

    // ---------- 前台通知 ----------
    private static final int NOTIFY_ID = 22034;
    /**
     * startForegroundNotification creates this channel on API 26 and above before posting.
     */
    private static final String NOTIFY_CHANNEL = "game_vpn";

    // ---------- 静态运行状态 ----------
    private static volatile boolean sRunning = false;

    // ---------- 实例运行状态 ----------
    private volatile boolean running;
    /**
     * tunInterface owns the descriptor that tunInput and tunOutput wrap. stopTunnel closes the
     * streams before the interface and sets them to null, which is how pump and writeTun notice
     * the shutdown.
     */
    private ParcelFileDescriptor tunInterface;
    private FileInputStream tunInput;
    private FileOutputStream tunOutput;
    /**
     * The pump thread, downstream threads, UDP receive threads and the maintenance executor all
     * write to tunOutput. Holding this lock keeps packets from different threads from
     * interleaving.
     */
    private final Object tunWriteLock = new Object();
    private Thread pumpThread;
    private ScheduledExecutorService maintenance;

    /**
     * startTunnel fills in this configuration before the pump starts. tunIp is the destination of
     * every packet written back to the app, and tunDnsIp is how handleUdpPacket recognises DNS
     * queries.
     */
    private String targetPackage;
    private InetAddress relayIp;
    private int relayPort;
    private int relayMode = MODE_DIRECT;
    private InetAddress localDnsIp;
    private InetAddress tunIp;
    private InetAddress tunDnsIp;

    /**
     * Keyed by the app's source port alone, because every flow uses the single TUN address. A new
     * SYN from a port whose old session is already closed replaces that entry.
     */
    private final ConcurrentHashMap<Integer, TcpConnection> tcpSessions = new ConcurrentHashMap<>();
    /**
     * Keyed by source port plus destination address and port. One app socket talking to two
     * servers therefore gets two separate relay sockets.
     */
    private final ConcurrentHashMap<String, UdpSession> udpSessions = new ConcurrentHashMap<>();
    /**
     * Shared IPv4 identification counter for all generated packets. Only its low 16 bits are
     * written.
     */
    private final AtomicInteger ipId = new AtomicInteger(1);
    /**
     * Incremented by every startTunnel and stopTunnel. A pump thread keeps the value it started
     * with, so when it exits it tears the service down only if no newer tunnel has been started
     * since.
     */
    private final AtomicInteger generation = new AtomicInteger();
    /**
     * Source of each connection's random initial sequence number in onSyn.
     */
    private final Random random = new Random();

    // ====================== 公开静态 API ======================

    /**
     * 申请 VPN 授权。
     * - 返回 true：当前已授权；
     * - 返回 false：需要用户同意，弹出系统确认对话框，结果回传至
     *   Activity.onActivityResult(REQUEST_CODE, resultCode)，同意时调用 isPermissionResult 判断。
     */
    public static boolean requestPermission(Context context) {
        // A null context is reported as not granted. No UI is shown.
        if (context == null) return false;
        try {
            // prepare returns null when this app already holds VPN consent. Otherwise it returns
            // the intent for the system consent screen.
            Intent intent = VpnService.prepare(context);
            if (intent == null) {
                return true;
            }
            // Only an Activity can receive the consent result in onActivityResult. From any other
            // context, the screen opens as a new task and the caller must check
            // isPermissionGranted later.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return false;
        } catch (Throwable t) {
            // Any failure while preparing or launching the consent screen is reported as not
            // granted.
            Log.e(TAG, "申请 VPN 权限失败: " + t);
            return false;
        }
    }

    /** 当前是否已获得 VPN 授权。 */
    public static boolean isPermissionGranted(Context context) {
        if (context == null) return false;
        try {
            // Runs the same prepare check as requestPermission but never shows the consent screen.
            return VpnService.prepare(context) == null;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 判断 startActivityForResult 的结果是否为 VPN 授权同意。
     *
     * <pre>
     * @Override
     * protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     *     if (MyVpn.isPermissionResult(requestCode, resultCode)) {
     *         MyVpn.start(this, "com.example.game", "203.0.113.10", 30000);
     *     }
     * }
     * </pre>
     */
    public static boolean isPermissionResult(int requestCode, int resultCode) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK;
    }

    /**
     * 启动游戏加速。
     *
     * @param context       上下文
     * @param packageName   游戏包名：仅该应用流量接管；传空/空字符串则全局接管除自身外的所有应用
     * @param relayHost     加速连通出口节点（中转层）地址，可为 IP 或域名
     * @param relayPort     加速连通出口节点端口
     * @return true 表示加速服务已提交启动
     */
    public static boolean start(Context context, String packageName, String relayHost, int relayPort) {
        // Passes no server IP list, so all IPv4 destinations of the selected apps are captured,
        // and uses pass-through relay mode.
        return start(context, packageName, relayHost, relayPort, null, MODE_DIRECT);
    }

    /**
     * 启动游戏加速并显式指定中转节点协议模式。
     */
    public static boolean start(Context context, String packageName, String relayHost,
                                int relayPort, int mode) {
        // Same as the four-argument overload but with an explicit relay mode. The full overload
        // validates the mode.
        return start(context, packageName, relayHost, relayPort, null, mode);
    }

    /**
     * 启动游戏加速。
     * 仅当游戏访问下列 onlyServerIps 时经过加速线路，其它访问均走正常网络。
     *
     * @param onlyServerIps 游戏服务器 IP 列表
     */
    public static boolean start(Context context, String packageName, String relayHost,
                                int relayPort, String[] onlyServerIps) {
        // Restricts capture to the given server IPs and uses pass-through relay mode.
        return start(context, packageName, relayHost, relayPort, onlyServerIps, MODE_DIRECT);
    }

    /**
     * 启动游戏加速，仅当游戏访问下列 onlyServerIps 时经过加速线路，其它访问均走正常网络。
     *
     * @param context       上下文
     * @param packageName   游戏包名：仅该应用流量接管；传空/空字符串则全局接管除自身外的所有应用
     * @param relayHost     加速连通出口节点（中转层）地址，可为 IP 或域名
     * @param relayPort     加速连通出口节点端口
     * @param onlyServerIps 游戏服务器 IP 列表；传空则全局接管
     * @param mode          中转节点协议：MODE_DIRECT / MODE_HTTP / MODE_SOCKS5
     * @return true 表示加速服务已提交启动
     */
    public static boolean start(Context context, String packageName, String relayHost,
                                int relayPort, String[] onlyServerIps, int mode) {
        // These checks run in the caller before the service starts. onStartCommand only repeats
        // the check that a host and port are present.
        if (context == null) return false;
        // Accepts ports from 1 to 65535 and rejects a host that is blank after trimming. The
        // trimmed host is what goes into the intent.
        if (relayHost == null || relayHost.trim().isEmpty() || relayPort <= 0 || relayPort > 65535) {
            Log.e(TAG, "转发地址非法: " + relayHost + ":" + relayPort);
            return false;
        }
        if (mode != MODE_DIRECT && mode != MODE_HTTP && mode != MODE_SOCKS5) {
            Log.e(TAG, "未知的节点协议模式: " + mode);
            return false;
        }
        // Without consent the service could not establish the interface, so the start is refused
        // here instead of failing later inside the service.
        if (!isPermissionGranted(context)) {
            Log.w(TAG, "尚未获得 VPN 授权，请先调用 requestPermission()");
            return false;
        }

        Intent intent = new Intent(context, MyVpn.class)
                .setAction(ACTION_START)
                .putExtra(EXTRA_PACKAGE, packageName)
                .putExtra(EXTRA_HOST, relayHost.trim())
                .putExtra(EXTRA_PORT, relayPort)
                .putExtra(EXTRA_MODE, mode);
        if (onlyServerIps != null && onlyServerIps.length > 0) {
            intent.putExtra(EXTRA_SERVER_IPS, onlyServerIps);
        }
        try {
            // From API 26 a service started this way must call startForeground soon after it
            // starts. onStartCommand does this before any other work.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            // True only means the request was delivered. Tunnel setup happens later in the service
            // and may still fail and stop it.
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "启动加速服务失败: " + t);
            return false;
        }
    }

    /** 停止游戏加速。 */
    public static void stop(Context context) {
        if (context == null) return;
        try {
            // stopService ends in onDestroy, which tears down the tunnel. The ACTION_STOP path in
            // onStartCommand is another way to stop.
            context.stopService(new Intent(context, MyVpn.class));
        } catch (Throwable t) {
            Log.w(TAG, "停止加速服务失败: " + t);
        }
    }

    /** 当前是否正在加速。 */
    public static boolean isRunning() {
        // Process-wide flag. startTunnel sets it once establish succeeds, and every stopTunnel
        // clears it.
        return sRunning;
    }

    // ---------- 内部 HTTP 代理 API（供需要的客户端使用） ----------

    public static boolean startHttpProxy(int port) {
        // Forwards to HttpProxy, passing a null upstream host and port 0.
        return HttpProxy.start(port, null, 0);
    }

    public static boolean startHttpProxy(int port, String upstreamHost, int upstreamPort) {
        return HttpProxy.start(port, upstreamHost, upstreamPort);
    }

    public static int getHttpProxyPort() {
        return HttpProxy.getPort();
    }

    public static boolean isHttpProxyRunning() {
        return HttpProxy.isRunning();
    }

    public static void stopHttpProxy() {
        HttpProxy.stop();
    }

    // ====================== 服务生命周期 ======================

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there are no relay parameters, so the service stops immediately.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (ACTION_STOP.equals(action)) {
            stopTunnel();
            stopSelf();
            return START_NOT_STICKY;
        }
        // Foreground status is entered before the extras are checked, so a startForegroundService
        // call is always matched by startForeground even when the service stops right after.
        startForegroundNotification();

        String pkg = intent.getStringExtra(EXTRA_PACKAGE);
        String host = intent.getStringExtra(EXTRA_HOST);
        int port = intent.getIntExtra(EXTRA_PORT, 0);
        String[] serverIps = intent.getStringArrayExtra(EXTRA_SERVER_IPS);
        int mode = intent.getIntExtra(EXTRA_MODE, MODE_DIRECT);
        // Only presence is checked here. startTunnel checks host resolution and the IPv4
        // requirement.
        if (host == null || port <= 0) {
            Log.e(TAG, "启动参数缺失，停止加速");
            stopTunnel();
            stopSelf();
            return START_NOT_STICKY;
        }
        // Below API 21 no tunnel is attempted and the service is not stopped. The Builder calls in
        // startTunnel used for families and per-app rules need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !startTunnel(pkg, host, port, serverIps, mode)) {
            stopTunnel();
            stopSelf();
        }
        // Not sticky, so the system does not recreate the service after the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onRevoke() {
        // 用户在系统设置中撤销了 VPN 授权
        Log.w(TAG, "VPN 授权被系统回收，停止加速");
        // By this point the system has taken the interface away, so all sessions are torn down and
        // the service ends.
        stopTunnel();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Runs after stopService or stopSelf. Calling stopTunnel again after onRevoke or a failed
        // start only repeats closes on resources already set to null.
        stopTunnel();
        super.onDestroy();
    }

    // ====================== 隧道建立与回收 ======================

    private boolean startTunnel(String pkg, String host, int port, String[] serverIps, int mode) {
        // Tears down any earlier tunnel but keeps the notification, because this start reuses it.
        // This also bumps generation, so an older pump thread will not stop the service.
        stopTunnel(false);
        try {
            // May do a DNS lookup for a host name. The relay must be IPv4 because every packet
            // built here carries 4-byte addresses.
            InetAddress relay = InetAddress.getByName(host);
            if (!(relay instanceof Inet4Address)) {
                Log.e(TAG, "加速节点必须是 IPv4 地址: " + host);
                return false;
            }
            this.relayIp = relay;
            this.relayPort = port;
            this.relayMode = mode;
            // These are literal addresses, so they parse without a lookup.
            this.localDnsIp = InetAddress.getByName(LOCAL_DNS);
            this.tunIp = InetAddress.getByName(TUN_ADDRESS);
            this.tunDnsIp = InetAddress.getByName(TUN_DNS);

            // 若指定了游戏包名，则它必须已安装
            if (pkg != null && !pkg.isEmpty()) {
                // getPackageInfo throws for a package that is not installed, and the catch below
                // then fails the start.
                getPackageManager().getPackageInfo(pkg, 0);
                this.targetPackage = pkg;
            } else {
                this.targetPackage = null;
            }

            // Blocking mode makes pump's read wait for a packet instead of returning at once.
            Builder builder = new Builder()
                    .setSession("游戏加速")
                    .addAddress(TUN_ADDRESS, TUN_PREFIX)
                    .addDnsServer(TUN_DNS)
                    .setMtu(MTU)
                    .setBlocking(true);
            // 明确声明仅处理 IPv4
            builder.allowFamily(OsConstants.AF_INET);
            // 关键路由策略：
            // - DNS 虚拟地址始终进入 tun；
            // - 配置了 onlyServerIps 时：仅该游戏服务器 IP 入 tun（经加速），其余默认走正常网络；
            // - 未配置 onlyServerIps 时：0.0.0.0/0 全局入 tun（走加速）。
            builder.addRoute(TUN_DNS, 32);
            // Each server IP gets its own /32 route and blank entries are skipped. An entry that
            // addRoute rejects throws, and that aborts the whole start.
            if (serverIps != null && serverIps.length > 0) {
                for (String ip : serverIps) {
                    if (ip != null && !ip.trim().isEmpty()) {
                        builder.addRoute(ip.trim(), 32);
                    }
                }
            } else {
                builder.addRoute("0.0.0.0", 0);
            }
            // A Builder cannot mix allowed and disallowed application lists, so exactly one branch
            // runs.
            if (targetPackage != null) {
                // 仅指定应用的流量经过 tun 路由，其它应用保持原网络
                builder.addAllowedApplication(targetPackage);
            } else {
                // 全局接管时排除本应用自身，避免节点连接回环进入 tun
                builder.addDisallowedApplication(getPackageName());
            }

            // establish returns null when consent was revoked. Otherwise the descriptor belongs to
            // this service until stopTunnel closes it.
            tunInterface = builder.establish();
            if (tunInterface == null) {
                Log.e(TAG, "establish() 返回 null，多半是 VPN 授权已被回收");
                return false;
            }
            // Both streams wrap the same descriptor. Only the pump thread reads, and all writes go
            // through writeTun.
            tunInput = new FileInputStream(tunInterface.getFileDescriptor());
            tunOutput = new FileOutputStream(tunInterface.getFileDescriptor());
            // Set before any thread starts, because pump, UdpSession.run and writeTun all test
            // running.
            running = true;
            sRunning = true;

            // 让同进程的 HttpProxy 上游 socket 走 protect() 旁路 tun，避免经 tun 回环
            HttpProxy.setProtector(new HttpProxy.Protector() {
                @Override
                public boolean protect(Socket socket) {
                    return MyVpn.this.protect(socket);
                }
            });

            // Captured per start, so this pump compares against the generation that was current
            // when it began.
            final int gen = generation.incrementAndGet();
            pumpThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    pump(gen);
                }
            }, "vpn-pump");
            // Daemon threads do not keep the process alive. stopTunnel still interrupts this one
            // explicitly.
            pumpThread.setDaemon(true);
            pumpThread.start();

            // A single thread, so sweep calls never overlap. Exceptions are caught inside the task
            // because an uncaught one would cancel all later runs of a fixed-delay task.
            maintenance = Executors.newSingleThreadScheduledExecutor();
            maintenance.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    try {
                        sweep();
                    } catch (Throwable t) {
                        Log.w(TAG, "清理任务异常: " + t);
                    }
                }
            }, 1, 1, TimeUnit.SECONDS);

            Log.i(TAG, "加速已启动: " + (targetPackage == null ? "全局" : targetPackage)
                    + " -> " + host + ":" + port);
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "创建 VPN 隧道失败: " + t);
            return false;
        }
    }

    /**
     * Full teardown that also leaves the foreground state.
     */
    private void stopTunnel() {
        stopTunnel(true);
    }

    /**
     * Order matters. running and generation change first, so pump and UDP threads treat the close
     * errors that follow as a normal shutdown, and the protector is cleared before the interface
     * goes away.
     */
    private void stopTunnel(boolean stopNotification) {
        running = false;
        sRunning = false;
        generation.incrementAndGet();
        HttpProxy.setProtector(null);

        // shutdownNow interrupts a sweep that is running and cancels all later runs.
        if (maintenance != null) {
            maintenance.shutdownNow();
            maintenance = null;
        }
        if (pumpThread != null) {
            // The pump loop exits once running is false, or when its read fails after the
            // descriptor is closed below.
            pumpThread.interrupt();
            pumpThread = null;
        }
        closeQuietly(tunInput);
        closeQuietly(tunOutput);
        tunInput = null;
        tunOutput = null;
        if (tunInterface != null) {
            closeQuietly(tunInterface);
            tunInterface = null;
        }
        // 关闭所有会话
        for (TcpConnection conn : new ArrayList<>(tcpSessions.values())) {
            conn.shutdown();
        }
        // Clearing also drops any entry whose shutdown returned early because it was already
        // closed.
        tcpSessions.clear();
        for (UdpSession udp : new ArrayList<>(udpSessions.values())) {
            udp.shutdown();
        }
        udpSessions.clear();
        // False only when called from startTunnel, which keeps the notification for the new
        // tunnel.
        if (stopNotification) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    stopForeground(STOP_FOREGROUND_REMOVE);
                }
            } catch (Throwable ignored) {
            }
        }
        Log.i(TAG, "加速已停止");
    }

    /**
     * Posted on every start request. Reusing NOTIFY_ID updates the existing notification rather
     * than adding a second one.
     */
    private void startForegroundNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        // On API 26 and above the channel must exist before posting. Creating an existing channel
        // again has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager != null) {
                NotificationChannel channel = new NotificationChannel(
                        NOTIFY_CHANNEL, "游戏加速", NotificationManager.IMPORTANCE_LOW);
                channel.setShowBadge(false);
                manager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(this, NOTIFY_CHANNEL);
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        Notification notification = builder
                .setSmallIcon(R.drawable.ico)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("游戏加速运行中")
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
        startForeground(NOTIFY_ID, notification);
    }

    // ====================== tun 包泵 ======================

    private void pump(int gen) {
        // The stream is read once. If stopTunnel has already set it to null, there is nothing to
        // pump.
        FileInputStream input = this.tunInput;
        if (input == null) {
            return;
        }
        // Larger than the configured MTU, so each blocking read returns one complete packet.
        byte[] buffer = new byte[32767];
        while (running) {
            try {
                int length = input.read(buffer);
                if (length <= 0) {
                    continue;
                }
                // Packets are handled inline on this thread, so a slow handler delays every later
                // TUN read.
                handleIpPacket(buffer, length);
            } catch (IOException e) {
                if (running) {
                    Log.w(TAG, "读取 tun 失败: " + e.getMessage());
                }
                break;
            } catch (Throwable t) {
                Log.e(TAG, "处理数据包异常: " + t);
            }
        }
        // Reached when the read failed while the tunnel was still marked running. The generation
        // check keeps a stale pump from tearing down a tunnel started after it.
        if (running && gen == generation.get()) {
            stopTunnel();
            stopSelf();
        }
    }

    /**
     * 20 bytes is the smallest IPv4 header. IPv6 and anything shorter are dropped.
     */
    private void handleIpPacket(byte[] packet, int length) {
        if (length < 20) {
            return;
        }
        int version = (packet[0] >> 4) & 0xF;
        if (version != 4) {
            // 仅处理 IPv4 包
            return;
        }
        // IHL counts 32-bit words. For example, a first byte of 0x45 gives 5 * 4 = 20 bytes.
        int ihl = (packet[0] & 0xF) * 4;
        if (ihl < 20 || ihl > length) {
            return;
        }
        // The total-length field is trusted only when it lies between the header length and the
        // bytes actually read. Otherwise the read length is used.
        int totalLength = u16(packet, 2);
        if (totalLength < ihl || totalLength > length) {
            totalLength = length;
        }
        int fragInfo = u16(packet, 6);
        // 0x3FFF covers the more-fragments flag and the 13-bit offset but not the don't-fragment
        // bit. A value of 0x4000 (DF only) passes, while any fragment is dropped.
        if ((fragInfo & 0x3FFF) != 0) {
            // 不处理分片包（含 MF 或非零偏移）
            return;
        }
        // 6 is TCP and 17 is UDP. ICMP and every other protocol are dropped without a reply.
        int protocol = packet[9] & 0xFF;
        if (protocol == 6) {
            handleTcpPacket(packet, ihl, totalLength);
        } else if (protocol == 17) {
            handleUdpPacket(packet, ihl, totalLength);
        }
    }

    /**
     * The TCP header is taken to start right after the IP header, and fields are read at fixed
     * offsets from it.
     */
    private void handleTcpPacket(byte[] packet, int ipHeaderLen, int totalLength) {
        int tcpOffset = ipHeaderLen;
        int srcPort = u16(packet, tcpOffset);
        int dstPort = u16(packet, tcpOffset + 2);
        int seq = u32(packet, tcpOffset + 4);
        int ack = u32(packet, tcpOffset + 8);
        // Data offset counts 32-bit words in the high nibble, so 0x50 in byte 12 means a 20-byte
        // header and 0x60 means 24 bytes.
        int dataOffset = ((packet[tcpOffset + 12] & 0xF0) >> 4) * 4;
        // 0x3F keeps FIN through URG.
        int flags = packet[tcpOffset + 13] & 0x3F;
        int window = u16(packet, tcpOffset + 14);
        // A header shorter than 20 bytes, or one that runs past the packet, is dropped without a
        // reply.
        if (dataOffset < 20 || tcpOffset + dataOffset > totalLength) {
            return;
        }
        int payloadOffset = tcpOffset + dataOffset;
        int payloadLength = totalLength - payloadOffset;

        // Looked up by source port alone, the same key used to store sessions.
        TcpConnection conn = tcpSessions.get(srcPort);

        // An app RST ends the session without a reply. cleanup closes the relay socket.
        if ((flags & FLAG_RST) != 0) {
            if (conn != null) {
                conn.shutdown();
            }
            return;
        }

        // SYN（无 ACK）：新建连接
        if ((flags & FLAG_SYN) != 0 && (flags & FLAG_ACK) == 0) {
            // A SYN on a port whose session is still open counts as a retransmission. The SYN-ACK
            // is repeated and no new session is made.
            if (conn != null && !conn.closed) {
                // 重传的 SYN：重发 SYN-ACK
                conn.resendSynAck();
                return;
            }
            // A pure SYN opens a connection. The SYN-ACK goes out at once, before the relay is
            // reached, so the app sees a connection even if the relay later fails and it is reset.
            InetAddress dstIp = addressOf(packet, 16);
            if (dstIp == null) {
                return;
            }
            // For example, if the app announces 1460, the session uses min(1460, 1400) = 1400 as
            // its downstream segment size.
            int mss = parseMss(packet, tcpOffset, dataOffset);
            conn = new TcpConnection(srcPort, dstIp, dstPort, seq, Math.min(mss, LOCAL_MSS));
            // Registered before the relay thread starts, so its cleanup, which removes by key and
            // instance, always finds this entry.
            tcpSessions.put(srcPort, conn);
            conn.onSyn(seq);
            conn.startRelay();
            return;
        }

        // Segments for ports with no session, such as after an idle timeout, get an RST so the app
        // drops the stale connection.
        if (conn == null) {
            // 未知连接，回 RST
            sendRstForUnknown(packet, tcpOffset, seq, ack, flags, payloadLength);
            return;
        }
        conn.onSegment(seq, ack, flags, window, packet, payloadOffset, payloadLength);
    }

    /**
     * The UDP header is taken to start right after the IP header.
     */
    private void handleUdpPacket(byte[] packet, int ipHeaderLen, int totalLength) {
        int udpOffset = ipHeaderLen;
        int srcPort = u16(packet, udpOffset);
        int dstPort = u16(packet, udpOffset + 2);
        int udpLength = u16(packet, udpOffset + 4);
        // Starts from what was read and narrows to the UDP length field when that is smaller. For
        // example, 60 bytes with a 20-byte IP header gives 32, and a UDP length of 20 shrinks that
        // to 12.
        int payloadLength = totalLength - udpOffset - 8;
        if (udpLength >= 8 && (udpLength - 8) < payloadLength) {
            payloadLength = udpLength - 8;
        }
        // A negative value means the packet is too short to hold a UDP header.
        if (payloadLength < 0) {
            return;
        }
        InetAddress dstIp = addressOf(packet, 16);
        if (dstIp == null) {
            return;
        }
        String key = srcPort + "@" + dstIp.getHostAddress() + ":" + dstPort;
        UdpSession session = udpSessions.get(key);
        if (session == null) {
            // Only port-53 datagrams to the virtual DNS address count as DNS. They go to
            // LOCAL_DNS, and every other datagram goes to the relay.
            boolean dns = dstPort == 53 && dstIp.equals(tunDnsIp);
            // Outside direct mode only DNS starts a session. openRelayDatagram performs no HTTP or
            // SOCKS5 handshake.
            if (!dns && relayMode != MODE_DIRECT) {
                return;
            }
            try {
                session = new UdpSession(key, srcPort, dstIp, dstPort, dns);
            } catch (SocketException e) {
                Log.w(TAG, "创建 UDP 转发失败: " + e.getMessage());
                return;
            }
            // Published before the receive thread starts, so that thread's shutdown can remove it
            // by key and instance.
            udpSessions.put(key, session);
            session.start();
        }
        // Refreshed on every outgoing datagram, so send-only traffic also counts as activity for
        // sweep and for the receive loop.
        session.lastActive = System.currentTimeMillis();
        // Only the payload is sent. The original destination address and port are not passed to
        // the relay.
        session.send(packet, udpOffset + 8, payloadLength);
    }

    /**
     * Runs on the maintenance thread once a second. TCP connections handle their own idle timeout
     * and retransmission, and UDP sessions close after UDP_IDLE_MS without traffic. The maps are
     * concurrent, so entries can be removed while they are being iterated.
     */
    private void sweep() {
        long now = System.currentTimeMillis();
        for (TcpConnection conn : tcpSessions.values()) {
            conn.sweep(now);
        }
        for (UdpSession udp : udpSessions.values()) {
            if (now - udp.lastActive > UDP_IDLE_MS) {
                udp.shutdown();
            }
        }
    }

    // ====================== 中转连接 ======================

    Socket openRelaySocket(InetAddress dstIp, int dstPort) throws IOException {
        // protect is applied before connect so this socket's traffic does not enter the TUN. If it
        // fails, the failure is only logged and the connect goes ahead.
        Socket socket = new Socket();
        if (!MyVpn.this.protect(socket)) {
            Log.w(TAG, "protect(Socket) 失败，节点流量可能被回环");
        }
        socket.setTcpNoDelay(true);
        // In every mode the socket connects to the relay node, never to dstIp directly.
        socket.connect(new InetSocketAddress(relayIp, relayPort), CONNECT_TIMEOUT_MS);
        try {
            // The connect timeout also bounds the handshake reads. Setting it to 0 afterwards
            // makes relay reads block with no limit, which leaves idle detection to sweep.
            socket.setSoTimeout(CONNECT_TIMEOUT_MS);
            // Direct mode does no handshake, so dstIp and dstPort are not used in that mode.
            if (relayMode == MODE_HTTP) {
                RelayHandshake.httpConnect(socket, dstIp.getHostAddress(), dstPort);
            } else if (relayMode == MODE_SOCKS5) {
                RelayHandshake.socks5(socket, dstIp, dstPort);
            }
            socket.setSoTimeout(0);
            return socket;
        } catch (IOException e) {
            // Socket is passed as a Closeable, which Android supports from API 19. That is why
            // every socket close in this class has this version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                closeQuietly(socket);
            }
            throw e;
        }
    }

    /**
     * Connected datagram socket: send needs no address, and receive accepts only that peer. The
     * 1-second timeout lets the receive loop check for shutdown and idleness.
     */
    DatagramSocket openRelayDatagram(boolean dns) throws SocketException {
        DatagramSocket socket = new DatagramSocket();
        MyVpn.this.protect(socket);
        socket.connect(dns ? localDnsIp : relayIp, dns ? 53 : relayPort);
        socket.setSoTimeout(1000);
        return socket;
    }

    // ====================== 报文构造与发送 ======================

    private void sendTcpPacket(InetAddress srcIp, int srcPort, InetAddress dstIp, int dstPort,
                               int seq, int ack, int flags, int window,
                               byte[] payload, int payloadOffset, int payloadLength, int mss) {
        // Builds a complete IPv4 and TCP packet from nothing. A negative length is treated as no
        // payload.
        if (payloadLength < 0) {
            payloadLength = 0;
        }
        // The MSS option is added only when mss > 0, which only SYN-ACKs use, and it grows the TCP
        // header from 20 to 24 bytes. For example, 100 payload bytes without options make 20 + 20
        // + 100 = 140 bytes.
        int optionsLen = mss > 0 ? 4 : 0;
        int tcpHeaderLen = 20 + optionsLen;
        int total = 20 + tcpHeaderLen + payloadLength;
        byte[] packet = new byte[total];

        // IPv4 首部
        packet[0] = 0x45;
        // Version 4 with IHL 5, so no IP options. The total length goes into bytes 2 and 3.
        packet[2] = (byte) (total >> 8);
        packet[3] = (byte) total;
        int id = ipId.incrementAndGet() & 0xFFFF;
        packet[4] = (byte) (id >> 8);
        packet[5] = (byte) id;
        // Sets the don't-fragment bit in the high byte of the flags and offset field.
        packet[6] = 0x40; // 不分片
        packet[8] = 0x40; // TTL
        packet[9] = 6;    // TCP
        byte[] srcAddr = srcIp.getAddress();
        byte[] dstAddr = dstIp.getAddress();
        // Both addresses must be 4 bytes long. Any other packet is dropped without notice.
        if (srcAddr.length != 4 || dstAddr.length != 4) {
            return;
        }
        System.arraycopy(srcAddr, 0, packet, 12, 4);
        System.arraycopy(dstAddr, 0, packet, 16, 4);
        // Computed while bytes 10 and 11 are still zero, as the checksum requires.
        int ipCsum = checksum(packet, 0, 20, 0);
        packet[10] = (byte) (ipCsum >> 8);
        packet[11] = (byte) ipCsum;

        // TCP 首部
        int tcp = 20;
        packet[tcp] = (byte) (srcPort >> 8);
        packet[tcp + 1] = (byte) srcPort;
        packet[tcp + 2] = (byte) (dstPort >> 8);
        packet[tcp + 3] = (byte) dstPort;
        putInt(packet, tcp + 4, seq);
        putInt(packet, tcp + 8, ack);
        // Header length in 32-bit words in the high nibble: 20 bytes gives 0x50 and 24 bytes gives
        // 0x60.
        packet[tcp + 12] = (byte) ((tcpHeaderLen / 4) << 4);
        packet[tcp + 13] = (byte) flags;
        packet[tcp + 14] = (byte) (window >> 8);
        packet[tcp + 15] = (byte) window;
        if (optionsLen > 0) {
            packet[tcp + 20] = 2;        // kind=MSS
            packet[tcp + 21] = 4;        // length
            packet[tcp + 22] = (byte) (mss >> 8);
            packet[tcp + 23] = (byte) mss;
        }
        if (payloadLength > 0) {
            System.arraycopy(payload, payloadOffset, packet, 20 + tcpHeaderLen, payloadLength);
        }
        // The TCP checksum covers a pseudo header (both addresses, the protocol and the TCP
        // length) plus the header, with its checksum field still zero, and the payload.
        int pseudo = pseudoHeaderSum(srcAddr, dstAddr, 6, tcpHeaderLen + payloadLength);
        int tcpCsum = checksum(packet, 20, tcpHeaderLen + payloadLength, pseudo);
        packet[tcp + 16] = (byte) (tcpCsum >> 8);
        packet[tcp + 17] = (byte) tcpCsum;

        writeTun(packet, total);
    }

    /**
     * Builds a reply datagram addressed to the app. It uses the same IPv4 header layout as
     * sendTcpPacket.
     */
    private void sendUdpPacket(InetAddress srcIp, int srcPort, InetAddress dstIp, int dstPort,
                               byte[] payload, int payloadOffset, int payloadLength) {
        if (payloadLength < 0) {
            return;
        }
        // For example, a 12-byte reply gives a UDP length of 20 and a 40-byte packet.
        int udpLength = 8 + payloadLength;
        int total = 20 + udpLength;
        byte[] packet = new byte[total];

        packet[0] = 0x45;
        packet[2] = (byte) (total >> 8);
        packet[3] = (byte) total;
        int id = ipId.incrementAndGet() & 0xFFFF;
        packet[4] = (byte) (id >> 8);
        packet[5] = (byte) id;
        packet[6] = 0x40;
        packet[8] = 0x40;
        packet[9] = 17;
        byte[] srcAddr = srcIp.getAddress();
        byte[] dstAddr = dstIp.getAddress();
        if (srcAddr.length != 4 || dstAddr.length != 4) {
            return;
        }
        System.arraycopy(srcAddr, 0, packet, 12, 4);
        System.arraycopy(dstAddr, 0, packet, 16, 4);
        int ipCsum = checksum(packet, 0, 20, 0);
        packet[10] = (byte) (ipCsum >> 8);
        packet[11] = (byte) ipCsum;

        packet[20] = (byte) (srcPort >> 8);
        packet[21] = (byte) srcPort;
        packet[22] = (byte) (dstPort >> 8);
        packet[23] = (byte) dstPort;
        packet[24] = (byte) (udpLength >> 8);
        packet[25] = (byte) udpLength;
        // 校验位保持 0（IPv4 UDP 允许无校验）
        if (payloadLength > 0) {
            // The payload starts right after the 20-byte IP header and the 8-byte UDP header.
            System.arraycopy(payload, payloadOffset, packet, 28, payloadLength);
        }
        writeTun(packet, total);
    }

    /**
     * Answers a segment for an unknown connection with the usual RST rules. If the segment carried
     * ACK, its ack number becomes the RST's sequence number. Otherwise the RST acknowledges
     * everything the segment occupied.
     */
    private void sendRstForUnknown(byte[] packet, int tcpOffset, int seq, int ack,
                                   int flags, int payloadLength) {
        InetAddress srcIp = addressOf(packet, 12);
        InetAddress dstIp = addressOf(packet, 16);
        if (srcIp == null || dstIp == null) {
            return;
        }
        int srcPort = u16(packet, tcpOffset);
        int dstPort = u16(packet, tcpOffset + 2);
        if ((flags & FLAG_ACK) != 0) {
            // Source and destination are swapped, so the RST appears to come from the remote
            // endpoint.
            sendTcpPacket(dstIp, dstPort, srcIp, srcPort, ack, 0, FLAG_RST, 0, null, 0, 0, 0);
        } else {
            // For example, a segment at seq 1000 without ACK, carrying 10 bytes and FIN, gives
            // 1000 + 10 + 1 = 1011.
            int rstAck = seq + payloadLength
                    + ((flags & FLAG_SYN) != 0 ? 1 : 0)
                    + ((flags & FLAG_FIN) != 0 ? 1 : 0);
            sendTcpPacket(dstIp, dstPort, srcIp, srcPort, 0, rstAck, FLAG_RST | FLAG_ACK, 0, null, 0, 0, 0);
        }
    }

    /**
     * Every outgoing packet passes through here. Once stopTunnel sets tunOutput to null, writes
     * from threads still running are dropped, and write errors are logged only while running.
     */
    private void writeTun(byte[] data, int length) {
        synchronized (tunWriteLock) {
            if (tunOutput == null) {
                return;
            }
            try {
                tunOutput.write(data, 0, length);
            } catch (IOException e) {
                if (running) {
                    Log.w(TAG, "写入 tun 失败: " + e.getMessage());
                }
            }
        }
    }

    // ====================== TCP 会话 ======================

    /** 已发送但尚未被对端确认的数据段，用于重传。 */
    private static final class Segment {
        /**
         * seq is the first byte's sequence number and endSeq is one past the last. For example,
         * 1400 bytes at 5000 end at 6400 and are fully acknowledged by any ACK of 6400 or more.
         */
        final int seq;
        final byte[] data;
        /**
         * Reset on each retransmit. sweep compares it with TCP_RTO_MS.
         */
        long sentAt = System.currentTimeMillis();
        int retries;

        Segment(int seq, byte[] data) {
            this.seq = seq;
            this.data = data;
        }

        int endSeq() {
            return seq + data.length;
        }
    }

    /**
     * Ends one app TCP connection locally. The pump thread delivers the app's segments, an
     * upstream thread writes queued data to the relay, and a downstream thread turns relay bytes
     * into segments. Shared state is guarded by lock.
     */
    private final class TcpConnection {
        /**
         * clientPort is both the app's source port and the session key. peerIp and peerPort are
         * the original destination and the source of every reply, so the app sees the server it
         * dialed.
         */
        final int clientPort;
        final InetAddress peerIp;
        final int peerPort;
        final int peerMss;

        /**
         * Guards the sequence numbers, unacked and the socket fields. It is also the monitor
         * relayDownstream waits on for window space, woken by applyAck, shutdown and reset.
         */
        private final Object lock = new Object();
        /**
         * Holds at most 64 chunks of app data waiting for the upstream thread. Its free space sets
         * the window advertised to the app.
         */
        private final ArrayBlockingQueue<byte[]> upstreamQueue = new ArrayBlockingQueue<>(64);
        /**
         * Downstream segments in sequence order. Only the first one is ever retransmitted.
         */
        private final ArrayList<Segment> unacked = new ArrayList<>();

        // 自身（面向应用的一端）状态
        private int iss;
        /**
         * sndUna to sndNxt is the unacknowledged range sent to the app. rcvNxt is the next byte
         * expected from the app, and appWindow is the window it last advertised.
         */
        private int sndUna;
        private int sndNxt;
        private int rcvNxt;
        private int appWindow = 65535;
        /**
         * When both are set and everything is acknowledged, maybeFinish closes the session.
         */
        private boolean finSent;
        private boolean appFinReceived;

        /**
         * Relay threads read these without the lock. closed ends every loop, upClosed triggers a
         * half-close once the queue drains, and windowZero asks the upstream thread for a window
         * update after it drains data.
         */
        private volatile boolean closed;
        private volatile boolean upClosed;
        private volatile boolean windowZero;

        /**
         * Refreshed by traffic in both directions. sweep closes the session after TCP_IDLE_MS
         * without any.
         */
        private long lastActive = System.currentTimeMillis();

        /**
         * relayUpstream sets these under the lock after the handshake. They are still null if the
         * session closes first.
         */
        private Socket socket;
        private InputStream socketIn;
        private OutputStream socketOut;

        TcpConnection(int clientPort, InetAddress peerIp, int peerPort, int synSeq, int peerMss) {
            this.clientPort = clientPort;
            this.peerIp = peerIp;
            this.peerPort = peerPort;
            // A zero MSS falls back to 1400. rcvNxt is set here and set again in onSyn.
            this.peerMss = peerMss > 0 ? peerMss : 1400;
            this.rcvNxt = synSeq + 1;
        }

        /**
         * Picks a random initial sequence number and sends a SYN-ACK with our MSS. The SYN uses
         * one number, so with iss 100 sndNxt starts at 101, and sndUna stays at 100 until the app
         * acknowledges 101.
         */
        void onSyn(int synSeq) {
            synchronized (lock) {
                rcvNxt = synSeq + 1;
                iss = random.nextInt();
                sndUna = iss;
                sndNxt = iss + 1; // SYN 占用 1 个序号
                sendTcpPacket(peerIp, peerPort, tunIp, clientPort, iss, rcvNxt,
                        FLAG_SYN | FLAG_ACK, 65535, null, 0, 0, LOCAL_MSS);
            }
        }

        /**
         * sndUna still equal to iss means the app has not yet acknowledged the SYN-ACK. Only in
         * that case is the SYN-ACK repeated.
         */
        void resendSynAck() {
            synchronized (lock) {
                if (closed || sndUna != iss) {
                    return;
                }
                sendTcpPacket(peerIp, peerPort, tunIp, clientPort, iss, rcvNxt,
                        FLAG_SYN | FLAG_ACK, 65535, null, 0, 0, LOCAL_MSS);
            }
        }

        /**
         * Only the upstream thread starts here. It starts the downstream thread once the relay
         * socket is ready.
         */
        void startRelay() {
            Thread up = new Thread(new Runnable() {
                @Override
                public void run() {
                    relayUpstream();
                }
            }, "vpn-tcp-up-" + clientPort);
            up.setDaemon(true);
            up.start();
        }

        /** 上行线程：连接中转层并把队列中的应用数据写入。 */
        private void relayUpstream() {
            Socket sock;
            try {
                // Runs on its own thread because both the connect and the handshake can block for
                // up to CONNECT_TIMEOUT_MS.
                sock = openRelaySocket(peerIp, peerPort);
            } catch (IOException e) {
                Log.w(TAG, "连接加速节点失败 " + relayIp.getHostAddress() + ":" + relayPort
                        + " - " + e.getMessage());
                // A failed relay connection resets the app's connection with an RST.
                reset(true);
                return;
            }
            synchronized (lock) {
                // The session may have closed during the connect, for example through an app RST
                // or stopTunnel. The new socket is then closed instead of stored.
                if (closed) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        closeQuietly(sock);
                    }
                    return;
                }
                socket = sock;
                try {
                    socketIn = sock.getInputStream();
                    socketOut = sock.getOutputStream();
                } catch (IOException e) {
                    Log.w(TAG, "获取节点流失败: " + e.getMessage());
                }
            }
            // If getting either stream failed, the connection is reset.
            if (socketIn == null || socketOut == null) {
                reset(true);
                return;
            }
            // 启动下行线程
            Thread down = new Thread(new Runnable() {
                @Override
                public void run() {
                    relayDownstream();
                }
            }, "vpn-tcp-down-" + clientPort);
            down.setDaemon(true);
            down.start();
            try {
                while (true) {
                    // The timeout lets the loop notice upClosed or closed within 200 ms. Data
                    // reaches the relay in the order the app's segments were accepted.
                    byte[] data = upstreamQueue.poll(200, TimeUnit.MILLISECONDS);
                    if (data == null) {
                        if (upClosed) {
                            // 应用已 FIN，中转层半关
                            socketOut.flush();
                            // upClosed is only checked when the queue is empty, so everything sent
                            // before the app's FIN reaches the relay before the half-close.
                            sock.shutdownOutput();
                            return;
                        }
                        if (closed) {
                            return;
                        }
                        continue;
                    }
                    socketOut.write(data);
                    socketOut.flush();
                    lastActive = System.currentTimeMillis();
                    // After a zero window was advertised, draining has freed room, so a fresh ACK
                    // reopens the app's send window.
                    if (windowZero) {
                        sendAck();
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt closes the session without an RST to the app, while relay IO errors
                // do send one.
                reset(false);
            } catch (IOException e) {
                reset(true);
            }
        }

        /** 下行线程：读取中转连接数据，封装为 TCP 段回送应用。 */
        private void relayDownstream() {
            // Reads at most peerMss bytes at a time, so each chunk fits in one segment.
            byte[] buffer = new byte[peerMss];
            try {
                int n;
                // Loops until read returns -1 at relay EOF or the session closes. Leaving the loop
                // normally leads to sendFin, which does nothing if the session is already closed.
                while (!closed && (n = socketIn.read(buffer)) > 0) {
                    int off = 0;
                    while (off < n && !closed) {
                        int chunk = Math.min(n - off, peerMss);
                        byte[] data = new byte[chunk];
                        System.arraycopy(buffer, off, data, 0, chunk);
                        // Waits while in-flight bytes plus this chunk would exceed the app's
                        // window, with at least 4096 always allowed. For example, a window of 8192
                        // with 7000 in flight holds back a 1400-byte chunk until an ACK frees
                        // space. wait releases the lock meanwhile.
                        synchronized (lock) {
                            // 发送窗口：等待对端缓冲区有空间
                            while (!closed && (sndNxt - sndUna) + chunk > Math.max(appWindow, 4096)) {
                                lock.wait(200);
                            }
                            if (closed) {
                                return;
                            }
                            // Added to unacked before sending so sweep can retransmit it. sndNxt
                            // moves on by the chunk length.
                            Segment seg = new Segment(sndNxt, data);
                            unacked.add(seg);
                            sndNxt += chunk;
                            // Each data segment also carries the current rcvNxt and window, so
                            // upstream data is acknowledged along the way.
                            sendTcpPacket(peerIp, peerPort, tunIp, clientPort, seg.seq, rcvNxt,
                                    FLAG_PSH | FLAG_ACK, advertisedWindow(), data, 0, chunk, 0);
                        }
                        off += chunk;
                        lastActive = System.currentTimeMillis();
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt during the window wait ends the thread quietly.
                return;
            } catch (IOException e) {
                if (!closed) {
                    Log.d(TAG, "节点下行断开: " + e.getMessage());
                }
                reset(true);
                return;
            }
            // 中转层已无数据，向应用发送 FIN
            sendFin();
        }

        /** 节点已 EOF，主动向应用发送 FIN，进入半关后等待应用关闭。 */
        private void sendFin() {
            // The FIN takes one sequence number after the last data byte. maybeFinish can only
            // close once the app acknowledges it and sndUna reaches sndNxt.
            synchronized (lock) {
                if (closed || finSent) {
                    return;
                }
                finSent = true;
                sendTcpPacket(peerIp, peerPort, tunIp, clientPort, sndNxt, rcvNxt,
                        FLAG_FIN | FLAG_ACK, advertisedWindow(), null, 0, 0, 0);
                sndNxt += 1;
            }
            maybeFinish();
        }

        /**
         * Called on the pump thread for every segment that is neither SYN nor RST. It handles the
         * acknowledgement first, then the payload, then the FIN.
         */
        void onSegment(int seqNo, int ackNo, int flags, int window,
                       byte[] packet, int payloadOffset, int payloadLength) {
            if (closed) {
                return;
            }
            lastActive = System.currentTimeMillis();

            // 处理 ACK
            if ((flags & FLAG_ACK) != 0) {
                applyAck(ackNo, window);
            }

            // 处理应用数据（按 seq 容错重传）
            if (payloadLength > 0) {
                int rcv;
                synchronized (lock) {
                    // Only the pump thread writes incoming-side state, so this copy stays current
                    // for the rest of the call.
                    rcv = rcvNxt;
                }
                // dup is the number of leading bytes already received. For example, rcvNxt 5000
                // and a segment at 4800 carrying 500 bytes give dup 200, so only the last 300
                // bytes are queued. A negative dup means a gap, and that data is dropped.
                int dup = rcv - seqNo;
                if (dup < 0) {
                    // 出现间隙，回 ACK 触发重发
                    sendAck();
                    return;
                }
                int start = payloadOffset + dup;
                int realLen = payloadLength - dup;
                if (realLen > 0) {
                    byte[] data = new byte[realLen];
                    System.arraycopy(packet, start, data, 0, realLen);
                    // offer never blocks the pump thread. If the queue is full, the segment is
                    // dropped without moving rcvNxt and a zero window is advertised, so the app
                    // will send it again.
                    if (!upstreamQueue.offer(data)) {
                        // 队列满：通告零窗口
                        windowZero = true;
                        sendRawAck(0);
                        return;
                    }
                    synchronized (lock) {
                        // seqNo + payloadLength equals the old rcvNxt plus realLen, which is the
                        // end of the accepted data.
                        rcvNxt = seqNo + payloadLength;
                    }
                }
            }
            // Sent for every segment that reaches this point, including pure ACKs and fully
            // duplicate data.
            sendAck();

            // 处理应用端 FIN
            if ((flags & FLAG_FIN) != 0) {
                // The FIN follows the payload. For example, seq 7000 with 100 bytes puts the FIN
                // at 7100, and onAppFin sets rcvNxt to 7101.
                onAppFin(seqNo + payloadLength);
            }
        }

        private void onAppFin(int finSeq) {
            synchronized (lock) {
                // Repeated FINs are ignored after the first.
                if (appFinReceived) {
                    return;
                }
                appFinReceived = true;
                rcvNxt = finSeq + 1;
            }
            sendAck();
            // Set after rcvNxt has moved past the FIN and the ACK has gone out. The upstream
            // thread half-closes the relay once its queue is empty.
            upClosed = true;
            maybeFinish();
        }

        private void applyAck(int ackNo, int window) {
            boolean advanced = false;
            synchronized (lock) {
                // The window is taken from every ACK. Only an ack between sndUna and sndNxt,
                // compared with wrap-around, changes the sequence state.
                appWindow = window & 0xFFFF;
                if (seqGe(ackNo, sndUna) && seqLe(ackNo, sndNxt)) {
                    // A segment is dropped only when it is fully covered. A partial ack moves
                    // sndUna but keeps the whole segment for retransmission.
                    while (!unacked.isEmpty() && seqLe(unacked.get(0).endSeq(), ackNo)) {
                        unacked.remove(0);
                        advanced = true;
                    }
                    if (seqGt(ackNo, sndUna)) {
                        sndUna = ackNo;
                        advanced = true;
                    }
                    if (advanced) {
                        // Wakes relayDownstream if it is waiting for window space.
                        lock.notifyAll();
                    }
                }
            }
            maybeFinish();
        }

        /**
         * Called once a second by MyVpn.sweep. It closes idle connections without an RST and
         * retransmits only the head segment once its timeout has passed.
         */
        void sweep(long now) {
            boolean dead = false;
            boolean reset = false;
            synchronized (lock) {
                if (closed) {
                    return;
                }
                if (now - lastActive > TCP_IDLE_MS) {
                    dead = true;
                } else if (!unacked.isEmpty()) {
                    Segment seg = unacked.get(0);
                    if (now - seg.sentAt >= TCP_RTO_MS) {
                        // At TCP_MAX_RETRY the connection is reset instead of being retransmitted
                        // again.
                        if (seg.retries >= TCP_MAX_RETRY) {
                            reset = true;
                        } else {
                            seg.retries++;
                            seg.sentAt = now;
                            sendTcpPacket(peerIp, peerPort, tunIp, clientPort, seg.seq, rcvNxt,
                                    FLAG_PSH | FLAG_ACK, advertisedWindow(), seg.data, 0, seg.data.length, 0);
                        }
                    }
                }
            }
            // Runs after the lock is released. shutdown and reset take the lock themselves.
            if (dead) {
                shutdown();
            } else if (reset) {
                Log.w(TAG, "TCP 重传失败，重置连接 " + peerIp.getHostAddress() + ":" + peerPort);
                reset(true);
            }
        }

        /**
         * Closes without telling the app. notifyAll wakes a downstream thread waiting for window
         * space so it sees closed and exits.
         */
        void shutdown() {
            synchronized (lock) {
                if (closed) {
                    return;
                }
                closed = true;
                lock.notifyAll();
            }
            cleanup();
        }

        /** 异常结束，可选向应用发送 RST。 */
        void reset(boolean sendRstPacket) {
            // The RST carries sndNxt and rcvNxt, so the app accepts it as in-window.
            synchronized (lock) {
                if (closed) {
                    return;
                }
                closed = true;
                lock.notifyAll();
                if (sendRstPacket) {
                    sendTcpPacket(peerIp, peerPort, tunIp, clientPort, sndNxt, rcvNxt,
                            FLAG_RST | FLAG_ACK, 0, null, 0, 0, 0);
                }
            }
            cleanup();
        }

        private void cleanup() {
            // remove(key, value) removes only this instance, so a newer session on the same port
            // is left alone. Closing the socket unblocks the downstream read.
            tcpSessions.remove(clientPort, this);
            upstreamQueue.clear();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                closeQuietly(socket);
            }
        }

        private void maybeFinish() {
            synchronized (lock) {
                // Closes only when both sides have sent FIN and our FIN, the last byte sent, has
                // been acknowledged.
                if (closed || !finSent || !appFinReceived) {
                    return;
                }
                if (sndUna != sndNxt) {
                    return;
                }
            }
            shutdown();
        }

        private int advertisedWindow() {
            // Each free queue slot counts as 512 bytes: 64 free slots give 32768, one gives 512,
            // and a full queue gives 0. It also records for the upstream thread whether the window
            // is zero.
            int window = Math.min(65535, upstreamQueue.remainingCapacity() * 512);
            windowZero = window == 0;
            return window;
        }

        private void sendAck() {
            sendRawAck(advertisedWindow());
        }

        private void sendRawAck(int window) {
            // A pure ACK at sndNxt with the current rcvNxt. onSegment calls sendRawAck(0) directly
            // to advertise a zero window after a drop.
            synchronized (lock) {
                if (closed) {
                    return;
                }
                sendTcpPacket(peerIp, peerPort, tunIp, clientPort, sndNxt, rcvNxt,
                        FLAG_ACK, window, null, 0, 0, 0);
            }
        }

    }

    // ====================== UDP 会话 ======================

    private final class UdpSession implements Runnable {
        /**
         * key matches the udpSessions entry. peerIp and peerPort are the destination the app
         * addressed, and they become the source of every reply.
         */
        final String key;
        final int clientPort;
        final InetAddress peerIp;
        final int peerPort;
        /**
         * Written by the pump thread on each send and by the receive thread on each reply.
         */
        volatile long lastActive = System.currentTimeMillis();

        private final DatagramSocket socket;
        private final Thread thread;
        private volatile boolean closed;

        UdpSession(String key, int clientPort, InetAddress peerIp, int peerPort, boolean dns) throws SocketException {
            this.key = key;
            this.clientPort = clientPort;
            this.peerIp = peerIp;
            this.peerPort = peerPort;
            // The socket opens in the constructor, so a SocketException stops the session from
            // ever being registered.
            this.socket = openRelayDatagram(dns);
            this.thread = new Thread(this, "vpn-udp-" + clientPort);
            this.thread.setDaemon(true);
        }

        void start() {
            thread.start();
        }

        /**
         * A failed send is logged and the datagram dropped. The session stays open.
         */
        void send(byte[] data, int offset, int length) {
            if (closed) {
                return;
            }
            try {
                socket.send(new DatagramPacket(data, offset, length));
            } catch (IOException e) {
                if (!closed) {
                    Log.d(TAG, "UDP 上行丢弃: " + e.getMessage());
                }
            }
        }

        @Override
        public void run() {
            // One buffer serves every reply. sendUdpPacket copies each reply into a new packet
            // before the next receive.
            byte[] buffer = new byte[65535];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            // Stops when this session or the whole tunnel closes.
            while (!closed && running) {
                try {
                    // Every reply, from the relay or the DNS server, is shown to the app as coming
                    // from the original destination.
                    socket.receive(packet);
                    lastActive = System.currentTimeMillis();
                    // 以原目标地址作为源地址回送给应用
                    sendUdpPacket(peerIp, peerPort, tunIp, clientPort,
                            packet.getData(), packet.getOffset(), packet.getLength());
                } catch (SocketTimeoutException e) {
                    // Each 1-second timeout rechecks idleness, so an idle session exits within
                    // about a second after passing UDP_IDLE_MS.
                    if (System.currentTimeMillis() - lastActive > UDP_IDLE_MS) {
                        break;
                    }
                } catch (IOException e) {
                    // The socket being closed by shutdown, or any other receive error, ends the
                    // loop.
                    break;
                } catch (Throwable t) {
                    Log.w(TAG, "UDP 回包异常: " + t);
                    break;
                }
            }
            shutdown();
        }

        void shutdown() {
            if (closed) {
                return;
            }
            // Closing the socket unblocks receive in run. remove(key, this) leaves alone any newer
            // session that has the same key.
            closed = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                closeQuietly(socket);
            }
            udpSessions.remove(key, this);
        }

    }

    // ====================== 工具方法 ======================

    private static int u16(byte[] packet, int off) {
        // Big-endian unsigned 16-bit read. For example, bytes 0x01 and 0xBB give 443.
        return ((packet[off] & 0xFF) << 8) | (packet[off + 1] & 0xFF);
    }

    private static int u32(byte[] packet, int off) {
        // Big-endian 32-bit read into a signed int. Sequence numbers above 2^31 come out negative,
        // and the seq helpers handle that by subtraction.
        return ((packet[off] & 0xFF) << 24) | ((packet[off + 1] & 0xFF) << 16)
                | ((packet[off + 2] & 0xFF) << 8) | (packet[off + 3] & 0xFF);
    }

    private static void putInt(byte[] packet, int off, int value) {
        // Writes the value big-endian, the reverse of u32.
        packet[off] = (byte) (value >> 24);
        packet[off + 1] = (byte) (value >> 16);
        packet[off + 2] = (byte) (value >> 8);
        packet[off + 3] = (byte) value;
    }

    private static InetAddress addressOf(byte[] packet, int off) {
        try {
            // Four bytes always give an Inet4Address without a lookup. null is returned only on
            // the checked exception.
            return InetAddress.getByAddress(new byte[]{packet[off], packet[off + 1], packet[off + 2], packet[off + 3]});
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * Walks the options after the fixed 20 bytes and defaults to 1460 when no valid MSS option is
     * found. Kind 0 stops the walk and kind 1 is a single byte. Every other option has a length
     * byte, and a bad length stops parsing with whatever was found so far.
     */
    private static int parseMss(byte[] packet, int tcpOffset, int dataOffset) {
        int mss = 1460;
        int end = tcpOffset + dataOffset;
        int pos = tcpOffset + 20;
        while (pos < end) {
            int kind = packet[pos] & 0xFF;
            if (kind == 0) {
                break;
            }
            if (kind == 1) {
                pos++;
                continue;
            }
            if (pos + 1 >= end) {
                break;
            }
            int length = packet[pos + 1] & 0xFF;
            if (length < 2 || pos + length > end) {
                break;
            }
            if (kind == 2 && length == 4) {
                // For example, kind 2, length 4 and bytes 0x05 0xB4 give 1460.
                mss = u16(packet, pos + 2);
            }
            pos += length;
        }
        return mss;
    }

    private static int pseudoHeaderSum(byte[] src, byte[] dst, int protocol, int length) {
        // Sums the pseudo header as 16-bit words. The caller passes the result as the initial
        // value of checksum, which folds the carries.
        int sum = 0;
        sum += ((src[0] & 0xFF) << 8) | (src[1] & 0xFF);
        sum += ((src[2] & 0xFF) << 8) | (src[3] & 0xFF);
        sum += ((dst[0] & 0xFF) << 8) | (dst[1] & 0xFF);
        sum += ((dst[2] & 0xFF) << 8) | (dst[3] & 0xFF);
        sum += protocol;
        sum += length;
        return sum;
    }

    private static int checksum(byte[] data, int offset, int length, int initial) {
        // One's-complement sum of big-endian 16-bit words, with an odd last byte padded with zero,
        // carries folded back in, then inverted. A buffer that already holds its correct checksum
        // yields 0.
        long sum = initial;
        int i = offset;
        int end = offset + (length & ~1);
        while (i < end) {
            sum += ((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF);
            i += 2;
        }
        if ((length & 1) != 0) {
            sum += ((data[offset + length - 1] & 0xFF) << 8);
        }
        // For example, a sum of 0x1A2B3 folds to 0xA2B3 + 0x1 = 0xA2B4, and its complement 0x5D4B
        // is returned.
        while ((sum >> 16) != 0) {
            sum = (sum & 0xFFFF) + (sum >> 16);
        }
        return (int) (~sum) & 0xFFFF;
    }

    private static boolean seqGt(int a, int b) {
        // Compares by signed difference so results hold across 32-bit wrap-around. seqGt(5,
        // 0xFFFFFFF0) is true because 5 - (-16) = 21.
        return (a - b) > 0;
    }

    private static boolean seqGe(int a, int b) {
        return (a - b) >= 0;
    }

    private static boolean seqLe(int a, int b) {
        return (a - b) <= 0;
    }

    private static void closeQuietly(Closeable closeable) {
        // Swallows every error. It is only used during teardown, where a failed close changes
        // nothing.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }
}
