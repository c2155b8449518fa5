/*
 * Packs one file, or a folder under its own name, into a new zip archive. The public static
 * zipFile opens the output stream and chooses the path. A file gets one entry named after it. A
 * folder goes to zipFolder, which recurses and calls the private zipFile for each file's bytes.
 * Each putNextEntry must come before its data, because ZipOutputStream writes into the entry
 * opened last.
 */
package com.my.zip;

import com.my.tool.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileZip
{
	/**
	 * 将目录及其内容写入压缩包,条目路径以“/”分隔
	 * @param sfile 打开的目录
	 * @param rootPath 相对压缩包根目录
	 * @param zop zip输出流
	 * @throws Exception
	 */
	private void zipFolder(File sfile, String rootPath,ZipOutputStream zop)throws Exception
	{
		//在压缩包中创建目录
		ZipEntry ze = new ZipEntry(rootPath);
		// A name ending in '/' is stored as a directory entry, so empty folders still appear in
		// the archive.
		zop.putNextEntry(ze);
		//遍历目录下所有文件和目录
		File[] lfile = sfile.listFiles();
		for(File f:lfile)
		{      
			if(f.isDirectory())
		    	zipFolder(f, rootPath + f.getName() + "/",zop);
			else
			{
				ZipEntry ze1 = new ZipEntry(rootPath + f.getName());
				zop.putNextEntry(ze1);
				zipFile(f.getPath(), zop);
			}
		}
	}

	/**
	 * 压缩文件到压缩包中
	 */
	private void zipFile(String startPath,ZipOutputStream zop) throws Exception
	{
		File file = new File(startPath);
		try (FileInputStream fis = new FileInputStream(file))
		{
			byte[] b = new byte[(int)file.length()];
			fis.read(b, 0, (int)file.length());
			zop.write(b);
		}
	}
	
    /**
     * 压缩文件或文件夹，文件夹连同其名称一起压缩到目标中
	 * @param folderPath 被压缩路径
	 * @param zipFilePath 压缩包路径
     * 如压缩到D:\\a.zip,那么目标文件是文件夹时a.zip/a，压缩文件时a.zip/a.txt(a是文件名)
     */
	public static boolean zipFile(String folderPath, String zipFilePath)
	{
	    File sfile = new File(folderPath);
	    try (ZipOutputStream zop = new ZipOutputStream(new FileOutputStream(new File(zipFilePath))))
	    {
			FileZip fz = new FileZip();
			if(sfile.isFile())
			{
				ZipEntry ze = new ZipEntry(sfile.getName());
				zop.putNextEntry(ze);
				fz.zipFile(folderPath, zop);
			}
			else
				fz.zipFolder(sfile, sfile.getName()+"/", zop);
			zop.close();
			return  true;
	    }
		catch (FileNotFoundException e)
		{
	    	// A missing source or unwritable target is logged as 1 and other failures as 2; both
	    	// return false.
	    	Log.writeError("压缩文件夹:" + folderPath + "错误1!");
			return  false;
		}
	    catch (Exception e)
	    {
			Log.writeError("压缩文件夹:" + folderPath + "错误2!");
	    	return  false;
		}
	}
	
}
