/*
 * Runs remote file work (upload, download with or without progress, delete, rename, folder
 * creation, counting and listing) through one set of methods that take server address, port and
 * credentials on every call. Each method first checks Ones.myFtp together with a user name of
 * exactly "ownerftp" or "siteftp"; when both hold, it joins full remote and local paths and hands
 * the work to a new myFtp instance, treating a result string that starts with "错误" as failure.
 * Otherwise it opens a fresh Apache Commons Net FTPClient, logs in, switches to passive mode and
 * disconnects before returning, so no connection lives between calls. The two public fields carry
 * outcome flags of the last call for the caller to read afterwards.
 */
package com.my.ftp;

import android.os.Handler;
import android.os.Message;

import com.Mimevex.Ones;
import com.my.file.fileStruct;
import com.zaldetec.Util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Instances keep no connection, only the two flags, so calls made on one instance share and
 * overwrite them.
 */
public class ftpUpDown {
	/**
	 * Set true only when a plain FTP download reaches its end, including after a caught
	 * IOException; early returns on login or reply failure skip it, the myFtp branch never sets
	 * it, and nothing here resets it to false.
	 */
	public boolean mDownLanding = false;
	/**
	 * -1 means unknown, 0 means the remote file was not found, 1 means it was found or the myFtp
	 * call succeeded. The plain upload, delete, rename and folder paths never touch it, so there
	 * it keeps whatever an earlier call left.
	 */
	public int mDownExist = -1;
	
