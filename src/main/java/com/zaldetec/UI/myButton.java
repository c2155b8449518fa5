/*
 * Button descriptor built on myView: readParams adds the four mouse event plugin names of a
 * "_按钮" line, and setWindowText changes the caption of the live Button.
 */
package com.zaldetec.UI;

import android.widget.Button;

public class myButton extends myView {
	public String clickEvent;   //左键单击事件
	public String downEvent;    //左键按下事件
	public String moveEvent;    //鼠标移动事件
	public String upEvent;      //左键弹起事件
	
	@Override
	public void readParams(String params,int FormID){
		super.readParams(params,FormID);
		
		clickEvent = readParam(params,myUI.event_click); //左键单击事件
		downEvent = readParam(params,myUI.event_down); //左键按下事件
		moveEvent = readParam(params,myUI.event_move); //鼠标移动事件
		upEvent = readParam(params,myUI.event_up); //左键弹起事件
	}
	
	//设置按钮标题
	public void setWindowText(Button but,String text){
		but.setText(text);
		title = text;
	}
}
