/*
 * Drives a download-and-install panel. initView finds the panel in Ones.activity, hides it, wires
 * its listeners, and may override the download URL and icon from files under
 * Ones.sdFilePath/packaging. The download button starts FileDownloader on down_url and hands
 * control to a progress button whose listener toggles between pauseClick and goOnClick. Progress
 * and completion go to this panel or to adsDownButton depending on MainActivity.adsDown. initView
 * must run first, because the other handlers read guaguaView.
 */
package com.my.init;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.my.button.downButton;
import com.my.file.MyFileHoop;
import com.zaldetec.child.MainActivity;
import com.zaldetec.child.R;

import java.io.File;

import org.wlf.filedownloader.FileDownloader;

public class initGuaGuaDown {
	
	static RelativeLayout guaguaView = null;	//下载游戏界面
	
	public static downButton adsDownButton = null;	//广告界面下载按钮
	public static String adsDownUrl = null;	//广告下载地址
	
	/**
	 * This is the default address; initView replaces it with the contents of adsurl.txt when that
	 * file exists.
	 */
	static String down_url = "http://www.downloads.example/app/client.apk";	//挂挂包的下载地址
	
	
	public static void initView(){
		
		//开始时放不显示在前
		guaguaView = (RelativeLayout) Ones.activity.findViewById(R.id.my_main_guagua);
		// The panel starts hidden and is shown by code elsewhere.
		guaguaView.setVisibility(View.GONE);
		
		//中央界面点击隐藏使用
		guaguaView.setOnClickListener(new hideGuaGuaClick());
		
		//小弹窗事件
		RelativeLayout layout = (RelativeLayout) guaguaView.findViewById(R.id.layout1);
		// Because this empty listener consumes taps on the inner dialog, those taps never reach
		// the outer panel's hide listener.
		layout.setOnClickListener(new dialogClick());	//对话框监听,不做处理,屏蔽触摸作用
		
		//下载按钮
		Button but = (Button) guaguaView.findViewById(R.id.button1);
		but.setOnClickListener(new downClick());
		
		//下载界面图标
		TextView tv = (TextView) guaguaView.findViewById(R.id.textView3);

		//查看本地有无下载地址
		String adsPath = Ones.sdFilePath + "/packaging/";
		
		if(MyFileHoop.isExists(adsPath+"adsurl.txt")){
			down_url = MyFileHoop.readFile(adsPath+"adsurl.txt");
		}
		
		//图标配置
		if(MyFileHoop.isExists(adsPath+"adsdown.jpg")){
			Bitmap bm = BitmapFactory.decodeFile(adsPath+"adsdown.jpg");
			Drawable dw = new BitmapDrawable(tv.getContext().getResources(), bm);
			tv.setBackgroundDrawable(dw);
		}
			
	}
	

	
	/**
	 * 设置下载进度显示
	 * @param i
	 */
	public static void setDownProgress(int i){
		// The panel is used only when it exists and no ad download is active; otherwise the ad
		// button is used, and with neither present nothing is updated.
		if(guaguaView != null && !MainActivity.adsDown){
			downButton but = (downButton)guaguaView.findViewById(R.id.down_but);
			but.setText(i+"%");
			but.setProgress(i);
		}else if(adsDownButton!=null){
			adsDownButton.setText(i+"%");
			adsDownButton.setProgress(i);
		}
	}
	
	/**
	 * 下载完成后设置按钮界面并安装
	 * @param msg	安装包的路径
	 */
	public static void setDownOk(String msg){
		if(guaguaView != null && !MainActivity.adsDown){
			//下载成功
			Button but = (Button) guaguaView.findViewById(R.id.button1);
			but.setVisibility(View.VISIBLE);
			
			System.out.println("下载文件路径:"+msg);
			// The finished file is copied to the fixed name zaldetec.apk before install, and the
			// downloader's record for down_url is then deleted and released.
			MyFileHoop.copyFile(msg, Ones.downFilePaht+"/zaldetec.apk");
			String down_path = Ones.downFilePaht+"/zaldetec.apk";
			//安装步骤
			install(down_path);
			
			FileDownloader.delete(down_url, true, null);
			FileDownloader.release(); 
		}else if(adsDownButton!=null){
			// On the ad path, msg is ignored and the fixed ads.apk is installed; adsDown is then
			// reset so later progress goes back to the panel.
			install(Ones.downFilePaht+"/ads.apk");
			
			if(adsDownUrl != null) FileDownloader.delete(adsDownUrl, true, null);
			FileDownloader.release(); 
			
			MainActivity.adsDown = false;
		}
	}

	/**
	 * 安装代码
	 * @param filepath	app路径
	 */
	public static void install(String filepath){
		 Uri uri;  
		 File app_path = new File(filepath);
		Intent intent = new Intent(Intent.ACTION_VIEW);  
        if (Build.VERSION.SDK_INT >= 24) {
        	System.out.println("---------context:"+Ones.context);
        	String mPackageName = Ones.context.getString(R.string.provider_name);
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件  
            uri = FileProvider.getUriForFile(Ones.context, mPackageName, app_path);  
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  
            
        } else {  
            uri = Uri.fromFile(app_path);  
        }  
        // The APK MIME type routes the intent to the system package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");  
		Ones.activity.startActivity(intent);
	}
	
	/**
	 * 隐藏挂挂包点击
	 */
	private static class hideGuaGuaClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			((RelativeLayout) Ones.activity.findViewById(R.id.my_main_guagua)).setVisibility(View.GONE);	
		}
	}
	
	
	/**
	 * 对话框监听
	 */
	private static class dialogClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			//do nothing;
		}
		
	}
	
	
	/**
	 * 下载按钮
	 */
	private static class downClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			//下载准备,删除原文件,删除临时文件
			MyFileHoop.delFile(Ones.downFilePaht+"/zaldetec.apk");
			FileDownloader.delete(down_url, true, null);
			FileDownloader.release();
            FileDownloader.start(down_url); 
            
            //更换按钮显示
            Button but = (Button) guaguaView.findViewById(R.id.button1);
            but.setVisibility(View.GONE);
            
            TextView tv = (TextView) guaguaView.findViewById(R.id.textView3);
            // Removing the icon's listener keeps further taps from acting while the download runs.
            tv.setOnClickListener(null);
			
			downButton downBut = (downButton) guaguaView.findViewById(R.id.down_but);
			downBut.setOnProgressButtonClickListener(new pauseClick());	//点击暂停下载
			downBut.setMax(100);
			downBut.setTextSize(60);
		}
		
	}
	
	
	/**
	 * 暂停下载
	 */
	private static class pauseClick implements downButton.OnProgressButtonClickListener{

		@Override
		public void onClickListener() {
			// Pausing swaps in goOnClick, so the next tap on the progress button resumes instead.
			FileDownloader.pause(down_url);
			
			downButton downBut = (downButton) guaguaView.findViewById(R.id.down_but);
			downBut.setOnProgressButtonClickListener(new goOnClick());	//点击继续下载
	        downBut.setText("[已暂停]点击继续下载");
			downBut.setInvalidate();
		}
		
	}
	
	/**
	 * 继续下载
	 */
	private static class goOnClick implements downButton.OnProgressButtonClickListener{

		@Override
		public void onClickListener() {
			// Resuming swaps pauseClick back in, so the button keeps alternating between pause and
			// resume.
			FileDownloader.start(down_url);
			
			downButton downBut = (downButton) guaguaView.findViewById(R.id.down_but);
			downBut.setOnProgressButtonClickListener(new pauseClick());	//点击暂停下载
			downBut.setInvalidate();
	        
		}
		
	}
}