	/**
	 * Returns true only when storeFile succeeds, or when myFtp returns a non-error string. On the
	 * plain path a missing local file gives a toast and false before any connection is made.
	 */
	public boolean ftpUpload(String url,int port,String username, String password, String remotePath,
			String remoteName,String fileNamePath,String fileName) {
		//the own accounts go through the myFtp service instead of a plain FTP connection
		if(Ones.myFtp && (username.equals("ownerftp") || username.equals("siteftp")))
		{
			mDownExist = -1;
			String fPath,lPath;
			
			// A slash is added only when missing, e.g. remotePath "a/b" and remoteName "c.txt"
			// give "a/b/c.txt", and "a/b/" gives the same.
			if(remotePath.endsWith("/"))
				fPath = remotePath + remoteName;
			else
				fPath = remotePath + "/" + remoteName;
			
			if(fileNamePath.endsWith("/"))
				lPath = fileNamePath + fileName;
			else
				lPath = fileNamePath + "/" + fileName;
			
			myFtp mf = new myFtp();
	   		String fh = mf.fileUpload(fPath,lPath,null,-2);
	   		// Any reply not starting with "错误" counts as success. A failure whose text contains
	   		// "文件不存在" sets mDownExist to 0; other failures leave it at -1.
	   		if(fh.startsWith("错误"))
	   		{
	   			if(fh.indexOf("文件不存在") != -1)
	   			{
	   				mDownExist = 0;
	   			}
	   			return false;
	   		}else
	   		{
	   			mDownExist = 1;
	   			return true;
	   		}
		}
		
		// Normalising the folder to end in "/" makes the existence check and the later
		// FileInputStream open the same joined path.
		if(!fileNamePath.endsWith("/"))
			fileNamePath += "/";
		
		String thisFileName = fileNamePath + fileName;
		File f = new File(thisFileName);
		if(f.exists() == false)
		{
			Util.toastMsg("需要上传的文件不存在:"+thisFileName);
			System.out.println("需要上传的文件不存在");
			return false;
		}
		
		boolean returnMessage = false;
		FTPClient ftpClient = new FTPClient();
		try {

			ftpClient.connect(url, port);
			boolean flag = ftpClient.login(username, password);
			if(flag == false)
			{
				System.out.println("ftp line err:"+flag);
			}
			// The reply read here is the one to the login command; both the boolean and a positive
			// completion code are needed to go on.
			int returnCode = ftpClient.getReplyCode();
			if(flag && FTPReply.isPositiveCompletion(returnCode)) {
				// The makeDirectory result is discarded, so its false return when the folder
				// already exists does no harm. Only the result of entering the folder decides
				// whether anything is sent; if it fails, false is returned without a log line.
				boolean remotePathFlag = ftpClient.makeDirectory(new String(remotePath.getBytes("GBK"),"iso-8859-1"));
				remotePathFlag = ftpClient.changeWorkingDirectory(new String(remotePath.getBytes("GBK"),"iso-8859-1"));
				if(remotePathFlag) {
					ftpClient.setBufferSize(1024);
					ftpClient.setControlEncoding("UTF-8");
					// Binary type keeps the file bytes unchanged, and passive mode makes the
					// client open the data connection to the server.
					ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
					ftpClient.enterLocalPassiveMode();
					InputStream inputStream = null;
					inputStream = new FileInputStream(fileNamePath+fileName);
					//the server expects GBK names sent as ISO-8859-1 bytes
					try {
						flag = ftpClient.storeFile(new String(remoteName.getBytes("GBK"),"iso-8859-1"), inputStream);
					} finally {
						inputStream.close();
					}
					if(flag)  
					{
						returnMessage = true;
						System.out.println(fileNamePath+fileName+"上传成功!");
					}else
					{
						returnMessage = false;
						System.out.println(fileNamePath+fileName+"上传失败!");
					}
				}
			} else		//login result
			{
				returnMessage = false;
				System.out.println("登录ftp失败1:"+url+","+username);
			}
		}catch(IOException e) {
			e.printStackTrace();
			System.out.println("登录ftp失败2:"+url+","+username);
		}
		finally {
			try {
				ftpClient.disconnect();
			}catch(IOException e) {
				e.printStackTrace();
				System.out.println("登录ftp失败4:"+url+","+username);
			}
		}
		return returnMessage;
	}
	
	
	/**
	 * Downloads only when a listing entry of remotePath, decoded from GBK, equals fileName
	 * exactly. On the plain path a match sets mDownExist to 1 and an empty search leaves 0. The
	 * early returns inside try still run the finally block, so the connection is closed on them
	 * too.
	 */
	public boolean downFile(String url,int port,String username, String password, String remotePath,String fileName,String localPath,String localName) {
		if(Ones.myFtp && (username.equals("ownerftp") || username.equals("siteftp")))
		{
			mDownExist = -1;
			String fPath,lPath;
			
			if(remotePath.endsWith("/"))
				fPath = remotePath + fileName;
			else
				fPath = remotePath + "/" + fileName;
			
			if(localPath.endsWith("/"))
				lPath = localPath + localName;
			else
				lPath = localPath + "/" + localName;
			
			myFtp mf = new myFtp();
	   		String fh = mf.fileDown(fPath,lPath,null,-2);
	   		if(fh.startsWith("错误"))
	   		{
	   			if(fh.indexOf("文件不存在") != -1)
	   			{
	   				mDownExist = 0;
	   			}
	   			return false;
	   		}else
	   		{
	   			mDownExist = 1;
	   			return true;
	   		}
		}
		
		mDownExist = -1;
		boolean returnMessage = false;
		FTPClient ftp = new FTPClient();
		int reply;
		try {
			
			ftp.connect(url,port);//连接FTP服务器
			//如果采用默认端口，可以使用ftp.connect(url)的方式直接连接FTP服务器
			boolean login = ftp.login(username,password);
			
			if(!login) {
				Util.toastMsg("登陆ftp失败!");
				return false;
			}
			
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			reply = ftp.getReplyCode();
			// Checked after setFileType, so the reply code tested is the one for the TYPE command
			// rather than for login.
			if(!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				System.out.println("连接ftp失败:"+remotePath+fileName);
				return false;
			}
			ftp.enterLocalPassiveMode();
			boolean inDir = ftp.changeWorkingDirectory(new String(remotePath.getBytes("GBK"),"ISO-8859-1"));
			FTPFile[] fs = inDir ? ftp.listFiles() : new FTPFile[0];
			for(FTPFile ff:fs) {
				// Names arrive with one char per raw byte; turning them back into bytes as
				// ISO-8859-1 and decoding as GBK gives text comparable with fileName.
				String ftpName  = new String(ff.getName().getBytes("ISO-8859-1"),"GBK");
				if(ftpName.equals(fileName)) {
					File localFile = new File(localPath+"/"+localName);
					// The reverse conversion turns fileName's GBK bytes into one char per byte, so
					// a control connection that writes each char as a single byte sends the server
					// its own GBK name. The local file is opened only once the server sends it.
					InputStream in = ftp.retrieveFileStream(new String(fileName.getBytes("GBK"),"ISO-8859-1"));
					boolean flag = false;
					if(in != null) {
						OutputStream is = new FileOutputStream(localFile);
						try {
							org.apache.commons.net.io.Util.copyStream(in, is);
						} finally {
							in.close();
							is.close();
						}
						flag = ftp.completePendingCommand();
					}
					if(flag) {
						System.out.println(remotePath+fileName+"下载成功!");
						returnMessage = true;
					}else {
						System.out.println(remotePath+fileName+"下载失败!");
						returnMessage = false;
					}
					
					mDownExist = 1;
				}
			}
			ftp.logout();
			// With no match the loop never sets mDownExist, so it moves from -1 to 0 here; an
			// IOException thrown earlier leaves it at -1.
			if(mDownExist == -1)
				mDownExist = 0;
		}catch(IOException e) {
			e.printStackTrace();
		}finally {
			if(ftp.isConnected()) {
				try {
					ftp.disconnect();
				}catch(IOException e) {
				}
			}
		}
		mDownLanding = true;
		return returnMessage;
	}
	
	
	/**
	 * Same flow as downFile, but the bytes are copied by hand so each whole percent of progress
	 * can be shown as a toast.
	 */
	public boolean downFileProgress(String url,int port,String username, String password, String remotePath,String fileName,String localPath,String localName) {
		if(Ones.myFtp && (username.equals("ownerftp") || username.equals("siteftp")))
		{
			mDownExist = -1;
			String fPath,lPath;
			
			if(remotePath.endsWith("/"))
				fPath = remotePath + fileName;
			else
				fPath = remotePath + "/" + fileName;
			
			if(localPath.endsWith("/"))
				lPath = localPath + localName;
			else
				lPath = localPath + "/" + localName;
			
			myFtp mf = new myFtp();
	   		String fh = mf.fileDown(fPath,lPath,null,-1);
	   		if(fh.startsWith("错误"))
	   		{
	   			if(fh.indexOf("文件不存在") != -1)
	   			{
	   				mDownExist = 0;
	   			}
	   			return false;
	   		}else
	   		{
	   			mDownExist = 1;
	   			return true;
	   		}
		}
		
		mDownExist = -1;
		boolean returnMessage = false;
		FTPClient ftp = new FTPClient();
		int reply;
		try {
			
			ftp.connect(url,port);//连接FTP服务器
			//如果采用默认端口，可以使用ftp.connect(url)的方式直接连接FTP服务器
			boolean login = ftp.login(username,password);
			
			if(!login) {
				Util.toastMsg("登陆ftp失败!",-3000);
				return false;
			}
			
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			reply = ftp.getReplyCode();
			if(!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				System.out.println("连接ftp失败:"+remotePath+fileName);
				return false;
			}
			ftp.enterLocalPassiveMode();
			boolean inDir = ftp.changeWorkingDirectory(new String(remotePath.getBytes("GBK"),"ISO-8859-1"));
			FTPFile[] fs = inDir ? ftp.listFiles() : new FTPFile[0];
			for(FTPFile ff:fs) {
				String ftpName  = new String(ff.getName().getBytes("ISO-8859-1"),"GBK");
				if(ftpName.equals(fileName)) {
					File localFile = new File(localPath+"/"+localName);
					// The data stream is read in 1024-byte chunks and written to the local file as
					// they arrive.
					InputStream  is = ftp.retrieveFileStream(new String(fileName.getBytes("GBK"),"ISO-8859-1"));
					if(is == null) { continue; }//服务器拒绝
					OutputStream os = new FileOutputStream(localFile);
					
			           //bytes per percent of the remote file
			           long nSplit = ff.getSize() / 100;
			           long nRealSize = 0;
			           long nByte = 0;
			           byte[] bytes = new byte[1024];
			           long oldProgress = 0;
			           long nowProgress = 0;
			           try {
			           while((nByte = (long)is.read(bytes)) != -1)
			           {
			               os.write(bytes, 0, (int)nByte);
			               nRealSize += nByte;
			               // For a 250,000-byte file nSplit is 2,500, so after 7,500 bytes
			               // progress is 3. Files under 100 bytes give nSplit 0, progress stays 0
			               // and no toast appears.
			               nowProgress = nSplit > 0 ? nRealSize/nSplit : 0;
			               // A toast is shown only when the percent grows, at most once per
			               // percent step rather than once per chunk.
			               if(nowProgress > oldProgress)
			               {
			            	   oldProgress = nowProgress;
			            	   Util.toastMsg("下载进度："+oldProgress+"%",-9999);
			               }
			           }
			           } finally {
			          is.close();
			          os.close();
			           }
					returnMessage = ftp.completePendingCommand();
					mDownExist = 1;
				}
			}
			ftp.logout();
			if(mDownExist == -1)
				mDownExist = 0;
		}catch(IOException e) {
			e.printStackTrace();
		}finally {
			if(ftp.isConnected()) {
				try {
					ftp.disconnect();
				}catch(IOException e) {
				}
			}
		}
		mDownLanding = true;
		return returnMessage;
	}
	
	
	
