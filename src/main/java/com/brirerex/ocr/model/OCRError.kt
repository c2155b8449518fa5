/*
 * Errors the OCR library throws. InvalidImage: an image with no pixels, or bytes that do not
 * decode to an image.
 */
package com.brirerex.ocr.model

sealed class OCRError(message: String) : Exception(message) {
    class InvalidImage : OCRError("图片无效")
}
