/*
 * Builds the content of a floating panel in one of two modes picked by Ones.MainfloatingShowType.
 * In mode 1 it inflates a fixed layout and hands it to FloatingInterface1, which then gets the
 * landscape and portrait layout calls. In any other mode it builds a myUI from the interface file
 * at myUIParam.viewMainPath and attaches listeners only to the controls that declare event names.
 * If that file is missing, it shows just a background and one clickable icon. The run-control
 * methods and msgHandler act on the shared myui, which stays null in mode 1.
 */
package com.zaldetec.Floating;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.Mimevex.Ones;
import com.zaldetec.Floating.PopupImage.popupImage;
import com.zaldetec.UI.myButton;
import com.zaldetec.UI.myCheck;
import com.zaldetec.UI.myEdit;
import com.zaldetec.UI.myEventClick;
import com.zaldetec.UI.myEventComboSelChange;
import com.zaldetec.UI.myEventListScroll;
import com.zaldetec.UI.myEventListSelChange;
import com.zaldetec.UI.myEventTextChange;
import com.zaldetec.UI.myEventTextFocusChange;
import com.zaldetec.UI.myEventTouch;
import com.zaldetec.UI.myGroup;
import com.zaldetec.UI.myImage;
import com.zaldetec.UI.myLabel;
import com.zaldetec.UI.myProperties;
import com.zaldetec.UI.myRadio;
import com.zaldetec.UI.myTab;
import com.zaldetec.UI.myUI;
import com.zaldetec.UI.myUIParam;
import com.zaldetec.UI.myWindow;
import com.zaldetec.child.R;

import java.io.File;

public class FloatingInterface extends LinearLayout{ 

	/**
	 * Null in mode 1; in the other mode it is set in the constructor and holds the parallel arrays
	 * that bindingEvent walks.
	 */
	public myUI myui = null;
	public Context mContext = null;
	public myWindow mWindow = null;
	public FloatingInterface1 interface1 = null;
	
	/**
	 * Starts as the inflated layout's size; bindingEvent replaces it with the scaled size of a
	 * window control when the interface file has one.
	 */
	public int viewWidth;
	public int viewHeight;

	public FloatingInterface(final Context context) {		
        super(context);
        mContext = context;
        
        // Mode 1 never creates myui, so the null checks in the run-control methods and the
        // interface1 checks in the layout methods are what keep the two modes apart.
        if(Ones.MainfloatingShowType == 1){
    		LayoutInflater.from(context).inflate(R.layout.guagua_floating_main, this);
    		RelativeLayout mview = (RelativeLayout)this.findViewById(R.id.big_window_layout);
    		interface1 = new FloatingInterface1(mContext, mview,this);
    		
        }else{
        	LayoutInflater.from(context).inflate(R.layout.guagua_floating_interface, this);
            
            FrameLayout view1 = (FrameLayout)this.findViewById(R.id.big_window_layout);
            viewWidth = view1.getLayoutParams().width;  
    		viewHeight = view1.getLayoutParams().height;  
    		
    		File f=new File(myUIParam.viewMainPath);
    		
            // myui is created even when the file is missing, because the fallback icon is placed
            // and handled through it.
            myui = new myUI(view1,context);
            if(f.isFile()){
        		myui.createUI(myUIParam.viewMainPath, 0, false,false);
        		// bindingEvent runs only after createUI has filled myui's arrays, so this order
        		// must be kept.
        		myui.tabShow();
                
                bindingEvent();
        		
        	}else{
        		//没有界面文件时只显示背景和右上角的按钮
        		view1.setBackgroundResource(R.drawable.guagua_bk0);
        		
        		ImageView image = new ImageView(mContext);
    			image.setImageResource(R.drawable.guagua_min0);
    			image.setId(3000);
    			view1.addView(image);
    			// Puts the 24x24 icon at x = viewWidth / pcToPhoneZoom - 24, y = 0. For example, a
    			// width of 600 with a zoom of 1.5 gives x = 376.
    			myui.setMyViewRect(image, (int)(viewWidth/myUIParam.pcToPhoneZoom) - 24, 0, 24, 24);
    			image.setOnClickListener(new myEventClick(myui));
        	}
        }
    }

