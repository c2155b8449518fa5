/*
 * Holds a list control's state parsed from the parameter string: item count, selected index, item
 * texts, row height, item colors, the selected font color and the selection-change event name, all
 * filled by readParams after the base class.
 */
package com.zaldetec.UI;

import com.config.configImage;
import com.zaldetec.Util.Util;

public class myList extends myView
{
	public int count;					// 总个数
	public int sel;						// 选择项
	
	public String[] items = null;		// 可选择项
	public String selChangeEvent;		// 选择改变事件
	public String noSelItemColor="";	// 未选择项颜色RGB(255,0,0)或文件名称
	public String selItemColor;			// 选择项颜色RGB(255,0,0)或文件名称
	public String selFontColor = "";	// 选择字体颜色

	public int itemHeight;				// 列表项高度
	
	public void readParams(String sParamString,int formID)
	{
		super.readParams(sParamString,formID);

		String ccount = readParam(sParamString,"_总个数");			// 总选项数
		String csel   = readParam(sParamString,"_目前选择项");		// 目前选择项
		
		// count and sel are parsed without a Util.isAllNum check, so both keys must hold decimal
		// integers or NumberFormatException is thrown.
		this.count    = new Integer(ccount);
		this.sel      = new Integer(csel);     
		
		// 1 添加List
		items = new String[count];
		// Keys count from 1 while the array starts at 0, so count 3 reads _第1行.._第3行 into
		// items[0..2].
		for( int row=1; row<=count; row++ )
		{
			String s = readParam(sParamString,"_第"+row+"行");
			items[row-1] = s;
		}	
		
		String height = readParam(sParamString,"_列表项高度");		// 列表项高度

		// A missing or non-numeric height leaves itemHeight at 0.
		if ( Util.isAllNum(height)==true )
			itemHeight = new Integer(height);
		else 
			itemHeight = 0;
		
		selItemColor   = readParam(sParamString,"_选择项颜色");// 选择项
		noSelItemColor = readParam(sParamString,"_未选择项颜色");// 未选择项颜色RGB(255,0,0)或文件名称		
		selChangeEvent = readParam(sParamString,"_选择改变事件");// 选择改变事件
		selFontColor = configImage.readParam(sParamString,"_选择字体色");		// 选择字体颜色
	}	
}
