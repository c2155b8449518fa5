/*
 * Packs a file, or only the contents of a folder, into a new zip archive, so the chosen folder's
 * own name never appears in entry paths. The public static zipFile lists the top folder's
 * children. It writes files as root entries and sends subfolders through the recursive zipFolder,
 * which puts the path built so far before each name. File bytes go through the private zipFile,
 * which writes into whichever entry was opened last.
 */
package com.my.zip;

import com.my.tool.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FolderZip
{
	//将目录及其内容写入压缩包,条目路径以“/”分隔
	private void zipFolder(File sfile, String rootPath,ZipOutputStream zop)throws Exception
	{
		//在压缩包中创建目录
		ZipEntry ze = new ZipEntry(rootPath);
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

	private void zipFile(String startPath,ZipOutputStream zop) throws Exception
	{//将文件压缩进压缩包中
		File file = new File(startPath);
		try (FileInputStream fis = new FileInputStream(file))
		{
			byte[] b = new byte[(int)file.length()];
			fis.read(b, 0, (int)file.length());
			zop.write(b);
		}
	}
	
    /**
     * 压缩文件夹或文件，将源文件夹的直接子文件和文件夹压缩到目标中
	 * @param folderPath 被压缩路径
	 * @param zipFilePath 压缩包路径
     * 如压缩到D:\\a.zip,那么目标是文件夹时其子项直接位于压缩包根目录，压缩文件时a.zip/a.txt(a是文件名)
     */
	public static boolean zipFile(String folderPath, String zipFilePath)
	{
	    File sfile = new File(folderPath);
	    try (ZipOutputStream zop = new ZipOutputStream(new FileOutputStream(new File(zipFilePath))))
	    {
			FolderZip fz = new FolderZip();
			if(sfile.isFile())//是文件
			{
				ZipEntry ze = new ZipEntry(sfile.getName());
				zop.putNextEntry(ze);
				fz.zipFile(folderPath, zop);
			}
			else
			{
				// No entry is made for the top folder; for D:\\a holding b.txt and c/d.txt the
				// archive gets b.txt, c/ and c/d.txt.
				File[] lfile = sfile.listFiles();
				for(File f:lfile)
				{
					if(f.isDirectory())//目录
						fz.zipFolder(f, f.getName()+"/", zop);
					else//文件
					{
						ZipEntry ze = new ZipEntry(f.getName());
						zop.putNextEntry(ze);
						// The source path is rebuilt from folderPath and the child name, while the
						// entry name stays the bare name.
						fz.zipFile(folderPath+"/"+f.getName(), zop);
					}
				}
			}
			zop.close();
			return  true;
	    }
		catch (FileNotFoundException e)
		{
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
