/*
 * Stand-in for the Paddle-Lite YOLO-tiny demo's YoloPredictor, with only the members
 * AIYoloIdentify calls. No Paddle-Lite runs here: init keeps nothing and runModel detects nothing.
 */
package com.baidu.paddle.lite.demo.yolo_tiny;

import android.content.Context;
import android.graphics.Bitmap;

public class YoloPredictor {
	//模型未绑定账号
	public String adminName = "0";

	public boolean init(Context appCtx, String modelPath, String labelPath, int cpuThreadNum, String cpuPowerMode,
			String inputColorFormat, long[] inputShape, float[] inputMean, float[] inputStd, float scoreThreshold) {
		return true;
	}

	public boolean setInputImage(Bitmap image, int size) {
		return image != null;
	}

	//没有检测结果
	public String runModel(int pro) {
		return "";
	}

	public float inferenceTime() {
		return 0;
	}

	public float preprocessTime() {
		return 0;
	}
}
