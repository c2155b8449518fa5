/*
 * Lets a script runtime read and change the controls of the current main UI. Some reads scan the
 * myView objects in loadScript.myui.viewPro for a matching id. Other reads post a Message to
 * loadScript.msgHandler and poll a static FloatingShow return slot until the handler fills it.
 * Writes only post a Message: arg1 selects the action, arg2 usually carries the control ID, and
 * obj carries the payload. Most calls return a fixed default when loadScript.myui is null, and
 * FormID/hwnd are ignored except in the radio-group index arithmetic.
 */
package com.my.ccalljava;

import android.os.Message;

import com.my.init.loadScript;
import com.my.tool.log.Log;
import com.zaldetec.Floating.FloatingShow;
import com.zaldetec.UI.myEventRun;
import com.zaldetec.UI.myImage;
import com.zaldetec.UI.myView;
import com.zaldetec.UI.myWindow;
import com.zaldetec.Util.Util;

public class myMainUI {
	//获取某个控件的在窗体上的坐标位置
		public static String GetWindowRect(int FormID,int ControlID){
			// The loop is bounded by views.length but reads viewPro[j], so the two arrays must be
			// at least that long and stay index-aligned.
			if(loadScript.myui!=null){
				for(int j=0;j<loadScript.myui.views.length;j++){
					myView mv=(myView)loadScript.myui.viewPro[j];
					if(mv==null)continue;
					if(mv.id==ControlID){
						int x=mv.x;
						int y=mv.y;
						int w=mv.width;
						int h=mv.height;
						// The order is top, bottom, left, right, not x,y,w,h; e.g. x=10, y=20,
						// width=100, height=50 gives "20,70,10,110". An unknown ID falls through
						// to "0,0,0,0".
						return y+","+(y+h)+","+x+","+(x+w);
					}
				}
			}
			return "0,0,0,0";
		}
		
		//设置某个控件的坐标和大小
		public static  int SetWindowPos(int FormID,int ControlID,int x,int y,int k,int g,int swp){
			if(loadScript.myui!=null){
				// The call is fire-and-forget: action 4 with payload {x,y,k,g,swp}, and 0 is
				// returned whether or not the UI exists or the ID matches.
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=4;
				msg.arg2=ControlID;
				int[] vv={x,y,k,g,swp};
				msg.obj=vv;
				loadScript.msgHandler.sendMessage(msg);				
			}
			return 0; 
		}
		
