/*
 * 生成二维码图片 over ZXing: content, size, character set, error correction level ("L","M","Q","H"),
 * quiet-zone margin and the two colours. Returns null for empty content or when encoding fails.
 */
package com.qrCode;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil {
	public static Bitmap createQRCodeBitmap(String content, int width, int height, String character_set,
			String error_correction, String margin, int color_black, int color_white) {
		if (TextUtils.isEmpty(content) || width < 1 || height < 1)
			return null;
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		if (!TextUtils.isEmpty(character_set))
			hints.put(EncodeHintType.CHARACTER_SET, character_set);
		if (!TextUtils.isEmpty(error_correction))
			hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);
		if (!TextUtils.isEmpty(margin))
			hints.put(EncodeHintType.MARGIN, margin);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? color_black : color_white;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
