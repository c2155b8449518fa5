/*
 * Edit box descriptor built on myView: readParams adds the hint text, the border and bottom line
 * colours and the focus and text-change event plugin names of a "_文本框" line; the text itself is
 * the base "_内容". setWindowText changes the text of the live EditText.
 */
package com.zaldetec.UI;

import android.widget.EditText;

public class myEdit extends myView {
	public String initText;        //初始文字(灰色提示)
	public String rectColor;       //边框色
	public String bottomColor;     //底部线条色
	
	public String getFocus;        //获得焦点事件
	public String loseFocus;       //失去焦点事件
	public String textChangeEvent; //文本改变事件
	
	@Override
	public void readParams(String params,int FormID){
		super.readParams(params,FormID);
		
		initText = readParam(params,myUI.proex_edit_init_text); //初始文字
		rectColor = readParam(params,myUI.proex_combo_rect_color); //边框色
		bottomColor = readParam(params,myUI.proex_edit_bottom_color); //底部线条色
		
		getFocus = readParam(params,myUI.event_get_focus); //获得焦点
		loseFocus = readParam(params,myUI.event_lose_focus); //失去焦点
		textChangeEvent = readParam(params,myUI.event_text_change); //文本改变事件
	}
	
	//设置编辑框文字
	public void setWindowText(EditText edit,String text){
		edit.setText(text);
		title = text;
	}
}
