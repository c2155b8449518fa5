/*
 * Extracts a zip archive, either every entry into a target folder or one chosen entry into a given
 * file, and reports failures to the log and as a toast. Both public entry points reset the static
 * endUnzipFile and check that the archive exists. They then call an instance method that opens the
 * stream with openZipStream, cleans names with sanitizeEntryName and copies data with WriteFile.
 * endUnzipFile keeps the last target path for error messages, and all callers share it.
 */
package com.my.zip;

import android.os.Build;

import com.my.file.MyFileHoop;
import com.my.tool.log.Log;
import com.zaldetec.Util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class upFileZip
{
	private static final int TOAST_TIME = 20000;
	private static String endUnzipFile = "";

	private boolean upFolder(File startFile, File endFile, boolean pc) throws Exception
	{
		// Only the join between the target folder and the entry name uses this separator; the
		// cleaned entry name keeps its own '/' separators.
		String s = "/";
		if(pc)
			s = "\\";
		ZipInputStream zis = openZipStream(startFile);
		boolean fh = false;
		int failCount = 0;
		try
		{
			ZipEntry ze = null;
			while(true)
			{
				try
				{
					ze = zis.getNextEntry();
				}
				catch (Throwable e)
				{
					reportUnzipError("读取压缩包条目失败:" + startFile + " 原因:" + e);
					failCount++;
					break;
				}
				if(ze == null)
					break;
				fh = true;
				String safeName = sanitizeEntryName(ze.getName());
				// A name that cleans down to nothing, such as ../ or /, is skipped and counted as
				// a failure.
				if(safeName == null || safeName.length() == 0)
				{
					reportUnzipError("解压跳过非法条目名:" + ze.getName());
					failCount++;
					continue;
				}
				if(ze.isDirectory())
				{
					String folderName = endFile.getAbsolutePath() + s + safeName;
					if(!MyFileHoop.isExists(folderName))
					{
						if(!MyFileHoop.createFolder(folderName))
							Log.writePrompt("解压文件:创建文件夹1:" + folderName + "失败!");
					}
				}
				else
				{
					endUnzipFile = endFile + s + safeName;
					try
					{
						String folderName = MyFileHoop.filePathToFolderPath(endUnzipFile);
						if(!MyFileHoop.isExists(folderName))
						{
							if(!MyFileHoop.createFolder(folderName))
								Log.writePrompt("解压文件:创建文件夹2:" + folderName + "失败!");
						}
						// WriteFile reads from the archive stream, so it copies only the current
						// entry's bytes before the loop moves on.
						WriteFile(new File(endUnzipFile), zis);
					}
					catch (Throwable e)
					{
						reportUnzipError("解压文件失败:" + endUnzipFile + " 原因:" + e);
						failCount++;
						try
						{
							// After a write failure the rest of the entry is closed so
							// getNextEntry can go on to the next one.
							zis.closeEntry();
						}
						catch (Throwable e1)
						{
						}
					}
				}
			}
		}
		finally
		{
			try
			{
				zis.close();
			}
			catch (Throwable e)
			{
			}
		}
		if(!fh)
			Log.writeError("解压文件:" + startFile + "错误[" + endUnzipFile + "]");
		// Any counted failure makes the result false even if other entries were written; an
		// archive with no entries also returns false.
		if(failCount > 0)
			return false;
		return  fh;
	}

	private static void reportUnzipError(String reason)
	{
		try
		{
			Log.writeError(reason);
			// Errors raised while reporting are swallowed so that a report never becomes a second
			// failure.
			Util.toastMsg("解压失败!\r\n" + reason, TOAST_TIME);
		}
		catch (Throwable e)
		{
		}
	}

	private ZipInputStream openZipStream(File startFile) throws Exception
	{
		FileInputStream fis = new FileInputStream(startFile);
		if(Build.VERSION.SDK_INT >= 24)
		{
			//SDK24起可为ZipInputStream指定字符集，按GBK解码条目名
			try
			{
				Charset cs = Charset.forName("GBK");
				Constructor<ZipInputStream> c = ZipInputStream.class.getConstructor(InputStream.class, Charset.class);
				// The constructor is found by reflection; if GBK or the constructor is not
				// available, the catch falls back to the one-argument constructor.
				return c.newInstance(fis, cs);
			}
			catch (Throwable t)
			{
				Log.writeError("GBK字符集不可用,回退默认编码解压:" + t);
				return new ZipInputStream(fis);
			}
		}
		return new ZipInputStream(fis);
	}

	private String sanitizeEntryName(String name)
	{
		if(name == null)
			return null;
		String n = name.replace('\\', '/');
		// A drive prefix is cut off: C:\\x\\..\\y.txt becomes /x/../y.txt here, and x/y.txt after
		// the loop drops empty, '.' and '..' segments.
		if(n.length() > 1 && n.charAt(1) == ':')
			n = n.substring(2);
		StringBuilder sb = new StringBuilder();
		String[] parts = n.split("/");
		for(int i = 0;i < parts.length;i++)
		{
			String p = parts[i];
			if(p.length() == 0 || p.equals(".") || p.equals(".."))
				continue;
			if(sb.length() > 0)
				sb.append('/');
			sb.append(p);
		}
		return sb.toString();
	}
	
	/**
	 * 将zip当前条目写入文件
	 * @param file 目标文件
	 * @param zis zip读取流
	 * @throws Exception
	 */
	private void  WriteFile(File file, ZipInputStream zis) throws Exception
	{//将压缩包中解压缩文件
		OutputStream fos = null;
		try
		{
			fos = new FileOutputStream(file);
			byte[] b = new byte[8192];
			int i = -1;
			// read returns -1 at the end of the current entry, not the archive, and the
			// FileOutputStream replaces any existing file.
			while((i = zis.read(b)) != -1)
			{
				fos.write(b, 0, i);
			}
			fos.flush();
		}
		finally
		{
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch (Throwable e)
				{
				}
			}
		}
	}
	
    /**
     * 解压压缩包
	 * @param zipFilePath 压缩包路径
	 * @param folderPath 目标路径
	 * @param pc true：目标中使用"\\"；false：目标中使用"/"
     */
	public static boolean upZipFile(String zipFilePath,String folderPath,boolean pc)
	{
		// Reset so an error message never names a file from an earlier call.
		endUnzipFile = "";
		upFileZip ufz = new upFileZip();
	    File sfile = new File(zipFilePath);
	    File efile = new File(folderPath);
		try
		{
			if(!sfile.exists())
			{
				reportUnzipError("压缩包不存在:" + zipFilePath);
				return false;
			}
			boolean fh = ufz.upFolder(sfile, efile, pc);
			return  fh;
		}
		catch (Throwable e)
		{
			reportUnzipError("解压文件:" + endUnzipFile + "错误!:" + e);
			return  false;
		}
	}

	/**
	 * 解压压缩包中单个文件
	 * @param file 压缩包
	 * @param endFile 目标文件
	 * @param zipInPath 相对根目录
	 * @return 是否解压成功
	 * @throws Exception
	 */
	private boolean  upOneFile(File file,File endFile,String zipInPath) throws Exception
	{
		ZipInputStream zis = openZipStream(file);
		boolean fh = false;
		String error = null;
		try
		{
			while(true)
			{
				ZipEntry ze;
				try
				{
					ze = zis.getNextEntry();
				}
				catch (Throwable e)
				{
					error = "读取压缩包条目失败:" + file + " 原因:" + e;
					break;
				}
				if(ze == null)
					break;
				if(ze.isDirectory())
					continue;//文件夹，跳过
				String safeName = sanitizeEntryName(ze.getName());
				String safeTarget = sanitizeEntryName(zipInPath);
				// The entry matches if its raw name is equal or both names clean to the same
				// non-empty path, so a request for /x/y.txt finds entry x/y.txt; the first match
				// wins.
				if(ze.getName().equals(zipInPath) || (safeName != null && safeName.length() > 0 && safeName.equals(safeTarget)))
				{
					endUnzipFile = endFile.getAbsolutePath();
					try
					{
						WriteFile(endFile, zis);
						fh = true;
						break;
					}
					catch (Throwable e)
					{
						error = "解压单个文件失败:" + zipInPath + " -> " + endFile + " 原因:" + e;
						break;
					}
				}
			}
		}
		finally
		{
			try
			{
				zis.close();
			}
			catch (Throwable e)
			{
			}
		}
		// Read or write errors are shown as a toast, while an entry that was not found is only
		// logged.
		if(!fh)
		{
			if(error != null)
				reportUnzipError(error);
			else
				Log.writeError("解压单个文件:" + file + "未找到条目[" + zipInPath + "]");
		}
		return fh;
	}
	
	
	
	
    /**
     * 压缩包中单个文件
	 * @param zipFilePath 压缩包路径
	 * @param zipInPath 相对压缩包根目录【使用"/"】
	 * @param unZipPath 目标路径【带文件名】
     */
	public static boolean upOneFile(String zipFilePath,String zipInPath,String unZipPath)
	{
		endUnzipFile = "";
		upFileZip ufz = new upFileZip();
	    File sfile = new File(zipFilePath);
	    File efile = new File(unZipPath);
		try
		{
			if(!sfile.exists())
			{
				reportUnzipError("压缩包不存在:" + zipFilePath);
				return false;
			}
			boolean fh = ufz.upOneFile(sfile, efile, zipInPath);
			return  fh;
		}
		catch (Throwable e)
		{
			reportUnzipError("解压单个文件:" + zipInPath + "错误!:" + e);
			return  false;
		}
	}
	
}
