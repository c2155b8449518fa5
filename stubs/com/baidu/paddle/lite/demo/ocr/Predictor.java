/*
 * Stand-in for the Paddle-Lite OCR demo's Predictor, with only the members ocrNew calls. No
 * Paddle-Lite runs here: init keeps nothing and runModel detects no text.
 */
package com.baidu.paddle.lite.demo.ocr;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Predictor {
	public boolean init(Context appCtx, String modelPath, String labelPath, int cpuThreadNum, String cpuPowerMode,
			String inputColorFormat, long[] inputShape, float[] inputMean, float[] inputStd, float scoreThreshold) {
		return true;
	}

	public void setInputImage(Bitmap image) {
	}

	//没有检测结果
	public List<OcrResultModel> runModel() {
		return new ArrayList<OcrResultModel>();
	}
}