    /**
     * Walks the parallel arrays viewType, viewPro and views by index and adds listeners by type
     * code. In most cases a listener is added only when the matching event-name string is
     * non-empty, so controls with no events get none. All listeners share myui, so they can find
     * the source view through it.
     */
    private void bindingEvent(){
		int n = myui.viewType.length;
		for(int i=0;i<n;i++){
			if(myui.viewType[i] == 1){//窗体
				mWindow = (myWindow)myui.viewPro[i];
				// Window sizes are stored unscaled and multiplied by pcToPhoneZoom. For example,
				// 400 x 1.5 gives 600. If there is more than one window entry, the last one sets
				// the size.
				viewWidth = (int)(mWindow.width * myUIParam.pcToPhoneZoom); 
                viewHeight = (int)(mWindow.height * myUIParam.pcToPhoneZoom);
				
                if(mWindow.downEvent.length() > 0 || mWindow.upEvent.length() > 0 || mWindow.moveEvent.length() > 0){
                	myui.views[i].setOnTouchListener(new myEventTouch(myui));
                }
			}else if(myui.viewType[i] == 2){//按钮
				myButton mbut = (myButton)myui.viewPro[i];
                if(mbut.clickEvent.length() > 0 ){
                	myui.views[i].setOnClickListener(new myEventClick(myui));
                }
                if(mbut.downEvent.length() > 0 || mbut.upEvent.length() > 0 || mbut.moveEvent.length() > 0){
                	myui.views[i].setOnTouchListener(new myEventTouch(myui));
                }
			}else if(myui.viewType[i] == 3){//单选按钮
				myRadio radio = (myRadio)myui.viewPro[i];
                // Radio buttons always get a click listener, whether or not they declare a click
                // event.
                myui.views[i].setOnClickListener(new myEventClick(myui));
                if(radio.downEvent.length() > 0 || radio.upEvent.length() > 0 || radio.moveEvent.length() > 0){
                	myui.views[i].setOnTouchListener(new myEventTouch(myui));
                }
			}else if(myui.viewType[i] == 4){//文本框
				EditText edit = (EditText)myui.views[i];
				myEdit medit = (myEdit)myui.viewPro[i];
                if(medit.getFocus.length() > 0 || medit.loseFocus.length() > 0){
                	edit.setOnFocusChangeListener(new myEventTextFocusChange(myui));
                }
                if(medit.textChangeEvent.length() > 0){
                	edit.addTextChangedListener(new myEventTextChange(myui,medit.id));
                }
			}else if(myui.viewType[i] == 5){//列表框
				ListView list = (ListView)myui.views[i];
				// List boxes and drop-down boxes always get their listeners, whatever events they
				// declare.
				list.setOnItemClickListener(new myEventListSelChange(myui));
				list.setOnScrollListener(new myEventListScroll(myui));
			}else if(myui.viewType[i] == 6){//容器
				myGroup mGroup = (myGroup)myui.viewPro[i];
				
				// Group events are attached to every entry in viewExs whose parent id in
				// viewExPIDs equals the group's id, scanning the first mViewExNum entries.
				for(int j=0;j<myui.mViewExNum;j++){
					if(myui.viewExPIDs[j] == mGroup.id){
						if(mGroup.clickEvent.length() > 0 ){
							myui.viewExs[j].setOnClickListener(new myEventClick(myui));
		                }
		                if(mGroup.downEvent.length() > 0 || mGroup.upEvent.length() > 0 || mGroup.moveEvent.length() > 0){
		                	myui.viewExs[j].setOnTouchListener(new myEventTouch(myui));
		                }
					}
				}
			}else if(myui.viewType[i] == 7){//标签
				myLabel label = (myLabel)myui.viewPro[i];
                if(label.clickEvent.length() > 0 ){
                	myui.views[i].setOnClickListener(new myEventClick(myui));
                }
                if(label.downEvent.length() > 0 || label.upEvent.length() > 0 || label.moveEvent.length() > 0){
                	myui.views[i].setOnTouchListener(new myEventTouch(myui));
                }
			}else if(myui.viewType[i] == 8){//复选框
				myCheck mcheck = (myCheck)myui.viewPro[i];
                if(mcheck.clickEvent.length() > 0 ){
                	myui.views[i].setOnClickListener(new myEventClick(myui));
                }
                if(mcheck.downEvent.length() > 0 || mcheck.upEvent.length() > 0 || mcheck.moveEvent.length() > 0){
                	myui.views[i].setOnTouchListener(new myEventTouch(myui));
                }
			}else if(myui.viewType[i] == 9){//图片
				myImage mimage = (myImage)myui.viewPro[i];
                if(mimage.downEvent.length() > 0 || mimage.upEvent.length() > 0 || mimage.moveEvent.length() > 0){
                	myui.views[i].setOnTouchListener(new myEventTouch(myui));
                }
                // Images with an id below 3005 get a click listener even when clickEvent is empty.
                if(mimage.clickEvent.length() > 0 || mimage.id < 3005 ){
					myui.views[i].setOnClickListener(new myEventClick(myui));
                }
			}else if(myui.viewType[i] == 10){//下拉框
				Spinner combo = (Spinner)myui.views[i];
                combo.setOnItemSelectedListener(new myEventComboSelChange(myui));
			}else if(myui.viewType[i] == 11){//选项卡
				myTab mTab = (myTab)myui.viewPro[i];
				
				// Each tab entry whose parent id matches this tab always gets a click listener.
				for(int j=0;j<myui.mViewExNum;j++){
					if(myui.viewExPIDs[j] == mTab.id){
						myui.viewExs[j].setOnClickListener(new myEventClick(myui));
		            }
				}
			}
		}
		
		
	}
    
