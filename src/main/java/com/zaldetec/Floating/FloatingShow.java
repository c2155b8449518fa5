/*
 * Manages the app's overlay windows, all added through the system WindowManager: a small draggable
 * view, a large interface window, four strips around the large window, a billing window, image
 * popups, a control panel beside the large window, a help window and one extra window. Every
 * window and its LayoutParams live in static fields, so one copy exists per process, and each
 * create method first checks the field and then reuses, shows or removes the existing view. The
 * WindowManager is fetched once and cached; methods that use mWindowManager directly assume an
 * earlier create or getWindowManager call has filled it. Showing, hiding or resizing the large
 * window also rebuilds or removes the strips and the control panel. Two static slots with polling
 * setters carry return values from script calls back to the UI.
 */
package com.zaldetec.Floating;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.Mimevex.Ones;
import com.config.confingInterface2;
import com.my.tool.log.Log;
import com.zaldetec.Floating.PopupImage.popupImage;
import com.zaldetec.Floating.PopupImage.popupStruct;
import com.zaldetec.Floating.pager.HelpActivity;
import com.zaldetec.UI.myEventRun;
import com.zaldetec.UI.myUIParam;
import com.zaldetec.Util.Util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Holds no instances; every member is static and acts on the shared window fields below.
 */
public class FloatingShow {
	/**
	 * 小悬浮框
	 */
	public static FloatingView smallWindow = null;
	/**
	 * True while the small view is at its real size. Hiding never detaches the view; it shrinks it
	 * to 1x1 at the origin and keeps the real geometry in mSmallRect.
	 */
	public static boolean mSmallWindowShow = true;
	public static LayoutParams smallWindowParams = null;
	/**
	 * 大悬浮框
	 */
	public static FloatingInterface bigWindow = null;
	/**
	 * True while bigWindow is attached. Unlike the small view, hiding detaches it, so
	 * removeBigWindow calls removeView only when this is true. It starts true and removeBigWindow
	 * resets it to true, so a fresh window counts as shown.
	 */
	public static boolean mBigWindowShow = true;
	public static LayoutParams bigWindowParams = null;
	/**
	 * 弹出悬浮框
	 */
	public static FloatingInterface[] newWindows = null;
	/**
	 * createNewWindow fills only index 0 of these arrays.
	 */
	public static LayoutParams[] newWindowParams = null;
	/**
	 * 悬浮框外围，点击可隐藏
	 */
	public static FloatingGuide[] floatingOutsideWindow = null;
	/**
	 * Sized 5 but only indices 0 to 3 are filled: the top, bottom, left and right strips around
	 * bigWindow.
	 */
	public static LayoutParams[] floatingOutsideWindowParams = null;
	/**
	 * 计费悬浮框
	 */
	public static FloatingPay payWindow = null;
	public static LayoutParams payWindowParams = null;
	
	/**
	 * Filled on the first getWindowManager call; later calls return it whatever context they pass.
	 */
	private static WindowManager mWindowManager = null;
	private static ActivityManager mActivityManager = null;
	
	/**
	 * Used as a store, not a rectangle: left and top keep x and y, right and bottom keep width and
	 * height while the small view is hidden.
	 */
	private static Rect mSmallRect = new Rect();
	
	/**
	 * The setters treat -9 here, and null in the string slot, as a pending request that another
	 * thread has not answered yet.
	 */
	private static volatile int CCallUIReturn_int=0;
	private static volatile String CCallUIReturn_string="";
	
	/**
	 * 创建主悬浮框
	 * @param context
	 * **/
	public static void createSmallWindow(Context context){
		// An existing view is only made visible again; its params and position are left alone.
		if(smallWindow!=null){
			showSmallWindow();//如果已存在，则显示
			return;
		}
		
		try{
			WindowManager windowManager = getWindowManager(context);
		    int screenHeight = windowManager.getDefaultDisplay().getHeight();
		    int x=myUIParam.minFloatingInitX;
		    int y=myUIParam.minFloatingInitY;
			if(smallWindow == null){
				smallWindow = new FloatingView(context);
		        // removeSmallWindow clears only the view, not smallWindowParams, so a recreated
		        // small view comes back where the last one was.
		        if(smallWindowParams == null){
		            smallWindowParams = new LayoutParams();
		            smallWindowParams.type = Ones.floatingType;   
		            smallWindowParams.format = PixelFormat.RGBA_8888;
		            // Touches outside the view go to the windows behind it, and the view never
		            // takes key focus.
		            smallWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_NOT_TOUCH_MODAL;
		            smallWindowParams.gravity = Gravity.LEFT|Gravity.TOP;
		            smallWindowParams.width = FloatingView.mViewSize;
		            smallWindowParams.height = FloatingView.mViewSize;
		            // Both configured values must be non-negative to be used. With
		            // minFloatingInitX of -1 on a display 1920 pixels high, the view goes to x=0,
		            // y=960.
		            if(x>=0&&y>=0){
		            	smallWindowParams.x = x;
		            	smallWindowParams.y = y;
		            }
		            else{//初始x,y值为负，放在屏幕左侧中间
		            	smallWindowParams.x = 0;
		            	smallWindowParams.y = screenHeight/2;
		            }
		        }
		        // The view gets the same LayoutParams object that later show, hide and move calls
		        // change in place.
		        smallWindow.setParams(smallWindowParams);
		        try{
		        	windowManager.addView(smallWindow, smallWindowParams);
		        }catch(Throwable e){smallWindow=null;return;}
		    }
			
			// The large window is built right away with FloatingView.mContext and then hidden, so
			// at first only the small view is on screen.
			if(bigWindow==null){
				createBigWindow(FloatingView.mContext);
				hideBigWindow();
			}
			// Any Throwable in this block is caught and dropped, so the caller gets no sign that a
			// window failed to appear.
			createScreenTitleWindow(context);//创建屏幕信息悬浮窗
		}catch(Throwable t){}
	}
	
