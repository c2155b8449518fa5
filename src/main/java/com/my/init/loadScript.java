/*
 * Builds the main script window at runtime and keeps it synchronised with a row of page tabs.
 * initLoad reads the main scene file, lets myUI create its views inside a FrameLayout, attaches
 * event listeners by view type, places that container in the scrolling list and sizes the
 * neighbouring list. It then draws one title view per page and finally runs the window's load
 * event. Clicking a title scrolls the list to that page, and scrolling highlights the matching
 * title. All state is static and is filled in by initLoad, so initLoad must run before msgHandler,
 * the tab listeners or the scroll listener are used.
 */
package com.my.init;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.config.confingInterface2;
import com.my.listview.myScrollView;
import com.zaldetec.UI.myButton;
import com.zaldetec.UI.myCheck;
import com.zaldetec.UI.myEdit;
import com.zaldetec.UI.myEventClick;
import com.zaldetec.UI.myEventComboSelChange;
import com.zaldetec.UI.myEventListScroll;
import com.zaldetec.UI.myEventListSelChange;
import com.zaldetec.UI.myEventRun;
import com.zaldetec.UI.myEventTextChange;
import com.zaldetec.UI.myEventTextFocusChange;
import com.zaldetec.UI.myEventTouch;
import com.zaldetec.UI.myGroup;
import com.zaldetec.UI.myImage;
import com.zaldetec.UI.myLabel;
import com.zaldetec.UI.myProperties;
import com.zaldetec.UI.myRadio;
import com.zaldetec.UI.myTab;
import com.zaldetec.UI.myUI;
import com.zaldetec.UI.myUIParam;
import com.zaldetec.UI.myWindow;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;

public class loadScript {
	
