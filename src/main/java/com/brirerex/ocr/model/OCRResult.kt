/*
 * One recognized text line: its text, its confidence (0..1) and its box as four corner points in
 * image pixels, clockwise from the top left.
 */
package com.brirerex.ocr.model

import android.graphics.PointF

class OCRBox(val points: List<PointF>)

class OCRResult(val text: String, val confidence: Float, val box: OCRBox)
