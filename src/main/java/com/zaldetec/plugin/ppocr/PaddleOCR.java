/*
 * Wraps an OCR engine whose methods are Kotlin suspend functions, so that plain Java callers can
 * run them as blocking calls through callSuspend. Before the first engine is built, create checks
 * the three model files and runs ensureNativeLibs once per process. That step copies the native
 * libraries from nativeLibDir into an app-private directory and loads them from there. The ONNX
 * Runtime JNI bridge is loaded last, after its directory has been injected by reflection into
 * class loader native search paths. A static layer keeps one instance per model directory under
 * INSTANCE_LOCK and turns results into a JSON array of rectangles, returning error strings instead
 * of throwing. The static nativeLibDir and opencvLibPath fields are set by testRecognize and
 * paddleOCRInit and are read later during loading, so they must be set before create runs.
 */
package com.zaldetec.plugin.ppocr;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.brirerex.ocr.model.OCRResult;
import com.brirerex.ocr.model.OCRRunResult;
import com.zaldetec.Util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PP-OCRv6 Android 识别入口。
 *
 * <p>运行时在应用私有目录新建 {@code app_ppocr_native} 目录，把
 * {@code nativeLibDir} 下的动态库复制进去，再用 {@code System.load} 加载。
 *
 * <p>模型与动态库位于独立目录，不在 APK 内：
 * <ul>
 *   <li>{@code <nativeLibDir>/<abi>/*.so} — 按 ABI 分目录的动态库
 *       （armeabi-v7a 对应目录名 arm），运行时复制到应用私有目录 {@code app_ppocr_native} 再加载。</li>
 *   <li>{@code <modelDir>/det/inference.onnx} — 文本检测模型</li>
 *   <li>{@code <modelDir>/rec/inference.onnx} — 文本识别模型</li>
 *   <li>{@code <modelDir>/rec/inference.yml}  — 识别字典 / 配置</li>
 * </ul>
 * <p>动态库解析顺序：先按 {@link #activeAbis()} 在 {@code <abi>/} 子目录查找，
 * 找不到再回退到 {@code nativeLibDir} 平铺。
 */
public class PaddleOCR {

    private static final String TAG = "PaddleOCR";
    /** 插件包名：用于非 Application 上下文下解析 app 私有数据目录。 */
    private static final String APP_PACKAGE = "com.zaldetec.child";

    /** 默认动态库目录（按 ABI 分子目录）。 */
    public static final String DEFAULT_NATIVE_LIB_DIR = "/sdcard/Pictures/lib";
    /** 默认模型目录。 */
    public static final String DEFAULT_MODEL_DIR = "/sdcard/ppocr/models";
    /**
     * These are the default file paths under DEFAULT_MODEL_DIR. paddleOCRInit does not use them;
     * it builds the same three relative paths from its own directory argument.
     */
    public static final String DEFAULT_DET_MODEL_PATH = DEFAULT_MODEL_DIR + "/det/inference.onnx";
    public static final String DEFAULT_REC_MODEL_PATH = DEFAULT_MODEL_DIR + "/rec/inference.onnx";
    public static final String DEFAULT_REC_CONFIG_PATH = DEFAULT_MODEL_DIR + "/rec/inference.yml";

    /** 需要释放到应用私有目录并优先加载的依赖库。 */
    private static final String[] DYNAMIC_LIBS = {
            "libc++_shared.so",
            "libonnxruntime.so",
            "libopencv_java4.so"
    };

    /** ORT 的 JNI 桥接库。 */
    private static final String ORT_JNI_LIB = "libonnxruntime4j_jni.so";

    /** OpenCV 库名。 */
    private static final String OPENCV_LIB = "libopencv_java4.so";

    /**
     * Guards instance and initializedModelDir. paddleOCRInit and paddleOCRRecognize both hold it,
     * so a reinit that releases the instance cannot overlap a running recognition.
     */
    private static final Object INSTANCE_LOCK = new Object();
    /**
     * Set only after loadDynamicLibs returns normally, so a failed load is attempted again on the
     * next create. It is read and written only inside the synchronized ensureNativeLibs.
     */
    private static boolean nativeLibsLoaded;
    /** 已加载的 OpenCV 库文件（目标目录内）；已映射的库文件不能覆盖，进程内也无法换用另一份。 */
    private static String loadedOpencvPath;
    /** 动态库所在目录。默认分发目录（按 ABI 分子目录）；由 testRecognize()/paddleOCRInit() 更新。 */
    private static String nativeLibDir = DEFAULT_NATIVE_LIB_DIR;
    /**
     * 用户指定的外部 OpenCV 共享库（{@code libopencv_java4.so}）路径；{@code null} 表示未指定，
     * 使用 {@link #nativeLibDir} 中分发的版本。由 {@link #paddleOCRInit(String, String, String)} 设置。
     */
    private static String opencvLibPath;
    /**
     * The singleton used by the static wrappers. It is replaced when paddleOCRInit receives
     * another model directory or finds this instance released.
     */
    private static com.zaldetec.plugin.ppocr.PaddleOCR instance;
    /** 当前单例初始化所用的 modelDir；用于判定同目录下重复调用 paddleOCRInit 可直接复用。 */
    private static String initializedModelDir;

    /**
     * Every engine call goes through callSuspend, which blocks the calling thread until the
     * suspend function completes.
     */
    private final com.brirerex.ocr.PaddleOCR engine;

    /**
     * Volatile so that a release on one thread is seen by ensureUsable on another. Once true it
     * never goes back to false, and a new instance must be created.
     */
    private volatile boolean released;

    /**
     * The constructor is private, so every instance comes from create, after the model files have
     * been checked and the native libraries loaded.
     */
    private PaddleOCR(com.brirerex.ocr.PaddleOCR engine) {
        this.engine = engine;
    }

    public static com.zaldetec.plugin.ppocr.PaddleOCR create() {
        return create(DEFAULT_DET_MODEL_PATH, DEFAULT_REC_MODEL_PATH, DEFAULT_REC_CONFIG_PATH);
    }

    /**
     * The order matters. A missing model file fails first, with a message naming which file,
     * before any library is copied; the libraries are loaded before the engine is built; the
     * engine build then blocks until the suspend create completes.
     */
    public static com.zaldetec.plugin.ppocr.PaddleOCR create(String detModelPath, String recModelPath, String recConfigPath) {
        ensureFileExists(detModelPath, "检测模型");
        ensureFileExists(recModelPath, "识别模型");
        ensureFileExists(recConfigPath, "识别配置");
        ensureNativeLibs();
        // The scope argument is unused; cont is handed to the engine as the continuation of its
        // suspend create.
        return new com.zaldetec.plugin.ppocr.PaddleOCR(
                callSuspend((scope, cont) -> com.brirerex.ocr.PaddleOCR.Companion.create(
                        detModelPath,
                        recModelPath,
                        recConfigPath,
                        cont
                ))
        );
    }

    public long getColdLoadTimeMs() {
        return engine.getColdLoadTimeMs();
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Throws IllegalStateException once released; otherwise blocks until the engine returns its
     * result.
     */
    public OCRRunResult recognize(Bitmap bitmap) {
        ensureUsable();
        return callSuspend((scope, cont) -> engine.recognize(bitmap, cont));
    }

    public OCRRunResult recognize(byte[] imageBytes) {
        return recognize(imageBytes, null);
    }

    /**
     * A null allowedChars is what allowedCharsFor yields for MODE_ALL, meaning no character
     * filter.
     */
    public OCRRunResult recognize(byte[] imageBytes, String allowedChars) {
        ensureUsable();
        return callSuspend((scope, cont) -> engine.recognize(imageBytes, allowedChars, cont));
    }

    public OCRRunResult recognizeFile(String imagePath) throws IOException {
        return recognizeFile(imagePath, null);
    }

    /**
     * Reads the whole file into memory and delegates to the byte-array overload. A missing file
     * becomes an IOException before the engine is touched.
     */
    public OCRRunResult recognizeFile(String imagePath, String allowedChars) throws IOException {
        return recognize(readFileBytes(imagePath), allowedChars);
    }

    /**
     * A second call returns at once. The flag is set before the engine release, so if that release
     * throws, the instance still counts as released and recognize rejects further calls.
     */
    public void release() {
        if (released) return;
        released = true;
        callSuspend((scope, cont) -> engine.release(cont));
    }

    private void ensureUsable() {
        if (released) {
            throw new IllegalStateException("PaddleOCR 实例已释放，请重新 create()");
        }
    }

    private static void ensureFileExists(String path, String name) {
        if (!new File(path).exists()) {
            throw new IllegalStateException(name + "文件不存在: " + path);
        }
    }

    /**
     * runBlocking with EmptyCoroutineContext runs the block on an event loop in the current thread
     * and returns its value. InterruptedException first restores the thread's interrupt flag and
     * is then wrapped. Other RuntimeExceptions are rethrown unchanged, other checked exceptions
     * are wrapped, and Errors are not caught here.
     */
    private static <T> T callSuspend(Function2<CoroutineScope, Continuation<? super T>, Object> block) {
        try {
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
        } catch (Exception e) {
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            if (e instanceof RuntimeException) throw (RuntimeException) e;
            throw new RuntimeException("OCR 任务执行失败", e);
        }
    }

    private static byte[] readFileBytes(String imagePath) throws IOException {
        File file = new File(imagePath);
        if (!file.exists()) {
            throw new IOException("图片文件不存在: " + imagePath);
        }

        try (InputStream in = new FileInputStream(file)) {
            // The initial capacity is the file length, but at least 8192. For example, a
            // 3,000-byte file starts at 8192, while a 200,000-byte file starts at 200,000, so the
            // buffer usually fills without regrowing.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(file.length(), 8192L));
            byte[] buffer = new byte[8192];
            int len;
            // Reads in 8 KiB chunks until read returns -1 at end of stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
    }

    /** 使用默认动态库目录 {@link #DEFAULT_NATIVE_LIB_DIR} 的测试入口。 */
    public static void testRecognize() {
        // Passing the default explicitly resets nativeLibDir, unlike a null argument to the
        // overload, which keeps the current value.
        testRecognize(DEFAULT_NATIVE_LIB_DIR);
    }

    /**
     * 测试入口：识别 /sdcard/Pictures/1.bmp 并把结果输出到 Logcat。
     *
     * @param nativeLibDir 动态库所在的实际目录（由用户指定，非 null/空时作为加载源目录）。
     *                     模型仍由类内固定路径（{@code /sdcard/ppocr/models/...}）提供。
     */
    public static void testRecognize(String nativeLibDir) {
        // nativeLibDir is static and persists for later create calls. A null or empty argument
        // keeps the previous value rather than restoring the default.
        if (nativeLibDir != null && nativeLibDir.length() > 0) {
            PaddleOCR.nativeLibDir = nativeLibDir;
        }
        // 必须由子线程调用：加载 / 识别模型会阻塞当前线程。
        Looper mainLooper = Looper.getMainLooper();
        // getMainLooper can be null outside a normal app process, and then the thread check is
        // skipped.
        if (mainLooper != null && Looper.myLooper() == mainLooper) {
            throw new IllegalStateException("testRecognize() 会阻塞当前线程，请在子线程调用");
        }
        final String imagePath = "/sdcard/Pictures/1.bmp";
        Log.i(TAG, "========== PP-OCRv6 测试开始: " + imagePath + " ==========");
        com.zaldetec.plugin.ppocr.PaddleOCR ocr = null;
        // After the thread check, every failure, including linkage Errors from native loading, is
        // caught and logged, so this method does not throw.
        try {
            long createStart = System.currentTimeMillis();
            ocr = com.zaldetec.plugin.ppocr.PaddleOCR.create();
            // This timing covers native library copying and loading plus engine creation; the
            // engine's own cold-load time is logged separately.
            long createConsume = System.currentTimeMillis() - createStart;
            Log.i(TAG, "创建实例耗时: " + createConsume + "ms（其中模型冷加载 "
                    + ocr.getColdLoadTimeMs() + "ms）");

            OCRRunResult result = ocr.recognizeFile(imagePath);
            Log.i(TAG, "识别到 " + result.getLineCount() + " 行文本；检测 "
                    + result.getDetectionTimeMs() + "ms，识别 " + result.getRecognitionTimeMs()
                    + "ms，总计 " + result.getTotalTimeMs() + "ms");

            List<OCRResult> lines = result.getResults();
            for (int i = 0; i < lines.size(); i++) {
                OCRResult line = lines.get(i);
                List<PointF> points = line.getBox().getPoints();
                // One log line per detected line, numbered from 1, with the box points of that
                // line.
                Log.i(TAG, String.format("第 %d 行: \"%s\"  置信度=%.3f  坐标=%s",
                        i + 1, line.getText(), line.getConfidence(), points));
            }
            if (lines.isEmpty()) {
                Log.w(TAG, "未检测到任何文本");
            }
            Log.i(TAG, "========== PP-OCRv6 测试结束 ==========");
        } catch (Throwable t) {
            Log.e(TAG, "PP-OCRv6 测试失败", t);
        } finally {
            // The instance is released even when recognition failed. ocr stays null only when
            // create itself threw.
            if (ocr != null) {
                ocr.release();
                Log.i(TAG, "已释放 OCR 实例");
            }
        }
    }

    /** 确保原生库已复制到应用私有目录并完成加载（仅执行一次）。 */
    private static synchronized void ensureNativeLibs() {
        // After the first successful load, only an external OpenCV is handled. Later changes to
        // nativeLibDir have no effect, because the base libraries are already loaded in the
        // process.
        if (nativeLibsLoaded) {
            // 已加载过：若指定了外部 OpenCV，则复制并加载它（不能换掉已加载的另一份）。
            String ext = resolveOpencvLibPath(opencvLibPath);
            // loadExternalOpencv throws if it would have to overwrite the OpenCV file that is
            // already loaded.
            if (ext != null) {
                loadExternalOpencv(resolveTargetDir(), ext);
            }
            return;
        }
        // Uses the static fields as they are at this call.
        loadDynamicLibs(nativeLibDir, opencvLibPath);
        nativeLibsLoaded = true;
    }

    /**
     * 把 {@code sourceDirPath} 下（按 ABI 分子目录，回退平铺）的 {@link #DYNAMIC_LIBS}
     * 复制到应用私有目录，并用 {@code System.load} 加载。
     *
     * <p>复制前按文件大小判定，相同则跳过复制。
     * 当 {@code opencvLibPath} 非 null/空时，跳过自带的 OpenCV，改用该外部共享库。
     */
    private static void loadDynamicLibs(String sourceDirPath, String opencvLibPath) {
        // Libraries load in DYNAMIC_LIBS order (the C++ runtime first), then an external OpenCV,
        // then the ORT JNI bridge last.
        File targetDir = resolveTargetDir();
        String externalOpencv = resolveOpencvLibPath(opencvLibPath);
        Log.i(TAG, "动态库源目录: " + sourceDirPath + "（目标: " + targetDir
                + (externalOpencv != null ? "，OpenCV 使用外部共享库: " + externalOpencv : "") + "）");

        for (String libName : DYNAMIC_LIBS) {
            // 外部 OpenCV 已在下方单独复制加载，此处跳过自带版本。
            if (externalOpencv != null && OPENCV_LIB.equals(libName)) continue;
            // Outside the try, so resolveSourceFile's IllegalStateException for a missing library
            // propagates as is.
            File sourceFile = resolveSourceFile(sourceDirPath, libName);
            File targetFile = new File(targetDir, libName);
            try {
                // Only the length is compared. For example, an existing 1,048,576-byte target with
                // a source of the same size is reused without copying.
                if (!targetFile.isFile()
                        || targetFile.length() != sourceFile.length()) {
                    long t0 = System.currentTimeMillis();
                    copyFile(sourceFile, targetFile);
                    Log.i(TAG, "动态库已复制: " + sourceFile + " -> " + targetFile
                            + "（" + (System.currentTimeMillis() - t0) + "ms）");
                }
            } catch (IOException e) {
                // Copy failures are rethrown unchecked, with the source file in the message.
                throw new IllegalStateException("动态库复制失败: " + sourceFile, e);
            }
            // The library is always loaded from the private copy, never directly from the source
            // directory.
            System.load(targetFile.getAbsolutePath());
            // Recorded so that a later external OpenCV cannot overwrite the file that is already
            // mapped.
            if (OPENCV_LIB.equals(libName)) loadedOpencvPath = targetFile.getAbsolutePath();
            Log.i(TAG, "动态库已加载: " + targetFile);
        }

        // 外部 OpenCV：复制到应用私有目录并加载。
        if (externalOpencv != null) {
            loadExternalOpencv(targetDir, externalOpencv);
        }

        // ORT JNI 桥接库单独复制到 targetDir 并加载。
        ensureOrtJniLibrary(targetDir);
    }

    /** 把外部 OpenCV 共享库复制到 {@code targetDir} 并加载（自带版本已被跳过时使用）；
     *  需覆盖已加载的另一份 OpenCV 时抛异常。 */
    private static void loadExternalOpencv(File targetDir, String externalOpencv) {
        File targetFile = new File(targetDir, OPENCV_LIB);
        // 外部库已位于 targetDir 内时无需复制，直接加载。
        if (!externalOpencv.equals(targetFile.getAbsolutePath())) {
            File sourceFile = new File(externalOpencv);
            try {
                if (!targetFile.isFile() || targetFile.length() != sourceFile.length()) {
                    // A copy is needed but the target is the OpenCV already loaded. Since a mapped
                    // library cannot be replaced in this process, this fails instead of
                    // overwriting it.
                    if (targetFile.getAbsolutePath().equals(loadedOpencvPath)) {
                        throw new IllegalStateException("已加载另一份 OpenCV，需重启应用才能改用: " + sourceFile);
                    }
                    copyFile(sourceFile, targetFile);
                    Log.i(TAG, "动态库已复制（外部共享 OpenCV）: " + sourceFile + " -> " + targetFile);
                }
            } catch (IOException e) {
                throw new IllegalStateException("动态库复制失败: " + sourceFile, e);
            }
        }
        System.load(targetFile.getAbsolutePath());
        // Recorded so that later calls detect the same conflict.
        loadedOpencvPath = targetFile.getAbsolutePath();
        Log.i(TAG, "动态库已加载（外部共享）: " + externalOpencv);
    }

    /** 返回应用私有原生库目录（目录不存在时自动创建）。 */
    private static File resolveTargetDir() {
        // 优先用真实的 Application；否则按 app 私有目录约定推断路径。
        Application app = currentApplication();
        if (app != null) {
            // Context.getDir prefixes the name with "app_", which is why the fallback below uses
            // the app_ppocr_native folder name.
            return app.getDir("ppocr_native", Context.MODE_PRIVATE);
        }
        File dataDir = new File("/data/data/" + APP_PACKAGE, "app_ppocr_native");
        // && binds tighter than ||, so the fallback is taken when the directory is missing and
        // cannot be created, or when it exists but is not writable.
        if (!dataDir.isDirectory() && !dataDir.mkdirs() || !dataDir.canWrite()) {
            // 回退到 /data/local/tmp。
            File tmpDir = new File("/data/local/tmp/ppocr_native");
            // The same test is applied to the temporary directory. If both are unusable, an
            // exception lists both paths.
            if (!tmpDir.isDirectory() && !tmpDir.mkdirs() || !tmpDir.canWrite()) {
                throw new IllegalStateException("无法创建动态库目标目录（" + dataDir + " 与 " + tmpDir + " 均不可用）");
            }
            return tmpDir;
        }
        return dataDir;
    }

    /** 在 {@code sourceDirPath} 下查找（按 ABI 分子目录，回退平铺）指定动态库，未找到抛异常。 */
    private static File resolveSourceFile(String sourceDirPath, String libName) {
        // 按 ABI 子目录查找：sourceDirPath/<abi>/<lib>，armeabi-v7a→arm。
        for (String abi : activeAbis()) {
            // ABIs are tried in preference order and the first existing file wins. For example,
            // armeabi-v7a maps to <dir>/arm/<lib>, while arm64-v8a maps to <dir>/arm64-v8a/<lib>.
            File abiFile = new File(new File(sourceDirPath, dirNameForAbi(abi)), libName);
            if (abiFile.isFile()) return abiFile;
        }
        // 回退平铺：sourceDirPath/<lib>。
        File sourceFile = new File(sourceDirPath, libName);
        if (!sourceFile.isFile()) {
            throw new IllegalStateException("动态库不存在: "
                    + sourceDirPath + "/<abi>/" + libName);
        }
        return sourceFile;
    }

    /** Android ABI 名 → 目录名（32 位 ARM 的 ABI 名是 armeabi-v7a，目录名为 arm）。 */
    private static String dirNameForAbi(String abi) {
        // Only armeabi-v7a is renamed; every other ABI name is used as the directory name.
        return "armeabi-v7a".equals(abi) ? "arm" : abi;
    }

    /**
     * 解析外部 OpenCV 共享库（libopencv_java4.so）的绝对路径。
     * 支持直接传 .so 文件路径，或传目录（在其中查找 {@link #OPENCV_LIB}）。
     * {@code opencvLibPath} 为 null/空时返回 null，表示使用自带版本。
     */
    private static String resolveOpencvLibPath(String opencvLibPath) {
        // Null or empty means the bundled OpenCV is used.
        if (opencvLibPath == null || opencvLibPath.length() == 0) return null;
        File f = new File(opencvLibPath);
        if (f.isDirectory()) {
            // A directory is searched with the same ABI-subdirectory-then-flat rule and throws if
            // the library is absent. A file path is returned unchanged even if it does not exist,
            // so a missing file only fails later when it is copied.
            f = resolveSourceFile(f.getAbsolutePath(), OPENCV_LIB);
        }
        return f.getAbsolutePath();
    }

    /**
     * 确保 ORT JNI 桥接库已复制到 {@code targetDir} 并完成加载。
     *
     * <ol>
     *   <li>从外部 {@link #nativeLibDir} 复制 {@code libonnxruntime4j_jni.so} 到
     *       {@code targetDir}，并自检大小一致。</li>
     *   <li>把 {@code targetDir} 通过反射注入相关 {@link ClassLoader} 的 native 库搜索路径。</li>
     *   <li>用 {@code loader.findLibrary("onnxruntime4j_jni")} 自检并记录结果。</li>
     *   <li>{@code System.loadLibrary("onnxruntime4j_jni")}；
     *       失败时用绝对路径 {@code System.load} 兜底；仍失败则抛异常。</li>
     * </ol>
     */
    private static void ensureOrtJniLibrary(File targetDir) {
        // The list includes this class's loader and, when different, the loader of the ONNX
        // Runtime class.
        List<ClassLoader> loaders = ortClassLoaders();
        // 1) 先复制 .so 到 targetDir，下面的 findLibrary 才能查到。
        File lib = copyOrtJniLibrary(targetDir);
        if (lib == null || !lib.isFile()) {
            throw new IllegalStateException("无法从外部目录复制 "
                    + ORT_JNI_LIB + " 到 " + targetDir
                    + "（源目录=" + nativeLibDir + "，abis=" + Arrays.toString(activeAbis())
                    + "，支持 <源目录>/<abi>/" + ORT_JNI_LIB + " 或平铺布局）");
        }
        // 2) 注入 targetDir 到全部 ClassLoader 的搜索路径。
        for (ClassLoader loader : loaders) {
            // Injected into every collected loader, because loadLibrary searches through the
            // caller's class loader.
            addNativeLibraryPath(loader, targetDir);
        }
        // 3) findLibrary 自检 + System.loadLibrary 加载。
        for (ClassLoader loader : loaders) {
            // A diagnostic only: the result is logged and does not change what happens next.
            Log.i(TAG, "findLibrary 自检[" + loader + "] -> "
                    + findLibraryPath(loader, "onnxruntime4j_jni"));
        }
        try {
            System.loadLibrary("onnxruntime4j_jni");
            Log.i(TAG, "ORT 桥接库已加载: " + lib);
        } catch (UnsatisfiedLinkError e) {
            // 注入后仍失败：用绝对路径兜底。
            Log.w(TAG, "注入后 System.loadLibrary 仍失败，改用绝对路径加载: " + e.getMessage());
            try {
                // Fallback by absolute path, which does not depend on any loader search path.
                System.load(lib.getAbsolutePath());
                Log.i(TAG, "ORT 桥接库已按绝对路径加载: " + lib);
            } catch (UnsatisfiedLinkError e2) {
                // Both attempts failed; the last linkage error is kept as the cause.
                throw new IllegalStateException("无法加载 " + ORT_JNI_LIB + "（" + lib
                        + "，搜索路径注入与绝对路径加载均失败）", e2);
            }
        }
    }

    /**
     * 返回需要注入 native 搜索路径的全部 {@link ClassLoader}：
     * <ol>
     *   <li>本类的类加载器；</li>
     *   <li>{@code ai.onnxruntime.OnnxRuntime} 自身的 ClassLoader（与前者不同时）。</li>
     * </ol>
     */
    private static List<ClassLoader> ortClassLoaders() {
        List<ClassLoader> loaders = new ArrayList<>();
        ClassLoader self = PaddleOCR.class.getClassLoader();
        if (self != null) {
            loaders.add(self);
        }
        // 查找 OnnxRuntime 类（不触发类初始化），取其 ClassLoader；找不到则仅用本类 ClassLoader。
        try {
            // initialize=false keeps the ONNX Runtime class's static initializer from running
            // here. With a null self, forName uses the bootstrap loader.
            Class<?> ortClass = Class.forName("ai.onnxruntime.OnnxRuntime", false, self);
            ClassLoader ortLoader = ortClass.getClassLoader();
            // Compared by identity, so the same loader is not added twice.
            if (ortLoader != null && !containsIdentity(loaders, ortLoader)) {
                loaders.add(ortLoader);
            }
        } catch (Throwable t) {
            Log.w(TAG, "解析 ai.onnxruntime.OnnxRuntime 的 ClassLoader 失败（仅用本类 ClassLoader）: " + t);
        }
        return loaders;
    }

    private static boolean containsIdentity(List<ClassLoader> loaders, ClassLoader target) {
        for (ClassLoader l : loaders) {
            if (l == target) return true;
        }
        return false;
    }

    /** 用 {@code loader.findLibrary(name)} 自检是否已能定位指定 native 库。返回实际命中路径，null=未命中，异常时返回异常描述。 */
    private static String findLibraryPath(ClassLoader loader, String libName) {
        if (loader == null) return null;
        try {
            // findLibrary is protected on ClassLoader, so it is reached by reflection with
            // setAccessible.
            Method m = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
            m.setAccessible(true);
            return (String) m.invoke(loader, libName);
        } catch (Throwable t) {
            // Errors become text instead of exceptions, because the value is only logged.
            return "findLibrary 自检异常: " + t;
        }
    }

    /** 从外部目录复制 ORT JNI 桥接库到 targetDir；返回目标文件，失败返回 null。 */
    private static File copyOrtJniLibrary(File targetDir) {
        File target = new File(targetDir, ORT_JNI_LIB);
        try {
            // Reads the static nativeLibDir directly. That is the same directory loadDynamicLibs
            // received, since ensureNativeLibs passes it.
            File source = resolveSourceFile(nativeLibDir, ORT_JNI_LIB);
            // Same length-only skip rule as the other libraries.
            if (!target.isFile() || target.length() != source.length()) {
                copyFile(source, target);
                Log.i(TAG, "ORT 桥接库已复制: " + source + " -> " + target + "（" + target.length() + " 字节）");
            } else {
                Log.i(TAG, "ORT 桥接库已存在，跳过复制: " + target + "（" + target.length() + " 字节）");
            }
            // 自检：复制后大小必须与源一致，保证加载的是完整的 .so。
            if (target.isFile() && target.length() == source.length()) {
                return target;
            }
            Log.e(TAG, "ORT 桥接库复制后校验失败: " + target + "（期望 " + source.length()
                    + "，实际 " + (target.isFile() ? target.length() : -1) + "）");
            return null;
        } catch (Throwable t) {
            Log.e(TAG, "从外部目录复制 " + ORT_JNI_LIB + " 失败（源目录="
                    + nativeLibDir + "，abis=" + Arrays.toString(activeAbis()) + "）: " + t);
            return null;
        }
    }

    /**
     * 把 {@code dir} 加入到给定 ClassLoader 的 native 库搜索路径。
     *
     * <p>依次尝试：
     * <ol>
     *   <li>{@code DexPathList.nativeLibraryDirectories}（{@code List<File> / File[]}）前插。</li>
     *   <li>{@code DexPathList.addNativePath}、{@code BaseDexClassLoader.addNativePath(Collection)}，
     *       最后反射前插 {@code nativeLibraryPathElements}。</li>
     * </ol>
     */
    private static void addNativeLibraryPath(ClassLoader loader, File dir) {
        if (loader == null) {
            Log.e(TAG, "ClassLoader 为 null，无法注入 native 搜索路径: " + dir);
            return;
        }
        String dirPath = dir.getAbsolutePath();

        Object pathList = null;
        try {
            // If the loader is not a BaseDexClassLoader, the field read throws and pathList stays
            // null, leaving only the loader-level attempt.
            Class<?> bootClass = Class.forName("dalvik.system.BaseDexClassLoader");
            Field pathListField = bootClass.getDeclaredField("pathList");
            pathListField.setAccessible(true);
            pathList = pathListField.get(loader);
        } catch (Throwable t) {
            Log.w(TAG, "读取 BaseDexClassLoader.pathList 失败: " + t);
        }

        // 两种机制都尝试，不因前一种成功而跳过后一种。
        boolean dirsInjected = injectNativeLibraryDirectories(pathList, dir, dirPath);
        boolean addNativePathInjected = injectNativeLibraryPathElements(loader, pathList, dir, dirPath);

        if (dirsInjected || addNativePathInjected) {
            Log.i(TAG, "native 搜索路径注入完成: " + dirPath
                    + "（nativeLibraryDirectories=" + dirsInjected
                    + ", nativeLibraryPathElements=" + addNativePathInjected + "）");
        } else {
            Log.e(TAG, "native 搜索路径注入全部失败，ClassLoader 仍无法命中 " + dir);
        }
    }

    /** 把 {@code dir} 置入 {@code DexPathList.nativeLibraryDirectories} 的最前面（去重）。
     *  支持 {@code List<File>} 与 {@code File[]} 两种字段类型。 */
    private static boolean injectNativeLibraryDirectories(Object pathList, File dir, String dirPath) {
        if (pathList == null) return false;
        try {
            Field field = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
            field.setAccessible(true);
            Object dirs = field.get(pathList);
            // contains compares File paths, and inserting at index 0 puts dir ahead of the
            // existing directories. If the list cannot be modified, the add throws and this
            // returns false.
            if (dirs instanceof List) {
                @SuppressWarnings("unchecked")
                List<File> list = (List<File>) dirs;
                if (!list.contains(dir)) {
                    list.add(0, dir);
                }
                return true;
            }
            if (dirs != null && dirs.getClass() == File[].class) {
                // The field holds an array, so a new array one longer is built and written back.
                // For example, [a, b] becomes [dir, a, b].
                File[] old = (File[]) dirs;
                for (File d : old) {
                    if (dir.equals(d)) return true; // 已存在，视作注入成功
                }
                File[] merged = new File[old.length + 1];
                merged[0] = dir;
                System.arraycopy(old, 0, merged, 1, old.length);
                field.set(pathList, merged);
                return true;
            }
            // Any other field type, or null, is logged and reported as failure.
            Log.w(TAG, "nativeLibraryDirectories 类型不支持: "
                    + (dirs == null ? "null" : dirs.getClass().getName()));
        } catch (Throwable t) {
            Log.w(TAG, "注入 nativeLibraryDirectories 失败: " + t);
        }
        return false;
    }

    /** 先试 {@code DexPathList.addNativePath(Collection / String)}，再试
     *  {@code BaseDexClassLoader.addNativePath(Collection)}，最后回退反射前插 {@code nativeLibraryPathElements}。 */
    private static boolean injectNativeLibraryPathElements(ClassLoader loader, Object pathList,
                                                          File dir, String dirPath) {
        // The Collection overload is tried first, then the String overload; the first one that
        // succeeds ends the method.
        if (pathList != null) {
            try {
                Method m = pathList.getClass()
                        .getDeclaredMethod("addNativePath", Collection.class);
                m.setAccessible(true);
                m.invoke(pathList, Collections.singletonList(dirPath));
                return true;
            } catch (Throwable t) {
                Log.w(TAG, "DexPathList.addNativePath(Collection) 不可用: " + t);
                // 再试 addNativePath(String) 单字符串重载。
                try {
                    Method m = pathList.getClass()
                            .getDeclaredMethod("addNativePath", String.class);
                    m.setAccessible(true);
                    m.invoke(pathList, dirPath);
                    return true;
                } catch (Throwable t2) {
                    Log.w(TAG, "DexPathList.addNativePath(String) 不可用: " + t2);
                }
            }
        }

        // 兜底：BaseDexClassLoader.addNativePath(Collection)。
        try {
            // Reached when pathList is null or both DexPathList overloads failed; the loader
            // itself receives the path.
            Method m = Class.forName("dalvik.system.BaseDexClassLoader")
                    .getDeclaredMethod("addNativePath", Collection.class);
            m.setAccessible(true);
            m.invoke(loader, Collections.singletonList(dirPath));
            return true;
        } catch (Throwable t) {
            Log.w(TAG, "BaseDexClassLoader.addNativePath(Collection) 不可用: " + t);
        }

        // 最后兜底：反射前插到 nativeLibraryPathElements。
        if (pathList != null) {
            try {
                // The last resort builds the element by hand and puts it first, the same way as
                // the array case above.
                Field f = pathList.getClass().getDeclaredField("nativeLibraryPathElements");
                f.setAccessible(true);
                Object old = f.get(pathList);
                int len = Array.getLength(old);
                // Using the existing array's component type means the element class does not need
                // to be named here.
                Class<?> elemCls = old.getClass().getComponentType();
                Object elem = newNativeLibraryElement(elemCls, dir);
                Object arr = Array.newInstance(elemCls, len + 1);
                Array.set(arr, 0, elem);
                // Existing elements shift one slot right, behind the new element.
                for (int i = 0; i < len; i++) Array.set(arr, i + 1, Array.get(old, i));
                f.set(pathList, arr);
                return true;
            } catch (Throwable t) {
                Log.w(TAG, "手动前插 nativeLibraryPathElements 失败: " + t);
            }
        }
        return false;
    }

    /** 构造一个 native 库路径元素，兼容 {@code (File)} 与 {@code (File, boolean, File, DexFile)} 两种构造。 */
    private static Object newNativeLibraryElement(Class<?> elemCls, File dir) throws Exception {
        // The single-File constructor is tried first. Only NoSuchMethodException switches to the
        // four-argument form; other exceptions go to the caller's catch.
        try {
            Constructor<?> ctor = elemCls.getDeclaredConstructor(File.class);
            ctor.setAccessible(true);
            return ctor.newInstance(dir);
        } catch (NoSuchMethodException e) {
            Class<?> dexFileCls = Class.forName("dalvik.system.DexFile");
            Constructor<?> ctor = elemCls.getDeclaredConstructor(
                    File.class, boolean.class, File.class, dexFileCls);
            ctor.setAccessible(true);
            // The new element is built as a directory entry (true) with no zip file and no dex
            // file.
            return ctor.newInstance(dir, true, null, null);
        }
    }

    /**
     * 当前进程可用的 ABI 优先列表。
     * 64 位进程取 {@code SUPPORTED_64_BIT_ABIS}，32 位取 {@code SUPPORTED_32_BIT_ABIS}；
     * 为空时回退 {@code SUPPORTED_ABIS}。
     */
    private static String[] activeAbis() {
        // For example, a 64-bit process reads SUPPORTED_64_BIT_ABIS. If the chosen list is empty,
        // the combined SUPPORTED_ABIS list is used instead.
        String[] abis = android.os.Process.is64Bit()
                ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS;
        if (abis.length > 0) return abis;
        return Build.SUPPORTED_ABIS;
    }

    /** 通过反射获取当前进程的 Application（可能为 null）。 */
    private static Application currentApplication() {
        try {
            // Every failure is swallowed. If both lookups give null, resolveTargetDir falls back
            // to building the path from APP_PACKAGE.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method m = activityThread.getDeclaredMethod("currentApplication");
            m.setAccessible(true);
            Application app = (Application) m.invoke(null);
            // A null result here falls through to the second lookup instead of returning.
            if (app != null) return app;
        } catch (Throwable ignore) {
        }
        try {
            Class<?> appGlobals = Class.forName("android.app.AppGlobals");
            Method m = appGlobals.getDeclaredMethod("getInitialApplication");
            m.setAccessible(true);
            return (Application) m.invoke(null);
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * FileOutputStream truncates the target before writing. A copy cut short usually leaves a
     * length that differs from the source, so the next length check copies it again.
     */
    private static void copyFile(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    // ==================== 静态单例包装 ====================

    /** 无识别参数：直接识别全部文字（等价 mode=0）。 */
    public static final int MODE_ALL = 0;
    /** 仅识别 0-9 和小数点。 */
    public static final int MODE_DIGIT = 1;
    /** 仅识别 0-9、大小写字母和小数点。 */
    public static final int MODE_DIGIT_LETTER = 2;

    /**
     * Passed to the engine as allowedChars by allowedCharsFor for MODE_DIGIT.
     */
    private static final String DIGIT_CHARS = "0123456789.";
    private static final String DIGIT_LETTER_CHARS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz.";

    /**
     * 初始化 OCR 单例：直接加载指定实际路径。已初始化且 modelDir 不变时无操作立即返回；
     * modelDir 变化则释放旧实例后按新目录重新创建。
     *
     * @param nativeLibDir 动态库所在的实际目录（如 {@code /sdcard/Pictures/lib}）；
     *                     null/空时沿用当前目录（默认 {@link #DEFAULT_NATIVE_LIB_DIR}）。
     * @param modelDir     模型目录（含 det/、rec/ 子目录）；null/空时用默认 {@link #DEFAULT_MODEL_DIR}。
     * @return 空串=成功；非空=错误信息。
     */
    public static String paddleOCRInit(String nativeLibDir, String modelDir) {
        // A null OpenCV path selects the OpenCV shipped in the native library directory.
        return paddleOCRInit(nativeLibDir, modelDir, null);
    }

    /**
     * 初始化 OCR 单例：直接加载指定实际路径。已初始化且 modelDir 不变时无操作立即返回；
     * modelDir 变化则释放旧实例后按新目录重新创建。
     *
     * @param nativeLibDir 动态库所在的实际目录（如 {@code /sdcard/Pictures/lib}）；
     *                     null/空时沿用当前目录（默认 {@link #DEFAULT_NATIVE_LIB_DIR}）。
     * @param modelDir     模型目录（含 det/、rec/ 子目录）；null/空时用默认 {@link #DEFAULT_MODEL_DIR}。
     * @param opencvLibPath 外部 OpenCV 共享库（{@code libopencv_java4.so}）的路径；传 null 则使用
     *                     动态库目录中分发的版本。支持文件路径或包含该库的目录路径。
     * @return 空串=成功；非空=错误信息。
     */
    public static String paddleOCRInit(String nativeLibDir, String modelDir, String opencvLibPath) {
        // 必须由子线程调用：加载模型会阻塞当前线程。
        Looper mainLooper = Looper.getMainLooper();
        // Returns an error string instead of throwing, unlike testRecognize.
        if (mainLooper != null && Looper.myLooper() == mainLooper) {
            return "paddleOCRInit() 会阻塞当前线程（加载模型），请在子线程调用";
        }
        // nativeLibDir 非 null/空时用用户指定的目录作为加载源；modelDir 为 null/空时用 DEFAULT_MODEL_DIR。
        if (nativeLibDir != null && nativeLibDir.length() > 0) {
            // These static fields change before the lock is taken, even when the existing instance
            // is then reused. opencvLibPath is always overwritten, including with null.
            PaddleOCR.nativeLibDir = nativeLibDir;
        }
        PaddleOCR.opencvLibPath = opencvLibPath;
        // Only one trailing slash is removed, so "/x/models/" matches "/x/models", while "/x//"
        // becomes "/x/".
        String dir = (modelDir != null && modelDir.length() > 0) ? modelDir : DEFAULT_MODEL_DIR;
        if (dir.endsWith("/")) dir = dir.substring(0, dir.length() - 1);
        synchronized (INSTANCE_LOCK) {
            // Same directory and a live instance: the instance is reused, and no files or
            // libraries are checked again.
            if (instance != null && !instance.isReleased() && dir.equals(initializedModelDir)) {
                return "";
            }
            // Reached for a new directory or a released instance. A failing release is logged and
            // ignored so that creation can still go ahead.
            if (instance != null) {
                if (!instance.isReleased()) {
                    try {
                        instance.release();
                    } catch (Throwable ignore) {
                        Log.w(TAG, "释放旧 OCR 实例失败", ignore);
                    }
                }
                // Cleared before create, so if create fails no stale instance remains and
                // paddleOCRRecognize reports not initialized.
                instance = null;
                initializedModelDir = null;
            }
            try {
                instance = com.zaldetec.plugin.ppocr.PaddleOCR.create(
                        dir + "/det/inference.onnx",
                        dir + "/rec/inference.onnx",
                        dir + "/rec/inference.yml");
                // Recorded only after create succeeds.
                initializedModelDir = dir;
                Log.i(TAG, "paddleOCRInit 成功: modelDir=" + dir
                        + ", nativeLibDir=" + PaddleOCR.nativeLibDir
                        + (PaddleOCR.opencvLibPath != null && PaddleOCR.opencvLibPath.length() > 0
                                ? ", opencvLibPath=" + PaddleOCR.opencvLibPath : "")
                        + "，冷加载 " + instance.getColdLoadTimeMs() + "ms");
                return "";
            } catch (Throwable t) {
                Log.e(TAG, "paddleOCRInit 失败: modelDir=" + dir + ", nativeLibDir=" + PaddleOCR.nativeLibDir , t);
                com.my.tool.log.Log.writeError( "========paddleOCRInit初始化失败！" );
                Util.writeExceptionLog( t );
                return "paddleOCRInit 失败: modelDir=" + dir + ", nativeLibDir=" + PaddleOCR.nativeLibDir;
            }
        }

    }

    /**
     * 识别指定图片文件，返回 JSON 数组字符串。默认不做字符过滤。
     */
    public static String paddleOCRRecognize(String imagePath) {
        // Delegates with MODE_ALL, so no character filter is applied.
        return paddleOCRRecognize(imagePath, MODE_ALL);
    }

    /**
     * 识别指定图片文件，返回 JSON 数组字符串。
     * <p>每个元素形如 {@code {"text":"海","pro":99,"left":350,"top":638,"width":80,"height":80}}，
     * {@code pro} 为 0-100 整数，坐标为轴对齐外接矩形；仅包含文本非空的行。
     * <p>失败时返回错误串：
     * <ul>
     *   <li>{@code "错误:请在子线程调用!"} — 主线程调用</li>
     *   <li>{@code "错误:还未初始化!"} — 未初始化</li>
     *   <li>{@code "错误:图片读取失败[路径]"}</li>
     *   <li>{@code "错误:JSON异常！"}</li>
     * </ul>
     *
     * @param mode 识别参数：{@link #MODE_ALL}(0)=全部字符、{@link #MODE_DIGIT}(1)=仅数字及点、
     *             {@link #MODE_DIGIT_LETTER}(2)=仅数字/大小写字母及点。其余值按 MODE_ALL 处理。
     */
    public static String paddleOCRRecognize(String imagePath, int mode) {
        JSONArray arr = new JSONArray();
        Looper mainLooper = Looper.getMainLooper();
        // Checked before the lock, so a main-thread caller never waits on it.
        if (mainLooper != null && Looper.myLooper() == mainLooper) {
            return "错误:请在子线程调用!";
        }
        com.zaldetec.plugin.ppocr.PaddleOCR ocr;
        OCRRunResult result;
        // 识别期间持锁：另一线程的 paddleOCRInit 换模型目录时会释放该实例。
        synchronized (INSTANCE_LOCK) {
            ocr = instance;
            if (ocr == null || ocr.isReleased()) {
                return "错误:还未初始化!";
            }
            try {
                result = ocr.recognizeFile(imagePath, allowedCharsFor(mode));
            } catch (IOException e) {
                return "错误:图片读取失败[" + imagePath + "]";
            }
        }
        // The result is already complete, so the JSON is built after the lock is released.
        try {
            List<OCRResult> list = result.getResults();
            for (int i = 0; i < list.size(); i++) {
                OCRResult line = list.get(i);
                List<PointF> pts = line.getBox().getPoints();
                // The rectangle is the min and max over the polygon points, starting from
                // ±MAX_VALUE so that the first point always replaces them. For example, (350,638),
                // (430,640), (428,718), (352,716) give left 350, top 638, width 80, height 80.
                float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
                float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
                for (int k = 0; k < pts.size(); k++) {
                    PointF p = pts.get(k);
                    if (p.x < minX) minX = p.x;
                    if (p.x > maxX) maxX = p.x;
                    if (p.y < minY) minY = p.y;
                    if (p.y > maxY) maxY = p.y;
                }
                JSONObject obj = new JSONObject();
                String text = line.getText();
                // Lines with empty text are left out of the array, although their rectangle was
                // already computed.
                if (text.length() <= 0) continue;
                obj.put("text", text);
                // Confidence is scaled to 0-100 and rounded half up: 0.987 gives 98.7 + 0.5 =
                // 99.2, which becomes 99, and 0.004 gives 0.9, which becomes 0.
                obj.put("pro", (int) (line.getConfidence() * 100 + 0.5));
                // Math.round on a float returns an int, so the coordinates are stored as JSON
                // integers.
                obj.put("left", Math.round(minX));
                obj.put("top", Math.round(minY));
                obj.put("width", Math.round(maxX - minX));
                obj.put("height", Math.round(maxY - minY));
                arr.put(obj);
            }
        } catch (JSONException e) {
            return "错误:JSON异常！";
        }
        Log.i(TAG, "paddleOCRRecognize 完成: " + imagePath + "，mode=" + mode
                + "，识别到 " + arr.length() + " 行文本");
        // No lines, or only empty ones, give "[]".
        return arr.toString();
    }

    /** 把识别参数 mode 映射为引擎的允许字符集；MODE_ALL / 其他返回 null（全部字符）。 */
    private static String allowedCharsFor(int mode) {
        // Any value other than the two filter modes, for example 5, returns null and so recognizes
        // all characters.
        if (mode == MODE_DIGIT) return DIGIT_CHARS;
        if (mode == MODE_DIGIT_LETTER) return DIGIT_LETTER_CHARS;
        return null;
    }
}
