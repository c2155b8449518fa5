/*
 * Stand-in for tess-two's TessBaseAPI (Tesseract for Android), with only the members ocrMain calls.
 * It hands each call on to Tesseract through Tess4J's C API binding (TessAPI over the host's
 * libtesseract); the language data is read from <datapath>/tessdata as on Android.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

import java.io.File;
import java.nio.ByteBuffer;

public class TessBaseAPI {
	private static final TessAPI api = TessAPI.INSTANCE;

	private ITessAPI.TessBaseAPI handle = api.TessBaseAPICreate();

	//datapath: tessdata 的上级目录
	public boolean init(String datapath, String language) {
		if (datapath == null || !new File(datapath, "tessdata").isDirectory())
			throw new IllegalArgumentException("Data path must contain subfolder tessdata!");
		return api.TessBaseAPIInit3(handle, new File(datapath, "tessdata").getPath(), language) == 0;
	}

	public void setPageSegMode(int mode) {
		api.TessBaseAPISetPageSegMode(handle, mode);
	}

	//按 RGB 每像素 3 字节交给 Tesseract
	public void setImage(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		ByteBuffer buf = ByteBuffer.allocateDirect(w * h * 3);
		for (int p : px) {
			buf.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p);
		}
		buf.flip();
		api.TessBaseAPISetImage(handle, buf, w, h, 3, w * 3);
	}

	public String getUTF8Text() {
		return text(api.TessBaseAPIGetUTF8Text(handle));
	}

	//没有识别结果时返回 null
	public ResultIterator getResultIterator() {
		ITessAPI.TessResultIterator it = api.TessBaseAPIGetIterator(handle);
		return it == null ? null : new ResultIterator(it);
	}

	public void clear() {
		api.TessBaseAPIClear(handle);
	}

	public void end() {
		api.TessBaseAPIEnd(handle);
		api.TessBaseAPIDelete(handle);
	}

	static String text(Pointer p) {
		if (p == null) return null;
		String s = p.getString(0, "UTF-8");
		api.TessDeleteText(p);
		return s;
	}
}