	/**
	 * 移除主悬浮窗
	 */
	public static void removeSmallWindow(Context context){
		try{
		    if(smallWindow != null){
		    	WindowManager windowManager = getWindowManager(context);
		        windowManager.removeView(smallWindow);
		        smallWindow = null;
		    }
		}catch(Throwable t){}
	}
	/**
	 * 隐藏主悬浮窗
	 */
	public static void hideSmallWindow(){	
		try{
			// The mSmallWindowShow check keeps a second hide from copying the 1x1 values over the
			// saved geometry.
			if(smallWindow!=null&&mSmallWindowShow){
				mSmallWindowShow=false;
				mSmallRect.left=smallWindowParams.x;
				mSmallRect.top=smallWindowParams.y;
				mSmallRect.right=smallWindowParams.width;
				mSmallRect.bottom=smallWindowParams.height;
				smallWindowParams.x=0;
				smallWindowParams.y=0;
				smallWindowParams.width=1;
				smallWindowParams.height=1;			
				// Uses the cached mWindowManager, which a create call must already have set.
				mWindowManager.updateViewLayout(smallWindow, smallWindowParams);
			}
		}catch(Throwable e){} 
	}
	/**
	 * 显示主悬浮窗
	 */
	public static void showSmallWindow(){
		try{
			// Restores only a view that hideSmallWindow shrank, taking position and size back from
			// mSmallRect.
			if(smallWindow!=null&&!mSmallWindowShow){
				mSmallWindowShow=true;
				smallWindowParams.x = mSmallRect.left;
				smallWindowParams.y = mSmallRect.top;
				smallWindowParams.width = mSmallRect.right;
				smallWindowParams.height = mSmallRect.bottom;
				mWindowManager.updateViewLayout(smallWindow, smallWindowParams);			
				
			}
		}catch(Throwable e){}
	}
	
   /**
    * Maps a script coordinate into device pixels. The design size is ordered long side first,
    * scale factors come from the device size less the zoom margins, positive values are scaled, -1
    * and -2 become centre and edge positions, the left and top margins are added, and on a
    * portrait display the pair is rotated. Example: device 1080x2400, design 1280x720, no margins:
    * wb=2400/1280=1.875, hb=1080/720=1.5, so (100,100) becomes (187,150); the display is portrait,
    * so the result is (1080-(mViewSize/2+150), 187).
    */
   static int[] XiuZhengXY(int mX,int mY){
	   WindowManager windowManager = getWindowManager(Ones.context);
	   int nowWidth = windowManager.getDefaultDisplay().getWidth();
	   int nowHeight = windowManager.getDefaultDisplay().getHeight();
	   int szw=Ones.screenZoomWidth;
	   int szh=Ones.screenZoomHeight;
	   // With no zoom size set, the device size is used as the design size, which makes both
	   // scales about 1 when the margins are zero.
	   if(Ones.screenZoomWidth<=0||Ones.screenZoomHeight<=0){
		   szw=Ones.devWidth;
		   szh=Ones.devHeight;
	   }
       // Swaps so szw is the longer side; the design size is always treated as landscape.
       if(szh>szw){//说明是横屏
		   int jh=szh;
		   szh=szw;
		   szw=jh;
	   }
       int sdw=Ones.devWidth;
       int sdh=Ones.devHeight;
       float wb;//宽度比例
       float hb;
       // The longer device side likewise becomes the width, and sdw and sdh follow it for the
       // centring cases below.
       if(Ones.devHeight>Ones.devWidth){//说明是横屏
    	   wb=(float)(Ones.devHeight-Ones.screenZoom_left-Ones.screenZoom_right)/szw;
    	   hb=(float)(Ones.devWidth-Ones.screenZoom_top-Ones.screenZoom_bottom)/szh;
    	   sdw=Ones.devHeight;
       	   sdh=Ones.devWidth;
       }
       else{
    	   wb=(float)(Ones.devWidth-Ones.screenZoom_left-Ones.screenZoom_right)/szw;
    	   hb=(float)(Ones.devHeight-Ones.screenZoom_top-Ones.screenZoom_bottom)/szh;
       }
       System.out.println("--------------:wb="+wb+",hb="+hb);
       
       // 0xffffffff and 0xfffffffe are the int values -1 and -2. Zero and any other negative value
       // pass through unscaled.
       if(mX>0)mX=(int)(mX*wb);
       else if(mX==(0xffffffff))mX=(sdw-FloatingView.mViewSize)/2;
       else if(mX==0xfffffffe)mX=sdw-FloatingView.mViewSize/2;
       if(mY>0)mY=(int)(mY*hb);
       else if(mY==(0xffffffff))mY=(sdh-FloatingView.mViewSize)/2;
       else if(mY==0xfffffffe)mY=sdh-FloatingView.mViewSize/2;

       System.out.println("--------------:mX="+mX+",mY="+mY+",left="+Ones.screenZoom_left+",top="+Ones.screenZoom_top);
       mX+=Ones.screenZoom_left;
       mY+=Ones.screenZoom_top;
       System.out.println("--------------:mX="+mX+",mY="+mY);
	   // A portrait display means the landscape coordinate must be turned: the new x counts in
	   // from the right edge using the old y, and the new y is the old x.
	   if(nowWidth<nowHeight){//当虚拟屏幕的大小是手机屏幕的大小，则断定为竖屏。
		   int mx=mX;
		   mX=nowWidth-(FloatingView.mViewSize/2+mY);
		   mY=mx;
	   }
	   System.out.println("--------------:mX="+mX+",mY="+mY+",height="+FloatingView.mViewSize);
	   int is[]={mX,mY};
	   return is;
   }
	/**
	 * 移动主悬浮窗,参数都是真实的手机屏幕的XY值
	 * @param x
	 * @param y
	 */
	public static void moveSmallWindow(int x,int y){
		if(smallWindow!=null){
			try{
				if(x==-100&&y==-100)//隐藏主悬浮框 
					hideSmallWindow();
				else if(x==-200&&y==-200)//显示主悬浮框
					showSmallWindow();
				else{				
				    WindowManager windowManager = getWindowManager(FloatingView.mContext);
				    int screenWidth = windowManager.getDefaultDisplay().getWidth();
				    int screenHeight = windowManager.getDefaultDisplay().getHeight();
				    int sw = mSmallWindowShow ? smallWindowParams.width : mSmallRect.right;
				    int sh = mSmallWindowShow ? smallWindowParams.height : mSmallRect.bottom;
				    // Example: on a display 1080 wide with a window 120 wide, x=-1 gives
				    // (1080-120)/2=480 and x=-2 gives 960.
				    if(x==0xffffffff)//x为-1,固定其坐标为左右居中
						x=(screenWidth-sw)/2;
				    else if(x==0xfffffffe)//如果x为-2，固定其坐标为左右靠右
						x=screenWidth-sw;
					if(y==0xffffffff)//y为-1,固定其坐标为上下居中
						y=(screenHeight-sh)/2;
					else if(y==0xfffffffe)//如果y为-2，固定其坐标为上下靠下
						y=screenHeight-sh;
					
					int is[]=XiuZhengXY(x,y);
					x=is[0];
					y=is[1];
					// While hidden, the new position goes into mSmallRect instead of the 1x1
					// params, so showSmallWindow later shows the view at the moved spot.
					if(mSmallWindowShow){		
						smallWindowParams.x = x;
						smallWindowParams.y = y;
						mWindowManager.updateViewLayout(smallWindow, smallWindowParams);
					} 	
					else{
						mSmallRect.left=x;
						mSmallRect.top=y;
					}
				} 
			}catch(Throwable e){}
		} 
	}
	
