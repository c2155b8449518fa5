/*
 * Converts an interface configuration into a flat layout where each tab page and the window become
 * group boxes stacked vertically, and writes it to newInterface.pz in the project folder. In the
 * input, each control is one CRLF-separated line of '┊'-separated key:value fields.
 * getNewInterfaceFile drives the whole conversion: it splits the input into mSS, writes a fresh
 * header of window and icon lines, then appends one section per tab page and finally one for the
 * remaining controls. All helpers share the static fields filled along the way. mSS, mWin and mTab
 * must be set before the page and group methods run, and mTabViewList must hold every page's
 * controls before getNoTab filters against it.
 */
package com.config;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.zaldetec.UI.myTab;
import com.zaldetec.UI.myView;
import com.zaldetec.UI.myWindow;
import com.zaldetec.Util.Util;

import java.util.ArrayList;
import java.util.List;

public class confingInterface2
{
	/**
	 * Window style that makes generated group boxes start hidden; it is compared against
	 * mWin.style.
	 */
	public static int window_style1=6;
	public static String[] mSS=null;	//配置文件的每一行
	public static myWindow mWin=null;
	public static myTab mTab=null;
	/**
	 * Names of generated pages in output order: one per tab page, then 主界面 or 其它 for the leftover
	 * section. Being public, it stays readable after getNewInterfaceFile returns.
	 */
	public static List<String> mPageList=null;
	
	/**
	 * Added once per preceding page, so page n is pushed down by n times this value on top of its
	 * paging offset.
	 */
	public static int mGroupSpacing=5;// 分组间距
	/**
	 * Set to minus the tab's y, which cancels the tab's own top offset when page positions are
	 * computed.
	 */
	private static int mTabTopHeight=0;
	/**
	 * Rewritten lines already emitted under some tab page; getNoTab checks it so those controls
	 * are not emitted twice.
	 */
	private static List<String> mTabViewList=null;

	/**
	 * @说明：生成新的配置
	 * @return	返回文件地址
	 */
	public static String getNewInterfaceFile(String inPath)
	{
		// The fields are static, so they are reset here or they would carry the previous
		// conversion's pages and tab.
		mTabViewList=new ArrayList<>();
		mPageList=new ArrayList<>();
		mWin=null;
		mTab=null;
		
		String file1=MyFileHoop.readPassFile(inPath);
		String newPath=Ones.sdFilePath+"/工程文件/newInterface.pz";
		mSS=file1.split("\r\n");

		//1.写入窗体和小图标
		String fh="";
		// A close icon at index 5 of the source selects the header variant that includes a close
		// icon, matching the prefix getNoTab skips.
		if(isCloseBut())
		{
			fh=getDefaultConfig(2);
			// Written with append false, so any earlier output file is replaced; every later write
			// appends.
			MyFileHoop.writeFile(newPath,fh,false);
		}
		else 
		{
			fh=getDefaultConfig(1);
			MyFileHoop.writeFile(newPath,fh,false);
		}

		//2.判断窗口和标签
		if (file1.indexOf("\r\n") == -1)
		{
			fh=getDefaultConfig(0);
			mWin=new myWindow();
			mWin.readParams(fh, 0);
			fh=createWindowToGroup();
			MyFileHoop.writeFile(newPath,fh,true);
			return newPath;
		}
		else
		{
			int tabID=getTabID();
			// Without a tab, only the leftover section is written.
			if (tabID != 0)
			{
				//先解析标签
				int gn=mTab.count;
				mTabTopHeight=0-mTab.y;
				for (int i = 0; i < gn; i++)
				{
					// Page names are added before getNoTab runs, so its title choice can tell
					// whether tab pages exist.
					mPageList.add(mTab.items[i]);// 添加标签
					fh=getTabPage(tabID,i);
					MyFileHoop.writeFile(newPath,fh,true);
				}
			}
			//再解析无标签的或者标签里的无父的控件
			fh=getNoTab();
			MyFileHoop.writeFile(newPath,fh,true);
			return newPath;
		}
	}
	
