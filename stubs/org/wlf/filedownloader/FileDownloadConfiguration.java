/*
 * Stand-in for wlfcolin FileDownloader's FileDownloadConfiguration (org.wlf:FileDownloader, not
 * served): the Builder settings the app makes.
 */
package org.wlf.filedownloader;

import android.content.Context;

public class FileDownloadConfiguration {
	String downloadDir;
	int downloadTaskSize;
	int retryDownloadTimes;
	boolean debugMode;
	int connectTimeout;

	public static class Builder {
		private final FileDownloadConfiguration mConfig = new FileDownloadConfiguration();

		public Builder(Context context) {
			mConfig.downloadDir = context.getFilesDir() + "/FileDownloader";
			mConfig.downloadTaskSize = 2;
			mConfig.connectTimeout = 15000;
		}

		public Builder configFileDownloadDir(String dir) { mConfig.downloadDir = dir; return this; }
		public Builder configDownloadTaskSize(int size) { mConfig.downloadTaskSize = size; return this; }
		public Builder configRetryDownloadTimes(int times) { mConfig.retryDownloadTimes = times; return this; }
		public Builder configDebugMode(boolean debug) { mConfig.debugMode = debug; return this; }
		public Builder configConnectTimeout(int ms) { mConfig.connectTimeout = ms; return this; }

		public FileDownloadConfiguration build() { return mConfig; }
	}
}
