/*
 * Exposes an OCR engine through suspend calls that move loading, recognition and release onto the
 * IO dispatcher. The constructor is private, so instances come only from the companion's create
 * functions. Both recognize overloads reject empty input with OCRError.InvalidImage, then pass the
 * engine call to recognizeResult.
 */
package com.brirerex.ocr

import android.graphics.Bitmap
import com.brirerex.ocr.engine.OCREngine
import com.brirerex.ocr.engine.OCREngineResult
import com.brirerex.ocr.model.OCRError
import com.brirerex.ocr.model.OCRRunResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PaddleOCR private constructor(
    private val engine: OCREngine
) {

    val coldLoadTimeMs: Long get() = engine.coldLoadTimeMs

    @JvmOverloads
    suspend fun recognize(bitmap: Bitmap, allowedChars: String? = null): OCRRunResult {
        // A zero width or height fails on the caller's thread, before any dispatcher switch.
        if (bitmap.width == 0 || bitmap.height == 0) throw OCRError.InvalidImage()
        // The engine call is wrapped in a lambda so that it runs inside withContext and not here.
        return recognizeResult { engine.run(bitmap, allowedChars) }
    }

    @JvmOverloads
    suspend fun recognize(imageBytes: ByteArray, allowedChars: String? = null): OCRRunResult {
        // Only emptiness is checked here; other bytes go to the engine unchanged.
        if (imageBytes.isEmpty()) throw OCRError.InvalidImage()
        return recognizeResult { engine.run(imageBytes, allowedChars) }
    }

    // Runs the engine on the IO dispatcher and wraps its output in an OCRRunResult.
    private suspend fun recognizeResult(runEngine: () -> OCREngineResult): OCRRunResult =
        withContext(Dispatchers.IO) {
            buildRunResult(runEngine)
        }

    suspend fun release() {
        withContext(Dispatchers.IO) {
            engine.release()
        }
    }

    companion object {
        suspend fun create(detModelPath: String, recModelPath: String, recConfigPath: String): PaddleOCR =
            withContext(Dispatchers.IO) {
                loadOcr(detModelPath, recModelPath, recConfigPath)
            }

        suspend fun create(
            detModelPath: String,
            recModelPath: String,
            recConfigPath: String,
            config: PaddleOCRConfig,
            engineConfig: EngineConfig
        ): PaddleOCR =
            withContext(Dispatchers.IO) {
                // This overload passes the two config objects ahead of the model paths.
                loadOcrWithConfig(config, engineConfig, detModelPath, recModelPath, recConfigPath)
            }
    }
}
