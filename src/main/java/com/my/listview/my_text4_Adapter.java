/*
 * Backs a list view whose rows each show four texts, keeping two lists side by side: the inherited
 * dataList gets one empty string per row so it stays the same length as mList, which holds the
 * my_text4_item carrying each row's texts, colours and backgrounds. Callers add, insert, edit or
 * delete rows through methods that clamp the position, and getView copies the stored item's state
 * onto a reused holder each time a row is drawn. Both lists must change together, or positions in
 * them stop matching.
 */
package com.my.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.zaldetec.UI.myUIParam;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;

import java.util.ArrayList;

public class my_text4_Adapter extends myAdapter {
	
	/**
	 * One entry per row, in display order; index i here must match index i of dataList.
	 */
	private ArrayList<my_text4_item> mList = new ArrayList<my_text4_item>();
	
	/**
	 * 0 selects the guagua_items_text4 row layout in getView; any other value selects
	 * guagua_items_text5.
	 */
	private int mType =0;
	
	public my_text4_Adapter(Context context) {
		super(context, new String[0]);

		// Scales the inherited row height by screen density relative to 160, e.g. a height of 40
		// at 320 becomes 80.
		ItemHeight = (int)((float)ItemHeight*Ones.curScreenPPI/160);
		mContext = context;
		
		ItemSelColor = myUIParam.listSelItemColor;
	}
	
	public my_text4_Adapter(Context context, int type) {
		super(context, new String[0]);
		
		mType = type;
		
		ItemHeight = (int)((float)ItemHeight*Ones.curScreenPPI/160);
		mContext = context;
		
		ItemSelColor = myUIParam.listSelItemColor;
	}
	
	public void addItem(my_text4_item item) {
		dataList.add("");
		mList.add(item);
	}

	/**
	 * A position of -1 or one past the end appends, e.g. with 3 rows, position 7 becomes 3.
	 */
	public void insertItem(my_text4_item item, int position) {
		if (position == -1 || position > dataList.size()) {
			position = dataList.size();
		}
		dataList.add(position, "");
		mList.add(position, item);
	}

	
	/**
	 * An out-of-range position returns the last row, e.g. position 10 with 4 rows returns index 3.
	 */
	public my_text4_item getItem(int position) {
		if (position < 0 || position >= mList.size()) {
			position = mList.size()-1;
		}
		return mList.get(position);
	}
	
	/**
	 * Reads the text from the stored item's TextView; an empty list gives "" and an out-of-range
	 * position reads the last row, as in the other text getters.
	 */
	public String getItemText1(int position) {
		if (mList.size() < 1) {
			return"";
		}
		
		if (position < 0 || position >= mList.size()) {
			position = mList.size()-1;
		}
		return mList.get(position).textView1.getText().toString();
	}

	public String getItemText2(int position) {
		if (mList.size() < 1) {
			return"";
		}
		
		if (position < 0 || position >= mList.size()) {
			position = mList.size()-1;
		}
		return mList.get(position).textView2.getText().toString();
	}

	public String getItemText3(int position) {
		if (mList.size() < 1) {
			return"";
		}
		
		if (position < 0 || position >= mList.size()) {
			position = mList.size()-1;
		}
		return mList.get(position).textView3.getText().toString();
	}
	
	public String getItemText4(int position) {
		if (mList.size() < 1) {
			return"";
		}
		
		if (position < 0 || position >= mList.size()) {
			position = mList.size()-1;
		}
		return mList.get(position).textView4.getText().toString();
	}
	
	/**
	 * Changes only the stored item; the row on screen shows it when getView next copies this item
	 * onto a row view.
	 */
	public void setItemText2(int position, String text) {
		if (mList.size() < 1) {
			return;
		}
		if (position < 0 || position >= mList.size()) {
			position = mList.size()-1;
		}
		mList.get(position).textView2.setText(text);
	}

	public void setItemText3(int position, String text) {
		if (mList.size() < 1) {
			return;
		}
		if (position < 0 || position >= mList.size()) {
			position = mList.size()-1;
		}
		mList.get(position).textView3.setText(text);
	}

	/**
	 * Sets both the TextView colour and text1Color, because getView reapplies colour from the
	 * stored string, not from the TextView.
	 */
	public void setItemText1Color(int position, String rgbs) {
		if (mList.size() < 1) {
			return;
		}
		if (position < 0 || position >= mList.size()) {
			position = mList.size()-1;
		}
		mList.get(position).textView1.setTextColor(Util.getColor(rgbs));
		mList.get(position).text1Color = rgbs;
	}
	
	public void setItemText3Color(int position, String rgbs) {
		if (mList.size() < 1) {
			return;
		}
		if (position < 0 || position >= mList.size()) {
			position = mList.size()-1;
		}
		mList.get(position).textView3.setTextColor(Util.getColor(rgbs));
		mList.get(position).text3Color = rgbs;
	}
	
	/**
	 * Removes the same index from both lists to keep them aligned; an out-of-range position
	 * deletes the last row.
	 */
	public void delItem(int position) {
		if (mList.size() < 1) {
			return;
		}
		if (position < 0 || position >= mList.size()) {
			position = mList.size()-1;
		}
		dataList.remove(position);
		mList.remove(position);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		my_text4_item tmpItem;
		// A new row view gets its own holder item whose TextViews are looked up once and kept in
		// the view's tag, so reused views skip findViewById.
		if(convertView == null) {
			if (mType == 0) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.guagua_items_text4, null);
			}
			else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.guagua_items_text5, null);
			}
			tmpItem = new my_text4_item(mContext);
			tmpItem.textView1 = (TextView) convertView.findViewById(R.id.textView1);
			tmpItem.textView2 = (TextView) convertView.findViewById(R.id.textView2);
			tmpItem.textView3 = (TextView) convertView.findViewById(R.id.textView3);
			tmpItem.textView4 = (TextView) convertView.findViewById(R.id.textView4);
			convertView.setTag(tmpItem);
		}
		else
		{
			tmpItem = (my_text4_item)convertView.getTag();
		}
		// Every field is rewritten on each call because a reused view still shows whatever row it
		// was last bound to.
		tmpItem.textView1.setText(mList.get(position).textView1.getText().toString());
		tmpItem.textView2.setText(mList.get(position).textView2.getText().toString());
		tmpItem.textView3.setText(mList.get(position).textView3.getText().toString());
		tmpItem.textView4.setText(mList.get(position).textView4.getText().toString());
		// These helpers treat an empty string as the default and an RGB(...) string as a colour,
		// so stored specs come out the same on any row view.
		tmpItem.setBackground(tmpItem.textView1, mList.get(position).text1Back);
		tmpItem.setBackground(tmpItem.textView2, mList.get(position).text2Back);
		tmpItem.setBackground(tmpItem.textView3, mList.get(position).text3Back);
		tmpItem.setBackground(tmpItem.textView4, mList.get(position).text4Back);
		tmpItem.setTextColor(tmpItem.textView1, mList.get(position).text1Color);
		tmpItem.setTextColor(tmpItem.textView2, mList.get(position).text2Color);
		tmpItem.setTextColor(tmpItem.textView3, mList.get(position).text3Color);
		tmpItem.setTextColor(tmpItem.textView4, mList.get(position).text4Color);
		return convertView;
	}
}