	/**
	 * Reports progress through the given Handler instead of toasts; on the myFtp path msgHandler
	 * and msgType are passed on to fileDown. msgHandler may be null, in which case the file is
	 * still downloaded without any progress messages.
	 */
	public boolean downFileProgress(String url,int port,String username, String password, String remotePath,String fileName,String localPath,String localName,
						Handler msgHandler,int msgType) {
		if(Ones.myFtp && (username.equals("ownerftp") || username.equals("siteftp")))
		{
			mDownExist = -1;
			String fPath,lPath;
			
			if(remotePath.endsWith("/"))
				fPath = remotePath + fileName;
			else
				fPath = remotePath + "/" + fileName;
			
			if(localPath.endsWith("/"))
				lPath = localPath + localName;
			else
				lPath = localPath + "/" + localName;
			
			myFtp mf = new myFtp();
	   		String fh = mf.fileDown(fPath,lPath,msgHandler,msgType);
	   		if(fh.startsWith("错误"))
	   		{
	   			if(fh.indexOf("文件不存在") != -1)
	   			{
	   				mDownExist = 0;
	   			}
	   			return false;
	   		}else
	   		{
	   			mDownExist = 1;
	   			return true;
	   		}
		}
		
		mDownExist = -1;
		boolean returnMessage = false;
		FTPClient ftp = new FTPClient();
		int reply;
		try {
			
			ftp.connect(url,port);//连接FTP服务器
			//如果采用默认端口，可以使用ftp.connect(url)的方式直接连接FTP服务器
			boolean login = ftp.login(username,password);
			
			if(!login) {
				Util.toastMsg("登陆ftp失败!",-3000);
				return false;
			}
			
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			reply = ftp.getReplyCode();
			if(!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				System.out.println("连接ftp失败:"+remotePath+fileName);
				return false;
			}
			ftp.enterLocalPassiveMode();
			boolean inDir = ftp.changeWorkingDirectory(new String(remotePath.getBytes("GBK"),"ISO-8859-1"));
			FTPFile[] fs = inDir ? ftp.listFiles() : new FTPFile[0];
			for(FTPFile ff:fs) {
				String ftpName  = new String(ff.getName().getBytes("ISO-8859-1"),"GBK");
				if(ftpName.equals(fileName)) {
					File localFile = new File(localPath+"/"+localName);
					InputStream  is = ftp.retrieveFileStream(new String(fileName.getBytes("GBK"),"ISO-8859-1"));
					if(is == null) { continue; }//服务器拒绝
					OutputStream os = new FileOutputStream(localFile);
					
			           //bytes per percent of the remote file
			           long nSplit = ff.getSize() / 100;
			           long nRealSize = 0;
			           long nByte = 0;
			           byte[] bytes = new byte[1024];
			           long oldProgress = 0;
			           long nowProgress = 0;
			           try {
			           while((nByte = (long)is.read(bytes)) != -1)
			           {
			               os.write(bytes, 0, (int)nByte);
			               nRealSize += nByte;
			               nowProgress = nSplit > 0 ? nRealSize/nSplit : 0;
			               if(nowProgress > oldProgress)
			               {
			            	   oldProgress = nowProgress;
			            		
			            	   if(msgHandler != null)
			            	   {
			            		   // arg1 carries msgType so one handler can tell several
			            		   // downloads apart, and arg2 carries the whole percent;
			            		   // sendMessage queues the message to the handler's thread, so a
			            		   // UI can update while this loop runs on the calling thread.
			            		   Message msg = msgHandler.obtainMessage();
			            		   msg.arg1 = msgType;
			            		   msg.arg2 = (int)oldProgress;
			            		   msgHandler.sendMessage(msg);
			            	   }
			               }
			           }
			           } finally {
			          is.close();
			          os.close();
			           }
					returnMessage = ftp.completePendingCommand();
					mDownExist = 1;
				}
			}
			ftp.logout();
			if(mDownExist == -1)
				mDownExist = 0;
		}catch(IOException e) {
			e.printStackTrace();
		}finally {
			if(ftp.isConnected()) {
				try {
					ftp.disconnect();
				}catch(IOException e) {
				}
			}
		}
		mDownLanding = true;
		return returnMessage;
	}
	
	
	/**
	 * Result is deleteFile's result; logout happens only on the successful-login branch, and the
	 * connection is closed on every branch.
	 */
	public boolean removeFile(String url,int port,String username, String password, String remotePath,String remoteName) {
		if(Ones.myFtp && (username.equals("ownerftp") || username.equals("siteftp")))
		{
			mDownExist = -1;
			String fPath;
			
			if(remotePath.endsWith("/"))
				fPath = remotePath + remoteName;
			else
				fPath = remotePath + "/" + remoteName;
			
			myFtp mf = new myFtp();
	   		String fh = mf.fileRemove(fPath);
	   		if(fh.startsWith("错误"))
	   		{
	   			if(fh.indexOf("文件不存在") != -1)
	   			{
	   				mDownExist = 0;
	   			}
	   			return false;
	   		}else
	   		{
	   			mDownExist = 1;
	   			return true;
	   		}
		}
		
		boolean flag = false;
		FTPClient ftpClient = new FTPClient();
		try {
			ftpClient.connect(url, port);
			boolean loginResult = ftpClient.login(username, password);
			if(loginResult == false)
			{
				System.out.println("ftp line err:"+loginResult);
			}
			int returnCode = ftpClient.getReplyCode();
			if(loginResult && FTPReply.isPositiveCompletion(returnCode)) {
				System.out.println("ftp_removeFile_login_ok");
				// As in ftpUpload, both folder results are ignored, so if the folder cannot be
				// entered the delete runs against the name relative to the current directory.
				boolean remotePathFlag = ftpClient.makeDirectory(new String(remotePath.getBytes("GBK"),"iso-8859-1"));
				remotePathFlag = ftpClient.changeWorkingDirectory(new String(remotePath.getBytes("GBK"),"iso-8859-1"));
				ftpClient.setBufferSize(1024);
				ftpClient.setControlEncoding("UTF-8");
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
				ftpClient.enterLocalPassiveMode();
				// Same GBK-to-one-char-per-byte conversion as the download, so the server sees the
				// file's GBK name.
				flag = ftpClient.deleteFile(new String(remoteName.getBytes("GBK"),"iso-8859-1"));
				if(ftpClient.isConnected()) {
					ftpClient.logout();
					ftpClient.disconnect();
				}
			}
		}catch(SocketException e) {
			e.printStackTrace();
			System.out.println("ftp_removeFile_1");
		}catch(IOException e ) {
			e.printStackTrace();
			System.out.println("ftp_removeFile_2");
		}finally {
			if(ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				}catch(IOException e) {
				}
			}
		}
		return flag;
	}
	
	
	/**
	 * Both names are relative to oldPath, so the file stays in its folder, e.g. oldPath "x",
	 * oldName "a", newName "b" turns "x/a" into "x/b".
	 */
	public boolean renameFile(String url,int port,String username, String password, String oldPath,String oldName,String newName) {
		if(Ones.myFtp && (username.equals("ownerftp") || username.equals("siteftp")))
		{
			mDownExist = -1;
			String path1,path2;
			
			if(oldPath.endsWith("/"))
			{
				path1 = oldPath + oldName;
				path2 = oldPath + newName;
			}
			else
			{
				path1 = oldPath + "/" + oldName;
				path2 = oldPath + "/" + newName;
			}
			
			myFtp mf = new myFtp();
	   		String fh = mf.fileRename(path1,path2);
	   		if(fh.startsWith("错误"))
	   		{
	   			if(fh.indexOf("文件不存在") != -1)
	   			{
	   				mDownExist = 0;
	   			}
	   			return false;
	   		}else
	   		{
	   			mDownExist = 1;
	   			return true;
	   		}
		}
		
		boolean flag = false;
		FTPClient ftpClient = new FTPClient();
		try {
			ftpClient.connect(url, port);
			boolean loginResult = ftpClient.login(username, password);
			if(loginResult == false)
			{
				System.out.println("ftp line err:"+loginResult);
			}
			int returnCode = ftpClient.getReplyCode();
			if(loginResult && FTPReply.isPositiveCompletion(returnCode)) {
				boolean remotePathFlag = ftpClient.makeDirectory(new String(oldPath.getBytes("GBK"),"iso-8859-1"));
				remotePathFlag = ftpClient.changeWorkingDirectory(new String(oldPath.getBytes("GBK"),"iso-8859-1"));
				ftpClient.setBufferSize(1024);
				ftpClient.setControlEncoding("UTF-8");
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
				ftpClient.enterLocalPassiveMode();
				// Both names get the same GBK conversion used by upload and delete.
				flag = ftpClient.rename(new String(oldName.getBytes("GBK"),"iso-8859-1"), new String(newName.getBytes("GBK"),"iso-8859-1"));
				if(ftpClient.isConnected()) {
					ftpClient.logout();
					ftpClient.disconnect();
				}
			}
		}catch(SocketException e) {
			e.printStackTrace();
		}catch(IOException e ) {
			e.printStackTrace();
		}finally {
			if(ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				}catch(IOException e) {
				}
			}
		}
		return flag;
	}
	
	
	/**
	 * Returns true when dirPath can already be entered or makeDirectory succeeds; login failure, a
	 * bad reply code or an exception gives false.
	 */
	public boolean createDir(String url,int port,String username, String password,String dirPath) {
		if(Ones.myFtp && (username.equals("ownerftp") || username.equals("siteftp")))
		{
			mDownExist = -1;
			myFtp mf = new myFtp();
	   		String fh = mf.folderCreate(dirPath);
	   		if(fh.startsWith("错误"))
	   		{
	   			if(fh.indexOf("文件不存在") != -1)
	   			{
	   				mDownExist = 0;
	   			}
	   			return false;
	   		}else
	   		{
	   			mDownExist = 1;
	   			return true;
	   		}
		}
		
		FTPClient ftpClient = new FTPClient();
		try {
			ftpClient.connect(url,port);
			boolean flag = ftpClient.login(username, password);
			if(flag == false)
			{
				System.out.println("ftp line err:"+username);
			}
			int returnCode = ftpClient.getReplyCode();
			if(flag && FTPReply.isPositiveCompletion(returnCode)) {
				flag = true;
				// Entering the folder first tells an existing folder, which returns true at once,
				// from one that still has to be created.
				if(ftpClient.changeWorkingDirectory(new String(dirPath.getBytes("GBK"),"iso-8859-1")) == false)
				{
					try {
						flag = ftpClient.makeDirectory(new String(dirPath.getBytes("GBK"),"iso-8859-1"));
						if(flag)
						{
							System.out.println("make Directory "+dirPath+" succeed");
						}else {
							System.out.println("make Directory "+dirPath+" false");
						}
					}catch(Exception e) {
						e.printStackTrace();
						flag = false;
					}
					if(ftpClient.isConnected()) {
						ftpClient.logout();
						ftpClient.disconnect();
					}
				}
				else
				{
					ftpClient.disconnect();
					return true;
				}
				return flag;
			}
		}catch(SocketException e) {
			e.printStackTrace();
		}catch(IOException e ) {
			e.printStackTrace();
		}finally {
			if(ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				}catch(IOException e) {
				}
			}
		}
		return false;
	}

	
	/**
	 * The myFtp path returns 0 for a null list. The plain path returns -1 on login failure, a bad
	 * reply code or an IOException, otherwise the raw listing length, which counts any "." and
	 * ".." entries the server sends, unlike getFtpFileList.
	 */
	public int getFileNum(String url,int port,String username, String password, String remotePath) {
		if(Ones.myFtp && (username.equals("ownerftp") || username.equals("siteftp")))
		{
			myFtp mf = new myFtp();
	   		List<fileStruct> list = mf.folderFiles(remotePath);
	   		if(list == null)
	   			return 0;
	   		
	   		return list.size();
		}
		
		int nCount = -1;
		FTPClient ftp = new FTPClient();
		int reply;
		try {
			ftp.connect(url,port);
			boolean flag = ftp.login(username,password);
			
			if(!flag) {
				Util.toastMsg("登陆ftp失败!");
				return -1;
			}
			
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			reply = ftp.getReplyCode();
			if(!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				return -1;
			}
			ftp.enterLocalPassiveMode();
			boolean inDir = ftp.changeWorkingDirectory(new String(remotePath.getBytes("GBK"),"ISO-8859-1"));
			FTPFile[] fs = inDir ? ftp.listFiles() : new FTPFile[0];
			nCount = fs.length;
			
			ftp.logout();
		}catch(IOException e) {
			e.printStackTrace();
		}finally {
			if(ftp.isConnected()) {
				try {
					ftp.disconnect();
				}catch(IOException e) {
				}
			}
		}
		return nCount;
	}
		
	/**
	 * Returns null on login failure, a bad reply code or an IOException, and an empty list when
	 * the folder cannot be entered, so callers can tell an empty or missing folder from a failed
	 * connection. The myFtp path returns folderFiles' result unchanged.
	 */
	public List<fileStruct> getFtpFileList(String url,int port,String username, String password, String remotePath) {
		if(Ones.myFtp && (username.equals("ownerftp") || username.equals("siteftp")))
		{
			myFtp mf = new myFtp();
	   		List<fileStruct> list = mf.folderFiles(remotePath);
	   		return list;
		}
		
		List<fileStruct> list = new ArrayList<>();
		FTPClient ftp = new FTPClient();
		int reply;
		try {
			ftp.connect(url,port);
			boolean flag = ftp.login(username,password);
			
			if(!flag) {
				Util.toastMsg("登陆ftp失败!");
				ftp.disconnect();
				return null;
			}
			
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			reply = ftp.getReplyCode();
			if(!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				System.out.println("连接ftp失败:"+remotePath);
				return null;
			}
			ftp.enterLocalPassiveMode();
			flag = ftp.changeWorkingDirectory(new String(remotePath.getBytes("GBK"),"ISO-8859-1"));
			if(!flag)
			{
				try {
					ftp.disconnect();
				}catch(IOException e) {
				}
				return list;
			}
			
			FTPFile[] fs =  ftp.listFiles();
			for(FTPFile ff:fs) {
				String ftpName  = new String(ff.getName().getBytes("ISO-8859-1"),"GBK");
				// The current- and parent-folder entries are dropped so only real entries reach
				// the list.
				if(ftpName.equals(".") || ftpName.equals(".."))
					continue;
				
				Date lastDate = ff.getTimestamp() != null ? ff.getTimestamp().getTime() : new Date(0);
				Calendar cal = Calendar.getInstance();
		        cal.setTime(lastDate);
		        // The timestamp is formatted in the device's default time zone as year-month-day
		        // hour:minute:second.
		        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        String lastTime = ff.getTimestamp() != null ? dateFormat.format(cal.getTime()) : "";//无日期
		        
		        fileStruct fmsg = new fileStruct();
				fmsg.fileName = ftpName;
				fmsg.lastTime = lastTime;
				fmsg.size = ff.getSize();
				list.add(fmsg);
			}
			
			ftp.logout();
		}catch(IOException e) {
			e.printStackTrace();
			if(ftp.isConnected()) {
				try {
					ftp.disconnect();
				}catch(IOException e1) {
				}
			}
			return null;
		}
		// A failure on this last disconnect returns null even though the list was already filled.
		if(ftp.isConnected()) {
			try {
				ftp.disconnect();
			}catch(IOException e) {
				return null;
			}
		}
		return list;
	}
}
