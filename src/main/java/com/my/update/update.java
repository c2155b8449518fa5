/*
 * Checks whether a script or template package on the FTP server has a newer version number than
 * the local copy, and updates a script by downloading and unpacking its zip. Each check downloads
 * a small version file from /adminName/packaging/ into the project folder under
 * Ones.scriptRootPath. It then reads the local counterpart, parses both as ints and compares them.
 * Downloads run through thread_down, which the caller starts and joins at once, or directly
 * through ftpUpDown or guagua. updateScript chains the version checks with the zip download, backs
 * up the script folder and three of its subfolders, unzips, then writes the new version numbers
 * and restores the backed-up subfolders.
 */
package com.my.update;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.file.delFile;
import com.my.file.srcCopyToData;
import com.my.ftp.ftpUpDown;
import com.my.init.resetUIConfig;
import com.my.tool.log.Log;
import com.my.zip.upFileZip;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;
import com.zaldetec.kaifaban.guagua.guagua;

import java.io.File;

/**
 * All methods are static and read only the global settings in Ones, so no state is kept between
 * calls.
 */
public class update {

	/**
	 * Returns true when the server version differs from the local one under the rule below, and
	 * false on download failure or when there is nothing to update.
	 */
	public static boolean checkUpdateScript(String adminName,String scriptName) {
		
		String rootPath=Ones.scriptRootPath+"/工程文件/";
	
	 
		//先在本地建立文件夹，名字为脚本名称
		File f=new File(rootPath+scriptName);
		// mkdirs also creates rootPath itself, the directory the server version file is downloaded
		// into; its result is not checked.
		if(!f.exists()){
			f.mkdirs();
		}
		thread_down td=new thread_down();
		
		String downDir="/"+adminName+"/packaging/";
		// setParam must run before start; downProgress false selects plain ftpUpDown.downFile. The
		// server copy lands beside the script folder, while the local version file lives inside
		// it.
		td.setParam(downDir,scriptName+"-版本号.txt", rootPath, scriptName+"-服务器版本号.txt", false);
		System.out.println("11111111:"+downDir+scriptName+"-版本号.txt");
		Thread th=new Thread(td);
		th.start();
		try { 

			 // join blocks until the download ends, so m_downReturn is read only after the thread
			 // has written it.
			 th.join(); 
		} catch (InterruptedException e) {
			
			// After an interrupt the method carries on and reads m_downReturn, which is still
			// false unless the download finished.
			Log.writeError("等待线程结束时候异常!");
		}System.out.println("11111111111:checkupdate,"+adminName+","+scriptName);
		// A failed download ends the check before any file is read.
		if (!td.m_downReturn) {
			return false;
		}
		//获取服务器版本号
		String sbbh=MyFileHoop.readFile(rootPath+scriptName+"-服务器版本号.txt");
		//获取本地版本号
		String lbbh=MyFileHoop.readFile(rootPath+scriptName+"/版本号.txt");
		System.out.println("11111111111:sbbh="+sbbh+",lbbh="+lbbh);
		int snum=0;
		int lnum=0;
		
		// A value is parsed only when Util.isAllNum accepts it; otherwise it stays 0.
		if(Util.isAllNum(sbbh)){
			snum=new Integer(sbbh);
		}
		
		if(Util.isAllNum(lbbh)){
			lnum=new Integer(lbbh);
		}
		
		System.out.println("服务器版本号:"+snum+"本地版本号:"+lnum);
		
		// True when the numbers differ, unless the server side is 0: server 5, local 3 gives true;
		// server 3, local 5 gives true (going back); server 0, local 5 gives false; equal numbers
		// give false.
		if(snum>lnum||(lnum>snum&&snum>0)){
			return true;
		}
		
		
		return false;
	}
	
	
	/**
	 * Same check as checkUpdateScript, but the download runs on the calling thread through
	 * guagua.ftpSocketDown, whose return of 0 is treated as failure.
	 */
	public static boolean checkUpdateScriptHttp(String adminName,String scriptName) {
		
		String rootPath=Ones.scriptRootPath+"/工程文件/";
	
	 
		//先在本地建立文件夹，名字为脚本名称
		File f=new File(rootPath+scriptName);
		if(!f.exists()){
			f.mkdirs();
		}
		
	
		String ftpDir="/"+adminName+"/packaging/";
	
		guagua g=new guagua();
		System.out.println("11111111111:checkupdate,"+adminName+","+scriptName);
		int ret=g.ftpSocketDown(ftpDir+scriptName+"-版本号.txt", rootPath+scriptName+"-服务器版本号.txt","");
		if(ret==0){
			return false;
		}
		//获取服务器版本号
		String sbbh=MyFileHoop.readFile(rootPath+scriptName+"-服务器版本号.txt");
		//获取本地版本号
		String lbbh=MyFileHoop.readFile(rootPath+scriptName+"/版本号.txt");
		System.out.println("11111111111:sbbh="+sbbh+",lbbh="+lbbh);
		int snum=0;
		int lnum=0;
		
		if(Util.isAllNum(sbbh)){
			snum=new Integer(sbbh);
		}
		
		if(Util.isAllNum(lbbh)){
			lnum=new Integer(lbbh);
		}
		
		System.out.println("服务器版本号:"+snum+"本地版本号:"+lnum);
		
		if(snum>lnum||(lnum>snum&&snum>0)){
			return true;
		}
		
		
		return false;
	}

