/*
 * Configures the FileDownloader library once and registers one app-wide listener that turns its
 * download status callbacks into log lines, progress percentages and a completion hand-off to
 * do_tool. init must run before any download starts, because it both initialises the library and
 * registers the listener. The listener is kept in a static field so that unRegister can later
 * detach that same instance. Download progress goes to do_tool.setDownProgress as a whole percent,
 * and the saved file's path goes to do_tool.setDownOk when a download completes.
 */
package com.my.http;

import android.content.Context;

import com.my.tool.log.Log;
import com.zaldetec.doTool.do_tool;

import java.io.File;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

/**
 * 初始化do下载
 *
 */
public class initDoDown {
	/**
	 * Holds the single registered listener so unRegister can pass the same instance back to the
	 * library; null means nothing is registered.
	 */
	private static OnFileDownloadStatusListener mOnFileDownloadStatusListener = null;

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public static void init(final Context context) {
		// 1、创建Builder
		FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(context);

		// 配置下载文件保存的文件夹
		builder.configFileDownloadDir(context.getExternalCacheDir() + File.separator + "FileDownloader");
		// 配置同时下载任务数量
		builder.configDownloadTaskSize(3);
		// 配置失败时尝试重试的次数
		builder.configRetryDownloadTimes(5);
		// 开启调试模式
		builder.configDebugMode(true);
		// 配置连接网络超时时间
		builder.configConnectTimeout(25000);// 25秒

		// 2、使用配置文件初始化FileDownloader
		FileDownloadConfiguration configuration = builder.build();
		// The library has to be initialised with this configuration before the listener is
		// registered below.
		FileDownloader.init(configuration);
		// Extends the simple listener base class, so only the overridden callbacks do anything.
		mOnFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {

			/**
			 * 正在重试下载
			 */
			public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
				Log.writePrompt("正在重试下载（如果你配置了重试次数，当一旦下载失败时会尝试重试下载）");
			}

			/**
			 * 等待下载（等待其它任务执行完成，或者FileDownloader在忙别的操作）
			 */
			public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
				Log.writePrompt("等待下载（等待其它任务执行完成，或者FileDownloader在忙别的操作）");
			}

			/**
			 * 准备中（即，正在连接资源）
			 */
			public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
				Log.writePrompt("准备中（即，正在连接资源）");
			}

			/**
			 * 准备好（即，已经连接到了资源）
			 */
			public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
				Log.writePrompt("已准备好（即，已经连接到了资源）");
			}

			/**
			 * 正在下载，更新下载进度百分比
			 */
			public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
				Log.writePrompt("正在下载,速度:" + downloadSpeed + ",剩余时间:" + remainingTime);
				if (downloadFileInfo == null) {
					return;
				}
				// Both sizes are kept as long before the percentage is computed.
				long fileSize = downloadFileInfo.getFileSizeLong();
				long downloadedSize = downloadFileInfo.getDownloadedSizeLong();
				// Dividing as double keeps the fraction, and the cast truncates it: 512 of 2048
				// bytes gives 0.25 * 100 = 25.
				int jd = (int) (downloadedSize / (double) fileSize * 100);
				// Pushes the whole-number percent to the shared tool on every progress callback.
				do_tool.setDownProgress(jd);
			}

			/**
			 * 下载已被暂停
			 */
			public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
				Log.writePrompt("下载已暂停!");
			}

			/**
			 * 下载完成（整个文件已经全部下载完成）
			 */
			public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
				Log.writePrompt("下载完成!");
				// Passes the saved file's local path on, so the caller can pick up the finished
				// file.
				do_tool.setDownOk(downloadFileInfo.getFilePath());
			}

			/**
			 * 下载失败了，记录失败原因
			 */
			public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
				// The failure type is a string constant, which is compared with equals below.
				String failType = failReason.getType();

				Log.writeError("下载失败:" + failType);
				if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
					// url错误
				} else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
					// 本地存储空间不足
				} else if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
					// 无法访问网络
				} else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
					// 连接超时
				} else {
					// 未知错误
				}
			}

		};
		// Registered globally, so this one listener receives status events for every download
		// task.
		FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);
	}

	/**
	 * 注销
	 */
	public static void unRegister() {
		// The null check, together with clearing the field afterwards, makes a second unRegister
		// call do nothing.
		if (mOnFileDownloadStatusListener != null) {
			FileDownloader.unregisterDownloadStatusListener(mOnFileDownloadStatusListener);
			mOnFileDownloadStatusListener = null;
		}
	}
}
