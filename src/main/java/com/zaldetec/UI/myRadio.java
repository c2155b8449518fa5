/*
 * Describes a radio button and queries or changes radios on a form. Methods scan the form's
 * parallel arrays views, viewPro and viewType, treat entries with viewType 3 as a
 * myRadio/RadioButton pair, and match them by group or id. Queries read the widget's live checked
 * state, and SetCheck keeps each myRadio's sel in step with the widget it changes.
 */
package com.zaldetec.UI;

import android.widget.RadioButton;

public class myRadio extends myView
{	
	public boolean sel;
	public int group;
	
	public String clickEvent;										// 左键单击事件
	public String downEvent;										// 左键按下事件
	public String upEvent;											// 左键弹起事件
	public String moveEvent;										// 鼠标移动事件
	
	public void readParams(String sParamString,int formID)
	{
		super.readParams(sParamString,formID);
		
		// 1 计算文字对齐方式
		String sTemp0 = readParam(sParamString,"_对齐方式");			
		// textAlign is forced to 19 only when no alignment is given; otherwise the base class
		// value stays.
		if ( sTemp0.equals("") )
			textAlign = 19;							
	
		String csel = readParam(sParamString,"_目前选择项");			// 目前选择项
		String cg1  = readParam(sParamString,"_分组");				// 分组
	
		// Any value but exactly "0", including an empty string, counts as selected.
		if ( csel.equals("0") )
			sel = false;
		else
			sel = true;
		
		group = new Integer(cg1);		
		
		clickEvent = readParam(sParamString,"_左键单击事件");			// 左键单击事件
		downEvent = readParam(sParamString,"_左键按下事件");		// 左键按下事件
		moveEvent = readParam(sParamString,"_鼠标移动事件");			// 鼠标移动事件
		upEvent = readParam(sParamString,"_左键弹起事件");			// 左键弹起事件
	}
	
	public void setWindowText(RadioButton radio,String text)
	{
		radio.setText(text);
		// title mirrors the displayed text, which getGroupSelText returns.
		title = text;
	}
	
	public int getRadioGroup( int radioID )
	{		
		return 0;
	}	
	
	// 取已经选择的分组Radio按钮ID
	public int getGroupSelID(myUI form,int group)
	{
		// Returns the id of the first checked radio of the group in form order, or 0 when none is
		// checked.
		for( int i=0; i<form.views.length; i++ )
		{
			myView mviewPro = (myView)form.viewPro[i];
			if ( form.viewType[i]==3 )		// 单选框
			{
				myRadio mCheckBox = (myRadio)mviewPro;
				if ( mCheckBox.group==group )
				{
					RadioButton checkBox = (RadioButton)form.views[i];
					if (checkBox.isChecked() )
						return mCheckBox.id;
				}
			}
		}
		
		return 0;
	}	
	
	// 1 判断Radio选择
	public int GetCheck(myUI form)
	{
		// Finds this radio by its own id and reports 1 or 0 from the widget; an id absent from the
		// form also gives 0.
		for( int i=0; i<form.views.length; i++ )
		{
			myView mviewPro = (myView)form.viewPro[i];
			
			if ( form.viewType[i]==3 )		// 单选框
			{
				myRadio mCheckBox = (myRadio)mviewPro;
				if ( mCheckBox.id==id )
				{
					RadioButton checkBox = (RadioButton)form.views[i];
					if (checkBox.isChecked() )
						return 1;
					else
						return 0;
				}
			}
		}
		
		return 0;
	}	
	
	// 2 取已经选择的分组
	public String getGroupSelText(myUI form,int group)
	{
		// Same scan as getGroupSelID, but yields the title or an empty string.
		for( int i=0; i<form.views.length; i++ )
		{
			myView mviewPro = (myView)form.viewPro[i];
			if ( form.viewType[i]==3 )		// 单选框
			{
				myRadio mCheckBox = (myRadio)mviewPro;
				if ( mCheckBox.group==group )
				{
					RadioButton checkBox = (RadioButton)form.views[i];
					if (checkBox.isChecked() )
						return mCheckBox.title;
				}
			}
		}
		
		return "";
	}	
	
	// 3 设置选择Radio
	public void SetCheck(myUI form,int selGroup,int radioID,int sel)
	{	
		// With sel 1 the target is checked and every other radio in selGroup unchecked; with any
		// other sel only the target is unchecked. A radioID outside selGroup with sel 1 leaves the
		// whole group unchecked.
		for( int i=0; i<form.views.length; i++ )
		{
			myView mviewPro = (myView)form.viewPro[i];
			if ( form.viewType[i]==3 )		// 单选框
			{
				myRadio mCheckBox = (myRadio)mviewPro;
				if ( mCheckBox.group==selGroup)
				{
					RadioButton checkBox = (RadioButton)form.views[i];	
					
					if ( mCheckBox.id==radioID )
					{
						if ( sel==1 )
						{
							checkBox.setChecked(true);
							mCheckBox.sel = true;
						}
						else
						{
							checkBox.setChecked(false);
							mCheckBox.sel = false;
						}
					}
					else if ( sel==1 )
					{
						checkBox.setChecked( false );
						mCheckBox.sel = false;
					}
				}					
			}
		}
	}		
}