		//获取某个控件的标题
		public static  String GetWindowText(int FormID,int ControlID){
			if(loadScript.myui!=null){
				for(int j=0;j<loadScript.myui.views.length;j++){
					myView mw=(myView)loadScript.myui.viewPro[j];
					if(mw==null)continue;
					if(mw.id==ControlID){
						// viewType is read with the same index j, so it must stay parallel to
						// viewPro; the type decides which field answers.
						int typeID=loadScript.myui.viewType[j];
						if(typeID==1){//窗口
							myWindow win=(myWindow)mw;
							// For type 1 the backImage field is returned instead of the title.
							return win.backImage;							
						}else if(typeID==9){//图片框
							myImage win=(myImage)mw;
							return win.title;
						}else if(typeID==4){//编辑框:通过消息获取文本框文字
							Message msg=loadScript.msgHandler.obtainMessage();
							msg.arg1=9;msg.arg2=ControlID;
							// The slot is cleared before sending so that a reply left by an
							// earlier request is not taken as this one; a reply is recognised only
							// by the slot becoming non-null.
							FloatingShow.setCCallUIReturn_string(null);
							loadScript.msgHandler.sendMessage(msg);
							// The loop polls up to 300 times at 10 ms, about 3 s, then gives up
							// with "", the same result as an unknown ID.
							for(int g=0;g<300;g++){
								if(FloatingShow.getCCallUIReturn_string()!=null){
									String title=FloatingShow.getCCallUIReturn_string();
									return title;
								}	
					             try {
										 Thread.sleep(10);
									} catch (InterruptedException e) {
										e.printStackTrace();
										Thread.currentThread().interrupt();
										return "";
									}
							}
							return "";
						}else{
							return mw.title;
						}
						
						
					}
				}
			}
			return "";
		}
		//设置某个控件的标题
		public static  int SetWindowText(int FormID,int ControlID,String text){
			if(loadScript.myui!=null){
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=1;
				msg.arg2=ControlID;
				msg.obj=text;
				loadScript.msgHandler.sendMessage(msg);				
			}
			// Returns -1 in every case, even after the message is posted.
			return -1; 
			
		}
		//获取某个控件是否可见
		public static  int IsWindowVisible(int FormID,int ControlID){
			if(loadScript.myui!=null){					   
				for(int j=0;j<loadScript.myui.views.length;j++){
					myView mw=(myView)loadScript.myui.viewPro[j];
					if(mw==null)continue;
					if(mw.id==ControlID){
						// An unknown ID also yields 0, so 0 cannot tell a hidden control from a
						// missing one.
						if(mw.show){
							return 1;
						}else{
							return 0;
						}
						
					}
				}
			}
				
			return 0; 
		}
		//设置某个控件显示或者隐藏
		public static  int ShowWindow(int FormID,int ControlID,int iv){
			if(loadScript.myui!=null){
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=2;
				msg.arg2=ControlID;
				// iv is boxed to an Integer in obj; the handler decides what show/hide values
				// mean.
				msg.obj=iv;
				loadScript.msgHandler.sendMessage(msg);				
			}
			return 0; 
			
		}
		//获取控件是否可用:可用返回0,不可用返回1
		public static  int IsWindowEnabled(int FormID,int ControlID){
			if(loadScript.myui!=null){					   
				for(int j=0;j<loadScript.myui.views.length;j++){
					myView mw=(myView)loadScript.myui.viewPro[j];
					if(mw==null)continue;
					if(mw.id==ControlID){
						// enabled is the disabled flag, so a disabled control gives 1. An
						// unknown ID returns 0, which reads as enabled.
						if(mw.enabled){
							return 1;
						}else{
							return 0;
						}
						
					}
				}
			}
				
			return 0; 
		}
		//设置控件是否可用:0为可用
		public static  int EnableWindow(int FormID,int ControlID,int iv){
			if(loadScript.myui!=null){					   
				for(int j=0;j<loadScript.myui.views.length;j++){
					myView mw=(myView)loadScript.myui.viewPro[j];
					if(mw==null)continue;
					// The flag is changed on the model object directly, the widget through the
					// handler (action 3). Because the loop does not stop at the first match, every
					// view with this id is changed.
					if(mw.id==ControlID){
						if(iv==0){
							mw.enabled=false;
						}else{
							mw.enabled=true;
						}
						
					}
				}
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=3;
				msg.arg2=ControlID;
				msg.obj=iv;
				loadScript.msgHandler.sendMessage(msg);
			}
			return 0; 
		}
		
		public static  int GetFormThis(String filePath){
			if(loadScript.myui!=null){
				// A fixed handle value is returned whenever the UI exists, and filePath is
				// ignored; without a UI a toast is shown and 0 is returned.
				return 2999;
			}else{
				Util.toastMsg("还没有创建主界面,无法调用控件属性!");
				return 0;
			}
		}
		public static  int CreateDlg(String filePath,int FormID){
			
			return 0; 
		}
		public static  int CloseDlg(String filePath,int FormID){
			
			return 0; 
		}
		public static  int SwitchDlg(String filePath){
			if(loadScript.myui!=null){
				// arg2 is left unset here; only the path in obj identifies the target, and 1 means
				// only that the message was posted.
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=21;
				msg.obj=filePath;
				loadScript.msgHandler.sendMessage(msg);				
				return 1; 
			}
			return 0; 
		}
		
		//同步分组控件
		public static  int SyncGroupControl(int hwnd,int ControlID,int x,int y,int ys){
			if(loadScript.myui!=null){
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=18;
				msg.arg2=ControlID;
				// The payload is {x, y, ys}, in that order.
				int[] vv={x,y,ys};
				msg.obj=vv;
				loadScript.msgHandler.sendMessage(msg);				
				return 1; 
			}
			return 0; 
		}
		//按钮:检查按钮状态   1 是选中 0是未选中
		public static  int GetCheck(int hwnd,int ControlID){
			if(loadScript.myui!=null){
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=7;
				msg.arg2=ControlID;
				// -9 is the "no reply yet" sentinel, so a real reply of -9 would look like a
				// timeout. After about 3 s the method returns 0, the same as "unchecked".
				FloatingShow.setCCallUIReturn_int(-9);
				loadScript.msgHandler.sendMessage(msg);
				for(int g=0;g<300;g++){
					if(FloatingShow.getCCallUIReturn_int()!=-9){
						return FloatingShow.getCCallUIReturn_int();
					}	
		             try {
							 Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
							return 0;
						}
				}
				return 0;
				
			}
				return 0; 
		}
		//按钮:设置选中状态  1 是选中 0是未选中
		public static  int SetCheck(int hwnd,int ControlID,int s){
			if(loadScript.myui!=null){	
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=8;
				msg.arg2=ControlID;
				msg.obj=s;
				loadScript.msgHandler.sendMessage(msg);	
				return 1; 
			}
			return 0; 
		}
		
