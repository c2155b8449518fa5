/*
 * Guides the user through granting shell access, either with an assisted flow that drives the
 * settings app through the accessibility service and a step overlay, or manually through
 * wireless-debugging pairing with a code typed into a notification, root, or an adb command copied
 * for a computer. Button handlers hand blocking work to short-lived worker threads. Those threads
 * report back only through the main-thread handler, into statusView or tip dialogs. Every route
 * that finds the service ready ends in onShizukuReady, which tries once per page to restart the
 * script service in root/shizuku mode. The assistFlow field holds the single running assisted flow
 * and is cancelled on restart, close or destroy, while resumed tells bringSelfToFront whether the
 * page is already in front.
 */
package com.zaldetec.shizuku.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.Mimevex.Ones;
import com.zaldetec.child.R;
import com.zaldetec.pro.script.plugin.execPlugin;
import com.zaldetec.pro.util.Permission;
import com.zaldetec.shizuku.ShizukuManager;
import com.zaldetec.shizuku.ShizukuShell;
import com.zaldetec.shizuku.ShizukuStarter;
import com.zaldetec.shizuku.adb.AdbPairingService;
import com.zaldetec.test.LocalScriptService;

/**
 * 启用 shell 权限的页面：
 *
 * </p><b>辅助开启</b>：借助无障碍服务和步骤浮层，带着用户走完无线调试配对。
 *
 * </p><b>手动开启</b>：打开「无线调试」页、点「使用配对码配对设备」，
 * 下拉通知栏输入配对码；也可以用 root 或电脑端 adb 命令启动服务。
 */
public class ShizukuStartActivity extends Activity {
    /**
     * Bound to the main looper so that worker threads can hand view updates, dialogs and the
     * delayed bring-to-front back to the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stays null until onCreate looks it up; until then setStatus shows a toast instead.
     */
    private TextView statusView;
    /** 当前的辅助开启流程，页面销毁或重新开始时取消。 */
    private AssistedStartFlow assistFlow;
    /**
     * Set in onResume and cleared in onPause; bringSelfToFront reads it to decide whether the page
     * must be reordered to the front.
     */
    private volatile boolean resumed;
    /** 本页只尝试一次自动切换脚本服务的运行模式。 */
    private boolean autoSwitchChecked;

