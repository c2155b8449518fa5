/*
 * Uploads and downloads single files over FTP with Apache Commons Net, reporting whole-percent
 * progress both by toast and by overwriting /sdcard/myFtp.txt. ftpUploadProgress connects, logs in
 * and enters the remote directory, then hands the open client to uploadFile, which streams the
 * local file. downFileProgress lists the remote directory and streams the matching entry to a
 * local file. Both usually end by writing 100 on success or -1 on failure to the progress file, so
 * a poller of that file sees the final state.
 */
package com.my.ftp;

import com.my.file.MyFileHoop;
import com.zaldetec.Util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

// 用户安卓开发板直接使用ftp的类
public class UserFtp {

	/**
	 * Set true after every download attempt that gets past login, whatever its outcome; nothing
	 * here resets it.
	 */
	public static boolean mDownLanding = false;
	/**
	 * Reset to -1 when each download starts and set to 0 only after listing and logout finish
	 * without an IOException.
	 */
	public static int mDownExist = -1;

	/**
	 * Streams localFile into a remote stream, appending when remoteSize is positive and replacing
	 * the remote file otherwise; when remoteSize is positive, reading starts
	 * at that byte offset. Progress is the bytes sent divided by one percent of the local length.
	 * For example, a 1000-byte file gives a step of 10, so after 250 bytes progress is 25. A file
	 * under 100 bytes gives a step of 0, and progress is fixed at 100. The caller in this file
	 * always passes 0.
	 */
	static boolean uploadFile(String remoteFile, File localFile,
			FTPClient ftpClient, long remoteSize) throws IOException {
		OutputStream out=null;
		long step = localFile.length() / 100; //进度递增基数
		long process = 0;//上传基数
		long localreadbytes = 0L;  //上传总量
		RandomAccessFile raf = new RandomAccessFile(localFile, "r");
		
		try {
		// 防止中文乱码问题
		out = remoteSize > 0 ? ftpClient.appendFileStream(new String(remoteFile.getBytes("GBK"),
				"iso-8859-1")) : ftpClient.storeFileStream(new String(remoteFile.getBytes("GBK"),
				"iso-8859-1"));
		if (out == null) { raf.close(); return false; }//服务器拒绝
		if (remoteSize > 0) {
			ftpClient.setRestartOffset(remoteSize);
			process  = (step>0?(remoteSize /step):100);
			raf.seek(remoteSize);
			localreadbytes = remoteSize;
		}
		byte[] bytes = new byte[1024];
		int c;
		while ((c = raf.read(bytes)) != -1) {
			out.write(bytes, 0, c);
			localreadbytes += c;
			long nowProcess = (step>0?(localreadbytes / step):100);
			// Reports only when the whole-percent value changes, not on every 1024-byte read.
			if (nowProcess != process) {
				process = nowProcess;
				Util.toastMsg("myFtp上传进度:" + process);
				MyFileHoop.writeFile("/sdcard/myFtp.txt",process+"",false);
			}
		}
		out.flush();
		raf.close();
		out.close();
		} catch (IOException e) {
			if (out != null) { try { out.close(); } catch (IOException ignored) { } }
			raf.close();
			throw e;
		}
		// Commons Net requires this after the data stream is closed, to read the server's final
		// reply; that reply decides the upload result.
		boolean result = ftpClient.completePendingCommand();
		return result;
	}

	/**
	 * 上传文件
	 * 
	 * @param url
	 *            FTP服务器hostname
	 * @param port
	 *            FTP服务器端口
	 * @param username
	 *            FTP登录账号
	 * @param password
	 *            FTP登录密码
	 * @param remotePath
	 *            FTP服务器保存目录
	 * @param remoteName
	 *            上传到FTP服务器上的文件名
	 * @param fileNamePath
	 *            本地文件所在目录
	 * @param fileName
	 *            本地文件名
	 * @return 成功返回true，否则返回false
	 */
	public static boolean ftpUploadProgress(String url,int port,String username, String password,
			String remotePath,String remoteName, String fileNamePath,String fileName) {
		// Ensures thisFilePath has a separator between the directory and the name.
		if(!fileNamePath.endsWith("/")){
			fileNamePath += "/";
		}
		String thisFilePath = fileNamePath+fileName;
		File thisFile = new File(thisFilePath);
		if(!thisFile.exists()){
			Util.toastMsg("需要上传的文件不存在:"+thisFilePath);
			System.out.println("需要上传的文件不存在");
			return false;
		}
		FTPClient ftpClient = new FTPClient();
		boolean returnMessage = false;
		try {
			ftpClient.connect(url, port);// 连接FTP服务器
			// 登录FTP
			boolean fmlogin =   ftpClient.login(username, password);
			if(!fmlogin){
				System.out.println("ftp line err:"+fmlogin);
			}
			int returnCode = ftpClient.getReplyCode();
			
			// Both the login result and the last reply code must be positive.
			if (fmlogin&&FTPReply.isPositiveCompletion(returnCode)) {// 连接成功
				// 创建远程文件目录
				ftpClient.makeDirectory(new String(remotePath.getBytes("GBK"),"iso-8859-1"));
				// 如果文件夹创建成功或文件夹本身就存在
				if (!ftpClient.changeWorkingDirectory(new String(remotePath.getBytes("GBK"),"iso-8859-1"))) {
					returnMessage = false;
				} else {
					ftpClient.setBufferSize(1024);
					ftpClient.setControlEncoding("UTF-8");
					ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
					ftpClient.enterLocalPassiveMode();
					// 要上传的文件在远程服务器上的名字
					returnMessage = uploadFile(remoteName, thisFile, ftpClient,0);
				}
			} else {
				
				returnMessage = false;
				System.out.println("登录ftp失败1:"+url+","+username);

			}
		} catch (IOException e) {
			System.out.println("登录ftp失败2:"+url+","+username);
			e.printStackTrace();
		} finally {
			// 断开FTP连接
			try {
				// Runs on every path, including a failed login or an IOException.
				ftpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("登录ftp失败4:"+url+","+username);
			}
		}
		// The final file write overrides any partial percentage that uploadFile left behind.
		if(returnMessage){
			MyFileHoop.writeFile("/sdcard/myFtp.txt","100",false);
		}else{
			MyFileHoop.writeFile("/sdcard/myFtp.txt","-1",false);
		}
		return returnMessage;
	}

