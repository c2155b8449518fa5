/*
 * Stand-in for the Paddle-Lite OCR demo's OcrResultModel: one recognized box with its corner
 * points, text and confidence (only the getters ocrNew calls).
 */
package com.baidu.paddle.lite.demo.ocr;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class OcrResultModel {
	private List<Point> points = new ArrayList<Point>();
	private String label = "";
	private float confidence;

	public List<Point> getPoints() {
		return points;
	}

	public String getLabel() {
		return label;
	}

	public float getConfidence() {
		return confidence;
	}
}
