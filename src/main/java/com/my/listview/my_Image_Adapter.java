/*
 * Shows rows that pair an optional Drawable with a title, using the guagua_items_left_image
 * layout, or guagua_items_right_image when alignMode is 2. Each add or insert puts the title in
 * dataList and a ListItem in mList at the same index, so getCount and getView agree. The
 * hide-string variants also fill mHideStr, which lines up with rows only when every row is added
 * that way. getView reuses inflated rows through a ListItemView tag and sets the image, title,
 * text size and colour each time.
 */
package com.my.listview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.zaldetec.UI.myUIParam;
import com.zaldetec.child.R;

import java.util.ArrayList;
import java.util.List;

public class my_Image_Adapter extends myAdapter{
	/**
	 * Holds the views found once per inflated row, reused on later binds.
	 */
	class ListItemView{				//自定义控件集合  
        public ImageView imageView;
        public TextView textView;
    } 
    
    /**
     * The data for one row: its image, which may be null, and its title.
     */
    class ListItem{
    	private Drawable image;
    	private String title;
    	
    	public Drawable getImage(){
    		return image;
    	}
    	public void setImage(Drawable img) {
    		image = img;
    	}
    	
    	public String getTitle(){
    		return title;
    	}
    	public void setTitle(String title1) {
    		title = title1;
    	}
    }
    
    //图像对齐模式，左对齐和右对齐
    private int mAlignMode;
    private ArrayList<ListItem> mList = new ArrayList<ListItem>();
    private ArrayList<String> mHideStr = new ArrayList<String>();           //对应每项的隐藏字符串
    /**
     * Alignment mode 2 selects the right-image layout; any other value selects the left one.
     */
    public my_Image_Adapter(Context context, int alignMode) {
        super(context, new String[0]);
        mAlignMode = alignMode;
        
        //将UI设计的高度转换为像素
        ItemHeight = (int)( (float)ItemHeight * Ones.curScreenPPI / 160);
        mContext = context;
        
        ItemSelColor = Color.rgb(100, 100, 200) ;
    } 
    
    
    //可直接将一个list 传递进来 显示
    public my_Image_Adapter(Context context, List<String> list){
    	super(context, list);
    	fillItems();
    }
    
    //可直接将一个string数组传递进来 显示
    public my_Image_Adapter(Context context , String[] value){
    	super(context, value);
    	fillItems();
    }

    private void fillItems() {
    	if (dataList == null)
    		return;
    	for (String title : dataList) {
    		ListItem tempitem = new ListItem();
    		tempitem.setTitle(title);
    		mList.add(tempitem);
    	}
    }
   
    //增加Item
    public void addItem(ListItem item) {  
        // Appends to dataList and mList together, so getCount counts this item.
        dataList.add(item.getTitle());
        mList.add(item);
    } 
    
    
    /*
     * 增加
     * drawable    可为null 增加一个不带图片的item
     * name       文字
     */
    public void addItem(Drawable drawable,String name) {  
        ListItem tempitem = new ListItem();
        tempitem.setImage(drawable);
        tempitem.setTitle(name);
        //添加项时一同向数据列表中添加
        dataList.add(name);
        mList.add(tempitem);
    }  
    
    //添加时带隐藏字符串的方法
    public void addItem(Drawable drawable,String title,String hideStr){
    	ListItem tempitem = new ListItem();
        tempitem.setImage(drawable);
        tempitem.setTitle(title);
        dataList.add(title);
        mHideStr.add(hideStr);
        mList.add(tempitem);
    }
	
	
    /*
     * 插入
     * pos      插入位置
     * drawable    可为null 增加一个不带图片的item
     * name       文字
     */
	public void insertItem(Drawable drawable,String name,int pos) {  
		// A position of -1 appends at the end.
		if (pos == -1)
			pos = dataList.size();
		
        ListItem tempitem = new ListItem();
        tempitem.setImage(drawable);
        tempitem.setTitle(name);
        dataList.add(pos, name);
        mList.add(pos, tempitem);
    }  
	
	public void insertItem(Drawable drawable, String name, int pos, String hideStr){
		if (pos == -1)
			pos = dataList.size();
		insertItem(drawable, name, pos);
		mHideStr.add(pos, hideStr);      
	}
	
	//获取指定列中的隐藏字符串
	public String getItemHideStr(int pos){
		// Indexes mHideStr directly, so positions it has no entry for throw.
		return mHideStr.get(pos);
	}
	
	//得到item的文字
	public String getItemName(int item_id){ 
		ListItem tempitem = mList.get(item_id);
		return tempitem.title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		if (convertView == null) {
			// The layout is chosen only when a row is first inflated; reused rows keep theirs.
			if(mAlignMode == 2)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.guagua_items_right_image, null);
			else
				convertView = LayoutInflater.from(mContext).inflate(R.layout.guagua_items_left_image, null);
            listItemView = new ListItemView();
            listItemView.imageView = (ImageView)convertView.findViewById(R.id.image);
            listItemView.textView = (TextView)convertView.findViewById(R.id.title);
            convertView.setTag(listItemView);  
        }else {  
        	listItemView = (ListItemView)convertView.getTag();
        }        
		Drawable drawable = mList.get(position).getImage(); 
		String name	     = mList.get(position).getTitle();
		listItemView.imageView.setImageDrawable(drawable);
		
		/*
		 * 设置图片高度
		 */
		listItemView.imageView.getLayoutParams().height = (int) ( 48 * myUIParam.pcToPhoneZoom );
		
		listItemView.textView.setText(name);  
		listItemView.textView.setTextSize(ItemTextSize * myUIParam.sizeZoom);
		// Every row uses ItemTextColor; sel and ItemSelTextColor are not consulted here.
		listItemView.textView.setTextColor(ItemTextColor);
		return convertView;

	} 

}
