/*
 * Persists the floating toast's position, size, colors, alpha, text size, timer, corner rounding,
 * adaption and text gravity as string entries under one section of a per-project toast.pz file,
 * and loads them back into MyToastMsg's static fields. saveConfig writes each value through
 * configImage.writeImageParams. readConfig reads them back through readImageParams and either
 * applies them or installs fixed defaults. toGravity turns the stored 1–9 grid choice into an
 * Android Gravity combination. Both methods build the same path from Ones.scriptRootPath and
 * Ones.gcName, so those must be set before either is called.
 */
package com.pridalio;

import android.view.Gravity;

import com.Mimevex.Ones;
import com.config.configImage;
import com.zaldetec.Floating.MyToastMsg;
import com.zaldetec.Util.Util;

public class configToast {
	/**
	 * Section name shared by every entry; each key constant below names one field inside that
	 * section.
	 */
	static final  String key_pz = "_配置";
	static final  String key_x = "_x";
	static final  String key_y = "_y";
	static final  String key_w = "_w";
	static final  String key_h = "_h";
	static final  String key_BackColor ="_BackColor";
	static final  String key_Alpha ="_Alpha";
	static final  String key_TextColor ="_TextColor";
	static final  String key_TextSize ="_TextSize";
	static final  String key_Timer ="_Timer";
	static final  String key_Rounded ="_Rounded";
	static final  String key_Adaption ="_Adaption";
	static final  String key_gravity ="_TextGravity";
	//保存
	public static void saveConfig(
			float x,float y,float w,float h,
			String backColr,int alpha,String textColor,int textSize,
			int timer,int rounded,int adaption,int gravity
	) {
		// Negative coordinates are clamped to 0 before saving, while width and height are stored
		// as given; every value is turned into a string by concatenating it with "".
		String path=Ones.scriptRootPath+"/工程文件/"+ Ones.gcName+"/toast.pz";
		if(x<0){x=0;}
		if(y<0){y=0;}
		configImage.writeImageParams(path, key_pz, key_x,x+"");
		configImage.writeImageParams(path, key_pz, key_y,y+"");
		configImage.writeImageParams(path, key_pz, key_w,w+"");
		configImage.writeImageParams(path, key_pz, key_h,h+"");
		configImage.writeImageParams(path, key_pz, key_BackColor,backColr+"");
		configImage.writeImageParams(path, key_pz, key_Alpha,alpha+"");
		configImage.writeImageParams(path, key_pz, key_TextColor,textColor+"");
		configImage.writeImageParams(path, key_pz, key_TextSize,textSize+"");
		configImage.writeImageParams(path, key_pz, key_Timer,timer+"");
		configImage.writeImageParams(path, key_pz, key_Rounded,rounded+"");
		configImage.writeImageParams(path, key_pz, key_Adaption,adaption+"");
		configImage.writeImageParams(path, key_pz, key_gravity,gravity+"");
	}
	//读取
	public static boolean readConfig() {
		String path=Ones.scriptRootPath+"/工程文件/"+ Ones.gcName+"/toast.pz";
		String x=configImage.readImageParams(path, key_pz, key_x);
		String y=configImage.readImageParams(path, key_pz, key_y);
		String w=configImage.readImageParams(path, key_pz, key_w);
		String h=configImage.readImageParams(path, key_pz, key_h);
		String backColr=configImage.readImageParams(path, key_pz, key_BackColor);
		String alpha=configImage.readImageParams(path, key_pz, key_Alpha);
		String textColor=configImage.readImageParams(path, key_pz, key_TextColor);
		String textSize=configImage.readImageParams(path, key_pz, key_TextSize);
		String timer=configImage.readImageParams(path, key_pz, key_Timer);
		String gravity=configImage.readImageParams(path, key_pz, key_gravity);
		// The nine core values are applied only when all of them are non-empty; rounded, adaption
		// and gravity are optional and are checked one by one below.
		if(x!="" && y!="" && w!="" && h!="" && backColr!="" && alpha!="" && textColor!="" && textSize!="" && timer!=""){
			MyToastMsg.s_x=new Float(x);
			MyToastMsg.s_y=new Float(y);
			MyToastMsg.s_w=new Float(w);
			MyToastMsg.s_h=new Float(h);
			MyToastMsg.backColor=backColr;
			// Stored alpha is an inverted 0–10 scale: a saved 3 gives (10-3)*0.1 = 0.7 opacity,
			// and a saved 0 gives 1.0.
			MyToastMsg.alpha=(10-(new Integer(alpha).intValue()))*0.1f;
			MyToastMsg.textColor=textColor;
			MyToastMsg.textSize=new Integer(textSize);
			MyToastMsg.timer=new Integer(timer);
			MyToastMsg.m_draw=true;

			String rounded=configImage.readImageParams(path, key_pz, key_Rounded);
			String Adaption=configImage.readImageParams(path, key_pz, key_Adaption);
			// Optional values are applied only when Util.isAllNum accepts them; otherwise
			// MyToastMsg keeps whatever value it already had.
			if(Util.isAllNum(rounded)){
				MyToastMsg.rounded=new Integer(rounded).intValue();
			}
			if(Util.isAllNum(Adaption)){
				MyToastMsg.adaption=new Integer(Adaption).intValue();
			}
			if(Util.isAllNum(gravity)){
				MyToastMsg.gravity=toGravity(Integer.parseInt(gravity));
			}
			return true;
		}
		// Fallback when any core value is missing: -1 for position and size, a black background at
		// 0.7 alpha, white text at size 14 and a timer of 3000. Rounded, adaption and gravity are
		// left untouched, and m_draw is set true on both paths.
		MyToastMsg.s_x=-1f;
		MyToastMsg.s_y=-1f;
		MyToastMsg.s_w=-1f;
		MyToastMsg.s_h=-1f;
		MyToastMsg.backColor="RGB(0,0,0)";
		MyToastMsg.alpha=0.7f;
		MyToastMsg.textColor="RGB(255,255,255)";
		MyToastMsg.textSize=14;
		MyToastMsg.timer=3000;
		MyToastMsg.m_draw=true;
		return false;
	}
	/**
	 * Reads the number as a cell of a 3x3 grid, row by row from the top: 1 is top-left, 5 is
	 * centered and 9 is bottom-right, so 6 gives RIGHT+CENTER_VERTICAL. Adding the constants works
	 * because the horizontal and vertical flags occupy separate bits. Any other number, including
	 * 0, falls back to Gravity.CENTER.
	 */
	public static int toGravity(int grav) {
		if(grav==1) {
			return Gravity.LEFT+Gravity.TOP;	
		}else if(grav==2) {
			return  Gravity.CENTER_HORIZONTAL+Gravity.TOP;
		}else if(grav==3) {
			return Gravity.RIGHT+Gravity.TOP;
		}else if(grav==4) {
			return Gravity.LEFT+Gravity.CENTER_VERTICAL;
		}else if(grav==5) {
			return Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL;
		}else if(grav==6) {
			return Gravity.RIGHT+Gravity.CENTER_VERTICAL;
		}else if(grav==7) {
			return Gravity.LEFT+Gravity.BOTTOM;
		}else if(grav==8) {
			return Gravity.CENTER_HORIZONTAL+Gravity.BOTTOM;
		}else if(grav==9) {
			return Gravity.RIGHT+Gravity.BOTTOM;
		
		}
		return Gravity.CENTER;
	}
}
