/*
 * Holds the layout and style settings of one UI control, parses them from a parameter string of
 * "key:value┊" entries, and applies the background, text color and text size to an Android View.
 * readParams fills the fields through repeated readParam lookups. The Set methods then push those
 * values onto a view. SetBackImage uses upDatePath to turn a stored image reference into a file
 * path under the Ones roots. SetBackImage and SetFontColor write backColor and textColor back only
 * when they accept the data, so those fields follow what was last applied.
 */
package com.zaldetec.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.config.configImage;
import com.my.file.MyFileHoop;
import com.my.file.srcCopyToData;
import com.my.tool.log.Log;
import com.zaldetec.Util.Util;

import java.io.File;

/**
 * Fields start with defaults that readParams overwrites: show, enabled, title, the colors and
 * fontSize are always reassigned there, and the others only when their key yields a value.
 */
public class myView{
	/**
	 * Shifted by the FormID given to readParams, so the same path number in different forms gives
	 * different ids.
	 */
	public int id = 0; //控件ID
	public String title; //控件标题
	/**
	 * Stays 0 when the key is absent; positive values are shifted by FormID, while zero or
	 * negative values are kept as read.
	 */
	public int parentId; //附加父窗口， 把控件有附加父窗口的设置，此窗口继承这个子窗口的窗口距离和窗口移动
	public int x,y; //坐标
	public int width,height; //宽、高
	public boolean show = true; //可见、隐藏
	public boolean enabled = false; //禁用、启用
	public int parentGroup = 1; //所属容器分组, 分组序号从1开始
	
	public String textColor; //字体色 RGB颜色格式:RGB(245,245,245)  或者是 rgb(1,2,3),
	public String backColor; //背景色 RGB颜色格式:RGB(245,245,245)  或者是 rgb(1,2,3), 
	
	public int fontSize; //字体大小
	public boolean fontBold = false; //字体加粗
	public int textAlign = Gravity.CENTER; //对齐方式
	public boolean underline = false; //下划线
	public int style = 0; //样式模版
	
	/**
	 * A key is followed by this separator, and endfu closes each value, so a value cannot itself
	 * contain ┊.
	 */
	private static final String fengefu = ":";
    private static final String endfu = "┊";
	
	//从文本参数里面读取数据。。。这个是读取单个
	public String readParam(String ParamText,String key){
        int headIdx;
        int startIdx;
        int endIdx;
        int Lenth;
        // Finds the first occurrence of key followed by ':' and returns the text up to the next
        // '┊', or an empty string when either marker is missing; e.g. key "_宽" in "_宽:120┊_高:40┊"
        // gives headIdx 0, startIdx 3, endIdx 6 and returns "120".
        key = key + fengefu;
        headIdx = ParamText.indexOf(key);
        if (headIdx == -1){ return ""; }  // 未找到
        startIdx = headIdx + key.length();
        // Searching from startIdx means a '┊' earlier in the string cannot end this value.
        endIdx = ParamText.indexOf(endfu, startIdx); 
        if (endIdx == -1){ return ""; }
        Lenth = endIdx - startIdx;
        return ParamText.substring(headIdx + key.length(), headIdx + key.length() + Lenth);
	}
	
