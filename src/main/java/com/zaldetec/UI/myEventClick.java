/*
 * Click handler shared by a myUI's views, plus the static script run state. onClick updates tab or
 * radio selection, then looks up the clicked view's click script and passes it to myEventRun with
 * the view id (the group's id for a piece of a group). The three static flags are always changed
 * together by setRunState, setRunStop and the out* methods. The out* methods also swap the button
 * images and assume views[2], [3] and [4] are the run, pause and stop ImageViews.
 */
package com.zaldetec.UI;

import android.view.View;
import android.widget.ImageView;

import com.zaldetec.Floating.FloatingShow;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;

public class myEventClick implements View.OnClickListener {
	private myUI mMyUI = null;
	private int mMyEventID = 0; // 当前触发事件的控件ID
	public static boolean mRunState = false;
	/**
	 * The initial state is paused and stopped, not running.
	 */
	public static boolean mPauseState = true;
	public static boolean mStopState = true;
	
	public myEventClick(myUI mm){
		mMyUI = mm;
	}
	
	/**
	 * FloatingShow.smallWindow must already exist. This also hides the big window and shows the
	 * small one.
	 */
	public static void setRunState(){
		mRunState = true;
		mPauseState = false;
		mStopState = false;
		FloatingShow.smallWindow.setRunState();
		
		FloatingShow.hideBigWindow();
		FloatingShow.showSmallWindow();
	}
	
	/**
	 * Unlike setRunState, this leaves the windows as they are.
	 */
	public static void setRunStop(){
		mRunState = false;
		mPauseState = false;
		mStopState = true;
		FloatingShow.smallWindow.setRunStop();
	}
	
	public void onClick(View v) {
		int buttonId = v.getId();
		System.out.println("点击id:"+buttonId);
		
		// This returns before the null check, so this id never reaches tab, radio or script
		// handling.
		if(buttonId == 3000){
			return;
		}
		if(this.mMyUI == null)return;
		if(this.mMyUI.isTabTitle(buttonId)){
			this.mMyUI.setTabSel(buttonId);
		}
		if(this.mMyUI.isRadio(buttonId)){
			this.mMyUI.setRadio(buttonId);
		}
		
		mMyEventID = buttonId;
		// An empty result means no script; the tab and radio updates above still apply.
		String cmd = this.getClickEvent(buttonId);
		if(cmd.length() > 0){
			myEventRun.run(cmd, mMyEventID);
			return;
		}
	}
	
	public static void outContinueRun(myUI mm,boolean rePlay){
		ImageView imgTun0 = (ImageView)(mm.views[2]);
		imgTun0.setImageResource(R.drawable.guagua_run3);
		mRunState = true;
		
		ImageView imgPause0 = (ImageView)(mm.views[3]);
		imgPause0.setImageResource(R.drawable.guagua_pause3);
		mPauseState = false;
		
		ImageView imgStop0 = (ImageView)(mm.views[4]);
		imgStop0.setImageResource(R.drawable.guagua_stop3);
		mStopState = false;
		
		// rePlay only picks between the restart and continue messages.
		if(rePlay)Util.toastMsg("脚本已重新运行!");
		else Util.toastMsg("脚本已继续运行!");
	}
	
	/**
	 * With isPause false, the images and flags change without a toast.
	 */
	public static void outRunPause(myUI mm,boolean isPause){
		ImageView imgTun0 = (ImageView)(mm.views[2]);
		imgTun0.setImageResource(R.drawable.guagua_run0);
		mRunState = false;
		
		ImageView imgPause0 = (ImageView)(mm.views[3]);
		imgPause0.setImageResource(R.drawable.guagua_pause0);
		mPauseState = true;
		
		ImageView imgStop0 = (ImageView)(mm.views[4]);
		imgStop0.setImageResource(R.drawable.guagua_stop3);
		mStopState = false;
		if(isPause)Util.toastMsg("脚本已暂停!");
	}
	
	public static void outRunStop(myUI mm){
		ImageView imgTun0 = (ImageView)(mm.views[2]);
		imgTun0.setImageResource(R.drawable.guagua_run0);
		mRunState = false;
		
		ImageView imgPause0 = (ImageView)(mm.views[3]);
		imgPause0.setImageResource(R.drawable.guagua_pause0);
		mPauseState = true;
		
		ImageView imgStop0 = (ImageView)(mm.views[4]);
		imgStop0.setImageResource(R.drawable.guagua_stop0);
		mStopState = true;
		
		FloatingShow.smallWindow.setRunStop();
		Util.toastMsg("脚本全部运行结束!");
	}
	
	/**
	 * The first pass matches a descriptor id and returns the click script for types 1, 2, 3, 7, 8
	 * and 9. Types 4 to 6 and unlisted types keep scanning.
	 */
	private String getClickEvent(int buttonId){
		for(int i=0;i<mMyUI.views.length;i++){
			myView mview = (myView)mMyUI.viewPro[i];
			if(mview == null)continue;
			
			if(mview.id == buttonId){
				if(mMyUI.viewType[i] == 1){
					myWindow mm = (myWindow)mMyUI.viewPro[i];
					return mm.clickEvent;
				}else if(mMyUI.viewType[i] == 2){
					myButton mm = (myButton)mMyUI.viewPro[i];
					return mm.clickEvent;
				}else if(mMyUI.viewType[i] == 3){
					myRadio mm = (myRadio)mMyUI.viewPro[i];
					return mm.clickEvent;
				}else if(mMyUI.viewType[i] == 4 || mMyUI.viewType[i] == 5 ||
						mMyUI.viewType[i] == 6){
					// these view types carry no click event of their own
				}else if(mMyUI.viewType[i] == 7){
					myLabel mm = (myLabel)mMyUI.viewPro[i];
					return mm.clickEvent;
				}else if(mMyUI.viewType[i] == 8){
					myCheck mm = (myCheck)mMyUI.viewPro[i];
					return mm.clickEvent;
				}else if(mMyUI.viewType[i] == 9){
					myImage mm = (myImage)mMyUI.viewPro[i];
					return mm.clickEvent;
				}
			}
		}
		// The second pass checks the extra ids. If viewExIDs[i] equals buttonId, viewExPIDs[i] is
		// a view's id and viewExTypes[i] is 6, that group's clickEvent is returned and its id is used.
		for(int i=0;i<mMyUI.mViewExNum;i++){
			if(mMyUI.viewExIDs[i] == buttonId){
				for(int j=0;j<mMyUI.views.length;j++){
					myView mview = (myView)mMyUI.viewPro[j];
					if(mview == null)continue;
					if(!(mMyUI.viewExPIDs[i] == mview.id))continue;
					if(!(mMyUI.viewExTypes[i] == 6))continue;
					myGroup mgroup = (myGroup)mMyUI.viewPro[j];
					mMyEventID = mgroup.id;
					return mgroup.clickEvent;
				}
			}
		}
		return "";
	}
}
