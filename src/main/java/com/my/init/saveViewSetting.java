/*
 * Writes the live state of the main window's controls back into its 1.主窗口.pz config. The file is
 * read in plain or pass format, and the loop walks loadScript.myui's parallel views, viewPro and
 * viewType arrays. Each control's line is found by "_路径" and rewritten in place, then the file is
 * saved in the format it was read in.
 */
package com.my.init;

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

public class saveViewSetting{

	/*保存view当前显示内容和选择项到主窗口pz
	 */   
	public static void save(){
		myUI m_myUI=loadScript.myui;
		String m_Path=Ones.scriptRootPath + "/工程文件/" + Ones.gcName + "/界面/1.主窗口.pz";
		boolean isPass=false;
		String oldPz="";
		if(MyFileHoop.isPass(m_Path)==true){
			oldPz=MyFileHoop.readPassFile(m_Path);
			isPass=true;
		}else{
			oldPz=MyFileHoop.readFile(m_Path);
		}
		oldPz=oldPz.replace("\\","/");
		// viewPro and viewType are indexed with the same i as views, so both must be at least as
		// long as views.
		for(int i=0;i < m_myUI.views.length;i++){
			myView m_myView=(myView)m_myUI.viewPro[i];
			if(m_myView == null)continue;
			View m_View=m_myUI.views[i];
			int m_viewType=m_myUI.viewType[i];

			// Config paths are view IDs minus 10000. A view with id 10005 is looked up as
			// "_路径:5┊".
			String m_ID=(m_myView.id - 10000) + "";

			if(m_viewType == 2 || m_viewType == 7 || m_viewType == 4){
				String content="";
				if(m_viewType == 2){
					content=((Button)m_View).getText().toString();
				}
				if(m_viewType == 7){
					content=((TextView)m_View).getText().toString();
				}
				if(m_viewType == 4){
					content=((EditText)m_View).getText().toString();
				}
				// "\r\n" separates config lines, so a CRLF kept inside the text would split the
				// entry.
				content=content.replace("\r\n", "\n");

				int mStart=oldPz.indexOf("_路径:" + m_ID + "┊");
				int mEnd=oldPz.indexOf("\r\n",mStart);
				// A control with no matching line, or whose line lacks a following "\r\n", is
				// skipped, and no line is added for it.
				if(mStart != -1 && mEnd != -1){
					String oldKey=oldPz.substring(mStart,mEnd);
					oldKey=configImage.SetParam(oldKey,"_内容",content.replace("\r\n", "\n"));
					String start=oldPz.substring(0,mStart);
					String end=oldPz.substring(mEnd);
					// mEnd stops before "\r\n", so the splice keeps the line break and the
					// neighbouring lines.
					oldPz=start + oldKey + end;

				}

			}else if(m_viewType == 8 || m_viewType == 3){
				int m_isChecked=0;
				if(m_viewType == 8){
					if(((CheckBox)m_View).isChecked()==true){
						m_isChecked=1;
					}
				}
				if(m_viewType == 3){
					if(((RadioButton)m_View).isChecked()==true){
						m_isChecked=1;
					}
				}

				int mStart=oldPz.indexOf("_路径:" + m_ID + "┊");
				int mEnd=oldPz.indexOf("\r\n",mStart);
				if(mStart != -1 && mEnd != -1){
					String oldKey=oldPz.substring(mStart,mEnd);
					oldKey=configImage.SetParam(oldKey,"_目前选择项",m_isChecked + "");
					String start=oldPz.substring(0,mStart);
					String end=oldPz.substring(mEnd);
					oldPz=start + oldKey + end;

				}

			}else if(m_viewType == 5 || m_viewType == 10 || m_viewType==11){
				int m_isChecked_position=0;
				String[] newPzPz=null;
				String keyName="";
				if(m_viewType == 5){
					myList m_myList=(myList)m_myView;
					m_isChecked_position=m_myList.sel;
					newPzPz=m_myList.items;
				}
				if(m_viewType == 10){
					myCombo m_myCombo=(myCombo)m_myView;
					m_isChecked_position=m_myCombo.sel;
					newPzPz=m_myCombo.items;
				}
				if(m_viewType == 11){
					myTab m_myTab=(myTab)m_myView;
					m_isChecked_position=m_myTab.sel;
					newPzPz=m_myTab.items;
				}

				int mStart=oldPz.indexOf("_路径:" + m_ID + "┊");
				int mEnd=oldPz.indexOf("\r\n",mStart);
				if(mStart != -1 && mEnd != -1){
					String oldKey=oldPz.substring(mStart,mEnd);
					// Items are stored as "_第1行", "_第2行"… (tabs use "容器"), then "_总个数" and the
					// selected index. For example, 3 items with sel 1 give three item fields,
					// "_总个数" 3 and "_目前选择项" 1. Null items leave the line untouched.
					if(newPzPz!=null){
						keyName="行";
						if(m_viewType == 11){
							keyName="容器";
						}
						for(int a=0;a < newPzPz.length;a++){
							oldKey=configImage.SetParam(oldKey,"_第" + (a + 1) + keyName,newPzPz[a].replace("\r\n", "\n"));
						}

						oldKey=configImage.SetParam(oldKey,"_总个数",newPzPz.length + "");
						oldKey=configImage.SetParam(oldKey,"_目前选择项",m_isChecked_position + "");

						String start=oldPz.substring(0,mStart);
						String end=oldPz.substring(mEnd);
						oldPz=start + oldKey + end;
					}

				}
			}

		}
		if(isPass==true){
			MyFileHoop.writePassFile(m_Path,oldPz,false);
		}else{
			MyFileHoop.writeFile(m_Path,oldPz,false);
		}

	}
	
}