	/**
	 * Same flow as checkUpdateScriptHttp, applied to the max-version files instead of the version
	 * files.
	 */
	public static boolean checkUpdateMaxVersion(String adminName,String scriptName) {
		
		String rootPath=Ones.scriptRootPath+"/工程文件/";
	
	 
		//先在本地建立文件夹，名字为脚本名称
		File f=new File(rootPath+scriptName);
		if(!f.exists()){
			f.mkdirs();
		}
		

		String ftpDir="/"+adminName+"/packaging/";
		guagua g=new guagua();
		System.out.println("11111111111:checkupdate,"+adminName+","+scriptName);
		int ret=g.ftpSocketDown(ftpDir+scriptName+"-最大版本号.txt", rootPath+scriptName+"-服务器最大版本号.txt","");
		if(ret==0){
			return false;
		}
		//获取服务器最大版本号
		String sbbh=MyFileHoop.readFile(rootPath+scriptName+"-服务器最大版本号.txt");
		//获取本地最大版本号
		String lbbh=MyFileHoop.readFile(rootPath+scriptName+"/最大版本号.txt");
		System.out.println("11111111111:sbbh="+sbbh+",lbbh="+lbbh);
		int snum=0;
		int lnum=0;
		
		if(Util.isAllNum(sbbh)){
			snum=new Integer(sbbh);
		}
		
		if(Util.isAllNum(lbbh)){
			lnum=new Integer(lbbh);
		}
		
		System.out.println("服务器版本号:"+snum+"本地版本号:"+lnum);
		
		// Same differing-numbers rule as the other script checks: server 0 with local 4 returns
		// false.
		if(snum>lnum||(lnum>snum&&snum>0)){
			return true;
		}
		
		
		return false;
	}
	
	//检查更新模版包
	public static boolean checkUpdateAPK(String adminName,String scriptName,String packageName){
		
		// Compares the template version file on the server for packageName against the
		// R.string.guagua_bbh string resource; scriptName only names the folder that gets created.
		String rootPath=Ones.scriptRootPath+"/工程文件/";
		
		 
		//先在本地建立文件夹，名字为脚本名称
		File f=new File(rootPath+scriptName);
		if(!f.exists()){
			f.mkdirs();
		}
		
		thread_down td=new thread_down();
		
		String downDir="/"+adminName+"/packaging/";
		// The remote and local file names differ in suffix, and both use packageName rather than
		// scriptName.
		td.setParam(downDir,packageName+"-模版版本.txt", rootPath, packageName+"-模版版本号.txt", false);
		System.out.println("11111111:"+downDir+packageName+"-模版版本.txt");	
		
		Thread th=new Thread(td);
		th.start();
		try { 
 
			 th.join(); 
		} catch (InterruptedException e) {
			
			Log.writeError("等待线程结束时候异常!");
		}

		if (!td.m_downReturn) {
			return false;
		}
		
		//获取服务器模版版本号
		String sbbh=MyFileHoop.readFile(rootPath+packageName+"-模版版本号.txt");
		String lbbh="";
		lbbh=Ones.context.getString(R.string.guagua_bbh);
	
		int snum=0;
		int lnum=0;
		
		if(Util.isAllNum(sbbh)){
			snum=new Integer(sbbh);
		}
		
		if(Util.isAllNum(lbbh)){
			lnum=new Integer(lbbh);
		}
		
		System.out.println("服务器模版版本号:"+snum+"本地模版版本号:"+lnum);
			
		// Only a strictly higher server number counts, so a lower server number never triggers an
		// update here.
		if(snum>lnum){
			return true;
		}
		
		
		return false;
	}
	

