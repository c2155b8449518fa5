/*
 * Handles the boot-completed broadcast. It records the boot on storage, then reads the project
 * name from an asset copied into the app's private directory. If the project file or an older
 * root-level file says yes, it sets a 自启动运行 marker and launches MainActivity. It then stores the
 * name and context in static fields and starts a watchdog thread, which relaunches the activity
 * whenever two watched files stop changing.
 */
package com.my.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.file.srcCopyToData;
import com.zaldetec.child.MainActivity;

public class BootBroadcastReceiver extends BroadcastReceiver {
	static Context mContext=null;
	static String mScriptName="";
	static final String action_boot = "android.intent.action.BOOT_COMPLETED";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("=============收到开机广播===========");
		Toast.makeText(context, "收到开机广播", Toast.LENGTH_LONG).show();
		
		// Any other action only gets the log line and toast above.
		if(intent.getAction().equals(action_boot)){
			
			String sdPath=Ones.sdFilePath;
			//写入开机自启标识文件
			MyFileHoop.writeFile(sdPath+"/工程文件/用户配置/开机自启.pz", "1", false);
			//复制脚本信息
			String path=srcCopyToData.getAppPrivateDir(context);
			// The asset is copied again on every boot before gcName is read from it.
			srcCopyToData.copyFilesFassets(context, "script.txt", path+"/script.txt");
			String gcName=MyFileHoop.readObject(path+"/script.txt","gcName");
			//清空以前的标识文件
			MyFileHoop.delFile(Ones.scriptRootPath+"/工程文件/"+gcName+"/自启动运行.txt");
			//读取脚本中的配置
			boolean autoStat = false;
			String gcAuto=MyFileHoop.readFile(Ones.scriptRootPath+"/工程文件/"+gcName+"/开机自启动.txt");
			if(gcAuto.equals("yes"))
			{
				autoStat=true;
			}
			// Either this older root-level file or the project file set to yes turns the launch
			// on.
			String oldAuto=MyFileHoop.readFile(Ones.scriptRootPath+"/"+gcName+"_开机自启动.txt");
			if(oldAuto.equals("yes"))
			{
				autoStat=true;
			}
			//开始自启动
			if(autoStat)
			{
				//写入自启标识
				MyFileHoop.writeFile(Ones.scriptRootPath+"/工程文件/"+gcName+"/自启动运行.txt", "yes", false);
				//运行
				Intent ootStartIntent=new Intent(context,MainActivity.class);ootStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
				// activity.
				context.startActivity(ootStartIntent);
				// Set before the thread starts, because checkScriptRun reads both fields.
				mScriptName=gcName;
				mContext=context;
				new checkScriptRun().start();
			}
		}
	}
	
	class checkScriptRun extends Thread
	{
		@Override
		public void run() {
			// Up to five rounds of about 34 seconds each: a 30 second wait, then two 2 second
			// sampling gaps.
			for(int i=0;i<5;i++)
			{
				for(int ii=0;ii<30;ii++)
				{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				String s1=MyFileHoop.readFile("/sdcard/deathRebootRunNum.txt");
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String s2=MyFileHoop.readFile("/sdcard/deathRebootRunNum.txt");
				// A change in the counter file during the gap is taken as a sign the script is
				// running, and watching stops.
				if(!s1.equals(s2))
				{
					return;
				}
				
			    String a1=MyFileHoop.readFile(Ones.sdFilePath + "/runLog.log");//脚本运行日志(悬浮窗"运行日志")
			    try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			    String a2=MyFileHoop.readFile(Ones.sdFilePath + "/runLog.log");
				
				// The log file is checked the same way, and any growth in it also ends the watch.
				if(!a1.equals(a2))
				{
					return;
				}
				
				//写入自启标识
				MyFileHoop.writeFile(Ones.scriptRootPath+"/工程文件/"+mScriptName+"/自启动运行.txt", "yes", false);
				//运行
				Intent ootStartIntent=new Intent(mContext,MainActivity.class);ootStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Neither file changed, so the marker has been rewritten and the activity is
				// started again. The loop then goes on to the next round.
				mContext.startActivity(ootStartIntent);
			}
		}
	}
}
