/*
 * Lets callers supply whole FrameLayout rows, each shown with guagua_items_framelayout inflated
 * into it. dataList holds only placeholder strings so the inherited getCount follows mList.
 * addItem, insertItem and delItem change both lists together.
 */
package com.my.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.Mimevex.Ones;
import com.zaldetec.child.R;

import java.util.ArrayList;

public class my_FrameLayout_Adapter extends myAdapter {

	private ArrayList<FrameLayout> mList;

	public my_FrameLayout_Adapter(Context context) {
		super(context, new String[0]);
		mList = new ArrayList<FrameLayout>();
		//将UI设计的高度转换为像素
		ItemHeight = (int)( (float)ItemHeight * Ones.curScreenPPI / 160);


		mContext = context;

		ItemSelColor = Color.rgb(100, 100, 200);
	}

	public void addItem(FrameLayout layout) {
		mList.add(layout);
		// The placeholder is the row count before adding, e.g. "3" for the fourth row, and it is
		// never displayed.
		dataList.add(dataList.size() + "");
	}

	public void insertItem(int index, FrameLayout layout) {
		// An index of -1 means append.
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
	public FrameLayout getItem(int nPos) {
		return mList.get(nPos);
	}

	public void setItem(int nPos, FrameLayout layout) {
		// Replaces only the layout; the placeholder in dataList stays.
		mList.set(nPos, layout);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (mList.size() > 0) {
			FrameLayout fl = mList.get(position);
			// With attachToRoot true, inflate returns fl itself, so the row view and its tag are
			// the caller's layout.
			if (fl.getTag() != fl)
				LayoutInflater.from(mContext).inflate(
						R.layout.guagua_items_framelayout, fl, true);
			convertView = fl;
			convertView.setTag(fl);
		}
		return convertView;

	}

}
