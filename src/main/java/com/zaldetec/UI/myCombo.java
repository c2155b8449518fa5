/*
 * Combo box descriptor parsed from the shared parameter string: item count, current selection,
 * item texts, item height, colors and the selection-change script name.
 */
package com.zaldetec.UI;

import com.config.configImage;
import com.zaldetec.Util.Util;

public class myCombo extends myView {
	public String[] items;
	public int count;
	public int sel;
	public int itemHeight;
	
	public String selItemColor;
	public String noSelItemColor = "";
	public String rectColor = "";
	public String selFontColor = "";
	public String comboColor = "";
	
	public String selChangeEvent;
	
	
	@Override
	public void readParams(String param,int fID){
		super.readParams(param, fID);
		
		String countNum = readParam(param,"_总个数");
		String selNum = readParam(param,"_目前选择项");
		// new Integer throws NumberFormatException when the count or selection text is empty or
		// not numeric.
		this.count = new Integer(countNum);
		this.sel = new Integer(selNum);
		
		// With a count of 0, items stays null.
		if(this.count > 0){
			this.items = new String[this.count];
			// Parameter keys are 1-based: a count of 3 reads "_第1行" to "_第3行" into items[0] to
			// items[2].
			for(int i=1;i<=this.count;i++)this.items[i-1] = readParam(param,"_第"+i+"行");
		}
		
		String heightValue = readParam(param,"_列表项高度");
		// A non-numeric height gives 0.
		if(Util.isAllNum(heightValue))this.itemHeight = new Integer(heightValue);
		else this.itemHeight = 0;
		
		this.selItemColor = readParam(param,"_选择项颜色");
		this.noSelItemColor = readParam(param,"_未选择项颜色");
		
		this.selChangeEvent = readParam(param,"_选择改变事件");
		
		this.comboColor = configImage.readParam(param,"_右侧三角色");
		this.rectColor = configImage.readParam(param,"_边框色");
		this.selFontColor = configImage.readParam(param,"_选择字体色");
	}
	
}
