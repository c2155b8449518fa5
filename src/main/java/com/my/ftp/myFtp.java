/*
 * Thin front over guagua for remote file operations. Each method creates a fresh guagua, logs the
 * call and returns its string result unchanged. The one exception is folderFiles, which parses a
 * JSON array into fileStruct entries. The transfer methods pass msgHandle and arg1 through to
 * guagua along with an empty third string.
 */
package com.my.ftp;

import com.my.file.fileStruct;
import com.zaldetec.kaifaban.guagua.guagua;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class myFtp {
	
	//FTP下载文件
	public String fileDown(String ftpPath,String localPath,Object msgHandle,int arg1){
		System.out.println("----------myFtp_fileDown:"+ftpPath);
		guagua gg = new guagua();
		// fh is returned as is; no success check is made here.
		String fh = gg.ftpFileDown(ftpPath,localPath,"",msgHandle,arg1);
		System.out.println("----------myFtp_fileDown-fh:"+fh);
		return fh;
	}
	//FTP上传文件
	public String fileUpload(String ftpPath,String localPath,Object msgHandle,int arg1){
		System.out.println("----------myFtp_fileUpload:"+ftpPath);
		guagua gg = new guagua();
		String fh = gg.ftpFileUpload(ftpPath,localPath,"",msgHandle,arg1);
		System.out.println("----------myFtp_fileUpload-fh:"+fh);
		return fh;
	}
	//FTP删除文件
	public String fileRemove(String ftpPath){
		guagua gg = new guagua();
		System.out.println("----------myFtp_fileRemove:"+ftpPath);
		return gg.ftpFileRemove(ftpPath);
	}
	//FTP重命名
	public String fileRename(String oldPath,String newPath){
		guagua gg = new guagua();
		System.out.println("----------myFtp_fileRename:"+oldPath+","+newPath);
		return gg.ftpFileRename(oldPath,newPath);
	}
	
	//FTP创建目录
	public String folderCreate(String folderPath){
		guagua gg = new guagua();
		System.out.println("----------myFtp_folderCreate:"+folderPath);
		return gg.ftpFolderCreate(folderPath);
	}
	
	//FTP列出目录下文件
	public List<fileStruct> folderFiles(String folderPath){
		guagua gg = new guagua();
		// 得到JSON
		String fh = gg.ftpFolderFiles(folderPath);
		System.out.println("----------myFtp_folderFiles:"+fh);
		// A result starting with the 错误 prefix gives null, which callers can tell apart from an
		// empty list for an empty folder.
		if (fh.startsWith("错误")) {
			return null;
		}
		List<fileStruct> list = new ArrayList<fileStruct>();
		try {
			JSONArray jsonArray = new JSONArray(fh);
			// Each array object becomes one fileStruct; a missing or null key leaves that field at
			// its default.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobject = jsonArray.getJSONObject(i);
				fileStruct fs = new fileStruct();
				if (!jsonobject.isNull("fileName")) {
					fs.fileName = jsonobject.getString("fileName");
				}
				if (!jsonobject.isNull("lastTime")) {
					fs.lastTime = jsonobject.getString("lastTime");
				}
				if (!jsonobject.isNull("size")) {
					// getLong also accepts a numeric string, so size may arrive quoted in the
					// JSON.
					fs.size = jsonobject.getLong("size");
				}
				list.add(fs);
			}
		} catch (JSONException e) {
			// A parse error, even part-way through the array, gives null like an error result.
			e.printStackTrace();
			return null;
		}
		return list;
	}
	
	
}