	public static boolean checkAdminUpdateAPK(String adminName,String scriptName,String packageName){
	
		// Like checkUpdateAPK, but the local number comes from a file that
		// srcCopyToData.copyBigDataToSD writes just before it is read.
		String rootPath=Ones.scriptRootPath+"/工程文件/";
		
		 
		//先在本地建立文件夹，名字为脚本名称
		File f=new File(rootPath+scriptName);
		if(!f.exists()){
			f.mkdirs();
		}
		
		thread_down td=new thread_down();
		
		String downDir="/"+adminName+"/packaging/";
		td.setParam(downDir,packageName+"-开发模版版本.txt", rootPath, packageName+"-开发模版版本号.txt", false);
		System.out.println("11111111:"+downDir+packageName+"-开发模版版本.txt");	
		
		Thread th=new Thread(td);
		th.start();
		try { 
 
			 th.join(); 
		} catch (InterruptedException e) {
			
			Log.writeError("等待线程结束时候异常!");
		}

		if (!td.m_downReturn) {
			return false;
		}
		
		//获取服务器开发模版版本号
		String sbbh=MyFileHoop.readFile(rootPath+packageName+"-开发模版版本号.txt");
		// This file goes directly under Ones.scriptRootPath, not under the project folder, and is
		// named after scriptName rather than packageName.
		srcCopyToData.copyBigDataToSD(Ones.context,"开发模版版本号.txt", Ones.scriptRootPath +"/"+scriptName+"-开发模版版本号.txt");
		
		String lbbh=MyFileHoop.readFile(Ones.scriptRootPath +"/"+scriptName+"-开发模版版本号.txt");
	
		int snum=0;
		int lnum=0;
		
		if(Util.isAllNum(sbbh)){
			snum=new Integer(sbbh);
		}
		
		if(Util.isAllNum(lbbh)){
			lnum=new Integer(lbbh);
		}
		
		System.out.println("服务器开发模版版本号:"+snum+"本地开发模版版本号:"+lnum);
			
		if(snum>lnum){
			return true;
		}
		
		
		return false;
	}
	
	
	/**
	 * 从ftp上下载版本号文件，比较二者是否有更新，有更新时下载并解压脚本
	 */
	public static boolean updateScript(String adminName,String scriptName) {
		// Returns true both after a successful update and when nothing needs updating; false on
		// any download, size or unzip failure.
		String rootPath=Ones.scriptRootPath+"/工程文件/";
		
		 
		//先在本地建立文件夹，名字为脚本名称
		File f=new File(rootPath+scriptName);
		if(!f.exists()){
			f.mkdirs();
		}
		
		thread_down td=new thread_down();
		
		String downDir="/"+adminName+"/packaging/";
		td.setParam(downDir, scriptName+"-版本号.txt", rootPath, scriptName+"-服务器版本号.txt", false);
		Thread th=new Thread(td);
		th.start();
		try { 
			 th.join(); 
		} catch (InterruptedException e) {
			
			Log.writeError("等待线程结束时候异常!");
		}

		if (!td.m_downReturn) {
			Util.toastMsg("下载脚本版本号失败,请确认网络可连接2!", -5000);
			
			Log.writeError("/guagua/update/update.java下载脚本版本号-失败:"+adminName+","+scriptName);
			
			return false;
		}
		
		ftpUpDown fu=new ftpUpDown();
		
		// Runs on the calling thread; its return value is ignored and failure is read from
		// mDownExist instead.
		fu.downFile(Ones.ftp_addr, 21, Ones.ftp_name, Ones.ftp_pass, downDir, scriptName+"-最大版本号.txt", rootPath, scriptName+"-服务器最大版本号.txt");
		
		if(fu.mDownExist==-1){
			Util.toastMsg("下载脚本版本号失败,请确认网络可连接3!", -5000);
			return false;
		}
		
		//获取服务器版本号
		String sbbh=MyFileHoop.readFile(rootPath+scriptName+"-服务器版本号.txt");
		//获取服务器最大版本号
		
		String mbbh=MyFileHoop.readFile(rootPath+scriptName+"-服务器最大版本号.txt");
		String lbbh=MyFileHoop.readFile(rootPath+scriptName+"/版本号.txt");
		//获取本地最大版本号
		String mlbbh=MyFileHoop.readFile(rootPath+scriptName+"/最大版本号.txt");
		
		
		int snum=0;
		int lnum=0;
		int mnum=0;
		int mlnum=0;
		
		if(Util.isAllNum(sbbh)){
			snum=new Integer(sbbh);
		}
		
		if(Util.isAllNum(lbbh)){
			lnum=new Integer(lbbh);
		}
		
		if(Util.isAllNum(mbbh)){
			mnum=new Integer(mbbh);
		}
		if(Util.isAllNum(mlbbh)){
			mlnum=new Integer(mlbbh);
		}
		
		System.out.println("服务器版本号:"+snum+"本地版本号:"+lnum+"可选更新版本号:"+mnum+"本地可选更新版本号:"+mlnum);
		
		
			// The version test is the same as in checkUpdateScript, plus an update whenever the
			// server max version is above 0 and above the local one: server 7, local 7, max 3
			// against local max 2 updates.
			if((snum>lnum)||((lnum>snum)&&(snum>0))||((mnum>mlnum)&&(mnum>0))){
				System.out.println("有更新信息,开始更新...");
			}else{
				// Removing the downloaded server version file leaves only the local files once the
				// check is done.
				MyFileHoop.delFile(rootPath+scriptName+"-服务器版本号.txt");
				Util.toastMsg("当前脚本已经是最新版本!", -3000);
	
				return true;
			}
		
		
		//如果确实有更新信息，那么下载压缩包文件
		String lRootPath=Ones.scriptRootPath+"/工程文件/";
		
		delFile df=new delFile();
		//先删除本地已存在的压缩文件
		df.deleteFile(lRootPath+scriptName+".zip");
		
		thread_down td1=new thread_down();
		// true selects downFileProgress for the zip itself.
		td1.setParam(downDir,scriptName+".zip", lRootPath, scriptName+".zip", true);
		Thread th1=new Thread(td1);
		th1.start();
		try { 

			 th1.join(); 
		} catch (InterruptedException e) {
			
			Log.writeError("等待线程结束时候异常!");
		}

		

		if (!td1.m_downReturn) {
			Util.toastMsg("下载脚本:"+scriptName+"失败!", -5000);
			return false;
		}
		
		// A zip smaller than 3 bytes is rejected before any local folder is touched.
		if(MyFileHoop.getFileSize(lRootPath+scriptName+".zip")<3){
			return false;
		}
		Util.toastMsg("下载成功,开始解压!", -5000);
		
		//备份用户配置
		if(MyFileHoop.isExists(Ones.scriptRootPath+"/工程文件/"+scriptName+"/用户配置")){
			// Any backup left from an earlier run is removed so copyFolder starts from an empty
			// target.
			MyFileHoop.delFolder(Ones.scriptRootPath+"/工程文件/"+scriptName+"_"+"用户配置");
			MyFileHoop.copyFolder(Ones.scriptRootPath+"/工程文件/"+scriptName+"/用户配置", Ones.scriptRootPath+"/工程文件/"+scriptName+"_"+"用户配置");
		}
		
		//备份微型开发
		if(MyFileHoop.isExists(Ones.scriptRootPath+"/工程文件/"+scriptName+"/微型开发")){
			MyFileHoop.delFolder(Ones.scriptRootPath+"/工程文件/"+scriptName+"_"+"微型开发");
			MyFileHoop.copyFolder(Ones.scriptRootPath+"/工程文件/"+scriptName+"/微型开发", Ones.scriptRootPath+"/工程文件/"+scriptName+"_"+"微型开发");
		}
		

		System.out.println("----------备份原脚本界面1...");
		//备份界面
		if(MyFileHoop.isExists(Ones.scriptRootPath+"/工程文件/"+scriptName+"/界面")){
			System.out.println("----------备份原脚本界面2...");
			MyFileHoop.delFolder(Ones.scriptRootPath+"/工程文件/"+scriptName+"_"+"界面");
			MyFileHoop.copyFolder(Ones.scriptRootPath+"/工程文件/"+scriptName+"/界面", Ones.scriptRootPath+"/工程文件/"+scriptName+"_"+"界面");
		}
		//删除原脚本文件(先移到一旁, 解压失败时放回)
		File bakDir=new File(Ones.scriptRootPath+"/工程文件/"+scriptName+"_原脚本");
		// The current script folder is renamed to the backup folder; if the rename fails, the next
		// call deletes the folder instead, and then nothing is left to restore.
		df.DeleteFolder(bakDir.getPath());
		new File(Ones.scriptRootPath+"/工程文件/"+scriptName).renameTo(bakDir);
		df.DeleteFolder(Ones.scriptRootPath+"/工程文件/"+scriptName);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
			
		// Unpacks into the project root, not into the script folder.
		boolean fh=upFileZip.upZipFile(lRootPath+scriptName+".zip",Ones.scriptRootPath+"/工程文件", false);
		// On failure, any partial output is removed and the renamed backup is moved back; the
		// three subfolder backups stay on disk until the next run.
		if(!fh){
			df.DeleteFolder(Ones.scriptRootPath+"/工程文件/"+scriptName);
			bakDir.renameTo(new File(Ones.scriptRootPath+"/工程文件/"+scriptName));
			Util.toastMsg("解压失败,未能成功更新!", -3000);
			return false;
		}
		df.DeleteFolder(bakDir.getPath());
		
	
		//将服务器版本号文件删除
		MyFileHoop.delFile(rootPath+scriptName+"-服务器版本号.txt");
		//删除压缩包文件
		MyFileHoop.delFile(lRootPath+scriptName+".zip");
		//将服务器版本号和最大版本号存入本地
		System.out.println("服务器版本号写入到本地:"+sbbh);
		// sbbh and mbbh were read before their server files were deleted, so the local files
		// receive the server values.
		MyFileHoop.writeFile(rootPath+scriptName+"/版本号.txt", sbbh, false);
		MyFileHoop.writeFile(rootPath+scriptName+"/最大版本号.txt", mbbh, false);
		
		//移动原用户配置目录回来
		if(MyFileHoop.isExists(Ones.scriptRootPath+"/工程文件/"+scriptName+"_"+"用户配置")){
			MyFileHoop.delFolder(Ones.scriptRootPath+"/工程文件/"+scriptName+"/用户配置");
			MyFileHoop.copyFolder(Ones.scriptRootPath+"/工程文件/"+scriptName+"_"+"用户配置", Ones.scriptRootPath+"/工程文件/"+scriptName+"/用户配置");
			MyFileHoop.delFolder(Ones.scriptRootPath+"/工程文件/"+scriptName+"_"+"用户配置");
		}
		//微型开发还原
		MyFileHoop.delFolder(Ones.scriptRootPath+"/工程文件/"+scriptName+"/微型开发");
		if(MyFileHoop.isExists(Ones.scriptRootPath+"/工程文件/"+scriptName+"_"+"微型开发")){
			MyFileHoop.copyFolder(Ones.scriptRootPath+"/工程文件/"+scriptName+"_"+"微型开发", Ones.scriptRootPath+"/工程文件/"+scriptName+"/微型开发");
			MyFileHoop.delFolder(Ones.scriptRootPath+"/工程文件/"+scriptName+"_"+"微型开发");
		}
		
		//还原界面参数
		if(MyFileHoop.isExists(Ones.scriptRootPath+"/工程文件/"+scriptName+"_"+"界面")){
			System.out.println("----------还原原脚本界面1..."+MyFileHoop.getFileSize(Ones.scriptRootPath+"/工程文件/"+scriptName+"_"+"界面/1.主窗口.pz"));
			// Only the main window .pz file is merged back through resetUIConfig.reset; the rest
			// of the backed-up UI folder is discarded.
			resetUIConfig.reset(Ones.scriptRootPath+"/工程文件/"+scriptName+"_"+"界面/1.主窗口.pz", Ones.scriptRootPath+"/工程文件/"+scriptName+"/界面/1.主窗口.pz");
			MyFileHoop.delFolder(Ones.scriptRootPath+"/工程文件/"+scriptName+"_"+"界面");
		}
		Util.toastMsg("脚本["+scriptName+"]下载成功!", -3000);
		
		return true;
	}

