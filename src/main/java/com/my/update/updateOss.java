/*
 * Compares version numbers published under a per-vip packaging folder in OSS storage with local
 * copies and, in updateScript, replaces a project's script folder with a downloaded zip. Every
 * method follows the same path: it reads a remote version text through myOss, writes it to a local
 * cache file, reads it back, turns numeric text into an int (anything else counts as 0) and
 * compares that with the local number. The check methods only report whether an update is due.
 * updateScript repeats the checks itself, so calling a check first is not required. All paths are
 * built from the shared Ones.scriptRootPath.
 */
package com.my.update;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.file.delFile;
import com.my.file.srcCopyToData;
import com.my.init.resetUIConfig;
import com.my.tool.log.Log;
import com.my.zip.upFileZip;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;
import com.zaldetec.oss.myOss;

import java.io.File;

/**
 * Holds only static methods, and each call builds its own myOss, so nothing is kept between calls
 * except files on disk.
 */
public class updateOss {
	
	//检测OSS上的版本是否被修改
	public static boolean checkUpdateScript(String vip, String gongcheng){
		// The project folder is created even by a pure check, so a first run leaves an empty
		// folder behind.
		String filePath = Ones.scriptRootPath+"/工程文件/";
		File f = new File(filePath+gongcheng);
		if(!f.exists()){
			f.mkdirs();
		}
		String root = "/"+vip+"/packaging/";
		myOss oss = new myOss();
		String fbb = oss.fileRead(root+gongcheng+"-版本号.txt");
		//读取失败(文件不存在或内容为空除外)
		if ((fbb.startsWith("错误")) && (fbb.indexOf("文件不存在") == -1) && (fbb.indexOf("文件内容为空") == -1)) {
			Util.toastMsg("下载脚本版本号失败,请确认网络可连接2!", -5000);
			Log.writeError("/guagua/update/update.java下载脚本版本号-失败:" + vip + "," + gongcheng);
			return false;
		}
		// A missing or empty remote file reaches this point as its error text, which fails
		// isAllNum below, so the server version becomes 0.
		MyFileHoop.writeFile(filePath + gongcheng + "-服务器版本号.txt", fbb, false);
		// The value compared is the one read back from the cache file, not fbb itself.
		String sbbh = MyFileHoop.readFile(filePath + gongcheng + "-服务器版本号.txt");
		String lbbh = MyFileHoop.readFile(filePath + gongcheng + "/版本号.txt");
		
		System.out.println("11111111111:sbbh="+sbbh+",lbbh="+lbbh);
		
		int snum = 0;
		int lnum = 0;
		if (Util.isAllNum(sbbh)) {
			snum = new Integer(sbbh).intValue();
		}
		if (Util.isAllNum(lbbh)) {
			lnum = new Integer(lbbh).intValue();
		}
		System.out.println("服务器版本号:" + snum + "本地版本号:" + lnum);
		// True when the numbers differ, unless the server side is 0. Server 5 with local 3 gives
		// true, and server 3 with local 5 also gives true, because a lower published number counts
		// too. Server 0 with local 5 gives false.
		if ((snum > lnum) || ((lnum > snum) && (snum > 0))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Same check as checkUpdateScript on the same files, but a failed read returns false with no
	 * toast and no error log.
	 */
	public static boolean checkUpdateScriptHttp(String vip, String gongcheng){
		String filePath = Ones.scriptRootPath+"/工程文件/";
		File f = new File(filePath+gongcheng);
		if(!f.exists()){
			f.mkdirs();
		}
		String root = "/"+vip+"/packaging/";
		myOss oss = new myOss();
		String fbb = oss.fileRead(root+gongcheng+"-版本号.txt");
		if ((fbb.startsWith("错误")) && (fbb.indexOf("文件不存在") == -1) && (fbb.indexOf("文件内容为空") == -1)) {
			return false;
		}
		MyFileHoop.writeFile(filePath + gongcheng + "-服务器版本号.txt", fbb, false);
		String sbbh = MyFileHoop.readFile(filePath + gongcheng + "-服务器版本号.txt");
		String lbbh = MyFileHoop.readFile(filePath + gongcheng + "/版本号.txt");
		
		System.out.println("11111111111:sbbh="+sbbh+",lbbh="+lbbh);
		
		int snum = 0;
		int lnum = 0;
		if (Util.isAllNum(sbbh)) {
			snum = new Integer(sbbh).intValue();
		}
		if (Util.isAllNum(lbbh)) {
			lnum = new Integer(lbbh).intValue();
		}
		System.out.println("服务器版本号:" + snum + "本地版本号:" + lnum);
		if ((snum > lnum) || ((lnum > snum) && (snum > 0))) {
			return true;
		}
		return false;
	}

	//检测OSS上的最大版本号是否被修改
	public static boolean checkUpdateMaxVersion(String vip,String gongcheng){
		// Applies the checkUpdateScript rule to the maximum-version files instead, and returns
		// false silently on a failed read.
		String filePath = Ones.scriptRootPath+"/工程文件/";
		File f = new File(filePath+gongcheng);
		if(!f.exists()){
			f.mkdirs();
		}
		String root = "/"+vip+"/packaging/";
		myOss oss = new myOss();
		String fbb = oss.fileRead(root+gongcheng+"-最大版本号.txt");
		if ((fbb.startsWith("错误")) && (fbb.indexOf("文件不存在") == -1) && (fbb.indexOf("文件内容为空") == -1)) {
			return false;
		}
		MyFileHoop.writeFile(filePath + gongcheng + "-服务器最大版本号.txt", fbb, false);
		String sbbh = MyFileHoop.readFile(filePath + gongcheng + "-服务器最大版本号.txt");
		String lbbh = MyFileHoop.readFile(filePath + gongcheng + "/最大版本号.txt");
		
		System.out.println("11111111111:sbbh="+sbbh+",lbbh="+lbbh);
		
		int snum = 0;
		int lnum = 0;
		if (Util.isAllNum(sbbh)) {
			snum = new Integer(sbbh).intValue();
		}
		if (Util.isAllNum(lbbh)) {
			lnum = new Integer(lbbh).intValue();
		}
		System.out.println("服务器版本号:" + snum + "本地版本号:" + lnum);
		if ((snum > lnum) || ((lnum > snum) && (snum > 0))) {
			return true;
		}
		return false;
	}
	
	
	//检测OSS上的模版版本号是否高于本地模版版本号
	public static boolean checkUpdateAPK(String vip,String gongcheng,String yuanjian){
		// The remote and cache files are keyed by yuanjian rather than gongcheng, and gongcheng
		// only decides which folder gets created.
		String filePath = Ones.scriptRootPath+"/工程文件/";
		File f = new File(filePath+gongcheng);
		if(!f.exists()){
			f.mkdirs();
		}
		myOss oss = new myOss();
		
		String root = "/"+vip+"/packaging/";
		String fbb = oss.fileRead(root+yuanjian+"-模版版本.txt");
		if ((fbb.startsWith("错误")) && (fbb.indexOf("文件不存在") == -1) && (fbb.indexOf("文件内容为空") == -1)) {
			Util.toastMsg("下载脚本版本号失败,请确认网络可连接2!", -5000);
			Log.writeError("/guagua/update/update.java下载脚本版本号-失败:" + vip + "," + gongcheng);
			return false;
		}
		MyFileHoop.writeFile(filePath + yuanjian + "-模版版本号.txt", fbb, false);
		
		String sbbh = MyFileHoop.readFile(filePath + yuanjian + "-模版版本号.txt");
		// The local side is the guagua_bbh string resource of the installed app. Only a strictly
		// higher server number returns true, so server 3 with local 5 gives false.
		String lbbh = Ones.context.getString(R.string.guagua_bbh);
		int snum = 0;
		int lnum = 0;
		if (Util.isAllNum(sbbh)) {
			snum = new Integer(sbbh).intValue();
		}
		if (Util.isAllNum(lbbh)) {
			lnum = new Integer(lbbh).intValue();
		}
		System.out.println("服务器模版版本号:" + snum + "本地模版版本号:" + lnum);
		if (snum > lnum) {
			return true;
		}
		return false;
	}
	/**
	 * Works like checkUpdateAPK but on the development template files, and the local number comes
	 * from an asset copied out of the install package on each call.
	 */
	public static boolean checkAdminUpdateAPK(String vip, String gongcheng, String yuanjian){
		String filePath = Ones.scriptRootPath+"/工程文件/";
		File f = new File(filePath+gongcheng);
		if(!f.exists()){
			f.mkdirs();
		}
		myOss oss = new myOss();
		String root = "/"+vip+"/packaging/";
		
		String fbb = oss.fileRead(root+yuanjian+"-开发模版版本.txt");
		if ((fbb.startsWith("错误")) && (fbb.indexOf("文件不存在") == -1) && (fbb.indexOf("文件内容为空") == -1)) {
			Util.toastMsg("下载脚本版本号失败,请确认网络可连接2!", -5000);
			Log.writeError("/guagua/update/update.java下载脚本版本号-失败:" + vip + "," + gongcheng);
			return false;
		}
		MyFileHoop.writeFile(filePath + yuanjian + "-开发模版版本号.txt", fbb, false);
		
		String sbbh = MyFileHoop.readFile(filePath + yuanjian + "-开发模版版本号.txt");
		//从安装包资源中拷贝本地开发模版版本号
		srcCopyToData.copyBigDataToSD(Ones.context, "开发模版版本号.txt", Ones.scriptRootPath + "/" + gongcheng + "-开发模版版本号.txt");
		// Reads the file written by the copy just above, not a cache kept from an earlier run.
		String lbbh = MyFileHoop.readFile(Ones.scriptRootPath + "/" + gongcheng + "-开发模版版本号.txt");
		int snum = 0;
		int lnum = 0;
		if (Util.isAllNum(sbbh)) {
			snum = new Integer(sbbh).intValue();
		}
		if (Util.isAllNum(lbbh)) {
			lnum = new Integer(lbbh).intValue();
		}
		System.out.println("服务器模版版本号:" + snum + "本地模版版本号:" + lnum);
		if (snum > lnum) {
			return true;
		}
		return false;
	}

	//更新本地版本号到OSS上的最新版本号,并拷贝OSS上对应的到本地目录下
	public static boolean updateScript(String vip,String gongcheng){
		// Returns true both when an update was installed and when nothing was due. It returns
		// false only when a read, the download, the size check or the unzip fails.
		System.out.println("--------updateOss-updateScript1");
		String filePath = Ones.scriptRootPath+"/工程文件/";
		File f = new File(filePath+gongcheng);
		if(!f.exists()){
			f.mkdirs();
		}
		String root = "/"+vip+"/packaging/";
		myOss oss = new myOss();
		String fbb = oss.fileRead(root+gongcheng+"-版本号.txt");
		if ((fbb.startsWith("错误")) && (fbb.indexOf("文件不存在") == -1) && (fbb.indexOf("文件内容为空") == -1)) {
			Util.toastMsg("下载脚本版本号失败,请确认网络可连接2!", -5000);
			Log.writeError("/guagua/update/update.java下载脚本版本号-失败:" + vip + "," + gongcheng);
			return false;
		}
		MyFileHoop.writeFile(filePath + gongcheng + "-服务器版本号.txt", fbb, false);
		System.out.println("--------updateOss-updateScript2");
		// A second read fetches the maximum version, and its failure shows a toast but writes no
		// error log.
		String text = oss.fileRead(root+gongcheng+"-最大版本号.txt");
		if ((text.startsWith("错误")) && (text.indexOf("文件不存在") == -1) && (text.indexOf("文件内容为空") == -1)) {
			System.out.println("------:updateScript-"+text);
			Util.toastMsg("下载脚本版本号失败,请确认网络可连接3!", -5000);
			return false;
		}
		MyFileHoop.writeFile(filePath + gongcheng + "-服务器最大版本号.txt", text, false);
		
		String sbbh = MyFileHoop.readFile(filePath + gongcheng + "-服务器版本号.txt");
		String mbbh = MyFileHoop.readFile(filePath + gongcheng + "-服务器最大版本号.txt");
		
		String lbbh = MyFileHoop.readFile(filePath + gongcheng + "/版本号.txt");
		String mlbbh = MyFileHoop.readFile(filePath + gongcheng + "/最大版本号.txt");
		
		int snum = 0;
		int lnum = 0;
		int mnum = 0;
		int mlnum = 0;
		
		if (Util.isAllNum(sbbh)) {
			snum = new Integer(sbbh).intValue();
		}
		if (Util.isAllNum(lbbh)) {
			lnum = new Integer(lbbh).intValue();
		}
		if (Util.isAllNum(mbbh)) {
			mnum = new Integer(mbbh).intValue();
		}
		if (Util.isAllNum(mlbbh)) {
			mlnum = new Integer(mlbbh).intValue();
		}
		System.out.println("--------updateOss-updateScript3");
		System.out.println("服务器版本号:" + snum + "本地版本号:" + lnum+"可选更新版本号:" + mnum + "本地可选更新版本号:" + mlnum);
		// The first part is the checkUpdateScript rule. The second part starts an update when the
		// server maximum rises: versions 4 and 4 with server maximum 2 and local maximum 1 still
		// update, while a server maximum of 0 never triggers this branch.
		if (((snum > lnum) || ((lnum > snum) && (snum > 0))) || ((mnum > mlnum) && (mnum > 0))) {
			System.out.println("有更新信息,开始更新...");
			String rootPath = Ones.scriptRootPath + "/工程文件/";
			delFile df = new delFile();
			// Clears any leftover zip at the target path before downloading over it.
			df.deleteFile(rootPath + gongcheng + ".zip");
			String dfh = oss.fileDown(root+gongcheng+".zip", rootPath + gongcheng + ".zip", null, -1);
			if (dfh.startsWith("错误")) {
				Util.toastMsg("下载脚本:" + gongcheng + "失败!", -5000);
				return false;
			}
			long dxsize = MyFileHoop.getFileSize(rootPath + gongcheng + ".zip");
			// A download under 3 bytes returns false before the project folder is touched, and
			// shows no toast.
			if(dxsize < 3){
				return false;
			}
			System.out.println("--------updateOss-updateScript4");
			Util.toastMsg("下载成功,开始解压!", -5000);
			// These three subfolders are copied to sibling folders with an underscore suffix
			// because the whole project folder is about to be replaced by the zip contents.
			if (MyFileHoop.isExists(Ones.scriptRootPath + "/工程文件/" + gongcheng + "/" + "用户配置")) {
				MyFileHoop.delFolder(Ones.scriptRootPath + "/工程文件/" + gongcheng + "_用户配置");
				MyFileHoop.copyFolder(Ones.scriptRootPath + "/工程文件/" + gongcheng + "/" + "用户配置", Ones.scriptRootPath + "/工程文件/" + gongcheng + "_用户配置");
			}
			if (MyFileHoop.isExists(Ones.scriptRootPath + "/工程文件/" + gongcheng + "/" + "微型开发")) {
				MyFileHoop.delFolder(Ones.scriptRootPath + "/工程文件/" + gongcheng + "_微型开发");
				MyFileHoop.copyFolder(Ones.scriptRootPath + "/工程文件/" + gongcheng + "/" + "微型开发", Ones.scriptRootPath + "/工程文件/" + gongcheng + "_微型开发");
			}
			System.out.println("----------备份原脚本界面1...");
			if (MyFileHoop.isExists(Ones.scriptRootPath + "/工程文件/" + gongcheng + "/" + "界面")) {
				System.out.println("----------备份原脚本界面2...");
				MyFileHoop.delFolder(Ones.scriptRootPath + "/工程文件/" + gongcheng + "_界面");
				MyFileHoop.copyFolder(Ones.scriptRootPath + "/工程文件/" + gongcheng + "/" + "界面", Ones.scriptRootPath + "/工程文件/" + gongcheng + "_界面");
			}
			// The old folder is renamed to the _原脚本 backup. The delete after it removes the
			// project path if the rename left it in place, so the unzip starts without the old
			// folder.
			File bakDir = new File(Ones.scriptRootPath + "/工程文件/" + gongcheng + "_原脚本");
			df.DeleteFolder(bakDir.getPath());
			new File(Ones.scriptRootPath + "/工程文件/" + gongcheng).renameTo(bakDir);
			df.DeleteFolder(Ones.scriptRootPath + "/工程文件/" + gongcheng);
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Extracts into the 工程文件 root, not into the project folder.
			boolean fh = upFileZip.upZipFile(rootPath + gongcheng + ".zip", Ones.scriptRootPath + "/工程文件", false);
			// On failure the partial result is deleted and the backup is renamed back, so the
			// previous scripts stay in place.
			if (!fh) {
				df.DeleteFolder(Ones.scriptRootPath + "/工程文件/" + gongcheng);
				bakDir.renameTo(new File(Ones.scriptRootPath + "/工程文件/" + gongcheng));
				Util.toastMsg("解压失败,未能成功更新!", -3000);
				return false;
			}
			// After a successful unzip, the backup, the cached server version file and the zip are
			// removed.
			df.DeleteFolder(bakDir.getPath());
			MyFileHoop.delFile(filePath + gongcheng + "-服务器版本号.txt");
			MyFileHoop.delFile(rootPath + gongcheng + ".zip");

			System.out.println("服务器版本号写入到本地:" + sbbh);

			// sbbh and mbbh were read before the swap, so the new folder gets the server numbers
			// whatever version files the zip carried. The next check then compares equal numbers.
			MyFileHoop.writeFile(filePath + gongcheng + "/版本号.txt", sbbh, false);
			MyFileHoop.writeFile(filePath + gongcheng + "/最大版本号.txt", mbbh, false);
			// The preserved user settings replace those shipped in the zip, so the local
			// configuration wins.
			if (MyFileHoop.isExists(Ones.scriptRootPath + "/工程文件/" + gongcheng + "_用户配置")) {
				MyFileHoop.delFolder(Ones.scriptRootPath + "/工程文件/" + gongcheng + "/" + "用户配置");
				MyFileHoop.copyFolder(Ones.scriptRootPath + "/工程文件/" + gongcheng + "_用户配置", 
						Ones.scriptRootPath + "/工程文件/" + gongcheng + "/" + "用户配置");
				MyFileHoop.delFolder(Ones.scriptRootPath + "/工程文件/" + gongcheng + "_用户配置");
			}
			// The zip's 微型开发 folder is always discarded. The preserved copy takes its place if one
			// was made; otherwise the folder stays absent.
			MyFileHoop.delFolder(Ones.scriptRootPath + "/工程文件/" + gongcheng + "/微型开发");
			if (MyFileHoop.isExists(Ones.scriptRootPath + "/工程文件/" + gongcheng + "_微型开发"))
			{
				MyFileHoop.copyFolder(Ones.scriptRootPath + "/工程文件/" + gongcheng + "_微型开发", 
						Ones.scriptRootPath + "/工程文件/" + gongcheng + "/微型开发");
				MyFileHoop.delFolder(Ones.scriptRootPath + "/工程文件/" + gongcheng + "_微型开发");
			}
			if (MyFileHoop.isExists(Ones.scriptRootPath + "/工程文件/" + gongcheng + "_界面"))
			{
				System.out.println("----------还原原脚本界面1..."+MyFileHoop.getFileSize(Ones.scriptRootPath + "/工程文件/" + gongcheng + "_界面/1.主窗口.pz"));
				// The UI folder is not copied back. Only the old main-window file is passed,
				// together with the new one, to resetUIConfig.reset, and the rest of the preserved
				// UI folder is then deleted.
				resetUIConfig.reset(Ones.scriptRootPath + "/工程文件/" + gongcheng + "_界面/1.主窗口.pz", 
						Ones.scriptRootPath + "/工程文件/" + gongcheng + "/界面/1.主窗口.pz");
				MyFileHoop.delFolder(Ones.scriptRootPath + "/工程文件/" + gongcheng + "_界面");
			}
			Util.toastMsg("脚本[" + gongcheng + "]下载成功!", -3000);
		} else {
			// Nothing is due here. The cached server version file is dropped, while the cached
			// maximum-version file stays.
			MyFileHoop.delFile(filePath + gongcheng + "-服务器版本号.txt");
			Util.toastMsg("当前脚本已经是最新版本!", -3000);
		}
		return true;
	}
}
