/*
 * Rebuilds a line-based interface config so that the window, each page of a tab container and the
 * remaining controls each become a group-box record, stacked vertically in one new file.
 * getNewInterfaceFile resets the shared static state, splits the source into CRLF lines in mSS and
 * writes the default window and button records first. If there is a tab container, it then appends
 * one group per page with that page's controls shifted down, and finally the group for everything
 * else. getTabID must run before getTabPage and getNoTab because it sets mWin and mTab. getTabPage
 * must run for every page before getNoTab because isTabView reads the mTabViewList it fills.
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

public class confingInterface1
{
	/**
	 * Every CRLF-separated record of the source config. Index 0 is tested for the window record
	 * and index 5 for the close button.
	 */
	public static String[] mSS=null;
	public static myWindow mWin=null;
	public static myTab mTab=null;
	//页面数据
	public static List<String> mPageList=null;
	//组框间距
	public static int mGroupSpacing=5;
	//项目标签高度偏移值（项目标签上方其它组框）
	private static int mTabTopHeight=0;
	
	//项目标签控件数据
	private static List<String> mTabViewList=null;
	
	/**
	 * Returns the path of the generated file. The first write passes false and every later write
	 * passes true, so each group's data follows the default header.
	 */
	public static String getNewInterfaceFile(String configFile)
	{
		mTabViewList=new ArrayList<String>();
		mPageList=new ArrayList<String>();
		mWin=null;
		mTab=null;
		
		String strData=MyFileHoop.readPassFile(configFile);
		String strPath=Ones.sdFilePath+"/工程文件/newInterface.pz";
		
		//所有行
		mSS=strData.split("\r\n");
		//组框数据
		//1、窗体数据（是否存在关闭按钮、最大化按钮等）
		//2、项目标签数据==》拆为多个组框
		//3、其余数据==》加入其中一个组框
		
		
		//检查是否存在关闭按钮，写入默认窗体及按钮数据
		if(isCloseBut())
			MyFileHoop.writeFile(strPath, getDefaultConfig(2), false);
		else
			MyFileHoop.writeFile(strPath, getDefaultConfig(1), false);
		
		//只有一行数据（无其它控件）
		if(strData.indexOf("\r\n")==-1)
		{
			//创建窗体数据
			String windowData=getDefaultConfig(0);
			mWin=new myWindow();
			mWin.readParams(windowData, 0);
			//保存到组框控件
			windowData=createWindowToGroup();
			MyFileHoop.writeFile(strPath, windowData, true);
			return strPath;
		}
		
		//1、窗体数据==》组框
		int tabID=getTabID();
		// A result of 0 means no record has type _TAB容器, so mTab stays null and all controls go
		// into one group.
		if(tabID==0)
		{
			//无项目标签的其它按钮
			String otherData=getNoTab();
			MyFileHoop.writeFile(strPath, otherData, true);
			return strPath;
		}
		
		//2、项目标签数据==》多个组框
		int tabCount=mTab.count;
		// The negated tab y cancels mTab.y in later sums, so page 0 starts at y=0. For example,
		// with a tab at y=40, height 200 and spacing 5, page 1's group gets 40+205-40=205, then
		// 204 after the minus one in tabToGroup.
		mTabTopHeight=0-mTab.y;
		//依次调整各个控件坐标
		for(int i=0;i<tabCount;i++)
		{
			//页签
			mPageList.add(mTab.items[i]);
			//获取标签界面数据
			String tabData=getTabPage(tabID,i);
			MyFileHoop.writeFile(strPath, tabData, true);
		}
		
		//3、无项目标签的其它按钮
		String otherData=getNoTab();
		MyFileHoop.writeFile(strPath, otherData, true);
		
		return strPath;
	}
	
	
	//获取项目标签ID及数据
	private static int getTabID()
	{
		//如果首行是窗体
		if(configImage.readParam(mSS[0],"_ID类型").equals("_窗体"))
		{
			mWin=new myWindow();
			mWin.readParams(mSS[0], 0);
		}
		else
		{
			String windowData=getDefaultConfig(0);
			mWin=new myWindow();
			mWin.readParams(windowData, 0);
		}
		
		for(int i=0;i<mSS.length;i++)
			if(configImage.readParam(mSS[i],"_ID类型").equals("_TAB容器"))
			{
				mTab=new myTab();
				mTab.readParams(mSS[i], 0);
				return mTab.id;
			}
		return 0;
	}
	
	//获取标签界面数据
	private static String getTabPage(int tabID,int pageNum)
	{
		//创建组框
		String rec=tabToGroup(tabID,pageNum);
		
		//生成本组框中的其它按钮
		for(int i=0;i<mSS.length;i++)
		{
			String parentTabID=configImage.readParam(mSS[i],"_父窗体");
			String parentTabPageNum=configImage.readParam(mSS[i],"_所属容器分组");
			// Records whose parent or group field is not all digits are skipped before any Integer
			// parsing.
			if(Util.isAllNum(parentTabID)==false || Util.isAllNum(parentTabPageNum)==false)continue;
			
			int tabID2=new Integer(parentTabID);
			int page2=new Integer(parentTabPageNum);
			//本页面子控件
			if(tabID2==tabID && page2==pageNum)
			{
				myView mview=new myView();
				mview.readParams(mSS[i], 0);
				//位置换算
				String newData=mSS[i];
				// Moves the control into its page's slot. A child at y=60 on page 1 of the tab
				// above becomes 60+205-40=225. Its parent is set to 0 because the tab container
				// itself is not written.
				mview.y+=(mTab.height+mGroupSpacing)*pageNum+mTabTopHeight;
				newData=configImage.SetParam(newData, "_起点Y", ""+mview.y);
				newData=configImage.SetParam(newData, "_父窗体", "0");
				
				rec+=newData+"\r\n";
				
				mTabViewList.add(newData);
			}
			//本页面的多层子控件
			else if(tabID2!=tabID && tabID2!=0 && getTabGroup(tabID2)==pageNum)
			{
				myView mview=new myView();
				mview.readParams(mSS[i], 0);
				//位置换算
				String newData=mSS[i];
				mview.y+=(mTab.height+mGroupSpacing)*pageNum+mTabTopHeight;
				newData=configImage.SetParam(newData, "_起点Y", ""+mview.y);
				
				rec+=newData+"\r\n";
				
				mTabViewList.add(newData);
			}
		}//end i
		return rec;
	}
	
	//生成本窗体中其它按钮（主界面）
	private static String getNoTab()
	{
		String retValue="";
		String otherData=windowToGroup();
		
		// Skips the leading default records: five lines, or six when isCloseBut found an image at
		// index 5.
		int start=5;
		if(isCloseBut())start=6;
		for(int i=start;i<mSS.length;i++)
		{
			//跳过项目标签及其子控件
			myView mview=new myView();
			mview.readParams(mSS[i], 0);
			// Controls already written on a tab page, and the tab itself, are left out here.
			if(isTabView(mview.id))continue;
			
			//位置换算
			String newData=mSS[i];
			if(mTab!=null)
			{
				// Pushes the control below all stacked pages. With 3 pages of height 200 and
				// spacing 5, that adds 615.
				mview.y+=(mTab.height+mGroupSpacing)*mTab.count;
				newData=configImage.SetParam(newData, "_起点Y", ""+mview.y);
			}
			
			retValue+=newData+"\r\n";
		}
		// When nothing remains, neither a group nor a page name is produced.
		if(retValue.equals(""))return "";
		
		// The group is named 主界面 when there are no tab pages, otherwise 其它.
		if(mPageList.size()==0)
			mPageList.add("主界面");
		else
			mPageList.add("其它");
		
		retValue=otherData+retValue;
		return retValue;
	}
	
	
	//检查是否存在关闭按钮
	private static boolean isCloseBut()
	{
		// Needs at least six records for an element at index 5 to exist.
		if(mSS.length<=5)return false;
		String idType=configImage.readParam(mSS[5], "_ID类型");
		if(idType.equals("_图像"))
			return true;
		return false;
	}
	
	//页面是否属于标签控件及其子控件
	private static boolean isTabView(int id)
	{
		if(mTab!=null)
			if(mTab.id==id)return true;
		
		for(int i=0;i<mTabViewList.size();i++)
		{
			String temp=mTabViewList.get(i);
			// Matches by the start of the stored record, which SetParam in getTabPage left as the
			// original record text.
			if(temp.startsWith("_路径:"+id+"┊"))
				return true;
		}
		return false;
	}
	
	//获取项目标签上的父窗体开关分组
	private static int getTabGroup(int tabID)
	{
		// Walks up the parent chain recursively until a control whose parent is the tab, and
		// returns that control's group. It returns -1 if the id matches no record or the chain
		// reaches 0.
		String tabID2=new Integer(tabID).toString();
		for(int i=0;i<mSS.length;i++)
		{
			//判断逻辑ID，找到目标控件，获取控件父窗体和所属分组
			String text=configImage.readParam(mSS[i],"_路径");
			if(text.equals(tabID2))
			{
				myView mview=new myView();
				mview.readParams(mSS[i], 0);
				if(mview.parentId==mTab.id)
					return mview.parentGroup;
				else if(mview.parentId==0)
					return -1;
				else
					return getTabGroup(mview.parentId);
			}
		}
		
		return -1;
	}
	
	
	//窗体数据==》组框
	private static String windowToGroup()
	{
		//没有窗体控件，返回空
		String idType=configImage.readParam(mSS[0], "_ID类型");
		if(idType.equals("_窗体")==false)
			return "";
		
		//窗体里的控件
		String windowColCode="RGB(0,0,0)";
		String windowBackColorCode="";
		
		//组框起点y坐标（根据项目标签和其它组框高度+高度，后面组框起点y坐标-1就变成窗体底边)
		int y=0;
		// Places the window's group directly below the last tab page, using the same offset as the
		// pages.
		if(mTab!=null)
			y=mTab.y+(mTab.height+mGroupSpacing)*mTab.count+mTabTopHeight;
		//内容
		String content="其它";
		if(mPageList.size()==0)content="主界面";
		//描述字符串生成
		String rec="";
		// Adding 10000 gives the group an id distinct from the window's own id. tabToGroup does
		// the same for the tab.
		rec=configImage.SetParam(rec, "_路径", ""+(mWin.id+10000));
		rec=configImage.SetParam(rec, "_ID类型","_组框");
		rec=configImage.SetParam(rec, "_起点X",""+mWin.x);
		rec=configImage.SetParam(rec, "_起点Y",""+y);
		rec=configImage.SetParam(rec, "_宽",""+(mWin.width+1));
		rec=configImage.SetParam(rec, "_高",""+(mWin.height+1));
		rec=configImage.SetParam(rec, "_内容",content);
		rec=configImage.SetParam(rec, "_父窗体","0");
		rec=configImage.SetParam(rec, "_所属容器分组","0");
		rec=configImage.SetParam(rec, "_可见状态","1");
		rec=configImage.SetParam(rec, "_禁用状态","0");
		rec=configImage.SetParam(rec, "_字体色",windowColCode);
		rec=configImage.SetParam(rec, "_背景色",windowBackColorCode);
		rec=configImage.SetParam(rec, "_字体大小","16");
		rec=configImage.SetParam(rec, "_组框边框颜色","RGB(231,231,231)");
		
		return rec+"\r\n";
	}
	
	
	//标签数据==》组框
	private static String tabToGroup(int tabID,int pageNum)
	{
		String windowColCode="RGB(0,0,0)";
		String windowBackColorCode="";
		//起点
		int x=mTab.x;
		// Shifting the origin back by one, and widening by two below, makes the group frame
		// enclose the tab area by one pixel on each side.
		if(x>0)x=x-1;
		int y=mTab.y+(mTab.height+mGroupSpacing)*pageNum+mTabTopHeight;
		if(y>0)y=y-1;

		//描述字符串生成
		String rec="";
		rec=configImage.SetParam(rec, "_路径", ""+(mTab.id+10000+pageNum));
		rec=configImage.SetParam(rec, "_ID类型","_组框");
		rec=configImage.SetParam(rec, "_起点X",""+x);
		rec=configImage.SetParam(rec, "_起点Y",""+y);
		rec=configImage.SetParam(rec, "_宽",""+(mTab.width+2));
		rec=configImage.SetParam(rec, "_高",""+(mTab.height+2));
		
		rec=configImage.SetParam(rec, "_内容",mTab.items[pageNum]);
		rec=configImage.SetParam(rec, "_父窗体","0");
		rec=configImage.SetParam(rec, "_所属容器分组","0");
		rec=configImage.SetParam(rec, "_可见状态","1");
		rec=configImage.SetParam(rec, "_禁用状态","0");
		rec=configImage.SetParam(rec, "_字体色",windowColCode);
		rec=configImage.SetParam(rec, "_背景色",windowBackColorCode);
		rec=configImage.SetParam(rec, "_字体大小","16");
		rec=configImage.SetParam(rec, "_组框边框颜色","RGB(231,231,231)");
		
		return rec+"\r\n";
	}
	
	//重新创建窗体数据（改成组框控件）
	private static String createWindowToGroup()
	{
		//描述字符串生成
		String windowColCode="RGB(0,0,0)";
		String windowBackColorCode="RGB(0,162,232)";

		String rec="";
		// Fixed id and size, matching the 240x240 default window in getDefaultConfig.
		rec=configImage.SetParam(rec, "_路径", "2999");
		rec=configImage.SetParam(rec, "_ID类型","_组框");
		rec=configImage.SetParam(rec, "_起点X","0");
		rec=configImage.SetParam(rec, "_起点Y","0");
		rec=configImage.SetParam(rec, "_宽","240");
		rec=configImage.SetParam(rec, "_高","240");
		
		rec=configImage.SetParam(rec, "_内容","主界面");
		rec=configImage.SetParam(rec, "_父窗体","0");
		rec=configImage.SetParam(rec, "_所属容器分组","0");
		rec=configImage.SetParam(rec, "_可见状态","1");
		rec=configImage.SetParam(rec, "_禁用状态","0");
		rec=configImage.SetParam(rec, "_字体色",windowColCode);
		rec=configImage.SetParam(rec, "_背景色",windowBackColorCode);
		rec=configImage.SetParam(rec, "_字体大小","16");
		rec=configImage.SetParam(rec, "_组框边框颜色","RGB(231,231,231)");
		
		return rec+"\r\n";
	}
	
	
	/**
	 * Type 0 returns only the window record, 1 adds the min, run, pause and stop image records
	 * (ids 3000 to 3003), and 2 also adds the close image (3004). Records are key:value pairs
	 * joined by ┊ and ended by @.
	 */
	private static String getDefaultConfig(int type)
	{
		/*type-0:仅窗体 1:不含关闭按钮 2:含关闭按钮*/
		String windowData="_路径:_窗体┊_ID类型:_窗体┊_起点X:0┊_起点Y:0┊_宽:240┊"
					+"_高:240┊_内容:┊_父窗体:0┊_所属容器分组:0┊_可见状态:1┊_禁用状态:0┊"
					+"_字体色:┊_背景色:RGB(255,255,255)┊_字体大小:12┊_窗体背景图片:RGB(255,255,255)┊@";
		
		String windowType=configImage.readParam(mSS[0],"_ID类型");
		myWindow mWindow=new myWindow();
		mWindow.readParams(mSS[0], 0);
		
		if(windowType.equals("_窗体"))
		{
			windowData=configImage.SetParam(mSS[0], "_窗体背景图片", "RGB(255,255,255)");
			windowData=configImage.SetParam(windowData, "_背景色", "RGB(255,255,255)");
		}
		//仅窗体
		if(type==0)
			return windowData;
		//最小化按钮
		String minBut="_路径:3000┊_ID类型:_图像┊_起点X:212┊_起点Y:4┊_宽:25┊_高:25┊_内容:┊_父窗体:0┊"
				+"_所属容器分组:0┊_可见状态:0┊_禁用状态:0┊_字体色:┊_背景色:res/min0.png┊"
				+"_字体大小:12┊@";
		//运行按钮
		String runBut="_路径:3001┊_ID类型:_图像┊_起点X:6┊_起点Y:6┊_宽:41┊_高:21┊_内容:┊_父窗体:0┊_所属容器分组:0┊_可见状态:0┊"
					+"_禁用状态:0┊_字体色:┊_背景色:res/run0.png┊_字体大小:12┊@";
		//暂停按钮
		String pauseBut="_路径:3002┊_ID类型:_图像┊_起点X:53┊_起点Y:6┊_宽:41┊_高:21┊"
			+"_内容:┊_父窗体:0┊_所属容器分组:0┊_可见状态:0┊_禁用状态:0┊_字体色:┊_背景色:res/pause0.png┊_字体大小:12┊@";
		//停止按钮
		String stopBut="_路径:3003┊_ID类型:_图像┊_起点X:100┊_起点Y:6┊_宽:41┊_高:21┊"
				+"_内容:┊_父窗体:0┊_所属容器分组:0┊_可见状态:0┊_禁用状态:0┊"
				+"_字体色:┊_背景色:res/stop0.png┊_字体大小:12┊@";
		
		//不含关闭按钮
		if(type==1)
		{
			windowData+="\r\n"+minBut+"\r\n"+runBut+"\r\n"+pauseBut+"\r\n"+stopBut+"\r\n";
			return windowData;
		}
		//关闭按钮在窗体中编号
		String closeID="3004";
		String closeBut="_路径:"+closeID+"┊_ID类型:_图像┊_起点X:163┊_起点Y:4┊_宽:21┊_高:21┊_内容:┊"
						+"_父窗体:0┊_所属容器分组:0┊_可见状态:0┊_禁用状态:0┊_字体色:┊_背景色:res/close0.png┊_字体大小:12┊@";
		windowData+="\r\n"+minBut+"\r\n"+runBut+"\r\n"+pauseBut+"\r\n"+stopBut+"\r\n"+closeBut+"\r\n";
		return windowData;
	}
}