		//单选按钮组 指定内部ID值获得当前选中的单选按钮索引
		public static  int GetRadioSelID(int hwnd,int ControlID){
			if(loadScript.myui!=null){	
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=5;
				msg.arg2=ControlID;
				FloatingShow.setCCallUIReturn_int(-9);
				loadScript.msgHandler.sendMessage(msg);
				for(int g=0;g<300;g++){
					if(FloatingShow.getCCallUIReturn_int()!=-9){
						int id=FloatingShow.getCCallUIReturn_int();
						// A reply of 0 is passed through; any other reply is the selected button's
						// ID, made relative by subtracting hwnd and the main page's 10000, e.g.
						// hwnd=2999 and reply 13004 give 5.
						if(id==0){
							return 0;
						}else{
							return id-hwnd-10000;
						}
					}	
		             try {
							 Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
							return 0;
						}
				}
			}
			return 0; 
		}
		
		//单选按钮组 指定内部ID值设置选中哪个单选按钮
		public static  int SetRadioSelID(int hwnd,int ControlID,int k){
			// This is the inverse of GetRadioSelID: index k targets control hwnd+k+10000, e.g.
			// hwnd=2999, k=5 checks control 13004. ControlID is not used.
			int ret=SetCheck(hwnd,hwnd+k+10000,1);
			return ret; 
		}
		
		//单选按钮组 指定内部ID值获得当前选中的单选按钮文本
		public static  String GetRadioSelIDText(int hwnd,int ControlID){
			if(loadScript.myui!=null){	
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=6;
				msg.arg2=ControlID;
				// This uses the same null-reset and 3 s poll as GetWindowText; on timeout "" is
				// returned.
				FloatingShow.setCCallUIReturn_string(null);
				loadScript.msgHandler.sendMessage(msg);
				for(int g=0;g<300;g++){
					if(FloatingShow.getCCallUIReturn_string()!=null){
						return FloatingShow.getCCallUIReturn_string();
					}	
		             try {
							 Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
							return "";
						}
				}
			}
			return ""; 
		}
		
		
		

		//组合框:获得项目总数
		//调用示例: 项目数=GetCount(hwnd,ID)
		//功能备注:获得组合框项目总数
		public static  int GetCount(int hwnd,int ControlID){
			if(loadScript.myui!=null){
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=10;
				msg.arg2=ControlID;
				FloatingShow.setCCallUIReturn_int(-9);
				loadScript.msgHandler.sendMessage(msg);
				for(int g=0;g<300;g++){
					if(FloatingShow.getCCallUIReturn_int()!=-9){
						// The int is boxed and unboxed again, so the value is unchanged. A timeout
						// returns 0, which looks like an empty list.
						int count=Integer.valueOf(FloatingShow.getCCallUIReturn_int());
						return count;
					}	
		             try {
							 Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
							return 0;
						}
				}

				
			}
			return 0; 
		}

		//组合框/列表框 获得当前选择项目
		//调用示例: 当前索引=GetCurSel(hwnd,ID)
		//功能备注:适合列表框/组合框,返回组合框/列表框的当前选中的项目索引
		public static  int GetCurSel(int hwnd,int ControlID){
			if(loadScript.myui!=null){
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=11;
				msg.arg2=ControlID;
				FloatingShow.setCCallUIReturn_int(-9);
				loadScript.msgHandler.sendMessage(msg);
				for(int g=0;g<300;g++){
					if(FloatingShow.getCCallUIReturn_int()!=-9){
						// A timeout returns 0, which cannot be told apart from the first item
						// being selected.
						int count=FloatingShow.getCCallUIReturn_int();
						return count;
					}	
		             try {
							 Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
							return 0;
						}
				}

				
			}
			return 0; 
		}


		//列表框/组合框: 设置当前选择项目
		//调用示例: 设置当前选择项(hwnd,ID,项目索引)
		public static  int SetCurSel(int hwnd,int ControlID,int index){
			if(loadScript.myui!=null){
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=12;
				msg.arg2=ControlID;
				msg.obj=index;
				loadScript.msgHandler.sendMessage(msg);				
				return 1; 
			}
			return 0; 
		}

