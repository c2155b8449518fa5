/*
 * Applies one property command, carried in an Android Message, to the controls of a loaded myUI
 * window. msg.arg1 selects the command, msg.arg2 usually holds the target control id, and msg.obj
 * holds the payload, whose type (String, Integer, int[] or Object[]) depends on the command.
 * setPro is the single entry point, and every branch finds its control by scanning myui.viewPro
 * for an entry with a matching id, then uses that same index into myui.views and myui.viewType, so
 * those arrays must stay aligned. Getter commands report their answer through
 * FloatingShow.setCCallUIReturn_int or _string, and most fall back to 0 or an empty string when no
 * control of the right type matches. Tab visibility uses isTabChild to walk parentId chains, so
 * tabShow can reach children at any depth.
 */
package com.zaldetec.UI;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.my.listview.myAdapter;
import com.zaldetec.Floating.FloatingShow;
import com.zaldetec.UI.custom.myWebView;
import com.zaldetec.Util.Util;

/***
 * 这个类是用来保存 C++/易语言 端发过来的消息,并根据窗口属性,更新到当前窗口刻度当中.
 *
 */
public class myProperties {
	/***
	 * C++/易语言 发过来的消息
	 */
private Message msg = null;
/**
 * Window whose parallel arrays views, viewPro, viewType, viewExs and viewExPIDs every command
 * reads and updates.
 */
private myUI myui;
/**
 * Used to build fresh myAdapter instances when a list or combo is cleared, and for control
 * background images.
 */
private Context mContext;
    /***
     * 当前程序界面
     * @param m C++/易语言 发过来的Key
     * @param _myui 当前程序界面
     * @param _mContext 上下文
     */
	public  myProperties(Message m,myUI _myui,Context _mContext){
	// Nothing runs here; the message is applied only when setPro is called.
	msg = m;
	myui = _myui;
	mContext = _mContext;
    }
	 /**
	  * //设置各类属性入口函数
	  */
	 public void setPro(){
     // Command 1 sets the caption, and msg.obj must be a String. The outer loop has no break, so
     // every entry with this id is updated.
     if(msg.arg1==1){//文本
      int ControlID = msg.arg2;
      String text = (String)msg.obj;
	  int i,n,k;
	  myView mview;
	  int type;
	  View view;
	  // n comes from views.length and viewPro is read with the same i, so viewPro must be at least
	  // as long as views.
	  n = myui.views.length;
	  for(i=0;i<n;i++){
	  mview = (myView) myui.viewPro[i];
	  if(mview!=null&&mview.id==ControlID){
	   view = myui.views[i];
       type = myui.viewType[i];
       if(type==1){//窗体
      	myWindow mwindow = (myWindow) mview;
      	// For a window the text is an image path; a false return from SetBackImage only produces a
      	// toast naming the path, and nothing else changes.
      	if(!(mwindow.SetBackImage(myui.mContext,view, text))){//设置窗体背景
       		Util.toastMsg("设置窗体背景,图片路径不存在:"+text);
       	}
      }else if(type==9){//图像
      	myImage mimage = (myImage )mview;
      	if(!(mimage.SetBackImage((ImageView)view, text))){
       		Util.toastMsg("设置图像背景,图片路径不存在:"+text);
       	}
      }else if(type==2){//按钮
	  	  myButton mbut = (myButton) mview;
	  	  mbut.setWindowText((Button)view,text);
      }else if(type==3){//单选
    	myRadio mradio  = (myRadio)mview;
	  	mradio.setWindowText((RadioButton)view,text);
      }else if(type==4){//编辑框
    	myEdit medit  = (myEdit) mview;
	  	medit.setWindowText((EditText)view,text);
      }else if(type==6){//分组框
    	myGroup mgroup = (myGroup) mview;
    	// A group's caption lives in its extra view in viewExs, found by matching viewExPIDs
    	// against the control id; the break means only the first match is changed.
    	for(k=0;k<myui.viewExPIDs.length;k++){
  		  if(myui.viewExPIDs[k]==ControlID){
  		  mgroup.setWindowText((TextView)myui.viewExs[k],text);
  		  break;
  		  }
  		  }
      }else if(type==7){//标签
    	myLabel mlabel = (myLabel)mview;
    	mlabel.setWindowText((TextView)view,text);
      }else if(type==8){//复选框
    	myCheck mcheck=(myCheck) mview;
    	mcheck.setWindowText((CheckBox)view,text);
      }
	  }
	  }
       }else if(msg.arg1==2){//可见性
      // Command 2 sets visibility from an Integer: 0 maps to GONE, so the control also gives up
      // its layout space, and any other value maps to VISIBLE.
      int ControlID = msg.arg2;
      int s = (Integer)msg.obj;
      int i,n;
  	  myView mview;
  	  int type;
  	  n = myui.views.length;
  	  int show=View.VISIBLE;
  	  boolean mshow=true;
  	  if(s==0){
  		  show = View.GONE;
  		  mshow=false;
  	  }
  	  for(i=0;i<n;i++){
  	  mview = (myView) myui.viewPro[i];
  	  if(mview!=null&&mview.id==ControlID){
  	  // mview.show keeps the logical state next to the Android view, and it is set for every
  	  // control type, windows included.
  	  mview.show = mshow;
  	  type = myui.viewType[i];
  	  // A window is shown or hidden as the floating big window through FloatingShow, not through
  	  // setVisibility.
  	  if(type==1){//窗体
      	if(s==0){
       		FloatingShow.hideBigWindow();
       	}else{
       		FloatingShow.showBigWindow();
       	}
      }else if(type==6){//分组
    	int k;
  		  // Unlike the caption branch, this loop has no break, so every extra view registered
  		  // under this id is changed.
  		  for(k=0;k<myui.viewExPIDs.length;k++){
  		  if(myui.viewExPIDs[k]==ControlID){//查找组
  		  myui.viewExs[k].setVisibility(show);
  		  }
  		  }
      }else if(type==11){//选项卡
      	int k;
    		  for(k=0;k<myui.viewExPIDs.length;k++){
    		  if(myui.viewExPIDs[k]==ControlID){//查找组
    		  myui.viewExs[k].setVisibility(show);
    		  }
    		  }
    		// After the tab's own extra views, tabShow re-applies visibility to every control
    		// nested under this tab, however deep.
    		tabShow(ControlID,show);
      }else{
      myui.views[i].setVisibility(show);
      }
  	  }
  	  }
    }else if(msg.arg1==3){//是否可用
        // Command 3 sets the enabled state from an Integer. s of 0 gives setEnabled(true), any
        // other value setEnabled(false); visibility is left alone.
        int ControlID = msg.arg2;
        int s = (Integer)msg.obj;
        int i,n;
    	  myView mview;
    	  int type;
    	  n = myui.views.length;
    	  boolean me=false;
    	  if(s==0){
    		  me=true;
    	  }
    	  for(i=0;i<n;i++){
    	  mview = (myView) myui.viewPro[i];
    	  if(mview!=null&&mview.id==ControlID){
    	  type = myui.viewType[i];
    	  // Windows keep their widget state here.
    	  if(type==1){//窗体不处理
          }else if(type==6){//分组
        	int k;
      		  for(k=0;k<myui.viewExPIDs.length;k++){
      		  if(myui.viewExPIDs[k]==ControlID){//查找组
      		  myui.viewExs[k].setEnabled(me);
      		  }
      		  }
          }else if(type==11){//选项卡
          	int k;
        		  for(k=0;k<myui.viewExPIDs.length;k++){
        		  if(myui.viewExPIDs[k]==ControlID){//查找组
        		  myui.viewExs[k].setEnabled(me);
        		  }
        		  }
          }else{
          myui.views[i].setEnabled(me);
          }
    	  }
    	  }
      }else if(msg.arg1==4){//置位置与尺寸
    	// Command 4 expects an int[] of at least five entries: x, y, width (k), height (g), and a
    	// swp value passed unchanged to the layout calls.
    	int ControlID = msg.arg2;
        int[] rects = (int[])msg.obj;
        int x = rects[0];
        int y = rects[1];
        int k = rects[2];
        int g = rects[3];
        int swp = rects[4];
        int i,n;
      int type;
      myView mview;
      View view;
      n = myui.views.length;
        for(i=0;i<n;i++){
      	  mview = (myView) myui.viewPro[i];
      	  if(mview!=null&&mview.id==ControlID){
        type = myui.viewType[i];
        view = myui.views[i];
        // Groups and tabs reposition through their own setWindowRect, which gets myui and the id;
        // every other control goes through myui.setMyViewRect on its single view.
        if(type==6){
      	  myGroup mgroup = (myGroup)mview;
      	  mgroup.setWindowRect(myui,ControlID, x, y, k, g,swp);
        }else if(type==11){
        	  myTab mTab = (myTab)mview;
        	  mTab.setWindowRect(myui,ControlID, x, y, k, g,swp);
          }else {
        	  myui.setMyViewRect(view,x, y, k, g,swp);
          }
        // The stored geometry is updated after the layout call, whichever branch ran.
        mview.x = x;
        mview.y = y;
        mview.width = k;
        mview.height = g;
      }
      }
      }else if(msg.arg1==5){//单选按钮取选中索引
    	  // Command 5 returns the selected index of the radio group this control belongs to. A
    	  // matching control that is not a radio is skipped and the scan continues, ending in 0 if
    	  // no radio has this id.
    	  int ControlID = msg.arg2;
          int i,n;
        int type;
        myView mview;
        n = myui.views.length;
        for(i=0;i<n;i++){
        	  mview = (myView) myui.viewPro[i];
        	  if(mview!=null&&mview.id==ControlID){
          type = myui.viewType[i];
          if(type==3){//单选框
        	  myRadio mradio = (myRadio)mview;
        	  int group = mradio.group;
        	  FloatingShow.setCCallUIReturn_int(mradio.getGroupSelID(myui, group));
        	  // Returning here keeps the fallback 0 below from overwriting the result.
        	  return;
          }
        	  }
          }
          //C++返回结果
          FloatingShow.setCCallUIReturn_int(0);
      }else if(msg.arg1==6){//单选按钮取选中文本
    	  // Command 6 is the text counterpart of command 5 and falls back to an empty string.
    	  int ControlID = msg.arg2;
          int i,n;
          int type;
          myView mview;
          n = myui.views.length;
          for(i=0;i<n;i++){
        	  mview = (myView) myui.viewPro[i];
        	  if(mview != null&&mview.id==ControlID){
          type = myui.viewType[i];
          if(type==3){//单选框
        	  myRadio mradio = (myRadio)mview;
        	  int group = mradio.group;
        	  FloatingShow.setCCallUIReturn_string(mradio.getGroupSelText(myui, group));
        	  return;
          }
        	  }
          }
          //C++返回结果
          FloatingShow.setCCallUIReturn_string("");
      }else if(msg.arg1==8){//单选按钮置选中索引
    	  // Command 8 passes the Integer in msg.obj to SetCheck; a radio also passes its group so
    	  // the rest of the group can be updated. Unlike the getters, nothing is reported back.
    	  int ControlID = msg.arg2;
    	  int sel=(Integer)msg.obj;
        int i,n;
      int type;
      myView mview;
      n = myui.views.length;
      System.out.println("--------resetRadio_myProperties:"+sel+","+ControlID);
      for(i=0;i<n;i++){
    	  mview = (myView) myui.viewPro[i];
    	  if(mview!=null&&mview.id==ControlID){
      type = myui.viewType[i];
      if(type==3){//单选框
    	  myRadio mradio = (myRadio)mview;
    	  int group = mradio.group;
    	  mradio.SetCheck(myui, group,ControlID, sel);
    	  return;
      }else if(type==8){//复选框 
    	  myCheck mcheck = (myCheck)mview;
    	  mcheck.SetCheck(myui, ControlID, sel);
    	  return;
      }
      }}
      }else if(msg.arg1==7){//单选按钮是否选中
        // Command 7 reads the checked state of a radio or check box through GetCheck and defaults
        // to 0.
        int ControlID = msg.arg2;
    	  int i,n;
        int type;
        myView mview;
        n = myui.views.length;
        for(i=0;i<n;i++){
      	  mview = (myView) myui.viewPro[i];
      	  if(mview!=null&&mview.id==ControlID){
        type = myui.viewType[i];
        if(type==3){//单选框
      	  myRadio mradio = (myRadio)mview;
      	  FloatingShow.setCCallUIReturn_int(mradio.GetCheck(myui));
      	  return;
        }else if(type==8){//复选框
      	  myCheck mcheck = (myCheck)mview;
      	  FloatingShow.setCCallUIReturn_int(mcheck.GetCheck(myui));
      	  return;
        }
      	  }
        }
        //C++返回结果
        FloatingShow.setCCallUIReturn_int(0);
    }else if(msg.arg1==9){//取编辑框文本
      // Command 9 reads the live text from the EditText widget rather than from the myEdit model,
      // so text the user typed is returned.
      int ControlID = msg.arg2;
  	  int i,n;
      int type;
      myView mview;
      n = myui.views.length;
      for(i=0;i<n;i++){
    	  mview = (myView) myui.viewPro[i];
    	  if(mview!=null&&mview.id==ControlID){
      type = myui.viewType[i];
      if(type==4){//编辑框
        EditText edit  = (EditText)myui.views[i];
        String text;
        text = edit.getText().toString();
        //C++返回结果
        FloatingShow.setCCallUIReturn_string(text);
        return;
      }
    	  }
      }
      //C++返回结果
      FloatingShow.setCCallUIReturn_string("");
    }else if(msg.arg1==10){//取指定列表框项目数量
        // Command 10 returns the stored count field. For lists and combos, that count is kept in
        // step by commands 15, 16 and 17 below.
        int ControlID = msg.arg2;
        int i,n;
        int type;
        n = myui.views.length;
        myView mview;
        for(i=0;i<n;i++){
      	  mview = (myView) myui.viewPro[i];
      	  if(mview!=null&&mview.id==ControlID){
        type = myui.viewType[i];
        if (type == 5){ // 普通列表
        myList mlist = (myList) mview;
        FloatingShow.setCCallUIReturn_int(mlist.count);//C++返回结果
        return;
        } else if (type == 10) // 组合框
        {
        myCombo mcombo = (myCombo) mview;
        FloatingShow.setCCallUIReturn_int(mcombo.count);//C++返回结果
        return;
        }else if (type == 11) // 选项卡
        {
        myTab mtab = (myTab) mview;
        FloatingShow.setCCallUIReturn_int(mtab.count);//C++返回结果
        return;
        }
      	  }
      }
      FloatingShow.setCCallUIReturn_int(0);//C++返回结果
    }else if(msg.arg1==11){//取指定列表框现行选中项
        // Command 11 returns the sel field; after command 16 it is -1 for an emptied list or
        // combo.
        int ControlID = msg.arg2;
        int i,n;
        int type;
        n = myui.views.length;
        myView mview;
        for(i=0;i<n;i++){
      	  mview = (myView) myui.viewPro[i];
      	  if(mview!=null&&mview.id==ControlID){
        type = myui.viewType[i];
        if (type == 5){ // 普通列表
          myList mlist = (myList) mview;
          FloatingShow.setCCallUIReturn_int(mlist.sel);//C++返回结果
          return;
          } 
        else if (type == 10) // 组合框
          {
          myCombo mcombo = (myCombo) mview;
          FloatingShow.setCCallUIReturn_int(mcombo.sel);//C++返回结果
          return;
          }
          else if (type == 11) // 选项卡
          {
          myTab mtab = (myTab) mview;
          FloatingShow.setCCallUIReturn_int(mtab.sel);//C++返回结果
          return;
          }
      	  }
      }
        FloatingShow.setCCallUIReturn_int(0);//C++返回结果
    }else if(msg.arg1==12){//置指定列表框选中项
        // Command 12 accepts sel only when items is not null and 0 <= sel < items.length;
        // otherwise it shows a toast and leaves sel unchanged. With three items, sel 2 is accepted
        // and sel 3 is rejected.
        int ControlID = msg.arg2;
        int sel = (Integer)msg.obj;
    	  int i,n;
        int type;
        n = myui.views.length;
        myView mview;
        for(i=0;i<n;i++){
      	  mview = (myView) myui.viewPro[i];
      	  if(mview!=null&&mview.id==ControlID){
        type = myui.viewType[i];
        if (type == 5){ // 普通列表
          myList mlist = (myList) mview;
          if(mlist.items!=null&&sel<mlist.items.length&&sel>=0){
          mlist.sel = sel;
          ListView list = (ListView) myui.views[i];
          list.setSelection(sel);
          }else{
        	  Util.toastMsg("设置选择行,索引越界:"+ sel);
          }
          return;
          } else if (type == 10) // 组合框
          {
          myCombo mcombo = (myCombo) mview;
          if(mcombo.items!=null&&sel<mcombo.items.length&&sel>=0){
          mcombo.sel = sel;
          // For a combo, both the Spinner selection and the adapter's highlighted item are set, so
          // the two stay in step.
          Spinner combo = (Spinner) myui.views[i];
          myAdapter adapter = (myAdapter) combo.getAdapter();
          combo.setSelection(sel);
          adapter.SetSelItem(mcombo.sel);
          }else{
        	  Util.toastMsg("设置选择行,索引越界:"+ sel);
          }
          return;
          } else if (type == 11) // 选项卡
          {
          myTab mtab = (myTab) mview;
          if(mtab.items!=null&&sel<mtab.items.length&&sel>=0){
        	  // A tab has no single widget to select, so the model sel changes, the item
        	  // background is recoloured, and myui.tabShow redraws the tab contents.
        	  mtab.sel=sel;
        	  myui.setTabItemBackColor(mtab.id,mtab.sel);
              myui.tabShow();
          }else{
        	  Util.toastMsg("设置选择行,索引越界:"+ sel);
          }
          return;
          }
      	  }
      }
    }else if(msg.arg1==13){//取指定列表框指定项文本
        // Command 13 returns item text by index. The empty-string fallback at the end runs only
        // when no list, combo or tab has this id.
        int ControlID = msg.arg2;
        int index = (Integer)msg.obj;
    	  int i,n;
        int type;
        myView mview;
        n = myui.views.length;
        for(i=0;i<n;i++){
      	  mview = (myView) myui.viewPro[i];
      	  if(mview!=null&&mview.id==ControlID){
        type = myui.viewType[i];
        if (type == 5){ // 普通列表
          myList mlist = (myList) mview;
          if(mlist.items!=null&&index>=0&&index<mlist.items.length){
          FloatingShow.setCCallUIReturn_string(mlist.items[index]);//C++返回结果
          }else{
        	  Util.toastMsg("获取指定行文本,索引越界:"+ index);
          }
          return;
          } 
        else if (type == 10) // 组合框
          {
          myCombo mcombo = (myCombo) mview;
          if(mcombo.items!=null&&index>=0&&index<mcombo.items.length){
          FloatingShow.setCCallUIReturn_string(mcombo.items[index]);//C++返回结果
          }else{
        	  Util.toastMsg("获取指定行文本,索引越界:"+ index);
          }
          return;
          }
          else if (type == 11) // 选项卡
          {
          myTab mtab = (myTab) mview;
          if(mtab.items!=null&&index>=0&&index<mtab.items.length){
          FloatingShow.setCCallUIReturn_string(mtab.items[index]);//C++返回结果
          }else{
        	  Util.toastMsg("获取指定行文本,索引越界:"+ index);
          }
          return;
          }
      	  }
      }
      FloatingShow.setCCallUIReturn_string("");//C++返回结果
    }else if(msg.arg1==14){//设置列表框指定项文本
        // Command 14 takes Object[]{Integer index, String text}. The adapter is rebuilt even when
        // the index was out of range, so the widget always re-shows the current items and
        // selection.
        int ControlID = msg.arg2;
        Object[] os = (Object[])msg.obj;
        int index = (Integer)os[0];
        String text = (String)os[1];
        System.out.println("index="+index+",text="+text);
    	  int i,n;
        int type;
        myView mview;
        n = myui.views.length;
        for(i=0;i<n;i++){
      	  mview = (myView) myui.viewPro[i];
      	  if(mview!=null&&mview.id==ControlID){
        type = myui.viewType[i];
        if (type == 5){ // 普通列表
          myList mlist = (myList) mview;
          if(mlist.items!=null&&index>=0&&index<mlist.items.length){
            mlist.items[index] = text;
            }else{
          	  Util.toastMsg("设置指定行文本,索引越界:"+ index);
            }
            ListView list = (ListView) myui.views[i];
            myAdapter adapter = (myAdapter) list.getAdapter();
            adapter.setdataList(mlist.items);
            // Setting the same adapter again makes the ListView rebuild its rows from the new
            // data, and the selection is then restored from mlist.sel.
            list.setAdapter(adapter);
            list.setSelection(mlist.sel);
            adapter.SetSelItem(mlist.sel);
            return;
          } 
        else if (type == 10) // 组合框
          {
          myCombo mcombo = (myCombo) mview;
          if(mcombo.items!=null&&index>=0&&index<mcombo.items.length){
            mcombo.items[index] = text;
            }else{
          	  Util.toastMsg("设置指定行文本,索引越界:"+ index);
            }
            Spinner combo = (Spinner) myui.views[i];
            myAdapter adapter = (myAdapter) combo.getAdapter();
            adapter.setdataList(mcombo.items);
            combo.setAdapter(adapter);
            combo.setSelection(mcombo.sel);
            adapter.SetSelItem(mcombo.sel);
            return;
          }else if (type == 11) // 选项卡
          {
          myTab mtab = (myTab) mview;
          if(mtab.items!=null&&index>=0&&index<mtab.items.length){
          mtab.items[index] = text;
          }else{
        	  Util.toastMsg("设置指定行文本,索引越界:"+ index);
          }
          // For tabs, the caption is also pushed to the tab widget through setItemText with the
          // same index and text, whether or not the model write happened.
          mtab.setItemText(myui, index, text);
          return;
          }
      	  }
      }
    }else if(msg.arg1==15){//删除列表项目
        // Command 15 removes the item at index by copying every other item into an array one
        // shorter; a null item array returns unchanged.
        int ControlID = msg.arg2;
        int index = (Integer)msg.obj;
    	  int i,n,k;
        int type;
        myView mview;
        n = myui.views.length;
        for(i=0;i<n;i++){
      	  mview = (myView) myui.viewPro[i];
      	  if(mview!=null&&mview.id==ControlID){
        type = myui.viewType[i];
        if (type == 5){ // 普通列表
        myList mlist = (myList) mview;
        if(mlist.items==null||index<0||index>=mlist.items.length)
            return;
          // For example, items {a,b,c} with index 1 gives ss {a,c} and count 2.
          String[] ss = new String[mlist.items.length-1];
          k=0;
          for(int j=0;j<mlist.items.length;j++){
            	if(j!=index){
              ss[k] = mlist.items[j];
              k++;
            	}
            }
          mlist.items=ss;
          mlist.count = mlist.items.length;
          ListView list = (ListView) myui.views[i];
          myAdapter adapter = (myAdapter) list.getAdapter();
          adapter.setdataList(mlist.items);
          list.setAdapter(adapter);
          
        // sel moves back by one only when it now points past the end. With three items and sel 2,
        // deleting any item leaves two items and sel becomes 1. A sel below the new length is kept
        // as is.
        if(mlist.sel>=ss.length) //如果删除的列表,比选中列表要小,否则当前选中项不变
        mlist.sel--;
        list.setSelection(mlist.sel);
        adapter.SetSelItem(mlist.sel);
        // The background is reset from myUIParam.listBackColor after the adapter swap.
        list.setBackgroundColor(myUIParam.listBackColor);
        return;
          } 
        else if (type == 10) // 组合框
          {
        	myCombo mcombo = (myCombo) mview;
        	if(mcombo.items==null||index<0||index>=mcombo.items.length)
                return;
        	  String[] ss = new String[mcombo.items.length-1];
              k=0;
              for(int j=0;j<mcombo.items.length;j++){
                	if(j!=index){
                  ss[k] = mcombo.items[j];
                  k++;
                	}
                }
              mcombo.items=ss;
              mcombo.count = mcombo.items.length;
              Spinner combo = (Spinner) myui.views[i];
              myAdapter adapter = (myAdapter) combo.getAdapter();
              adapter.setdataList(mcombo.items);
              combo.setAdapter(adapter);
            if(mcombo.sel>=ss.length) //如果删除的列表,比选中列表要小,否则当前选中项不变
            mcombo.sel--;
            combo.setSelection(mcombo.sel);
            adapter.SetSelItem(mcombo.sel);
            combo.setBackgroundColor(myUIParam.listBackColor);
            return;
          }
      	  }
      }
    }else if(msg.arg1==16){//清空列表项目
        // Command 16 empties the control: a new empty myAdapter replaces the old one, sel becomes
        // -1 (no selection) and count 0, and these are what commands 10 and 11 then report.
        int ControlID = msg.arg2;
    	  int i,n;
        int type;
        myView mview;
        n = myui.views.length;
        for(i=0;i<n;i++){
      	  mview = (myView) myui.viewPro[i];
      	  if(mview!=null&&mview.id==ControlID){
        type = myui.viewType[i];
        if (type == 5){ // 普通列表
        myList mlist = (myList) mview;
        String[] ss = new String[0];
          mlist.items=ss;
          myAdapter adapter = new myAdapter(mContext, mlist.items);
          ListView list = (ListView) myui.views[i];
          list.setAdapter(adapter);
        mlist.sel=-1;
        mlist.count = 0;
        return;
          } 
        else if (type == 10) // 组合框
          {
            myCombo mcombo = (myCombo) mview;
            String[] ss = new String[0];
              mcombo.items=ss;
              myAdapter adapter = new myAdapter(mContext, mcombo.items);
              Spinner combo = (Spinner) myui.views[i];
              combo.setAdapter(adapter);
            mcombo.sel=-1;
            mcombo.count = 0;
            return;
          }
      	  }
      }
    }else if(msg.arg1==17){//插入列表项目
        // Command 17 takes Object[]{Integer index, String text}. It inserts the text at index, or
        // appends it when index is -1 or not below items.length; a null item array becomes a
        // one-item array.
        int ControlID = msg.arg2;
        Object[] os = (Object[])msg.obj;
        int index = (Integer)os[0];
        String text = (String)os[1];
    	  int i,n,k;
        int type;
        myView mview;
        n = myui.views.length;
        for(i=0;i<n;i++){
      	  mview = (myView) myui.viewPro[i];
      	  if(mview!=null&&mview.id==ControlID){
        type = myui.viewType[i];
        if (type == 5){ // 普通列表
        myList mlist = (myList) mview;
        if(mlist.items!=null){
          // Example: for items {a,b} with index 1, j=0 copies a, then j=1 writes text before b,
          // giving {a,text,b}. Index 0 puts the text first.
          if(index<mlist.items.length&&index!=-1){//在指定处插入
          String[] ss = new String[mlist.items.length+1];
          k=0;
          for(int j=0;j<mlist.items.length;j++){
            	if(j==index){
            	ss[k] = text;
            	k++;
            	}
            ss[k] = mlist.items[j];
            k++;
            }
          mlist.items=ss;
          mlist.count = mlist.items.length;
          }else{//index为-1,追加插入
        	  String[] ss = new String[mlist.items.length+1];
              for(int j=0;j<mlist.items.length;j++){
                ss[j] = mlist.items[j];
              }
            ss[mlist.items.length] = text;
            mlist.items=ss;
            mlist.count = mlist.items.length;
          }
            }else{
            	mlist.items=new String[]{text};
            	  mlist.count = mlist.items.length;
            }
          ListView list = (ListView) myui.views[i];
          myAdapter adapter = (myAdapter) list.getAdapter();
          adapter.setdataList(mlist.items);
          list.setAdapter(adapter);
          // sel is not shifted by the insert, so the same index stays selected even when an item
          // goes in before it.
          list.setSelection(mlist.sel);
          adapter.SetSelItem(mlist.sel);
          return;
          } 
        else if (type == 10) // 组合框
          {
          myCombo mcombo = (myCombo) mview;
          if(mcombo.items!=null){
          if(index<mcombo.items.length&&index!=-1){//在指定处插入
          String[] ss = new String[mcombo.items.length+1];
          k=0;
          for(int j=0;j<mcombo.items.length;j++){
            	if(j==index){
            	ss[k] = text;
            	k++;
            	}
            ss[k] = mcombo.items[j];
            k++;
            }
          mcombo.items=ss;
          mcombo.count = mcombo.items.length;
          }else{//index为-1,追加插入
        	  String[] ss = new String[mcombo.items.length+1];
              for(int j=0;j<mcombo.items.length;j++){
                ss[j] = mcombo.items[j];
              }
            ss[mcombo.items.length] = text;
            mcombo.items=ss;
            mcombo.count = mcombo.items.length;
          }
            }else{
            	mcombo.items=new String[]{text};
            	mcombo.count = mcombo.items.length;
            }
          Spinner combo = (Spinner) myui.views[i];
          myAdapter adapter = (myAdapter) combo.getAdapter();
          adapter.setdataList(mcombo.items);
          combo.setAdapter(adapter);
          combo.setSelection(mcombo.sel);
          adapter.SetSelItem(mcombo.sel);
          combo.setBackgroundColor(myUIParam.listBackColor);
          return;
          }
      	  }
      }
    }else if(msg.arg1==26){//js回调
        // Command 26 takes Object[]{function name, parameter string, Integer time} and forwards
        // them to LuaCallJs on a browser control (type 12). When no browser has this id, an error
        // string is reported instead.
        int ControlID = msg.arg2;
        Object[] os = (Object[])msg.obj;
        String funName = (String)os[0];
        String funParam = (String)os[1];
        int time = (Integer)os[2];
    	  int i,n;
        int type;
        myView mview;
        n = myui.views.length;
        for(i=0;i<n;i++){
      	  mview = (myView) myui.viewPro[i];
      	  if(mview!=null&&mview.id==ControlID){
        type = myui.viewType[i];
        if (type == 12){ // 浏览器
        	myWebView webView = (myWebView) myui.views[i];
            webView.LuaCallJs(funName, funParam, time);
            return;
          }
      }
      
    	  }
      FloatingShow.setCCallUIReturn_string("错误:当前ID未找到,或不是浏览器控件!");//C++返回结果
    	  }else if(msg.arg1==27){//载入页面
    	        // Command 27 loads os[0] as a URL in the matching browser control, and nothing is
    	        // reported back.
    	        int ControlID = msg.arg2;
    	        Object[] os = (Object[])msg.obj;
    	        String url = (String)os[0];
    	    	  int i,n;
    	        int type;
    	        myView mview;
    	        n = myui.views.length;
    	        for(i=0;i<n;i++){
    	      	  mview = (myView) myui.viewPro[i];
    	      	  if(mview!=null&&mview.id==ControlID){
    	        type = myui.viewType[i];
    	        if (type == 12){ // 浏览器
    	        	myWebView webView = (myWebView) myui.views[i];
    	        	webView.loadWeb(url);
    	            return;
    	          }
    	      }
    	      
    	    	  }
    	    	  }//载入页面完毕
      else if(msg.arg1==18){//设置组位置移动,显示隐藏,可用不可用,输入参数 : GroupIndex int,Position int,Type int 
    	  //输入参数 : GroupIndex 组索引,Position 位置移动距离. Type 1.是否显示,2.是否可用,3.移动组
        int ControlID = msg.arg2;
        // Command 18 takes int[]{GroupIndex, Position, Type}. Type 1 calls setShow, 2 calls
        // setEnable, and 3 calls setMove with Position as the distance; other values do nothing.
        // Only group controls (type 6) respond.
        int[] param = (int[])msg.obj;
        int GroupIndex = param[0];
    	int Position = param[1];
    	int Type = param[2];
    	  int i,n;
        int type;
        myView mview;
        n = myui.views.length;
        for(i=0;i<n;i++){
      	  mview = (myView) myui.viewPro[i];
      	  if(mview!=null&&mview.id==ControlID){
        type = myui.viewType[i];
        if(type==6){//组
      	  myGroup mgroup = (myGroup)mview;
      	  if(Type==1){
      		mgroup.setShow(myui, GroupIndex);
      	  }else if(Type==2){
      		mgroup.setEnable(myui, GroupIndex);
      	  }else if(Type==3){
      		mgroup.setMove(myui, GroupIndex, Position);
      	  }
        }
      }
      
    	  }
      }//组位置移动,显示隐藏可用不可用完毕
      else if(msg.arg1==21){//载入窗口
    	  // Command 21 uses no control id: it records the path in myUIParam.viewMainPath before
    	  // asking FloatingShow to rebuild the big window from that file.
    	  String filePath = (String)msg.obj;
    	  myUIParam.viewMainPath= filePath;
    	  FloatingShow.updateBigWidow(filePath);
      }
      else if(msg.arg1==22){//设置控件背景
        // Command 22 works on any control type: the string goes to SetBackImage and is kept in
        // backColor. Only the first matching control is changed because of the return.
        int ControlID = msg.arg2;
        String value = (String)msg.obj;
    	  int i,n;
        myView mview;
        n = myui.views.length;
        for(i=0;i<n;i++){
          	  mview = (myView) myui.viewPro[i];
          	  if(mview!=null&&mview.id==ControlID){
        	  mview.SetBackImage(mContext,myui.views[i], value);
        	  mview.backColor = value;
          	  return;
          	  }
        }
      }//设置控件背景完毕
      else if(msg.arg1==23){//设置控件前景颜色
        // Command 23 sets the text colour from a string and records it in textColor, stopping at
        // the first match.
        int ControlID = msg.arg2;
        String value = (String)msg.obj;
    	  int i,n;
        myView mview;
        n = myui.views.length;
        for(i=0;i<n;i++){
          	  mview = (myView) myui.viewPro[i];
          	  if(mview!=null&&mview.id==ControlID){
        	  mview.SetFontColor(myui.views[i], value);
        	  mview.textColor = value;
          	  return;
          	  }
        }
      }//设置控件前景颜色完毕
      else if(msg.arg1==24){//设置控件字体大小
        // Command 24 sets the font size from an Integer and stores it in fontSize, stopping at the
        // first match.
        int ControlID = msg.arg2;
        int value = (Integer)msg.obj;
    	  int i,n;
        myView mview;
        n = myui.views.length;
        for(i=0;i<n;i++){
          	  mview = (myView) myui.viewPro[i];
          	  if(mview!=null&&mview.id==ControlID){
        	  mview.SetFontSize(myui.views[i], value);
        	  mview.fontSize = value;
          	  return;
          	  }
        }
      }//设置控件字体大小完毕
      else if(msg.arg1==25){//禁用&激活,悬浮窗口
    	  // Command 25 uses arg2 as a flag, not a control id: 1 shows the big window, and any
    	  // other value hides it and shows the small one.
    	  if(msg.arg2==1){//显示大窗口
    		  FloatingShow.showBigWindow();
    	  }else{
    		  FloatingShow.hideBigWindow();
    		  FloatingShow.showSmallWindow();
    	  }
      }
	 }
	 
