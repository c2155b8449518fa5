/*
 * Object detection as the script engine calls it: AIIdentify.indetify on a dataset under
 * 工程文件/AI数据集/<name>/, its version file choosing the engine (stand-ins find nothing).
 */
package com.zaldetec.kaifaban.guagua.ai;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.zaldetec.child.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AIIdentifyTest {
    private String pic;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        pic = Ones.sdFilePath + "/pic.png";
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // 数据集: 版本文件 <name>.txt 和给出的文件
    private void dataset(String name, String version, String... files) {
        String dir = Ones.scriptRootPath + "/工程文件/AI数据集/" + name + "/";
        MyFileHoop.writeFile(dir + name + ".txt", version, false);
        for (String f : files) MyFileHoop.writeFile(dir + f, "model", false);
    }

    private String log(String name) {
        return MyFileHoop.readFile(Ones.sdFilePath + "/" + name);
    }

    @Test
    public void otherVersionRunsTheObjectPredictor() {
        dataset("车", "0", "nb/model.nb", "车.label");
        assertEquals("", AIIdentify.indetify("车", pic, 320, 50, true));
        assertTrue(log("AIRun.txt").startsWith("识别完成"));
    }

    @Test
    public void version1RunsTheYoloPredictor() {
        dataset("人", "1", "nb/model.nb", "人.label");
        assertEquals("", AIIdentify.indetify("人", pic, 300, 50, true));
        assertTrue(log("AIRun.txt").startsWith("识别完成"));
    }

    @Test
    public void version2RunsYolo26ThroughTheNativeLibrary() {
        dataset("猫", "2", "model/best.ncnn.param", "model/best.ncnn.bin", "model/labels.txt");
        assertEquals("[]", AIIdentify.indetify("猫", pic, 640, 50, true));
        assertTrue(log("Yolo26Run.txt").contains("初始化返回:[]"));
    }

    @Test
    public void yolo26WithoutTheModelFilesIsAnError() {
        dataset("狗", "2", "狗.label");
        assertEquals("错误:数据集模型不存在!", AIIdentify.indetify("狗", pic, 640, 50, true));
    }

    @Test
    public void yolo26TestPairSavesTheOutputImage() {
        dataset("鸟", "2", "model/best.ncnn.param", "model/best.ncnn.bin", "鸟.label");
        AIYoloV26.testInit("鸟");
        String out = Ones.sdFilePath + "/out.png";
        assertEquals("[]", AIYoloV26.testIndetify("鸟", pic, out, 320, 50));
        assertTrue(new File(out).length() > 0);
    }
}
