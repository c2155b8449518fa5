/*
 * The assisted start: five steps through Settings (open developer options, enter Wireless
 * debugging, switch it on, open "pair with code", read the code) done by WirelessDebugAuto where it
 * can. A step it cannot do is reported through Ui.onFailed, and the flow waits for the user: retry
 * runs the step again, manualDone moves on, submitManualCode ends the flow with the typed code.
 * The code (read or typed) goes out through Ui.onSubmitCode together with the pairing port found
 * on the dialog (getPairingPort). Runs on its own thread; cancel stops it at the next wait.
 */
package com.zaldetec.shizuku.ui;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

/** 辅助开启流程（在独立线程里运行）。 */
public class AssistedStartFlow implements Runnable {

    private static final String TAG = "YjwAssistFlow";

    public interface Ui {
        void onStep(int index, String label, String hint, boolean auto);

        void onState(String status);

        void onNeedCode(String status);

        void onSubmitCode(String code);

        void onFailed(String status);
    }

    private static final String[] LABELS = {
            "打开开发者选项", "进入「无线调试」", "开启「无线调试」", "点「使用配对码配对设备」", "读取配对码"};
    private static final String[] HINTS = {
            "在「设置 - 系统 - 开发者选项」里",
            "在开发者选项列表里找到「无线调试」并点进去",
            "打开「使用无线调试」开关, 弹窗里点「允许」",
            "点「使用配对码配对设备」, 弹出配对框",
            "配对框里的 6 位数字就是配对码"};

    /** 用户操作 */
    private static final int EVENT_NONE = 0, EVENT_RETRY = 1, EVENT_MANUAL_DONE = 2, EVENT_CODE = 3;

    private final Context context;
    private final Ui ui;
    private final Object lock = new Object();
    private int event = EVENT_NONE;
    private String manualCode;
    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile int pairingPort = -1;

    public AssistedStartFlow(Context context, Ui ui) {
        this.context = context.getApplicationContext();
        this.ui = ui;
    }

    @Override
    public void run() {
        try {
            int step = 1;
            while (step <= LABELS.length && !cancelled) {
                ui.onStep(step, LABELS[step - 1], HINTS[step - 1], true);
                if (doStep(step)) {
                    step++;
                    continue;
                }
                if (cancelled) return;
                if (step == LABELS.length) {
                    ui.onNeedCode("没读到配对码, 请把配对框里的 6 位数字填到这里");
                } else {
                    ui.onFailed(LABELS[step - 1] + " 没能自动完成: " + HINTS[step - 1]
                            + "\n手动做完后点「已完成这步」, 或点「重试」");
                }
                int ev = waitEvent();
                if (ev == EVENT_MANUAL_DONE) step++;
                else if (ev == EVENT_CODE) {
                    submit(manualCode);
                    return;
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, "assisted start failed", t);
            ui.onFailed("辅助开启出错: " + t);
        } finally {
            finished = true;
        }
    }

    private boolean doStep(int step) {
        switch (step) {
            case 1:
                ui.onState("正在打开开发者选项…");
                try {
                    context.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
                            .putExtra(":settings:fragment_args_key", "toggle_adb_wireless")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                } catch (Throwable t) {
                    return false;
                }
            case 2:
                ui.onState("正在找「无线调试」…");
                return WirelessDebugAuto.openWirelessDebuggingPage();
            case 3:
                ui.onState("正在开启「无线调试」…");
                if (WirelessDebugAuto.waitText(1000, WirelessDebugAuto.PAIR_WITH_CODE)) return true;
                WirelessDebugAuto.clickText(2000, WirelessDebugAuto.USE_WIRELESS_DEBUGGING);
                WirelessDebugAuto.clickText(3000, WirelessDebugAuto.ALLOW);
                return WirelessDebugAuto.waitText(5000, WirelessDebugAuto.PAIR_WITH_CODE);
            case 4:
                ui.onState("正在打开配对框…");
                return WirelessDebugAuto.clickText(3000, WirelessDebugAuto.PAIR_WITH_CODE);
            default:
                ui.onState("正在读取配对码…");
                pairingPort = WirelessDebugAuto.findPairingPort();
                String code = WirelessDebugAuto.findPairingCode(3000);
                if (code == null) return false;
                submit(code);
                return true;
        }
    }

    private void submit(String code) {
        if (pairingPort <= 0) pairingPort = WirelessDebugAuto.findPairingPort();
        ui.onState("已读到配对码, 正在配对…");
        ui.onSubmitCode(code);
    }

    /** 等用户操作；取消时返回 EVENT_NONE */
    private int waitEvent() throws InterruptedException {
        synchronized (lock) {
            while (event == EVENT_NONE && !cancelled) lock.wait();
            int ev = event;
            event = EVENT_NONE;
            return ev;
        }
    }

    private void post(int ev, String code) {
        synchronized (lock) {
            event = ev;
            manualCode = code;
            lock.notifyAll();
        }
    }

    public void cancel() {
        cancelled = true;
        post(EVENT_NONE, null);
    }

    public void retry() {
        post(EVENT_RETRY, null);
    }

    public void manualDone() {
        post(EVENT_MANUAL_DONE, null);
    }

    public void submitManualCode(String code) {
        post(EVENT_CODE, code);
    }

    public boolean isFinished() {
        return finished;
    }

    /** 配对框上的端口，未知时 ≤0 */
    public int getPairingPort() {
        return pairingPort;
    }
}
