/*
 * Launches the server binary shipped as libshizuku.so, passing a command line with the APK path,
 * port, token and a per-UID name. The command runs either under su in a child process, polled
 * until it exits or times out, or through an AdbClient shell on the local adbd. Both paths report
 * a Result: under su, success needs exit code 0 and no "fatal:" in the output; over adb, only the
 * missing "fatal:" counts.
 */
package com.zaldetec.shizuku;

import android.content.Context;
import android.util.Log;

import com.zaldetec.shizuku.adb.AdbClient;
import com.zaldetec.shizuku.adb.AdbKey;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 启动 Shizuku 服务端：执行 nativeLibraryDir 下的 libshizuku.so starter。<br>
 * 两种启动方式：<br>
 * 1. su -c：需要 root；<br>
 * 2. 无线 adb 调试：使用 {@link AdbKey} 连接本机 adbd，通过 shell 执行 starter 命令。<br>
 */
public class ShizukuStarter {

    private static final String TAG = "YjwShizuku";

    /** so 库中的 starter 文件名 */
    private static final String NATIVE_LIB_NAME = "libshizuku.so";

    private static final int ROOT_CHECK_TIMEOUT = 3000;
    private static final int ROOT_TIMEOUT = 8000;

    /** libshizuku.so 在设备上的绝对路径 */
    public static String getStarterPath(Context c) {
        return c.getApplicationInfo().nativeLibraryDir + "/" + NATIVE_LIB_NAME;
    }

    /** 按应用 UID 区分的服务名 */
    public static String getServerName() {
        return "yjw_shizuku_" + android.os.Process.myUid();
    }

    /** 9400 + UID 取模 100，不同应用可同时运行各自的服务端 */
    public static int getServerPort() {
        // UID 10123 gives 9400 + 23 = 9423; results always fall in 9400–9499.
        return 9400 + (android.os.Process.myUid() % 100);
    }

    /**
     * Values are joined with single spaces and no quoting.
     */
    public static String buildStarterCommand(Context c, int port, String token) {
        return getStarterPath(c)
                + " --apk=" + c.getApplicationInfo().sourceDir
                + " --port=" + port
                + " --token=" + token
                + " --name=" + getServerName();
    }

    public static Result startAsRoot(Context c, int port, String token) {
        String cmd = buildStarterCommand(c, port, token);
        int[] code = new int[1];
        // su -c receives the whole starter line as one argument for its shell.
        String out = runCommand(new String[]{"su", "-c", cmd}, ROOT_TIMEOUT, code);
        Log.i(TAG, "root start exit=" + code[0] + ", out=" + out);
        // A timeout leaves code -1, so a starter still running after 8 s counts as a failure.
        return new Result(code[0] == 0 && !out.contains("fatal:"), out);
    }

    /** 通过 ADB 拉起服务端（不可用时返回 success=false） {@link #startViaAdb(Context, int, AdbKey)} */
    public static Result startViaAdb(Context c, int adbPort, AdbKey adb) {
        // Uses this app's server port and the token stored by ShizukuManager.
        return startViaAdb(c, adbPort, adb, getServerPort(), ShizukuManager.getToken(c));
    }

    /** 通过 ADB 拉起服务端（不可用时返回 success=false），使用 AdbKey 连接本机 adbd {@link #startViaAdb(Context, int, AdbKey, int, String)} */
    public static Result startViaAdb(Context c, int adbPort, AdbKey adb, int port, String token) {
        String cmd = buildStarterCommand(c, port, token);
        final StringBuilder out = new StringBuilder();
        AdbClient client = null;
        try {
            client = new AdbClient("127.0.0.1", adbPort, adb);
            client.connect();
            client.shellCommand(cmd, new AdbClient.OutputListener() {
                @Override
                public void onOutput(byte[] bytes) {
                    out.append(new String(bytes));
                }
            });
            String s = out.toString();
            Log.i(TAG, "adb start output=" + s);
            // No exit code is available on this path, so success rests only on the collected
            // output lacking "fatal:".
            return new Result(!s.contains("fatal:"), s.trim());
        } catch (Throwable t) {
            Log.w(TAG, "adb start failed", t);
            // Output collected before the failure is kept after the exception text.
            return new Result(false, t + "\n" + out);
        } finally {
            // The adb connection is closed on every path, including a failed connect.
            if (client != null) client.close();
        }
    }

