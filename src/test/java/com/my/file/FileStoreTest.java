package com.my.file;

import static org.junit.Assert.*;

import com.Mimevex.Ones;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileStoreTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void storeListCopyAndDelete() {
        String d = tmp.getRoot() + "/工程/用户配置";
        MyFileHoop.saveObject(d + "/a.txt", "音量", "1");
        MyFileHoop.saveObject(d + "/a.txt", "模式", "开启");
        MyFileHoop.saveObject(d + "/a.txt", "音量", "2");
        assertEquals("2", MyFileHoop.readObject(d + "/a.txt", "音量"));
        assertEquals(Arrays.asList("音量", "模式"), MyFileHoop.getObjectNames(d + "/a.txt"));
        MyFileHoop.writeFile(d + "/b.txt", "甲", false);
        MyFileHoop.writeFile(d + "/b.txt", "乙", true);
        assertEquals("甲乙", MyFileHoop.readFile(d + "/b.txt"));

        String c = tmp.getRoot() + "/copy";
        MyFileHoop.copyFolder(tmp.getRoot() + "/工程", c);
        assertEquals(Arrays.asList("用户配置"), MyFileHoop.getFolders(c));
        assertEquals("甲乙", MyFileHoop.readFile(c + "/用户配置/b.txt"));
        MyFileHoop.delFile(c + "/用户配置/b.txt");
        assertFalse(MyFileHoop.isExists(c + "/用户配置/b.txt"));
        assertEquals(0, MyFileHoop.readLong(d + "/none.txt"));
    }

    @Test
    public void splitPartsMergeBackAlsoWhenReused() throws Exception {
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        String src = tmp.getRoot() + "/big.bin", parts = tmp.getRoot() + "/parts";
        Files.write(new File(src).toPath(), data);

        String first = MyFileHoop.fileSplit(src, 12, parts);
        String again = MyFileHoop.fileSplit(src, 12, parts);// 已拆分过,沿用
        for (String list : new String[] { first, again }) {
            assertEquals("合并成功!", MyFileHoop.fileMerge(list, tmp.getRoot() + "/out.bin"));
            assertArrayEquals(data, Files.readAllBytes(new File(tmp.getRoot(), "out.bin").toPath()));
        }
        assertTrue(MyFileHoop.fileMerge(src, src).startsWith("错误"));
    }

    @Test
    public void sizeGuardNoticesAChangedImage() {
        Ones.scriptRootPath = tmp.getRoot().getPath();
        String p = Ones.scriptRootPath + "/工程文件/gc/";
        MyFileHoop.writeFile(p + "gc.gc", "main", false);
        MyFileHoop.writeFile(p + "图片/按钮/a.bmp", "1234", false);
        checkScript.saveInvariantSize("gc");
        assertTrue(checkScript.scriptCheck("gc"));
        MyFileHoop.writeFile(p + "图片/按钮/a.bmp", "12345", false);
        assertFalse(checkScript.scriptCheck("gc"));
    }
}