	/**
	 * Carries one FTP download's parameters and its result; it is passed to a new Thread as a
	 * Runnable rather than started itself.
	 */
	private static final class thread_down extends Thread {

		private String m_ftpDir;
		private String m_ftpFileName;
		private String m_localDir;
		private String m_localFileName;
		private boolean m_downProgress;

		/**
		 * Defaults to false and is read by callers only after join.
		 */
		public boolean m_downReturn;

		public void setParam(String ftpDir, String ftpFileName, String localDir,
				String localFileName, boolean downProgress) {
			m_ftpDir = ftpDir;
			m_ftpFileName = ftpFileName;
			m_localDir = localDir;
			m_localFileName = localFileName;
			m_downProgress=downProgress;
		}

		@Override
		public void run() {

			ftpUpDown		 fu=new ftpUpDown();


			// Both branches use port 21 and the global FTP address and credentials from Ones.
			if(m_downProgress){
				m_downReturn=fu.downFileProgress(Ones.ftp_addr, 21, Ones.ftp_name, Ones.ftp_pass, m_ftpDir, m_ftpFileName, m_localDir, m_localFileName);
			}else{

				m_downReturn=fu.downFile(Ones.ftp_addr, 21, Ones.ftp_name, Ones.ftp_pass, m_ftpDir, m_ftpFileName, m_localDir, m_localFileName);
			}
		}
	}
}
