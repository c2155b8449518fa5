/*
 * Check box descriptor built on myView. readParams fills the alignment, initial state and event
 * script names from the parameter string. GetCheck and SetCheck find the live CheckBox by scanning
 * myUI's parallel arrays views, viewPro and viewType for type-8 entries with a matching id.
 */
package com.zaldetec.UI;

import android.widget.CheckBox;

public class myCheck extends myView {
	public boolean sel;
	
	public String clickEvent;
	public String downEvent;
	public String moveEvent;
	public String upEvent;
	
	
	@Override
	public void readParams(String param,int fID){
		super.readParams(param, fID);
		
		String align = readParam(param,"_对齐方式");
		if(align.equals(""))this.textAlign = 19;
		
		String csel = readParam(param,"_目前选择项");
		// Only "0" means unchecked; any other text, including an empty one, starts checked.
		if(csel.equals("0"))this.sel = false;
		else this.sel = true;
		
		this.clickEvent = readParam(param,"_左键单击事件");
		this.downEvent = readParam(param,"_左键按下事件");
		this.moveEvent = readParam(param,"_鼠标移动事件");
		this.upEvent = readParam(param,"_左键弹起事件");
	}
	
	
	public void setWindowText(CheckBox cb,String wtext){
		cb.setText(wtext);
		this.title = wtext;
	}
	
	
	/**
	 * Returns 1 if checked, and 0 if unchecked or if no type-8 entry carries this id.
	 */
	public int GetCheck(myUI mm){
		for(int i=0;i<mm.views.length;i++){
			myView mview = (myView)mm.viewPro[i];
			
			// 8: check box
			if(mm.viewType[i] == 8){
				myCheck mcheck = (myCheck)mview;
				if(mcheck.id == this.id){
					CheckBox check = (CheckBox)mm.views[i];
					if(check.isChecked())return 1;
					else return 0;
				}
			}
				
		}
		return 0;
	}
	
	
	/**
	 * Only value 1 checks the box; any other value unchecks it. Both the widget and the
	 * descriptor's sel change together, so GetCheck and sel stay in step. Every matching entry is
	 * updated, with no early exit.
	 */
	public void SetCheck(myUI mm,int radioID,int value){
		for(int i=0;i<mm.views.length;i++){
			myView mview = (myView)mm.viewPro[i];
			
			if(mm.viewType[i] == 8){
				myCheck mcheck = (myCheck)mview;
				if(mcheck.id == radioID){
					CheckBox check = (CheckBox)mm.views[i];
					if(value == 1) {
						check.setChecked(true);
						mcheck.sel = true;
					}
					else {
						check.setChecked(false);
						mcheck.sel = false;
					}
				}
			}
				
		}
		
	}
	
}
