/*
 * Gives a list view one plain TextView per string in dataList, styled from fields set through the
 * Set methods and read again in getView each time a row is drawn. Heights and paddings given in
 * design units become pixels using Ones.curScreenPPI/160, or display density when the PPI is below
 * 160, times myUIParam.sizeZoom. Per-row text colours and heights are optional lists sized to
 * dataList the first time they are touched, and they override the global style for their rows.
 * Subclasses use dataList as the row count and keep their own item lists beside it.
 */
package com.my.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.zaldetec.UI.myUIParam;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;

import java.util.ArrayList;
import java.util.List;

public class myAdapter extends BaseAdapter{
	/**
	 * A value of 0 here makes getView skip setting a background, leaving the TextView's default.
	 */
	protected int ItemBackColor = myUIParam.listBackColor;
	protected int ItemSelColor = myUIParam.listSelItemColor;
	protected int ItemTextColor = Color.rgb(0, 0, 0);
	protected int ItemSelTextColor = Color.rgb(0, 0, 0);
	/**
	 * Design-unit size; getView multiplies it by sizeZoom before passing it to setTextSize.
	 */
	protected int ItemTextSize = 14;
	protected boolean ItemTextBold = false;
	protected boolean ItemTextUnderLine = false;
	
	/**
	 * Starts as 30 design units, and every constructor turns it into pixels. For example, PPI 320
	 * with sizeZoom 1 gives 60.
	 */
	protected int ItemHeight = 30;
	protected List<String> dataList = new ArrayList<String>();
	/**
	 * Only the three-argument constructor fills this list, and nothing here keeps it the same
	 * length as dataList.
	 */
	protected List<Object> objList = new ArrayList<Object>();                                //隐藏数据的列表
	/**
	 * An entry of "" means no override for that row.
	 */
	protected List<String> lineTextColor = null;                                             //自定义相应行的文本颜色
	/**
	 * An entry of 0 means no override; other entries are already pixels.
	 */
	protected List<Integer> lineHeight = null;                                               //自定义相应行的高度
	/**
	 * Row index compared with each position in getView; the setters do not bound it.
	 */
	protected int sel = 0;
	protected Context mContext;
	protected int gravity = Gravity.CENTER;
	protected int paddingLeft = 0;
	protected int paddingRight = 0;
	protected int paddingTop = 0;
	protected int paddingBottom = 0;
	/**
	 * When true, row 0 is drawn as a one-pixel strip with the guagua_no_combo_title drawable.
	 */
	protected boolean noOne = false;
	
	public void setNoOne() {
		noOne = true;
	}
 
	public void setGravity(int mode){
		gravity = mode;
	}
	
	//给入的值会按屏幕密度转换为像素
	public void setPadding(int left, int top, int right, int bottom){
		// Example: PPI 240 with sizeZoom 1 gives zoom 1.5, so left 10 becomes 15 px. The int casts
		// truncate.
		float zoom;
		if ( Ones.curScreenPPI>=160 )
			zoom = Ones.curScreenPPI/160.0f * myUIParam.sizeZoom;
		else 
			zoom = Ones.context.getResources().getDisplayMetrics().density * myUIParam.sizeZoom;
		paddingLeft = (int) (left * zoom);
		paddingTop = (int) (top * zoom);
		paddingRight = (int) (right * zoom);
		paddingBottom = (int) (bottom * zoom);
	}
	
	//自定义相应行的文本颜色
	public void setLineTextColor(int position, String color){
		// Created lazily with one empty entry per current row. Rows added later have no entry, so
		// getView falls back to the global colour. Positions past the end are ignored.
		if ( lineTextColor==null || lineTextColor.size()==0 ) {
			lineTextColor = new ArrayList<String>();
			for ( int i=0; i<dataList.size(); i++ )
				lineTextColor.add("");
		}
		if ( position < lineTextColor.size() )
			lineTextColor.set(position, color);
	}
	
	//自定义相应行的高度
	public void setLineHeight(int position, int height){
		// Uses the same lazy sizing as setLineTextColor, with 0 as the no-override marker.
		if ( lineHeight==null || lineHeight.size()==0 ) {
			lineHeight = new ArrayList<Integer>();
			for ( int i=0; i<dataList.size(); i++ )
				lineHeight.add(0);
		}
		if ( position < lineHeight.size() ) {
			int newHight = height;
			// Same conversion as SetItemHeight: height 40 at PPI 240 and sizeZoom 1 gives 60.
			// Below PPI 160, density is used and 0.5 is added before the zoom.
			if ( Ones.curScreenPPI>=160 ) newHight = (int)((float)height * Ones.curScreenPPI / 160.0f * myUIParam.sizeZoom);
			else {
				float zoom_size = Ones.context.getResources().getDisplayMetrics().density;
				newHight = (int)((height * zoom_size + 0.5f) * myUIParam.sizeZoom);
			}
			lineHeight.set(position, newHight);
		}
	}
	
	
	//获取隐藏数据的列表
	public List<Object> GetHideDataList(){
		// Returns the live list, so a caller's changes affect the adapter.
		return objList;
	}
	
