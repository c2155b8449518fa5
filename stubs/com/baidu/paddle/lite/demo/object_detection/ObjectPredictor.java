/*
 * Stand-in for the Paddle-Lite object detection demo's ObjectPredictor, with only the members
 * AIIdentify calls. No Paddle-Lite runs here: init keeps nothing and runModel detects nothing.
 */
package com.baidu.paddle.lite.demo.object_detection;

import android.content.Context;
import android.graphics.Bitmap;

public class ObjectPredictor {
	//模型未绑定账号
	public String adminName = "0";

	public boolean init(Context appCtx, String modelPath, String labelPath, int cpuThreadNum, String cpuPowerMode,
			String inputColorFormat, long[] inputShape, float[] inputMean, float[] inputStd, float scoreThreshold) {
		return true;
	}

	//没有位图就失败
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
