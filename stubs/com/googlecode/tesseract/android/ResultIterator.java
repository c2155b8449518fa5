/*
 * Stand-in for tess-two's ResultIterator, with only the members ocrMain calls, over Tess4J's
 * TessResultIterator. Levels are Tesseract's: 0 block, 1 paragraph, 2 line, 3 word, 4 symbol.
 */
package com.googlecode.tesseract.android;

import android.graphics.Rect;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

import java.nio.IntBuffer;

public class ResultIterator {
	private static final TessAPI api = TessAPI.INSTANCE;

	private final ITessAPI.TessResultIterator it;

	ResultIterator(ITessAPI.TessResultIterator it) {
		this.it = it;
	}

	public Rect getBoundingRect(int level) {
		IntBuffer l = IntBuffer.allocate(1), t = IntBuffer.allocate(1), r = IntBuffer.allocate(1), b = IntBuffer.allocate(1);
		api.TessPageIteratorBoundingBox(api.TessResultIteratorGetPageIterator(it), level, l, t, r, b);
		return new Rect(l.get(0), t.get(0), r.get(0), b.get(0));
	}

	public float confidence(int level) {
		return api.TessResultIteratorConfidence(it, level);
	}

	public String getUTF8Text(int level) {
		return TessBaseAPI.text(api.TessResultIteratorGetUTF8Text(it, level));
	}

	public boolean next(int level) {
		return api.TessResultIteratorNext(it, level) != 0;
	}

	public void delete() {
		api.TessResultIteratorDelete(it);
	}
}
