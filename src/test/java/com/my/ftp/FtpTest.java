package com.my.ftp;

import static org.junit.Assert.*;

import com.my.file.MyFileHoop;
import com.my.file.fileStruct;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FtpTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    GbkFtpServer server = new GbkFtpServer(0);
    int port = server.getServerControlPort();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void uploadListRenameDeleteInAChineseFolder() throws Exception {
        String dir = tmp.getRoot().getPath();
        MyFileHoop.writeFile(dir + "/a.txt", "abc", false);
        ftpUpDown fu = new ftpUpDown();
        assertTrue(fu.ftpUpload("127.0.0.1", port, "user", "pw", "/中文", "资料.txt", dir, "a.txt"));
        assertArrayEquals("abc".getBytes(), server.get("/中文/资料.txt"));

        List<fileStruct> list = fu.getFtpFileList("127.0.0.1", port, "user", "pw", "/中文");
        assertEquals(1, list.size());
        assertEquals("资料.txt", list.get(0).fileName);
        assertEquals(3, list.get(0).size);

        assertTrue(fu.renameFile("127.0.0.1", port, "user", "pw", "/中文", "资料.txt", "b.txt"));
        assertTrue(fu.removeFile("127.0.0.1", port, "user", "pw", "/中文", "b.txt"));
        assertEquals(0, fu.getFileNum("127.0.0.1", port, "user", "pw", "/中文"));
    }

    @Test
    public void downloadFromAChineseFolder() throws Exception {
        String dir = tmp.getRoot().getPath();
        server.put("/中文/资料.txt", "abc".getBytes());
        assertTrue(new ftpUpDown().downFile("127.0.0.1", port, "user", "pw", "/中文", "资料.txt", dir, "a.txt"));
        assertTrue(UserFtp.downFileProgress("127.0.0.1", port, "user", "pw", "/中文", "资料.txt", dir, "b.txt"));
        assertEquals("abc", MyFileHoop.readFile(dir + "/a.txt"));
        assertEquals("abc", MyFileHoop.readFile(dir + "/b.txt"));
    }

    @Test
    public void progressDownloadReportsTheFileFound() throws Exception {
        String dir = tmp.getRoot().getPath();
        server.put("/中文/资料.txt", "abc".getBytes());
        ftpUpDown fu = new ftpUpDown();
        assertTrue(fu.downFileProgress("127.0.0.1", port, "user", "pw", "/中文", "资料.txt", dir, "a.txt"));
        assertEquals("abc", MyFileHoop.readFile(dir + "/a.txt"));
        assertEquals(1, fu.mDownExist);
    }

    @Test
    public void listingLineWithoutDateGivesEmptyTime() throws Exception {
        server.put("/d/x.txt", new byte[5]);
        server.fs.setDirectoryListingFormatter(e -> "-rw-r--r-- 1 none none 5 Xyz 99 12:00 " + e.getName());
        List<fileStruct> list = new ftpUpDown().getFtpFileList("127.0.0.1", port, "user", "pw", "/d");
        assertEquals("x.txt", list.get(0).fileName);
        assertEquals("", list.get(0).lastTime);
    }

    @Test
    public void userFtpAppendsIntoTheRelativeFolderOnce() throws Exception {
        File f = tmp.newFile("c.txt");
        MyFileHoop.writeFile(f.getPath(), "hi", false);
        assertTrue(UserFtp.ftpUploadProgress("127.0.0.1", port, "user", "pw", "中文/", "c.txt", tmp.getRoot().getPath(), "c.txt"));
        assertArrayEquals("hi".getBytes(), server.get("/中文/c.txt"));
    }

    @Test
    public void userFtpUploadingAgainReplacesTheRemoteFile() throws Exception {
        File f = tmp.newFile("c.txt");
        MyFileHoop.writeFile(f.getPath(), "hi", false);
        assertTrue(UserFtp.ftpUploadProgress("127.0.0.1", port, "user", "pw", "中文/", "c.txt", tmp.getRoot().getPath(), "c.txt"));
        assertTrue(UserFtp.ftpUploadProgress("127.0.0.1", port, "user", "pw", "中文/", "c.txt", tmp.getRoot().getPath(), "c.txt"));
        assertArrayEquals("hi".getBytes(), server.get("/中文/c.txt"));
    }

    @Test
    public void userFtpDownloadFromAMissingFolderTakesNoOtherFile() throws Exception {
        String dir = tmp.getRoot().getPath();
        server.put("/资料.txt", "abc".getBytes());
        assertFalse(UserFtp.downFileProgress("127.0.0.1", port, "user", "pw", "/中文", "资料.txt", dir, "b.txt"));
        assertFalse(new File(dir + "/b.txt").exists());
    }

    @Test
    public void userFtpRefusedDownloadKeepsTheLocalFile() throws Exception {
        String dir = tmp.getRoot().getPath();
        MyFileHoop.writeFile(dir + "/b.txt", "keep", false);
        server.put("/中文/资料.txt", "abc".getBytes());
        ((FileEntry) server.fs.getEntry(GbkFtpServer.gbk("/中文/资料.txt"))).setPermissionsFromString("-w--w--w-");
        assertFalse(UserFtp.downFileProgress("127.0.0.1", port, "user", "pw", "/中文", "资料.txt", dir, "b.txt"));
        assertEquals("keep", MyFileHoop.readFile(dir + "/b.txt"));
    }
}