	/**
	 * 创建大悬浮窗
	 */
	public static void createBigWindow(Context context){
		// Asking for an existing window shows it again; no new window is built.
		if(bigWindow!=null){ 
			showBigWindow(); //如果已存在，则显示
			return;
		}
		WindowManager windowManager = getWindowManager(context);
	    int screenWidth = windowManager.getDefaultDisplay().getWidth();
	    int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if(bigWindow == null){
			try{
				bigWindow = new FloatingInterface(context);
				if(bigWindow.mWindow!=null){
					bigWindow.mWindow.loadEvent.length();//装载时事件
				}
					
		        // Params are kept if they exist; removeBigWindow sets them to null, so a rebuild
		        // works out the size again.
		        if(bigWindowParams == null){
		            bigWindowParams = new LayoutParams();
		            bigWindowParams.type = Ones.floatingType;   
		            bigWindowParams.format = PixelFormat.RGBA_8888;
		            bigWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;
		            bigWindowParams.gravity = Gravity.LEFT|Gravity.TOP;
		            // Mode 1 sizes from the screen. Landscape 2400x1080 gives 1560x972 at
		            // (420,54). In portrait the width follows the configured window width scaled
		            // by pcToPhoneZoom plus 10dp, and the height is 70% of the screen.
		            if(Ones.MainfloatingShowType==1){
		            	if(screenWidth>screenHeight){//横屏
		            		bigWindowParams.width = screenWidth*65/100;
		            		bigWindowParams.height = screenHeight*9/10;
		            		bigWindow.setLandscapeLayout(bigWindowParams.width, bigWindowParams.height);
		            	}
		            	else{
		            		bigWindowParams.width = (int)(myUIParam.pcToPhoneZoom*(confingInterface2.mWin.width+2))+Util.dp2px(context, 10);	//2个边框1个滚动条
		            		bigWindowParams.height = screenHeight*7/10;
		            		bigWindow.setVerticalscreenLayout(bigWindowParams.width, bigWindowParams.height);
		            	}
		            	bigWindowParams.x = screenWidth/2 - bigWindowParams.width/2;
		            	bigWindowParams.y = screenHeight/2 - bigWindowParams.height/2;
		            }
		            else{
		  		        // In other modes the window takes the view's own viewWidth and viewHeight
		  		        // and is centred on the screen.
		  		        bigWindowParams.width = bigWindow.viewWidth;//大窗口的布局WeTalkView的总宽度  
		  		        bigWindowParams.height = bigWindow.viewHeight;
		  		        bigWindowParams.x = screenWidth/2 - bigWindow.viewWidth/2;
		  		        bigWindowParams.y = screenHeight/2 - bigWindow.viewHeight/2;
		            }		
		        }
		        // The strips read bigWindowParams for their bounds, so they are built only after
		        // the params above are set.
		        if(Ones.MainfloatingShowType==1)//是否分布黑色半透明悬浮窗
		        	createFloatingOutsideWindow(context,3);
		        try{
		        	windowManager.addView(bigWindow, bigWindowParams);
		        }catch(Throwable e1){bigWindow=null;removeFloatingOutsideWindow(context);return;}
				MyToastMsg.setDraw();
				// The control panel is placed from bigWindowParams too, so it is built after the
				// large window is added.
				if(Ones.mLeHeGame){
					createLeHeYouGameWindow(context);
				}
			}catch(Throwable e){}
		}
	}
	
