/*
 * Scroll listener that repaints the ListView rows now on screen so only the selected item shows
 * the selection colors. Each callback also bumps myScrollView.scroll. The selected index comes
 * from myUI.getListSel when a myUI was given, otherwise from the adapter.
 */
package com.zaldetec.UI;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.listview.myAdapter;
import com.my.listview.myScrollView;

public class myEventListScroll implements android.widget.AbsListView.OnScrollListener {
	private myUI mMyUI = null;
	
	public myEventListScroll(){
		
	}
	
	public myEventListScroll(myUI daihua){
		mMyUI = daihua;
	}

	/**
	 * view must be a ListView backed by a myAdapter, or the casts throw.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		myScrollView.scroll++;
		ListView lview = (ListView)view;
		myAdapter customAdapter = (myAdapter)lview.getAdapter();
		if(customAdapter == null)return;
		int seli = 0;
		if(this.mMyUI != null)seli = this.mMyUI.getListSel(view);
		else seli = customAdapter.GetSelItem();
		
		
		for(int i=0;i<visibleItemCount;i++){
			View vv = lview.getChildAt(i);
			if(vv == null)continue;
			
			// Child indexes are relative to the first visible item: with firstVisibleItem 10,
			// child 2 is item 12.
			if(i+firstVisibleItem == seli){	
				vv.setBackgroundColor(customAdapter.GetItemSelColor());
				if(!(customAdapter.GetSelItemTextColor() == customAdapter.GetItemTextColor())){
					if(vv instanceof TextView)((TextView)vv).setTextColor(customAdapter.GetSelItemTextColor());
				}
				continue;
			}
			vv.setBackgroundColor(customAdapter.GetItemBackColor());
			if(!(customAdapter.GetSelItemTextColor() == customAdapter.GetItemTextColor())){
				if(vv instanceof TextView)((TextView)vv).setTextColor(customAdapter.GetItemTextColor());
			}
		}
	}
	
	/**
	 * Scroll state changes are ignored.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {	
		
	}

}
