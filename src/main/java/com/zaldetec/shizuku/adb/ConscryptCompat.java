/*
 * Exports TLS keying material from an SSLSocket by reflectively calling a static
 * exportKeyingMaterial method on whichever Conscrypt class the runtime has. exportKeyingMaterial
 * first calls ensureExemptions, which runs once per process, then tries the platform class and
 * then the bundled one. findExportMethod resolves the method by public lookup, falling back to
 * HiddenApiBypass when that library is packaged. The exemption result is cached in a static field
 * under the class lock, and it does not gate the lookups that follow.
 */
package com.zaldetec.shizuku.adb;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * {@code Conscrypt} 的运行时适配（只用 {@code exportKeyingMaterial} 一个方法）。
 *
 * <p>ADB 无线配对需要从 TLS 连接导出密钥材料派生口令，此处经反射调用 Conscrypt 的实现。
 *
 * <p>候选类按优先级：
 * <ol>
 *   <li>{@code com.android.org.conscrypt.Conscrypt} — 平台自带</li>
 *   <li>{@code org.conscrypt.Conscrypt} — 随包携带的 conscrypt</li>
 * </ol>
 * <p>{@code getMethod} 找不到时，借助 HiddenApiBypass（若已打包）取声明方法。
 */
final class ConscryptCompat {

    private static final String TAG = "YjwConscrypt";

    /** 平台自带的 Conscrypt 类。 */
    private static final String PLATFORM_CONSCRYPT = "com.android.org.conscrypt.Conscrypt";

    /** 上游 Conscrypt（随包携带时用它兜底）。 */
    private static final String UPSTREAM_CONSCRYPT = "org.conscrypt.Conscrypt";

    /** {@code HiddenApiBypass} 的类名。 */
    private static final String HIDDEN_API_BYPASS = "org.lsposed.hiddenapibypass.HiddenApiBypass";

    /** 平台 SDK 阈值：{@code SDK_INT >= 28} 才施 hiddenapi exemption。 */
    private static final int SDK_P = 28;

    /** exemption 白名单前缀：只放 {@code com.android.org.conscrypt.}。 */
    private static final String[] EXEMPT_PREFIXES = { "Lcom/android/org/conscrypt/" };

    /**
     * Three states: null means not yet attempted, and TRUE or FALSE is the cached outcome.
     * Accessed under the class lock in ensureExemptions.
     */
    private static Boolean exemptionsApplied;

    private ConscryptCompat() {
    }

    /**
     * 对平台 conscrypt 施 hiddenapi exemption（仅 {@code SDK_INT >= 28}）。<b>幂等</b>
     * （按结果记忆，失败不重试）。bypass 类未打包时记失败，继续走反射。
     */
    static synchronized void ensureExemptions() {
        if (exemptionsApplied != null) {
            return;
        }
        // Below API 28 nothing is attempted and FALSE is cached, so later calls return at once.
        if (Build.VERSION.SDK_INT < SDK_P) {
            exemptionsApplied = Boolean.FALSE;
            return;
        }
        boolean ok;
        try {
            ok = addHiddenApiExemptions(EXEMPT_PREFIXES);
        } catch (Throwable t) {
            Log.w(TAG, "addHiddenApiExemptions failed", t);
            ok = false;
        }
        // Recorded even when false, so a missing bypass class or a failed call is never retried.
        exemptionsApplied = ok;
        Log.d(TAG, "hidden api exemptions applied=" + ok);
    }

    /**
     * 用 {@code HiddenApiBypass.addHiddenApiExemptions(prefixes)} 施加 hiddenapi exemption。
     *
     * @return true 表示 exemption 生效；返回值非 Boolean 时为 false
     */
    private static boolean addHiddenApiExemptions(String[] prefixes) throws Throwable {
        // Throws ClassNotFoundException when the bypass library is absent, and ensureExemptions
        // turns that into a cached false.
        Class<?> bypass = Class.forName(HIDDEN_API_BYPASS);
        Method m = bypass.getMethod("addHiddenApiExemptions", String[].class);
        Object ok = m.invoke(null, (Object) prefixes);
        // A null or non-Boolean return counts as failure instead of failing on the cast.
        return ok instanceof Boolean && (Boolean) ok;
    }

