/*
 * Shows a single-choice list in which each row is the guagua_items_right_radio layout, with a
 * title and an image that marks the row equal to sel as chosen. addItem and delItem change mList
 * and the inherited dataList together, so getCount, which counts dataList, matches the rows
 * getView can draw. getView reuses rows through the view tag. Callers use refreshView after
 * changing items or sel so the images redraw.
 */
package com.my.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.zaldetec.child.R;

import java.util.ArrayList;

/**
 * 单项选择
 */
public class my_Adapter_Radio extends myAdapter {
	private ArrayList<my_radio_item> mList = new ArrayList<my_radio_item>();

	public my_Adapter_Radio(Context context) {
		// The empty array gives this adapter its own fresh dataList to append to.
		super(context, new String[0]);
		//将UI设计的高度转换为像素
		ItemHeight = (int)( (float)ItemHeight * Ones.curScreenPPI / 160);
		
		mContext = context;
		ItemSelColor = Color.rgb(100, 100, 200) ;
	}

	private void addItem(my_radio_item radioItem) {
		mList.add(radioItem);
	}

	public void addItem(String str) {
		my_radio_item newItem = new my_radio_item(mContext);
		newItem.createItem(str);
		addItem(newItem);
		dataList.add(str);
	}

	public void refreshView() {
		this.notifyDataSetChanged();
	}

	@Override
	public void delItem(int nPos) {
		// Positions at or past the end leave both lists unchanged.
		if (nPos < mList.size()) {
			mList.remove(nPos);
			dataList.remove(nPos);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		my_radio_item holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.guagua_items_right_radio, null);
			holder = new my_radio_item(mContext);
			holder.textView1 = (TextView) convertView.findViewById(R.id.title);
			holder.radioView1 = (ImageView) convertView.findViewById(R.id.image);
			// The holder keeps the found title and image views, so a reused row skips
			// findViewById.
			convertView.setTag(holder);
		} else {
			holder = (my_radio_item) convertView.getTag();
		}
		// The title comes from the TextView built in createItem, not from dataList, so setItemText
		// does not change what this row shows.
		holder.textView1.setText(mList.get(position).textView1.getText().toString());

		if (position == sel) {
			holder.radioView1.setBackgroundResource(R.drawable.guagua_radio_true2);			
		} else {
			holder.radioView1.setBackgroundResource(R.drawable.guagua_radio_false2);
		}

		return convertView;
	}

	class my_radio_item {
		TextView textView1 = null;
		ImageView radioView1 = null;
		Context mContext = null;
		static final int mytvid1 = 1;
		static final int mytvid2 = 2;

		public my_radio_item(Context context) {
			this.mContext = context;
		}

		// 动态创建item view
		public void createItem(String name) {
			// These views only carry the title text and are never placed in a list row.
			textView1 = new TextView(mContext);
			textView1.setText(name);
			textView1.setId(mytvid1);
			radioView1 = new ImageView(mContext);
			radioView1.setBackgroundResource(R.drawable.guagua_radio_false2);
			radioView1.setId(mytvid2);			
		}

	}

}
