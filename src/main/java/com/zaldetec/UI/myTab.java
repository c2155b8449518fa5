/*
 * Models a tab container: readParams parses tab count, selection, titles, colors, header flag and
 * per-tab page counts, and the other methods lay out its title labels and children on a myUI form.
 * Title labels are the form's extra views whose viewExPIDs entry equals this tab's id, taken in
 * array order as items 0, 1, 2. Children are main views whose parentId chain reaches the tab.
 * tabPagingNum and tabPagingSel always end readParams with one entry per tab, and the paging
 * methods turn these page counts into offsets in units of 240.
 */
package com.zaldetec.UI;

import android.view.View;
import android.widget.TextView;

import com.config.configImage;
import com.my.tool.log.Log;
import com.zaldetec.Util.Util;

import java.util.ArrayList;
import java.util.List;

public class myTab extends myView
{
	public int count = 0;							// 总个数
	public int sel   = 0;                           // 选择项	
	public int head;
	
	public String items[];							// 可选择项
	public String selChangeEvent;		            // 选择改变事件
	public String noSelItemColor="";	            // 未选择项颜色
	public String selItemColor;		                // 选择项颜色RGB(255,0,0)或文件名称
	public String selFontColor = "";		        // 选择项字体色
	public List<Integer> tabPagingNum = null;       // 选择项目Tab分页
	public List<Integer> tabPagingSel = null;
	
	public void readParams(String sParamString,int formID)
	{
		super.readParams(sParamString,formID);

		// An invalid count or selection is logged and the field keeps its initial 0, so a bad
		// count gives no items and empty paging lists.
		String ccount = readParam(sParamString,"_总个数");        // 总选项数
		String csel = readParam(sParamString,"_目前选择项");	 // 目前选择项
		
		// 1 读取总个数、目前选择项
		if ( Util.isAllNum(ccount)==true )
			this.count = new Integer(ccount);
		else
			Log.writeError("容器总个数:"+ccount+"参数:"+sParamString);
		
		// 2 读取选择项
		if ( Util.isAllNum(csel)==true )
			this.sel = new Integer(csel);
		else
			Log.writeError("容器选择项:"+csel);	
		
		// 3  读取每项名称
		if ( count>0 )
		{
			// items stays null when count is 0.
			items = new String[count];
			for( int row=1; row<=count; row++ )
			{
				String s = readParam(sParamString,"_第"+row+"容器");
				items[row-1] = s;
			}	
		}
		
		// 4 容器标题	
		head = 1;
		// The header flag is 1 unless the key holds exactly "0".
		if ( readParam(sParamString,"_容器标题").equals("0") )								
			head = 0;		
		
		selItemColor   = readParam(sParamString,"_选择项颜色");     // 选择项
		noSelItemColor = readParam(sParamString,"_未选择项颜色");   // 未选择项颜色RGB(255,0,0)或文件名称		
		selChangeEvent = readParam(sParamString,"_选择改变事件");   // 选择改变事件	
		selFontColor = configImage.readParam(sParamString,"_选择字体色");// 选择项字体色
		
		// 5 读取容器分组分页
		String paging = configImage.readParam(sParamString,"_容器分组分页");   

		tabPagingNum = new ArrayList<Integer>();
		tabPagingSel = new ArrayList<Integer>();
		
		// Without paging data every tab gets one page and selection 0.
		if ( paging.equals("")==true )
		{
			for( int i=0; i<count; i++ )
			{
				tabPagingNum.add(1); 
				tabPagingSel.add(0);
			}

			return;
		}
		
		// Pieces that Util.isAllNum rejects are skipped, so "2_1_3" gives page counts [2,1,3].
		String tabTemp[] = paging.split("_");
		
		for( int i=0; i<tabTemp.length; i++ )
		{
			if ( Util.isAllNum(tabTemp[i])==true )
			{
				tabPagingNum.add( new Integer(tabTemp[i]) );
				tabPagingSel.add(0);
			}
		}

		// A piece count that differs from count discards the whole list for the one-page default,
		// so 2 entries for 3 tabs become [1,1,1].
		if ( tabPagingNum.size() !=count )
		{
			tabPagingNum = new ArrayList<Integer>();
			tabPagingSel = new ArrayList<Integer>();
			
			for( int i=0; i<count; i++ )
			{
				tabPagingNum.add(1); 
				tabPagingSel.add(0);
			}			
		}
	}
	
	
	/****************************
	 * 
	 * 取容器分组分页顶
	 * 
	 ****************************/
	public int getPagingTop(int tabGroup)
	{
		// Sums the page counts before tabGroup times 240; [2,1,3] with tabGroup 2 gives (2+1)*240
		// = 720.
		if ( tabPagingNum!=null )
		{
            int top = 0;
            
            for( int i=0; i<tabPagingNum.size(); i++ )
            {
            	if ( i<tabGroup )
            		top += tabPagingNum.get(i)*240;
            }
            
            return top;
		}
		
		return 0;
	}
	
	
    /****************************
     * 
     * 分页高
     * 
     ****************************/
	public int getPagingHeight(int tabGroup)
	{
		// A null list or a group index past the end keeps the single-page 240.
		int height = 1*240;
		
		if ( tabPagingNum==null )
			return height;
		
		if ( tabPagingNum.size()>tabGroup )
			height = tabPagingNum.get(tabGroup)*240;
		
		return height;
	}	
	
