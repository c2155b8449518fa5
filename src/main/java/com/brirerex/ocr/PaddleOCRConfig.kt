/*
 * Settings of the PP-OCR pipeline (PaddleOCRConfig) and of ONNX Runtime (EngineConfig). The
 * defaults are PaddleOCR's own for the PP-OCRv4 mobile models.
 */
package com.brirerex.ocr

class PaddleOCRConfig(
    val detLimitSideLen: Int = 960,   // 检测输入的最长边
    val detThresh: Float = 0.3f,      // 概率图二值化阈值
    val detBoxThresh: Float = 0.6f,   // 文本框平均得分下限
    val detUnclipRatio: Float = 1.5f, // 文本框外扩比例
    val recImageHeight: Int = 48,     // 识别输入高度
    val dropScore: Float = 0.5f       // 低于此置信度的行丢弃
)

class EngineConfig(
    val numThreads: Int = 2
)