	/**
	 * @说明：判断窗口和标签
	 * @return 标签的ID，没有标签则为0
	 */
	private static int getTabID()
	{
		//1.解析窗口
		if (configImage.readParam(mSS[0],"_ID类型").equals("_窗体"))
		{
			mWin=new myWindow();
			mWin.readParams(mSS[0], 0);
		}
		else
		{
			String fh=getDefaultConfig(0);
			mWin=new myWindow();
			mWin.readParams(fh, 0);
		}
		//2.判断标签是否存在
		for (int i = 0; i < mSS.length; i++)
		{
			if (configImage.readParam(mSS[i],"_ID类型").equals("_TAB容器"))
			{
				mTab=new myTab();
				mTab.readParams(mSS[i], 0);
				return mTab.id;// tab的ID
			}
		}
		return 0;// 没有标签
	}

	/**
	 * @说明：获取标签页信息
	 * @param 标签id 和 是第几页
	 * @return	对应的控件和分组
	 */
	private static String getTabPage(int tabID, int pageNum)
	{
		String fh="";
		fh=tabToGroup(tabID,pageNum);
		for (int i = 0; i < mSS.length; i++)
		{
			String ctabID=configImage.readParam(mSS[i],"_父窗体");
			String cpageNum=configImage.readParam(mSS[i],"_所属容器分组");
			// Lines whose parent or group field is not all digits are skipped.
			if (Util.isAllNum(ctabID) && Util.isAllNum(cpageNum))
			{
				int parentId=new Integer(ctabID);
				int parentGroup=new Integer(cpageNum);
				// A direct child of this tab on this page has its parent reset to 0, because the
				// tab itself is replaced by group boxes.
				if (parentId == tabID && parentGroup == pageNum)
				{
					myView mview=new myView();
					mview.readParams(mSS[i], 0);
					//修改位置
					String text = mSS[i];
					// Example: with mTab.y 40, getPagingTop returning 100 for page 1 and a control
					// at y 60, the new y is 60+100+5*1-40=125.
					mview.y = mview.y + mTab.getPagingTop(pageNum) + mGroupSpacing * pageNum + mTabTopHeight;
					text = configImage.SetParam(text,"_起点Y",mview.y + "");
					text = configImage.SetParam(text,"_父窗体","0");
					fh += text+"\r\n";
					mTabViewList.add(text);
				}
				else if (parentId != tabID && parentId != 0)
				{
					//这里就算父窗体是组框其实也能得到父tab器
					int pnum=getTabGroup(parentId);
					if (pnum == pageNum)
					{
						myView mview=new myView();
						mview.readParams(mSS[i], 0);
						//修改位置
						String text = mSS[i];
						mview.y = mview.y + mTab.getPagingTop(pageNum) + mGroupSpacing * pageNum + mTabTopHeight;
						text = configImage.SetParam(text,"_起点Y",mview.y + "");

						fh += text+"\r\n";
						mTabViewList.add(text);
					}
				}
			}
		}
		return fh;
	}

	/**
	 * @说明：获取不是属于tab的控件
	 * @return	对应的控件和分组
	 */
	private static String getNoTab()
	{
		String fh="";
		fh = windowToGroup();
		String vs = "";
		
		// Skips the source's window line and four icon lines, plus the close icon line when
		// present, because the header already holds fresh copies.
		int start=5;
		if(isCloseBut())
		{
			start=6;
		}

		int ccount = mSS.length;
		for (int i = start; i < ccount; i++)
		{
			myView mview=new myView();
			mview.readParams(mSS[i], 0);
			if (!isTabView(mview.id))
			{
				String text = mSS[i];
				if (mTab != null)
				{
					// Leftover controls are pushed below the last tab page, using page index
					// mTab.count.
					mview.y = mview.y + mTab.getPagingTop(mTab.count) + mGroupSpacing * mTab.count + mTabTopHeight;
					text = configImage.SetParam(text,"_起点Y",mview.y + "");
				}
				vs += text+"\r\n";
			}
		}

		// With nothing left over, neither the window group box nor a page name is produced.
		if (vs.equals(""))
		{
			return "";
		}
		if (mPageList.size() == 0)
		{
			mPageList.add("主界面");
		}
		else
		{
			mPageList.add("其它");
		}
		
		return fh + vs;
	}

