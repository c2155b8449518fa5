package com.my.zip;

import static org.junit.Assert.*;

import com.my.file.MyFileHoop;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileZipTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aFolderIsZippedUnderItsOwnNameWithItsEmptySubfolders() {
        String src = tmp.getRoot() + "/工程";
        MyFileHoop.writeFile(src + "/界面/1.主窗口.pz", "窗口", false);
        new File(src, "插件").mkdirs();
        String zip = tmp.getRoot() + "/gc.zip", out = tmp.getRoot() + "/out";

        assertTrue(FileZip.zipFile(src, zip));
        assertTrue(upFileZip.upZipFile(zip, out, false));
        assertEquals("窗口", MyFileHoop.readFile(out + "/工程/界面/1.主窗口.pz"));
        assertTrue(new File(out + "/工程/插件").isDirectory());
        assertFalse(FileZip.zipFile(tmp.getRoot() + "/none", zip));
    }
}