	/**
	 * Runs the window's close event if one is set, detaches the view only if it is attached, and
	 * clears both fields so the next create starts over. It then removes the strips and the
	 * control panel. mBigWindowShow is set to true at the end even after an exception.
	 */
	public static void removeBigWindow(Context context){
		try{
			System.out.println("=========移除悬浮窗0");
			if(bigWindow!=null){
				if(bigWindow.mWindow!=null){
				  if(bigWindow.mWindow.closeEvent.length()>0){//关闭时事件
					  myEventRun.run(bigWindow.mWindow.closeEvent, bigWindow.mWindow.id);
				  }
				}
				if(mBigWindowShow){
					WindowManager windowManager = getWindowManager(context);
			        windowManager.removeView(bigWindow);
				}
				bigWindowParams = null;
				bigWindow = null;			
			}
			if(Ones.MainfloatingShowType==1&&floatingOutsideWindow!=null){//黑色半透明悬浮窗
				removeFloatingOutsideWindow(context);
			}
			System.out.println("=========移除悬浮窗1");
			if(Ones.mLeHeGame&&leHeYouGameWindow!=null){
				System.out.println("=========移除悬浮窗2");
				removeLeHeYouGameWindow(context);
			}
		}catch(Throwable e){System.out.println("=========移除悬浮窗异常:"+e.getMessage());}
		mBigWindowShow = true;
	}
	/**
	 * 隐藏大悬浮窗
	 */
	public static void hideBigWindow(){
		// Detaches the view but keeps bigWindow and bigWindowParams, so showBigWindow can add the
		// same object back.
		try{
			if(bigWindow!=null&&bigWindow.mContext!=null&&mBigWindowShow){
				mBigWindowShow = false;
				WindowManager windowManager = getWindowManager(bigWindow.mContext);
				windowManager.removeView(bigWindow);
				// The strips and the control panel are taken down with the large window so nothing
				// stays on screen around an empty area.
				if(Ones.MainfloatingShowType==1&&floatingOutsideWindow!=null&&bigWindow!=null)
					removeFloatingOutsideWindow(bigWindow.mContext);
				if(Ones.mLeHeGame){
					removeLeHeYouGameWindow(bigWindow.mContext);
				}
			}
		}catch(Throwable e){}
	}
	/**
	 * 显示大悬浮窗
	 */
	public static void  showBigWindow(){
		// Reads bigWindow.mContext, so bigWindow must be non-null; createBigWindow calls this only
		// on that branch. In mode 1 the strips are built again from the saved params before the
		// window is re-added.
		if(!mBigWindowShow&&bigWindow.mContext!=null){
			try{
				if(Ones.MainfloatingShowType==1){//黑色半透明悬浮窗
					createFloatingOutsideWindow(bigWindow.mContext,3);
				}
				if(Ones.mLeHeGame){
					createLeHeYouGameWindow(bigWindow.mContext);
				}	
				WindowManager windowManager = getWindowManager(bigWindow.mContext);
				windowManager.addView(bigWindow, bigWindowParams);		
				mBigWindowShow = true;
				// Sizes are worked out again after the window is re-added, so a rotation while
				// hidden takes effect.
				drawBigWindow();
				MyToastMsg.setDraw();
			}catch(Throwable e){
				Util.toastMsg("显示悬浮窗异常,请重启app再次尝试!", -3000);
			}
			
		}
	}
	

	/**
	 * 大悬浮窗大小改变
	 */
	public static void drawBigWindow(){
		// Mode 1 has its own sizing; other modes centre the view at its measured size and only
		// update the layout.
		if(Ones.MainfloatingShowType==1){//是否分布黑色半透明悬浮窗
			drawBigWindow1();
			return;
		}
		if(bigWindow!=null){
			 int w = mWindowManager.getDefaultDisplay().getWidth();
			 int h = mWindowManager.getDefaultDisplay().getHeight();
			 bigWindowParams.x=w/2 - bigWindow.viewWidth/2;
			 bigWindowParams.y=h/2 - bigWindow.viewHeight/2;
			 bigWindowParams.width = bigWindow.viewWidth;  
			 bigWindowParams.height = bigWindow.viewHeight; 
			 mWindowManager.updateViewLayout(bigWindow, bigWindowParams);
			 mBigWindowShow = true;
		}
	} 
	
	/**
	 * Recomputes mode 1 geometry the same way createBigWindow does, then rebuilds the strips and
	 * the control panel only if they already exist, since both take their bounds from the new
	 * params.
	 */
	public static void drawBigWindow1(){
		if(bigWindow!=null){
			int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
			int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
			if(screenWidth>screenHeight){
				bigWindowParams.width = screenWidth*65/100;
				bigWindowParams.height = screenHeight*9/10;
				bigWindow.setLandscapeLayout(bigWindowParams.width, bigWindowParams.height);
			}
			else{
				bigWindowParams.width = (int)(myUIParam.pcToPhoneZoom*(confingInterface2.mWin.width+2))+Util.dp2px(bigWindow.mContext, 10);	//2个边框
				bigWindowParams.height = screenHeight*7/10;
				bigWindow.setVerticalscreenLayout(bigWindowParams.width, bigWindowParams.height);
			}
			bigWindowParams.x = screenWidth/2 - bigWindowParams.width/2;
			bigWindowParams.y = screenHeight/2 - bigWindowParams.height/2;
			
			if(Ones.MainfloatingShowType==1&&floatingOutsideWindow!=null&&bigWindow!=null){//是否分布黑色半透明悬浮窗
				removeFloatingOutsideWindow(bigWindow.mContext);
				createFloatingOutsideWindow(bigWindow.mContext,3);
			}
			if(Ones.mLeHeGame&&leHeYouGameWindow!=null&&bigWindow!=null){//重建娱乐控制面板
				removeLeHeYouGameWindow(bigWindow.mContext);
				createLeHeYouGameWindow(bigWindow.mContext);
			}	
			
			// Off emulators the window is detached and added again with the new params, not
			// updated in place.
			if(Ones.emulator)//应该是安装在模拟器上了,使用旧的方式
				mWindowManager.updateViewLayout(bigWindow, bigWindowParams);
			else{
				mWindowManager.removeView(bigWindow);
				mWindowManager.addView(bigWindow, bigWindowParams);	
			}
			mBigWindowShow = true;
		}
	}

