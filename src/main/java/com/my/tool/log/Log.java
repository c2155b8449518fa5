/*
 * Appends timestamped lines to a log file, first dropping its oldest lines whenever the file has
 * grown past logFileLength bytes. The three tagged writers always target log.log under
 * Ones.sdFilePath, while writeFile takes any path and tags its lines as prompt. Every writer is
 * static synchronized, so calls within the process are serialized on the class lock and a trim
 * never interleaves with another append. I/O failures are printed and swallowed, so callers never
 * see them.
 */
package com.my.tool.log;

import com.Mimevex.Ones;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {
	/**
	 * Size threshold in bytes, checked against File.length() before each append; trimming starts
	 * only once the file exceeds it, so the file can sit slightly above it.
	 */
	static final int logFileLength = 204800;
	//处理警告
	public synchronized static void writeWarning(String warning) {
		File file = new File(Ones.sdFilePath, "log.log");
		System.out.println("warning:"+warning);
		FileOutputStream out = null;
		BufferedReader br = null;
		FileInputStream in = null;
		try {
			if (file.length() > logFileLength) {
				
				int flen = (int) file.length();
				br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				// len counts up to the first 100 lines as bytes plus 2 for the \r\n each
				// writer appends, e.g. 100 lines of 60 bytes give 6200, the offset where the
				// kept content starts.
				int len = 0;
				for (int i = 0; i < 100; i++) {
					String s = br.readLine();
					if(s==null)
						break;
					len += s.getBytes().length + 2;
				}
				br.close();

				in = new FileInputStream(file);
				byte[] buffer = new byte[flen];////////这里要检查buffer是否太大
				// The whole file is read into the buffer before it is reopened for writing,
				// because opening it without append truncates it.
				in.read(buffer, 0, flen);
				in.close();

				out = new FileOutputStream(file);
				System.out.println(len+"  "+flen);
				// If the file held 100 lines or fewer, len can reach flen and nothing is copied
				// back, leaving the file empty before the new line is appended.
				if(flen>len)
				out.write(buffer, len, flen - len);
				out.close();
			}

			// Append mode adds the new entry after whatever the trim kept.
			out = new FileOutputStream(file, true);
			// getBytes() encodes with the platform default charset.
			out.write(("(" + getCurDate() + ")warning:" + warning + "\r\n").getBytes());
			out.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(br);
			closeQuietly(in);
			closeQuietly(out);
		}
	}
//	处理错误
	public synchronized static void writeError(String error) {
		// Same trim-then-append sequence as writeWarning, differing only in the error: tag.
		File file = new File(Ones.sdFilePath, "log.log");
		System.out.println("error:"+error);
		FileOutputStream out = null;
		BufferedReader br = null;
		FileInputStream in = null;
		try {
			if (file.length() > logFileLength) {
				
				int flen = (int) file.length();
				br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				int len = 0;
				for (int i = 0; i < 100; i++) {
					String s = br.readLine();
					if(s==null)
						break;
					len += s.getBytes().length + 2;
				}
				br.close();

				in = new FileInputStream(file);
				byte[] buffer = new byte[flen];////////这里要检查buffer是否太大
				in.read(buffer, 0, flen);
				in.close();

				out = new FileOutputStream(file);
				System.out.println(len+"  "+flen);
				if(flen>len)
				out.write(buffer, len, flen - len);
				out.close();
			}

			out = new FileOutputStream(file, true);
			out.write(("(" + getCurDate() + ")error:" + error + "\r\n").getBytes());
			out.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(br);
			closeQuietly(in);
			closeQuietly(out);
		}
	}
//处理提示文本
	public synchronized static void writePrompt(String prompt) {
		// Same trim-then-append sequence as writeWarning, differing only in the prompt: tag.
		File file = new File(Ones.sdFilePath, "log.log");
		System.out.println("prompt:"+prompt);
		FileOutputStream out = null;
		BufferedReader br = null;
		FileInputStream in = null;
		try {
			if (file.length() > logFileLength) {
				
				int flen = (int) file.length();
				br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				int len = 0;
				for (int i = 0; i < 100; i++) {
					String s = br.readLine();
					if(s==null)
						break;
					len += s.getBytes().length + 2;
				}
				br.close();

				in = new FileInputStream(file);
				byte[] buffer = new byte[flen];////////这里要检查buffer是否太大
				in.read(buffer, 0, flen);
				in.close();

				out = new FileOutputStream(file);
				System.out.println(len+"  "+flen);
				if(flen>len)
				out.write(buffer, len, flen - len);
				out.close();
			}

			out = new FileOutputStream(file, true);
			out.write(("(" + getCurDate() + ")prompt:" + prompt + "\r\n").getBytes());
			out.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(br);
			closeQuietly(in);
			closeQuietly(out);
		}
	}
//	处理文件
	public synchronized static void writeFile(String fileName, String text) {
		// The caller's path is used as given; a missing parent directory ends in a
		// FileNotFoundException that is only printed.
		File file = new File(fileName);
		System.out.println("prompt:"+text);
		FileOutputStream out = null;
		BufferedReader br = null;
		FileInputStream in = null;
		try {
			if (file.length() > Log.logFileLength) {
				
				int flen = (int) file.length();
				br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				int len = 0;
				for (int i = 0; i < 100; i++) {
					String s = br.readLine();
					if(s==null)
						break;
					len += s.getBytes().length + 2;
				}
				br.close();

				in = new FileInputStream(file);
				byte[] buffer = new byte[flen];////////这里要检查buffer是否太大
				in.read(buffer, 0, flen);
				in.close();

				out = new FileOutputStream(file);
				System.out.println(len+"  "+flen);
				if(flen>len)
				out.write(buffer, len, flen - len);
				out.close();
			}

			out = new FileOutputStream(file, true);
			out.write(("(" + getCurDate() + ")prompt:" + text + "\r\n").getBytes());
			out.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(br);
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	public static String getCurDate() {
		Date date = new Date();
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads; the pattern has no year.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
		String sdate = formatter.format(date);
		return sdate;
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
