package com.my.update;

import static org.junit.Assert.*;

import android.os.Environment;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.ftp.GbkFtpServer;
import com.sun.net.httpserver.HttpServer;
import com.zaldetec.child.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    String gc, dir, pz, packaging;
    byte[] zip;
    final Map<String, byte[]> files = new HashMap<>();//OSS服务器上的文件
    HttpServer http;

    //启动应用(ftp.txt指向本机的FTP和OSS服务器), 打包服务器上的新版本, 然后用户改了界面值并有自己的配置
    @Before
    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            byte[] b = files.get(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            try (OutputStream out = ex.getResponseBody()) {
                if (b != null) out.write(b);
            }
        });
        http.start();
        String sd = Environment.getExternalStorageDirectory().getPath();
        MyFileHoop.writeFile(sd + "/工程文件/用户配置/ftp.txt", "ftp_addr=127.0.0.1\r\nftp_name=user\r\nftp_pass=pw\r\noss_root=http://127.0.0.1:" + http.getAddress().getPort(), false);
        Robolectric.buildActivity(MainActivity.class).setup();
        gc = Ones.gcName;
        dir = Ones.scriptRootPath + "/工程文件/" + gc;
        pz = dir + "/界面/1.主窗口.pz";
        packaging = "/10001/packaging/" + gc;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes, Charset.forName("GBK"))) {
            z.putNextEntry(new ZipEntry(gc + "/界面/1.主窗口.pz"));
            z.write(Files.readAllBytes(new File(pz).toPath()));
            z.putNextEntry(new ZipEntry(gc + "/开发者.txt"));
            z.write("10001".getBytes());
            z.putNextEntry(new ZipEntry(gc + "/新功能.txt"));
            z.write("new".getBytes());
        }
        zip = bytes.toByteArray();

        MyFileHoop.writeFile(pz, MyFileHoop.readFile(pz).replace("_内容:张三┊", "_内容:李四┊"), false);
        MyFileHoop.writeFile(dir + "/用户配置/my.txt", "mine", false);
    }

    @After
    public void stop() {
        http.stop(0);
    }

    void assertUpdated() {
        assertTrue(new File(dir + "/新功能.txt").exists());
        assertEquals("mine", MyFileHoop.readFile(dir + "/用户配置/my.txt"));
        assertTrue(MyFileHoop.readFile(pz).contains("_内容:李四┊"));
        assertEquals("2", MyFileHoop.readFile(dir + "/版本号.txt"));
        assertFalse(new File(Ones.scriptRootPath + "/工程文件/" + gc + ".zip").exists());
    }

    void assertKept() {
        assertTrue(new File(dir + "/开发者.txt").exists());
        assertEquals("mine", MyFileHoop.readFile(dir + "/用户配置/my.txt"));
        assertTrue(MyFileHoop.readFile(pz).contains("_内容:李四┊"));
        assertFalse(new File(dir + "/新功能.txt").exists());
    }

    @Test
    public void ftpUpdateUnzipsTheNewVersionAndKeepsTheUsersValues() throws Exception {
        assertEquals("127.0.0.1", Ones.ftp_addr);
        GbkFtpServer server = new GbkFtpServer(21);//update.java连接21端口
        try {
            server.put(packaging + "-版本号.txt", "2".getBytes());
            server.put(packaging + "-最大版本号.txt", "1".getBytes());
            server.put(packaging + ".zip", zip);
            assertTrue(update.updateScript("10001", gc));
        } finally {
            server.stop();
        }
        assertUpdated();
        assertEquals("1", MyFileHoop.readFile(dir + "/最大版本号.txt"));
    }

    //压缩包只下载了一半, 解压失败: 原脚本连同用户的值和配置原样保留
    @Test
    public void ftpUpdateWithAPartlyDownloadedArchiveKeepsTheProject() throws Exception {
        GbkFtpServer server = new GbkFtpServer(21);
        try {
            server.put(packaging + "-版本号.txt", "2".getBytes());
            server.put(packaging + "-最大版本号.txt", "1".getBytes());
            server.put(packaging + ".zip", Arrays.copyOf(zip, zip.length / 2));
            assertFalse(update.updateScript("10001", gc));
        } finally {
            server.stop();
        }
        assertKept();
    }

    //OSS服务器来自ftp.txt的oss_root; 服务器上没有最大版本号文件(文件不存在)时照常更新
    @Test
    public void ossUpdateFromTheSettingWithoutMaxVersionFile() throws Exception {
        files.put(packaging + "-版本号.txt", "2".getBytes());
        files.put(packaging + ".zip", zip);
        assertTrue(updateOss.updateScript("10001", gc));
        assertUpdated();
    }

    @Test
    public void ossUpdateWithAPartlyDownloadedArchiveKeepsTheProject() throws Exception {
        files.put(packaging + "-版本号.txt", "2".getBytes());
        files.put(packaging + ".zip", Arrays.copyOf(zip, zip.length / 2));
        assertFalse(updateOss.updateScript("10001", gc));
        assertKept();
    }
}
