package com.config;

import static org.junit.Assert.*;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConfingInterface1Test {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tabPagesBecomeStackedGroups() throws Exception {
        Ones.sdFilePath = tmp.getRoot().getPath();
        String pz = new String(java.nio.file.Files.readAllBytes(
                new File("src/main/script/示例工程/界面/1.主窗口.pz").toPath()), "UTF-8");
        String src = tmp.getRoot() + "/1.pz";
        MyFileHoop.writeFile(src, pz, false);

        String out = MyFileHoop.readFile(confingInterface1.getNewInterfaceFile(src));

        assertEquals(Arrays.asList("基本", "选项"), confingInterface1.mPageList);
        int groups = out.split("_ID类型:_组框", -1).length - 1;
        assertEquals(2, groups);
        assertTrue(out.contains("_内容:张三"));
        assertTrue(out.contains("_第3行:三区"));
    }
}
