/*
 * Builds the content of a yes/no popup in three forms and hands it to floatingPopup for display.
 * The forms are a single-choice list of strings, one RelativeLayout wrapped as a list item, and
 * any view placed in a scroll frame. All three share bindingEvent for the title, the yes and no
 * buttons and the optional help button. mListLayout keeps the last shown layout so that the title
 * and list getters and setters can reach it. close and the default buttons close the shared
 * floatingPopup window, not just this instance.
 */
package com.my.popuplayout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.listview.myScrollView;
import com.my.listview.my_Adapter_Radio;
import com.my.listview.my_RelativeLayout_Adapter;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;

public class layout_list_yesno {
	/**
	 * Null until a show call, so the setters and getters below do nothing or return null before
	 * then.
	 */
	public View		mListLayout			=null;
	
	public View show(Context context,String title,String[] lists,
						String yesTitle,View.OnClickListener yesClick,
						String noTitle,View.OnClickListener noClick,
						View.OnClickListener helpClick){
		mListLayout = LayoutInflater.from(context).inflate(R.layout.guagua_popup_list_yesno, null);
		layout_corner.setCornerRadius(mListLayout,5);

		ListView list=(ListView)mListLayout.findViewById(R.id.list);
    	my_Adapter_Radio adapter = new my_Adapter_Radio(context);
    	// Rows are 36dp high; the popup height below allows 40dp per row plus 125dp for the title
    	// and buttons.
    	adapter.SetItemHeightPx(Util.dp2px(context,36));
    	adapter.SetItemBackColor("RGB(255,255,255)");
    	adapter.SetItemTextSize(18);
    	adapter.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    	adapter.setPadding(10, 0, 0, 0);
    	for(int i=0 ; i<lists.length ; i++) adapter.addItem(lists[i]);
    	list.setAdapter(adapter);
    	// The scroll and click listeners cast the adapter to my_Adapter_Radio, which holds only
    	// for this overload.
    	list.setOnScrollListener(new eventListScroll());
        list.setOnItemClickListener(new eventListSelChange());
        bindingEvent(context,title,yesTitle,yesClick,
				noTitle,noClick,helpClick);
        // Five items give 5*40+125 = 325dp of height at 360dp width; floatingPopup then caps both
        // to the screen fractions.
        floatingPopup.createPopupViewWindow(mListLayout,Util.dp2px(context,360),
        		Util.dp2px(context, adapter.getCount()*40+125));
        return mListLayout;
	}
	/**
	 * Width and height are in dp and are converted here; 0 lets floatingPopup choose the size.
	 */
	public View show(Context context,String title,View layout,
					String yesTitle,View.OnClickListener yesClick,
					String noTitle,View.OnClickListener noClick,
					View.OnClickListener helpClick,int width,int height){
    	mListLayout = LayoutInflater.from(context).inflate(R.layout.guagua_popup_list_yesno, null);
    	layout_corner.setCornerRadius(mListLayout,5);
    	ListView list=(ListView)mListLayout.findViewById(R.id.list);
    	
		my_RelativeLayout_Adapter adapter = new my_RelativeLayout_Adapter(context);
		// The layout must be a RelativeLayout, or the cast throws ClassCastException.
		adapter.addItem((RelativeLayout) layout);
		adapter.SetItemSelColor("RGB(213,213,213)");
		list.setAdapter(adapter);
		
		bindingEvent(context,title,yesTitle,yesClick,
				noTitle,noClick,helpClick);
		
		floatingPopup.createPopupViewWindow(mListLayout,Util.dp2px(context,width),Util.dp2px(context,height));
    	return mListLayout;
	}
	public View show(Context context,String title,View layout,
						String yesTitle,View.OnClickListener yesClick,
						String noTitle,View.OnClickListener noClick){
		// Uses a different layout with a scroll view, and passes no help listener.
		mListLayout = LayoutInflater.from(context).inflate(R.layout.guagua_popup_ocr_yesno, null);
	    layout_corner.setCornerRadius(mListLayout,5);

		myScrollView ll = (myScrollView) mListLayout.findViewById(R.id.list);   
		FrameLayout mDiyView = (FrameLayout) ll.findViewById(R.id.list_frame_layout);
		// The layout must not already have a parent, because Android's addView throws
		// IllegalStateException for a view that still has one.
		mDiyView.addView(layout);
		mDiyView.setBackgroundColor(Color.rgb(255, 255, 255));

		bindingEvent(context,title,yesTitle,yesClick,noTitle,noClick,null);
		
		floatingPopup.createPopupViewWindow(mListLayout,Util.dp2px(context,360),Util.dp2px(context,360));
        return mListLayout;
	}
	/**
	 * Closes whatever floatingPopup is showing, which may be a popup opened by other code.
	 */
	public void close(){
		floatingPopup.close();
	}
	// ===========================================================
	public void setTitleFontColor(int color){
		if(mListLayout==null) return ;
		
		TextView tv_title = (TextView)mListLayout.findViewById(R.id.title);
		if(tv_title!=null) tv_title.setTextColor(color);
	}
	public void setTitle(String title){
		if(mListLayout==null) return ;
		
		TextView tv_title = (TextView)mListLayout.findViewById(R.id.title);
		if(tv_title!=null) tv_title.setText(title);
	}
	public TextView getTitleView(){
		if(mListLayout==null) return null;

		TextView tv_title = (TextView)mListLayout.findViewById(R.id.title);
		return tv_title;
	}
	public ListView getListView(){
		if(mListLayout==null) return null;
		
		ListView list=(ListView)mListLayout.findViewById(R.id.list);
        return list;
	}
	
	
	private void bindingEvent(Context context,String title,
				String yesTitle,View.OnClickListener yesClick,
				String noTitle,View.OnClickListener noClick,
				View.OnClickListener helpClick){

		TextView tv_no = (TextView)mListLayout.findViewById(R.id.no);//btn_quit
        TextView tv_yes = (TextView)mListLayout.findViewById(R.id.yes);//btn_ok
        TextView tv_title = (TextView)mListLayout.findViewById(R.id.title);
        TextView tv_help = (TextView)mListLayout.findViewById(R.id.help);//btn_help
		// Finds each view by id, so every layout used with this must contain title, yes, no and
		// help ids, or a NullPointerException follows.
		tv_title.setText(title);		
		tv_yes.setText(yesTitle);
 		tv_no.setText(noTitle);
 		
 		//================================================================
 		if(yesClick!=null) tv_yes.setOnClickListener(yesClick);
 		else tv_yes.setOnClickListener(new quitClick());
 		if(noClick!=null) tv_no.setOnClickListener(noClick);
 		else tv_no.setOnClickListener(new quitClick());
 		// With no help listener, the help view is left without a click handler.
 		if(helpClick!=null) tv_help.setOnClickListener(helpClick);
 		//================================================================
	}
	//滚动列表时,重设可见项的背景色
	private class eventListScroll implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			ListView list= (ListView) view;
			my_Adapter_Radio adapter=(my_Adapter_Radio) list.getAdapter();
			int sel=adapter.GetSelItem();
			// Child i of the ListView is adapter position i+firstVisibleItem, since only visible
			// rows exist as children.
			for(int i=0;i<visibleItemCount;i++){
				View v=list.getChildAt(i);
				if(v!=null){
					if(i+firstVisibleItem==sel)
						v.setBackgroundColor(adapter.GetItemBackColor());
					else v.setBackgroundColor(adapter.GetItemBackColor());
				}
			}
		}
	}
	//列表选择项目改变事件---------------------------------------
	private class eventListSelChange implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long l){
			ListView list= (ListView) parent;
			my_Adapter_Radio adapter=(my_Adapter_Radio) list.getAdapter();
			// Records the tapped position as the selection and redraws the rows so the radio state
			// updates.
			adapter.SetSelItem(position);
			adapter.refreshView();
		}
	}
    private class quitClick implements View.OnClickListener{
        public void onClick(View v){
        	floatingPopup.close();
        }
    }
}
