package com.my.user;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Build;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.id.createID;
import com.my.init.getDevMsg;
import com.tencent.open.a.d;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    String cfg;

    @Before
    public void setUp() {
        Ones.context = RuntimeEnvironment.getApplication();
        Ones.sdFilePath = tmp.getRoot().getPath();
        cfg = Ones.sdFilePath + "/工程文件/用户配置/";
    }

    @Test
    public void deviceInstallIdAndStorage() {
        String id = createID.getID();
        assertEquals(id, createID.getID());
        assertTrue(new File(Ones.context.getFilesDir(), "installTime.it").isFile());

        assertEquals(Build.BRAND, getDevMsg.readDevMsg()[0]);
        assertTrue(getDevMsg.readDevMsgs().startsWith("手机品牌:" + Build.BRAND + "\r\n手机型号:" + Build.MODEL));

        ShadowStatFs.registerStats(tmp.getRoot(), 100, 20, 10);
        d.c info = d.c.b(tmp.getRoot());
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, info.b());
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, info.c());
    }

    @Test
    public void serverChoiceKeepsTheFormatOfItsFile() throws Exception {
        Server.saveServerMsg("一区", "二服");// 没有用户配置文件夹
        assertFalse(new File(cfg + "选择服务器.txt").exists());

        MyFileHoop.writeFile(cfg + "选择服务器.txt", "@一区#二服", false);
        Server.saveServerMsg("三区", "四服");
        assertEquals("@三区#四服", MyFileHoop.readFile(cfg + "选择服务器.txt"));
        Server.readServerMsg();
        assertEquals("三区", Server.daqu);
        assertEquals("四服", Server.fuwuqi);

        MyFileHoop.delFile(cfg + "选择服务器.txt");
        Server.saveServerMsg("五区", "六服");
        assertEquals("五区 六服", MyFileHoop.readFile(cfg + "选择服务器.txt"));
    }

    @Test
    public void projectNameSkipsBomAndUserNeedsTwoLines() throws Exception {
        new File(cfg).mkdirs();
        Files.write(new File(cfg + "工程名.txt").toPath(), "\uFEFF刷图".getBytes("UTF-8"));
        assertEquals("刷图", gcName.readGcName());

        new userFile().saveUser("张三", "123");
        assertArrayEquals(new String[] { "张三", "123" }, new userFile().readUserMsg());
        assertFalse(new File(Ones.sdFilePath + "/user.pz").exists());
        MyFileHoop.writeFile(Ones.context.getFilesDir() + "/user.pz", "张三", false);
        assertNull(new userFile().readUserMsg());
    }
}
