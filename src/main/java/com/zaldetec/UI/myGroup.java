/*
 * Group box control: reads its four mouse event names and border colour from the layout string,
 * and draws itself as six extra views, a title TextView plus five ImageView strips, registered
 * with myui.addViewEx under the group's id. Later calls reposition, show, flag or move these
 * pieces together with every control lying inside the group's rectangle. setWindowRect reads the
 * pieces at i+j, so the six must stay consecutive in title-first order.
 */
package com.zaldetec.UI;

import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetec.Util.Util;

public class myGroup extends myView{
	public String clickEvent;//单击事件
	public String moveEvent;
	public String upEvent;
	public String downEvent;
	public String frameColor;//组框颜色
	

	public void readParams(String ustr,int formID)
	{
		super.readParams(ustr, formID);
		clickEvent=readParam(ustr,"_左键单击事件");//读参数
		downEvent=readParam(ustr,"_左键按下事件");
		moveEvent=readParam(ustr,"_鼠标移动事件");
		upEvent=readParam(ustr,"_左键弹起事件");
		frameColor=readParam(ustr,"_组框边框颜色");
	}
	
	private void setMyViewRect(myUI myui,View v,int x,int y,int width,int height)
	{
		myui.setMyViewRect(v, x, y, width, height);
	}
	private void setMyViewRect(myUI myui,View v,int x,int y,int width,int height,int style)
	{
		myui.setMyViewRect(v, x, y, width, height, style);
	}

	//添加组框的标题和五段边框
	public void addGropView(myUI myui)
	{  
		// The zoom turns measured pixel sizes back into layout units; full-screen layouts use
		// mainWidthZoom.
		float mZoom;
		if(myui.mFullScreenLayout)
			mZoom=myUIParam.mainWidthZoom;
		else
			mZoom=myUIParam.pcToPhoneZoom;
		
		int FontSize=16;
		int textWidth=16; //文字宽度
		int idex;
		
		// j is both the piece number passed to addViewEx and its role: 0 title, 1 short stub left
		// of the title, 2 top line after the title, 3 bottom, 4 left side, 5 right side.
		for(int j=0;j<6;j++)
		{	
			if(j==0){
					TextView label=new TextView(myui.mContext);
					label.setText(this.title);
					if ((fontSize > 0) || (myUIParam.sizeZoom != 1f))
					{
						SetFontSize(label, fontSize);//设置字体大小
					}
					label.setGravity(Gravity.CENTER);
					 label.setTextColor(Color.rgb(0, 0, 0));
					idex=myui.addViewEx(this.id, label, 6, j);
					label.setId(idex);
					label.getPaint().setFakeBoldText(fontBold);//字体加粗
					label.getPaint().setUnderlineText(underline);
					label.setGravity(textAlign);
					TextPaint textPaint = label.getPaint();//用于计算控件大小
					float textPaintWidth = textPaint.measureText(title); //字符的实际像素长度
					// The text size divided by mZoom gives the font height in layout units; the
					// horizontal lines sit at FontSize/2+2 so they cross the title's middle.
					int size=(int)(label.getTextSize()/mZoom); //字体大小
					FontSize=size;
					if(!this.backColor.equals("")&&!this.title.equals(""))
					SetBackImage(myui.mContext, label, this.backColor);//背景
					//  颜色
					if(!this.textColor.equals("")&&!this.title.equals(""))
					SetFontColor(label, this.textColor);
					if(this.enabled)label.setEnabled(false);
					myui.mView.addView(label);
					// Width is the measured title width plus 4; with a title of 40 px and zoom 2
					// this gives 24, placed at x+4 so the j=1 stub fills the first 4 units.
					int lw=(int)(textPaintWidth/mZoom)+4;
					if(this.title.length()<1) lw=0; //无标题时宽度为0
					textWidth=lw;
					setMyViewRect(myui,label,this.x+4,this.y,lw,size+4);
		}else 
		{		
					ImageView image=new ImageView(myui.mContext);
					if(frameColor.equals("")) image.setBackgroundColor(myUIParam.groupColor);
					else image.setBackgroundColor(Util.getColor(frameColor));
					idex=myui.addViewEx(this.id, image, 6, j);
					image.setId(idex);
					if(!this.backColor.equals(""))
					SetBackImage(myui.mContext, image, this.backColor);//背景
					myui.mView.addView(image);
				if(j==1)
				setMyViewRect(myui,image,this.x,this.y+FontSize/2+2,4,1); //左侧,FontSize/2+2
				else  if(j==2){
					  
					// The top line starts after the stub and title and is clamped to 1..width-1;
					// for example, width 100 and title width 24 give x+28 and length 72.
					int lx=textWidth+4+this.x;
					int lw=this.width-4-textWidth;
					if(lw>this.width-1) lw=this.width-1;
					if(lw<1) lw=1;
				setMyViewRect(myui,image,lx,this.y+FontSize/2+2,lw,1);//上侧
				}else  if(j==3)
				setMyViewRect(myui,image,this.x,this.y+this.height-1,this.width,1);//下侧
				else  if(j==4)
				setMyViewRect(myui,image,this.x,this.y+FontSize/2+2,1,this.height-FontSize/2-2);//左側
				else  if(j==5)
				setMyViewRect(myui,image,this.x+this.width-1,this.y+FontSize/2+2,1,this.height-FontSize/2-2);//右侧
				if(this.enabled)image.setEnabled(false);

				}
		}
			
	}
	
