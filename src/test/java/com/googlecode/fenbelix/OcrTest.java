/*
 * Tests of the three OCR kernels (Tesseract, Paddle-Lite, PP-OCR) as the script engine calls them.
 */
package com.googlecode.fenbelix;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.Mimevex.Ones;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The script engine hands each kernel an image file it has saved.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        Ones.context = RuntimeEnvironment.getApplication();
        Ones.sdFilePath = tmp.getRoot().getPath();
    }

    // black text on white, saved as PNG
    private String image(String text) throws Exception {
        Bitmap bm = Bitmap.createBitmap(480, 120, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        c.drawColor(Color.WHITE);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        p.setTextSize(56);
        c.drawText(text, 30, 80, p);
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    @Test
    public void tesseractReadsTheWordSymbolBySymbol() throws Exception {
        String ret = ocrMain.OcrEx(image("HELLO"), "/usr/share/tesseract-ocr/5", "eng", 7, 100, 200);
        StringBuilder word = new StringBuilder();
        for (String line : ret.split("\r\n")) {
            String[] f = line.split("┊");
            assertTrue(Integer.parseInt(f[0]) >= 100 + 30 && Integer.parseInt(f[1]) >= 200);
            word.append(f[5]);
        }
        assertEquals("HELLO", word.toString());
    }

    @Test
    public void tesseractWithoutTheLanguageDataFails() throws Exception {
        assertNull(ocrMain.OcrEx(image("HELLO"), "/usr/share/tesseract-ocr/5", "xyz", 7, 0, 0));
        assertEquals("字库不存在:xyz", ocrMain.mErrWhy);
    }

    @Test
    public void paddleLiteKernelFindsNothing() throws Exception {
        assertEquals("", ocrNew.OcrEx(image("HELLO"), "", "chi_sim", 6, 0, 0));
        assertEquals("", ocrNew.mErrWhy);
    }

    // the engine runs scripts on its own thread
    @Test
    public void ppocrReadsTextFromAWorkerThread() throws Exception {
        String path = image("OCR 2026");
        String[] ret = new String[1];
        Thread t = new Thread(() -> ret[0] = ocrV6.OcrEx(path, 5, 7));
        t.start();
        t.join();
        assertNotNull(ocrV6.mErrWhy, ret[0]);
        String[] f = ret[0].split("\r\n")[0].split("┊");
        assertEquals("OCR 2026", f[5]);
        assertEquals(5 + 30, Integer.parseInt(f[0]), 15); // 文字从 x=30 画起, 字头约在 y=40
        assertEquals(7 + 40, Integer.parseInt(f[1]), 15);
        assertEquals(ret[0], new String(Files.readAllBytes(new File(tmp.getRoot(), "ocrResult.txt").toPath()), StandardCharsets.UTF_8));
    }

    // a second init asks for an OpenCV of another size than the one that is loaded
    @Test
    public void ppocrCannotSwapTheLoadedOpencv() throws Exception {
        String path = image("OCR");
        File other = tmp.newFile("libopencv_java4.so");
        Files.createSymbolicLink(new File(tmp.getRoot(), "models").toPath(), new File(RuntimeEnvironment.getApplication().getDir("ppocrV6", 0), "models").toPath());
        String[] ret = new String[1];
        Thread t = new Thread(() -> {
            ocrV6.OcrEx(path, 0, 0);
            File root = RuntimeEnvironment.getApplication().getDir("ppocrV6", 0);
            try {
                Files.write(other.toPath(), Files.readAllBytes(new File(root, "opencv/libopencv_java4.so").toPath()));
                Files.write(other.toPath(), new byte[1], java.nio.file.StandardOpenOption.APPEND);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            ret[0] = com.zaldetec.plugin.ppocr.PaddleOCR.paddleOCRInit(root + "/lib", tmp.getRoot() + "/models", other.getPath());
        });
        t.start();
        t.join();
        assertTrue(ret[0], ret[0].startsWith("paddleOCRInit 失败"));
    }

    @Test
    public void ppocrInPortraitReportsAMissingImage() {
        ocrNew.mVerticalScreen = true;
        try {
            assertNull(ocrV6.OcrEx(tmp.getRoot() + "/none.png", 0, 0));
            assertEquals("需要识别的图像文件不存在!", ocrV6.mErrWhy);
        } finally {
            ocrNew.mVerticalScreen = false;
        }
    }

    @Test
    public void ppocrRefusesTheMainThread() throws Exception {
        assertNull(ocrV6.OcrEx(image("OCR"), 0, 0));
        assertEquals("错误:请在子线程调用!", ocrV6.mErrWhy);
    }
}
