/*
 * Runs wireless-debugging pairing as a foreground service. ACTION_START starts mDNS discovery of
 * the "_adb-tls-pairing._tcp" service, and each port update switches one notification between a
 * searching state and an input state. A pairing code from a notification reply or from
 * pairCodeIntent is either paired at once against a known port, or held in pendingCode until a
 * port appears or the 60 s timeout fires. pair runs the pairing client on a worker thread and
 * writes the outcome to shared preferences, which callers read once through consumePairResult and
 * consumePairDone. On success it then starts the service over wireless ADB and waits up to 15 s
 * for it.
 */
package com.zaldetec.shizuku.adb;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zaldetec.child.R;
import com.zaldetec.shizuku.ShizukuManager;
import com.zaldetec.shizuku.ShizukuStarter;
import com.zaldetec.shizuku.ui.PairCodeOverlay;

import java.net.ConnectException;

public class AdbPairingService extends Service {

    public static final String CHANNEL_ID = "yjw_adb_pairing";
    private static final String TAG = "YjwAdbPair";

    /**
     * Every state (searching, input, working, failed, result) is posted under this one id, so each
     * post replaces the previous notification instead of stacking a new one.
     */
    private static final int NOTIFICATION_ID = 0x5a11;
    private static final String ACTION_START = "start";
    private static final String ACTION_REPLY = "reply";
    private static final String ACTION_STOP = "stop";
    private static final String ACTION_SHOW_INPUT = "show_input";
    private static final String ACTION_PAIR_CODE = "pair_code";
    /**
     * Serves both as the RemoteInput result key and as a plain string extra; onStartCommand reads
     * the RemoteInput bundle first and falls back to the extra.
     */
    private static final String KEY_CODE = "pairing_code";
    /**
     * Port carried by reply intents; 0 or missing means no port was known when the notification
     * was built.
     */
    private static final String KEY_PORT = "pairing_port";
    /**
     * Port handed in by pairCodeIntent; 0 means use the discovered port or wait for one.
     */
    private static final String KEY_PAIR_PORT = "pair_service_port";
    private static final String KEY_PAIR_RESULT = "pair_result";
    /**
     * 配对状态所在的 SharedPreferences,以及配对成功后置位的一次性标记。
     */
    public static final String PREFS_PAIR = "yjw_shizuku_pair";
    /**
     * Set to true only by markPairDone after a successful pairing; consumePairDone resets it, so
     * each success is reported once.
     */
    public static final String KEY_PAIR_DONE = "pair_done_pending";
    /** 配对结果(success / fail:原因) */
    public static final String RESULT_SUCCESS = "success";
    /**
     * Used as a prefix with the human-readable reason appended, e.g. "fail:" followed by the
     * invalid-code message.
     */
    public static final String RESULT_FAIL = "fail:";

    /**
     * Each PendingIntent gets its own request code because intents with the same action and
     * request code match, and FLAG_UPDATE_CURRENT would then overwrite one button's port extra
     * with another's.
     */
    private static final int REQUEST_ID_REPLY = 1;
    private static final int REQUEST_ID_STOP = 2;
    private static final int REQUEST_ID_SHOW_INPUT = 3;
    // 搜索态"输入配对码"与失败态"重新输入配对码"按钮各用独立的 RequestCode
    private static final int REQUEST_ID_REPLY_SEARCH = 4;
    private static final int REQUEST_ID_REPLY_RETRY = 5;
    /** 手动填配对码后,等待配对端口出现的最长时间(毫秒) */
    private static final long PAIR_CODE_TIMEOUT_MS = 60_000L;

    private AdbMdns adbMdns;
    /**
     * True from the moment startSearch creates an AdbMdns until stopSearch; with a live adbMdns it
     * makes startSearch reuse the running discovery.
     */
    private boolean searching;
    /**
     * Port for which the "found" toast was last shown; startSearch resets it to -1 so a fresh
     * search toasts again.
     */
    private int lastNotifiedPort = -1;
    /** 当前已发现的配对端口,用于用户后点"输入配对码"时直接使用 */
    private volatile int currentPort = -1;
    /**
     * Set by pair and cleared only in startSearch; while set, port callbacks and the lost-port
     * revert do nothing, so discovery changes cannot disturb a running pairing.
     */
    private volatile boolean busy;
    /** 用户已点"输入配对码"但配对端口尚未出现时,暂存配对码等端口出现自动配对 */
    private volatile String pendingCode;
    /**
     * Runs the code timeout, the lost-port debounce and toasts on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 端口消失防抖:瞬时 lost 不立刻回搜索态,延迟确认后才回 */
    private Runnable portLostRevert;

