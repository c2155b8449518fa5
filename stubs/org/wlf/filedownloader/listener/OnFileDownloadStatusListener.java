/*
 * Stand-in for wlfcolin FileDownloader's OnFileDownloadStatusListener (org.wlf:FileDownloader, not
 * served): the status callbacks, called on the main thread, and the failure reason.
 */
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnFileDownloadStatusListener {
	void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo);
	void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes);
	void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo);
	void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo);
	void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime);
	void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo);
	void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo);
	void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason);

	class FileDownloadStatusFailReason extends Exception {
		public static final String TYPE_URL_ILLEGAL = "TYPE_URL_ILLEGAL";
		public static final String TYPE_STORAGE_SPACE_IS_FULL = "TYPE_STORAGE_SPACE_IS_FULL";
		public static final String TYPE_NETWORK_DENIED = "TYPE_NETWORK_DENIED";
		public static final String TYPE_NETWORK_TIMEOUT = "TYPE_NETWORK_TIMEOUT";

		private final String mType;

		public FileDownloadStatusFailReason(String detail, String type) {
			super(detail);
			mType = type;
		}

		public String getType() { return mType; }
	}
}