	/**
	 * 判断当前子控件是否属于当前选项卡的内部
	 * @param tabID 选项卡ID
	 * @param childID 子ID
	 * @return true是选项卡子 附属false不是选项卡子附属
	 */
	private boolean isTabChild(int tabID,int childID){
		// Finds childID and climbs its parentId chain until it reaches tabID (true) or a parent id
		// below 3000, which marks a control outside any container (false). An id that is never
		// found also gives false.
		int n = myui.viewType.length;
		myView mview;
		for(int i=0;i<n;i++){
			if(myui.viewPro[i]!=null){
			mview = (myView) myui.viewPro[i];
			if(mview!=null&&mview.id==childID){
				if(mview.parentId==tabID){//说明是属于当前tab的直接子
					return true;
				}else{
					if(mview.parentId<3000){//父ID小于3000说明不在任何容器内,直接返回
						return false;
					}else{
						// Each level rescans viewPro to find the parent, so the cost grows with
						// nesting depth times the number of controls.
						return isTabChild(tabID,mview.parentId);//递归,继续搜索父
					}
				}
			}
			}
		}
		return false;
	}
	/**
	 * 按选项卡的可见性刷新其内部所有子控件的显示
	 * @param tabID 选项卡ID
	 * @param show 可见性
	 */
	private void tabShow(int tabID,int show){
		// Visits every control nested under tabID at any depth. Groups and tabs are switched
		// through showWindow with a boolean, and plain controls through setVisibility.
		int n = myui.viewType.length;
		myView mview;
		for(int i=0;i<n;i++){
			if(myui.viewPro[i]!=null){
				mview = (myView) myui.viewPro[i];
				if(isTabChild(tabID,mview.id)){//说明是属于当前tab的子控件
					if(myui.viewType[i]==6){//组
						myGroup mGroup = (myGroup) myui.viewPro[i];
			        	// A child is shown only when show is View.VISIBLE (0) and myui.isShowView
			        	// returns true for its parentId and parentGroup. So hiding a tab (GONE)
			        	// hides every nested child, while showing it reveals only the children
			        	// isShowView accepts.
			        	if(show==0&&myui.isShowView(mview.parentId, mview.parentGroup)){
			        		mGroup.showWindow(myui, true);
			        	}else{
			        		mGroup.showWindow(myui, false);
			        	}
					}else if(myui.viewType[i]==11){
						myTab mTab = (myTab) myui.viewPro[i];
			        	if(show==0&&myui.isShowView(mview.parentId, mview.parentGroup)){
			        		mTab.showWindow(myui, true);
			        	}else{
			        		mTab.showWindow(myui, false);
			        	}
					}else if(myui.views[i]!=null){
			        	if(show==0&&myui.isShowView(mview.parentId, mview.parentGroup)){
			        		myui.views[i].setVisibility(show);
			        	}else{
			        		myui.views[i].setVisibility(View.GONE);
			        	}
					}
				}
			}
		}
	}
}
