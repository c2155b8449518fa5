/*
 * Stand-in for wlfcolin's FileDownloader (org.wlf:FileDownloader, not served): the members the app
 * calls. Downloads run for real over HTTP on worker threads into the configured folder (a paused
 * download goes on with a Range request); every status goes to the registered listeners on the
 * main thread.
 */
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileDownloader {
	private static FileDownloadConfiguration sConfig;
	private static ExecutorService sPool;
	private static final List<OnFileDownloadStatusListener> sListeners = new CopyOnWriteArrayList<OnFileDownloadStatusListener>();
	private static final Map<String, DownloadFileInfo> sTasks = new ConcurrentHashMap<String, DownloadFileInfo>();

	private interface Call {
		void on(OnFileDownloadStatusListener l);
	}

	public static synchronized void init(FileDownloadConfiguration configuration) {
		sConfig = configuration;
		if (sPool == null) {
			sPool = Executors.newFixedThreadPool(Math.max(1, configuration.downloadTaskSize), r -> {
				Thread t = new Thread(r, "FileDownloader");
				t.setDaemon(true);
				return t;
			});
		}
	}

	public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
		if (!sListeners.contains(listener)) sListeners.add(listener);
	}

	public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
		sListeners.remove(listener);
	}

	//开始或继续下载
	public static synchronized void start(String url) {
		if (sConfig == null) throw new IllegalStateException("FileDownloader.init first");
		DownloadFileInfo info = sTasks.get(url);
		if (info == null) {
			info = new DownloadFileInfo(url, sConfig.downloadDir + "/" + fileName(url));
			sTasks.put(url, info);
		}
		if (info.running) return;
		info.running = true;
		info.paused = false;
		final DownloadFileInfo task = info;
		notify(l -> l.onFileDownloadStatusWaiting(task));
		sPool.execute(() -> run(task));
	}

	public static void pause(String url) {
		DownloadFileInfo info = sTasks.get(url);
		if (info != null) info.paused = true;
	}

	//删除下载记录, deleteDownloadedFile时连同文件
	public static void delete(String url, boolean deleteDownloadedFile, Object onDeleteDownloadFileListener) {
		DownloadFileInfo info = sTasks.remove(url);
		if (info == null) return;
		info.paused = true;
		if (deleteDownloadedFile) {
			new File(info.filePath).delete();
			new File(info.tempPath).delete();
		}
	}

	//停止所有下载, 设置和监听保留
	public static void release() {
		for (DownloadFileInfo info : sTasks.values()) info.paused = true;
		sTasks.clear();
	}

	private static String fileName(String url) {
		String path = url.replaceAll("[?#].*$", "");
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.length() > 0 ? name : "download";
	}

	private static void notify(final Call call) {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (OnFileDownloadStatusListener l : sListeners) call.on(l);
		});
	}

	private static void run(final DownloadFileInfo info) {
		notify(l -> l.onFileDownloadStatusPreparing(info));
		int retry = 0;
		while (true) {
			try {
				if (download(info)) notify(l -> l.onFileDownloadStatusCompleted(info));
				else notify(l -> l.onFileDownloadStatusPaused(info));
				break;
			} catch (final FileDownloadStatusFailReason reason) {
				boolean network = !FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(reason.getType())
						&& !FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(reason.getType());
				if (network && retry < sConfig.retryDownloadTimes && !info.paused) {
					final int times = ++retry;
					notify(l -> l.onFileDownloadStatusRetrying(info, times));
					continue;
				}
				if (sConfig.debugMode) System.out.println("FileDownloader:" + reason.getType() + ":" + reason.getMessage());
				notify(l -> l.onFileDownloadStatusFailed(info.url, info, reason));
				break;
			}
		}
		info.running = false;
	}

	//下载到临时文件, 完成后改名; 暂停时返回false
	private static boolean download(final DownloadFileInfo info) throws FileDownloadStatusFailReason {
		File temp = new File(info.tempPath);
		long from = temp.isFile() ? temp.length() : 0;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(info.url).openConnection();
			conn.setConnectTimeout(sConfig.connectTimeout);
			conn.setReadTimeout(sConfig.connectTimeout);
			if (from > 0) conn.setRequestProperty("Range", "bytes=" + from + "-");
			int code = conn.getResponseCode();
			if (code >= 400) throw new FileDownloadStatusFailReason("HTTP " + code, FileDownloadStatusFailReason.TYPE_URL_ILLEGAL);
			if (code != HttpURLConnection.HTTP_PARTIAL) from = 0;//服务器不支持续传
			long length = conn.getContentLengthLong();
			info.downloadedSize = from;
			info.fileSize = length >= 0 ? from + length : -1;
			temp.getParentFile().mkdirs();
			if (length > temp.getParentFile().getUsableSpace())
				throw new FileDownloadStatusFailReason(info.tempPath, FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL);
			notify(l -> l.onFileDownloadStatusPrepared(info));

			long startTime = System.currentTimeMillis(), lastTime = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp, from > 0)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					if (info.paused) return false;
					out.write(buf, 0, n);
					info.downloadedSize += n;
					long now = System.currentTimeMillis();
					if (now - lastTime >= 200) {
						lastTime = now;
						progress(info, from, startTime);
					}
				}
			}
			if (info.fileSize < 0) info.fileSize = info.downloadedSize;
			progress(info, from, startTime);
			File done = new File(info.filePath);
			done.delete();
			temp.renameTo(done);
			return true;
		} catch (FileDownloadStatusFailReason e) {
			throw e;
		} catch (MalformedURLException | IllegalArgumentException e) {
			throw new FileDownloadStatusFailReason(String.valueOf(e), FileDownloadStatusFailReason.TYPE_URL_ILLEGAL);
		} catch (SocketTimeoutException e) {
			throw new FileDownloadStatusFailReason(String.valueOf(e), FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT);
		} catch (IOException e) {
			throw new FileDownloadStatusFailReason(String.valueOf(e), FileDownloadStatusFailReason.TYPE_NETWORK_DENIED);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	//速度KB/s, 剩余秒数
	private static void progress(final DownloadFileInfo info, long from, long startTime) {
		long ms = Math.max(1, System.currentTimeMillis() - startTime);
		final float speed = (info.downloadedSize - from) / (float) ms * 1000 / 1024;
		final long remaining = speed > 0 && info.fileSize > 0 ? (long) ((info.fileSize - info.downloadedSize) / 1024 / speed) : -1;
		notify(l -> l.onFileDownloadStatusDownloading(info, speed, remaining));
	}
}
