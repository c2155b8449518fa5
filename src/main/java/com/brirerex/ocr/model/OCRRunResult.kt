/*
 * What one recognize call returns: the lines found, top to bottom, and the time spent in
 * detection, in recognition and in the whole call.
 */
package com.brirerex.ocr.model

class OCRRunResult(
    val results: List<OCRResult>,
    val lineCount: Int,
    val detectionTimeMs: Long,
    val recognitionTimeMs: Long,
    val totalTimeMs: Long
)