    /** 探测当前设备上是否可用 root {@link #isRootAvailable()} */
    public static boolean isRootAvailable() {
        int[] code = new int[1];
        String out = runCommand(new String[]{"su", "-c", "id"}, ROOT_CHECK_TIMEOUT, code);
        // Needs both exit code 0 and "uid=0" in id's output; a denied su or a 3 s timeout gives
        // false.
        return code[0] == 0 && out.contains("uid=0");
    }

    /** 启动进程，收集合并输出与退出码。<br>
     * 输出线程与等待逻辑分离：超时后不会无限阻塞在读输出上。 {@link #runCommand(String[], long, int[])} */
    private static String runCommand(String[] cmd, long timeoutMs, int[] outCode) {
        Process p = null;
        final StringBuilder all = new StringBuilder();
        final StringBuilder err = new StringBuilder();
        try {
            // Each stream is drained on its own thread, so a process writing a lot cannot fill a
            // pipe and stall while this thread polls for exit.
            p = Runtime.getRuntime().exec(cmd);
            Thread tOut = readInBackground(p.getInputStream(), all);
            Thread tErr = readInBackground(p.getErrorStream(), err);
            int code = -1;
            long dead = System.currentTimeMillis() + timeoutMs;
            // Polls every 20 ms until exitValue succeeds or the deadline passes; on timeout or
            // interrupt the code stays -1.
            while (true) {
                Integer v = pollExit(p);
                if (v != null) {
                    code = v;
                    break;
                }
                if (System.currentTimeMillis() > dead) {
                    /* 命令里可能带有 token，写日志前遮掉 */
                    Log.w(TAG, "command timeout: " + cmd[cmd.length - 1].replaceAll("--token=\\S+", "--token=***"));
                    break;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            /* 注意：进程退出瞬间读线程可能还有新数据，短暂 join 吸干缓冲 */
            joinQuietly(tOut);
            joinQuietly(tErr);
            outCode[0] = code;
            // Standard output comes before the error output rather than interleaved, and the
            // result is trimmed.
            return (all.toString() + err.toString()).trim();
        } catch (Throwable t) {
            outCode[0] = -1;
            return t.toString();
        } finally {
            // destroy also runs after a normal exit; after a timeout it ends the process that is
            // still running.
            if (p != null) p.destroy();
        }
    }

    /** 查看进程是否退出（没退出返回 null） */
    private static Integer pollExit(Process p) {
        try {
            // exitValue throws IllegalThreadStateException while the process runs, which becomes
            // null here.
            return p.exitValue();
        } catch (IllegalThreadStateException e) {
            return null; // still running
        }
    }

    /** 非阻塞读取输出 */
    private static Thread readInBackground(final InputStream in, final StringBuilder buffer) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                char[] buf = new char[1024];
                int n;
                try {
                    InputStreamReader reader = new InputStreamReader(in);
                    // read returns -1 at end of stream, ending the loop; errors from the stream of
                    // a destroyed process just end the thread.
                    while ((n = reader.read(buf)) > 0) {
                        // Appends happen under the buffer's lock, so they are atomic.
                        synchronized (buffer) {
                            buffer.append(new String(buf, 0, n));
                        }
                    }
                } catch (Throwable ignore) {
                }
            }
        }, "yjw-starter-reader");
        // Daemon, so a reader stuck on an open pipe does not keep the process alive.
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void joinQuietly(Thread t) {
        if (t == null) return;
        try {
            // Waits at most 300 ms per reader, so runCommand returns even if a reader is still
            // blocked.
            t.join(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static final class Result {
        /** 是否启动成功 */
        public final boolean success;
        /** 输出内容：starter 输出，或异常信息 */
        public final String output;

        Result(boolean success, String output) {
            this.success = success;
            this.output = output;
        }

        @Override
        public String toString() {
            // The output is included only for failures.
            return success ? "成功" : "失败: " + output;
        }
    }
}
