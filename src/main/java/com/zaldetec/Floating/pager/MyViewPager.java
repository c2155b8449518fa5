/*
 * Builds a numbered indicator strip and previous/next arrows for the ViewPager inside the given
 * layout, with one indicator per page view. Clicking an indicator or an arrow only moves the
 * pager. The owner must call pagerChange with the new page index, for example from a page-change
 * listener, to update the highlighting and arrow visibility. The page list is read once at
 * construction, so the number of indicators stays fixed.
 */
package com.zaldetec.Floating.pager;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetec.UI.myUIParam;
import com.zaldetec.child.R;

import java.util.ArrayList;

public class MyViewPager {
	private ArrayList<View> pageViews;
	private TextView[] pagenoViews = null;
	private RelativeLayout mViewMain = null;
	private LinearLayout mViewPoints = null;
	private ViewPager mViewPager = null;
	private TextView lastPager = null;
	private TextView nextPager = null;
	
	
	public MyViewPager(RelativeLayout vv,ArrayList<View> va){
		pageViews = va;
		mViewMain = vv;
		initView(vv);
	}
	
	private void initView(View vv) {
		// Sized from the page list; an empty list gives no indicators and leaves pagerChange
		// unable to index anything.
		pagenoViews = new TextView[pageViews.size()];
		mViewPoints = (LinearLayout)vv.findViewById(R.id.layout1);
		mViewPager = (ViewPager)vv.findViewById(R.id.viewPager);
		lastPager = (TextView)vv.findViewById(R.id.textView1);
		nextPager = (TextView)vv.findViewById(R.id.textView2);
		
		lastPager.setOnClickListener(new textClick1());
		nextPager.setOnClickListener(new textClick2());
		
		// The pager starts on page 0, so previous is hidden; with a single page, next is hidden
		// too.
		lastPager.setVisibility(View.GONE);
		if(pageViews.size() == 1)nextPager.setVisibility(View.GONE);
		for (int i = 0; i < pageViews.size(); i++) {
			TextView show = new TextView(vv.getContext());
			// The indicator side is 20 scaled by pcToPhoneZoom, e.g. zoom 1.5 gives 30 px squares
			// and (int)1.5 = 1 px side margins.
			LinearLayout.LayoutParams rr = new LinearLayout.LayoutParams((int)(myUIParam.pcToPhoneZoom * 20),(int)(myUIParam.pcToPhoneZoom * 20));
			rr.setMargins((int)(1*myUIParam.pcToPhoneZoom), 0, (int)(1*myUIParam.pcToPhoneZoom), 0);
			show.setLayoutParams(rr);
			show.setText(i+1+"");
			show.setTextColor(Color.rgb(0, 0, 0));
			show.setGravity(Gravity.CENTER);
			// The tag holds the zero-based page index that pagenoClick reads back as an Integer,
			// while the text shows index+1.
			show.setTag(i);
			show.setOnClickListener(new pagenoClick());
			pagenoViews[i] = show;
			
			if (i == 0) {
				pagenoViews[i].setBackgroundResource(R.drawable.guagua_dot_sel);
			} else {
				pagenoViews[i].setBackgroundResource(R.drawable.guagua_dot_no);
			}
			
			mViewPoints.addView(pagenoViews[i]);
		}
		
	}
	
	
	private final class pagenoClick implements View.OnClickListener {
		public void onClick(View v) {
			mViewPager.setCurrentItem((Integer)v.getTag());
		}
	}
	
	
	private final class textClick1 implements View.OnClickListener {
		public void onClick(View v) {
			// Previous is hidden on page 0, so in normal use this never asks for page -1.
			mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
		}
	}
	
	private final class textClick2 implements View.OnClickListener {
		public void onClick(View v) {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
		}
	}
	
	
	/**
	 * arg0 must be a valid page index, or the array access throws. Each pass marks arg0 selected
	 * and dims every other dot.
	 */
	public void pagerChange(int arg0) {
		for (int i = 0; i < pagenoViews.length; i++) {
			pagenoViews[arg0].setBackgroundResource(R.drawable.guagua_dot_sel);
			if (arg0 != i) {
				pagenoViews[i].setBackgroundResource(R.drawable.guagua_dot_no);
			}
		}
		// With 3 pages: index 0 hides previous, index 2 hides next, and index 1 shows both.
		if(arg0 == 0){
			lastPager.setVisibility(View.GONE);
			nextPager.setVisibility(View.VISIBLE);
			// With one page, index 0 is also the last page, so next must be hidden again.
			if(pageViews.size() == 1)nextPager.setVisibility(View.GONE);
		}else if(arg0 == (pagenoViews.length-1)){
			lastPager.setVisibility(View.VISIBLE);
			nextPager.setVisibility(View.GONE);
		}else{
			lastPager.setVisibility(View.VISIBLE);
			nextPager.setVisibility(View.VISIBLE);
		}
		
		
	}
}