	public int getPagingIndex(int top)
	{
		// Unlike the two methods above, a page here is 240 scaled by myUIParam.pcToPhoneZoom and
		// truncated to int.
		int section = (int)(240*myUIParam.pcToPhoneZoom);

		if ( tabPagingNum!=null )
		{
			int tabTop = 0;
            
            for( int i=0; i<tabPagingNum.size(); i++ )
            {
            	tabTop += tabPagingNum.get(i)*section;
            	
            	// A top lying within half a page of a group's bottom counts as the next group.
            	// With zoom 1 and [2,1,3], top 400 gives bottoms 480 and 720; 480 > 520 fails, 720
            	// > 520 returns 1.
            	if ( tabTop>top+section/2 )
            	{
            		return i;
            	}
            }
		}
		
		// A top beyond every group maps to the last group.
		return tabPagingNum.size()-1;
	}	
	
	/**********************************
	 * 
	 * 显示隐藏指定容器ID所有控件
	 * 
	 **********************************/
	public void showWindow(myUI form,boolean sw )
	{
		// Only this tab's title labels change visibility; GONE also removes their layout space,
		// and child controls are untouched.
		for( int i=0; i<form.mViewExNum; i++ )		
		{ 		
	       if ( id==form.viewExPIDs[i]  )
	       {
	    	   if ( form.viewExs[i]!=null )
	    	   {
	    		   if ( sw==true )
	    			   form.viewExs[i].setVisibility(View.VISIBLE);
	    		   else
	    			   form.viewExs[i].setVisibility(View.GONE);
	    	   }
	       }
		}
	}
	
	public void setWindowRect(myUI form,int ControlID, int qx,int qy,int k,int g,int swp )
	{
		int j=0;
		
		// Each label gets an equal share of the width plus one, so k 300 with 3 tabs gives labels
		// 101 wide at qx, qx+101 and qx+202, with j counting this tab's labels in form order.
		int butWidth = k/(count>0 ? count : 1)+1;
		
		for( int i=0; i<form.viewExPIDs.length; i++ )
		{
	       if ( form.viewExPIDs[i]==ControlID )
	       {
	    	   j++;

	    	   TextView label = (TextView)form.viewExs[i];
	    	   form.setMyViewRect(label,qx+(j-1)*butWidth,qy,butWidth,myUIParam.tabTitleHeight,swp );
	       }
		}		
		
		// 当移动容器时，对应控件也移动
		if ( swp!=1 && swp!=3 )
		{
			// Except for swp 1 and 3, the offset from the stored x and y moves the children
			// through tabMove; this method does not update the tab's own x and y.
			int xc = qx-x;
			int yc = qy-y;		
			System.out.println("222" + xc +"," + yc);
			tabMove(form,ControlID,xc,yc);
		}
	}
	
	
	/**********************************
	 * 
	 * 容器移动使子控件同步移动
	 * 
	 **********************************/	
	public void tabMove(myUI form,int tabID,int xc,int yc)
	{
		// Nested groups and tabs are moved through their own setWindowRect with swp 2, which for a
		// tab moves its children too; other views go straight to setMyViewRect.
		int n = form.viewType.length;

		for( int i=0; i<n; i++ )
		{			
			myView mviewPro = (myView)form.viewPro[i];
			if ( mviewPro==null )
				continue;
			
			if ( mviewPro.parentId==tabID )
			{
				if ( form.viewType[i]==6 )  
				{
					myGroup mGroup = (myGroup)form.viewPro[i];
					mGroup.setWindowRect(form,mGroup.id,mGroup.x+xc,mGroup.y+yc,mGroup.width,mGroup.height,2);
				}
				else if ( form.viewType[i]==11 ) 
				{
					myTab mTab = (myTab)form.viewPro[i];
					mTab.setWindowRect(form,mTab.id,mTab.x+xc,mTab.y+yc,mTab.width,mTab.height,2 );
				}
				else
				{
					if ( form.views[i]!=null )
						form.setMyViewRect(form.views[i],mviewPro.x+xc,mviewPro.y+yc,mviewPro.width,mviewPro.height,2);
				}
								
				// The stored position shifts only after placement, so a nested setWindowRect still
				// computes its offset from the old x and y.
				mviewPro.x = mviewPro.x+xc;
				mviewPro.y = mviewPro.y+yc;
			}
		}
	}
	
	/**********************************
	 * 
	 * 设置容器标题项文字
	 * form为窗口句柄
	 * item为从0开始的序号
	 * text为文字内容
	 * 
	 **********************************/
	public void setItemText(myUI form,int item,String text)
	{
		// item counts this tab's labels in form order; an index with no label, or a null label
		// there, changes nothing.
		int j=0;

		for( int i=0; i<form.mViewExNum; i++ )
		{
	       if ( id==form.viewExPIDs[i] )
	       {	    	   
	    	   if ( j==item && form.viewExs[i]!=null )
	    	   {
    			   TextView tview = (TextView)form.viewExs[i];	    			   
    			   tview.setText(text);
	    		   
	    		   return;
	    	   }
	    	   
	    	   j++;	    	   
	       }
		}
	}	

}
