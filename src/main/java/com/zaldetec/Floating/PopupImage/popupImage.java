/*
 * Shows image popups requested by scripts as floating windows and edits them by id. popup only
 * queues the request and posts a guagua_popup_image message to Ones.msgHandler. create loads the
 * oldest queued request into the shared static fields and consumes them: it converts them from
 * the script's reference
 * resolution to device window coordinates with XiuZhengXY, then either creates a window or moves
 * and resizes the one registered under the same id in mListStruct. The setters and getX/getY look
 * the window up by id and do nothing when it is absent, though the setters still return 1.
 */
package com.zaldetec.Floating.PopupImage;

import android.graphics.Rect;
import android.os.Message;
import android.view.WindowManager;

import com.Mimevex.Ones;
import com.zaldetec.Floating.FloatingScreenTitle;
import com.zaldetec.Floating.FloatingShow;
import com.zaldetec.child.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class popupImage {

	//弹窗图片
	public static int popup(String ImagePath,int x,int y,int w,int h,int id){
		synchronized(popupImage.class){
		mPending.add(new Object[]{ImagePath,x,y,w,h,id});
		}
		Message msg=Ones.msgHandler.obtainMessage();
		msg.arg1=R.string.guagua_popup_image;
		Ones.msgHandler.sendMessage(msg);
		try {
			// The caller waits 200 ms before getting 1; no result from the posted message is
			// checked.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		return 1;
	}

	//弹窗事件
	public static int setEvent(int id,int eventType,String pluginName){
		popupStruct st=getStruct(id);
		if(st!=null){
			st.window.setEvent(st.params, eventType, pluginName);
		}
		return 1;
	}

	//底色设置
	public static int setBack(int id,String backImagePath){
		popupStruct st=getStruct(id);
		if(st!=null){
			st.window.setBack(backImagePath);
		}
		return 1;
	}
	
	//标题设置
	public static int setTitle(int id,String title){
		popupStruct st=getStruct(id);
		if(st!=null){
			st.window.setTitle(title);
		}
		return 1;
	}
	
	//字号设置
	public static int setFontSize(int id,int fontSize){
		popupStruct st=getStruct(id);
		if(st!=null){
			st.window.setFontSize(fontSize);
		}
		return 1;
	}
	//字体颜色设置
	public static int setFontColor(int id,String fontColor){
		popupStruct st=getStruct(id);
		if(st!=null){
			st.window.setFontColor(fontColor);
		}
		return 1;
	}
	//透明度
	public static int setTrans(int id,int trans){
		popupStruct st=getStruct(id);
		if(st!=null){
			st.window.setTrans(st.params,trans);
		}
		return 1;
	}
	//关闭窗口
	public static int close(int id){
		FloatingShow.removePopupImageWindow(Ones.context, id);
		return 1;
	}
	
	public static int getX(int id){
		popupStruct st=getStruct(id);
		if(st!=null){
			// Converts the window's device coordinates back into reference coordinates, the
			// reverse direction of XiuZhengXY.
			return XYXiuZheng(st.params.x,st.params.y,st.params.width,st.params.height)[0];
		}
		return -1;
	}
	
	public static int getY(int id){
		popupStruct st=getStruct(id);
		if(st!=null){
			return XYXiuZheng(st.params.x,st.params.y,st.params.width,st.params.height)[1];
		}
		return -1;
	}
	
	public static synchronized int create(){
		Object[] r=mPending.poll();
		if(r!=null){
			mImagePath=(String)r[0];
			mX=(Integer)r[1];
			mY=(Integer)r[2];
			mW=(Integer)r[3];
			mH=(Integer)r[4];
			mID=(Integer)r[5];
		}
		XiuZhengXY();
		WindowManager windowManager=FloatingShow.getWindowManager(Ones.context);
		popupStruct st=getStruct(mID);
		if(st==null){
			System.out.println("11111111111111:"+ "创建:" +  mX+","+mY+","+mW+","+mH);
			FloatingShow.createPopupImageWindow(Ones.context, mImagePath, mX, mY, mW, mH, mID);
		}else{
			System.out.println("11111111111111:"+ "移动:" + mX+","+mY+","+mW+","+mH);
			st.params.x=mX;
			st.params.y=mY;
			st.params.width=mW;
			st.params.height=mH;
			windowManager.updateViewLayout(st.window,st.params);
		}
		return 1;
	}
	
	/**
	 * Searched linearly by getStruct, which returns the first entry with a matching id.
	 */
	public static List<popupStruct> mListStruct = new ArrayList<popupStruct>();
	
	static popupStruct getStruct(int id){
		for(int i=0;i<mListStruct.size();i++){
			if(mListStruct.get(i).id==id){
				return mListStruct.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Pending request shared between popup and create; XiuZhengXY overwrites these fields in place
	 * with device values.
	 */
	static int mX=0;
	static int mY=0;
	static int mW=0;
	static int mH=0;
	static String mImagePath;
	static int mID;
	static final LinkedList<Object[]> mPending=new LinkedList<Object[]>();
	
	static int[] XYXiuZheng(int x,int y,int w,int h){
		WindowManager windowManager =FloatingShow.getWindowManager(Ones.context); 
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if(x<0){  //左超出屏幕
			x=0;
		}
		if(y<0){	//上超出
			y=0;
		}
		if(x+w>screenWidth){  //右超出屏幕
			x=screenWidth-w;
		}
		if(y+h>screenHeight){  //下超出屏幕
			y=screenHeight-h;
		}
		//加上可见区域的偏移
		if(FloatingScreenTitle.mCheckFullScreenView!=null){
			Rect rectgle= new Rect();  
			FloatingScreenTitle.mCheckFullScreenView.getWindowVisibleDisplayFrame(rectgle);
			int lh=rectgle.left;  //左边影响
			int bt=rectgle.top;  //上边影响
			if(screenWidth<screenHeight){
				y+=bt;
			}else{
				x+=lh;
				y+=bt;
			}
		}
		//如果是竖直屏幕 需要计算 x和y调换
		if(screenWidth<screenHeight){
			int yx=x;
			x=y;
			y=screenWidth-(yx+w);
		}
		//减去缩放的左边和上边偏移
		x-=Ones.screenZoom_left;
		y-=Ones.screenZoom_top;
		//修正x和y坐标
		int szw=Ones.screenZoomWidth;
		int szh=Ones.screenZoomHeight;
		// A zoom size of zero or less falls back to the device size, giving a ratio of 1.
		if(Ones.screenZoomWidth<=0 || Ones.screenZoomHeight<=0){
			szw=Ones.devWidth;
			szh=Ones.devHeight;
		}
		if(szh>szw){
			int jh=szh;
			szh=szw;
			szw=jh;
		}
		float wb=0;
		float hb=0;
		// Example: with zero zoom margins, devWidth 1080, devHeight 1920 and zoom 720x1280 give szw
		// 1280 and szh 720, so wb = 1920/1280 = 1.5 and hb = 1080/720 = 1.5; a device x of 300 returns 200.
		if(Ones.devHeight>Ones.devWidth){
			wb=(float)(Ones.devHeight-Ones.screenZoom_left-Ones.screenZoom_right)/(float)szw;
			hb=(float)(Ones.devWidth-Ones.screenZoom_top-Ones.screenZoom_bottom)/(float)szh;
		}else{
			wb=(float)(Ones.devWidth-Ones.screenZoom_left-Ones.screenZoom_right)/(float)szw;
			hb=(float)(Ones.devHeight-Ones.screenZoom_top-Ones.screenZoom_bottom)/(float)szh;
		}
		//x和y还原到规定的宽和高
		int[] xy={(int)((float)x/wb),(int)((float)y/hb)};
		return xy;
	}
	
	static void  XiuZhengXY(){
		WindowManager windowManager =FloatingShow.getWindowManager(Ones.context); 
		//当前设备宽高
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		
		System.out.println("1111111111111xxxxxx:" + Ones.screenZoomWidth +"x" + Ones.screenZoomHeight);
		
		//修正x和y坐标
		int szw=Ones.screenZoomWidth;
		int szh=Ones.screenZoomHeight;
		if(Ones.screenZoomWidth<=0 || Ones.screenZoomHeight<=0){
			szw=Ones.devWidth;
			szh=Ones.devHeight;
		}
		if(szh>szw){
			int jh=szh;
			szh=szw;
			szw=jh;
		}
		int sdw=Ones.devWidth;
		int sdh=Ones.devHeight;
		float wb=0;
		float hb=0;
		if(Ones.devHeight>Ones.devWidth){
			// The scale uses the device size minus the zoom margins, so scripts address only the
			// area inside screenZoom_left/right/top/bottom.
			wb=(float)(Ones.devHeight-Ones.screenZoom_left-Ones.screenZoom_right)/(float)szw;
			hb=(float)(Ones.devWidth-Ones.screenZoom_top-Ones.screenZoom_bottom)/(float)szh;
		
			sdw=Ones.devHeight;
			sdh=Ones.devWidth;
		}else{
			wb=(float)(Ones.devWidth-Ones.screenZoom_left-Ones.screenZoom_right)/(float)szw;
			hb=(float)(Ones.devHeight-Ones.screenZoom_top-Ones.screenZoom_bottom)/(float)szh;
		
		}
		//把规定的宽和高换算到设备坐标
		mW=(int)((float)mW*wb);
		mH=(int)((float)mH*hb);
		
		// Only positive x is scaled; -1 centres and -2 right-aligns on the long side sdw, while 0
		// or other negatives stay as given. Example: sdw 1920 and mW 100 with wb 1.5 give mW 150
		// and, for -1, mX = (1920-150)/2 = 885.
		if(mX>0){
			mX=(int)((float)mX*wb);
		}else if(mX==-1){
			//居中
			mX=(sdw-mW)/2;
		}else if(mX==-2){
			//右边
			mX=(sdw-mW);
		}
		
		if(mY>0){
			mY=(int)((float)mY*hb);
		}else if(mY==-1){
			//居中
			mY=(sdh-mH)/2;
		}else if(mY==-2){
			//下边
			mY=(sdh-mH);
		}
		
		//加上缩放的左边和上边偏移
		mX+=Ones.screenZoom_left;
		mY+=Ones.screenZoom_top;
		//如果是竖直屏幕 需要计算 x和y调换
		if(screenWidth<screenHeight){
			int yx=mX;
			mX=screenWidth-(mY+mH);
			mY=yx;
			int jh=mW;
			mW=mH;
			mH=jh;
		}
		
	}
	
}
