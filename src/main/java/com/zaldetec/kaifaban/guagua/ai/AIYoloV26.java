/*
 * Connects datasets exported as ncnn models to the native YOLO26 library, which is extracted from
 * the assets. indetify builds the param, bin and label paths and hands everything to Yolo26Call in
 * a single call. The test path has two steps: testInit loads the model through Yolo26Ncnn.yoloInit
 * and records the dataset name, then testIndetify, which refuses any name that was not recorded,
 * runs detection on an image, draws the boxes onto a copy and saves it to the output path. Errors
 * are returned or toasted as text starting with "错误".
 */
package com.zaldetec.kaifaban.guagua.ai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.zip.BitmapHelper;
import com.zaldetec.Util.Util;
import com.zaldetec.plugin.yolov26.Yolo26Call;
import com.zaldetec.plugin.yolov26.Yolo26Ncnn;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIYoloV26 {
    /**
     * Only true values are ever stored; testIndetify checks only whether the key is present.
     * testInit adds the key only after yoloInit returned a non-error result.
     */
    private static Map<String, Boolean> testObjectMap = new HashMap<String, Boolean>();

    public static String indetify(String dataName, String imagePath, int size, int pro, boolean isToasting) {
        // An empty path means the library could not be extracted, and both entry points stop at
        // that point.
        String soPath = Yolo26Ncnn.prepareSoFromAssets();
        if(soPath.equals("")) {
            return "错误:YOLO26动态库释放失败!";
        }

        String paramPath = Ones.scriptRootPath + "/工程文件/AI数据集/" + dataName + "/model/best.ncnn.param";
        String binPath = Ones.scriptRootPath + "/工程文件/AI数据集/" + dataName + "/model/best.ncnn.bin";
        // The label path is resolved again on every call, so a label file added later is picked
        // up.
        String labelPath = findLabelPath(Ones.scriptRootPath, dataName);
        return Yolo26Call.indetify(soPath, paramPath, binPath, labelPath, imagePath, size, pro, isToasting);
    }

    public static void testInit(String dataName) {
        String soPath = Yolo26Ncnn.prepareSoFromAssets();
        if(soPath.equals("")) {
            Util.toastMsg("错误:YOLO26动态库释放失败!", -3000);
            return;
        }

        String paramPath = Ones.scriptRootPath + "/工程文件/AI数据集/" + dataName + "/model/best.ncnn.param";
        String binPath = Ones.scriptRootPath + "/工程文件/AI数据集/" + dataName + "/model/best.ncnn.bin";
        String labelPath = findLabelPath(Ones.scriptRootPath, dataName);
        String result = Yolo26Ncnn.yoloInit(soPath, paramPath, binPath, labelPath, Yolo26Ncnn.getScriptAdminID());
        // A null result counts as success, so the dataset name is still recorded.
        if((result != null) && result.startsWith("错误")) {
            Util.toastMsg(result, -3000);
            return;
        }
        testObjectMap.put(dataName, true);
    }

    public static String testIndetify(String dataName, String inputImagePath, String outImagePath, int size, int pro) {
        if(!testObjectMap.containsKey(dataName)) {
            return "错误:数据集初始化失败";
        }

        // The test path detects at the size the real path uses: 320 when asked, otherwise 640.
        int testedSize = size == 320 ? 320 : 640;
        Bitmap bmp = BitmapFactory.decodeFile(inputImagePath);
        if(bmp == null) {
            return "错误:图像加载失败!";
        }

        // A result starting with "错误" is returned unchanged. Any other result is read as a JSON
        // array of objects with left, top, right, bottom, pro and name.
        String json = Yolo26Ncnn.yoloDetect(bmp, 0, 0, testedSize, pro);
        if(json.startsWith("错误")) {
            return json;
        }

        Bitmap outBmp = drawResult(bmp, json);
        BitmapHelper.saveBitmap(outBmp, outImagePath);
        File outFile = new File(outImagePath);
        // Success is judged only from the disk: the output path must be a regular file with a
        // nonzero length.
        if(outFile.isFile() && (outFile.length() > 0)) {
            return json;
        }

        return "错误:保存结果错误!";
    }

    private static String findLabelPath(String rootPath, String dataName) {
        String modelDir = rootPath + "/工程文件/AI数据集/" + dataName + "/model/";
        String[] labelPaths = new String[] {
            modelDir + "labels.txt",
            modelDir + "best.ncnn.txt",
            modelDir + dataName + ".label",
            rootPath + "/工程文件/AI数据集/" + dataName + "/" + dataName + ".label"
        };

        // Returns the first of four candidates that exists, in this order: labels.txt,
        // best.ncnn.txt and dataName.label in the model folder, then dataName.label in the dataset
        // folder. If none exists, the labels.txt path is still returned.
        for(int i = 0; i < labelPaths.length; i++) {
            if(MyFileHoop.isExists(labelPaths[i])) {
                return labelPaths[i];
            }
        }
        return labelPaths[0];
    }

    private static Bitmap drawResult(Bitmap bitmap, String json) {
        // Drawing goes onto a mutable ARGB_8888 copy, so the decoded input bitmap stays unchanged.
        Bitmap outImage = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(outImage);
        Paint rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(2);
        rectPaint.setAntiAlias(true);
        Paint txtPaint = new Paint();
        txtPaint.setTextSize(12);
        txtPaint.setAntiAlias(true);
        int txtOffsetX = 4;
        // Ascent is negative, so its negation rounded up is the text height above the baseline.
        // Adding it to top puts the label just inside the top edge of the box; for example, an
        // ascent of -11.2 gives 12.
        int txtOffsetY = (int)Math.ceil(-txtPaint.getFontMetrics().ascent);
        int[] colorList = new int[] {
            0xffff00cc, 0xffff0000, 0xffffff33,
            0xff0000ff, 0xff00ff00, 0xff000000, 0xff339933
        };

        try {
            JSONArray objectArray = new JSONArray(json);
            for (int i = 0; i < objectArray.length(); i++) {
                JSONObject object = objectArray.getJSONObject(i);
                int left = object.getInt("left");
                int top = object.getInt("top");
                int right = object.getInt("right");
                int bottom = object.getInt("bottom");
                int pro = object.getInt("pro");
                String name = object.getString("name");
                // Colours cycle by object index, not by class. With seven colours, the eighth
                // object (i = 7) reuses the first colour.
                int color = colorList[i % colorList.length];
                rectPaint.setColor(color);
                txtPaint.setColor(color);
                canvas.drawRect(left, top, right, bottom, rectPaint);
                canvas.drawText(name + ":" + pro + "%", left + txtOffsetX, top + txtOffsetY, txtPaint);
            }
            return outImage;
        } catch (JSONException e) {
            // On malformed JSON, the copy is returned with whatever boxes were drawn before the
            // failure.
            e.printStackTrace();
        }
        return outImage;
    }

}