	public int GetItemBackColor(){
		return ItemBackColor;
	}
	
	public int GetItemSelColor(){
		return ItemSelColor;
	}
	
	public int GetItemTextColor(){
		return ItemTextColor;
	}
	
	public int GetSelItemTextColor(){
		return ItemSelTextColor;
	}
	
	public int GetItemTextSize(){
		return ItemTextSize;
	}
	
	public boolean GetItemTextBold(){
		return ItemTextBold;
	}
	
	//下划线功能
	public boolean GetItemTextUnderLine(){
		return ItemTextUnderLine;
	}
	
	public int GetItemHeight(){             //将像素高度换算回UI设计的高度
		int height = ItemHeight;
		// Undoes only the PPI/160 factor, so 60 px at PPI 320 gives 30. sizeZoom and the density
		// path of SetItemHeight are not reversed, so the value matches the design height only when
		// sizeZoom is 1 and the PPI is at least 160.
		height = (int) (height / (Ones.curScreenPPI / 160f));
		return height;
	}
	
	public int GetSelItem(){
		return sel ;
	}
	
	//将颜色字符串转换为颜色值
	public void SetItemBackColor(String color){
		// null leaves the colour at 0, so getView sets no background. A string that Util.getColor
		// turns into 0 falls back to the default.
		if ( color==null ) 
			ItemBackColor = 0;
		else {
			ItemBackColor = Util.getColor(color);
			if ( ItemBackColor==0 )
				ItemBackColor = myUIParam.listBackColor;
		}
	}
	public void SetItemSelColor(String color){
		// Unlike the background colour, null restores the default selection colour instead of
		// disabling it.
		if ( color==null ) 
			ItemSelColor = myUIParam.listSelItemColor;
		else{
			ItemSelColor = Util.getColor(color);
			if ( ItemSelColor==0 )
				ItemSelColor = myUIParam.listSelItemColor;
		}
	}
	
	public void SetItemTextColor(String color){
		// A result of 0 falls back to black, so the stored text colour is never 0.
		ItemTextColor = Util.getColor(color);
		if ( ItemTextColor==0 )
			ItemTextColor = Color.rgb(0, 0, 0);
	}
	
	public void SetItemSelTextColor(String color){
		ItemSelTextColor = Util.getColor(color);
		if ( ItemSelTextColor==0 )
			ItemSelTextColor = Color.rgb(0, 0, 0);
	}
	
	public void SetItemTextSize(int size){
		ItemTextSize = size ;
	}
	
	//设置ItemTextBold
	public void SetItemTextBold(boolean mode){
		ItemTextBold = mode;
	}
	
	//设置ItemTextUnderLine
	public void SetItemTextUnderLine(boolean mode){
		ItemTextUnderLine = mode;
	}

	public void SetItemHeight(int newHeight){  //将代码中设计的item高度转换成当前分辨率下的像素
		 ItemHeight = newHeight ;
		 // Example: PPI 160 with sizeZoom 1.5 turns 30 into 45 px.
		 if ( Ones.curScreenPPI>=160 ) ItemHeight = (int)((float)ItemHeight * Ones.curScreenPPI / 160.0f * myUIParam.sizeZoom);
		 else {
				float zoom_size = Ones.context.getResources().getDisplayMetrics().density;
		 		ItemHeight = (int)((ItemHeight * zoom_size + 0.5f) * myUIParam.sizeZoom);
		 }
	}

	public void SetItemHeightPx(int newHeight){ //这里给入的是个数值已经是转换之后的像素
		// Skips conversion, yet GetItemHeight still divides by PPI/160.
		ItemHeight = newHeight ;
	}

	public void SetSelItem(int index){
		sel = index ;
	}
	
	//根据文本设置选中项
	public int SetSelItem(String strItem){
		// The first match wins when texts repeat. If nothing matches, it returns 0 and leaves sel
		// unchanged, which looks the same as a match at row 0.
		for ( int i=0; i<dataList.size(); i++ )
			if ( dataList.get(i).equals(strItem) ) { 
				sel = i;
				return i;
			}
		return 0;
	}
	
	
	/////////////////////////////
	public myAdapter(Context context){
		// Applies the SetItemHeight conversion to the default 30, reading density from
		// Ones.context rather than the context passed in.
		if ( Ones.curScreenPPI>=160 ) ItemHeight = (int)((float)ItemHeight * Ones.curScreenPPI / 160.0f * myUIParam.sizeZoom);
		else {
			float zoom_size = Ones.context.getResources().getDisplayMetrics().density;
	 		ItemHeight = (int)((ItemHeight * zoom_size + 0.5f) * myUIParam.sizeZoom);
		}
		mContext = context ;
	}
	