    /** 配对码等待超时:端口一直没出现就放弃 */
    private final Runnable pairCodeTimeout = new Runnable() {
        @Override
        public void run() {
            // onStartCommand reposts this runnable each time it holds a code, and clears
            // pendingCode once a port is used, so a late run after a successful hand-off returns
            // here.
            if (pendingCode == null) return;
            pendingCode = null;
            Log.w(TAG, "pairing port not found in " + PAIR_CODE_TIMEOUT_MS + "ms");
            String reason = "没有发现无线调试配对端口, 请确认配对框还开着";
            markPairResult(RESULT_FAIL + reason);
            postNotification(NOTIFICATION_ID,
                    buildFailedNotification("配对失败", reason
                            + "\n重新点「使用配对码配对设备」后, 可点下方「重新输入配对码」再试一次"));
            // Discovery stops first. Detaching then keeps the failure notification with its retry
            // button visible after the service ends.
            stopSearch();
            stopForegroundDetach();
            stopSelf();
        }
    };

    public static Intent startIntent(Context context) {
        return new Intent(context, AdbPairingService.class).setAction(ACTION_START);
    }

    /** 不指定配对端口: 使用已发现的端口,否则等端口出现后自动配对 */
    public static Intent pairCodeIntent(Context context, String code) {
        // Port 0 tells onStartCommand that the dialog supplied no port.
        return pairCodeIntent(context, code, 0);
    }

    public static Intent pairCodeIntent(Context context, String code, int port) {
        return new Intent(context, AdbPairingService.class)
                .setAction(ACTION_PAIR_CODE)
                .putExtra(KEY_CODE, code)
                .putExtra(KEY_PAIR_PORT, port);
    }

    private static Intent stopIntent(Context context) {
        return new Intent(context, AdbPairingService.class).setAction(ACTION_STOP);
    }

