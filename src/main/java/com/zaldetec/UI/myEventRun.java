/*
 * Runs a user event plugin script on a background thread, either without waiting (run) or waiting
 * for its returned string (runEx). Both entry points record the control id in mid under a class
 * lock and hand the plugin name, id and parameter to a new worker of its own. The worker skips
 * a control whose enabled flag is set, clears runEnd.txt, picks the project (the debug project
 * wins when named) and calls gg.runEventEx.
 */
package com.zaldetec.UI;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.zaldetec.Floating.FloatingShow;
import com.zaldetec.Util.Util;
import com.zaldetec.kaifaban.guagua.guagua;

public class myEventRun {
	public static int mid;
	private static guagua gg=new guagua();
	
	///执行用户事件插件
	public static void run(String cjName,int id)
	{
		synchronized(myEventRun.class)
		{
		mid=id;
		eventRunThread ert=new eventRunThread(cjName,id,"");
		Thread th=new Thread(ert);
	    th.start();
	}}
	///带参数的执行,最多等待约3000次休眠取返回结果
	public static String runEx(String cjName,int id,String pluginParam)
	{
		synchronized(myEventRun.class)
		{	
	    mid=id;
		eventRunThread ert=new eventRunThread(cjName,id,(pluginParam==null)?"":pluginParam);
		Thread th=new Thread(ert);
	    th.start();
	    // Polls the worker's runRet up to 3000 times with Util.sleep(1) between checks, and any
	    // non-empty result ends the wait; the class lock stays held the whole time, so other run
	    // calls block until this returns.
	    for(int i=0;i<3000;i++) {
		   Util.sleep(1);
		   if (ert.runRet.length()>0){
			   return ert.runRet;
		   }
	    }
		
		return "错误:超时!";
		}
	}

	private final static class eventRunThread extends Thread {
		public volatile String runRet="";
		private String mcjName;
		private int mid;
		private String mPluginParam; //事件插件参数
		eventRunThread(String cjName,int id,String pluginParam){mcjName=cjName;mid=id;mPluginParam=pluginParam;}
		
		public void run()
		{
			//先判断控件是否为禁用事件
			if(mid<10000){
			if(FloatingShow.bigWindow==null) return;
			if(FloatingShow.bigWindow.myui==null) return;
			if(FloatingShow.bigWindow.myui.viewPro==null) return;
			for(int i=0;i<FloatingShow.bigWindow.myui.viewPro.length;i++)
			{
				myView mview=(myView)FloatingShow.bigWindow.myui.viewPro[i];
				if(mview==null) continue;
				if(mview.id==mid)
				{
					if(mview.enabled)
					{
						System.out.println("ID:"+mid+"事件已被禁用:"+mcjName);
						return;
					}
				}
			}}
			
			MyFileHoop.writeFile(Ones.sdFilePath+"/工程文件/runEnd.txt", "",false);

			String gcName=Ones.gcName;
			//当前正在调试的工程: debugGCName
			if(Ones.debugGCName.length()>0) gcName=Ones.debugGCName;
			
			String cjs=Ones.scriptRootPath+"/工程文件/"+gcName+"/插件/"+mcjName;
			String admin=Util.getScriptAdmin(gcName);
			
			if(admin==null) admin="";
			//执行插件脚本,保存返回字符串
			runRet=gg.runEventEx( cjs,admin, gcName,mPluginParam);
			
			if(runRet.indexOf("错误")!=-1){
					Util.toastMsg("事件插件:"+mcjName+"执行时间超时\r\n"
					+"执行时间过长,会造成界面无法正常操作\r\n"
					+"请检查并修改插件内容!",10000);
			}
			
		}
	}


}