    /**
     * 用 {@code HiddenApiBypass.getDeclaredMethods(cls)} 取类的声明方法（含 hidden api）。
     *
     * @return 方法列表；返回值非 List 时为 null
     */
    private static java.util.List<?> getDeclaredMethodsByPass(Class<?> cls) throws Throwable {
        Class<?> bypass = Class.forName(HIDDEN_API_BYPASS);
        Method gdm = bypass.getMethod("getDeclaredMethods", Class.class);
        Object m = gdm.invoke(null, (Object) cls);
        // Any non-List result becomes null, which findExportMethod treats as not found.
        return m instanceof java.util.List ? (java.util.List<?>) m : null;
    }

    /**
     * 从 TLS 连接导出密钥材料（RFC5705 TLS exporter）。
     *
     * @param socket  已完成握手的 {@link SSLSocket}
     * @param label   导出标签
     * @param length  导出长度（配对用 64 字节）
     * @return 导出的密钥材料
     * @throws AdbException 候选类都取不到 / 反射失败时抛出（携带最后一个调用失败的根因）
     */
    static byte[] exportKeyingMaterial(SSLSocket socket, String label, int length) throws AdbException {
        // Its outcome is not checked, so the lookups below run whether or not the exemption took
        // effect.
        ensureExemptions();
        // Keeps only the latest invoke failure. If classes are missing or methods are not found it
        // stays null, and the final AdbException then has no cause.
        Throwable last = null;
        // 候选顺序：平台自带优先，上游兜底
        for (String className : new String[] { PLATFORM_CONSCRYPT, UPSTREAM_CONSCRYPT }) {
            Class<?> conscrypt;
            try {
                // A missing class is not recorded in last; one of the two candidates is normally
                // absent.
                conscrypt = Class.forName(className);
            } catch (Throwable t) {
                // 类不存在，试下一个候选
                continue;
            }
            Method method = findExportMethod(conscrypt);
            if (method == null) {
                continue;
            }
            try {
                // Static method, hence the null receiver. The null byte[] passes no exporter
                // context.
                Object out = method.invoke(null, socket, label, null, length);
                // A non-byte[] result falls through to the next candidate without recording
                // anything.
                if (out instanceof byte[]) {
                    return (byte[]) out;
                }
            } catch (Throwable t) {
                Log.w(TAG, "exportKeyingMaterial via " + className + " failed", t);
                last = t;
            }
        }
        throw new AdbException("TLS exporter is unavailable", last);
    }

    /**
     * 找 {@code exportKeyingMaterial(SSLSocket, String, byte[], int)} 方法：先试 {@code getMethod}，
     * 失败再用 HiddenApiBypass 取声明方法逐个匹配签名；都找不到返回 null。
     */
    private static Method findExportMethod(Class<?> conscrypt) {
        final Class<?>[] sig = new Class<?>[] { SSLSocket.class, String.class, byte[].class, int.class };
        try {
            // getMethod sees only public methods. Any failure lands in the catch and triggers the
            // declared-method fallback.
            return conscrypt.getMethod("exportKeyingMaterial", sig);
        } catch (Throwable gm) {
            try {
                java.util.List<?> methods = getDeclaredMethodsByPass(conscrypt);
                if (methods == null) return null;
                for (Object o : methods) {
                    if (!(o instanceof Method)) continue;
                    Method m = (Method) o;
                    if (!"exportKeyingMaterial".equals(m.getName())) continue;
                    Class<?>[] p = m.getParameterTypes();
                    if (p.length != sig.length) continue;
                    boolean match = true;
                    // Parameter types are compared by Class identity in order, so only the exact
                    // (SSLSocket, String, byte[], int) overload matches.
                    for (int i = 0; i < p.length; i++) { if (p[i] != sig[i]) { match = false; break; } }
                    if (match) {
                        // Required because a method found this way may be non-public; without it
                        // invoke would throw IllegalAccessException.
                        m.setAccessible(true);
                        Log.d(TAG, "exportKeyingMaterial found in " + conscrypt.getName() + " by hiddenapibypass");
                        return m;
                    }
                }
            } catch (Throwable e) {
                Log.w(TAG, "getDeclaredMethods via hiddenapibypass failed for " + conscrypt.getName(), e);
            }
        }
        return null;
    }
}
