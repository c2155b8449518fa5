package com.config;

import static org.junit.Assert.*;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigImageTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recordsUpdateInPlaceKeepTheirOtherKeysAndDelete() {
        String cfg = tmp.getRoot() + "/图片配置文件.pz";
        configImage.addImgParams(cfg, "/图片/a.bmp", 1, 2, 30, 40, 5, 6);
        configImage.addImgParams(cfg, "/图片/b.bmp", 0, 0, 10, 10);
        configImage.setImageLevel(cfg, "/图片/a.bmp", 3);
        configImage.updateImgParams(cfg, "/图片/a.bmp", 7, 8, 50, 60, 90);
        configImage.updateImgLvSeParams(cfg, "/图片/a.bmp", "1,2,3", 4, 10, 20, 30);

        image a = configImage.readImgParams(cfg, "/图片/a.bmp");
        assertEquals("7", a.x);
        assertEquals("60", a.height);
        assertTrue(a.click);
        assertEquals("5", a.dx);
        assertEquals(3, a.level);
        assertTrue(a.lvse);
        assertEquals(10, a.r);
        assertEquals("1,2,3", a.colorAll);
        assertFalse(configImage.readImgParams(cfg, "/图片/b.bmp").click);

        configImage.delImageParams(cfg, "/图片/a.bmp");
        assertEquals(1, configImage.getImageLevel(cfg, "/图片/a.bmp"));
        assertEquals("10", configImage.readImageParams(cfg, "/图片/b.bmp", configImage.key_width));
    }

    @Test
    public void configFileIsTheProjectsOnceItExists() {
        Ones.sdFilePath = tmp.getRoot().getPath();
        String img = tmp.getRoot() + "/gc/图片/按钮/a.bmp";
        assertEquals(Ones.sdFilePath + "/工程文件/用户配置/截图/图片配置文件.pz", configImage.getConfigPath(img));
        MyFileHoop.writeFile(tmp.getRoot() + "/gc/图片/图片配置文件.pz", "", false);
        assertEquals(tmp.getRoot() + "/gc/图片/图片配置文件.pz", configImage.getConfigPath(img));
    }
}
