/*
 * Captures the current screen through ScreenShotUtil.myService, crops and rescales a region of the
 * first image plane into a BGR byte array, and either saves it as a BMP file or returns it. Both
 * shot overloads poll capScreen up to 100 times, sleeping 10 ms after each null image and logging
 * any thrown error before the next attempt. cutPixel does all pixel work, taking scale factors and
 * margin offsets from the shared Ones device and zoom fields. When every attempt fails, no file is
 * written and the array overload returns null.
 */
package com.alrerel;

import android.media.Image;

import com.Mimevex.Ones;
import com.my.tool.log.Log;
import com.zaldetec.Util.Util;
import com.zaldetec.bmpFile.bmpFile;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class screenShot {
    /**
     * The cache value picks the layout: 2 with a zoom size set saves the whole zoomed frame, and
     * any other case saves the requested w by h crop.
     */
    public static void shot(String path, int x, int y, int w, int h, int cache) {
        // Without a capture service the user gets a toast and nothing is written.
        if (ScreenShotUtil.myService == null) {
            Util.toastMsg("你还没有开启一键玩截屏权限!\n请重启一键玩,并同意一键玩申请的截屏权限", -8000);
            return;
        } else {
            for (int i = 0; i < 100; i++) {
                Image img = null;
                try {
                    img = ScreenShotUtil.myService.capScreen();
                    if (img == null) {
                        Log.writeError(i + "---111111:screenShot-cutPixel-截屏参数错误2:" + x + "," + y + "," + w + "," + h + "," + cache + "==" + Ones.screenZoomWidth + "x" + Ones.screenZoomHeight);
                        Thread.sleep(10L);
                    } else {
                        int width = img.getWidth();
                        int height = img.getHeight();
                        Image.Plane[] planes = img.getPlanes();
                        ByteBuffer buffer = planes[0].getBuffer();
                        int pixelStride = planes[0].getPixelStride();
                        // This holds only the padding bytes at the end of each row, not the full
                        // stride. For example, width 1080, pixelStride 4 and row stride 4352 give
                        // 32 bytes, or 8 pixels, so cutPixel receives a row width of 1088 and rw
                        // of 8.
                        int rowStride = planes[0].getRowStride() - (width * pixelStride);
                        byte[] rgbs = null;
                        if (cache == 2) {
                            if (Ones.screenZoomWidth > 0 && Ones.screenZoomHeight > 0) {
                                int zw = Ones.screenZoomWidth;
                                int zh = Ones.screenZoomHeight;
                                // On a landscape device the zoom dimensions are swapped so the
                                // saved size follows the frame orientation.
                                if (Ones.devWidth > Ones.devHeight) {
                                    zw = Ones.screenZoomHeight;
                                    zh = Ones.screenZoomWidth;
                                }
                                // The origin is 0,0 and cache is passed as 0, so the normal crop
                                // path resamples the full zoomed area.
                                rgbs = cutPixel(buffer, 0, 0, zw, zh, width + (rowStride / pixelStride), height, rowStride / pixelStride, 0);
                                bmpFile cat = new bmpFile();
                                cat.saveBmp(path, rgbs, zw, zh, Ones.screenPixel);
                            } else {
                                // Without a zoom size, cache 2 takes cutPixel's full-frame path:
                                // a landscape frame's rows as they are, a portrait frame's
                                // transposed, so the picture's width is the frame's longer side.
                                rgbs = cutPixel(buffer, x, y, w, h, width + (rowStride / pixelStride), height, rowStride / pixelStride, cache);
                                bmpFile cat2 = new bmpFile();
                                cat2.saveBmp(path, rgbs, Math.max(width, height), Math.min(width, height), Ones.screenPixel);
                            }
                        } else {
                            rgbs = cutPixel(buffer, x, y, w, h, width + (rowStride / pixelStride), height, rowStride / pixelStride, cache);
                            bmpFile cat3 = new bmpFile();
                            cat3.saveBmp(path, rgbs, w, h, Ones.screenPixel);
                        }
                        // Closing the image hands its buffer back before returning; the loop stops
                        // at the first image that is processed.
                        img.close();
                        return;
                    }
                } catch (Throwable e) {
                    // Any error, including one from cutPixel or saveBmp, is logged and the next
                    // attempt captures a new frame.
                    Log.writeError(i + "---111111:screenShot-cutPixel-截屏参数错误1:" + x + "," + y + "," + w + "," + h + "," + cache);
                    if (img != null) {
                        img.close();
                    }
                }
            }
        }
    }

    /**
     * Returns the cropped BGR pixels without saving them, always through cutPixel's cache 0 path,
     * or null when there is no service or no attempt succeeds.
     */
    public static byte[] shot(int x, int y, int w, int h) {
        byte[] rgbs = null;
        if (ScreenShotUtil.myService == null) {
            Util.toastMsg("你还没有开启一键玩截屏权限!\n请重启一键玩,并同意一键玩申请的截屏权限", -8000);
            return null;
        } else {
            for (int i = 0; i < 100; i++) {
                Image img = null;
                try {
                    img = ScreenShotUtil.myService.capScreen();
                    if (img == null) {
                        Log.writeError(i + "---111111:screenShot-cutPixel-截屏参数错误2:" + x + "," + y + "," + w + "," + h + "==" + Ones.screenZoomWidth + "x" + Ones.screenZoomHeight);
                        Thread.sleep(10L);
                    } else {
                        int width = img.getWidth();
                        int height = img.getHeight();
                        Image.Plane[] planes = img.getPlanes();
                        ByteBuffer buffer = planes[0].getBuffer();
                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride() - (width * pixelStride);
                        rgbs = cutPixel(buffer, x, y, w, h, width + (rowStride / pixelStride), height, rowStride / pixelStride, 0);
                        img.close();
                        return rgbs;
                    }
                } catch (Throwable e) {
                    Log.writeError(i + "---111111:screenShot-cutPixel-截屏参数错误1:" + x + "," + y + "," + w + "," + h);
                    if (img != null) {
                        img.close();
                    }
                }
            }
            return rgbs;
        }
    }

    /**
     * width is the padded row width in pixels and rw the padding; the result holds w*h*4 bytes,
     * or (width - rw)*height*4 on the cache 2 path, with blue, green and red at offsets 0, 1 and
     * 2, and the fourth byte left zero.
     */
    private static byte[] cutPixel(ByteBuffer buffer, int x, int y, int w, int h, int width, int height, int rw, int cache) {
        // rtype 1: the captured frame is in portrait orientation
        int rtype = 0;
        if (width < height) {
            rtype = 1;
        }
        // The factors are device pixels per zoom pixel and stay 1.0 when no zoom is set. For
        // example, devWidth 1080 with no margins and screenZoomWidth 720 gives wsize 1.5.
        double wsize = 1.0d;
        double hsize = 1.0d;
        if (Ones.screenZoomWidth > 0 && Ones.screenZoomHeight > 0) {
            // For a portrait device with a landscape zoom size, the width ratio is taken from
            // devHeight and the height ratio from devWidth.
            if (Ones.devWidth < Ones.devHeight && Ones.screenZoomWidth > Ones.screenZoomHeight) {
                if (width < height) {
                    hsize = ((double) ((Ones.devWidth - Ones.screenZoom_top) - Ones.screenZoom_bottom)) / ((double) Ones.screenZoomHeight);
                    wsize = ((double) ((Ones.devHeight - Ones.screenZoom_left) - Ones.screenZoom_right)) / ((double) Ones.screenZoomWidth);
                } else {
                    hsize = ((double) ((Ones.devWidth - Ones.screenZoom_top) - Ones.screenZoom_bottom)) / ((double) Ones.screenZoomHeight);
                    wsize = ((double) ((Ones.devHeight - Ones.screenZoom_left) - Ones.screenZoom_right)) / ((double) Ones.screenZoomWidth);
                }
            } else {
                wsize = ((double) ((Ones.devWidth - Ones.screenZoom_left) - Ones.screenZoom_right)) / ((double) Ones.screenZoomWidth);
                hsize = ((double) ((Ones.devHeight - Ones.screenZoom_top) - Ones.screenZoom_bottom)) / ((double) Ones.screenZoomHeight);
            }
        }
        // Margins are in device pixels, so they are divided by the factor to get zoom units. For
        // example, screenZoom_left 60 with wsize 1.5 gives cx = x + 40.
        int cx = x + ((int) (((double) Ones.screenZoom_left) / wsize));
        int cy = y + ((int) (((double) Ones.screenZoom_top) / hsize));
        if (cache == 2) {
            // The cache 2 path copies the whole remaining buffer into memory and resamples it by
            // index instead of seeking.
            byte[] rgbs1 = new byte[buffer.remaining()];
            buffer.get(rgbs1, 0, rgbs1.length);
            byte[] rgbs2 = new byte[((width - rw) * height * 4)];
            if (rtype == 0) {
                // rows are written bottom-up, channels swapped from RGBA to BGR
                // output rows hold width - rw pixels: the row padding is not copied
                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < (width - rw) * 4; j += 4) {
                        int dx = ((int) (((double) (j / 4)) * hsize)) * 4;
                        int dy = (int) (((double) (height - i - 1)) * hsize);
                        rgbs2[(i * (width - rw) * 4) + j] = rgbs1[(dy * width * 4) + dx + 2];
                        rgbs2[(i * (width - rw) * 4) + j + 1] = rgbs1[(dy * width * 4) + dx + 1];
                        rgbs2[(i * (width - rw) * 4) + j + 2] = rgbs1[(dy * width * 4) + dx];
                    }
                }
            } else {
                int p = 0;
                // For a portrait frame the outer loop walks columns and the inner loop rows, so
                // the output is written transposed.
                for (int j2 = 0; j2 < (width - rw) * 4; j2 += 4) {
                    for (int i2 = 0; i2 < height; i2++) {
                        int dx2 = ((int) (((double) (j2 / 4)) * hsize)) * 4;
                        int dy2 = (int) (((double) i2) * wsize);
                        rgbs2[p] = rgbs1[(dy2 * width * 4) + dx2 + 2];
                        rgbs2[p + 1] = rgbs1[(dy2 * width * 4) + dx2 + 1];
                        rgbs2[p + 2] = rgbs1[(dy2 * width * 4) + dx2];
                        p += 4;
                    }
                }
            }
            return rgbs2;
        }
        byte[] rgbs3 = new byte[(w * h * 4)];
        if (rtype == 0) {
            // skipMax is the byte length of the source segment covering w zoom pixels, and
            // totalPixel is the last start offset that still leaves room for one. For example, w
            // 100 and wsize 1.5 give 150 pixels, or 600 bytes.
            int skipMax = ((int) (((double) w) * wsize)) * 4;
            int totalPixel = width * height * 4 - skipMax;
            int i3 = 0;
            while (true) {
                if (i3 >= h) {
                    break;
                }
                byte[] ress = new byte[(((int) (((double) w) * wsize)) * 4)];
                // Rows are read from the bottom of the region, h - i3 - 1, so output rows come out
                // bottom-up, in the order BMP files store them.
                int skipPixel = ((int) (((double) (cy + (h - i3 - 1))) * hsize)) * width * 4 + ((int) (((double) cx) * wsize)) * 4;
                // A start exactly at totalPixel is pulled back one pixel only when the buffer ends
                // short of the segment; a start beyond it is only logged, and reading goes on.
                if (skipPixel == totalPixel && skipPixel + skipMax > buffer.limit()) {
                    skipPixel = totalPixel - 4;
                }
                if (skipPixel > totalPixel) {
                    Log.writeError("screenShot-cutPixel-截屏参数错误3:" + i3 + "," + wsize + "," + hsize + "," + width + "," + skipPixel);
                    Log.writeError("screenShot-cutPixel-截屏参数错误4:" + cx + "," + cy + "," + w + "," + h + "[" + Ones.devWidth + "," + Ones.devHeight + "," + Ones.screenZoomWidth + "," + Ones.screenZoomHeight + "]");
                }
                ((Buffer) buffer).position(skipPixel);
                // ress holds one scaled source segment, and the inner loop samples every wsize-th
                // pixel from it.
                buffer.get(ress, 0, ((int) (((double) w) * wsize)) * 4);
                for (int j3 = 0; j3 < w * 4; j3 += 4) {
                    int dx3 = ((int) (((double) (j3 / 4)) * wsize)) * 4;
                    // The same one-pixel pullback applies within the segment, and larger overruns
                    // are only logged.
                    if (dx3 == skipMax) {
                        dx3 = skipMax - 4;
                    }
                    if (dx3 >= skipMax) {
                        Log.writeError("screenShot-cutPixel-截屏参数错误5:" + j3 + "," + wsize + "," + hsize + "," + dx3 + "," + skipMax);
                        Log.writeError("screenShot-cutPixel-截屏参数错误6:" + cx + "," + cy + "," + w + "," + h + "[" + Ones.devWidth + "," + Ones.devHeight + "," + Ones.screenZoomWidth + "," + Ones.screenZoomHeight + "]");
                    }
                    rgbs3[(w * i3 * 4) + j3] = ress[dx3 + 2];
                    rgbs3[(w * i3 * 4) + j3 + 1] = ress[dx3 + 1];
                    rgbs3[(w * i3 * 4) + j3 + 2] = ress[dx3];
                }
                i3++;
            }
        } else {
            int index = 0;
            // ry converts the unpadded frame width into zoom units and counts back from it by cy
            // and h. For example, width 1088, rw 8 and hsize 1 give ry = 1080 - cy - h. Each
            // output row then reads down one source column.
            int ry = ((int) (((double) (width - rw)) / hsize)) - cy - h;
            int pcount = width * height * 4;
            for (int p2 = ry * 4; p2 < (h + ry) * 4; p2 += 4) {
                for (int px = cx; px < w + cx; px++) {
                    int dx4 = ((int) (((double) (p2 / 4)) * hsize)) * 4;
                    int dy4 = ((int) (((double) px) * wsize)) * width * 4;
                    int skipPixel2 = dy4 + dx4;
                    // An offset exactly at the buffer end is pulled back one pixel; past it, the
                    // partly filled array is returned at once.
                    if (skipPixel2 == pcount) {
                        skipPixel2 = pcount - 4;
                    }
                    if (skipPixel2 >= pcount) {
                        Log.writeError("screenShot-cutPixel-截屏参数错误1:" + p2 + "," + px + "," + wsize + "," + width + "," + skipPixel2);
                        Log.writeError("screenShot-cutPixel-截屏参数错误2:" + cx + "," + cy + "," + w + "," + h);
                        return rgbs3;
                    }
                    ((Buffer) buffer).position(skipPixel2);
                    // Three relative reads take red, green and blue from the seek position and
                    // store them reversed as BGR.
                    rgbs3[index + 2] = buffer.get();
                    rgbs3[index + 1] = buffer.get();
                    rgbs3[index] = buffer.get();
                    index += 4;
                }
            }
        }
        return rgbs3;
    }
}
