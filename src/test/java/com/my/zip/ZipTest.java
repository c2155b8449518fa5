package com.my.zip;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void folderZipsAndUnzipsWithItsSubfolders() throws Exception {
        File src = tmp.newFolder("工程");
        write(new File(src, "界面/1.主窗口.pz"), "_类型:窗口┊");
        write(new File(src, "开发者.txt"), "123");
        File zip = new File(tmp.getRoot(), "a.zip");

        assertTrue(FolderZip.zipFile(src.getPath(), zip.getPath()));
        File out = tmp.newFolder("out");
        assertTrue(upFileZip.upZipFile(zip.getPath(), out.getPath(), false));

        assertEquals("_类型:窗口┊", read(new File(out, "界面/1.主窗口.pz")));
        assertEquals("123", read(new File(out, "开发者.txt")));
    }

    @Test
    public void oneEntryUnzipsAlone() throws Exception {
        File src = tmp.newFolder("p");
        write(new File(src, "a/b.txt"), "b");
        write(new File(src, "c.txt"), "c");
        File zip = new File(tmp.getRoot(), "p.zip");
        assertTrue(FolderZip.zipFile(src.getPath(), zip.getPath()));

        File dest = new File(tmp.newFolder("one"), "b.txt");
        assertTrue(upFileZip.upOneFile(zip.getPath(), "a/b.txt", dest.getPath()));
        assertEquals("b", read(dest));
        assertFalse(new File(tmp.getRoot(), "one/c.txt").exists());
    }

    @Test
    public void missingArchiveFails() {
        assertFalse(upFileZip.upZipFile(new File(tmp.getRoot(), "none.zip").getPath(), tmp.getRoot().getPath(), false));
    }
}
