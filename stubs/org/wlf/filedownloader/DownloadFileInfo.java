/*
 * Stand-in for wlfcolin FileDownloader's DownloadFileInfo (org.wlf:FileDownloader, not served): one
 * download's sizes and saved path.
 */
package org.wlf.filedownloader;

public class DownloadFileInfo {
	final String url;
	final String filePath;	//完成后的文件
	final String tempPath;	//下载中的文件
	volatile long fileSize;
	volatile long downloadedSize;
	volatile boolean paused;
	volatile boolean running;

	DownloadFileInfo(String url, String filePath) {
		this.url = url;
		this.filePath = filePath;
		this.tempPath = filePath + ".temp";
	}

	public long getFileSizeLong() { return fileSize; }
	public long getDownloadedSizeLong() { return downloadedSize; }
	public String getFilePath() { return filePath; }
}