    private static Intent replyIntent(Context context, int port) {
        return new Intent(context, AdbPairingService.class)
                .setAction(ACTION_REPLY)
                .putExtra(KEY_PORT, port);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels exist only from API 26. High importance with the sound cleared lets the alerts
        // stand out without noise.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "无线调试配对",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setSound(null, null);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action falls through to START_NOT_STICKY at the end.
        final String action = intent == null ? null : intent.getAction();
        Log.i(TAG, "onStartCommand action=" + action + " searching=" + searching);
        if (ACTION_START.equals(action)) {
            // 正在搜索时复用已有的发现,只复位状态
            startSearch();
            // Every ACTION_START path calls startForeground, which a service launched by
            // startForegroundService must do promptly.
            startForegroundCompat(buildSearchingNotification());
            return START_REDELIVER_INTENT;
        }
        if (ACTION_REPLY.equals(action)) {
            CharSequence remoteInput = null;
            // Returns null when the intent did not come from a notification reply, hence the
            // fallback to the string extra below.
            Bundle results = RemoteInput.getResultsFromIntent(intent);
            if (results != null) {
                remoteInput = results.getCharSequence(KEY_CODE);
            }
            if (remoteInput == null) {
                remoteInput = intent.getStringExtra(KEY_CODE);
            }
            String input = remoteInput == null ? "" : remoteInput.toString().trim();
            int port = intent.getIntExtra(KEY_PORT, -1);
            // A blank reply is treated as "not ready yet": the service goes back to the searching
            // notification and keeps discovery running.
            if (input.length() == 0) {
                // 没填配对码: 回到搜索态
                startSearch();
                startForegroundCompat(buildSearchingNotification());
                return START_REDELIVER_INTENT;
            }
            // Port is 0 for replies from the searching and retry buttons, which are built before
            // any port is known.
            if (port <= 0) {
                // 回复没带端口: 有已发现的端口且没在配对就直接用它
                int knownPort = currentPort;
                // A discovered port is used only when no pairing is running. Otherwise the code is
                // held and search restarts; startSearch also clears busy.
                if (knownPort > 0 && !busy) {
                    Log.i(TAG, "reply without port, use current port " + knownPort);
                    startForegroundCompat(buildWorkingNotification());
                    pair(input, knownPort);
                    return START_REDELIVER_INTENT;
                }
                // 还没发现配对端口: 暂存配对码, 端口一现身就自动配对
                pendingCode = input;
                startForegroundCompat(buildSearchingNotification());
                startSearch();
                // Removing before posting restarts the 60 s window on each new code instead of
                // queuing several timeouts.
                mainHandler.removeCallbacks(pairCodeTimeout);
                mainHandler.postDelayed(pairCodeTimeout, PAIR_CODE_TIMEOUT_MS);
                return START_REDELIVER_INTENT;
            }
            startForegroundCompat(buildWorkingNotification());
            pair(input, port);
            return START_REDELIVER_INTENT;
        }
        if (ACTION_STOP.equals(action)) {
            pendingCode = null;
            mainHandler.removeCallbacks(pairCodeTimeout);
            stopSearch();
            // Unlike the failure paths, a stop removes the notification entirely.
            stopForegroundCompat();
            stopSelf();
            return START_NOT_STICKY;
        }
        if (ACTION_SHOW_INPUT.equals(action)) {
            // 通知正文点击: 浮出配对码输入框
            PairCodeOverlay.showExpanded(this);
            return START_REDELIVER_INTENT;
        }
        if (ACTION_PAIR_CODE.equals(action)) {
            String input = intent.getStringExtra(KEY_CODE);
            // A missing or blank code writes a failure result the caller can consume and stops
            // without pairing.
            if (input == null || input.trim().length() == 0) {
                markPairResult(RESULT_FAIL + "没有拿到配对码");
                startForegroundCompat(buildFailedNotification("配对失败",
                        "没有拿到配对码, 请点「重新输入配对码」手动填一次"));
                stopForegroundDetach();
                stopSelf();
                return START_NOT_STICKY;
            }
            input = input.trim();
            // 配对端口优先用对话框下发的,其次用已发现的端口
            int screenPort = intent.getIntExtra(KEY_PAIR_PORT, 0);
            int knownPort = screenPort > 0 ? screenPort : currentPort;
            // 先把通知换成"正在配对"
            startForegroundCompat(buildWorkingNotification());
            if (knownPort > 0) {
                // Clears any earlier held code and its timeout so a later port callback cannot
                // start a second pairing with stale input.
                pendingCode = null;
                mainHandler.removeCallbacks(pairCodeTimeout);
                Log.i(TAG, "pair code submitted for port " + knownPort + (screenPort > 0 ? " (from pair dialog)" : " (from mdns)"));
                pair(input, knownPort);
                return START_REDELIVER_INTENT;
            }
            // 配对端口还没出现: 暂存配对码, 端口一现身就自动配对
            pendingCode = input;
            startSearch();
            mainHandler.removeCallbacks(pairCodeTimeout);
            mainHandler.postDelayed(pairCodeTimeout, PAIR_CODE_TIMEOUT_MS);
            return START_REDELIVER_INTENT;
        }
        return START_NOT_STICKY;
    }

