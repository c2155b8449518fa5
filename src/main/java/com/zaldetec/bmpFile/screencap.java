package com.zaldetec.bmpFile;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.file.srcCopyToData;
import com.zaldetec.Util.Util;
import com.zaldetec.kaifaban.guagua.ccalljava.CCallJava;

public class screencap {
	/**
	 * 截屏，内部使用相应的方法
	 */
	public static void capScreen(byte[] bmpData) {
		if (Ones.screencap == 1) {

			int _screenWidth = Ones.screenWidth, _screenHeight = Ones.screenHeight;
			int _screenZoomWidth = Ones.screenZoomWidth, _screenZoomHeight = Ones.screenZoomHeight;
			if (_screenZoomWidth > 0 && _screenZoomHeight > 0) {
				_screenWidth = _screenZoomWidth;
				_screenHeight = _screenZoomHeight;
				if (Ones.devWidth < Ones.devHeight) {
					_screenZoomWidth = Ones.screenZoomHeight;
					_screenZoomHeight = Ones.screenZoomWidth;
				}
			} else {
				if (!Util.isTablet()) {
					_screenWidth = Ones.screenHeight;
					_screenHeight = Ones.screenWidth;
				}
			}
			CCallJava.exec(srcCopyToData.getAppPrivateDir(Ones.context)
					+ "/myScreencap /sdcard/3.bmp " + 0 + " " + 0 + " "
					+ _screenWidth + " " + _screenHeight + " "
					+ _screenZoomWidth + " " + _screenZoomHeight + " "
					+ Ones.screenZoom_top + " " + Ones.screenZoom_bottom + " "
					+ Ones.screenZoom_left + " " + Ones.screenZoom_right);
			if (bmpData != null)
				MyFileHoop.readBmpFile(bmpData, Ones.sdFilePath + "/3.bmp");
		} else if (Ones.screencap == 2) {
			CCallJava.exec("/system/bin/screencap " + Ones.sdFilePath + "/2.png");
			Util.Png2Bytes(Ones.sdFilePath + "/2.png");
		}
	}

	/**
	 * 按区域截屏
	 */
	public static void capPartScreen(byte[] bmpData, int x, int y, int width,
			int height) {
		if (x == 0
				&& y == 0
				&& ((width == Ones.screenWidth && height == Ones.screenHeight) || (width == Ones.screenHeight && height == Ones.screenWidth))) {
			System.out.println("区域截图为全屏截图...");
			screencap.capScreen(bmpData);
			return;
		}

		if (Ones.screencap == 1) {
			int _screenZoomWidth = Ones.screenZoomWidth, _screenZoomHeight = Ones.screenZoomHeight;
			if (Ones.devWidth < Ones.devHeight) {
				_screenZoomWidth = Ones.screenZoomHeight;
				_screenZoomHeight = Ones.screenZoomWidth;
			}
			CCallJava.exec(srcCopyToData.getAppPrivateDir(Ones.context)
					+ "/myScreencap /sdcard/3.bmp "
					+ x
					+ " "
					+ " "
					+ y
					+ " "
					+ width
					+ " "
					+ height
					+ " "
					+ _screenZoomWidth
					+ " "
					+ _screenZoomHeight
					+ " "
					+ Ones.screenZoom_top
					+ " "
					+ Ones.screenZoom_bottom
					+ " "
					+ Ones.screenZoom_left + " " + Ones.screenZoom_right);
			if (bmpData != null)
				MyFileHoop.readBmpFile(bmpData, Ones.sdFilePath + "/3.bmp");
		} else if (Ones.screencap == 2) {
			CCallJava.exec("/system/bin/screencap /sdcard/2.png");
			Util.Png2Bytes(Ones.sdFilePath + "/2.png", x, y, width, height);
		}
	}
}
