/*
 * Reads the project's auto-run file and, when it holds "yes" or a number, deletes it and starts a
 * countdown thread. That thread posts one message per second to Ones.msgHandler and a final zero
 * message unless timerRun is cleared. timerRun and mdjs are static fields shared between auto()
 * and the thread.
 */
package com.my.init;

import android.os.Message;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;

public class initAutoRun {
	public static boolean timerRun = true;	//定时功能执行状态
	public static int mdjs = 15;	//默认15秒后运行
	
	public static void auto(){
		//读取自启动运行状态
		String zqdyxzt = MyFileHoop.readFile(Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/自启动运行.txt");
		System.out.println("11111111111:自启动运行-"+zqdyxzt);
		timerRun = true;
		
		// An all-digit value sets the countdown, for example "20" gives 20 seconds; values outside
		// 0 to 30000 revert to 15, and any number is then treated as "yes".
		if(Util.isAllNum(zqdyxzt)){
			mdjs = new Integer(zqdyxzt);
			if(mdjs<0 || mdjs>30000) mdjs = 15;
			zqdyxzt = "yes";
		}
		
		if(zqdyxzt.equals("yes")){
			//删除自启动运行状态文件
			MyFileHoop.delFile(Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/自启动运行.txt");
			
			//启动一个线程,读取定时功能
			thread_run r = new thread_run();
			// thread_run is passed only as a Runnable, so its run executes on the new thread th.
			Thread th = new Thread(r);
			th.start();
			
		}
	}
	
	/**
	 * 定时启动运行
	 *
	 */
	private static final class thread_run extends Thread {
		@Override
		public void run() { 	    	
	    	// Clearing timerRun elsewhere stops the countdown early; with mdjs 3, the values arg2
	    	// 3, 2 and 1 are sent.
	    	for(int i =0;i<mdjs && timerRun;i++){
	    		//显示倒计时
				Message msg = Ones.msgHandler.obtainMessage();
				msg.arg1 = R.string.guagua_timer_run;	//定时启动运行
				msg.arg2 = mdjs - i;	//倒数计时
				Ones.msgHandler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			//开启脚本
	    	if(timerRun){
	    		// arg2 0 tells the handler the countdown has finished.
	    		Message msg = Ones.msgHandler.obtainMessage();
				msg.arg1 = R.string.guagua_timer_run;	//定时启动运行
				msg.arg2 = 0;	//倒数计时
				Ones.msgHandler.sendMessage(msg);
	    	}
		}
	}
	
	
}
