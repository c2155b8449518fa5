/*
 * Writes the current state of the floating window's controls back into the project's main window
 * config file. The file is read plainly or through the pass reader depending on isPass, and is
 * written back the same way. For each control, its record is the text from "_路径:<id>┊" up to the
 * next CRLF. That record is rewritten with configImage.SetParam and spliced back in place, so a
 * control whose record is missing or not CRLF-terminated is left unchanged. The control's type
 * code chooses which keys are written.
 */
package com.zaldetec.Floating;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.config.configImage;
import com.my.file.MyFileHoop;
import com.zaldetec.UI.myCombo;
import com.zaldetec.UI.myList;
import com.zaldetec.UI.myTab;
import com.zaldetec.UI.myUI;
import com.zaldetec.UI.myView;

public class saveFloatingView {

	public static void save(String gcName){

		if(FloatingShow.bigWindow==null){
			return;
		}
		if(FloatingShow.bigWindow.myui==null){
			return;
		}
		myUI myui=FloatingShow.bigWindow.myui;
		String readPzFilePath=Ones.scriptRootPath + "/工程文件/" + gcName + "/界面/1.主窗口.pz";
		boolean isPass=false;
		String readPz="";
		if(MyFileHoop.isPass(readPzFilePath)==true){
			readPz=MyFileHoop.readPassFile(readPzFilePath);
			isPass=true;
		}else{
			readPz=MyFileHoop.readFile(readPzFilePath);
		}
		// Backslashes become forward slashes throughout the whole content, and that converted text
		// is what gets written back.
		readPz=readPz.replace("\\", "/");
		for(int i=0;i<myui.views.length;i++){
			// viewPro, views and viewType are parallel arrays indexed together by i.
			myView m=(myView)myui.viewPro[i];
			if(m==null)continue;
			View v=myui.views[i];
			int type=myui.viewType[i];
			String id=m.id + "";
			
			//复选框和单选框 只保存选择状态
			if(type==8 || type==3){
				int checkState=0;
				if(type==8){
					String buttonhui=((CheckBox)v).getText().toString();
					if(((CheckBox)v).isChecked()==true){
						checkState=1;
					}else{
						checkState=0;
					}
				}
				if(type==3){
					String buttonhui=((RadioButton)v).getText().toString();
					if(((RadioButton)v).isChecked()==true){
						checkState=1;
					}else{
						checkState=0;
					}
				}
				//获取老的
				int allStart=readPz.indexOf("_路径:" + id + "┊");
				
				int allEnd=readPz.indexOf("\r\n", allStart);
				
				// If the id is absent, allStart is -1 and allEnd is searched from the start of the
				// text, so the allStart check is what skips the control.
				if(allStart==-1 || allEnd==-1){
					continue;
				}
				String all=readPz.substring(allStart, allEnd);
				
				//把其他参数修改
				all=configImage.SetParam(all, "_目前选择项", checkState + "");
				//开始合并起来
				readPz=readPz.substring(0, allStart) + all + readPz.substring(allEnd);
			}

			if(type==4 || type==2 || type==7){
				String value="";
				if(type==4){
					value=((EditText)v).getText().toString();
				}
				if(type==7){
					value=((TextView)v).getText().toString();
				}
				if(type==2){
					value=((Button)v).getText().toString();
				}
				// CRLF inside the value is reduced to LF so the value cannot create the separator
				// that ends a record.
				value=value.replace("\r\n", "\n");
				int allStart=readPz.indexOf("_路径:" + id + "┊");
				int allEnd=readPz.indexOf("\r\n", allStart);
				if(allStart==-1 || allEnd==-1){
					continue;
				}
				String all=readPz.substring(allStart, allEnd);
				//把内容填上去
				all=configImage.SetParam(all, "_内容", value);
				//开始合并起来
				readPz=readPz.substring(0, allStart) + all + readPz.substring(allEnd);
			}
			
			//列表、下拉框和选项卡 保存所有项和选择项
			if(type==5 || type==10 || type==11){
				int allStart=readPz.indexOf("_路径:" + id + "┊");
				int allEnd=readPz.indexOf("\r\n", allStart);
				if(allStart==-1 || allEnd==-1){
					continue;
				}
				String all=readPz.substring(allStart, allEnd);
				int sel=0;
				String[] items=null;
				if(type==5){
					myList myl=(myList)m;
					sel=myl.sel;
					items=myl.items;
				}
				if(type==10){
					myCombo myl=(myCombo)m;
					sel=myl.sel;
					items=myl.items;
				}
				if(type==11){
					myTab myl=(myTab)m;
					sel=myl.sel;
					items=myl.items;
				}
				if(items==null){
					continue;
				}
				// Lists and combos use keys like _第1行 and tabs use _第1容器, numbered from 1; for
				// example, three items write _第1行 to _第3行, then _总个数 3 and the selected index.
				String liebiao="行";
				if(type==11){
					liebiao="容器";
				}
				for(int j=0;j<items.length;j++){
					all=configImage.SetParam(all, "_第" + (j+1) +liebiao, items[j].replace("\r\n", "\n"));
				}
				all=configImage.SetParam(all, "_总个数", items.length + "");
				all=configImage.SetParam(all, "_目前选择项", sel + "");
				//开始合并起来
				readPz=readPz.substring(0, allStart) + all + readPz.substring(allEnd);
			}
		}
		if(isPass==true){
			MyFileHoop.writePassFile(readPzFilePath, readPz, false);
		}else{
			MyFileHoop.writeFile(readPzFilePath, readPz, false);
		}
	
	
	}
	
}