	/**
	 * Stays null until initLoad runs; msgHandler and bindingEvent both work on this instance.
	 */
	public static myUI myui=null;
	//------------------
	private static int screenWidth,screenHeight;
	private static FrameLayout mDiyView = null;//手机上动态加载UI
	/**
	 * One title per entry of confingInterface2.mPageList, in page order; the array index equals
	 * the view's tag.
	 */
	private static TextView[] tabTitleViews=null;
	private static RelativeLayout mView=null;
	/**
	 * The last window-type view that bindingEvent found; its loadEvent runs at the end of
	 * initLoad.
	 */
	private static myWindow mWindow=null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that initialises this class. Each
	 * message is applied to myui through a new myProperties.
	 */
	public static final Handler msgHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//设置ui或者控件属性等
			myProperties mpro=new myProperties(msg,myui,Ones.context);
			mpro.setPro();
		}
	};
	
	public static void initLoad(Activity activity){
		/*************设置窗体**************/
		screenWidth=Ones.devWidth;
		screenHeight=Ones.devHeight;
		// Swaps the values for landscape devices. Example: 1920x1080 becomes width 1080, height
		// 1920.
		if(screenWidth>screenHeight){
			screenWidth=Ones.devHeight;
			screenHeight=Ones.devWidth;
		}
		//加载窗体界面xml
		String mainSceneFile=Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/界面/1.主窗口.pz";
		
		mView = (RelativeLayout) activity.findViewById(R.id.my_main_body);
		mDiyView = new FrameLayout(Ones.context);
		
		myui=new myUI(mDiyView, Ones.context);
		// The scene file is passed through confingInterface2.getNewInterfaceFile before myUI
		// builds views from it.
		myui.createUI(confingInterface2.getNewInterfaceFile(mainSceneFile), 10000, false, true);
		
		//根据绑定事件
		myui.tabShow();
		// Must come after createUI, because it walks the view arrays that createUI fills.
		bindingEvent();
		int  ww;
		// Container width is (window width + 2) scaled by pcToPhoneZoom, plus 10dp. Example: width
		// 300, zoom 2, density 3 gives 604 + 30 = 634 px.
		ww=(int)((confingInterface2.mWin.width+2)*myUIParam.pcToPhoneZoom);
		ww = Util.dp2px(Ones.context, 10)+ww;
		myScrollView list = (myScrollView) activity.findViewById(R.id.list);
		FrameLayout frame_layout=(FrameLayout) list.findViewById(R.id.list_frame_layout);
		// On failure the method returns here, so the tab titles and the load event are skipped.
		if(frame_layout==null){
			Util.toastMsg("自定义窗体创建失败=null!");
			return;
		}
		frame_layout.addView(mDiyView);
		ViewGroup.LayoutParams mParams = list.getLayoutParams();
		mParams.width=(ww);
		list.setLayoutParams(mParams);
		list.setOnScrollListener(new myScrollChange());
		
		ListView list1 = (ListView) activity.findViewById(R.id.list1);
		mParams = list1.getLayoutParams();
		// The side list takes half of the remaining width plus 5dp. Example: 1080 and 634 give 223
		// + 15 = 238 px.
		mParams.width=(screenWidth-ww)/2+Util.dp2px(Ones.context, 5);;
		list1.setLayoutParams(mParams);
		
		createTabTitleView(screenWidth);
		
		resetUIConfig.resetRadio();
		
		// Runs last, so the script's load event sees bound listeners and finished tab titles.
		if(mWindow!=null&&mWindow.loadEvent.length()>0){
			myEventRun.run(mWindow.loadEvent, mWindow.id);
		}
	}
	/**绑定事件*/
	private static void bindingEvent(){
		// viewType, viewPro and views are parallel arrays indexed together; the type codes match
		// the labels on each branch.
		int n=myui.viewType.length;
		for(int i=0;i<n;i++){
			if(myui.viewType[i]==1){//窗体
				mWindow=(myWindow)myui.viewPro[i];
				// A touch listener is attached only when at least one of its down, up or move
				// event strings is non-empty; the other types follow the same rule.
				if(mWindow.downEvent.length()>0||mWindow.upEvent.length()>0||mWindow.moveEvent.length()>0)
					myui.views[i].setOnTouchListener(new myEventTouch(myui));
			}
			else if(myui.viewType[i]==2){//按钮
				myButton mbut=((myButton)myui.viewPro[i]);
				if(mbut.clickEvent.length()>0)
					myui.views[i].setOnClickListener(new myEventClick(myui));
				if(mbut.downEvent.length()>0||mbut.upEvent.length()>0||mbut.moveEvent.length()>0)
					myui.views[i].setOnTouchListener(new myEventTouch(myui));
			}else if(myui.viewType[i]==3){//单选框
				myRadio mrd=(myRadio)(myui.viewPro[i]);
				// Radios always receive a click listener, even when no click event is set.
				myui.views[i].setOnClickListener(new myEventClick(myui));
				if(mrd.downEvent.length()>0||mrd.upEvent.length()>0||mrd.moveEvent.length()>0)
					myui.views[i].setOnTouchListener(new myEventTouch(myui));
			}else if(myui.viewType[i]==4){//编辑框
				EditText ed=(EditText)myui.views[i];
				myEdit medit=(myEdit)myui.viewPro[i];
				if(medit.getFocus.length()>0||medit.loseFocus.length()>0)
					ed.setOnFocusChangeListener(new myEventTextFocusChange(myui));
				if(medit.textChangeEvent.length()>0)
					ed.addTextChangedListener(new myEventTextChange(myui,medit.id));
			}else if(myui.viewType[i]==5){//列表框
			   ListView views=(ListView)myui.views[i];
			   views.setOnItemClickListener(new myEventListSelChange(myui));
			   views.setOnScrollListener(new myEventListScroll(myui));
			   
			}else if(myui.viewType[i]==6){//分组框，添加触动事件
				myGroup mGroup=(myGroup)myui.viewPro[i];
				// Groups and tabs act through their extra views; every entry of viewExs whose
				// parent id equals this view's id gets the listener.
				for(int ic=0;ic<myui.mViewExNum;ic++){
					if(myui.viewExPIDs[ic]==mGroup.id){
						if(mGroup.clickEvent.length()>0)
							myui.viewExs[ic].setOnClickListener(new myEventClick(myui));
						if(mGroup.downEvent.length()>0||mGroup.upEvent.length()>0||mGroup.moveEvent.length()>0)
							myui.viewExs[ic].setOnTouchListener(new myEventTouch(myui));
					}
				}
			}else if(myui.viewType[i]==7){//标签 clickEvent
			   myLabel label=(myLabel)(myui.viewPro[i]);
			   if(label.clickEvent.length()>0)
				   myui.views[i].setOnClickListener(new myEventClick(myui));
			   if(label.downEvent.length()>0||label.upEvent.length()>0||label.moveEvent.length()>0)
				myui.views[i].setOnTouchListener(new myEventTouch(myui));
			}else if(myui.viewType[i]==8){//多选框
			 	myCheck mcheck=(myCheck)myui.viewPro[i];
				if(mcheck.clickEvent.length()>0)
					myui.views[i].setOnClickListener(new myEventClick(myui));
				if(mcheck.downEvent.length()>0||mcheck.upEvent.length()>0||mcheck.moveEvent.length()>0)
				myui.views[i].setOnTouchListener(new myEventTouch(myui));
			}else if(myui.viewType[i]==9){//图片框
			   myImage mimage=(myImage)(myui.viewPro[i]);
			   if(mimage.downEvent.length()>0||mimage.upEvent.length()>0||mimage.moveEvent.length()>0)
			     myui.views[i].setOnTouchListener(new myEventTouch(myui));
			   if(mimage.clickEvent.length()>0||mimage.id<3005)//id小于3005的图片总是绑定点击事件
				   myui.views[i].setOnClickListener(new myEventClick(myui));
			}else if(myui.viewType[i]==10){//组合框
				Spinner combo=(Spinner)myui.views[i];
				combo.setOnItemSelectedListener(new myEventComboSelChange(myui));
			}else if(myui.viewType[i]==11){//选项卡
				myTab mTab=(myTab)myui.viewPro[i];
				for(int ic=0;ic<myui.mViewExNum;ic++){
					if(myui.viewExPIDs[ic]==mTab.id){
						// Every tab item view gets a click listener, with no condition on event
						// strings.
						myui.viewExs[ic].setOnClickListener(new myEventClick(myui));
					}
				}
			}
		}
	}
	//-----------------------tab分页共享事件--------------------------
	private static void createTabTitleView(int layoutWidth){
		int num=confingInterface2.mPageList.size();
		// With no pages, tabTitleViews stays null; selTabGroup checks for that case.
		if(num==0) return;
		tabTitleViews=new TextView[num];
		String backColor="RGB(0,162,232)";
		String selColor="RGB(255,127,39)";
		String textColor="RGB(0,0,0)";
		String selTextColor="RGB(0,0,0)";
		int textSize=12;
		int sel=0;
		// Only non-empty colours and a non-zero font size replace the defaults; sel sets the tab
		// that starts highlighted.
		if(confingInterface2.mTab!=null){
			if(!confingInterface2.mTab.backColor.equals(""))backColor=confingInterface2.mTab.backColor;
			if(!confingInterface2.mTab.selItemColor.equals(""))selColor=confingInterface2.mTab.selItemColor;
			if(!confingInterface2.mTab.textColor.equals(""))textColor=confingInterface2.mTab.textColor;
			if(confingInterface2.mTab.fontSize!=0)textSize=confingInterface2.mTab.fontSize;
			if(!confingInterface2.mTab.selFontColor.equals(""))selTextColor=confingInterface2.mTab.selFontColor;
			sel=confingInterface2.mTab.sel;
		}
		// Example: a width of 1080 and 4 pages gives w 270, so titles sit at x 0, 270, 540 and
		// 810, each 269 px wide with a 1 px gap, at 53dp from the top and 35dp tall.
		int w = layoutWidth / num;
		for (int i = 0; i < num; i++) {
			tabTitleViews[i] = new TextView(Ones.context);
			tabTitleViews[i].setText(confingInterface2.mPageList.get(i));
			tabTitleViews[i].setTextColor( Util.getColor(textColor));
			tabTitleViews[i].setTextSize(textSize);
			tabTitleViews[i].setGravity(Gravity.CENTER);
			// The index stored here is read back by tabSelEvent1 to know which page was clicked.
			tabTitleViews[i].setTag(i);
			if (i==sel) {
				tabTitleViews[i].setBackgroundColor( Util.getColor(selColor));
				tabTitleViews[i].setTextColor( Util.getColor(selTextColor));
			} else{
				tabTitleViews[i].setBackgroundColor( Util.getColor(backColor));
				tabTitleViews[i].setTextColor( Util.getColor(textColor));
			}
			tabTitleViews[i].setOnClickListener(new tabSelEvent1());
			// Added to mView before setWindowRect, because that method needs layout parameters
			// already assigned and casts them to margin parameters.
			mView.addView(tabTitleViews[i]);
			setWindowRect(tabTitleViews[i], i * w,  Util.dp2px(Ones.context, 53), w-1, Util.dp2px(Ones.context,
					35));
		}
	}
	/**选择分页组*/
	private static void selTabGroup(int sel){
		String backColor="RGB(0,162,232)";
		String selColor="RGB(255,127,39)";
		String textColor="RGB(0,0,0)";
		String selTextColor="RGB(0,0,0)";
		if(confingInterface2.mTab!=null){
			if(!confingInterface2.mTab.backColor.equals(""))backColor=confingInterface2.mTab.backColor;
			if(!confingInterface2.mTab.selItemColor.equals(""))selColor=confingInterface2.mTab.selItemColor;
			if(!confingInterface2.mTab.textColor.equals(""))textColor=confingInterface2.mTab.textColor;
			if(!confingInterface2.mTab.selFontColor.equals(""))selTextColor=confingInterface2.mTab.selFontColor;
		}
		// Recolours every title so that only the chosen index is highlighted; this keeps the
		// highlight unique after any click or scroll.
		if(tabTitleViews!=null)for (int i = 0; i < tabTitleViews.length; i++) {
			if (i==sel) {
				tabTitleViews[i].setBackgroundColor( Util.getColor(selColor));
				tabTitleViews[i].setTextColor( Util.getColor(selTextColor));
			} else{
				tabTitleViews[i].setBackgroundColor( Util.getColor(backColor));
				tabTitleViews[i].setTextColor( Util.getColor(textColor));
			}
		}
	}
	/**选择分页*/
	private static void changeTabSel(int count,int sel) {
		if(confingInterface2.mTab!=null){
			myScrollView list = (myScrollView)  mView.findViewById(R.id.list);
			// Scroll offset is (page top + group spacing × index) scaled by pcToPhoneZoom.
			// Example: top 400, spacing 10, index 2, zoom 2 gives 840.
			int h=(int)((confingInterface2.mTab.getPagingTop(sel)+confingInterface2.mGroupSpacing*sel)*myUIParam.pcToPhoneZoom);
			list.scrollTo(0,h);
		}
	}
	//----------------------------------------
    private static class tabSelEvent1 implements View.OnClickListener {
    	public tabSelEvent1() {}
  		
		@Override
		public void onClick(View view) {
			// 选项框组点击事件,调用java函数修改选项卡
			int sel =(Integer)view.getTag();
			selTabGroup(sel);
			changeTabSel(confingInterface2.mPageList.size(),
					sel);
		}
	};
    private static class myScrollChange implements myScrollView.OnScrollChangedListener {
		@Override
		public void onScrollChanged(int x, int y, int oldx, int oldy) {
			int top = y;
			if (confingInterface2.mTab != null) {
				// getPagingIndex maps the scroll offset to a page; the reading is overridden when
				// the list is at either end, so the first and last titles can always be
				// highlighted.
				int sel = confingInterface2.mTab.getPagingIndex(top);
				myScrollView list = (myScrollView) mView.findViewById(R.id.list);
				// 滚动到顶部
				if (list.getScrollY() == 0) {
					System.out.println("-------------滑动到顶部!");
					sel = 0;
				}
				// 滚动到底部
				else if (list.getScrollY() + list.getHeight()
						- list.getPaddingTop() - list.getPaddingBottom() == list
						.getChildAt(0).getHeight()) {
					System.out.println("-------------滑动到底部!");
					sel = confingInterface2.mPageList.size() - 1;
				}
				selTabGroup(sel);
			}
		}
	}

	//----------------------------------------
	/**设置控件的位置和大小*/
	 public static void setWindowRect(View view, int x,int y, int w,int h) {
		// The view must already have layout parameters of a margin type; position is set through
		// the left and top margins.
		ViewGroup.LayoutParams mParams = view.getLayoutParams();
		mParams.height = h;
		mParams.width = w;
		((ViewGroup.MarginLayoutParams) mParams).setMargins(x, y, 0, 0);
		view.setLayoutParams(mParams);
	}
}
