/*
 * Saves a Bitmap to a file: JPEG for .jpg/.jpeg paths, PNG otherwise.
 */
package com.my.zip;

import android.graphics.Bitmap;

import com.my.tool.log.Log;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapHelper {

	// 保存图片,成功返回true
	public static boolean saveBitmap(Bitmap bmp, String path) {
		if (bmp == null || path == null) return false;
		File parent = new File(path).getParentFile();
		if (parent != null) parent.mkdirs();
		String p = path.toLowerCase();
		Bitmap.CompressFormat format = (p.endsWith(".jpg") || p.endsWith(".jpeg"))
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		try (FileOutputStream out = new FileOutputStream(path)) {
			boolean b = bmp.compress(format, 100, out);
			out.flush();
			out.close();
			return b;
		} catch (Exception e) {
			Log.writeError("BitmapHelper_saveBitmap_Err:" + path);
			return false;
		}
	}
}
