package com.my.tool.log;

import static org.junit.Assert.*;

import com.Mimevex.Ones;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static String line(int i) {
        return "(01-01 00:00:00)prompt:第" + i + "行,找图成功,点击坐标一百二十三,四百五十六\r\n";
    }

    @Test
    public void pastTheLimitTheOldest100ChineseLinesGoWhole() throws Exception {
        Ones.sdFilePath = tmp.getRoot().getPath();
        File log = new File(tmp.getRoot(), "log.log");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3000; i++) sb.append(line(i));// 中文行,字节数大于字符数
        Files.write(log.toPath(), sb.toString().getBytes());
        assertTrue(log.length() > 204800);

        Log.writeError("结束");

        String text = new String(Files.readAllBytes(log.toPath()));
        String kept = sb.substring(sb.indexOf(line(100)));
        assertTrue(text.startsWith(kept));
        assertTrue(text.substring(kept.length()).endsWith(")error:结束\r\n"));
    }
}
