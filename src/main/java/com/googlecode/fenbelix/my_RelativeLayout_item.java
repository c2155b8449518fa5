/*
 * Holds RelativeLayout rows inside a vertical LinearLayout, kept in mList in the same order, and
 * scrolls a caller's ScrollView to a chosen row. Rows can be added but not removed.
 */
package com.googlecode.fenbelix;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class my_RelativeLayout_item
{	
	private LinearLayout mView = null;
	
	private int mSel = 0; //当前选择项ID
	
	private ArrayList<RelativeLayout> mList; //存放界面控件集

	public my_RelativeLayout_item(Context context)
	{
		mList = new ArrayList<RelativeLayout>();
		mView = new LinearLayout(context);
		mView.setOrientation(LinearLayout.VERTICAL);//设置内部项排列方式 竖
		
	}
	
	public void addItem(RelativeLayout item)
	{		
		mList.add(item);
		mView.addView(item);
	}
	
	public RelativeLayout getItem(int index)
	{	
		return mList.get(index);
	}
	
	public void SetSelItem(ScrollView scrollview, int sel)
	{
		int y = 0;
		mSel = sel;
		//特别注意!!!这里在计算滑动时没有考虑项之间的间隔
		for(int i = 0;i < mList.size();i++){
			
			if(i==sel)
				break;
			// The scroll offset is the sum of the heights of the rows before sel, so 30 + 30 gives
			// 60 for sel 2. Heights read as 0 until the rows are laid out.
			y=y+mList.get(i).getHeight();		
		}	
		scrollview.scrollTo(0,y);//快速滚动
	}
	
	public int GetSelItem()
	{
		return mSel;
	}
	
	public int getCount()
	{
		return mList.size();
	}
	
	public LinearLayout getView()
	{
		return mView;
	}

	
}
