/*
 * Sets up the background file downloader once and connects its status events to the rest of the
 * app. The downloader is configured with a download folder under Ones.downFilePaht, at most 3
 * tasks at a time, 5 retries, debug logging and a 25-second connect timeout, and then initialised.
 * One listener is registered after that. It logs every state change, and it forwards progress
 * percentages and the finished file path to initGuaGuaDown.
 */
package com.my.init;

import com.Mimevex.Ones;
import com.my.tool.log.Log;

import java.io.File;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

public class initHttpDown {
	private static boolean mRegistered = false;//监听器只注册一次(页面每次创建都会调用init)

	/**
	 * Reads Ones.activity and Ones.downFilePaht, so both must be assigned before this runs; the
	 * listener is registered only after FileDownloader.init has received the configuration.
	 */
	public static void init() {
		// 下载缓存的设置 可配置，并初始化FileDownloader
		FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(
				Ones.activity);
		// 设置下载文件缓存的文件夹
		builder.configFileDownloadDir(Ones.downFilePaht + File.separator
				+ "FileDownloader");
		// 配置同时下载任务的数量
		builder.configDownloadTaskSize(3);
		// 配置失败时尝试重试的次数
		builder.configRetryDownloadTimes(5);
		// 配置调试模式（即需要打印输出日志）
		builder.configDebugMode(true);
		// 配置连接网络超时时间，单位：毫秒
		builder.configConnectTimeout(25000);// 25秒
		FileDownloadConfiguration configuration = builder.build();
		FileDownloader.init(configuration);
		// 注册下载状态监听器
		OnFileDownloadStatusListener mOnFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {
			@Override
			public void onFileDownloadStatusRetrying(
					DownloadFileInfo downloadFileInfo, int retryTimes) {
				Log.writePrompt("正在重试下载（如果你配置了重试次数，当一旦下载失败时会尝试重试下载）");
			}

			@Override
			public void onFileDownloadStatusWaiting(
					DownloadFileInfo downloadFileInfo) {
				Log.writePrompt("等待下载（等待其它任务执行完成，或者FileDownloader在忙别的操作）");
			}

			@Override
			public void onFileDownloadStatusPreparing(
					DownloadFileInfo downloadFileInfo) {
				Log.writePrompt("准备中（即，正在连接资源）");
			}

			@Override
			public void onFileDownloadStatusPrepared(
					DownloadFileInfo downloadFileInfo) {
				Log.writePrompt("已准备好（即，已经连接到了资源）");
			}

			@Override
			public void onFileDownloadStatusDownloading(
					DownloadFileInfo downloadFileInfo, float downloadSpeed,
					long remainingTime) {
				Log.writePrompt("正在下载,速度:" + downloadSpeed + ",剩余时间:"
						+ remainingTime);
				if (downloadFileInfo == null)
					return;
				long mfs = downloadFileInfo.getFileSizeLong(); // 文件总大小
				long dfs = downloadFileInfo.getDownloadedSizeLong();// 已下载的大小
				// Adding 0.0 forces floating-point division; integer division would give 0 until
				// the file is complete. Example: dfs 500000, mfs 2000000 gives 0.25 * 100 = 25.
				int loadpro = (int) (((dfs + 0.0) / mfs) * 100);
				initGuaGuaDown.setDownProgress(loadpro);
			}

			@Override
			public void onFileDownloadStatusPaused(
					DownloadFileInfo downloadFileInfo) {
				Log.writePrompt("下载已暂停!");
			}

			@Override
			public void onFileDownloadStatusCompleted(
					DownloadFileInfo downloadFileInfo) {
				Log.writePrompt("下载完成!");
				// The local path of the finished file is handed to initGuaGuaDown, which receives
				// completion the same way it receives progress.
				initGuaGuaDown.setDownOk(downloadFileInfo.getFilePath());
			}

			@Override
			public void onFileDownloadStatusFailed(
					String url,
					DownloadFileInfo downloadFileInfo,
					FileDownloadStatusFailReason failReason) {
				// The failure type string goes into the error log, so each failure is recorded
				// whichever branch below it matches.
				String failType = failReason.getType();
				Log.writeError("下载失败:" + failType);
				if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL
						.equals(failType)) {
				} else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL
						.equals(failType)) {
				} else if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED
						.equals(failType)) {
				} else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT
						.equals(failType)) {
				}
			}
		};
		// One listener instance receives status events for every download task the downloader
		// runs.
		if (!mRegistered) FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);
		mRegistered = true;
	}
}