	/**
	 * 从FTP服务器上下载文件,并显示读取进度
	 * 
	 * @param url
	 *            FTP服务器hostname
	 * @param port
	 *            FTP服务器端口
	 * @param username
	 *            FTP登录账号
	 * @param password
	 *            FTP登录密码
	 * @param remotePath
	 *            FTP服务器上的相对路径
	 * @param fileName
	 *            要下载的文件名
	 * @param localPath
	 *            下载后保存到本地的路径
	 * @param localName
	 *            下载后保存到本地的文件名
	 * @return
	 */
	public static boolean downFileProgress(String url, int port,
			String username, String password, String remotePath,
			String fileName, String localPath,String localName) {
		mDownExist = -1;
		boolean success = false;
		FTPClient ftp = new FTPClient();
		try {
			int reply;
			ftp.connect(url, port);
			// 如果采用默认端口，可以使用ftp.connect(url)的方式直接连接FTP服务器
			boolean loged = ftp.login(username, password);
			// This early return writes -1 to the progress file but skips mDownLanding, though the
			// finally block still disconnects.
			if (!loged) {
				Util.toastMsg("登陆ftp失败!",-3000);
				MyFileHoop.writeFile("/sdcard/myFtp.txt","-1",false);
				return false;
			}
			ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
			reply = ftp.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				System.out.println("连接ftp失败:"+remotePath+fileName);
				MyFileHoop.writeFile("/sdcard/myFtp.txt","-1",false);
				return false;
			}
			ftp.enterLocalPassiveMode();
			boolean inDir = ftp.changeWorkingDirectory(new String(remotePath.getBytes("GBK"),"ISO-8859-1"));
			
			// 列出当前目录下的文件
			FTPFile[] fs = inDir ? ftp.listFiles() : new FTPFile[0];
			// Names are decoded from ISO-8859-1 bytes as GBK for comparison, and fileName is
			// encoded back the same way for retrieval. Every matching entry is downloaded.
			for (FTPFile ftpFile : fs) {
				String thisFileName = new String(ftpFile.getName().getBytes(
						"ISO-8859-1"), "GBK");
				if (thisFileName.equals(fileName)) {
					// 目标文件
					File localFile = new File(localPath + "/" + localName);
					InputStream in = ftp.retrieveFileStream(new String(fileName
							.getBytes("GBK"), "ISO-8859-1"));
					if (in == null) { continue; }//服务器拒绝
					OutputStream is = null;
					try {
					is = new FileOutputStream(localFile);
					byte[] bytes = new byte[1024];
					//每次递增基数
					long step = ftpFile.getSize() / 100;
					//进度
					long process = 0;
					//总共读取字节数
					long localreadbytes = 0L;
					int c;
					while ((c = in.read(bytes)) != -1) {
						is.write(bytes, 0, c);
						localreadbytes += c;
						long nowProcess = (step>0?(localreadbytes / step):100);
						// Only increases are reported, so the percentage never moves backwards.
						if (nowProcess > process) {
							process = nowProcess;
							Util.toastMsg("myFtp_下载进度："+ process + "%");
							MyFileHoop.writeFile("/sdcard/myFtp.txt",process+"",false);
						}
					}
					in.close();
					is.close();
					} catch (IOException e) {
						try { in.close(); } catch (IOException ignored) { }
						if (is != null) { try { is.close(); } catch (IOException ignored) { } }
						throw e;
					}
					success = ftp.completePendingCommand();
				}
			}
			ftp.logout();
			if (mDownExist == -1) {
				mDownExist = 0;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (ftp.isConnected()) {
				try {
					ftp.disconnect();
				} catch (IOException ioe) {
				}
			}
		}
		mDownLanding=true;
		// success is true only if the last entry matching fileName was copied without an
		// exception and the server confirmed the transfer.
		if(success){
			MyFileHoop.writeFile("/sdcard/myFtp.txt","100",false);
		}else{
			MyFileHoop.writeFile("/sdcard/myFtp.txt","-1",false);
		}
		return success;
	}
	
	
	
}
