/*
 * Builds and drives the large floating window that shows a script's custom interface, loaded from
 * a layout file, beside a tab list that jumps between its pages. The constructor wires the toolbar
 * buttons and at once loads the main layout. loadViewToList then rebuilds the custom view inside
 * the scroll view's frame, binds listeners by element type, and reapplies whichever landscape or
 * portrait layout was last requested. Tab selection works both ways: choosing a tab scrolls the
 * page view to that section, and scrolling the page view highlights the matching tab. Screen
 * direction, stored layout size and the creation stage are shared across these paths, so layout
 * calls made before a build finishes only record the size.
 */
package com.zaldetec.Floating;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.config.confingInterface2;
import com.my.file.MyFileHoop;
import com.my.listview.myAdapter;
import com.my.listview.myScrollView;
import com.my.popuplayout.layout_corner;
import com.my.popuplayout.popup_yesno;
import com.my.tool.log.Log;
import com.zaldetec.UI.myButton;
import com.zaldetec.UI.myCheck;
import com.zaldetec.UI.myEdit;
import com.zaldetec.UI.myEditEventTouch;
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
import com.zaldetec.UI.myRadio;
import com.zaldetec.UI.myTab;
import com.zaldetec.UI.myUI;
import com.zaldetec.UI.myUIParam;
import com.zaldetec.UI.myWindow;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;
import com.zaldetec.child.UISynchronous;
import com.zaldetec.child.notificationActivity;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FloatingInterface1
{
	public static int mScriptLevel = 0;//当前脚本级别

	private Context mContext;
	private RelativeLayout mView = null;
	private FrameLayout mDiyView = null;
	/**
	 * Picks the branch in setLandscapeLayout: 0 only resizes the page view, 1 builds the tab list
	 * beside it. mainThreadCreate always sets it to 1, and setVerticalscreenLayout acts only on 1.
	 */
	private int mIndex = 1;//0自定义窗口，1配置窗口
	/**
	 * Portrait-only tab titles, added straight into mView. The array is kept so removeTabTitleView
	 * can detach them before a rebuild or a switch to landscape.
	 */
	private TextView []tabTitleViews = null;
	private FloatingInterface mFI = null;
	private int screenDirection = 0;//屏幕方向,0横屏，1竖屏
	/**
	 * Adapter position of the first visible row of list1, written by myTabSelListScroll.
	 * selTabGroup adds it to a child index to turn an on-screen row back into a tab position.
	 */
	private int mTabViewIndex = 0;//标签组显示开始的标签索引，默认=0。
	/**
	 * Last size passed to either layout method. mainThreadCreate replays it after each rebuild,
	 * and myListScroll uses the height to work out how much is visible.
	 */
	private int mLayoutWidth = 0;
	private int mLayoutHeight = 0;

	public String mGameName = "";//本脚本所在游戏的名字
	public String mAdminName = "";//管理工程文件夹名字
	public String mScriptName = "";//脚本名字
	public String mScriptUrl = "";//脚本特征代码
	public String mScriptTitle = "";//脚本真实名字
	public boolean mScriptFee = false;//脚本是否是收费的
	public String mDayPrice = "";//脚本的日价格
	public String mWeekPrice = "";//脚本的周价格
	public String mMonthPrice = "";//脚本的月价格
	public String mScriptID = "";//脚本ID
	public String mScriptEndDate = "";//如果该脚本是试用的话,试用结束的时间
	public long   mScriptTestEndTime=0;//试用：试用结束的时间，用时间戳表示。
	private String mMyViewPath = "";//用户自定义界面路径
	/*
	 * 标识现在创建的是什么状态下的窗口。
	 * -1 以上都不是，
	 * 0 最开始。
	 * 1 最正常。
	 * */
	private int mCreateIn = -1;

	/**
	 * Order matters: mContext, mView and mFI must be assigned before loadViewToList, because
	 * mainThreadCreate reads all three. The toolbar listeners are bound once here and are not
	 * rebound by later rebuilds.
	 */
	public FloatingInterface1(Context context,RelativeLayout mview,FloatingInterface fi)
	{
		mContext = context;
		this.mView = mview;
		this.mFI = fi;
		layout_corner.setCornerRadius(mview, 5f);

		//绑定事件
		bindingLayoutEvent();

		//读取主界面文件，并创建自定义界面
		loadViewToList(myUIParam.viewMainPath);
	}

	/*
	 * 选择脚本
	 * */
	public void selScript(String path)
	{
		//显示脚本前的必要UI修改
		TextView help = (TextView)mView.findViewById(R.id.help);
		// Before loading the script layout, the help button becomes a 30dp icon-only button, the
		// back button takes the minimise icon, and the run button and both lists are made visible.
		help.setBackgroundResource(R.drawable.guagua_help);
		help.setText("");
		ViewGroup.LayoutParams mParams = help.getLayoutParams();
		mParams.width = Util.dp2px(help.getContext(), 30);
		help.setLayoutParams(mParams);

		View back = mView.findViewById(R.id.back);
		back.setBackgroundResource(R.drawable.guagua_min0_blue);
		View run = mView.findViewById(R.id.run);
		run.setVisibility(View.VISIBLE);

		myScrollView list = (myScrollView)mView.findViewById(R.id.list);
		list.setVisibility(View.VISIBLE);

		ListView list1 = (ListView)mView.findViewById(R.id.list1);
		list1.setVisibility(View.VISIBLE);

		loadViewToList(path);
	}

	/*
	 * 运行本地脚本
	 * */
	public void runLocalScript(String localScriptPath)
	{
		// Starts the script the same way the run button does, with false passed to runScriptStart.
		runScript.runScriptStart(false);
	}

  /**
   * Rebuilds the custom view. A fresh FrameLayout replaces whatever list_frame_layout held, myUI
   * fills it from the file at mMyViewPath, listeners are bound, and the saved orientation layout
   * is applied. If the frame is missing, only a toast is shown and mCreateIn stays 0, so later
   * layout calls keep returning early.
   */
  private void mainThreadCreate()
  {
  	//创建新的自定义窗体
	myScrollView list = (myScrollView)mView.findViewById(R.id.list);

	mDiyView = new FrameLayout(list.getContext());
	/*
	 * 自定义窗口放在list内的frame_layout中。
	 * */
	FrameLayout frame_layout = (FrameLayout) list.findViewById(R.id.list_frame_layout);
	if(frame_layout == null)
	{
		Util.toastMsg("自定义窗体创建失败=null!");
		return;
	}
	// Clearing the frame first keeps only one custom view in it across repeated loads, such as the
	// one selScript triggers.
	frame_layout.removeAllViews();
	frame_layout.addView(mDiyView);
  
	File f = new File(mMyViewPath);
	// Replacing mFI.myui means bindingEvent and the tab code below all read the newly built UI,
	// not the previous one.
	mFI.myui = new myUI(mDiyView,this.mContext);
	f.isFile();

	mFI.myui.createUI(confingInterface2.getNewInterfaceFile(mMyViewPath), 0, false,true);
	mFI.myui.tabShow();//TAB处理
	bindingEvent();
	// Both values must be set before the layout call below: both layout methods return early while
	// mCreateIn is below 1, and they choose their branch by mIndex.
	mIndex = 1;
	mCreateIn = 1;

	if(screenDirection == 0 )
		this.setLandscapeLayout(mLayoutWidth, mLayoutHeight);
	else
		this.setVerticalscreenLayout(mLayoutWidth, mLayoutHeight);

	//运行创建后事件
	if(mFI.mWindow!= null)
	{
		// The window's load event runs only after the layout is applied, and only when the window
		// element names one. mWindow is set by bindingEvent when the layout contains a type-1
		// element.
		if(mFI.mWindow.loadEvent.length()>0)
			myEventRun.run(mFI.mWindow.loadEvent,mFI.mWindow.id);//加载事件
	}
  }

	private void loadViewToList(String path)
	{
		// Marks a build as in progress, so a layout call made during it only stores the size.
		// mainThreadCreate raises it to 1 on success.
		mCreateIn = 0;
		mMyViewPath = path;

		mainThreadCreate();
	}

	private void bindingLayoutEvent()
	{
		View save = mView.findViewById(R.id.save);
		View back = mView.findViewById(R.id.back);
		View run  = mView.findViewById(R.id.run);

		View help = mView.findViewById(R.id.help);
		back.setOnClickListener(new backClick());
		run.setOnClickListener(new runClick());
		help.setOnClickListener(new helpClick());

		//配置按钮
		save.setOnClickListener(new saveClick());

		//隐藏提示信息
		TextView tip = (TextView)mView.findViewById(R.id.tip);
		tip.setVisibility(View.GONE);

		//显示脚本名字
		TextView title = (TextView)mView.findViewById(R.id.title);
		title.setText(Ones.gcName);
	}

	public class backClick implements View.OnClickListener
	{
		@Override public void onClick(View view)
		{
			// Hides the big window rather than removing it (helpClick removes it), then brings
			// back the small window.
			FloatingShow.hideBigWindow();
			FloatingShow.showSmallWindow();
		}
	}

	public class helpClick implements View.OnClickListener
	{
		@Override public void onClick(View view)
		{
			// Leaves floating mode: it calls UISynchronous.floatingToMain, removes the big window,
			// hides the small one, and then opens notificationActivity.
			UISynchronous.floatingToMain();
			FloatingShow.removeBigWindow(mContext);
			FloatingShow.hideSmallWindow();

			//从非Activity的上下文启动Activity，需要新任务标志
			Intent ootStartIntent = new Intent(Ones.context, notificationActivity.class);
			ootStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Ones.context.startActivity(ootStartIntent);
		}
	}
	public class runClick implements View.OnClickListener
	{
		@Override public void onClick(View view)
		{
			runScript.runScriptStart(false);
		}
	}


	public class saveClick implements View.OnClickListener
	{
		@Override public void onClick(View view)
		{
			SavePeiZhi.message(mContext);
		}
	}


	/**
	 * Walks the parallel arrays viewType, viewPro and views produced by myUI, and attaches
	 * listeners by each element's type code. Most listeners are added only when the element has a
	 * non-empty event string, so elements with no script events get none. Radios, edits, lists,
	 * combos and tab headers get some listeners unconditionally.
	 */
	private void bindingEvent()
	{
		int n = mFI.myui.viewType.length;
		for(int i=0;i<n;i++)
		{
			if(mFI.myui.viewType[i] == 1)
			{
				// The window element also fixes the custom view's pixel size: design units times
				// pcToPhoneZoom. For example, width 400 at zoom 1.5 gives 600 px.
				mFI.mWindow = (myWindow)mFI.myui.viewPro[i];
				mFI.viewWidth = (int) (mFI.mWindow.width * myUIParam.pcToPhoneZoom);//以像素为单位
				mFI.viewHeight = (int) (mFI.mWindow.height * myUIParam.pcToPhoneZoom);//以像素为单位

				if (mFI.mWindow.downEvent.length() > 0 || mFI.mWindow.upEvent.length() > 0 || mFI.mWindow.moveEvent.length() > 0)
				{
					mFI.myui.views[i].setOnTouchListener(new myEventTouch(mFI.myui));//按下、放开、移动的事件
				}
			}
			else if(mFI.myui.viewType[i] == 2)
			{
				myButton mbut = (myButton)mFI.myui.viewPro[i];

				if (mbut.clickEvent.length() > 0)//单击事件
				{
					mFI.myui.views[i].setOnClickListener(new myEventClick(mFI.myui));
				}

				if (mbut.downEvent.length() > 0 || mbut.upEvent.length() > 0 || mbut.moveEvent.length() > 0)
				{
					mFI.myui.views[i].setOnTouchListener(new myEventTouch(mFI.myui));
					//按下、放开、移动的事件
				}
			}
			else if(mFI.myui.viewType[i] == 3)
			{
				myRadio radio = (myRadio)mFI.myui.viewPro[i];

				// Radios always get a click listener, whatever their clickEvent holds.
				mFI.myui.views[i].setOnClickListener(new myEventClick(mFI.myui));

				if (radio.downEvent.length() > 0 || radio.upEvent.length() > 0 || radio.moveEvent.length() > 0)
					//按下、放开、移动的事件
				{
					mFI.myui.views[i].setOnTouchListener(new myEventTouch(mFI.myui, false));//是否显示选中色
				}
			}
			else if(mFI.myui.viewType[i] == 4)
			{
				EditText edit = (EditText) mFI.myui.views[i];
				myEdit medit = (myEdit)mFI.myui.viewPro[i];

				if(medit.getFocus.length()> 0 || medit.loseFocus.length()> 0)
				{
					edit.setOnFocusChangeListener(new myEventTextFocusChange(mFI.myui));
				}

				if (medit.textChangeEvent.length() > 0)//内容改变
				{
					edit.addTextChangedListener(new myEventTextChange(mFI.myui,medit.id));
				}

				// Every edit gets myEditEventTouch, whether or not it has configured events.
				edit.setOnTouchListener(new myEditEventTouch());
			}
			else if(mFI.myui.viewType[i] == 5)
			{
				ListView list = (ListView) mFI.myui.views[i];
				list.setOnItemClickListener(new myEventListSelChange(mFI.myui));
				list.setOnScrollListener(new myEventListScroll(mFI.myui));
			}
			else if(mFI.myui.viewType[i] == 6)
			{
				myGroup mGroup = (myGroup) mFI.myui.viewPro[i];
				// A group's children live in viewExs. A child belongs to this group when its entry
				// in viewExPIDs equals the group id, and each matching child receives the group's
				// listeners.
				for (int j = 0; j < mFI.myui.mViewExNum; j++)
				{
					if (mFI.myui.viewExPIDs[j] == mGroup.id)
					{
						if (mGroup.clickEvent.length() > 0)
						{
							mFI.myui.viewExs[j].setOnClickListener(new myEventClick(mFI.myui));
						}

						if (mGroup.downEvent.length() > 0  || mGroup.upEvent.length() > 0  || mGroup.moveEvent.length() > 0)
							//按下、放开、移动的事件
						{
							mFI.myui.viewExs[j].setOnTouchListener(new myEventTouch(mFI.myui));
						}
					}
				}
			}
			else if(mFI.myui.viewType[i] == 7)
			{
				myLabel label = (myLabel)mFI.myui.viewPro[i];

				if (label.clickEvent.length() > 0 )
				{
					mFI.myui.views[i].setOnClickListener(new myEventClick(mFI.myui));
				}

				if (label.downEvent.length() > 0 || label.upEvent.length() > 0 || label.moveEvent.length() > 0)//按下、放开、移动的事件
				{
					mFI.myui.views[i].setOnTouchListener(new myEventTouch(mFI.myui));
				}
			}
			else if(mFI.myui.viewType[i] == 8)
			{
				myCheck mcheck = (myCheck)mFI.myui.viewPro[i];

				if (mcheck.clickEvent.length() > 0)//单击事件
				{
					mFI.myui.views[i].setOnClickListener(new myEventClick(mFI.myui));
				}

				if (mcheck.downEvent.length() > 0 || mcheck.upEvent.length() > 0 || mcheck.moveEvent.length() > 0)//按下、放开、移动的事件
				{
					mFI.myui.views[i].setOnTouchListener(new myEventTouch(mFI.myui, false));//是否显示选中色
				}
			}
			else if(mFI.myui.viewType[i] == 9)
			{
				myImage mimage = (myImage) mFI.myui.viewPro[i];

				if (mimage.downEvent.length() > 0 || mimage.upEvent.length() > 0 || mimage.moveEvent.length() > 0)
					//按下、放开、移动的事件
				{
					mFI.myui.views[i].setOnTouchListener(new myEventTouch(mFI.myui));
				}

				// An image with id 3004 and an empty clickEvent still gets a click listener; one
				// with id 3005 does not.
				if (mimage.clickEvent.length() > 0 || mimage.id < 3005)//ID小于3005也要加事件。
				{
					mFI.myui.views[i].setOnClickListener(new myEventClick(mFI.myui));
				}
			}
			else if(mFI.myui.viewType[i] == 10)
			{
				Spinner combo = (Spinner) mFI.myui.views[i];
				combo.setOnItemSelectedListener(new myEventComboSelChange(mFI.myui));
			}
			else if(mFI.myui.viewType[i] == 11)
			{
				myTab mTab = (myTab) mFI.myui.viewPro[i];

				// Every extra view whose parent id matches this tab gets a click listener,
				// regardless of configured events.
				for (int j = 0; j < mFI.myui.mViewExNum; j++)
				{
					if (mFI.myui.viewExPIDs[j] == mTab.id)
					{
						mFI.myui.viewExs[j].setOnClickListener(new myEventClick(mFI.myui));
					}
				}
			}
		}
	}

	/*
	 * 设置自定义窗体布局为横屏
	 * */
	public void setLandscapeLayout(int layoutWidth,int layoutHeight)
	{
		// Direction and size are recorded before the mCreateIn check, so mainThreadCreate can
		// replay them once the build finishes.
		screenDirection = 0 ;
		mLayoutWidth = layoutWidth;
		mLayoutHeight = layoutHeight;

		if(mCreateIn < 1)
		{
			return;
		}

		// With mIndex 0 the page view is resized to the full width. With mIndex 1 the width is
		// split between the page view and a vertical tab list.
		if(mIndex==0)
		{
			myScrollView list = (myScrollView)mView.findViewById(R.id.list);
			ViewGroup.LayoutParams mParams1 =list.getLayoutParams();
			mParams1.width = mLayoutWidth;
			list.setLayoutParams(mParams1);
		}
		else if(mIndex == 1)
		{
			TextView title1 = (TextView)mView.findViewById(R.id.title1);
			title1.setVisibility(View.GONE);
			
			ImageView fg1 = (ImageView)mView.findViewById(R.id.fg1);
			fg1.setVisibility(View.GONE);

			//移除已有的标签TITLE
			removeTabTitleView();

			//转为 px
			float width = (confingInterface2.mWin.width + 2) * myUIParam.pcToPhoneZoom;
			// Page column width: window width plus 2 design units, scaled to pixels, plus 10dp of
			// border. For example, width 398, zoom 2 and density 2 give 800 + 20 = 820 px.
			int w = ((int)width) + dp2px(mContext,10);//+10的内外左右边框

			ListView list1 = (ListView)mView.findViewById(R.id.list1);
			ViewGroup.LayoutParams mParams1 =list1.getLayoutParams();
			// The tab list takes whatever remains: a 1280 px layout with w at 820 leaves 460 px.
			mParams1.width = layoutWidth - w;
			list1.setLayoutParams(mParams1);

			//创建标签LIST的适配器,并且设置配置文件中的颜色
			myAdapter adapter = new myAdapter(mContext,confingInterface2.mPageList);

			//设置颜色
			String backColor = "RGB(0,162,232)";
			String selColor = "RGB(255,127,39)";
			String textColor = "RGB(0,0,0)";//字体颜色
			String selTextColor = "RGB(0,0,0)";//字体颜色
			// Each configured colour replaces its default only when it is non-empty. With no tab
			// config at all, the defaults stay.
			if(confingInterface2.mTab != null)
			{
				if(!confingInterface2.mTab.backColor.equals(""))
					backColor = confingInterface2.mTab.backColor;

				if(!confingInterface2.mTab.selItemColor.equals(""))
					selColor =confingInterface2.mTab.selItemColor;

				if(!confingInterface2.mTab.textColor.equals(""))
					textColor =confingInterface2.mTab.textColor;

				if(!confingInterface2.mTab.selFontColor.equals(""))
					selTextColor =confingInterface2.mTab.selFontColor;
			}

			adapter.SetItemBackColor(backColor);
			adapter.SetItemSelColor(selColor);
			adapter.SetItemTextColor(textColor);
			adapter.SetItemSelTextColor(selTextColor);

			// These listeners link the two lists. Scrolling list1 recolours its visible rows and
			// records mTabViewIndex, and clicking a row scrolls the page view. The page view's
			// scroll listener highlights the matching tab.
			list1.setAdapter(adapter);
			list1.setOnScrollListener(new myTabSelListScroll());
			//绑定标签组选择改变事件
			list1.setOnItemClickListener(new tabSelEvent());

			myScrollView list = (myScrollView)mView.findViewById(R.id.list);
			ViewGroup.LayoutParams mParams =list.getLayoutParams();
			mParams.width = w;
			list.setLayoutParams(mParams);
			list.setOnScrollListener(new myScrollChange());
		}
	}
	
	/*
	 * 设置自定义窗体布局为竖屏
	 * */
	public void setVerticalscreenLayout(int layoutWidth,int layoutHeight)
	{
		screenDirection = 1;
		mLayoutWidth = layoutWidth;
		mLayoutHeight = layoutHeight;

		if(mCreateIn < 1)
		{
			return;
		}

		// There is no mIndex 0 branch in portrait, so with mIndex 0 this method only stores the
		// size.
		if(mIndex == 1)
		{
			TextView title1 = (TextView)mView.findViewById(R.id.title1);
			title1.setVisibility(View.VISIBLE);
			
			ImageView fg1 = (ImageView)mView.findViewById(R.id.fg1);
			fg1.setVisibility(View.VISIBLE);

			//创建标签组项目
			createTabTitleView(layoutWidth);

			//转为 px
			float width = (confingInterface2.mWin.width + 2) * myUIParam.pcToPhoneZoom;
			int w = ((int)width)+dp2px(mContext, 10);//+10的内外左右边框
			
			ListView list1 = (ListView)mView.findViewById(R.id.list1);
			ViewGroup.LayoutParams mParams1 =list1.getLayoutParams();
			// Here list1 gets half of the remaining width and an empty adapter, since the tabs
			// appear as title views along the top instead. For example, 720 px minus w at 620
			// leaves 100, so list1 gets 50 px.
			mParams1.width = (layoutWidth - w) / 2;
			list1.setLayoutParams(mParams1);
			
			//创建空的标签LIST适配器
			myAdapter adapter = new myAdapter(mContext);
			list1.setAdapter(adapter);

			myScrollView list = (myScrollView)mView.findViewById(R.id.list);
			ViewGroup.LayoutParams mParams =list.getLayoutParams();
			mParams.width = w;
			list.setLayoutParams(mParams);
			list.setOnScrollListener(new myScrollChange());
		}
	}

	/*
	 * 创建标签组的TITLE项目。
	 * */
	private void createTabTitleView(int layoutWidth)
	{
		//移除掉已有的标签TITLE
		removeTabTitleView();

		//通过标签链表的数目，创建标签对应的TITLE项目
		int num = confingInterface2.mPageList.size();
		// With no pages no titles are built. Returning here also keeps num, the divisor used for
		// the title width below, from being zero.
		if(num == 0)
			return;
		tabTitleViews = new TextView[num];

		//设置颜色
		String backColor = "RGB(0,162,232)";
		String selColor = "RGB(255,127,39)";
		String textColor = "RGB(0,0,0)";//字体颜色
		String selTextColor = "RGB(0,0,0)";//字体颜色
		int textSize = 12;
		int sel = 0;
		if(confingInterface2.mTab != null)
		{
			if(!confingInterface2.mTab.backColor.equals(""))
				backColor = confingInterface2.mTab.backColor;

			if(!confingInterface2.mTab.selItemColor.equals(""))
				selColor =confingInterface2.mTab.selItemColor;

			if(!confingInterface2.mTab.textColor.equals(""))
				textColor =confingInterface2.mTab.textColor;

			if(confingInterface2.mTab.fontSize !=0)
				textSize = confingInterface2.mTab.fontSize;

			if(!confingInterface2.mTab.selFontColor.equals(""))
				selTextColor = confingInterface2.mTab.selFontColor;

			// The tab config's sel picks the title highlighted at first. A value outside 0 to
			// num-1 highlights none.
			sel = confingInterface2.mTab.sel;
		}

		// Titles share the width by integer division: 720 px and 3 pages give 240 px each. Each is
		// drawn 239 px wide to leave a 1 px gap, placed at y 31dp with a height of 30dp.
		int w = layoutWidth /num; 
		for(int i=0;i<num;i++)
		{
			tabTitleViews[i] = new TextView(mContext);
			tabTitleViews[i].setText(confingInterface2.mPageList.get(i));
			tabTitleViews[i].setTextColor(Util.getColor(textColor));
			tabTitleViews[i].setTextSize(textSize);
			tabTitleViews[i].setGravity(Gravity.CENTER);//默认居中
			// tabSelEvent1 reads this index back with an int cast, so it must stay the page
			// position.
			tabTitleViews[i].setTag(i);//设置标签ID，
			
			if(i == sel)
			{
				tabTitleViews[i].setBackgroundColor(Util.getColor(selColor));
				tabTitleViews[i].setTextColor(Util.getColor(selTextColor));
			}
			else
			{
				tabTitleViews[i].setBackgroundColor(Util.getColor(backColor));
				tabTitleViews[i].setTextColor(Util.getColor(textColor));
			}

			//绑定点击事件，用于标签切换
			tabTitleViews[i].setOnClickListener(new tabSelEvent1());

			mView.addView(tabTitleViews[i]);
			mFI.myui.setWindowRect(tabTitleViews[i], i*w, dp2px(mContext, 31),w-1, dp2px(mContext, 30));
		}
	}
	/*
	 * 移除已有的标签TITLE项目
	 * */
	private void removeTabTitleView()
	{
		// Only detaches the views from mView. The array itself is kept until createTabTitleView
		// replaces it.
		if(tabTitleViews != null)
		{
			for(int i=0;i<tabTitleViews.length;i++)
				mView.removeView(tabTitleViews[i]);
		}
	}

	/*
	 * 标签点击事件，改变选中的标签页面。
	 * */
	private class tabSelEvent1 implements View.OnClickListener
	{
		@Override public void onClick(View view)
		{
			// The tag set in createTabTitleView is the page index, and that index is both
			// highlighted and scrolled to.
			int sel = (int)view.getTag();
			selTabGroup(sel);
			changeTabSel(confingInterface2.mPageList.size(),sel);
		}
	}

	/*
	 * tab标签组项目选择事件
	 * */
	private class tabSelEvent implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,long id)
		{
			// getChildAt covers only the on-screen rows, so rows are recoloured by comparing each
			// child with the clicked view rather than by position. Text colour is changed only
			// when the selected and normal text colours differ.
			ListView list=(ListView)parent;
			myAdapter adapter= (myAdapter)list.getAdapter();

			//保存当前选择的标签项目
			adapter.SetSelItem(position);
			// The loop runs to getCount, but children exist only for visible rows. Past them,
			// getChildAt returns null and the check skips them.
			for(int i=0;i<list.getCount();i++)
			{
				View v = list.getChildAt(i);

				if(v != null)
				{
					if(v == view)
					{
						v.setBackgroundColor(adapter.GetItemSelColor());

						//单独设置选中项的文字颜色
						if(adapter.GetSelItemTextColor() != adapter.GetItemTextColor() && v instanceof TextView)
						{
							((TextView) v).setTextColor(adapter.GetSelItemTextColor());
						}
					}
					else
					{
						v.setBackgroundColor(adapter.GetItemBackColor());

						if(adapter.GetSelItemTextColor() != adapter.GetItemTextColor() && v instanceof TextView)
						{
							((TextView) v).setTextColor(adapter.GetItemTextColor());
						}
					}
				}
			}
			//滚动到选中的标签页面
			changeTabSel(adapter.getCount(),position);
		}
	}

	/*头部标签状态 选择事件
	 * */
	public void selTabGroup(int sel)
	{
		// Landscape recolours list1's visible rows, and mTabViewIndex turns a child index into an
		// adapter position. For example, with row 3 first on screen, child 2 is tab 5.
		if(screenDirection == 0 )//横屏的情况
		{
			ListView list1 = (ListView)mView.findViewById(R.id.list1);
			myAdapter adapter= (myAdapter)list1.getAdapter();
			//保存当前选择的标签项目
			adapter.SetSelItem(sel);

			for(int i=0;i<list1.getCount();i++)
			{
				View v = list1.getChildAt(i);

				if(v != null)
				{
					if(mTabViewIndex + i == sel)
					{
						v.setBackgroundColor(adapter.GetItemSelColor());

						//单独设置选中项的文字颜色
						if(adapter.GetSelItemTextColor() != adapter.GetItemTextColor() && v instanceof TextView)
						{
							((TextView) v).setTextColor(adapter.GetSelItemTextColor());
						}
					}
					else
					{
						v.setBackgroundColor(adapter.GetItemBackColor());

						if(adapter.GetSelItemTextColor() != adapter.GetItemTextColor() && v instanceof TextView)
						{
							((TextView) v).setTextColor(adapter.GetItemTextColor());
						}
					}
				}
			}
		}
		else//竖屏的情况
		{
			// Portrait rebuilds the colours from the tab config with the same defaults
			// createTabTitleView uses, then recolours every title.
			String backColor = "RGB(0,162,232)";
			String selColor = "RGB(255,127,39)";
			String textColor = "RGB(0,0,0)";//字体颜色
			String selTextColor = "RGB(0,0,0)";//字体颜色
			if(confingInterface2.mTab != null)
			{
				if(!confingInterface2.mTab.backColor.equals(""))
					backColor = confingInterface2.mTab.backColor;

				if(!confingInterface2.mTab.selItemColor.equals(""))
					selColor =confingInterface2.mTab.selItemColor;

				if(!confingInterface2.mTab.textColor.equals(""))
					textColor =confingInterface2.mTab.textColor;

				if(!confingInterface2.mTab.selFontColor.equals(""))
					selTextColor =confingInterface2.mTab.selFontColor;
			}

			// Null until the first portrait build has created titles.
			if(tabTitleViews != null)
			{
				for(int i=0;i<tabTitleViews.length;i++)
				{
					if(i == sel)
					{
						tabTitleViews[i].setBackgroundColor(Util.getColor(selColor));
						tabTitleViews[i].setTextColor(Util.getColor(selTextColor));
					}
					else
					{
						tabTitleViews[i].setBackgroundColor(Util.getColor(backColor));
						tabTitleViews[i].setTextColor(Util.getColor(textColor));
					}
				}
			}
		}
	}

	/*
	 * 标签点击事件，改变选中的标签页面。
	 * count=分页的数目。
	 * sel=当前选中的索引位置。
	 * */
	void changeTabSel(int count,int sel)
	{
		//移动滚动条
		if(confingInterface2.mTab != null)
		{
			// The offset is the page's top plus sel group spacings, scaled to pixels. For example,
			// top 300, spacing 10, sel 2 and zoom 1.5 give (300 + 20) * 1.5 = 480. Nothing scrolls
			// when there is no tab config.
			myScrollView list = (myScrollView) mView.findViewById(R.id.list);

			//绝对像素=(分页顶部位置 + 各个标签项之间的固定间隔)*缩放比例
			int h1 = (int)((confingInterface2.mTab.getPagingTop(sel) + sel * confingInterface2.mGroupSpacing)* myUIParam.pcToPhoneZoom);
			list.scrollTo(0,h1);
		}
	}

	/**
	 * Listener for the "try later" button of the update-failure dialog. It stops the script.
	 */
	private class stopScript implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			runScript.stop();
		}
	}

	/**
	 * Accepting the update restarts the script with startRun(true) on a new thread, so that work
	 * runs off the thread that delivers the dialog click.
	 */
	private class updateScript implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			//重启脚本
			new runScriptThread().start();
		}

		private final class runScriptThread extends Thread
		{
			public void run()
			{
				runScript.startRun(true);
			}
		}
	}
	/**
	 * Declining stores the server's highest version number, read from a text file, into
	 * Ones.noUpdate, but only when the text is all digits. It then restarts with startRun(false).
	 */
	private class updateNOScript implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			//保存本次最大的版本号
			String mbbh = MyFileHoop.readFile(Ones.scriptRootPath + "/工程文件/"+Ones.gcName+"-服务器最大版本号.txt");
			if(Util.isAllNum(mbbh) == true)
				Ones.noUpdate = new Integer(mbbh);

			//重启脚本
			new runScriptThread().start();
		}

		private final class runScriptThread extends Thread
		{
			public void run()
			{
				runScript.startRun(false);
			}
		}
	}

	/**
	 * The message code comes in arg1. 2 hides the tip and opens the script's main window layout
	 * under its project folder. 3 shows a load-failure tip, 5 calls myEventClick.setRunState, 6
	 * offers an update with obj as the message text, and 7 reports a failed update. Other codes
	 * are ignored.
	 */
	public final Handler msgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			TextView tip = (TextView)mView.findViewById(R.id.tip);
			
			switch(msg.arg1)
			{
				case 2:
					tip.setVisibility(View.GONE);
					//显示脚本第一页
					String wjpath = Ones.scriptRootPath+"/工程文件/"+mScriptName+"/界面/1.主窗口.pz";
					selScript(wjpath);
					break;
				case 3:
					tip.setText("脚本加载失败...");
					break;
				case 5:
					myEventClick.setRunState();
					break;
				case 6:
					popup_yesno.YesNo(Ones.activity, "当前脚本有更新!", (String)msg.obj, "立即更新", new updateScript(), "取消", new updateNOScript());
					break;
				case 7:
					//读取标识是否，跳过本次更新失败时的提示窗口。
					String pz = MyFileHoop.readFile(Ones.scriptRootPath + "/工程文件/"+Ones.gcName+"/跳过更新失败提示窗.txt");
					// A flag file holding exactly "1" replaces the failure dialog with a log line.
					// A missing file or any other content shows the dialog, and its skip button
					// passes no listener.
					if(pz != null && pz.equals("1"))
						Log.writePrompt("---跳过更新失败提示窗!");
					else
						popup_yesno.YesNo(Ones.activity, "本次更新失败,可能网络繁忙\n可选择跳过本次更新,或者稍后再试!", (String)msg.obj, "跳过本次更新", null , "稍后再试", new stopScript());
					break;
			}
		}
	};

	/************************
	 * 强制让ListView滚动指定位置
	 * @param listView 要滚动的ListView
	 * @param activity 执行滚动的一方
	 * @param y 要滚动到的位置
	 ***********************/
	public void scrollVertical(final ListView listView, Activity activity, final int y)
	{
		// A null list does nothing. Otherwise a reflective call to the list's trackMotionScroll,
		// with -y as both arguments, is posted to the activity's UI thread.
		if (null == listView) return;
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				invokeMethod(listView, "trackMotionScroll", new Object[]
						{ -y, -y }, new Class[]
						{ int.class, int.class });
			}
		});

	}
	/**
	 * Searches the object's class, then each superclass up to but not including Object, for a
	 * declared method with this name and these parameter types, so non-public and inherited
	 * methods are both found. setAccessible lets a non-public match be called. A missing method or
	 * a failed call yields null, and invocation errors are only printed.
	 */
	public Object invokeMethod(Object object, String methodName, Object[] params, Class[] paramTypes)
	{
		Object returnObj = null;
		if (object == null) return null;
		Method method = null;
		Class cls = object.getClass();
		while (cls != Object.class)
		{
			try
			{
				method = cls.getDeclaredMethod(methodName, paramTypes);
			} catch (NoSuchMethodException e)
			{
				cls = cls.getSuperclass();
			} catch (SecurityException e)
			{
				cls = cls.getSuperclass();
			}
			// The first class that declares the method wins, so a subclass's version is used
			// before a superclass's.
			if (method != null) break;
		}
		if (method != null)
		{
			method.setAccessible(true);
			try
			{
				returnObj = method.invoke(object, params);
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}

		return returnObj;
	}

	/**
	 * Turns a ListView's scroll distance into a tab index, assuming every tab section has the same
	 * height. th is one section plus the group spacing, in pixels.
	 */
	class myListScroll implements AbsListView.OnScrollListener
	{
		@Override public void onScrollStateChanged(AbsListView arg0, int arg1) {}

		@Override
		public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount)
		{
			ListView lv = (ListView)view;
			// lh is the visible height: the stored layout height minus 62dp.
			int lh= mLayoutHeight - dp2px(mContext, 62);
			int top = getScrollY(lv);
			int sel = 0;
			if(confingInterface2.mTab != null)
			{
				int th = (int)((confingInterface2.mTab.height + confingInterface2.mGroupSpacing)* myUIParam.pcToPhoneZoom);

				if(top > 0)
				{
					// Rounds to the nearest section: th 200 and top 350 give (100 + 350) / 200 =
					// 2.
					sel = (th/2+top)/ th;//四舍五入
					if(sel >= confingInterface2.mPageList.size())
						sel = confingInterface2.mPageList.size()-1;
					//滚动到标签项的总高度段之后，则直接是最后一标签选中。
					if (confingInterface2.mPageList.size() == confingInterface2.mTab.items.length)
					{
						// Once the visible bottom edge passes the end of the tab sections, the
						// last tab is chosen even if rounding picked an earlier one. When the page
						// count differs from the item count, the window height is added to that
						// end first.
						if (top + lh >= confingInterface2.mTab.items.length * th)
							sel = confingInterface2.mPageList.size() - 1;
					}
					else if (top + lh >= confingInterface2.mTab.items.length * th + confingInterface2.mWin.height * myUIParam.pcToPhoneZoom)
						sel = confingInterface2.mPageList.size() - 1;
				}
				
				// A top of 0 or less keeps sel at 0, so the first tab is highlighted.
				selTabGroup(sel);
			}
		}
		
		 /**
		  * Estimates the scroll distance assuming every row has the first visible child's height.
		  * For example, first position 4, row height 50 and child top -20 give 20 + 200 = 220. An
		  * empty list gives 0.
		  */
		 public int getScrollY(ListView lv)
		 {
		   View c = lv.getChildAt(0);
		   if (c == null){
		     return 0;
		     }
		   int firstVisiblePosition = lv.getFirstVisiblePosition();
		   int top = c.getTop();
		   return -top + c.getHeight() * firstVisiblePosition;
		 }
	}
	
	/**
	 * Highlights the tab whose page sits at the current vertical offset, using the tab config's
	 * getPagingIndex. Nothing happens when there is no tab config.
	 */
	private class myScrollChange implements myScrollView.OnScrollChangedListener
	{

		@Override
		public void onScrollChanged(int x, int y, int oldxX, int oldY)
		{
			int top = y;
			if(confingInterface2.mTab != null)
			{
				int sel = confingInterface2.mTab.getPagingIndex(top);
				// At the very top the first tab is forced. At the bottom, where scroll offset plus
				// height minus vertical padding equals the content child's height, the last tab is
				// forced. Either way this overrides getPagingIndex.
				myScrollView list = (myScrollView) mView.findViewById(R.id.list);
				//监测滑动到顶部或底部。
				if(list.getScrollY() == 0)
				{
					System.out.println("-------------滑动到顶部!");
					sel = 0;
				}
				else if(list.getScrollY() + list.getHeight() - list.getPaddingTop()-list.getPaddingBottom() == list.getChildAt(0).getHeight())
				{
					System.out.println("-------------滑动到底部!");
					sel = confingInterface2.mPageList.size()-1;
				}
				selTabGroup(sel);
			}
		}
	}



	/**
	 * Rows are recycled while list1 scrolls, so each visible row is recoloured from the adapter's
	 * stored selection. firstVisibleItem turns a child index into an adapter position and is saved
	 * in mTabViewIndex for selTabGroup.
	 */
	public class myTabSelListScroll implements  AbsListView.OnScrollListener
	{
		@Override public void onScrollStateChanged(AbsListView arg0, int arg1) {}


		@Override
		public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount)
		{
			ListView list=(ListView)view;
			myAdapter adapter= (myAdapter)list.getAdapter();
			// Returns while list1 has no adapter yet.
			if(adapter == null)
				return;

			int sel = ((myAdapter)view.getAdapter()).GetSelItem();
			for(int i=0;i<visibleItemCount;i++)
			{
				View v = list.getChildAt(i);

				if(v != null)
				{
					if(i+firstVisibleItem == sel)
					{
						v.setBackgroundColor(adapter.GetItemSelColor());

						if(adapter.GetSelItemTextColor() != adapter.GetItemTextColor() && v instanceof TextView)
						{
							((TextView) v).setTextColor(adapter.GetSelItemTextColor());
						}
					}
					else
					{
						v.setBackgroundColor(adapter.GetItemBackColor());
						if(adapter.GetSelItemTextColor() != adapter.GetItemTextColor() && v instanceof TextView)
						{
							((TextView) v).setTextColor(adapter.GetItemTextColor());
						}
					}
				}
			}
			mTabViewIndex = firstVisibleItem;
		}
	}

	/**
	 * Rounds dp times density to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5,
	 * truncated to 28.
	 */
	private int dp2px(Context context, float dp)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
