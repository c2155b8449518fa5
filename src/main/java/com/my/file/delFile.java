/*
 * Removes files and directories by trying progressively stronger means: File.delete, then an rm
 * process, then rm through su, and finally renaming the path aside. DeleteFolder and deleteFile
 * are the public entry points, and both lead into shellDelete and renameToQuarantine. Those two
 * build command arrays and hand them to runCommand. runCommand pairs drainAsync with
 * waitForTimeout so that every child process has its output read and its run time bounded. A step
 * counts as done only when the original path no longer exists.
 */
package com.my.file;

import java.io.File;
import java.io.InputStream;

public class delFile {

	// upper bound for a single shell command, so a stuck su cannot hang the caller
	private static final long EXEC_TIMEOUT_MS = 15000;

	// Deletes a file or folder. When File.delete() fails, falls back to
	// the shell (/system/bin/rm first, then su) and finally to renaming
	// the path away.
	public boolean DeleteFolder(String sPath) {
		if (sPath == null) {
			return false;
		}
		try {
			File file = new File(sPath);
			// Unlike deleteFileForce, a path that does not exist yields false here.
			if (!file.exists()) {
				return false;
			}
			if (file.isFile()) {
				return deleteFileForce(file);
			} else {
				// File.delete removes only an empty directory, so a non-empty folder falls through
				// to rm -rf.
				if (file.delete()) {
					return true;
				}
				// java delete failed; let the real shell remove it
				if (shellDelete(file.getAbsolutePath())) {
					return true;
				}
				// both deletes failed -- rename it away so the path is free
				return renameToQuarantine(file);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Goes straight to deleteFileForce for files and folders alike, so a missing path returns true
	 * here, while DeleteFolder returns false for it.
	 */
	public boolean deleteFile(String sPath) {
		if (sPath == null) {
			return false;
		}
		try {
			File file = new File(sPath);
			return deleteFileForce(file);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/*
	 * Remove a file at all costs: java delete first, then the real shell,
	 * then quarantine-by-rename. A missing file is treated as success.
	 */
	private boolean deleteFileForce(File file) {
		try {
			if (file == null || !file.exists()) {
				return true;
			}
			if (file.delete()) {
				return true;
			}
			if (shellDelete(file.getAbsolutePath())) {
				return true;
			}
			return renameToQuarantine(file);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	// Shell form of recursive delete. Try /system/bin/rm directly, then su.
	// Success is judged by the target actually being gone, not only by the
	// exit code.
	private boolean shellDelete(String path) {
		if (path == null) {
			return false;
		}
		// 1) /system/bin/rm
		if (runCommand(new String[] { "/system/bin/rm", "-rf", path },
				path)) {
			return true;
		}
		// 2) escalate to su when available
		if (runCommand(new String[] { "su", "-c",
				"rm -rf " + shellQuote(path) }, path)) {
			return true;
		}
		return false;
	}

	/*
	 * Last-resort removal: if the path cannot be deleted through Java or
	 * the shell, rename it to a unique quarantine path so the original
	 * path is free again.
	 */
	private boolean renameToQuarantine(File file) {
		try {
			if (file == null || !file.exists()) {
				return true;
			}
			String path = file.getAbsolutePath();
			// For example, /sdcard/a.txt becomes /sdcard/a.txt_delfail_ followed by the current
			// milliseconds; the renamed entry stays on disk.
			String target = path + "_delfail_"
					+ System.currentTimeMillis();
			// 1) plain in-vm rename
			if (file.renameTo(new File(target))) {
				return true;
			}
			// 2) the real mv binary
			if (runCommand(new String[] { "/system/bin/mv", path,
					target }, path)) {
				return true;
			}
			// 3) escalate to su
			if (runCommand(new String[] { "su", "-c",
					"mv " + shellQuote(path) + " "
							+ shellQuote(target) }, path)) {
				return true;
			}
			return false;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	// run a command with a hard timeout, success == exit code 0 and source path is gone
	private boolean runCommand(String[] cmd, final String gonePath) {
		Process p = null;
		try {
			ProcessBuilder pb = new ProcessBuilder(cmd);
			pb.redirectErrorStream(true);
			p = pb.start();
			// drain the pipe so a chatty command cannot block on a full buffer
			drainAsync(p);
			int code = waitForTimeout(p, EXEC_TIMEOUT_MS);
			// A null gonePath leaves the exit code alone to decide; a timeout returns
			// Integer.MIN_VALUE and so always fails.
			if (code == 0 && (gonePath == null
					|| !new File(gonePath).exists())) {
				return true;
			}
			return false;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		} finally {
			if (p != null) {
				try {
					p.destroy();
				} catch (Throwable e) {
					// ignore
				}
			}
		}
	}

	// keep reading the process output on a background thread so the
	// child never stalls on a full pipe
	private void drainAsync(final Process p) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				InputStream in = null;
				try {
					in = p.getInputStream();
					byte[] buf = new byte[1024];
					while (in.read(buf) != -1) {
						// discard
					}
				} catch (Throwable e) {
					// ignore
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Throwable e) {
						}
					}
				}
			}
		});
		// Daemon, so a reader still blocked on the pipe never keeps the VM alive.
		t.setDaemon(true);
		t.start();
	}

	// process.waitFor() has no timeout; emulate one
	private int waitForTimeout(final Process p, long timeoutMs) {
		// The one-element array lets the waiter thread hand back the exit code; MIN_VALUE means it
		// never finished, and -1 means waitFor threw.
		final int[] code = new int[] { Integer.MIN_VALUE };
		Thread waiter = new Thread(new Runnable() {
			public void run() {
				try {
					code[0] = p.waitFor();
				} catch (Throwable e) {
					code[0] = -1;
				}
			}
		});
		waiter.setDaemon(true);
		waiter.start();
		try {
			// Returns when the process exits or after timeoutMs, whichever comes first.
			waiter.join(timeoutMs);
		} catch (InterruptedException e) {
			// treat as timeout
		}
		if (waiter.isAlive()) {
			// timed out -- do not leave the process behind
			try {
				p.destroy();
			} catch (Throwable e) {
			}
			return Integer.MIN_VALUE;
		}
		return code[0];
	}

	// single-quote a path for sh, escaping embedded single quotes
	private String shellQuote(String path) {
		if (path == null) {
			return "''";
		}
		// For example, it's becomes 'it'\''s': the quote closes, an escaped quote follows, and a
		// new quoted run opens.
		return "'" + path.replace("'", "'\\''") + "'";
	}
}