	//读取控件参数
	public void readParams(String params,int FormID){
		
		String cid = readParam(params,"_路径");
		String cx = readParam(params,"_起点X");
		String cy = readParam(params,"_起点Y");
		String cw = readParam(params,"_宽");
		String ch = readParam(params,"_高");
		String cg = readParam(params,"_所属容器分组");
		
		// "_窗体" marks the form itself and maps to 2999; any other path must be an integer, or new
		// Integer throws NumberFormatException. Both are then shifted by FormID, e.g. "3" with
		// FormID 1000 gives 1003, and "_窗体" gives 3999.
		if(cid.length()>0){ if(cid.equals("_窗体")) id = 2999; else id = new Integer(cid);  id = id + FormID;}
		// Coordinates, sizes and group keep their previous values when the key is missing; a
		// non-numeric value throws NumberFormatException.
		if(cx.length()>0){ x = new Integer(cx); }
		if(cy.length()>0){ y = new Integer(cy); }
		if(cw.length()>0){ width = new Integer(cw); }
		if(ch.length()>0){ height = new Integer(ch); }
		if(cg.length()>0){ parentGroup = new Integer(cg); }
		
		title = readParam(params,"_内容");
		
		
		String cp = readParam(params,"_父窗体");
		String cs = readParam(params,"_可见状态"); //1为可见，0为隐藏
		String ce = readParam(params,"_禁用状态"); //1为禁止，0为启用
		if(cp.length()>0){ parentId = new Integer(cp); if(parentId > 0) parentId = parentId + FormID;}
		// A missing key reads as empty, so show and enabled become false unless the value is
		// exactly "1", overriding the field default show = true.
		if(cs.equals("1")){ show = true; }else{ show = false;  }
		if(ce.equals("1")){ enabled = true; }else{ enabled = false;  }
			
		textColor = readParam(params,"_字体色");
		backColor = readParam(params,"_背景色");
		
		String tmp;
		//这里是字体大小
		tmp = readParam(params,"_字体大小");
		// Anything Util.isAllNum rejects resets fontSize to 0, which SetFontSize later treats as
		// 12.
		if(Util.isAllNum(tmp)){
			fontSize = new Integer(tmp);
		}else{ fontSize = 0; }
		
		//这里是字体加粗
		tmp = configImage.readParam(params,"_字体加粗");
		// fontBold, and underline below, are only ever switched on here and never reset to false
		// by a later call.
		if(tmp.equals("1")){ fontBold = true; }
		
		//这里是对齐方式
		tmp = configImage.readParam(params,"_对齐方式");
		// Stored as a raw Gravity integer; it keeps Gravity.CENTER unless a numeric value is
		// given.
		if(Util.isAllNum(tmp)){ textAlign = new Integer(tmp); }

		//这里是下划线
		tmp = configImage.readParam(params,"_下划线");
		if(tmp.equals("1")){ underline = true; }
		
		//这里是样式模版
		tmp = configImage.readParam(params,"_样式模版");
		if(Util.isAllNum(tmp)){ style = new Integer(tmp); }
		
	}
	
	//更新数据中的图片路径
	public String upDatePath(String Path){
		    
			// Color strings and the system-style marker are not paths and pass through unchanged.
			if(Path.equals("systemDefaultStyles")){ return Path; }
		    if(	Path.startsWith("RGB(") || Path.startsWith("rgb(")	){ return Path; }
		    
		    // Backslashes become slashes so Windows-style paths match the prefix tests below.
		    String tmpPath = Path.replace("\\", "/");
		    
	        if(tmpPath.startsWith("/sd/")){
	              // substring(3) keeps the slash after "/sd", so "/sd/a.png" becomes
	              // Ones.sdFilePath + "/a.png".
	              tmpPath = Ones.sdFilePath + tmpPath.substring(3,tmpPath.length());
	        }else if(tmpPath.startsWith("/sys/")){
	        	  // Drops only the "/sys" prefix: "/sys/x.png" becomes "/x.png".
	        	  tmpPath = tmpPath.substring(4,tmpPath.length());//去掉前面/sys
	        }else if(tmpPath.startsWith("/工程文件/")){
	        	tmpPath = Ones.scriptRootPath + tmpPath;
	        }else{
	        	// Paths that already start at an SD root are kept as they are.
	        	if(
	        		(tmpPath.startsWith(Ones.sdFilePath)) ||
	        		(tmpPath.startsWith("/sdcard/")) ||
	        		(tmpPath.startsWith("/mnt/sdcard/"))
	        	  ){
	        		//已经是完整路径，不做处理
	        	}else if(tmpPath.startsWith("res/")){
	        		//依次查找主界面图片、悬浮窗图片，都没有则用程序私有目录里的内置图片
	        		String testFile = Ones.sdFilePath + "/工程文件/一键玩主界面/界面/图片/" +  tmpPath.substring(4,tmpPath.length());
	            	// A res/ image is taken from the main-interface project folder first, then
	            	// from the floating-window folder, and otherwise from /interface/image under
	            	// the app private dir, without checking that this last file exists.
	            	if(!MyFileHoop.isExists(testFile)){
	            		testFile = Ones.sdFilePath + "/工程文件/一键玩悬浮窗/界面/图片/" +  tmpPath.substring(4,tmpPath.length());
	            		if(!MyFileHoop.isExists(testFile)){
	            			tmpPath = srcCopyToData.getAppPrivateDir(Ones.context) + "/interface/image/" + tmpPath.substring(4,tmpPath.length());
	            		}else{
		            		tmpPath = testFile;
	            		}
	            	}else{
	            		tmpPath = testFile;
	            	}

	        	}else{
	        		// Any other path is resolved inside the project folder; a non-empty
	        		// debugGCName takes priority over gcName.
	        		if(Ones.debugGCName.equals("")){
	        			tmpPath = Ones.scriptRootPath + "/工程文件/" + Ones.gcName + tmpPath; //没有进行gc文件调试 用上次打开的文件
	        		}else{
	        			tmpPath = Ones.scriptRootPath + "/工程文件/" + Ones.debugGCName + tmpPath;  //此时是进行gc调试的
	        		}
	        	}
	       }
	       return tmpPath;
	}
	
