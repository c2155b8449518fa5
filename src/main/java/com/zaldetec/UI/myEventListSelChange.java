/*
 * Item-click listener for ListViews backed by myAdapter. It stores the clicked position in the
 * adapter, highlights the clicked row and resets the other attached rows. If the position differs
 * from the myList descriptor's sel, it calls myUI.changeListSel and runs the list's
 * selection-change script. selItemChange repaints rows and runs the script for a given position
 * without the change check.
 */
package com.zaldetec.UI;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.listview.myAdapter;

public class myEventListSelChange implements AdapterView.OnItemClickListener {
	private myUI mMyUI;
	
	public myEventListSelChange(myUI mm){
		mMyUI = mm;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView lview = (ListView)parent;
		myAdapter customAdapter = (myAdapter)lview.getAdapter();
		if(customAdapter == null)return;

		customAdapter.SetSelItem(position);
		
		
		// getChildAt returns null past the attached rows, so only rows on screen are repainted.
		for(int i=0;i<lview.getCount();i++){
			View vv = lview.getChildAt(i);
			if(vv == null)continue;
			
			// The clicked row is found by identity with the clicked view, not by index.
			if(vv == view){	
				
				// The change check runs before changeListSel, so it compares against the
				// previously recorded sel.
				if(this.mMyUI != null && isSelChange(parent,position)){
					this.mMyUI.changeListSel(parent,position);
					String sel = getSelChangeEvent(parent.getId());
					if(sel.length() > 0)myEventRun.run(sel, parent.getId());
				}
				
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
	 * position is compared with the child index, so position 3 highlights the fourth attached row.
	 * The script runs whether or not the selection changed, and the adapter's selected item and
	 * text colors are left alone.
	 */
	public void selItemChange(ListView parent, int position) {
		myAdapter customAdapter = (myAdapter)parent.getAdapter();
		for(int i=0;i<parent.getCount();i++){
			View vv = parent.getChildAt(i);
			if(vv == null)continue;
			
			if(i == position){	
				String sel = getSelChangeEvent(parent.getId());
				if(sel.length() > 0){
					myEventRun.run(sel, parent.getId());
				}
				
				vv.setBackgroundColor(customAdapter.GetItemSelColor());
			
			}else {
				vv.setBackgroundColor(customAdapter.GetItemBackColor());
			}
			
		}
	}

	/**
	 * mMyUI must be non-null. Returns true only for a registered type-5 view whose descriptor sel
	 * differs, and false for unregistered views.
	 */
	public boolean isSelChange(View vv,int sel){
		int mynum = mMyUI.viewType.length;
		for(int i=0;i<mynum;i++){
			// 5: list view
			if(mMyUI.viewType[i] == 5 && mMyUI.views[i] == vv){
				myList port = (myList)mMyUI.viewPro[i];
				if(port.sel != sel)return true;
				else return false;
			}
		}
		return false;
	}
	
	/**
	 * Returns the script name of the type-5 entry with this id, or "" if none matches.
	 */
	private String getSelChangeEvent(int listID){
		for(int i=0;i<mMyUI.views.length;i++){
			myView mview = (myView)mMyUI.viewPro[i];
			if(mview == null)continue;
			
			if(mview.id == listID && mMyUI.viewType[i] == 5){
				myList port = (myList)mMyUI.viewPro[i];
				return port.selChangeEvent;
			}
		}
		return "";
	}
}
