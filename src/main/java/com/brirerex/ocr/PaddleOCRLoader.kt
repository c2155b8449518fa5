/*
 * The same-package functions PaddleOCR's companion and recognize calls use: loading an engine from
 * the det/rec model files and the rec config (dictionary), and timing one engine run into an
 * OCRRunResult.
 */
package com.brirerex.ocr

import com.brirerex.ocr.engine.OCREngine
import com.brirerex.ocr.engine.OCREngineResult
import com.brirerex.ocr.model.OCRRunResult

fun loadOcr(detModelPath: String, recModelPath: String, recConfigPath: String): PaddleOCR =
    loadOcrWithConfig(PaddleOCRConfig(), EngineConfig(), detModelPath, recModelPath, recConfigPath)

fun loadOcrWithConfig(
    config: PaddleOCRConfig,
    engineConfig: EngineConfig,
    detModelPath: String,
    recModelPath: String,
    recConfigPath: String
): PaddleOCR {
    val engine = OCREngine(detModelPath, recModelPath, recConfigPath, config, engineConfig)
    // PaddleOCR 的构造函数是私有的, 这里经反射建立实例
    val ctor = PaddleOCR::class.java.getDeclaredConstructor(OCREngine::class.java)
    ctor.isAccessible = true
    return ctor.newInstance(engine)
}

fun buildRunResult(runEngine: () -> OCREngineResult): OCRRunResult {
    val start = System.currentTimeMillis()
    val r = runEngine()
    return OCRRunResult(
        r.results, r.results.size, r.detectionTimeMs, r.recognitionTimeMs,
        System.currentTimeMillis() - start
    )
}
