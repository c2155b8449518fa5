/*
 * Holds LinearLayout rows inside a vertical LinearLayout and keeps them in mList in the same
 * order, so an index picks the same row in both. addItem and delItem change both together.
 * SetSelItem records the chosen index and scrolls a caller's ScrollView to that row.
 */
package com.googlecode.fenbelix;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class my_LinearLayout_item
{	
	private LinearLayout mView = null;
	
	private int mSel = 0;//当前选择项ID
	
	private ArrayList<LinearLayout> mList; //存放界面控件集

	public my_LinearLayout_item(Context context)
	{
		mList = new ArrayList<LinearLayout>();
		mView = new LinearLayout(context);
		mView.setOrientation(LinearLayout.VERTICAL);//设置内部项排列方式 竖
		
	}
	
	public void addItem(LinearLayout item)
	{		
		mList.add(item);
		mView.addView(item);
	}
	
	public void delItem(ScrollView scrollview,int index)
	{
		System.out.println("-----:index=" + index + "," + mList.size());	
		
		// An index outside 0..size-1 is ignored, leaving both the view and the list unchanged.
		if(index >= 0 && index < mList.size()){
			mView.removeView(mList.get(index));
			mList.remove(index);
			
			scrollview.invalidate();
		}
	}
	
	public LinearLayout getItem(int index)
	{	
		return mList.get(index);
	}
	
	public void SetSelItem(ScrollView scrollview,int sel)
	{		
		int y = 0;
		//特别注意!!!这里在计算滑动时没有考虑项之间的间隔
		mSel = sel;
		for(int i = 0;i < mList.size();i++){			
			if(i == sel)
				break;
			// y is the sum of the heights of the rows before sel. Heights 40 and 50 with sel 2
			// give y = 90, and a sel past the end scrolls by the total height.
			y = y+mList.get(i).getHeight();			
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