    /**
     * The steps run in order: close popups with -1, show the big window again, end the script,
     * then reset the click state.
     */
    public void outRunStop() {//外部面板停止运行
    	popupImage.close(-1);
    	FloatingShow.showBigWindow();
    	runScript.runEnd();
    	myEventClick.setRunStop();
    }
    
    //外部面板暂停运行
    public void outRunPause(boolean isSendDataToServer) {
    	// Does nothing in mode 1, where myui is null.
    	if(myui!=null){
			myEventClick.outRunPause(myui,isSendDataToServer);
    	}
		
    }
    
    //外部面板继续运行
    public void outContinueRun(boolean isSend){
    	if(myui!=null){
    		myEventClick.outContinueRun(myui,isSend);
    	}
    }
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Mode 1 always redraws. The other mode redraws only while FloatingShow.mBigWindowShow is
    	// set.
    	if(Ones.MainfloatingShowType == 1){
    		FloatingShow.drawBigWindow1();
    	}else{
    		if(FloatingShow.mBigWindowShow){
        		FloatingShow.drawBigWindow();
        	}
    	}
    	
    }
    
    /**
     * Has no effect unless the panel is in mode 1 and interface1 exists.
     */
    public void setLandscapeLayout(int layoutWidth,int layoutHeight){
    	if(interface1 != null){
    		if(Ones.MainfloatingShowType == 1){
    			interface1.setLandscapeLayout(layoutWidth,layoutHeight);
    		}
    	}
    }
    
    public void setVerticalscreenLayout(int layoutWidth,int layoutHeight){
    	if(interface1 != null){
    		if(Ones.MainfloatingShowType == 1){
    			interface1.setVerticalscreenLayout(layoutWidth,layoutHeight);
    		}
    	}
    } 
    
    /**
     * Created with no Looper argument, so it is bound to the thread that builds this view. Each
     * message is turned into a myProperties for myui and applied on that thread.
     */
    public final Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
    		myProperties mpro = new myProperties(msg,myui,mContext);
    		mpro.setPro();
		}
	};
}
