/*
 * PP-OCR text detection and recognition over ONNX Runtime. Detection (DB) turns the image into a
 * text probability map; each connected region above the threshold, scored, enlarged and scaled
 * back, becomes an axis-aligned box. Recognition reads each box's crop, 48 pixels high, and CTC
 * decodes it with the dictionary of the rec config (inference.yml, PostProcess.character_dict).
 * allowedChars, when given, limits the characters the decoder may pick.
 */
package com.brirerex.ocr.engine

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import com.brirerex.ocr.EngineConfig
import com.brirerex.ocr.PaddleOCRConfig
import com.brirerex.ocr.model.OCRBox
import com.brirerex.ocr.model.OCRError
import com.brirerex.ocr.model.OCRResult
import java.io.File
import java.nio.FloatBuffer
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class OCREngine(
    detModelPath: String,
    recModelPath: String,
    recConfigPath: String,
    private val config: PaddleOCRConfig,
    engineConfig: EngineConfig
) {
    private val env = OrtEnvironment.getEnvironment()
    private val det: OrtSession
    private val rec: OrtSession
    // 下标 0 是 CTC 空白, 末尾是空格
    private val chars: List<String>
    val coldLoadTimeMs: Long

    init {
        val start = System.currentTimeMillis()
        val opts = OrtSession.SessionOptions()
        opts.setIntraOpNumThreads(engineConfig.numThreads)
        det = env.createSession(detModelPath, opts)
        rec = env.createSession(recModelPath, opts)
        chars = listOf("") + readDict(recConfigPath) + " "
        coldLoadTimeMs = System.currentTimeMillis() - start
    }

    fun run(bitmap: Bitmap, allowedChars: String?): OCREngineResult {
        val w = bitmap.width
        val h = bitmap.height
        val px = IntArray(w * h)
        bitmap.getPixels(px, 0, w, 0, 0, w, h)
        val t0 = System.currentTimeMillis()
        val boxes = detect(px, w, h)
        val t1 = System.currentTimeMillis()
        val results = ArrayList<OCRResult>()
        for (b in boxes) {
            val (text, score) = recognize(px, w, b, allowedChars)
            if (text.isBlank() || score < config.dropScore) continue
            val points = listOf(PointF(b[0], b[1]), PointF(b[2], b[1]), PointF(b[2], b[3]), PointF(b[0], b[3]))
            results.add(OCRResult(text, score, OCRBox(points)))
        }
        return OCREngineResult(results, t1 - t0, System.currentTimeMillis() - t1)
    }

    fun run(imageBytes: ByteArray, allowedChars: String?): OCREngineResult {
        val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            ?: throw OCRError.InvalidImage()
        return run(bitmap, allowedChars)
    }

    fun release() {
        det.close()
        rec.close()
    }

    // 文本框 [左, 上, 右, 下] (原图像素), 自上而下, 同一行内自左而右
    private fun detect(px: IntArray, w: Int, h: Int): List<FloatArray> {
        val scale = min(1f, config.detLimitSideLen.toFloat() / max(w, h))
        val dw = max(32, (w * scale / 32).roundToInt() * 32)
        val dh = max(32, (h * scale / 32).roundToInt() * 32)
        val input = FloatArray(3 * dw * dh)
        fill(input, px, w, 0, 0, w, h, dw, dh, dw) { c, v -> (v / 255f - DET_MEAN[c]) / DET_STD[c] }
        val prob = infer(det, input, longArrayOf(1, 3, dh.toLong(), dw.toLong())).first

        val boxes = ArrayList<FloatArray>()
        val seen = BooleanArray(dw * dh)
        val queue = IntArray(dw * dh)
        for (start in 0 until dw * dh) {
            if (seen[start] || prob[start] <= config.detThresh) continue
            // 四邻域连通区域
            var head = 0
            var tail = 0
            queue[tail++] = start
            seen[start] = true
            var minX = dw; var minY = dh; var maxX = 0; var maxY = 0
            var sum = 0f
            while (head < tail) {
                val p = queue[head++]
                val x = p % dw
                val y = p / dw
                minX = min(minX, x); maxX = max(maxX, x); minY = min(minY, y); maxY = max(maxY, y)
                sum += prob[p]
                if (x > 0) tail = visit(p - 1, prob, seen, queue, tail)
                if (x < dw - 1) tail = visit(p + 1, prob, seen, queue, tail)
                if (y > 0) tail = visit(p - dw, prob, seen, queue, tail)
                if (y < dh - 1) tail = visit(p + dw, prob, seen, queue, tail)
            }
            val bw = maxX + 1 - minX
            val bh = maxY + 1 - minY
            if (min(bw, bh) < 3 || sum / tail < config.detBoxThresh) continue
            // 外扩距离 = 面积 * 比例 / 周长
            val d = bw * bh * config.detUnclipRatio / (2f * (bw + bh))
            val l = ((minX - d) * w / dw).coerceIn(0f, w.toFloat())
            val t = ((minY - d) * h / dh).coerceIn(0f, h.toFloat())
            val r = ((maxX + 1 + d) * w / dw).coerceIn(0f, w.toFloat())
            val b = ((maxY + 1 + d) * h / dh).coerceIn(0f, h.toFloat())
            if (min(r - l, b - t) < 5) continue
            boxes.add(floatArrayOf(l, t, r, b))
        }
        boxes.sortWith(compareBy({ it[1] }, { it[0] }))
        for (i in 0 until boxes.size - 1) {
            for (j in i downTo 0) {
                if (abs(boxes[j + 1][1] - boxes[j][1]) < 10 && boxes[j + 1][0] < boxes[j][0]) {
                    val tmp = boxes[j]; boxes[j] = boxes[j + 1]; boxes[j + 1] = tmp
                } else break
            }
        }
        return boxes
    }

    private fun visit(p: Int, prob: FloatArray, seen: BooleanArray, queue: IntArray, tail: Int): Int {
        if (seen[p] || prob[p] <= config.detThresh) return tail
        seen[p] = true
        queue[tail] = p
        return tail + 1
    }

    // 一个框的文字和平均置信度
    private fun recognize(px: IntArray, stride: Int, b: FloatArray, allowedChars: String?): Pair<String, Float> {
        val x0 = b[0].toInt()
        val y0 = b[1].toInt()
        val cw = max(1, ceil(b[2]).toInt() - x0)
        val ch = max(1, ceil(b[3]).toInt() - y0)
        val ih = config.recImageHeight
        val ratio = cw.toFloat() / ch
        val iw = max(320, (ih * ratio).toInt())
        val rw = min(iw, ceil(ih * ratio).toInt())
        // 右侧留白为 0, 即归一化后的灰
        val input = FloatArray(3 * ih * iw)
        fill(input, px, stride, x0, y0, cw, ch, rw, ih, iw) { _, v -> (v / 255f - 0.5f) / 0.5f }
        val (out, shape) = infer(rec, input, longArrayOf(1, 3, ih.toLong(), iw.toLong()))
        val steps = shape[1].toInt()
        val classes = shape[2].toInt()
        val allowed = allowedChars?.let { a ->
            BooleanArray(classes) { it == 0 || (it < chars.size && chars[it] in a) }
        }
        val sb = StringBuilder()
        var sum = 0f
        var n = 0
        var last = 0
        for (s in 0 until steps) {
            var best = 0
            var bestP = -1f
            for (c in 0 until classes) {
                if (allowed != null && !allowed[c]) continue
                val p = out[s * classes + c]
                if (p > bestP) { bestP = p; best = c }
            }
            // CTC: 去掉空白和连续重复
            if (best != 0 && best != last && best < chars.size) {
                sb.append(chars[best])
                sum += bestP
                n++
            }
            last = best
        }
        return sb.toString() to (if (n > 0) sum / n else 0f)
    }

    // 把 (x0,y0,cw,ch) 区域双线性缩放到 tw*th, 按 BGR 三个平面写入宽 dstW 的 dst
    private inline fun fill(
        dst: FloatArray, px: IntArray, stride: Int, x0: Int, y0: Int, cw: Int, ch: Int,
        tw: Int, th: Int, dstW: Int, norm: (Int, Float) -> Float
    ) {
        val plane = dstW * th
        for (y in 0 until th) {
            val sy = ((y + 0.5f) * ch / th - 0.5f).coerceIn(0f, (ch - 1).toFloat())
            val ya = sy.toInt()
            val yb = min(ya + 1, ch - 1)
            val fy = sy - ya
            for (x in 0 until tw) {
                val sx = ((x + 0.5f) * cw / tw - 0.5f).coerceIn(0f, (cw - 1).toFloat())
                val xa = sx.toInt()
                val xb = min(xa + 1, cw - 1)
                val fx = sx - xa
                val p00 = px[(y0 + ya) * stride + x0 + xa]
                val p01 = px[(y0 + ya) * stride + x0 + xb]
                val p10 = px[(y0 + yb) * stride + x0 + xa]
                val p11 = px[(y0 + yb) * stride + x0 + xb]
                for (c in 0 until 3) {
                    val shift = c * 8 // c=0 蓝, 1 绿, 2 红
                    val top = (p00 shr shift and 0xff) * (1 - fx) + (p01 shr shift and 0xff) * fx
                    val bottom = (p10 shr shift and 0xff) * (1 - fx) + (p11 shr shift and 0xff) * fx
                    dst[c * plane + y * dstW + x] = norm(c, top * (1 - fy) + bottom * fy)
                }
            }
        }
    }

    private fun infer(session: OrtSession, data: FloatArray, shape: LongArray): Pair<FloatArray, LongArray> {
        OnnxTensor.createTensor(env, FloatBuffer.wrap(data), shape).use { tensor ->
            session.run(mapOf(session.inputNames.first() to tensor)).use { out ->
                val t = out[0] as OnnxTensor
                val fb = t.floatBuffer
                val arr = FloatArray(fb.remaining())
                fb.get(arr)
                return arr to t.info.shape
            }
        }
    }

    // inference.yml 中 PostProcess.character_dict 的列表, 每项一个字符
    private fun readDict(path: String): List<String> {
        val list = ArrayList<String>()
        var inDict = false
        for (raw in File(path).readLines()) {
            val line = raw.trimEnd('\r')
            if (!inDict) {
                inDict = line.trim() == "character_dict:"
                continue
            }
            val item = line.trimStart()
            if (!item.startsWith("- ")) break
            list.add(unquote(item.substring(2)))
        }
        return list
    }

    private fun unquote(s: String): String = when {
        s.length >= 2 && s.startsWith("'") && s.endsWith("'") -> s.substring(1, s.length - 1).replace("''", "'")
        s.length >= 2 && s.startsWith("\"") && s.endsWith("\"") ->
            s.substring(1, s.length - 1).replace("\\\"", "\"").replace("\\\\", "\\")
        else -> s
    }

    private companion object {
        val DET_MEAN = floatArrayOf(0.485f, 0.456f, 0.406f)
        val DET_STD = floatArrayOf(0.229f, 0.224f, 0.225f)
    }
}