	/** 悬浮框是否显示*/
	public static boolean isWindowShowing(){
		// Also true while the windows exist but are hidden.
		return smallWindow != null || bigWindow != null;
	}
	/**获取WindowManager*/
	public static WindowManager getWindowManager(Context context){    
		if (mWindowManager == null)
			mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);   
		    	return mWindowManager;
	}
	private static ActivityManager getActivityManager(Context context) { 
		if (mActivityManager == null)
			mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);   
		    	return mActivityManager; 
	}
	/** 获取内存使用情况*/
	public static String getUsedPercentValue(Context context) { 
	    // Takes MemTotal in kB from the first line of /proc/meminfo by stripping every non-digit,
	    // and turns available bytes into kB. Example: MemTotal 4000000 kB and 1000000000 bytes
	    // free gives 976562 kB, so (4000000-976562)/4000000*100 = 75.6, returned as "75%". Only
	    // IOException is caught; it returns the fixed label instead.
	    String dir = "/proc/meminfo"; 
	    try { 
	    	FileReader fr = new FileReader(dir); 
	    	BufferedReader br = new BufferedReader(fr, 2048); 
	    	String memoryLine = br.readLine(); 
	    	String subMemoryLine = memoryLine.substring(memoryLine.indexOf("MemTotal:")); 
	    	br.close(); 
	    	long totalMemorySize = Integer.parseInt(subMemoryLine.replaceAll("\\D+", "")); 
	    	long availableSize = getAvailableMemory(context)/1024; 
	    	int percent = (int)((totalMemorySize - availableSize) / (float)totalMemorySize * 100); 
	    	return percent + "%"; 
	    } catch(IOException e) { 
	    	e.printStackTrace(); 
	    } 
	     return "悬浮窗";
	} 
	/** 获取可用内存大小*/
	private static long getAvailableMemory(Context context) {
		 
	    		// MemoryInfo.availMem is in bytes, which is why the caller divides by 1024.
	    		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();   
	   	 	//内存管理器，可以获取内存信息，并且MemoryInfo一些属性  
	    	getActivityManager(context).getMemoryInfo(mi);    
	    	  	//返回可用内存 
	    	return mi.availMem;   
	 }
	 
	 /**
	  * 删除已有窗口并创建新的浮窗
	  * @param filePath
	  */
	 public static void updateBigWidow(String filePath){
			// A hidden window is shown first so removeBigWindow takes its removeView path and also
			// removes the strips and panel that showing brought back.
			if(bigWindow!=null){
				if(!mBigWindowShow)
					showBigWindow();//如果已隐藏
				removeBigWindow(FloatingView.mContext);
			}
			FloatingShow.createBigWindow(FloatingView.mContext);//等老的bigwindow移除再创建
			// Mode 0 shows the interface as a floating window, so the small view is hidden; other
			// modes show it.
			if(Ones.MainfloatingShowType==0)//以浮窗界面显示,所以主浮窗打勾
				hideSmallWindow();
			else
				showSmallWindow();
	 }
	 
	 /**
	  * Scales the small view's position by sizeZoom, e.g. x=200 with sizeZoom 1.5 becomes 300.
	  * Only a visible view is moved; a hidden one keeps its saved position.
	  */
	 public static void setResolutionSmall(){
		 if(smallWindow!=null&&mSmallWindowShow){
		    	smallWindowParams.x=(int)(smallWindowParams.x*myUIParam.sizeZoom);;
		    	smallWindowParams.y=(int)(smallWindowParams.y*myUIParam.sizeZoom);
		    	mWindowManager.updateViewLayout(smallWindow, smallWindowParams);
		}		 
	 }
	 
	 public static void setResolution(String filePath){
		 // Remembers which view was on screen before the rebuild so that state can be restored
		 // afterwards.
		 boolean bshow=true;//原来是哪个显示
		 if(bigWindow!=null){
				if(!mBigWindowShow){
					bshow=false;
					showBigWindow();//如果已隐藏
				}
				removeBigWindow(FloatingView.mContext);
			}
			FloatingShow.createBigWindow(FloatingView.mContext);//等老的bigwindow移除再创建
		   // If the large window was showing, the small view stays hidden; otherwise the new large
		   // window is hidden and the small view is moved to the new scale.
		   if(bshow){
				if(mSmallWindowShow)
				   hideSmallWindow();//重新定制原来是大框，则隐藏小框
		   }		   
		   else{//重新定制前是小窗口，则隐藏大窗口
				hideBigWindow();
				setResolutionSmall();//由于回复了小窗口的原来的大小，则小窗口按比例变动
		   }
	 }
	 

	 
	 /**
	  * 创建新浮窗
	  * @param filePath
	  */
	 public static void createNewWindow(String filePath){
			// Builds the window only while newWindows is null, so at most one exists. No flags are
			// set, so unlike the other windows it keeps the default LayoutParams flags.
			WindowManager windowManager = getWindowManager(FloatingView.mContext);
		    int screenWidth = windowManager.getDefaultDisplay().getWidth();
		    int screenHeight = windowManager.getDefaultDisplay().getHeight();
			if(newWindows==null){
				try{
					newWindows=new FloatingInterface[1];
					newWindows[0] = new FloatingInterface(FloatingView.mContext);
					if(newWindows[0].mWindow!=null){
						newWindows[0].mWindow.loadEvent.length();//装载时事件
					}		            
		            if(newWindowParams==null){
			            newWindowParams = new LayoutParams[1];
			            newWindowParams[0] = new LayoutParams();
			            newWindowParams[0].x = screenWidth/2 - newWindows[0].viewWidth/2;
			            newWindowParams[0].y = screenHeight/2 - newWindows[0].viewHeight/2;
			            newWindowParams[0].type = Ones.floatingType;   
			            newWindowParams[0].format = PixelFormat.RGBA_8888;
			            newWindowParams[0].gravity = Gravity.LEFT|Gravity.TOP;
			            newWindowParams[0].width = newWindows[0].viewWidth;  
			            newWindowParams[0].height = newWindows[0].viewHeight;
		            }
			        windowManager.addView(newWindows[0], newWindowParams[0]);	
				}catch(Throwable e){}
			}
	 }

	 
		/**
		 * 创建悬浮外围窗
		 */
		public static void createFloatingOutsideWindow(Context context,int type){
			final int hight=24;
			// Any existing strips are removed first, so each call rebuilds all four from the
			// current bigWindowParams.
			if(floatingOutsideWindow!=null){
				removeFloatingOutsideWindow(context);
			}	    
			WindowManager windowManager = getWindowManager(context);
		    int screenHeight = windowManager.getDefaultDisplay().getHeight();
		    int screenWidth = windowManager.getDefaultDisplay().getWidth();
		    // bigWindowParams must already be set; the strips cover the screen around its
		    // rectangle.
		    int x=FloatingShow.bigWindowParams.x;
		    int y=FloatingShow.bigWindowParams.y;
		    int w=FloatingShow.bigWindowParams.width;
		    int h=FloatingShow.bigWindowParams.height;
		    Rect[] rect=new Rect[4];
		    for(int i=0;i<4;i++){
		    	rect[i]=new Rect();
		    }
		    // Example: screen 2400x1080, large window at (420,54) sized 1560x972, statusBarHeight
		    // 0: top strip 2400x54, bottom from y=1026 to 1080, left 420 wide and right from
		    // x=1980, both covering rows 54 to 1026.
		    rect[0].left=0;
		    rect[0].top=0;
		    rect[0].right=screenWidth;
		    rect[0].bottom=y;
		    rect[1].left=0;
		    rect[1].top=y+h+FloatingView.statusBarHeight;
		    // Keeps the bottom strip at least 1 pixel high when the status bar offset pushes it
		    // off the screen.
		    if(rect[1].top>=screenHeight)
		    	rect[1].top=screenHeight-1;
		    rect[1].right=screenWidth;
		    rect[1].bottom=screenHeight;
		    rect[2].left=0;
		    rect[2].top=y;
		    rect[2].right=x;
		    rect[2].bottom=y+h;
		    rect[3].left=x+w;
		    rect[3].top=y;
		    rect[3].right=screenWidth;
		    rect[3].bottom=y+h;
		    
		    if(FloatingShow.floatingOutsideWindow == null){
		    	try{
		    		FloatingShow.floatingOutsideWindow=new FloatingGuide[5];
		    		FloatingShow.floatingOutsideWindowParams=new LayoutParams[5];
		    		
		    		// Resets the shared index before the four strips are built.
		    		FloatingGuide.mGuideIndex=0;//上下左右四块
		    		for(int i=0;i<4;i++){
		    			FloatingShow.floatingOutsideWindowParams[i] = new LayoutParams();
		    			FloatingShow.floatingOutsideWindow[i] = new FloatingGuide(context, screenWidth,screenHeight,i,hight,type);
			            FloatingShow.floatingOutsideWindowParams[i].type = Ones.floatingType;   
			            // The strips are added with window alpha 0.
			            FloatingShow.floatingOutsideWindowParams[i].alpha=0;
			            FloatingShow.floatingOutsideWindowParams[i].format = PixelFormat.RGBA_8888;
			            FloatingShow.floatingOutsideWindowParams[i].flags = LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_NOT_TOUCH_MODAL;
			            FloatingShow.floatingOutsideWindowParams[i].gravity = Gravity.LEFT|Gravity.TOP;
			            FloatingShow.floatingOutsideWindowParams[i].x = rect[i].left;
			            FloatingShow.floatingOutsideWindowParams[i].y =rect[i].top;
			            FloatingShow.floatingOutsideWindowParams[i].width = rect[i].width();
			            FloatingShow.floatingOutsideWindowParams[i].height = rect[i].height();
			            windowManager.addView(FloatingShow.floatingOutsideWindow[i], FloatingShow.floatingOutsideWindowParams[i]);
		    		}
		    		
		    	}catch(Throwable e){}
		    }
			MyToastMsg.setDraw();
		}
		
		public static void removeFloatingOutsideWindow(Context context){
			try {
				if(floatingOutsideWindow != null){
					WindowManager windowManager = getWindowManager(context);
					for(int i=0;i<4;i++){
						// Null checks cover an array left part-filled when a create failed
						// partway.
						if (FloatingShow.floatingOutsideWindow[i] != null)
							windowManager.removeView(FloatingShow.floatingOutsideWindow[i]);
					}
					FloatingShow.floatingOutsideWindow = null;
					FloatingShow.floatingOutsideWindowParams = null;
				}
			}catch(Throwable e){}
		}
		
		/**
		 * 创建计费窗口
		 */
		public static void createPayWindow(Context context){
			if(FloatingShow.payWindow != null){
				removePayWindow(context);
			}	    
			WindowManager windowManager = getWindowManager(context);
		    int screenWidth = windowManager.getDefaultDisplay().getWidth();
		    int screenHeight = windowManager.getDefaultDisplay().getHeight();
		    if(screenWidth>screenHeight){//说明是横屏
		    	screenWidth=Ones.devHeight;
		    	screenHeight=Ones.devWidth;
		    	if(Ones.devWidth>Ones.devHeight){//说明是横屏
		    		screenWidth=Ones.devWidth;
		    		screenHeight=Ones.devHeight;
		    	}
		    }
		    
		    // The field was cleared above, so a new window is built unless the removal threw.
		    if(FloatingShow.payWindow == null){
		    	FloatingShow.payWindow = new FloatingPay(context);
		    	if(FloatingShow.payWindowParams == null){
		    		FloatingShow.payWindowParams = new LayoutParams();
		    		FloatingShow.payWindowParams.type = Ones.floatingType;
		    		FloatingShow.payWindowParams.format = PixelFormat.RGBA_8888;
		            FloatingShow.payWindowParams.gravity = Gravity.LEFT|Gravity.TOP;
			            if(screenWidth>screenHeight){//横屏
		            		FloatingShow.payWindowParams.width = screenWidth*65/100;
		            		FloatingShow.payWindowParams.height = Util.dp2px(context, 320);
			            	
			            }
			            else{
			            	FloatingShow.payWindowParams.width =(int)( (confingInterface2.mWin.width+2)*myUIParam.pcToPhoneZoom)+Util.dp2px(context, 10);
			            	FloatingShow.payWindowParams.height = Util.dp2px(context, 320);
					 }
				    FloatingShow.payWindowParams.x = screenWidth/2 - FloatingShow.payWindowParams.width/2;
				    FloatingShow.payWindowParams.y = screenHeight/2 - FloatingShow.payWindowParams.height/2;
		    	}
		    	windowManager.addView(FloatingShow.payWindow, FloatingShow.payWindowParams);
		    	MyToastMsg.setDraw();
		    }

		}
		
		/** 移除计费浮窗 */
		public static void removePayWindow(Context context){
			// Not wrapped in a try, so an exception from removeView reaches the caller and the
			// fields stay set.
			if(FloatingShow.payWindow != null){
				WindowManager windowManager = getWindowManager(context);
			    windowManager.removeView(FloatingShow.payWindow);
			    payWindowParams = null;
			    payWindow = null;
			}
		}

		/**
		  * 计费浮窗大小改变
		  */
		 public static void drawPayWindow(Context context){
				// Unlike createPayWindow, this takes the display's reported size directly. Needs
				// payWindowParams set and mWindowManager cached.
				if(payWindow!=null){
					int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
					int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		            if(screenWidth>screenHeight){//横屏
	            		FloatingShow.payWindowParams.width = screenWidth*65/100;
	            		FloatingShow.payWindowParams.height = Util.dp2px(context, 320);
		            }
		            else{
		            	FloatingShow.payWindowParams.width =(int)(myUIParam.pcToPhoneZoom*(confingInterface2.mWin.width+2))+Util.dp2px(context, 10);
		            	FloatingShow.payWindowParams.height = Util.dp2px(context, 320);
				    }
				    FloatingShow.payWindowParams.x = screenWidth/2 - FloatingShow.payWindowParams.width/2;
				    FloatingShow.payWindowParams.y = screenHeight/2 - FloatingShow.payWindowParams.height/2;
				    if(Ones.emulator)//应该是安装在模拟器上了,使用旧的方式
				    	mWindowManager.updateViewLayout(payWindow, FloatingShow.payWindowParams);
					else{
						mWindowManager.removeView(payWindow);
						mWindowManager.addView(payWindow, FloatingShow.payWindowParams);
					}
				}
		} 
	
	/** 创建图片浮窗*/
	public static void createPopupImageWindow(Context context,String ImagePath,int x,int y,int w,int h,int id){
		// The same id can have only one window, and each removal sleeps 200 ms first.
		removePopupImageWindow(context,id);//如果存在此id的，先删除
		WindowManager windowManager = getWindowManager(context);
		LayoutParams popImageWindowParams = new LayoutParams();
		FloatingPopupImage popImageWindow = new FloatingPopupImage(context,ImagePath,id,popImageWindowParams);
		popImageWindowParams.type = Ones.floatingType;   
		popImageWindowParams.format = PixelFormat.RGBA_8888;
		// NOT_TOUCHABLE passes every touch through, so the image shows but never takes input.
		popImageWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL|LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_NOT_TOUCHABLE;
	     popImageWindowParams.gravity = Gravity.LEFT|Gravity.TOP;
	     popImageWindowParams.width = w;  
	     popImageWindowParams.height = h;
	     popImageWindowParams.x = x;
		 popImageWindowParams.y = y;
		 windowManager.addView(popImageWindow, popImageWindowParams);	
		 // Recorded in popupImage.mListStruct so removePopupImageWindow can find it by id.
		 popupImage.mListStruct.add(new popupStruct(popImageWindow, popImageWindowParams,id));
	}
	/** 移除图片浮窗*/
	public static void removePopupImageWindow(Context context,int id){
		// An id of -1 removes every popup. After a removal i is decremented so the element that
		// moves into slot i is not skipped; each removal blocks the calling thread for 200 ms.
		for(int i=0;i<popupImage.mListStruct.size();i++){
			if(popupImage.mListStruct.get(i)==null)
				continue;
			if(id==-1||id==popupImage.mListStruct.get(i).id){
				WindowManager windowManager = getWindowManager(context);
				windowManager.removeView(popupImage.mListStruct.get(i).window);
				popupImage.mListStruct.remove(i);
				i--;
				try{
					Thread.sleep(200);//太快移除再创建，会出错
				}catch(InterruptedException e1){e1.printStackTrace();} 
			}
		} 
	}
	
	public static FloatingLeHeYouGame leHeYouGameWindow=null;
	public static LayoutParams leHeYouGameWindowParams=null;	
	/**
	 * 创建娱乐控制面板
	 * @param context
	 */
	public static void createLeHeYouGameWindow(Context context){
		if(leHeYouGameWindow!=null){
			removeLeHeYouGameWindow(context);
		}	
		// Needs bigWindow to be non-null; if its interface1 is missing, no panel is built.
		if(FloatingShow.bigWindow.interface1==null)//未装载成功
			return;
			
		WindowManager windowManager = getWindowManager(context);
	    int screenHeight = windowManager.getDefaultDisplay().getHeight();
	    int screenWidth = windowManager.getDefaultDisplay().getWidth();
	    int x=FloatingShow.bigWindowParams.x;
	    // In portrait the panel is a 60dp strip 62dp above the large window and as wide as it; in
	    // landscape it is 60dp wide, 62dp to its left and as tall, leaving a 2dp gap either way.
	    int y=FloatingShow.bigWindowParams.y-Util.dp2px(context, 62);
	    int w=FloatingShow.bigWindowParams.width;
	    int h=Util.dp2px(context, 60);
	    if(screenHeight<screenWidth)//横屏
	    {
	    	x=FloatingShow.bigWindowParams.x-Util.dp2px(context, 62);
		    y=FloatingShow.bigWindowParams.y;
		    w=Util.dp2px(context, 60);
		    h=FloatingShow.bigWindowParams.height;
	    }
	    System.out.println("--------:x:"+x+",y:"+y+",w:"+w+",h:"+h);
	    if(leHeYouGameWindow == null){
	    	leHeYouGameWindow = new FloatingLeHeYouGame(context,w,h);
	    	if(leHeYouGameWindowParams == null){
	    		leHeYouGameWindowParams = new LayoutParams();
	    		leHeYouGameWindowParams.type = Ones.floatingType;
	    		leHeYouGameWindowParams.format = PixelFormat.RGBA_8888;
	    		leHeYouGameWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_NOT_TOUCH_MODAL;
	    		leHeYouGameWindowParams.gravity = Gravity.LEFT|Gravity.TOP;
	    		leHeYouGameWindowParams.x = x;
			    leHeYouGameWindowParams.y = y;
	    		leHeYouGameWindowParams.width = w;
			    leHeYouGameWindowParams.height = h;
	    	}
	    	windowManager.addView(leHeYouGameWindow, leHeYouGameWindowParams);
	    }
	}
	
	/**
	 * Not wrapped in a try; a failed removeView leaves the fields set.
	 */
	public static void removeLeHeYouGameWindow(Context context){
		if(leHeYouGameWindow!=null){
			System.out.println("=========移除悬浮窗3");
			 WindowManager windowManager = getWindowManager(context);
		     windowManager.removeView(leHeYouGameWindow);
		     leHeYouGameWindow = null;
		     leHeYouGameWindowParams = null;
		}
	}
	

	
	public static FloatingHelpMain helpMainWindow=null;//主框架界面
	public static LayoutParams helpMainWindowParams=null;
	
	/**
	 * 创建帮助主框架界面
	 * @param context
	 * @param helpId
	 */
	public static void createHelpMainWindow(Context context,int helpId){
		// In portrait, help opens HelpActivity instead, with the id handed over in a static field.
		// NEW_TASK is needed to start an activity from a non-activity context.
		if((!getScrreenCross(context))){//竖屏时改为用Activity显示
			HelpActivity.mHelpId=helpId;
            Intent ootStartIntent = new Intent(Ones.context, HelpActivity.class);
            ootStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            Ones.context.startActivity(ootStartIntent);
		    return;
		}
			
		if(helpMainWindow!=null){
			removeHelpMainWindow(context);
		}	    
		WindowManager windowManager = getWindowManager(context);
	    int screenHeight = windowManager.getDefaultDisplay().getHeight();
	    int screenWidth = windowManager.getDefaultDisplay().getWidth();
	   
	    if(helpMainWindow == null){
	    	// The help window covers the whole screen at (0,0).
	    	helpMainWindow = new FloatingHelpMain(context,screenWidth,screenHeight,helpId);
	    	if(helpMainWindowParams == null){
	    		helpMainWindowParams = new LayoutParams();
	    		helpMainWindowParams.type = Ones.floatingType;
	    		helpMainWindowParams.format = PixelFormat.RGBA_8888;
	    		helpMainWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_NOT_TOUCH_MODAL;
	    		helpMainWindowParams.gravity = Gravity.LEFT|Gravity.TOP;
	    		helpMainWindowParams.x = 0;
	    		helpMainWindowParams.y = 0;
	    		helpMainWindowParams.width = screenWidth;
	    		helpMainWindowParams.height = screenHeight;
	    	} 
	    	windowManager.addView(helpMainWindow, helpMainWindowParams);
	    }
		MyToastMsg.setDraw();
	}
	
	public static void removeHelpMainWindow(Context context){
		if(helpMainWindow!=null){
			 WindowManager windowManager = getWindowManager(context);
		     windowManager.removeView(helpMainWindow);
		     helpMainWindow = null;
		     helpMainWindowParams = null;
		     // A help activity opened in portrait is finished here only when an overlay help
		     // window also existed.
		     if(HelpActivity.mThis!=null){
		    	 HelpActivity.mThis.finish();
		    	 HelpActivity.mThis=null;
		     }
		}
	}
	
	/**
	 * 创建屏幕标题，因为全屏状态下不显示屏幕标题，所以在这里创建显示其信息
	 * @param context
	 */
	public static void createScreenTitleWindow(Context context){
		 // Built once; later calls do nothing while the view exists.
		 if(FloatingScreenTitle.mCheckFullScreenView==null)
			FloatingScreenTitle.create(context);	 
		 
	}
	
	public static boolean getScrreenCross(Context context){//判断是否横屏
		WindowManager windowManager = getWindowManager(context);
	    int screenHeight = windowManager.getDefaultDisplay().getHeight();
	    int screenWidth = windowManager.getDefaultDisplay().getWidth();
	    // A square display counts as landscape.
	    if(screenHeight<=screenWidth)//横屏
	    	return true;
	    return false;
	}

	/**
	 * 获取C脚本调用UI接口返回值
	 * @return 返回String
	 */
	public static String getCCallUIReturn_string() {
		return CCallUIReturn_string;
	}
	/**
	 * 设置C脚本调用UI接口返回值 
	 * @param cCallUIReturn_string
	 */
	public static void setCCallUIReturn_string(String cCallUIReturn_string) {
		// Passing null marks a new pending request. If the slot is still null from an earlier one,
		// this polls every 10 ms, at most 30 times (about 300 ms), for another thread to fill it,
		// logs if it never does, and then stores null either way.
		if(cCallUIReturn_string==null){//需要异步返回值，所以初始化CCallUIReturn
			for(int i=0;i<30;i++){
				if(CCallUIReturn_string==null){
					try{
						Thread.sleep(10);
					}catch(InterruptedException e1){e1.printStackTrace();} 
				}
				else i=30;
			}
			if(CCallUIReturn_string==null)
				Log.writePrompt("---------setCCallUIReturn_string=null");
		}
		FloatingShow.CCallUIReturn_string = cCallUIReturn_string;
	}

	/**
	 * 获取C脚本调用UI接口返回值 
	 * @return 返回整型
	 */
	public synchronized static int getCCallUIReturn_int() {
		return CCallUIReturn_int;
	}
	/**
	 * 设置C脚本调用UI接口返回值 
	 * @param cCallUIReturn_int
	 */
	public static void setCCallUIReturn_int(int cCallUIReturn_int) {
		// -9 is the pending marker. If the slot already holds -9 this waits up to 30 x 10 ms for
		// it to change, logs if it does not, and then stores the new value either way.
		if(cCallUIReturn_int==-9){//需要异步返回值，所以初始化CCallUIReturn
			for(int i=0;i<30;i++){
				if(CCallUIReturn_int==-9){
					try{
						Thread.sleep(10);
					}catch(InterruptedException e1){e1.printStackTrace();} 
				}
				else i=30;
			}
			if(CCallUIReturn_int==-9)
				Log.writePrompt("---------setCCallUIReturn_int=-9");
		}
		FloatingShow.CCallUIReturn_int = cCallUIReturn_int;
	}
}
