package com.zaldetec.bmpFile;

import com.Mimevex.Ones;
import com.my.tool.log.Log;
import com.zaldetec.kaifaban.guagua.guagua;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class bmpFile {
	private static byte[] head = new byte[54];

	public void saveBmp(String filePath, byte[] bmpData, int bmpWidth,
			int bmpHeight, int bmpPixelByte) {
		if (bmpData == null)
			return;
		File file;
		if (filePath.startsWith(Ones.sdFilePath) || filePath.startsWith("/sdcard/")
				|| filePath.startsWith("/mnt/sdcard/"))
			file = new File(filePath);
		else
			file = new File(Ones.sdFilePath, filePath);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(getBmpHead(bmpWidth, bmpHeight, bmpPixelByte));
			int wlen = 1024;
			int index = 0;
			do {
				if (index + wlen > bmpData.length)
					wlen = bmpData.length - index;
				out.write(bmpData, index, wlen);
				index += wlen;
			} while (index < bmpData.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.writeError("111111:bmpFile-saveBmp-错误1:");
		} catch (IOException e) {
			e.printStackTrace();
			Log.writeError("111111:bmpFile-saveBmp-错误2:");
		}
	}

	/**
	 * 得到bmp的头文件
	 */
	public byte[] getBmpHead(int bmpWidth, int bmpHeight, int bmpPixelByte) {
		// 横屏时保存要转为竖屏图像
		if (bmpWidth == Ones.screenWidth && bmpHeight == Ones.screenHeight
				&& bmpHeight > bmpWidth) {
			int temp = bmpHeight;
			bmpHeight = bmpWidth;
			bmpWidth = temp;
		}

		for (int i = 0; i < 54; i++)
			head[i] = 0;

		head[0] = (byte) 'B';
		head[1] = (byte) 'M';
		int size = bmpHeight * bmpWidth * bmpPixelByte + 54;
		intToWriteBytes(size, head, 2);
		intToWriteBytes(54, head, 10);
		intToWriteBytes(40, head, 14);
		intToWriteBytes(bmpWidth, head, 18);
		intToWriteBytes(bmpHeight, head, 22);
		head[26] = 1;
		head[28] = (byte) (bmpPixelByte * 8);
		intToWriteBytes(bmpHeight * bmpWidth * bmpPixelByte, head, 34);
		return head;
	}

	/**
	 * 把int整理成相反的byte，保存在bmp的文件头文件里
	 *
	 * @param data
	 *            int的数据
	 * @param b
	 *            需要保存的文件数组
	 * @param index
	 *            开始复制的位置索引
	 */
	public void intToWriteBytes(int data, byte[] b, int index) {
		for (int i = 0; i < 4; i++) {
			b[index + i] = (byte) data;
			data = data >>> 8;
		}
	}

	/**
	 * 剪切bmp文件
	 */
	public static void capBmpFile(String oldBmpPath, String newBmpPath, int x,
			int y, int w, int h) {
		guagua gg = new guagua();
		gg.cutImage(oldBmpPath, newBmpPath, x, y, w, h);
	}

	/**
	 * 32位转24位
	 */
	public void bmp32Tobmp24(byte[] bytes32, byte[] bytes24) {
		for (int i = 0, j = 0; i < bytes32.length; i += 4, j += 3) {
			bytes24[j] = bytes32[i];
			bytes24[j + 1] = bytes32[i + 1];
			bytes24[j + 2] = bytes32[i + 2];
		}

	}

	/**
	 * 比较两张图像的相似度
	 *
	 * @return 相似度
	 */
	public static int imageThan(String imagePath1, String imagePath2) {
		File file1 = new File(imagePath1);
		File file2 = new File(imagePath2);
		if (!file1.isFile() || !file2.isFile()) {
			Log.writeWarning("bmpFile-imageThan-1");
			return 0;
		}
		if (file1.length() < 58 || file2.length() < 58) {
			Log.writeWarning("bmpFile-imageThan-2");
			return 0;
		}
		if (file1.length() != file2.length()) {
			Log.writeWarning("bmpFile-imageThan-3");
			return 0;
		}
		guagua gg = new guagua();
		int ret = gg.imageThan(imagePath1, imagePath2);
		return ret;
	}
}