    /**
     * Resets busy and the toast memory, and cancels a pending lost-port revert, before deciding
     * whether a new discovery is needed. It is therefore safe to call repeatedly from every
     * action.
     */
    private void startSearch() {
        busy = false;
        lastNotifiedPort = -1;
        // 取消待触发的端口消失防抖回退,见 onPortChanged
        if (portLostRevert != null) {
            mainHandler.removeCallbacks(portLostRevert);
            portLostRevert = null;
        }
        if (searching && adbMdns != null) {
            Log.i(TAG, "reuse running discovery");
            return;
        }
        searching = true;
        adbMdns = new AdbMdns(this, "_adb-tls-pairing._tcp", new AdbMdns.OnPortChangedListener() {
            @Override
            public void onPortChanged(final int port) {
                Log.i(TAG, "pairing service port=" + port + " busy=" + busy
                        + " pendingCode=" + (pendingCode == null ? "no" : "yes"));
                // While pairing, port changes are ignored so the working notification is not
                // replaced by the input one.
                if (busy) {
                    Log.i(TAG, "port " + port + " ignored: pairing in progress");
                    return;
                }
                // A non-positive port means the service disappeared. Only one revert is queued; a
                // new port within 2 s cancels it. Example: lost at 0 s and found again at 1.2 s,
                // so the input notification stays and currentPort is updated instead of being
                // reset.
                if (port <= 0) {
                    // 端口消失: 延迟 2s 仍无新端口回调才真回搜索态
                    if (portLostRevert == null) {
                        portLostRevert = new Runnable() {
                            @Override
                            public void run() {
                                portLostRevert = null;
                                if (busy) return;
                                Log.i(TAG, "port lost confirmed, back to searching");
                                currentPort = -1;
                                postNotification(NOTIFICATION_ID, buildSearchingNotification());
                            }
                        };
                        mainHandler.postDelayed(portLostRevert, 2000L);
                    }
                    return;
                }
                // 新端口出现: 取消防抖回退,确立新端口
                if (portLostRevert != null) {
                    mainHandler.removeCallbacks(portLostRevert);
                    portLostRevert = null;
                }
                // Stored so that a later reply without a port, or ACTION_PAIR_CODE, can pair
                // against it directly.
                currentPort = port;
                // 用户先前点了"输入配对码"还没拿到端口: 端口一现身就用暂存的配对码直接配对
                String code = pendingCode;
                if (code != null) {
                    pendingCode = null;
                    // Marking the port as notified stops the toast below from showing if this port
                    // is reported again after the auto-pair.
                    lastNotifiedPort = port;
                    postNotification(NOTIFICATION_ID, buildWorkingNotification());
                    pair(code, port);
                    return;
                }
                Log.i(TAG, "post input notification for port " + port);
                // The input notification is reposted on every callback so its reply button carries
                // the newest port; the toast fires only when the port changes.
                postNotification(NOTIFICATION_ID, buildInputNotification(port));
                // 同一端口只 Toast 一次,提示用户下拉通知栏点"输入配对码"
                if (port != lastNotifiedPort) {
                    lastNotifiedPort = port;
                    showToast("已找到配对服务, 请下拉通知栏点「输入配对码」");
                }
            }
        });
        adbMdns.start();
    }

    /**
     * Clears currentPort as well, so after a stop a code submitted without a port waits for a
     * fresh discovery.
     */
    private void stopSearch() {
        if (!searching) return;
        searching = false;
        currentPort = -1;
        if (adbMdns != null) {
            adbMdns.stop();
            adbMdns = null;
        }
    }

