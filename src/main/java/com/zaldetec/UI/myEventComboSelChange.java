/*
 * Spinner selection listener. On each selection it records the index in the myAdapter and recolors
 * the chosen row. If the index differs from the myCombo descriptor's sel, it reports the change to
 * myUI and runs the combo's selection-change script.
 */
package com.zaldetec.UI;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.my.listview.myAdapter;

public class myEventComboSelChange implements AdapterView.OnItemSelectedListener {
	private myUI mMyUI = null;
	
	public myEventComboSelChange(myUI mm){
		mMyUI = mm;
	}
	
	public void onItemSelected(AdapterView<?> adapter, View v, int arg2,long arg3) {
		myAdapter customAdapter = (myAdapter)adapter.getAdapter();
		// A null adapter or row view exits before any state changes.
		if(customAdapter == null || v == null)return;
		
		customAdapter.SetSelItem(arg2);
		// A selection color of 0 counts as unset and leaves the background as it is.
		if(customAdapter.GetItemSelColor() != 0)v.setBackgroundColor(customAdapter.GetItemSelColor());
		adapter.setSelection(arg2);
		
		// Text is recolored only when the selected and normal text colors differ.
		if(!(customAdapter.GetSelItemTextColor() == customAdapter.GetItemTextColor())){
			if(v instanceof TextView)((TextView)v).setTextColor(customAdapter.GetSelItemTextColor());
		}
		
		// Checked before changeComboSel is called, so the comparison uses the state recorded
		// before this selection.
		boolean bisChg = isSelChange(adapter,arg2);
		if(bisChg){
			if(this.mMyUI != null){
				mMyUI.changeComboSel(adapter,arg2);
				String sel = getSelChangeEvent(adapter.getId());
				if(sel.length() > 0)myEventRun.run(sel, adapter.getId());
			}
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {}
	
	/**
	 * Returns false when vv is not a registered type-10 view. Without a myUI, vv must be a Spinner
	 * and is compared against its adapter's stored selection.
	 */
	public boolean isSelChange(View vv,int sel){
		if(this.mMyUI == null){
			Spinner list = (Spinner)vv;
			myAdapter customAdapter = (myAdapter)list.getAdapter();
			if(customAdapter == null)return false;
			else if(sel != customAdapter.GetSelItem())return true;
			else return false;
		}
		
		int mynum = mMyUI.viewType.length;
		for(int i=0;i<mynum;i++){
			// 10: combo box
			if(this.mMyUI.viewType[i] == 10 && this.mMyUI.views[i] == vv){
				myCombo port = (myCombo)this.mMyUI.viewPro[i];
				if(port.sel != sel)return true;
				else return false;
			}
		}
		return false;
	}
	
	/**
	 * Returns the script name of the type-10 entry with this id, or "" when there is none or no
	 * myUI.
	 */
	private String getSelChangeEvent(int listID){
		if(mMyUI == null){
			return "";
		}
		
		for(int i=0;i<mMyUI.views.length;i++){
			myView mview = (myView)mMyUI.viewPro[i];
			if(mview == null)continue;
			
			if(mview.id == listID && mMyUI.viewType[i] == 10){
				myCombo port = (myCombo)mMyUI.viewPro[i];
				return port.selChangeEvent;
			}
		}
		return "";
	}

}