	public myAdapter(Context context, String[] data){
		if ( Ones.curScreenPPI>=160 ) ItemHeight = (int)((float)ItemHeight * Ones.curScreenPPI / 160.0f * myUIParam.sizeZoom);
		else {
			float zoom_size = Ones.context.getResources().getDisplayMetrics().density;
	 		ItemHeight = (int)((ItemHeight * zoom_size + 0.5f) * myUIParam.sizeZoom);
		}
		mContext = context ;
		// A null array leaves an empty list.
		if ( data==null )
			return ;
		for ( int i=0; i<data.length; i++ )
			dataList.add(data[i]);
	}
	
	//支持隐藏数据，隐藏文本为显示文本不同的内容文本时
	public myAdapter(Context context, List<String> list, List<Object> olist){
		if ( Ones.curScreenPPI>=160 ) ItemHeight = (int)((float)ItemHeight * Ones.curScreenPPI / 160.0f * myUIParam.sizeZoom);
		else {
			float zoom_size = Ones.context.getResources().getDisplayMetrics().density;
	 		ItemHeight = (int)((ItemHeight * zoom_size + 0.5f) * myUIParam.sizeZoom);
		}
		mContext = context ;
		// Keeps the caller's lists by reference, so outside changes show after a refresh.
		// setdataList(List), by contrast, copies.
		dataList = list ;
		objList = olist ;                                            //将引用直接赋给它
	}
	
	public myAdapter(Context context, List<String> list){
		if ( Ones.curScreenPPI>=160 ) ItemHeight = (int)((float)ItemHeight * Ones.curScreenPPI / 160.0f * myUIParam.sizeZoom);
		else {
			float zoom_size = Ones.context.getResources().getDisplayMetrics().density;
	 		ItemHeight = (int)((ItemHeight * zoom_size + 0.5f) * myUIParam.sizeZoom);
		}
		mContext = context ;
		dataList = list ;
	}
	
	public void setdataList(String[] data){
		// Clears the current list in place, and that list may be one a caller handed to a
		// constructor.
		dataList.clear();
		for ( int i=0; i<data.length; i++ )
			dataList.add(data[i]);
	}
	public void setdataList(List<String> data){
		dataList = new ArrayList<String>(data);
	}
	
	public List<String> getDataList(){
		return dataList;
	}
	
	//获得当前选中的项
	public String getSelItemText(){
		// A sel at or past the end yields "" instead of throwing.
		if ( sel>=dataList.size() ) return "";
		return dataList.get(sel);
	}
	
	//获得指定位置的项文本
	public String getItemText(int pos){
		if ( pos<0 || pos>=dataList.size() ) return "" ;
		return dataList.get(pos);
	}
	
	//设置指定位置项的文本
	public void setItemText(int index, String text){
		if ( index<0 || index>=dataList.size() ) return ;
		dataList.set(index, text);
	}
	
	public void delItem(int nPos){
		dataList.remove(nPos);
	}
	
	@Override
	public int getCount() {
		// dataList can be null only when a list constructor was given null.
		if ( dataList==null ) return 0;
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after inserts or deletes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a new TextView on every call and ignores convertView.
		TextView tv = new TextView(mContext);
		tv.setText(dataList.get(position));
		tv.setTextSize(ItemTextSize * myUIParam.sizeZoom);
		tv.getPaint().setFakeBoldText(ItemTextBold);
		tv.getPaint().setUnderlineText(ItemTextUnderLine);
		tv.setHeight(ItemHeight);
		tv.setGravity(gravity);
		tv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		if ( position==sel ){
			tv.setTextColor(ItemSelTextColor);
			// With noOne set, row 0 gets the drawable and height 1 whether or not it is selected.
			// Otherwise the selection background is applied unless ItemSelColor is 0.
			if ( noOne && position==0 ){
				tv.setBackgroundResource(R.drawable.guagua_no_combo_title); 
				tv.setHeight(1);
			}else if( ItemSelColor!=0 )
				tv.setBackgroundColor(ItemSelColor);
		}
		else {
			tv.setTextColor(ItemTextColor);
			if ( noOne && position==0 ){
				tv.setBackgroundResource(R.drawable.guagua_no_combo_title); 
				tv.setHeight(1);
			}else if ( ItemBackColor!=0 )
				tv.setBackgroundColor(ItemBackColor);
		}
		
		//自定义相应行的文本颜色
		if ( lineTextColor !=null && lineTextColor.size()>position && !lineTextColor.get(position).equals("") )
			tv.setTextColor(Util.getColor(lineTextColor.get(position)));
		//自定义相应行的高度
		if ( lineHeight !=null && lineHeight.size()>position && lineHeight.get(position)!=0 )
			tv.setHeight(lineHeight.get(position));
		
		return tv;
	}

}