	//设置背景图片或颜色
	public boolean SetBackImage(Context mContext,View View,String data){
		
				  // Checked before the general RGB( prefix; otherwise "RGB(NO)" would be parsed as
				  // a color instead of meaning transparent.
				  if(data.equals("RGB(NO)")){ 
					   View.setBackgroundColor(Color.TRANSPARENT);
					   return true;
				  }  
				 
				  if(data.startsWith("RGB(") || data.startsWith("rgb(")){
					  
					   backColor = data; //只有成功设置了背景色才赋值
					   int tmpColor = Util.getColor(data);
					   // Any color that Util.getColor returns as 0 is replaced by gray
					   // 200,200,200.
					   if(tmpColor == 0){ tmpColor = Color.rgb(200, 200, 200); }  //色值错误就用默认灰色
					   
					   View.setBackgroundColor(tmpColor);
					   return true;
				  }
				  
				  if(data.equals("systemDefaultStyles")){
					  // Clears the background entirely; backColor is left unchanged.
					  View.setBackgroundDrawable(null); //无背景
					  return true;
				  }

				  String resFile = upDatePath(data);
				  
				  File fp = new File(resFile);
				  // Only an existing regular file is decoded. On failure a warning is logged, the
				  // view's background and backColor stay as they were, and false is returned.
				  if (fp.isFile()) {
						Bitmap bm = BitmapFactory.decodeFile(resFile); //从本地取图片
						if (bm == null) {
							Log.writeWarning("图片无法解码:"+ resFile);
							return false;
						}
					    backColor = data; //只有成功设置了背景色才赋值
						Drawable drawable = new BitmapDrawable(mContext.getResources(),bm);
						View.setBackgroundDrawable(drawable);
						return true;
				  } else {
						Log.writeWarning("图片路径不存在:"+ resFile);
						return false;
				  }		
	   }	

	
	//下面设置字体颜色
	public boolean SetFontColor(View View,String data){
		
		// Returns true for every RGB string, even when the view type gets no color; for anything
		// else it returns false and leaves textColor unchanged.
		if(data.startsWith("RGB(") || data.startsWith("rgb(")){
			textColor = data; //只有成功设置了字体色才赋值
			int tmpColor = Util.getColor(data);
			if(tmpColor == 0){ tmpColor = Color.rgb(200, 200, 200); }  //色值错误就用默认灰色
			if(View instanceof Button){
				((Button)View).setTextColor(tmpColor);
			}else if(View instanceof RadioButton){
				((RadioButton)View).setTextColor(tmpColor);
			}else if(View instanceof EditText){
				((EditText)View).setTextColor(tmpColor);
			}else if(View instanceof ListView){
				//列表框暂不支持设置字体颜色
			}else if(View instanceof TextView){
				 ((TextView)View).setTextColor(tmpColor);
			}else if(View instanceof CheckBox){
				 ((CheckBox)View).setTextColor(tmpColor);
			}else if(View instanceof Spinner){
				//没有设置的方法   原因 style 里面没有设置
			}else{
				Log.writeWarning("此类控件没有设置字体颜色方法:" + id);
			}
			return true;
		}
		return false;
	}
	
	//设置字体大小
	public boolean SetFontSize(View view, int size){
		
		// 0, the value readParams stores for a missing or non-numeric size, means the default size
		// 12.
		if(size == 0){ size = 12; }
						
		// Sizes 1 to 99 are scaled by myUIParam.sizeZoom and passed to setTextSize, which uses sp
		// units; e.g. 16 with a zoom of 1.5 gives 24. Other sizes return false and leave the view
		// untouched.
		if(size>0 && size<100){
			if(view instanceof TextView){
				((TextView)view).setTextSize(size * myUIParam.sizeZoom);
			}else if(view instanceof Button){
				((Button)view).setTextSize(size * myUIParam.sizeZoom);
			}else if(view instanceof RadioButton){
				((RadioButton)view).setTextSize(size * myUIParam.sizeZoom);
			}else if(view instanceof EditText){
				((EditText)view).setTextSize(size * myUIParam.sizeZoom);
			}else if(view instanceof ListView){
				//列表框暂不支持设置字体大小
			}else if(view instanceof CheckBox){
				((CheckBox)view).setTextSize(size * myUIParam.sizeZoom);
			}else if(view instanceof Spinner){
				//没有设置的方法   原因 style 里面没有设置
			}else{
				Log.writeWarning("此类控件没有设置字体大小方法:" + id);
			}
			return true;
		}else{
			return false;
		}
	}

	
	
}
