/*
 * Shows one view as a centred overlay window above a full-screen backdrop window, both added
 * through a cached WindowManager with type Ones.floatingType. All state is static and shared, so
 * only one popup exists at a time. Every create calls close first, and a tap on the backdrop
 * removes both windows. createBackground must run before the popup is added so that the popup sits
 * above the backdrop.
 */
package com.my.popuplayout;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.Mimevex.Ones;
import com.zaldetec.Floating.MyToastMsg;
import com.zaldetec.child.R;

public class floatingPopup {

	private static WindowManager mWindowManager = null;
	private static WindowManager.LayoutParams  imagePopupViewParams=null;
	private static WindowManager.LayoutParams  backPopupViewParams=null;
    private static View  mView = null;
    private static View  mBackView = null;
	
    //===================================================================================
    /*
     *	在全屏背景上创建一个居中的悬浮弹窗
     */
    public static void createPopupViewWindow(View view,int width,int height){ 
    	// Removes any popup and backdrop already showing before new windows are added.
    	close();
    	createBackground(view.getContext());
    	mView=view;
    	WindowManager windowManager = getWindowManager(view.getContext());
    	int screenWidth = windowManager.getDefaultDisplay().getWidth();
    	int screenHeight = windowManager.getDefaultDisplay().getHeight();
        
    	// Width 0 or too large is resized. Portrait 1080x1920 gives 1080*9/10 = 972; landscape
    	// 1920x1080 gives 1920*7/10 = 1344.
    	if(width==0 || width>screenWidth*9/10){
    		width=screenWidth*9/10;
    		if(screenWidth>screenHeight){//横屏
    			width=screenWidth*7/10;
    		}
    	}
    	// Height 0 or above 90% is resized. Portrait 1920 tall gives 1920*7/10 = 1344; landscape
    	// 1080 tall gives 1080*9/10 = 972. A request of 1700 on a 1920 screen stays, because it is
    	// under 1728.
    	if(height==0 || height>screenHeight*9/10){
    		height=screenHeight*7/10;
    		if(screenWidth>screenHeight){//横屏
    			height=screenHeight*9/10;
    		}
    	}
    	// The params object is built only when it is null; close sets it back to null only after
    	// it removes the view.
    	if (imagePopupViewParams == null) {
    		imagePopupViewParams = new  WindowManager.LayoutParams();
    		
    		imagePopupViewParams.type = Ones.floatingType;
    		imagePopupViewParams.format = PixelFormat.RGBA_8888;
    		imagePopupViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;	//焦点不能给这个窗口
		    imagePopupViewParams.gravity = Gravity.LEFT | Gravity.TOP;
		    // Centres the window: (1080-972)/2 = 54 from the left.
		    imagePopupViewParams.x = (screenWidth - width) / 2;
		    imagePopupViewParams.y = (screenHeight - height) / 2;
		    imagePopupViewParams.width = width;
		    imagePopupViewParams.height = height;
        }
    	windowManager.addView(view, imagePopupViewParams);
    	MyToastMsg.setDraw(); //确保toast置于最顶层
    }
    public static void close(){
        // The backdrop is removed first, then the popup. Each is removed only if it was created,
        // so calling close when nothing is shown does nothing.
        if (mWindowManager != null && mBackView!=null) {
        	mWindowManager.removeView(mBackView);
        	backPopupViewParams=null;
        	mBackView=null;
        }
        if (mWindowManager != null && mView!=null ) {
        	mWindowManager.removeView(mView);
           	imagePopupViewParams=null;
        	mView=null;
        }
    }
    // ===================================================================================
    //全屏背景,按背景点击就关闭弹窗
    private static void createBackground(Context context){ 
    	// A new backdrop view is inflated on every call; its click closes everything.
    	mBackView = LayoutInflater.from(context).inflate(R.layout.guagua_floating_interface, null);
    	mBackView.setOnClickListener(new backClick());
    	WindowManager windowManager =getWindowManager(context);
    	int screenWidth = windowManager.getDefaultDisplay().getWidth();
    	int screenHeight = windowManager.getDefaultDisplay().getHeight();
        
    	if (backPopupViewParams == null){
    		backPopupViewParams = new  WindowManager.LayoutParams();
    		
    		backPopupViewParams.type = Ones.floatingType;
    		backPopupViewParams.format = PixelFormat.RGBA_8888;
    		backPopupViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;	//焦点不能给这个窗口
    		backPopupViewParams.gravity = Gravity.LEFT | Gravity.TOP;
    		backPopupViewParams.x = 0;
    		backPopupViewParams.y = 0;
    		backPopupViewParams.width = screenWidth;
    		backPopupViewParams.height = screenHeight;
        }
    	windowManager.addView(mBackView, backPopupViewParams);
    }
    private static class backClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			close();
		} 
    } 
    // ===================================================================================
    public static WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            // "window" is Context.WINDOW_SERVICE. The manager from the first context is cached and
            // then reused for all later calls.
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

}
