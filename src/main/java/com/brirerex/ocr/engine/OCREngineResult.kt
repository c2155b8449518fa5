/*
 * One engine run: the recognized lines and the time spent in detection and in recognition.
 */
package com.brirerex.ocr.engine

import com.brirerex.ocr.model.OCRResult

class OCREngineResult(
    val results: List<OCRResult>,
    val detectionTimeMs: Long,
    val recognitionTimeMs: Long
)