		//列表框/组合框: 获得指定索引的项目文本
		//调用示例: 文本=GetItemText(hwnd,ID,项目索引)
		public static  String GetItemText(int hwnd,int ControlID,int k){
			if(loadScript.myui!=null){
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=13;
				msg.arg2=ControlID;
				// The index travels boxed in obj. The text comes back through the string slot, and
				// "" is returned after about 3 s without a reply.
				msg.obj=k;
				FloatingShow.setCCallUIReturn_string(null);
				loadScript.msgHandler.sendMessage(msg);
				for(int g=0;g<300;g++){
					if(FloatingShow.getCCallUIReturn_string()!=null){
						return FloatingShow.getCCallUIReturn_string();
					}	
		             try {
							 Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
							return "";
						}
				}

			}
				return ""; 
		}


		//列表框/组合框: 设置指定索引的项目文本
		//调用示例: 设置项目文本(hwnd,ID,项目索引,文本)
		public static  int SetItemText(int hwnd,int ControlID,int index_1,String text){
			if(loadScript.myui!=null){
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=14;
				msg.arg2=ControlID;
				// The payload order is {index, text}, and the handler reads it by position.
				Object[] ov={index_1,text};
				msg.obj=ov;
				loadScript.msgHandler.sendMessage(msg);				
				return 1; 
			}
			return 0; 
		}

		//列表框/组合框: 删除指定索引项目
		//调用示例: 删除项目(hwnd,ID,项目索引)
		public static  int DeleteItem(int hwnd,int ControlID,int k){
			if(loadScript.myui!=null){
				Message msg=loadScript.msgHandler.obtainMessage();
				// Action 15 removes the single item at index k, which is sent boxed in obj.
				msg.arg1=15;
				msg.arg2=ControlID;
				msg.obj=k;
				loadScript.msgHandler.sendMessage(msg);				
				return 1; 
			}
			return 0; 
		}

		//列表框/组合框:删除所有项目
		//调用示例: 删除所有项目(hwnd,ID)
		public static  int DeleteAllItem(int hwnd,int ControlID){
			if(loadScript.myui!=null){
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=16;
				msg.arg2=ControlID;
				loadScript.msgHandler.sendMessage(msg);				
				return 1; 
			}
			return 0; 
		}

		//列表框/组合框: 插入项目
		//调用示例: 插入项目(hwnd,ID,项目索引,文本)
		public static  int InsertItem(int hwnd,int ControlID,int index,String text){
			if(loadScript.myui!=null){
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=17;
				msg.arg2=ControlID;
				// The payload layout {index, text} matches SetItemText; only the action code 17
				// differs.
				Object[] ov={index,text};
				msg.obj=ov;
				loadScript.msgHandler.sendMessage(msg);				
				return 1; 
			}
			return 0; 
		}
		
		
		
		//浏览框:调用网页里的js函数,最多重发10次请求,超过time毫秒则返回超时
		public static  String CallJsFunction(int hwnd,int ControlID,String js,String jscs,int time){
			if(loadScript.myui!=null){
				// start is taken once before all resends, so time bounds the whole call and not
				// each attempt.
				long start=Util.getMsecTime();	
				// Each attempt polls 30 × 10 ms, about 300 ms, before resending, for up to 10
				// attempts. With time=500, the first attempt expires at about 300 ms, and the
				// second returns the timeout text at about 500 ms.
				for(int mg=0;mg<10;mg++){
					Message msg=loadScript.msgHandler.obtainMessage();
					msg.arg1=26;
					msg.arg2=ControlID;
						Object o[]={js,jscs,time};
					msg.obj=o;
					// The slot is cleared before every resend, so a reply to an earlier attempt
					// that arrives before this point is dropped.
					FloatingShow.setCCallUIReturn_string(null);
					loadScript.msgHandler.sendMessage(msg);
					for(int g=0;g<30;g++){
						if(Util.getMsecTime()-start>time){
							return "错误:等待超时!";
						}
						if(FloatingShow.getCCallUIReturn_string()!=null){
							return FloatingShow.getCCallUIReturn_string();
						}	
						try {
							   Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
								Thread.currentThread().interrupt();
								return "错误:等待超时!";
							}
					}
					// One log line is written for each attempt that got no reply in its 300 ms
					// window.
					Log.writePrompt("--------CallJsFunction:"+mg+","+ControlID);
				}
				// This point is reached only when all 10 attempts ran out before time elapsed,
				// i.e. when time exceeds about 3 s.
				return "错误:超时,可能ID错误!";
			}
			return "错误:界面还没有打开！";			
		}
		//加载Html网页内容
		public static  int LoadHtml(int hwnd,int ControlID,String html){
			if(loadScript.myui!=null){
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=27;
				msg.arg2=ControlID;
				// Only element 0 carries the HTML; element 1 stays null.
				Object op[]=new Object[2];
				op[0]=html;
				msg.obj=op;
				loadScript.msgHandler.sendMessage(msg);
				return 1;
			}
			return 0;
		}
		
