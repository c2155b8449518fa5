/*
 * Starts and stops an external death-reboot watchdog through a flag file and a native binary.
 * stopRunScript leaves "YES" in stopRunDeathReboot.txt. startRunScript empties that flag and, only
 * when rebootScript.pz is non-empty, marks the project for auto-start and launches a thread that
 * copies the binary out and runs it with the package name and a reboot mode. startTimer runs an
 * independent thread that writes a running seconds count to a file, and isTimer is the shared
 * switch that startRunScript turns off.
 */
package com.zaldetec.Floating;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.file.srcCopyToData;
import com.zaldetec.Util.Util;
import com.zaldetec.kaifaban.guagua.ccalljava.CCallJava;

public class runDeathReboot {

	
	/**
	 * Polled by the timer thread once per second, so clearing it ends the loop after the current
	 * sleep.
	 */
	private static boolean isTimer=false;
	
	//停止死亡重启
	public static void stopRunScript(){
		MyFileHoop.delFile(Ones.sdFilePath + "/stopRunDeathReboot.txt");
		MyFileHoop.writeFile(Ones.sdFilePath + "/stopRunDeathReboot.txt", "YES",false);
	}
	
	//启动死亡重启
	public static void startRunScript(){
		MyFileHoop.delFile(Ones.sdFilePath + "/stopRunDeathReboot.txt");
		MyFileHoop.writeFile(Ones.sdFilePath + "/stopRunDeathReboot.txt", "",false);
		String rebootScript=MyFileHoop.readFile(Ones.sdFilePath + "/rebootScript.pz");
		if(rebootScript.length()>0){
			MyFileHoop.writeFile(Ones.scriptRootPath + "/工程文件/" + Ones.gcName + "/自启动运行.txt", "yes", false);
			isTimer=false;
			startDeathRebootThread d=new startDeathRebootThread();
			d.start();
		}
	}
	
	static class startDeathRebootThread extends Thread{
		@Override
		public void run() {
			String exePath=srcCopyToData.getAppPrivateDir(Ones.context);
			String runDeathReboot="runDeathReboot";
			if(Util.isEmulator()==true){
				runDeathReboot="runDeathReboot86";
			
			}
			srcCopyToData.copyBigDataToSD(Ones.context, runDeathReboot, exePath + "/" +runDeathReboot );
			MyFileHoop.copyFile(exePath + "/" +runDeathReboot, "/data/local/tmp/" + runDeathReboot);
			//1 重启设备  2 其他
			String rebootKind="2";
			String rebootScript=MyFileHoop.readFile(Ones.sdFilePath + "/rebootScript.pz");
			// Only the exact content rebootDevice selects mode 1; any other non-empty config gives
			// mode 2.
			if(rebootScript.equals("rebootDevice")){
				rebootKind="1";
			}
			CCallJava.exec("chmod 755 /data/local/tmp/" + runDeathReboot +";/data/local/tmp/" + runDeathReboot + " " + Ones.packageName + " " + rebootKind);
		}
	}
	
	static int timerNum=0;
	public static void startTimer(){
		isTimer=true;
		startTimerThread s=new startTimerThread();
		s.start();
	}
	
	static class startTimerThread extends Thread{
		@Override
		public void run() {
			while(isTimer){
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				timerNum++;
				MyFileHoop.delFile("/sdcard/deathRebootRunNum.txt");
				MyFileHoop.writeFile("/sdcard/deathRebootRunNum.txt", timerNum + "", false);
			}
		}
	}
	
}
