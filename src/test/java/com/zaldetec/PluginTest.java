package com.zaldetec;

import static org.junit.Assert.*;

import com.Mimevex.Ones;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import javax.tools.ToolProvider;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PluginTest.ShadowJarDexLoader.class)
public class PluginTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** 只有 ART 能读 dex: 这里的 DexClassLoader 从测试编出的 jar 里取类. */
    @Implements(BaseDexClassLoader.class)
    public static class ShadowJarDexLoader {
        @RealObject BaseDexClassLoader real;

        @Implementation
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            List<String> paths = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(real, "pathList"), "getDexPaths");
            try {
                return new URLClassLoader(new URL[] { new File(paths.get(0)).toURI().toURL() }, real.getParent()).loadClass(name);
            } catch (java.net.MalformedURLException e) {
                throw new ClassNotFoundException(name);
            }
        }
    }

    @Before
    public void setUp() {
        Ones.context = RuntimeEnvironment.getApplication();
    }

    // 插件: com.zaldetec.plugin.Main(Context,String),返回参数加调用次数
    private File plugin(String fileName) throws Exception {
        File dir = tmp.newFolder();
        File src = new File(dir, "com/zaldetec/plugin.java");
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), ("package com.zaldetec; public class plugin { static int n;"
                + " public static String Main(android.content.Context c, String s) { return s + (++n); } }").getBytes());
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", System.getProperty("java.class.path"), "-d", dir.getPath(), src.getPath()));
        File jar = new File(tmp.getRoot(), fileName);
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("com/zaldetec/plugin.class"));
            out.write(Files.readAllBytes(new File(dir, "com/zaldetec/plugin.class").toPath()));
        }
        return jar;
    }

    @Test
    public void callsMainOfAPluginAndKeepsItLoaded() throws Exception {
        String apk = plugin("p.apk").getPath();
        invoke iv = new invoke();
        assertEquals("a1", iv.call(apk, "a"));
        assertEquals("b2", iv.call(apk, "b"));// 已加载,沿用同一个类
        assertEquals("", iv.mErr);
    }

    @Test
    public void belowAndroid5ANonApkFileIsCopiedToNameDotApk() throws Exception {
        ShadowBuild.setVersionRelease("4.4");
        String base = "plugin_" + tmp.getRoot().getPath().replaceAll("[^a-z]", "x");// 文件名长于所在路径
        File dat = plugin(base + ".dat");
        assertEquals("x1", new invoke().call(dat.getPath(), "x"));
        assertTrue(new File(tmp.getRoot(), base + ".apk").isFile());
    }

    @Test
    public void aFileWithoutThePluginClassReportsIt() throws Exception {
        File empty = tmp.newFile("empty.apk");
        new JarOutputStream(new FileOutputStream(empty)).close();
        invoke iv = new invoke();
        assertEquals("", iv.call(empty.getPath(), "a"));
        assertEquals("错误:apk文件无法找到类com.zaldetec.plugin", iv.mErr);
    }

    @Test
    public void nativePluginLoadsAndAnswers() throws Exception {
        File c = tmp.newFile("p.c"), so = new File(tmp.getRoot(), "libp.so");
        Files.write(c.toPath(), ("#include <jni.h>\n#include <stdio.h>\n"
                + "JNIEXPORT jstring JNICALL Java_com_zaldetec_cpp_main(JNIEnv *e, jobject o, jstring m) {\n"
                + " char out[256]; const char *s = (*e)->GetStringUTFChars(e, m, 0);\n"
                + " snprintf(out, sizeof out, \"so:%s\", s); (*e)->ReleaseStringUTFChars(e, m, s);\n"
                + " return (*e)->NewStringUTF(e, out); }\n").getBytes());
        String inc = System.getProperty("java.home") + "/include";
        int rc = -1;
        try {
            rc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-I" + inc, "-I" + inc + "/linux", "-o", so.getPath(), c.getPath())
                    .inheritIO().start().waitFor();
        } catch (java.io.IOException e) {
        }
        Assume.assumeTrue("gcc and JNI headers needed", rc == 0);

        cpp plugin = new cpp();
        assertFalse(plugin.init(tmp.getRoot() + "/none.so"));
        assertEquals("so文件路径不存在!", plugin.mErr);
        assertTrue(plugin.init(so.getPath()));
        assertEquals("so:你好", plugin.main("你好"));
    }
}
