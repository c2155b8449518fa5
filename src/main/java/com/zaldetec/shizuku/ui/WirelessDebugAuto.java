/*
 * Drives the Settings app through the app's accessibility service: finds nodes by their text
 * (Chinese or English Settings), clicks them or their clickable parent, scrolls lists, and reads
 * the pairing dialog (the "IP:port" line and the six-digit code). The accessibility service hands
 * itself in with attach when it connects and attach(null) when it goes away; without it every
 * call answers "not ready" / not found. The blocking calls belong on worker threads.
 */
package com.zaldetec.shizuku.ui;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 借助无障碍服务操作「设置」里的无线调试页面。 */
public class WirelessDebugAuto {

    static final String[] WIRELESS_DEBUGGING = {"无线调试", "Wireless debugging"};
    static final String[] USE_WIRELESS_DEBUGGING = {"使用无线调试", "Use wireless debugging"};
    static final String[] ALLOW = {"允许", "Allow"};
    static final String[] PAIR_WITH_CODE = {"使用配对码配对设备", "Pair device with pairing code"};

    private static final Pattern IP_PORT = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+:(\\d{2,5})");
    private static final Pattern CODE = Pattern.compile("^\\s*(\\d{6})\\s*$");

    private static volatile AccessibilityService sService;

    /** 无障碍服务连上时传入自身，断开时传 null */
    public static void attach(AccessibilityService service) {
        sService = service;
    }

    public static boolean isAccessibilityReady(Context context) {
        return sService != null;
    }

    /** 从开发者选项进入「无线调试」页（阻塞，最多翻 15 屏） */
    public static boolean openWirelessDebuggingPage() {
        if (waitText(1000, PAIR_WITH_CODE) || waitText(0, USE_WIRELESS_DEBUGGING)) return true;
        for (int i = 0; i < 15; i++) {
            AccessibilityNodeInfo n = find(WIRELESS_DEBUGGING);
            if (n != null && click(n)) {
                return waitText(3000, PAIR_WITH_CODE) || waitText(0, USE_WIRELESS_DEBUGGING);
            }
            if (!scrollForward()) sleep(300);
        }
        return false;
    }

    /** 配对框里 "IP:端口" 的端口，读不到返回 -1 */
    public static int findPairingPort() {
        String port = match(IP_PORT, 3000);
        return port == null ? -1 : Integer.parseInt(port);
    }

    /** 配对框里的 6 位配对码，读不到返回 null */
    static String findPairingCode(long timeoutMs) {
        return match(CODE, timeoutMs);
    }

    /** 等某段文字出现 */
    static boolean waitText(long timeoutMs, String... texts) {
        long dead = System.currentTimeMillis() + timeoutMs;
        do {
            if (find(texts) != null) return true;
            sleep(200);
        } while (System.currentTimeMillis() < dead);
        return false;
    }

    /** 等某段文字出现并点它 */
    static boolean clickText(long timeoutMs, String... texts) {
        long dead = System.currentTimeMillis() + timeoutMs;
        do {
            AccessibilityNodeInfo n = find(texts);
            if (n != null && click(n)) return true;
            sleep(200);
        } while (System.currentTimeMillis() < dead);
        return false;
    }

    private static AccessibilityNodeInfo root() {
        AccessibilityService s = sService;
        try {
            return s == null ? null : s.getRootInActiveWindow();
        } catch (Throwable t) {
            return null;
        }
    }

    private static AccessibilityNodeInfo find(String... texts) {
        return find(root(), texts);
    }

    private static AccessibilityNodeInfo find(AccessibilityNodeInfo node, String... texts) {
        if (node == null) return null;
        CharSequence t = node.getText();
        if (t != null) {
            for (String s : texts) if (s.contentEquals(t.toString().trim())) return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo hit = find(node.getChild(i), texts);
            if (hit != null) return hit;
        }
        return null;
    }

    private static String match(Pattern p, long timeoutMs) {
        long dead = System.currentTimeMillis() + timeoutMs;
        do {
            String hit = match(root(), p);
            if (hit != null) return hit;
            sleep(200);
        } while (System.currentTimeMillis() < dead);
        return null;
    }

    private static String match(AccessibilityNodeInfo node, Pattern p) {
        if (node == null) return null;
        CharSequence t = node.getText();
        if (t != null) {
            Matcher m = p.matcher(t);
            if (m.find()) return m.group(1);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            String hit = match(node.getChild(i), p);
            if (hit != null) return hit;
        }
        return null;
    }

    /** 点节点自身，不可点就往上找可点的父节点 */
    private static boolean click(AccessibilityNodeInfo n) {
        for (AccessibilityNodeInfo p = n; p != null; p = p.getParent()) {
            if (p.isClickable()) return p.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
        return false;
    }

    private static boolean scrollForward() {
        AccessibilityNodeInfo list = scrollable(root());
        return list != null && list.performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
    }

    private static AccessibilityNodeInfo scrollable(AccessibilityNodeInfo node) {
        if (node == null) return null;
        if (node.isScrollable()) return node;
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo hit = scrollable(node.getChild(i));
            if (hit != null) return hit;
        }
        return null;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
