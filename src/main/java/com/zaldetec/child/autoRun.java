/*
 * Resumes a timed start. When a timed-start record file exists and aidlCall reports a start time
 * above zero, init consumes the record, posts a notice and starts a background ticker thread. The
 * thread counts seconds into a run-timer file and can exit the process after a configured
 * hours-and-minutes limit. When the start time drops below one, it asks msgHandler to relaunch the
 * timer app and then the recorded game package. The thread only sends messages; the launches run
 * on msgHandler's looper.
 */
package com.zaldetec.child;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.Mimevex.Ones;
import com.talvetix.aidlCall;
import com.my.file.MyFileHoop;
import com.my.tool.log.Log;
import com.zaldetec.Util.Util;

//负责定时启动时自动启动游戏
public class autoRun {
    public static boolean mAutoRun=false;

    private static String mPackageName="";

    /**
     * Same test as init but without consuming the record file, so it can be asked any number of
     * times.
     */
    public static boolean isTimerStart(Context context) {
        if(MyFileHoop.isExists(Ones.sdFilePath+"/定时启动.txt") == true && (aidlCall.getStartTime()>0) ){return true;}
        return false;
    }

    public static void init(Context context)
    {
        if(MyFileHoop.isExists(Ones.sdFilePath+"/定时启动.txt") == true && (aidlCall.getStartTime()>0) )//判断是否有启动记录
        {
            mPackageName =MyFileHoop.readObject(Ones.sdFilePath+"/定时启动.txt","游戏");
            // The record is deleted once read, so a later init finds no file and does not start a
            // second ticker for the same record.
            MyFileHoop.delFile(Ones.sdFilePath+"/定时启动.txt");

            Message msg = Ones.msgHandler.obtainMessage();
            msg.arg1 = R.string.guagua_timer_run;
            msg.arg2 = 0;
            Ones.msgHandler.sendMessage(msg);

            if (mAutoRun) return;//计时线程已在运行, 不再开第二个
            mAutoRun =true;
            thread_run_time td=new thread_run_time();
            Thread th=new Thread(td);
            th.start();
        }
    }
    /**
     * Built at class initialisation with the no-argument Handler constructor, so it is bound to
     * the looper of the thread that first loads autoRun. arg1 1 launches mPackageName; arg1 2
     * writes the restart file and launches the timer package.
     */
    public static final Handler msgHandler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.arg1)
            {
                case 1:
                    Log.writePrompt("启动包1:"+mPackageName);
                    if(mPackageName==null || mPackageName.equals(""))
                    {
                        Util.toastMsg("游戏包名不正确!"+mPackageName,-3000);
                        return;
                    }
                    // The value 不启动 means no game launch. When the permission-free setting is 开启,
                    // only a toast is shown, since the toast says the script must launch the game.
                    if(mPackageName.equals("不启动"))break;

                    String isOpen=MyFileHoop.readFile(Ones.sdFilePath + "/工程文件/用户配置/免权限.pz");//判断是否开启
                    if(isOpen.equals("开启"))
                    {
                        Util.toastMsg("免权限需要脚本来启动游戏!",-3000);
                    }
                    else
                    {
                        Log.writePrompt("启动包2:"+mPackageName);
                        Intent intent =Ones.context.getPackageManager().getLaunchIntentForPackage(mPackageName);
                        if(intent!=null)Ones.context.startActivity(intent);

                    }
                    break;
                case 2:
                    Log.writePrompt("重启定时任务:"+mPackageName);
                    MyFileHoop.writeFile(Ones.sdFilePath + "/重启定时任务.txt", "启动", false);
                    Intent intent =Ones.context.getPackageManager().getLaunchIntentForPackage("com.example.guaguatimer");
                    if(intent!=null)Ones.context.startActivity(intent);
                    break;
            }
        }
    };

    private static final class thread_run_time extends Thread
    {
        @Override
        public void run()
        {
            String s2,s3,dscq=MyFileHoop.readObject(Ones.sdFilePath+"/工程文件/定时任务.txt","定时重启脚本");
            s3=MyFileHoop.readObject(Ones.sdFilePath+"/工程文件/定时任务.txt","小时2");
            s2=MyFileHoop.readObject(Ones.sdFilePath+"/工程文件/定时任务.txt","分钟2");
            int dscqInt=0;
            if(Util.isAllNum(s3) && Util.isAllNum(s2))
            {
                // The limit is in seconds: 小时2 of 2 and 分钟2 of 30 give 2*3600+30*60 = 9000.
                // Non-numeric values leave 0, which disables the exit check.
                dscqInt=(new Integer(s3).intValue())*3600+(new Integer(s2).intValue())*60;
            }
            System.out.println("-----------:脚本定时重启:"+dscqInt);
            // i counts loop passes, roughly one per second, and is the value compared with the
            // limit.
            long i = 1;
            while (true)
            {
                try
                {
                    long time1=Util.getMsecTime();
                    //写入运行计时
                    MyFileHoop.writeFile(Ones.sdFilePath+"/工程文件/运行计时.txt",""+i,false);
                    i++;

                    if(aidlCall.getStartTime()<1)
                    {
                        s3=MyFileHoop.readObject(Ones.sdFilePath+"/工程文件/定时任务.txt","定时启动");//取定时启动命令
                        if(s3!=null && s3.equals("开启"))
                        {
                            Message msg = msgHandler.obtainMessage();
                            msg.arg1 = 2;
                            msgHandler.sendMessage(msg);

                            // The restart message goes first and the game launch about five
                            // seconds later. The counter keeps advancing during the wait so the
                            // run timer stays close to elapsed seconds. This repeats on every pass
                            // while the start time stays below one and the setting is 开启.
                            for (int j=0;j<5;j++)
                            {
                                Thread.sleep(1000);
                                MyFileHoop.writeFile(Ones.sdFilePath+"/工程文件/运行计时.txt",""+i,false);
                                i++;
                            }

                            msg = msgHandler.obtainMessage();
                            msg.arg1 = 1;
                            msgHandler.sendMessage(msg);
                        }
                    }
                    long t=Util.getMsecTime()-time1;
                    if(t>2000)Log.writeWarning("autoRun...isServiceWork...time大于2000");
                    // With the 9000-second limit and restart enabled, the process exits once the
                    // counter reaches 9000. dscq is read only once, when the thread starts.
                    if(dscq!=null && dscq.equals("开启") && dscqInt>0)if(i>=dscqInt){System.exit(0);}
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    // An interrupt only logs, and the loop carries on, so the thread ends only
                    // with the process.
                    e.printStackTrace();
                    Log.writeWarning("autoRun...Sleep...err");
                }
            }
        }
    }
}