	//显示或隐藏组框
	public void showWindow(myUI myui,boolean show)
	{
		// Only the group's own pieces change here; contained controls are handled by setShow.
		for(int i=0;i<myui.mViewExNum;i++)
		{
			if(this.id==myui.viewExPIDs[i] && myui.viewExs[i]!=null)
			{
				if(show) myui.viewExs[i].setVisibility(View.VISIBLE);
				else myui.viewExs[i].setVisibility(View.GONE);//Gone不能点到控件
			}
		}

	}
	
		//控件文字
		public void setWindowText(TextView v,String v1)
		{
			v.setText(v1);
			this.title=v1;
		}
		//控件大小
		public void setWindowRect(myUI myui,int ControlID,int qx,int qy,int k,int g,int swp)
		{
			float mZoom;
			if(myui.mFullScreenLayout)
				mZoom=myUIParam.mainWidthZoom;
			else
				mZoom=myUIParam.pcToPhoneZoom;
			
			int FontSize=16;
			int textWidth=16; //文字宽度
			// Finds the first extra view owned by ControlID, takes it and the next five as title
			// and borders, and repeats the addGropView geometry with position qx,qy, size k,g and
			// the swp flag.
			for(int i=0;i<myui.viewExPIDs.length;i++)
			{
			    if(myui.viewExPIDs[i]==ControlID){
				for(int j=0;j<6;j++)
				{
					
				if(j==0){
						TextView v=(TextView)myui.viewExs[i+j];
						TextPaint textPaint = v.getPaint();//用于计算控件大小
						float textPaintWidth = textPaint.measureText(title); //字符的实际像素长度
						int size=(int)(v.getTextSize()/mZoom); //字体大小
						FontSize=size;
						int lw=(int)(textPaintWidth/mZoom)+4;
						if(title.length()<1) lw=0;
						textWidth=lw;
						setMyViewRect(myui,v,qx+4,qy,lw,size+4,swp);
					}
				else
				      {
					  ImageView v=(ImageView)myui.viewExs[i+j];
				if(j==1)
				setMyViewRect(myui,v,qx,qy+FontSize/2+2,4,1,swp); //左侧,FontSize/2+2
				else  if(j==2){
					  
					int lx=textWidth+4+qx;
					int lw=k-4-textWidth;
					if(lw>k-1) lw=k-1;
					if(lw<1) lw=1;
				setMyViewRect(myui,v,lx,qy+FontSize/2+2,lw,1,swp);//上侧
				}else  if(j==3)
				setMyViewRect(myui,v,qx,qy+g-1,k,1,swp);//下侧
				else  if(j==4)
				setMyViewRect(myui,v,qx,qy+FontSize/2+2,1,g-FontSize/2-2,swp);//左側
				else  if(j==5)
				setMyViewRect(myui,v,qx+k-1,qy+FontSize/2+2,1,g-FontSize/2-2,swp);//右侧
				   }
				}
				
			// Returns after the first match so the next five pieces are not treated as the start
			// of another group.
			return;}}
		}
	