    /**
     * Only builds the intent, and the caller must start it; FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context launch it.
     */
    public static Intent start(Context context) {
        return new Intent(context, ShizukuStartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before any other ShizukuManager call this page makes, including the
        // readiness checks run from onResume.
        ShizukuManager.init(this);
        setContentView(R.layout.activity_shizuku_start);
        setTitle("启用 Shell 权限");
        // Clearing the light-status-bar flag keeps the status bar icons drawn in their light color
        // on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
        View header = findViewById(R.id.ll_header);
        // The header is padded down by the status bar height, with a floor of 60 px; for example,
        // a reported 48 px becomes 60 px, while 72 px is kept.
        int top = getStatusBarHeightPx();
        if (top < 60) {
            top = 60;
        }
        header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        statusView = (TextView) findViewById(R.id.tv_status);

        // —— 辅助开启 ——
        findViewById(R.id.btn_auto).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startAssisted();
            }
        });

        // —— 打开系统的无线调试设置 ——
        findViewById(R.id.btn_wireless_settings).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openWirelessDebuggingSettings();
            }
        });

        // —— 从通知栏输入配对码 ——
        findViewById(R.id.btn_pair).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startPairingService();
            }
        });

        // —— 用无线调试启动服务 ——
        findViewById(R.id.btn_start_wireless).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startWithWirelessAdb();
            }
        });

        // —— 用 root 启动服务 ——
        findViewById(R.id.btn_start_root).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startWithRoot();
            }
        });

        // —— 电脑端那条 adb 命令 ——
        findViewById(R.id.btn_copy_adb_cmd).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                copyAdbCommand();
            }
        });

        findViewById(R.id.btn_check).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkStatus();
            }
        });

        // The root button is only enabled or disabled later, when the background root check
        // finishes.
        final Button btnStartRoot = (Button) findViewById(R.id.btn_start_root);
        // Wireless debugging pairing exists only from API 30, so below that the three wireless
        // buttons are disabled and only root, the copied adb command and the status check stay
        // usable.
        if (Build.VERSION.SDK_INT < 30) {
            findViewById(R.id.btn_wireless_settings).setEnabled(false);
            findViewById(R.id.btn_pair).setEnabled(false);
            findViewById(R.id.btn_start_wireless).setEnabled(false);
        }

        // The root probe runs on a worker thread and its result is posted back, so the button
        // keeps its layout state until the post arrives.
        new Thread(new Runnable() {
            public void run() {
                final boolean rootOk = ShizukuStarter.isRootAvailable();
                handler.post(new Runnable() {
                    public void run() {
                        btnStartRoot.setEnabled(rootOk);
                    }
                });
            }
        }, "yjw-check-root").start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The pair-done marker is consumed when read, so returning from settings shows the success
        // toast once per pairing.
        showPairDoneIfNeeded();
        // The readiness check runs off the main thread; when the service is not ready the status
        // text is left as it was, and when it is ready the one-time script-service switch is
        // attempted.
        new Thread(new Runnable() {
            public void run() {
                boolean ready = ShizukuManager.isReady();
                if (!ready) {
                    return;
                }
                postStatus("服务状态: 已就绪\n端口: " + ShizukuManager.getServerPort());
                onShizukuReady();
            }
        }, "yjw-check").start();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so a pending bringSelfToFront run sees the page as no
        // longer in front.
        resumed = false;
        super.onPause();
    }

    private void openWirelessDebuggingSettings() {
        openWirelessDebuggingSettings("已打开开发者选项, 请开启「无线调试」后再用配对码配对");
    }

    /**
     * Opens the developer settings, and only when that works does it set the given status and try
     * the accessibility-driven jump into the wireless debugging page; if no activity handles the
     * intent, the error replaces the status and nothing more happens.
     */
    private void openWirelessDebuggingSettings(String status) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        // 尽量直接滚到无线调试那一项，用 Settings 的片段参数；不同 ROM 不一定支持。
        intent.putExtra(":settings:fragment_args_key", "toggle_adb_wireless");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            setStatus(status);
        } catch (ActivityNotFoundException e) {
            setStatus("打不开开发者选项: " + e);
            return;
        }
        focusWirelessDebuggingEntry();
    }

    /**
     * 无障碍服务可用时，在后台尝试进入开发者选项里的「无线调试」页。
     */
    private void focusWirelessDebuggingEntry() {
        // Without the accessibility service there is nothing to drive, so the user is left on the
        // developer options page.
        if (!WirelessDebugAuto.isAccessibilityReady(this)) {
            return;
        }
        // Navigation happens on a worker thread, and the status changes only when
        // openWirelessDebuggingPage reports true; otherwise the earlier status stays.
        new Thread(new Runnable() {
            public void run() {
                if (WirelessDebugAuto.openWirelessDebuggingPage()) {
                    postStatus("已进入「无线调试」页, 请点「使用配对码配对设备」");
                }
            }
        }, "yjw-focus-wireless").start();
    }

    // —— 辅助开启 ——

    private void startAssisted() {
        // The preconditions are checked in order: the accessibility service first (a dialog offers
        // its settings), then the overlay permission. Only when both hold is any old flow
        // replaced.
        if (!WirelessDebugAuto.isAccessibilityReady(this)) {
            showAccessibilityDialog();
            return;
        }
        if (!AssistStepOverlay.isAvailable(this)) {
            // 步骤提示要靠悬浮窗显示在设置页上
            setStatus("「辅助开启」需要在设置页上浮出一块步骤提示，"
                    + "请先允许「显示在其他应用上层」后回来再点一次。");
            Toast.makeText(this, "请先开启悬浮窗权限", Toast.LENGTH_SHORT).show();
            Permission.checkOpenFloatingWindow(this, true);
            return;
        }
        // The previous flow is cancelled so that two flows never drive the settings pages at the
        // same time.
        if (assistFlow != null) {
            assistFlow.cancel();
        }
        // The overlay always shows 5 as the step total. onSubmitCode takes the pairing port from
        // the current flow and passes 0 when there is none, which makes startPairingWithCode fall
        // back to the intent without a port.
        assistFlow = new AssistedStartFlow(this, new AssistedStartFlow.Ui() {
            public void onStep(int index, String label, String hint, boolean auto) {
                AssistStepOverlay.setStep(index, 5, label, hint, auto);
            }
            public void onState(String status) {
                AssistStepOverlay.setState(status);
                postStatus(status);
            }
            public void onNeedCode(String status) {
                AssistStepOverlay.needCode(status);
            }
            public void onSubmitCode(String code) {
                AssistStepOverlay.codeAccepted();
                startPairingWithCode(code, assistFlow == null ? 0 : assistFlow.getPairingPort());
            }
            public void onFailed(String status) {
                AssistStepOverlay.failed(status);
                postStatus("辅助开启: " + status);
            }
        });
        setStatus("辅助开启: 跟着屏幕右上角的提示操作即可\n"
                + "能自动点的地方会自动点，需要你点的会写明点哪里");
        // The overlay is shown before the flow thread starts, so its buttons work from the first
        // step. When the flow has finished, a retry restarts the whole assisted start, and a typed
        // code is paired on a worker thread with the port looked up by
        // WirelessDebugAuto.findPairingPort.
        AssistStepOverlay.show(this, new AssistStepOverlay.Listener() {
            public void onRetry() {
                if (assistFlow != null && !assistFlow.isFinished()) {
                    assistFlow.retry();
                } else {
                    // 流程已经结束：关掉浮层，重新开始一次辅助开启
                    AssistStepOverlay.hide();
                    startAssisted();
                }
            }
            public void onManualDone() {
                if (assistFlow != null) {
                    assistFlow.manualDone();
                }
            }
            public void onCode(final String code) {
                if (assistFlow != null && !assistFlow.isFinished()) {
                    assistFlow.submitManualCode(code);
                } else {
                    AssistStepOverlay.codeAccepted();
                    new Thread(new Runnable() {
                        public void run() {
                            startPairingWithCode(code, WirelessDebugAuto.findPairingPort());
                        }
                    }, "yjw-pair-manual").start();
                }
            }
            public void onClose() {
                stopAssist("已结束辅助开启，可以按下面任意一种方式手动开启。");
            }
        });
        // The flow is a Runnable and runs on its own named thread; its progress reaches the page
        // only through the Ui callbacks above.
        new Thread(assistFlow, "yjw-assisted-start").start();
    }

    /**
     * Setting the field to null makes later overlay callbacks take their "flow finished" branches,
     * and onManualDone becomes a no-op.
     */
    private void stopAssist(String status) {
        if (assistFlow != null) {
            assistFlow.cancel();
            assistFlow = null;
        }
        AssistStepOverlay.hide();
        setStatus(status);
    }

    @Override
    protected void onDestroy() {
        // The flow is cancelled and the overlay hidden together with the page, so neither outlives
        // it.
        if (assistFlow != null) {
            assistFlow.cancel();
            assistFlow = null;
        }
        AssistStepOverlay.hide();
        super.onDestroy();
    }

    /**
     * 配对服务留下了"配对完成"标记时，回到本页就提示一次。
     */
    private void showPairDoneIfNeeded() {
        // Any Throwable from reading the marker is only logged, so it can never break onResume.
        try {
            if (!AdbPairingService.consumePairDone(this)) {
                return;
            }
            Toast.makeText(this, "无线调试权限已开启", Toast.LENGTH_SHORT).show();
            setStatus("无线调试权限已开启, 可以返回 app 使用 shell 权限了");
        } catch (Throwable e) {
            Log.w("YjwShizukuStart", "show pair done failed", e);
        }
    }

    private void openAccessibilitySettings() {
        try {
            // If Permission.startAccessibility throws, the system accessibility settings are
            // opened instead; only when that fails too does the error go to the status text.
            Permission.startAccessibility();
        } catch (Throwable e) {
            try {
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Throwable e2) {
                setStatus("打不开无障碍设置: " + e2);
            }
        }
    }

    private int getStatusBarHeightPx() {
        // Reads the framework dimen status_bar_height. When it is absent (id 0), 24 dp is
        // converted with the screen density; for example, density 3.0 gives 72 px.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }

        return (int) (24f * getResources().getDisplayMetrics().density);
    }

    private void showAccessibilityDialog() {
        // No dialog is built on a finishing activity, because showing one there fails on a window
        // that is going away.
        if (isFinishing()) {
            return;
        }
        setStatus("辅助开启需要无障碍权限, 请先开启后再点「辅助开启」");
        new AlertDialog.Builder(this)
                .setTitle("需要无障碍权限")
                .setMessage("「辅助开启」靠无障碍服务去点击系统设置页、并识别页面有没有切换。\n\n"
                        + "请到「无障碍 - 已下载的应用」里开启「二键玩模拟点击权限」, 然后回到本页再点一次。")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openAccessibilitySettings();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    // —— 配对 ——

    /** 不指定端口，用配对码直接配对。 */
    private void startPairingWithCode(String code) {
        startPairingWithCode(code, 0);
    }

    /**
     * 用现成的配对码直接配对，并轮询配对结果。
     *
     * </p>port 是配对弹窗的端口，未知时传 0。
     */
    private void startPairingWithCode(String code, int port) {
        // Any earlier stored result is cleared first, so the poller below cannot pick up a stale
        // success or failure from a previous attempt.
        AdbPairingService.clearPairResult(this);
        // A port above 0 selects the intent that carries the port; 0 (unknown) selects the one
        // without it.
        Intent intent = port > 0
                ? AdbPairingService.pairCodeIntent(this, code, port)
                : AdbPairingService.pairCodeIntent(this, code);
        try {
            // From API 26 the service has to be started as a foreground service. If starting it
            // throws, the failure is reported and no polling starts.
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Throwable e) {
            postStatus("启动配对服务失败: " + e);
            return;
        }
        // Uses postStatus because this method is also called from worker threads, for example the
        // manual-code path of the overlay.
        postStatus("已读到配对码 " + code + (port > 0 ? ", 端口 " + port : "")
                + ", 正在配对并启动服务…\n完成后本页和通知栏都会提示结果");
        pollPairResult();
    }

    /** 启动配对服务，让用户从通知栏输入配对码。 */
    private void startPairingService() {
        // The stored result is cleared before the service starts, matching startPairingWithCode,
        // so the manual poller only sees results from this attempt.
        Intent intent = AdbPairingService.startIntent(this);
        AdbPairingService.clearPairResult(this);
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Throwable e) {
            setStatus("启动配对服务失败: " + e);
            return;
        }
        // 配对码要从通知栏输入——本应用通知被关掉时就无从输入，先说明白。
        if (!isNotificationUsable()) {
            String message = "配对码要从通知栏输入, 但本应用的通知被关掉了。\n"
                    + "请到「设置 - 通知」里打开本应用的通知后重试;\n"
                    + "也可以直接用上面的「辅助开启」, 它会把输入框浮在无线调试页旁边。";
            setStatus(message);
            showTipDialog("需要打开通知", message);
            return;
        }
        // After the settings page opens, the status carries the step-by-step instructions, and
        // polling starts regardless of whether the accessibility jump succeeds.
        openWirelessDebuggingSettings("正在搜索配对服务…\n"
                + "请在「无线调试」页点「使用配对码配对设备」,\n"
                + "然后下拉通知栏点「输入配对码」, 不要离开设置页再填 6 位数字\n"
                + "(等不及也可以在搜索中就点「输入配对码」先填好)");
        // 从通知栏配对时，本页只能轮询配对服务留下的结果
        pollManualPairResult();
    }

    /**
     * Set before the poller thread starts and cleared in its finally block, so repeated taps on
     * the pair button reuse one running poller.
     */
    private volatile boolean manualPolling;

    /**
     * 从通知栏配对路线的轮询，同一时间只跑一个。
     */
    private void pollManualPairResult() {
        if (manualPolling) {
            return;
        }
        manualPolling = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 70 s for a result. A failure pushes the deadline 70 s past the
                    // failure, so the user can type another code; for example, a failure at 50 s
                    // keeps polling until about 120 s. If the deadline passes with no result, the
                    // thread ends and the status is left unchanged.
                    long deadline = System.currentTimeMillis() + 70_000L;
                    while (System.currentTimeMillis() < deadline) {
                        String result = AdbPairingService.consumePairResult(ShizukuStartActivity.this);
                        if ("success".equals(result)) {
                            // A stored "success" is followed by a wait of up to 20 s for the
                            // service itself, and only then is it reported as a full success.
                            if (ShizukuManager.waitReady(20_000L)) {
                                onPairSucceeded();
                            } else {
                                postStatus("配对成功, 但服务未启动, 请点「用无线调试启动服务」重试");
                            }
                            return;
                        }
                        // Failures are stored as "fail:" followed by the detail; the prefix is cut
                        // off, so "fail:timeout" shows as "timeout".
                        if (result != null && result.startsWith("fail:")) {
                            String detail = result.substring("fail:".length());
                            postStatus("配对失败: " + detail);
                            // 失败后重新计时，等用户再输一次配对码
                            deadline = System.currentTimeMillis() + 70_000L;
                        }
                        // Polls once a second; an interrupt ends the poller without a status
                        // change.
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                } finally {
                    manualPolling = false;
                }
            }
        }, "yjw-poll-manual").start();
    }

    /**
     * 本应用的通知（以及配对通道）是否开着；检查出错时按可用处理。
     */
    private boolean isNotificationUsable() {
        // Any exception from the check counts as usable, so a failing check never blocks the
        // pairing route.
        try {
            NotificationManager nm =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null || !nm.areNotificationsEnabled()) {
                return false;
            }
            // 单个通道被单独静默了也会让输入框哑掉
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel =
                        nm.getNotificationChannel("yjw_adb_pairing");
                return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            }
            return true;
        } catch (Throwable e) {
            Log.w("YjwShizukuStart", "check notification failed", e);
            return true;
        }
    }

    /**
     * Called from poller worker threads: the overlay gets the success text directly, the status
     * goes through the handler, and then the one-time script-service switch and the return to this
     * page follow.
     */
    private void onPairSucceeded() {
        // 本页往往被设置页压在底下，结果同时显示在浮层上
        AssistStepOverlay.done("已用无线调试启动脚本服务, 可以返回 app 使用了。");
        postStatus("服务已就绪, 可以返回 app 使用 shell 权限了");
        onShizukuReady();
        bringSelfToFront();
    }

    /**
     * 稍后收起浮层，本页不在前台时把它带回前台。
     */
    private void bringSelfToFront() {
        // The 1200 ms delay leaves the overlay's success text visible before it is hidden. Nothing
        // happens if the page has ended, and when the page is already resumed only the overlay is
        // hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPageGone()) {
                    return;
                }
                AssistStepOverlay.hide();
                if (resumed) {
                    return;
                }
                try {
                    // REORDER_TO_FRONT + SINGLE_TOP：把已有的本页调到前台，不新建副本
                    startActivity(new Intent(ShizukuStartActivity.this, ShizukuStartActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                } catch (Throwable e) {
                    Log.w("YjwShizukuStart", "bring self to front failed", e);
                }
            }
        }, 1200L);
    }

    /**
     * The assisted and manual-code route differs from the notification route in three ways: it
     * stops at the first failure, it also treats service readiness alone as success even when no
     * result is stored, and after 70 s it reports a timeout on both the overlay and the status.
     */
    private void pollPairResult() {
        new Thread(new Runnable() {
            public void run() {
                long deadline = System.currentTimeMillis() + 70_000L;
                while (System.currentTimeMillis() < deadline) {
                    String result = AdbPairingService.consumePairResult(ShizukuStartActivity.this);
                    if ("success".equals(result)) {
                        if (ShizukuManager.waitReady(20_000L)) {
                            onPairSucceeded();
                        } else {
                            AssistStepOverlay.failed("配对成功, 但服务还没起来。请回到本页点「用无线调试启动服务」。");
                            postStatus("配对成功, 但服务未启动, 请点「用无线调试启动服务」重试");
                        }
                        return;
                    }
                    if (result != null && result.startsWith("fail:")) {
                        String detail = result.substring("fail:".length());
                        // 报告失败前再看一眼服务是否已经起来
                        if (ShizukuManager.isReady()) {
                            onPairSucceeded();
                            return;
                        }
                        AssistStepOverlay.failed("配对失败: " + detail, true);
                        postStatus("配对失败: " + detail);
                        return;
                    }
                    // Catches the case where the service came up without the pairing service
                    // storing any result.
                    if (ShizukuManager.isReady()) {
                        onPairSucceeded();
                        return;
                    }
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                AssistStepOverlay.failed("等不到配对结果。请回到「无线调试」页重新点「使用配对码配对设备」后再试。");
                postStatus("等不到配对结果, 请确认无线调试页的配对框还开着后重新提交");
            }
        }, "yjw-poll-pair").start();
    }

    // —— 电脑端那条命令 ——

    private void copyAdbCommand() {
        // The command is built from the current server port and token, and "adb shell " is added
        // in front so it can be pasted as is into a computer terminal.
        int port = ShizukuManager.getServerPort();
        String token = ShizukuManager.getToken(this);
        final String command = "adb shell " + ShizukuStarter.buildStarterCommand(this, port, token);
        // Checked only after the command is built; a finishing page shows no dialog.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("电脑端 adb 命令")
                .setMessage(command)
                .setPositiveButton("复制并关闭", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        copyToClipboard(command);
                    }
                })
                .show();
    }

    private void copyToClipboard(String text) {
        // If copying throws, a long toast shows the error and the method returns before the
        // success toast and status.
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("yjw-shizuku", text));
            }
        } catch (Throwable e) {
            Toast.makeText(this, "复制失败: " + e, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, "已复制, 粘到电脑终端执行即可", Toast.LENGTH_SHORT).show();
        setStatus("已复制电脑端 adb 命令, 粘到电脑终端执行即可:\n" + text);
    }

    // —— 无线调试、root ——

    private void startWithWirelessAdb() {
        // The status is set on the main thread first; the worker then starts the service with the
        // stored token, waits up to 15 s for readiness, and reports the outcome in both the status
        // and a dialog that includes the starter's result.
        setStatus("正在通过无线调试启动服务…");
        final ShizukuStartActivity activity = this;
        new Thread(new Runnable() {
            public void run() {
                String token = ShizukuManager.getToken(activity);
                ShizukuStarter.Result result = ShizukuManager.startViaWirelessAdb(activity, token);
                boolean ready = ShizukuManager.waitReady(15_000L);
                String message = (ready ? "服务已就绪" : "服务未就绪") + "\n启动结果: " + result;
                postStatus(message);
                postDialog("用无线调试启动服务", message);
                if (ready) {
                    onShizukuReady();
                }
            }
        }, "yjw-start-adb").start();
    }

    /**
     * Same sequence as the wireless route, but the server port is passed explicitly to the root
     * starter.
     */
    private void startWithRoot() {
        setStatus("正在用 root 启动服务…");
        final ShizukuStartActivity activity = this;
        new Thread(new Runnable() {
            public void run() {
                String token = ShizukuManager.getToken(activity);
                ShizukuStarter.Result result = ShizukuStarter.startAsRoot(activity, ShizukuManager.getServerPort(), token);
                boolean ready = ShizukuManager.waitReady(15_000L);
                String message = (ready ? "服务已就绪" : "服务未就绪") + "\n启动结果: " + result;
                postStatus(message);
                postDialog("用 root 启动服务", message);
                if (ready) {
                    onShizukuReady();
                }
            }
        }, "yjw-start-root").start();
    }

    /**
     * When the service is ready, the status check also runs "id" through it and appends the
     * trimmed output; a null result leaves that line out.
     */
    private void checkStatus() {
        new Thread(new Runnable() {
            public void run() {
                boolean ready = ShizukuManager.isReady();
                StringBuilder sb = new StringBuilder();
                sb.append(ready ? "服务状态: 已就绪" : "服务状态: 未启动");
                sb.append("\n端口: ").append(ShizukuManager.getServerPort());
                if (ready) {
                    ShizukuShell.Result r = ShizukuManager.exec("id");
                    if (r != null) {
                        sb.append("\nid: ").append(r.output.trim());
                    }
                }
                postStatus(sb.toString());
                postDialog("检测状态", sb.toString());
                if (ready) {
                    onShizukuReady();
                }
            }
        }, "yjw-check").start();
    }

    /**
     * shell 权限就绪后，若主页面还在，就把脚本服务切到 root/shizuku 模式启动（每页只试一次）。
     */
    private void onShizukuReady() {
        // This check comes before claimAutoSwitch, so being skipped here does not use up the
        // page's one attempt, and a later ready event can still try.
        if (Ones.activity == null || Ones.context == null) {
            Log.w("YjwShizukuStart", "skip auto start script service: main activity is gone");
            return;
        }
        // Several threads reach this point (onResume, the pollers, the start buttons and the
        // status check), and claimAutoSwitch lets only the first of them proceed.
        if (!claimAutoSwitch()) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                // 先问脚本服务是否已经以 root/shizuku 身份启动
                String identity = null;
                try {
                    // The script service is asked over socketJson. Only a trimmed answer of
                    // exactly "true" means no switch is needed; null, an exception or any other
                    // answer leads to the switch.
                    identity = new execPlugin().socketJson("scriptServiceIsRootStart", "", false);
                } catch (Throwable e) {
                    Log.w("YjwShizukuStart", "check script service identity failed", e);
                }
                String trimmed = identity == null ? "" : identity.trim();
                Log.i("YjwShizukuStart", "script service identity=" + identity);
                if ("true".equals(trimmed)) {
                    postStatus("服务已就绪, 脚本服务已由 root/shizuku 启动, 无需切换模式");
                    return;
                }
                postStatus("已开启 shell 权限, 正在以 root/shizuku 模式启动脚本服务…\n"
                        + "脚本服务会重启, 请稍候");
                boolean ok = false;
                try {
                    // An exception from the switch is logged and treated like a false result, so
                    // the user is pointed to switch the mode manually.
                    ok = LocalScriptService.changeRootOrAccessibility(false);
                } catch (Throwable e) {
                    Log.w("YjwShizukuStart", "auto start script service failed", e);
                }
                postStatus(ok
                        ? "已用 root/shizuku 模式启动脚本服务, 可以返回 app 使用脚本服务了"
                        : "自动启动脚本服务失败, 请回到运行环境页查看当前运行模式后手动切换");
            }
        }, "yjw-auto-switch-root").start();
    }

    /**
     * Synchronized so the test and set of autoSwitchChecked is atomic when several worker threads
     * call it at once; it returns true exactly once per page instance.
     */
    private synchronized boolean claimAutoSwitch() {
        if (autoSwitchChecked) {
            return false;
        }
        autoSwitchChecked = true;
        return true;
    }

    /**
     * 页面是否已在结束或已销毁。
     */
    private boolean isPageGone() {
        // isDestroyed exists only from API 17; below that, only isFinishing decides.
        if (isFinishing()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= 17 && isDestroyed();
    }

    /**
     * Lets worker threads update the status, because setStatus touches views and must run on the
     * main thread.
     */
    private void postStatus(final String text) {
        handler.post(new Runnable() {
            public void run() {
                setStatus(text);
            }
        });
    }

    /**
     * Whether the page is gone is checked when the post runs, not when it was queued, because the
     * page may end while the worker is still busy.
     */
    private void postDialog(final String title, final String message) {
        handler.post(new Runnable() {
            public void run() {
                if (isPageGone()) {
                    // 页面已经没了，不再弹对话框
                    return;
                }
                showTipDialog(title, message);
            }
        });
    }

    private void showTipDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("关闭", null)
                .show();
    }

    /**
     * Runs on the main thread only; when statusView is null, the text goes to a short toast
     * instead.
     */
    private void setStatus(String text) {
        if (statusView == null) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            return;
        }
        statusView.setText(text);
    }
}
