/*
 * Static helpers that build AlertDialogs with the Holo light dialog theme and show them as overlay
 * windows of type Ones.floatingAlert with a transparent background. Each helper then resizes the
 * dialog through setDialogSize and returns it so the caller can dismiss it. The yes and yes/no
 * dialogs cannot be cancelled, so only their buttons end them; the custom-view dialog can be
 * cancelled. raido_list catches any failure while building or showing and returns null. close acts
 * only on the list-popup helper.
 */
package com.my.popuplayout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.zaldetec.Floating.FloatingShow;
import com.zaldetec.UI.myUIParam;

public class popup_yesno {

	/**
	 * Only close reads this; the dialog builders never set it.
	 */
	static  layout_list_yesno ll_yesno=null;
	static	TextView	mTv=null;
	static	View		mView=null;
	//=======================================================================================
	public static AlertDialog Yes(Context context,String title, String message,
			String Yes,DialogInterface.OnClickListener event_Yes){
		AlertDialog dialog=new AlertDialog.Builder(context,android.R.style.Theme_Holo_Light_Dialog)
								.setTitle(title)
								.setMessage(message)
								.setPositiveButton(Yes, event_Yes)
								.setCancelable(false)
								.create();
		// The window type must be set before show(); an overlay type added without overlay
		// permission makes show() throw.
		dialog.getWindow().setType(Ones.floatingAlert);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
		// Called after show() so that these sizes replace the ones the theme applied when the
		// window was added.
		setDialogSize(dialog,360,0);
		return dialog;
	}
	//=======================================================================================
	public static AlertDialog YesNo(Context context,String title, String message,
			String Yes,DialogInterface.OnClickListener yesClick,
			String No,DialogInterface.OnClickListener noClick){
		AlertDialog dialog=new AlertDialog.Builder(context,android.R.style.Theme_Holo_Light_Dialog)
								.setTitle(title)
								.setMessage(message)
								.setPositiveButton(Yes, yesClick)
								.setNegativeButton(No, noClick)
								.setCancelable(false)
								.create();
		dialog.getWindow().setType(Ones.floatingAlert);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
		setDialogSize(dialog,360,0);
		return dialog;
	}
	//=======================================================================================
	public static AlertDialog layout_Null(Context context,View textLayout){
		AlertDialog dialog=new AlertDialog.Builder(context,android.R.style.Theme_Holo_Light_Dialog)
				.setView(textLayout)
				.setCancelable(true)
				.create();
		dialog.getWindow().setType(Ones.floatingAlert);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
		setDialogSize(dialog,360,0);
		return dialog;
	}
	
	//=======================================================================================
	public static AlertDialog raido_list(Context context, String[] lists, int sel, 
										DialogInterface.OnClickListener listClick){
		try{
			AlertDialog dialog=new AlertDialog.Builder(context,android.R.style.Theme_Holo_Light_Dialog)
										.setSingleChoiceItems(lists, sel, listClick)
										.create();
			dialog.getWindow().setType(Ones.floatingAlert);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.show();
			setDialogSize(dialog,360,0);
			return dialog;
		}catch(Throwable e){
			System.out.println("=======悬浮窗权限没有开启=====");
		}
		return null;
	}
	//=======================================================================================
	public static void setDialogSize(AlertDialog dialog,int width,int height){
		// Screen size comes from FloatingShow's WindowManager, not from the dialog's own window.
		WindowManager  windowManager=FloatingShow.getWindowManager(dialog.getContext());
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		WindowManager.LayoutParams params =dialog.getWindow().getAttributes();
		
        // Sizes are scaled by pcToPhoneZoom. With 360 and a zoom of 2.0, the width is 720, and is
        // then capped at the screen width, so a 600-pixel screen gives 600.
        if(width >0) params.width = (int)(width*myUIParam.pcToPhoneZoom);
        if(params.width>screenWidth) params.width = screenWidth;
        if(height >0) params.height = (int)(height*myUIParam.pcToPhoneZoom);
        // Height 0 leaves the theme height but still caps it: a 1920 screen limits it to 1728.
        if(params.height>screenHeight*0.9) params.height = (int) (screenHeight*0.9);
        dialog.getWindow().setAttributes(params);
	}

	public static void close() {
		// Closes the floatingPopup only through ll_yesno; the AlertDialogs returned above are not
		// affected.
		if(ll_yesno!=null) ll_yesno.close();
	}

}
