/*
 * Label descriptor built on myView: readParams adds the four mouse event plugin names of a "_标签"
 * line, and setWindowText changes the text of the live TextView.
 */
package com.zaldetec.UI;

import android.widget.TextView;

public class myLabel extends myView {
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
	
	//设置标签文字
	public void setWindowText(TextView lab,String text){
		lab.setText(text);
		title = text;
	}
}
