/*
 * Unpacks the bundled script project from the APK assets onto storage when needed. It first copies
 * script.txt into the private folder and loads the project name, version, resolution and app name
 * into the shared Ones fields, which the later paths depend on. It then re-extracts script.zip
 * only if the installed package file changed, the developer name is missing or the main window
 * layout file is missing. Ones.context, Ones.activity, sdFilePath and scriptRootPath must be set
 * before calling.
 */
package com.zaldetec.child;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.file.srcCopyToData;
import com.my.tool.log.Log;
import com.my.zip.upFileZip;
import com.zaldetec.Util.Util;

import java.io.File;

//解包脚本
public class getScript
{
    public static void extractScript()
    {
        MyFileHoop.createFolder(Ones.sdFilePath+"/工程文件");
        MyFileHoop.createFolder(Ones.scriptRootPath);//建立脚本根文件夹

        MyFileHoop.createFolder(Ones.scriptRootPath+"/工程文件");

        String exePath=srcCopyToData.getAppPrivateDir(Ones.context)+"1";
        MyFileHoop.createFolder(exePath);

        srcCopyToData.copyFilesFassets(Ones.context,"script.txt",exePath+"/script.txt");
        Ones.gcName =MyFileHoop.readObject(exePath+"/script.txt","gcName");
        Ones.scriptVersion =MyFileHoop.readObject(exePath+"/script.txt","banben");
        Ones.scriptResolution =MyFileHoop.readObject(exePath+"/script.txt","fenbianlv");
        Ones.packageName=Ones.activity.getPackageName();
        Ones.appName  =MyFileHoop.readObject(exePath+"/script.txt","appName");
        if(Ones.packageName!=null)MyFileHoop.writeFile(Ones.sdFilePath+"/appPackageName.txt", Ones.packageName, false);

        Log.writePrompt("当前脚本名:"+Ones.gcName+",版本:"+Ones.scriptVersion+",分辨率:"+Ones.scriptResolution);

        String lbbh=MyFileHoop.readFile(Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/打包版本号.txt");
        String jbbh=MyFileHoop.readFile(Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/解包版本.txt");
        if(lbbh.equals(""))
        {
        }
        if(jbbh.equals(""))
        {
        }
        //判断开发者名称
        String adminName= Util.getScriptAdmin(Ones.gcName);
        //判断安装包是否重新安装
        String pa = Ones.activity.getApplicationContext().getPackageResourcePath();//获取当前包路径
        File f = new File(pa);
        long lastInsertTime = f.lastModified();
        // The install check compares the package file's last-modified time with a long stored
        // under the package name, and any difference forces re-extraction.
        long ggLast =MyFileHoop.readLong(Ones.sdFilePath+"/"+Ones.packageName+".txt");
        if(lastInsertTime!=ggLast)
        {
            Log.writePrompt("重新解包:安装包重新安装了!");
        }
        else if(adminName==null || adminName.equals(""))
        {
            Log.writePrompt("重新解包:开发者信息丢失!");
        }
        else if(!MyFileHoop.isExists(Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/界面/1.主窗口.pz"))
        {
            Log.writePrompt("重新解包:界面文件丢失!");
        }
        else
        {
            Log.writePrompt("不需要重新解包!");
            return;
        }


        Log.writePrompt("重新解包:"+Ones.gcName);
        srcCopyToData.copyFilesFassets(Ones.context,"script.zip",exePath+"/script.zip");
        Log.writePrompt("拷贝文件:"+exePath+"/script.zip");
        MyFileHoop.copyFile(exePath+"/script.zip",Ones.scriptRootPath+"/工程文件/"+"script.zip");

        Log.writePrompt("删除文件夹:"+Ones.scriptRootPath+"/工程文件/"+Ones.gcName);
        // The old project folder is removed before unzipping, so files absent from the new archive
        // do not survive.
        MyFileHoop.delFolder(Ones.scriptRootPath+"/工程文件/"+Ones.gcName);

        Log.writePrompt("解压文件:"+Ones.scriptRootPath+"/工程文件/"+"script.zip");
        upFileZip.upZipFile(Ones.scriptRootPath+"/工程文件/"+"script.zip", Ones.scriptRootPath+"/工程文件", false);

        Log.writePrompt("写入版本号:"+Ones.scriptVersion);
        // The version written here is the one read from script.txt at the start.
        MyFileHoop.writeFile(Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/解包版本.txt", Ones.scriptVersion, false);
        MyFileHoop.writeFile(Ones.sdFilePath+"/"+Ones.packageName+".txt", ""+lastInsertTime, false);//记录安装包时间
    }
}