	private static boolean isCloseBut()
	{
		// True only when a sixth line exists and it is an image control.
		return mSS.length > 5 && configImage.readParam(mSS[5],"_ID类型").equals("_图像");
	}

	private static boolean isTabView(int vID)
	{
		//1.查看是不是tab
		if (mTab != null && mTab.id == vID)
		{
			return true;
		}
		//2.查看是不是被tab所拥有
		int size = mTabViewList.size();
		for (int i = 0; i < size; i++)
		{
			if (mTabViewList.get(i).startsWith("_路径:" + vID + "┊"))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @说明：获取该控件属于哪个分组
	 */
	private static int getTabGroup(int tabID)
	{
		// Works for any control id, not only a tab's. It finds the line whose path equals the id
		// and climbs parents recursively until one sits directly on the tab, and returns that
		// control's container group. It returns -1 when the chain reaches top level or no line
		// has the id.
		int ccount = mSS.length;
		String path=new StringBuilder(String.valueOf(tabID)).toString();
		for (int i = 0; i < ccount; i++ )
		{
			String pid=configImage.readParam(mSS[i],"_路径");
			if (pid.equals(path))
			{
				myView mview=new myView();
				mview.readParams(mSS[i], 0);
				if (mview.parentId == mTab.id)
				{
					return mview.parentGroup;
				}
				if (mview.parentId == 0)
				{
					return -1;
				}
				return getTabGroup(mview.parentId);
			}
		}
		return -1;
	}

	/**
	 * @说明：把窗体转换成分组
	 */
	private static String windowToGroup()
	{
		String fh="";
		// Only a real window line in the source yields a box; otherwise the leftover controls are
		// written with no enclosing box.
		String wt=configImage.readParam(mSS[0],"_ID类型");
		if (wt.equals("_窗体"))
		{
			String textColor  = mWin.textColor;
			String backColor = "";

			int x = mWin.x;
			int y = 0;
			if (mTab != null)
			{
				// Uses the same vertical offset as the leftover controls in getNoTab, so the box
				// lines up with its contents.
				y = mTab.y + mTab.getPagingTop(mTab.count) + mGroupSpacing * mTab.count + mTabTopHeight;
			}
			// Called before getNoTab appends its own page name, so mPageList holds only tab pages
			// here.
			String title = "其它";
			if (mPageList.size() == 0)
			{
				title = "主界面";
			}
			fh = configImage.SetParam(fh,"_路径","" + (mWin.id + 10000));
			fh = configImage.SetParam(fh,"_ID类型","_组框");
			fh = configImage.SetParam(fh,"_起点X",x + "");
			fh = configImage.SetParam(fh,"_起点Y",y + "");
			fh = configImage.SetParam(fh,"_宽",(mWin.width + 1) + "");
			fh = configImage.SetParam(fh,"_高",(mWin.height + 1) + "");
			fh = configImage.SetParam(fh,"_内容",title);
			fh = configImage.SetParam(fh,"_父窗体","0");
			fh = configImage.SetParam(fh,"_所属容器分组","0");

			// Boxes start hidden when Ones.mBoss is set or the window has window_style1; otherwise
			// they are visible.
			if (Ones.mBoss)
			{
				fh = configImage.SetParam(fh,"_可见状态","0");
			}
			else
			{
				if (mWin.style == window_style1)
				{
					fh = configImage.SetParam(fh,"_可见状态","0");
				}
				else
				{
					fh = configImage.SetParam(fh,"_可见状态","1");
				}
			}

			fh = configImage.SetParam(fh,"_禁用状态","0");
			fh = configImage.SetParam(fh,"_字体色",textColor);
			fh = configImage.SetParam(fh,"_背景色",backColor);
			fh = configImage.SetParam(fh,"_字体大小",mWin.fontSize + "");
			if (mWin.fontBold)
			{
				fh = configImage.SetParam(fh,"_字体加粗","1");
			}
			else
			{
				fh = configImage.SetParam(fh,"_字体加粗","0");
			}
			fh = configImage.SetParam(fh,"_组框边框颜色",mWin.frameColor);

			fh = fh + "\r\n";
			return fh;
		}
		return "";
	}

	/**
	 * @说明：把TAB转换成分组
	 */
	private static String tabToGroup(int tabID, int pageNum)
	{
		String fh="";
		String textColor =  mWin.textColor;
		String backColor = "";

		// The box starts one unit left of and above the page area unless already at 0, and is two
		// units wider than the tab. Because mTabTopHeight cancels mTab.y, y is
		// getPagingTop(pageNum)+5*pageNum minus 1 when positive.
		int x = mTab.x;
		if (x > 0)
		{
			x--;
		}
		int y = mTab.y + mTab.getPagingTop(pageNum) + mGroupSpacing * pageNum + mTabTopHeight;
		if (y > 0)
		{
			y--;
		}

		// Each page box gets its own path, the tab id plus 10000 plus the page number.
		fh = configImage.SetParam(fh,"_路径","" + (mTab.id + 10000 + pageNum));
		fh = configImage.SetParam(fh,"_ID类型","_组框");
 

		fh = configImage.SetParam(fh,"_起点X",x + "");
		fh = configImage.SetParam(fh,"_起点Y",y + "");
		fh = configImage.SetParam(fh,"_宽",(mTab.width + 2) + "");
		fh = configImage.SetParam(fh,"_高",mTab.getPagingHeight(pageNum) + "");
		fh = configImage.SetParam(fh,"_内容",mTab.items[pageNum]);
		fh = configImage.SetParam(fh,"_父窗体","0");
		fh = configImage.SetParam(fh,"_所属容器分组","0");

		if (Ones.mBoss)
		{
			fh = configImage.SetParam(fh,"_可见状态","0");
		}
		else
		{
			if (mWin.style == window_style1)
			{
				fh = configImage.SetParam(fh,"_可见状态","0");
			}
			else
			{
				fh = configImage.SetParam(fh,"_可见状态","1");
			}
		}

		fh = configImage.SetParam(fh,"_禁用状态","0");
		fh = configImage.SetParam(fh,"_字体色",textColor);
		fh = configImage.SetParam(fh,"_背景色",backColor);
		fh = configImage.SetParam(fh,"_字体大小",mWin.fontSize + "");
		if (mWin.fontBold)
		{
			fh = configImage.SetParam(fh,"_字体加粗","1");
		}
		else
		{
			fh = configImage.SetParam(fh,"_字体加粗","0");
		}
		fh = configImage.SetParam(fh,"_组框边框颜色",mWin.frameColor);

		fh = fh + "\r\n";
		return fh;
	}

	/**
	 * @说明：在没有窗体的情况下生成默认的主界面组框
	 */
	private static String createWindowToGroup()
	{
		// Fixed 240x240 box with path 2999, titled 主界面 and always visible.
		String fh="";
		String textColor =  "RGB(0,0,0)";
		String backColor ="RGB(0,162,232)";

		fh ="";
		fh = configImage.SetParam(fh,"_路径","2999");
		fh = configImage.SetParam(fh,"_ID类型","_组框");
		fh = configImage.SetParam(fh,"_起点X","0");
		fh = configImage.SetParam(fh,"_起点Y","0");
		fh = configImage.SetParam(fh,"_宽","240");
		fh = configImage.SetParam(fh,"_高","240");
		fh = configImage.SetParam(fh,"_内容","主界面");

		fh = configImage.SetParam(fh,"_父窗体","0");
		fh = configImage.SetParam(fh,"_所属容器分组","0");
		fh = configImage.SetParam(fh,"_可见状态","1");

		fh = configImage.SetParam(fh,"_禁用状态","0");
		fh = configImage.SetParam(fh,"_字体色",textColor);
		fh = configImage.SetParam(fh,"_背景色",backColor);
		fh = configImage.SetParam(fh,"_字体大小","16");
		fh = configImage.SetParam(fh,"_组框边框颜色","RGB(231,231,231)");

		fh = fh + "\r\n";
		return fh;
	}

	/**
	 * @说明：修正窗体、添加默认的小图标
	 * @参数：0-只有窗体，1-窗体+小图标，2-窗体+小图标+关闭图标
	 */
	private static String getDefaultConfig(int cz)
	{
		String text1="";
		String text2="";
		String text3="";
		String text4="";
		String text5="";

		// The source's first line is reused only when it is a window, with its background image
		// and color forced to white. Otherwise a fixed 240x240 window template is used.
		String wt = configImage.readParam(mSS[0],"_ID类型");
		myWindow mwin=new myWindow();
		mwin.readParams(mSS[0], 0);
		
		//窗口初始化
		text1 = "_路径:_窗体┊_ID类型:_窗体┊_起点X:0┊_起点Y:0┊_宽:240┊_高:240┊_内容:┊_父窗体:0┊_所属容器分组:0┊_可见状态:1┊_禁用状态:0┊_字体色:┊_背景色:RGB(255,255,255)┊_字体大小:12┊_窗体背景图片:RGB(255,255,255)┊@";

		if(wt.equals("_窗体"))
		{
			text1=configImage.SetParam(mSS[0],"_窗体背景图片","RGB(255,255,255)");
			text1=configImage.SetParam(text1,"_背景色","RGB(255,255,255)");
		}
		// cz 0 returns the window line alone with no trailing line break, unlike the other
		// variants.
		if (cz == 0)
		{
			return text1;
		}

		//小图标初始化
		text2 = "_路径:3000┊_ID类型:_图像┊_起点X:212┊_起点Y:4┊_宽:25┊_高:25┊_内容:┊_父窗体:0┊_所属容器分组:0┊_可见状态:0┊_禁用状态:0┊_字体色:┊_背景色:res/min0.png┊_字体大小:12┊@";
		text3 = "_路径:3001┊_ID类型:_图像┊_起点X:6┊_起点Y:6┊_宽:41┊_高:21┊_内容:┊_父窗体:0┊_所属容器分组:0┊_可见状态:0┊_禁用状态:0┊_字体色:┊_背景色:res/run0.png┊_字体大小:12┊@";
		text4 = "_路径:3002┊_ID类型:_图像┊_起点X:53┊_起点Y:6┊_宽:41┊_高:21┊_内容:┊_父窗体:0┊_所属容器分组:0┊_可见状态:0┊_禁用状态:0┊_字体色:┊_背景色:res/pause0.png┊_字体大小:12┊@";
		text5 = "_路径:3003┊_ID类型:_图像┊_起点X:100┊_起点Y:6┊_宽:41┊_高:21┊_内容:┊_父窗体:0┊_所属容器分组:0┊_可见状态:0┊_禁用状态:0┊_字体色:┊_背景色:res/stop0.png┊_字体大小:12┊@";

		// Icon lines use paths 3000 to 3003 and start hidden; cz 2 adds the close icon as 3004.
		if(cz==1)
		{
			return text1+"\r\n"+text2+"\r\n"+text3+"\r\n"+text4+"\r\n"+text5+"\r\n";
		}
		else
		{
			//关闭图标初始化
			String text6 = "_路径:3004┊_ID类型:_图像┊_起点X:163┊_起点Y:4┊_宽:21┊_高:21┊_内容:┊_父窗体:0┊_所属容器分组:0┊_可见状态:0┊_禁用状态:0┊_字体色:┊_背景色:res/close0.png┊_字体大小:12┊@";
			
			return text1+"\r\n"+text2+"\r\n"+text3+"\r\n"+text4+"\r\n"+text5+"\r\n"+text6+"\r\n";
		}
	}
}