    /**
     * Sets busy on the calling thread before the worker starts, so port callbacks that arrive
     * meanwhile are already ignored. The worker builds a pairing client for the loopback address
     * and port, always closes it, and maps the outcome to a title and text: a false return, an
     * invalid code, a refused connection, or any other Throwable each get their own message.
     */
    private void pair(final String code, final int port) {
        busy = true;
        ShizukuManager.init(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String title;
                String text;
                boolean success = false;
                try {
                    AdbKey key = ShizukuManager.getAdbKey(AdbPairingService.this);
                    AdbPairingClient client = new AdbPairingClient("127.0.0.1", port, code, key);
                    try {
                        success = client.start();
                    } finally {
                        client.close();
                    }
                    if (success) {
                        // 配对成功置一次性标记
                        markPairDone();
                        title = "配对成功";
                        text = "正在通过无线调试启动服务…";
                    } else {
                        title = "配对失败";
                        text = "请确认无线调试页面处于打开状态, 再点下方「重新输入配对码」";
                    }
                } catch (AdbInvalidPairingCodeException e) {
                    Log.w(TAG, "pair failed: invalid code on port " + port);
                    title = "配对失败";
                    text = "配对码错误, 请重新点「使用配对码配对设备」, 再点下方「重新输入配对码」填入新码";
                } catch (ConnectException e) {
                    Log.w(TAG, "pair failed: cannot connect port " + port);
                    title = "配对失败";
                    text = "连不上配对端口, 请重新打开「使用配对码配对设备」后再点下方「重新输入配对码」";
                } catch (Throwable e) {
                    Log.w(TAG, "pair failed", e);
                    title = "配对失败";
                    text = "配对端口已失效, 请重新点「使用配对码配对设备」, 再点下方「重新输入配对码」";
                }
                // The outcome notification goes out before discovery stops, so it replaces the
                // working notification under the same id.
                postNotification(NOTIFICATION_ID, success ? buildResultNotification(title, text) : buildFailedNotification(title, text));
                // 失败时回写配对结果,RESULT_FAIL 前缀与其他失败分支一致
                if (!success) markPairResult(RESULT_FAIL + text);
                stopSearch();
                // On failure the service ends here; startViaWirelessAdb is attempted only after a
                // successful pairing.
                if (!success) {
                    stopForegroundDetach();
                    stopSelf();
                    return;
                }
                // 配对成功后通过无线调试启动服务
                String token = ShizukuManager.getToken(AdbPairingService.this);
                ShizukuStarter.Result result = ShizukuManager.startViaWirelessAdb(AdbPairingService.this, token);
                // Blocks this worker thread for up to 15 s. The final notification tells the user
                // whether the service became ready or shows the starter result for a retry.
                boolean ready = ShizukuManager.waitReady(15_000L);
                Log.i(TAG, "start after pairing: " + result + ", ready=" + ready);
                String resultText = ready ? "现在可以返回 app 使用 shell 权限" : "请点「用无线调试启动服务」重试: " + result;
                postNotification(NOTIFICATION_ID, buildResultNotification(ready ? "服务已就绪" : "配对成功, 但服务未启动", resultText));
                stopForegroundDetach();
                stopSelf();
            }
        }, "yjw-adb-pair").start();
    }

    /** 配对成功: 置一次性标记并记录成功结果 */
    private void markPairDone() {
        try {
            getSharedPreferences(PREFS_PAIR, MODE_PRIVATE).edit().putBoolean(KEY_PAIR_DONE, true).apply();
            markPairResult(RESULT_SUCCESS);
        } catch (Throwable t) {
            Log.w(TAG, "mark pair done failed", t);
        }
    }

    /** 回写配对结果(success / fail:原因) */
    private void markPairResult(String result) {
        try {
            getSharedPreferences(PREFS_PAIR, MODE_PRIVATE).edit().putString(KEY_PAIR_RESULT, result).apply();
        } catch (Throwable t) {
            Log.w(TAG, "mark pair result failed", t);
        }
    }

    /** 清掉旧的配对结果 */
    public static void clearPairResult(Context context) {
        try {
            context.getSharedPreferences(PREFS_PAIR, MODE_PRIVATE).edit().remove(KEY_PAIR_RESULT).apply();
        } catch (Throwable t) {
            Log.w(TAG, "clear pair result failed", t);
        }
    }

    /** 消费一次配对结果:有则返回并清除(null=没有回写结果) */
    public static String consumePairResult(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFS_PAIR, MODE_PRIVATE);
            String result = sp.getString(KEY_PAIR_RESULT, null);
            if (result != null) sp.edit().remove(KEY_PAIR_RESULT).apply();
            return result;
        } catch (Throwable t) {
            Log.w(TAG, "consume pair result failed", t);
            return null;
        }
    }

    /** 消费一次性标记:有则清除并返回 true */
    public static boolean consumePairDone(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFS_PAIR, MODE_PRIVATE);
            if (!sp.getBoolean(KEY_PAIR_DONE, false)) return false;
            sp.edit().putBoolean(KEY_PAIR_DONE, false).apply();
            return true;
        } catch (Throwable t) {
            Log.w(TAG, "consume pair done failed", t);
            return false;
        }
    }

    /**
     * Ongoing while searching. Tapping the body opens the overlay input, the reply button sends
     * the code with port 0 so it is held until a port appears, and the stop button ends the
     * service.
     */
    private Notification buildSearchingNotification() {
        return newBuilder()
                .setContentTitle("正在搜索无线调试配对服务")
                .setContentText("请在「无线调试」页点「使用配对码配对设备」")
                .setStyle(new Notification.BigTextStyle().bigText(
                        "请在「开发者选项 - 无线调试」页里点「使用配对码配对设备」,\n配对端口出现后这里会变成「输入配对码」\n也可以现在就点「输入配对码」先填好, 端口一出现会自动配对\n此前已配对过的设备无需再配对, 直接点「用无线调试启动服务」即可"))
                .setOngoing(true)
                // 通知正文点击: 浮出配对码输入框
                .setContentIntent(PendingIntent.getService(this, REQUEST_ID_SHOW_INPUT,
                        new Intent(this, AdbPairingService.class).setAction(ACTION_SHOW_INPUT),
                        pendingIntentFlags(false)))
                .addAction(buildAction("输入配对码", replyPendingIntent(REQUEST_ID_REPLY_SEARCH, 0), remoteInput()))
                .addAction(buildAction("停止搜索", PendingIntent.getService(
                        this, REQUEST_ID_STOP, stopIntent(this), pendingIntentFlags(false)
                )))
                .build();
    }

    /**
     * Carries the discovered port in its reply intent, so a reply pairs at once without depending
     * on currentPort.
     */
    private Notification buildInputNotification(int port) {
        return newBuilder()
                .setContentTitle("已找到无线调试配对服务")
                .setContentText("点通知正文或「输入配对码」都可以填码")
                .setStyle(new Notification.BigTextStyle().bigText(
                        "点通知正文会浮出输入框(不会离开当前页面, 配对框保持有效);\n部分机型通知上的「输入配对码」按钮会被系统隐藏,\n直接在正文弹出的框里填无线调试页面上的 6 位数字即可"))
                .setOngoing(true)
                // 通知正文点击: 浮出配对码输入框
                .setContentIntent(PendingIntent.getService(this, REQUEST_ID_SHOW_INPUT,
                        new Intent(this, AdbPairingService.class).setAction(ACTION_SHOW_INPUT),
                        pendingIntentFlags(false)))
                .addAction(buildAction("输入配对码", replyPendingIntent(REQUEST_ID_REPLY, port), remoteInput()))
                .build();
    }

    /**
     * Auto-cancels and is not ongoing. Its retry reply carries port 0 and usually reaches a fresh
     * instance with no known port, so the code is held and discovery restarts.
     */
    private Notification buildFailedNotification(String title, String text) {
        return newBuilder()
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .addAction(buildAction("重新输入配对码", replyPendingIntent(REQUEST_ID_REPLY_RETRY, 0), remoteInput()))
                .build();
    }

    /**
     * Mutable flags let the system add the RemoteInput results. From API 26 a foreground-service
     * PendingIntent is used, and every ACTION_REPLY branch calls startForeground as that requires.
     */
    private PendingIntent replyPendingIntent(int requestCode, int port) {
        Intent intent = replyIntent(this, port);
        if (Build.VERSION.SDK_INT >= 26) {
            // Android 12+ RemoteInput 需可变 PendingIntent。这里仍保持显式 Intent。
            return PendingIntent.getForegroundService(this, requestCode, intent, pendingIntentFlags(true));
        }
        return PendingIntent.getService(this, requestCode, intent, pendingIntentFlags(true));
    }

    private static RemoteInput remoteInput() {
        return new RemoteInput.Builder(KEY_CODE).setLabel("配对码(6 位数字)").build();
    }

    private Notification buildWorkingNotification() {
        return newBuilder()
                .setContentTitle("正在配对…")
                .build();
    }

    private void showToast(final String text) {
        // Toast 只起辅助作用,失败也不影响主流程
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(AdbPairingService.this, text, Toast.LENGTH_LONG).show();
                } catch (Throwable t) {
                    Log.w(TAG, "show toast failed", t);
                }
            }
        });
    }

    private Notification buildResultNotification(String title, String text) {
        return newBuilder()
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .build();
    }

    private Notification.Builder newBuilder() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder
                .setSmallIcon(R.drawable.ic_shizuku)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true);
    }

    private static Notification.Action buildAction(String title, PendingIntent intent) {
        return new Notification.Action.Builder(R.drawable.ic_shizuku, title, intent)
                .build();
    }

    private static Notification.Action buildAction(String title, PendingIntent intent, RemoteInput remoteInput) {
        return new Notification.Action.Builder(R.drawable.ic_shizuku, title, intent)
                .addRemoteInput(remoteInput)
                .build();
    }

    /**
     * FLAG_MUTABLE exists only from API 31; on older releases the flags are just
     * FLAG_UPDATE_CURRENT.
     */
    private static int pendingIntentFlags(boolean mutable) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 31 && mutable) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return flags;
    }

    /**
     * Below API 26 the service is not promoted to foreground; the notification is only posted
     * under the same id.
     */
    private void startForegroundCompat(Notification notification) {
        if (Build.VERSION.SDK_INT >= 26) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            postNotification(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Removes the notification along with foreground state; used only by the explicit stop action.
     */
    private void stopForegroundCompat() {
        if (Build.VERSION.SDK_INT >= 24) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
    }

    /**
     * Leaves the last posted notification on screen after the service stops, so failure and result
     * messages stay readable.
     */
    private void stopForegroundDetach() {
        if (Build.VERSION.SDK_INT >= 24) {
            stopForeground(STOP_FOREGROUND_DETACH);
        } else {
            stopForeground(false);
        }
    }

    /**
     * A null manager skips the post silently.
     */
    private void postNotification(int id, Notification notification) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(id, notification);
        }
    }

    @Override
    public void onDestroy() {
        // Stops discovery so no port callbacks arrive after the service is gone.
        stopSearch();
        if (portLostRevert != null) {
            mainHandler.removeCallbacks(portLostRevert);
            portLostRevert = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
