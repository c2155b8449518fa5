/*
 * Holds one four-text row: four TextViews for the texts plus a string spec for each text's
 * background and colour. Each setTextNBack or setTextNColor stores its spec and applies it to its
 * view right away, and the adapter later replays the stored specs onto whichever row view shows
 * this item, so the strings are the lasting record. A background spec is empty, an RGB(...) or
 * rgb(...) colour, or an image path that upDatePath resolves against several base folders before
 * the file is decoded.
 */
package com.my.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.file.srcCopyToData;
import com.my.tool.log.Log;
import com.zaldetec.UI.myUIParam;
import com.zaldetec.Util.Util;

import java.io.File;

public class my_text4_item {
	/**
	 * Null until createItem builds them or the adapter fills them from a row layout; the setters
	 * below need them set first.
	 */
	TextView textView1 = null;
	TextView textView2 = null;
	TextView textView3 = null;
	TextView textView4 = null;
	Context mContext;

	/**
	 * Empty means default; kept so getView can reapply the same spec to another view.
	 */
	String text1Back = "";
	String text2Back = "";
	String text3Back = "";
	String text4Back = "";

	String text1Color = "";
	String text2Color = "";
	String text3Color = "";
	String text4Color = "";

	public my_text4_item(Context context) {
		mContext =context;
	}
	
	/**
	 * Must run before the item goes into the adapter, since the adapter reads the texts from these
	 * views.
	 */
	public void createItem(String str1,String str2,String str3,String str4) {

		textView1 = new TextView(mContext);
		textView1.setText(str1);
		textView1.setId(1);

		textView2 = new TextView(mContext);
		textView2.setText(str2);
		textView2.setId(2);
		
		textView3 = new TextView(mContext);
		textView3.setText(str3);
		textView3.setId(3);

		textView4 = new TextView(mContext);
		textView4.setText(str4);
		textView4.setId(4);
	}

	public void setText1Back(String rgbs) {
		text1Back = rgbs;
		setBackground(textView1, rgbs);
	}
	
	public void setText2Back(String rgbs) {
		text2Back = rgbs;
		setBackground(textView2, rgbs);
	}
	
	public void setText3Back(String rgbs) {
		text3Back = rgbs;
		setBackground(textView3, rgbs);
	}

	public void setText4Back(String rgbs) {
		text4Back = rgbs;
		setBackground(textView4, rgbs);
	}

	public void setText1Color(String rgbs) {
		text1Color = rgbs;
		setTextColor(textView1, rgbs);
	}
	
	public void setText2Color(String rgbs) {
		text2Color = rgbs;
		setTextColor(textView2, rgbs);
	}
	
	public void setText3Color(String rgbs) {
		text3Color = rgbs;
		setTextColor(textView3, rgbs);
	}

	public void setText4Color(String rgbs) {
		text4Color = rgbs;
		setTextColor(textView4, rgbs);
	}

	/**
	 * Empty gives the default text colour; an RGB(...) string is parsed, and a result of 0 also
	 * falls back to the default. Any other string leaves the current colour as it is.
	 */
	public void setTextColor(TextView v, String rgbs) {
		
		if (rgbs.equals("")) {
			v.setTextColor(myUIParam.textColor);
		}
		else if (rgbs.startsWith("RGB(") || rgbs.startsWith("rgb(")) {
			int tmpColor = Util.getColor(rgbs);
			if (tmpColor == 0) {
				tmpColor = myUIParam.textColor;
			}
			v.setTextColor(tmpColor);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void setBackground(View v, String rgbs) {
		if(rgbs.equals("")) {
			v.setBackgroundColor(0);
		}
		else if (rgbs.startsWith("RGB(") || rgbs.startsWith("rgb(")) {
			int tmpColor = Util.getColor(rgbs);
			if (tmpColor == 0) {
				tmpColor = myUIParam.listBackColor;
			}
			v.setBackgroundColor(tmpColor);
		}
		else {
			String filePath = upDatePath(rgbs);
			File f = new File(filePath);
			if(f.isFile()) {
				Bitmap bm = BitmapFactory.decodeFile(filePath);
				Drawable drawable = new BitmapDrawable(mContext.getResources(),bm); 
				v.setBackgroundDrawable(drawable);
			}
			else {
				Log.writeWarning("图片路径不存在:"+ filePath);
			}
		}
		
	}
	
	/**
	 * Turns a path into a file path by its prefix, after changing backslashes to slashes; paths
	 * already under the SD base, /sdcard/ or /mnt/sdcard/ are kept unchanged.
	 */
	private String upDatePath(String path) {

		String filePath = path;
		if (path.startsWith("RGB(") || path.startsWith("rgb(")) {
			return filePath;
		}
		
		path = path.replace("\\", "/");

		if (path.startsWith("/sd/")) {
			// substring(3) keeps the slash: "/sd/a.png" becomes sdFilePath + "/a.png".
			filePath = Ones.sdFilePath + path.substring(3, path.length());
		}
		else if (path.startsWith("/sys/")) {
			// substring(4) keeps the slash, so "/sys/x.png" becomes "/x.png".
			filePath = path.substring(4, path.length());
		}
		else if(path.startsWith("/工程文件/")) {
			//相对路径
			filePath = Ones.sdFilePath + path;
		}
		else if(path.startsWith(Ones.sdFilePath) ||
				path.startsWith("/sdcard/") || path.startsWith("/mnt/sdcard/")){

			filePath = path; 
		}
		else if (path.startsWith("res/")) {
			//自带的图片资源，以res开头
			//先检测开始上层目录
			String tmpPath = Ones.sdFilePath + "/工程文件/一键玩主界面/界面/图片/" + path.substring(4, path.length());
			// res/ images are looked for first in two fixed folders under the SD base, then in the
			// app's private interface/image folder, which is used without an existence check.
			if (MyFileHoop.isExists(tmpPath)) {
				filePath = tmpPath;
				return filePath;
			}
			tmpPath = Ones.sdFilePath + "/工程文件/一键玩悬浮窗/界面/图片/" + path.substring(4, path.length());
			if (MyFileHoop.isExists(tmpPath)) {
				filePath = tmpPath;
				return filePath;
			}
			
			filePath = srcCopyToData.getAppPrivateDir(Ones.context) + "/interface/image/" + path.substring(4, path.length());
		}
		else {
			//相对路径
			if (Ones.debugGCName.equals("")) {
				// The path is appended right after the project name, e.g. "/img/a.png" in project
				// P ends in "P/img/a.png"; the debug project name wins whenever it is non-empty.
				filePath = Ones.scriptRootPath + "/工程文件/" + Ones.gcName + path;
			}
			else {
				filePath = Ones.scriptRootPath + "/工程文件/" + Ones.debugGCName + path;
			}
		}

		return filePath;
	}

}
