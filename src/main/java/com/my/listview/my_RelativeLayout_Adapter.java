/*
 * Works like the FrameLayout adapter but with caller-built RelativeLayout rows, each shown with
 * guagua_items_framelayout inflated into it. dataList holds only placeholder strings so the
 * inherited getCount tracks mList, and addItem, insertItem and delItem change both lists together.
 */
package com.my.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.Mimevex.Ones;
import com.zaldetec.child.R;

import java.util.ArrayList;

public class my_RelativeLayout_Adapter extends myAdapter{

	private ArrayList<RelativeLayout> mList;

	public my_RelativeLayout_Adapter(Context context) {
		super(context, new String[0]);
		mList = new ArrayList<RelativeLayout>();
		//将UI设计的高度转换为像素
		ItemHeight = (int)( (float)ItemHeight * Ones.curScreenPPI / 160);
		
		mContext = context;
		
		ItemSelColor = Color.rgb(100, 100, 200) ;
	}
	
	public void addItem(RelativeLayout layout) {  
        mList.add(layout);  
        // The placeholder is the row count before adding, e.g. "0" for the first row.
        dataList.add(dataList.size() + "");
    } 
	
	public void insertItem(int index, RelativeLayout layout) {
		// An index of -1 appends at the end.
		if (index == -1)
			index = dataList.size();
		mList.add(index, layout);  
        dataList.add(index, dataList.size() + "");
    } 
	
	
	@Override
	public void delItem(int nPos) {
		if (nPos < mList.size()) {
			mList.remove(nPos);
			dataList.remove(nPos);
		}
	}

	@Override
	public RelativeLayout getItem(int nPos) {
		return mList.get(nPos);
	}
	
	public void setItem(int nPos, RelativeLayout layout) {
		// Swaps only the layout; dataList keeps its placeholder.
		mList.set(nPos, layout);
	} 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mList.size() > 0) {
			RelativeLayout vg = mList.get(position);
			// With attachToRoot true, inflate returns vg itself, so the caller's RelativeLayout
			// becomes the row view and its own tag.
			if (vg.getTag() != vg) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.guagua_items_framelayout, vg, true);
				convertView.setTag(vg);
			}
			convertView = vg;
		}
		return convertView;
	}
}
