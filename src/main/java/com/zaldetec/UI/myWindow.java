/*
 * Extends the control settings with form-level data: a background image, a group-frame color and
 * six event strings, all read from the same parameter text. readParams runs the base parsing first
 * and then overrides the font size and background defaults. SetBackImage replaces the base version
 * with one that falls back to a bundled drawable when the image file is missing.
 */
package com.zaldetec.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.my.tool.log.Log;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;

import java.io.File;

public class myWindow extends myView{

	public String frameColor; //组框边框颜色 RGB颜色格式:RGB(245,245,245)  或者是 rgb(1,2,3), 
	public String backImage; //窗口背景图
	
	//---------------窗体事件--------------------------
	public String clickEvent;   //左键单击事件
	public String downEvent;    //左键按下事件
	public String moveEvent;    //鼠标移动事件
	public String upEvent;      //左键弹起事件
	public String loadEvent;    //窗体加载完成
	public String closeEvent;   //窗体卸载
	  
	@Override
	public void readParams(String params,int FormID){
		// Must run first, because the lines below overwrite the fontSize and backColor that the
		// base parse set.
		super.readParams(params,FormID);
		
		backImage = readParam(params,"_窗体背景图片"); //窗体背景
		// Copied so that backColor holds the same value as backImage.
		backColor = backImage; //背景色与背景图保持一致
		
		frameColor = readParam(params,"_组框边框颜色");
		
		String tmp = readParam(params,"_字体大小");
		// Only a missing key gets 16; a non-empty, non-numeric value keeps the 0 set by the base
		// parse.
		if(tmp.equals("")){
			fontSize = 16;
		}
		
		
		if(frameColor.equals("")){
			frameColor = "RGB(231,231,231)";
		}
		
		// Each event is kept as the raw string from the parameters, or as an empty string when
		// absent.
		clickEvent = readParam(params,"_左键单击事件"); //左键单击事件 
		downEvent = readParam(params,"_左键按下事件"); //左键按下事件
		moveEvent = readParam(params,"_鼠标移动事件"); //鼠标移动事件
		upEvent = readParam(params,"_左键弹起事件"); //左键弹起事件
		loadEvent = readParam(params,"_窗体加载完成"); //窗体加载完成事件
		closeEvent = readParam(params,"_窗体卸载"); //窗体卸载事件
	}
	
	//窗体背景色
	@Override
	public boolean SetBackImage(Context mContext,View View,String data){
		
		  // Unlike the base method, there is no "RGB(NO)" or system-style case; such values go to
		  // the color branch or, through upDatePath, to the file check.
		  if(data.startsWith("RGB(") || data.startsWith("rgb(")){
			   title = data; //只有成功设置了背景色才赋值
			   int tmpColor = Util.getColor(data);
			   if(tmpColor == 0){ tmpColor = Color.rgb(200, 200, 200); }  //色值错误就用默认灰色
			   
			   View.setBackgroundColor(tmpColor);
			   return true;
		  }
		  
		  
		  String resFile = upDatePath(data);
		  
		  File fp = new File(resFile);
		  if (fp.isFile()) {
			    title = data; //只有成功设置了背景色才赋值
				Bitmap bm = BitmapFactory.decodeFile(resFile); //从本地取图片
				Drawable drawable = new BitmapDrawable(mContext.getResources(),bm);
				View.setBackgroundDrawable(drawable);
				return true;
		  } else {
				Log.writeWarning("窗体图片路径不存在:"+ resFile);
				// A missing image still gives the window a background from R.drawable.guagua_bk0,
				// but the method returns false and title is left unchanged.
				View.setBackgroundResource(R.drawable.guagua_bk0);
				return false;
		  }		
	   }	

}
