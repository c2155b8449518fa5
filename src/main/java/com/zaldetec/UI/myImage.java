/*
 * Reads an image control's event names from a parameter string and paints an ImageView background
 * from either an RGB(...) color string or an image file. SetBackImage also reads the inherited
 * backColor and id, and writes title when it uses the given value.
 */
package com.zaldetec.UI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.Mimevex.Ones;
import com.my.tool.log.Log;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;

import java.io.File;

public class myImage extends myView
{
	public String		clickEvent;										// 左键单击事件
	public String		downEvent;										// 左键按下事件
	public String		upEvent;										// 左键弹起事件
	public String		moveEvent;										// 鼠标移动事件

	public void readParams(String sParamString,int formID)
	{
		super.readParams(sParamString,formID);
		
		clickEvent = readParam(sParamString,"_左键单击事件");			// 左键单击事件
		downEvent = readParam(sParamString,"_左键按下事件");		// 左键按下事件
		moveEvent = readParam(sParamString,"_鼠标移动事件");			// 鼠标移动事件
		upEvent = readParam(sParamString,"_左键弹起事件");			// 左键弹起事件
	}
	
	/*************************************   
	 * 
	 * 设置图片背景
	 * @return 图片是否存在
	 * 
	 * *************************************/
	public boolean SetBackImage(ImageView imageView, String fileName)
	{
		// An RGB( or rgb( prefix means a color, not a path; the check is case-sensitive, so other
		// casings fall through to the file branch.
		if ( fileName.startsWith("RGB(")==true ||  fileName.startsWith("rgb(")==true )		// 1 以RGB(开头
		{	
			title = fileName;
			
			int color = Util.getColor(fileName);
			// A color result of 0 is replaced by gray rgb(200,200,200), so the call still paints
			// something and returns true.
			if ( color == 0 )
				color = Color.rgb(200,200,200);
			
			imageView.setBackgroundColor(color);
			return true;
		}
		
		// isBackColor notes whether backColor is itself a color string or an existing file; it
		// only decides whether a missing image falls back to a built-in drawable and a warning.
		boolean isBackColor = false;
		if ( backColor.startsWith("RGB(")==true || backColor.startsWith("rgb(")==true )		// 2 以RGB(开头
			isBackColor = true;
		else
		{
			String backFileName = upDatePath(backColor);
			File file = new File(backFileName);
			if ( file.isFile() ) 		                   // 是文件，且文件存在			
				isBackColor = true;		
		}	
		
		// title keeps the name as passed, while the path from upDatePath is what gets checked and
		// decoded.
		String filename     = upDatePath(fileName);
		File file = new File(filename);
		if ( file.isFile() )                    		   // 是文件，且文件存在
		{	
			title = fileName;
			Bitmap bitmap = BitmapFactory.decodeFile(filename);
			// A file that exists but cannot be decoded returns false without a warning, although
			// title has already been changed.
			if (bitmap==null)
				return false;
			
			Drawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
		    imageView.setBackgroundDrawable(drawable);
			return true;
		}
		else
		{
			if ( isBackColor == false )
			{
				// Only ids 3000 to 3004 get a built-in drawable; other ids just log the warning.
				if ( id==3000 )
					imageView.setImageResource(R.drawable.guagua_min0);
				else if ( id==3001 )
					imageView.setImageResource(R.drawable.guagua_run0);
				else if ( id==3002 )
					imageView.setImageResource(R.drawable.guagua_pause0);
				else if ( id==3003 )
					imageView.setImageResource(R.drawable.guagua_stop0);
				else if ( id==3004 )
				{
					imageView.setImageResource(R.drawable.guagua_close0);
					title = "res/close0";
				}
				
				Log.writeWarning("工程名:"+Ones.gcName + "图片路径不存在:" + filename);			
			}
		}
		// False covers both a missing file and a resource fallback, so true means the requested
		// color or file was applied.
		return false;
	}
}