		 //是不是在窗口内
		private boolean isGroup(myView view)
		{
			// Containment includes the edges, so the group itself always passes.
			if(view.x>=this.x && view.y>=this.y && (view.x+view.width)<=(this.x+this.width) && (view.y+view.height)<=(this.y+this.height) )
				return true;
			else return false;
		}
		

		//显示隐藏
		public void setShow(myUI myui,int show)//0隐藏 其他显示
		{
			boolean mshow=true;
			int visible=View.VISIBLE;
			if(show==0)
			{
				visible=View.GONE;
				mshow=false;
			}
				
			
			// Every control fully inside the rectangle, the group included, gets its show flag
			// set; types 6 and 11 toggle their extra views, and the others toggle their main view.
			for(int i=0;i<myui.views.length;i++) //遍历每个控件
			{
				myView mview=(myView)myui.viewPro[i];
				if(mview==null) continue;
				
				if(!isGroup(mview)) continue;//不是窗口内控件
				mview.show=mshow;
				int type=myui.viewType[i];
				if(type==6)
				{	
					for(int j=0;j<myui.viewExPIDs.length;j++)
					{
						if(myui.viewExPIDs[j]==mview.id)
						{
							
						myui.viewExs[j].setVisibility(visible);
	
						}
					}
				}else if(type==11){
					
					for(int j=0;j<myui.viewExPIDs.length;j++)
					{
						if(myui.viewExPIDs[j]==mview.id)
						{
						myui.viewExs[j].setVisibility(visible);
	
						}
					}
					
				}
				else myui.views[i].setVisibility(visible);
				
			}
			if(parentId>0 && mshow)
			{
				myui.tabShow(); //显示时要调整父控件
			}
				
		}
		
		
		//控件可用
			public void setEnable(myUI myui,int enable)
			{

				for(int i=0;i<myui.views.length;i++) //遍历每个控件
				{
					myView mview=(myView)myui.viewPro[i];
					if(mview==null) continue;
					
					if(!isGroup(mview)) continue;//不是窗口内控件
					// enable 0 sets enabled to true, which in this package turns a control off;
					// any other value clears it.
					if(enable==0)
					{
						mview.enabled=true;
						
					}
					else 
					{
						mview.enabled=false;
						
					}

				}
				
				
			}
			//控件移动
			public void setMove(myUI myui,int xc,int yc)
			{
				View view;
				int type;
				for(int i=0;i<myui.views.length;i++) //遍历每个控件
				{
					myView mview=(myView)myui.viewPro[i];
					if(mview==null) continue;
					if(!isGroup(mview)) continue;//不是窗口内控件
					// The group's own entry is skipped, so this loop leaves its pieces and stored
					// coordinates unchanged.
					if(mview.id==id) continue;
					type=myui.viewType[i];
					view=myui.views[i];
					if(type==6)
					{
						myGroup mgroup=(myGroup)mview;
						mgroup.setWindowRect(myui, mgroup.id, mview.x+xc, mview.y+yc,mview.width,mview.height,2);//对GROUP内的控件进行调整
					}
					else if(type==11){
							
						myTab mtab=(myTab)mview;
						mtab.setWindowRect(myui, mtab.id,  mview.x+xc, mview.y+yc,mview.width,mview.height,2);
					}else 
					setMyViewRect(myui, view,mview.x+xc, mview.y+yc,0,0,2);
					mview.x+=xc;
					mview.y+=yc;
			}}

}