		//获取触发事件的控件ID,不是控件事件时返回0
		public static  int GetEventID(){
			// This works without checking loadScript.myui. IDs above 12999 are shifted down, e.g.
			// mid=13005 gives 5; anything else gives 0.
			int ID=myEventRun.mid;
			if(ID>12999){
				return ID-12999;
			}else{
				return 0;
			}
		}
		
		//获取控件的背景
		public static  String GetBackImage(int hwnd,int ControlID){
			if(loadScript.myui!=null){
				for(int j=0;j<loadScript.myui.views.length;j++){
					myView mw=(myView)loadScript.myui.viewPro[j];
					if(mw==null)continue;
					if(mw.id==ControlID){
						// The backColor field is returned, even though the method name says image.
						return mw.backColor;
					}
				}
			}
			return "";
		} 
		
		//窗口	可以自己设置背景颜色
		public static  int SetBackImage(int hwnd,int ControlID,String bean){
			if(loadScript.myui!=null){
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=22;
				msg.arg2=ControlID;
				msg.obj=bean;
				loadScript.msgHandler.sendMessage(msg);
				return 1;
			}
			// 1 means the message was posted, and -1 means there is no UI.
			return -1;
		}
		
		//获取控件的前景颜色
		public static  String GetFontImage(int hwnd,int ControlID){
			
			if(loadScript.myui!=null){
				for(int j=0;j<loadScript.myui.views.length;j++){
					myView mw=(myView)loadScript.myui.viewPro[j];
					if(mw==null)continue;
					if(mw.id==ControlID){
						// The textColor field is returned; an unknown ID gives "".
						return mw.textColor;
					}
				}
			}
			return "";
		}
		
		
		//窗口	可以自己设置前景颜色
		public static  int SetFontImage(int hwnd,int ControlID,String bean){
			if(loadScript.myui!=null){
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=23;
				msg.arg2=ControlID;
				msg.obj=bean;
				loadScript.msgHandler.sendMessage(msg);
				return 1;
			}
			return -1;
		}
		//获取控件的字体大小,未设置时为12
		public static  int GetFontSize(int hwnd,int ControlID){
			
			if(loadScript.myui!=null){
				for(int j=0;j<loadScript.myui.views.length;j++){
					myView mw=(myView)loadScript.myui.viewPro[j];
					if(mw==null)continue;
					if(mw.id==ControlID){
						// A stored 0 is reported as 12, so a 0 result only happens when no control
						// matches.
						if(mw.fontSize==0){
							return 12;
						}else{
							return mw.fontSize;
						}
					}
				}
			}
			return 0;
		}
		
		//设置控件的字体大小
		public static  int SetFontSize(int hwnd,int ControlID,int bean){
			if(loadScript.myui!=null){
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=24;
				msg.arg2=ControlID;
				// The size is boxed in obj; 1 means only that the message was posted.
				msg.obj=bean;
				loadScript.msgHandler.sendMessage(msg);
				return 1;
			}
			return -1;
		}
		
		//显示隐藏主界面
		public static  int ShowMainInterface(int sti){
			if(loadScript.myui!=null){
				Message msg=loadScript.msgHandler.obtainMessage();
				msg.arg1=25;
				// The show/hide value travels in arg2, not obj, because this message targets the
				// main UI rather than a control ID.
				msg.arg2=sti;
				loadScript.msgHandler.sendMessage(msg);
				return 1;
			}
			return -1;
		}
		

		//输出统计信息单条
		public static  int OutRunTipMsg(String bean){
			
			return -1;
		}
		
		
		//输出统计变量值
		public static  int OutRunVariable(String bean){
			
			return -1;
		}
		
		
		
}
