/*
 * Small storage helpers: a bit-flag test, a holder for a directory with its total and free byte
 * counts, an external-storage probe that fills that holder from StatFs, and a SimpleDateFormat
 * factory.
 */
package com.tencent.open.a;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.SimpleDateFormat;

public class d {

	public static final class a_2 {
		public static final boolean a(final int flags, final int check) {
			// True only when every bit of check is also set in flags; for example, flags 0b110
			// with check 0b100 returns true.
			return check == (flags & check);
		}
	}

	public static class c {

		private File a;
		private long b;
		private long c;

		public File a() {
			return a;
		}

		public void a(final File dir) {
			this.a = dir;
		}

		public long b() {
			return b;
		}

		public void a(final long totalBytes) {
			this.b = totalBytes;
		}

		public long c() {
			return c;
		}

		public void b(final long availableBytes) {
			this.c = availableBytes;
		}

		/**
		 * Each byte count is a block count multiplied by the block size; b() returns the total and
		 * c() the available space.
		 */
		public static c b(final File dir) {
			c info = new c();
			info.a(dir);
			final StatFs statFs = new StatFs(dir.getAbsolutePath());
			final long blockSize = statFs.getBlockSize();
			final long total = statFs.getBlockCount();
			final long available = statFs.getAvailableBlocks();
			info.a(total * blockSize);
			info.b(available * blockSize);
			return info;
		}

		@Override
		public String toString() {
			// Prints the available bytes before the total.
			return String.format("[%s : %d / %d]", a().getAbsolutePath(), c(), b());
		}

	}

	public static final class b {

		public static boolean a() {
			final String status = Environment.getExternalStorageState();
			return Environment.MEDIA_MOUNTED.equals(status) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(status);
		}

		public static c b() {
			// Returns null when external storage is neither mounted nor mounted read-only, so
			// callers must check the result before using it.
			return !a() ? null : c.b(Environment.getExternalStorageDirectory());
		}

	}


	public static final class d_2 {

		public static SimpleDateFormat a(final String format) {
			return new SimpleDateFormat(format);
		}

	}

}
