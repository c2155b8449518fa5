/*
 * Copies the values a user set in an older UI config file into a newly generated one, then
 * rewrites the new file. Both files are read through readPzFile and split into "\r\n"-separated
 * control lines. Each new line is matched to the old line with the same "_路径" value, and text,
 * list selection or check state is copied only when the type and geometry agree. Radio lines are
 * collected into radioList, which resetRadio later walks. The static isPass flag, set by each
 * read, decides the format of the final write.
 */
package com.my.init;

import com.config.configImage;
import com.my.file.MyFileHoop;
import com.zaldetec.kaifaban.guagua.ccalljava.CCallUI;

import java.util.ArrayList;
import java.util.List;

public class resetUIConfig{
	/**
	 * Overwritten by every readPzFile call. Because path_new is read last, the write at the end
	 * follows the new file's format.
	 */
	static boolean isPass=false;
	/**
	 * Holds whole config lines, not IDs. It is rebuilt by reset and reset2 and consumed by
	 * resetRadio, so resetRadio must run after one of them.
	 */
	static List<String> radioList=new ArrayList<String>();

	/*把旧配置中相同控件的内容和选择项恢复到新配置*/
	public static void reset(String path_old,String path_new){
		System.out.println("--------oldPath:" + path_old);
		System.out.println("--------newPath:" + path_new);
		String oldPz=readPzFile(path_old);
		String newPz=readPzFile(path_new);

		// split drops trailing empty strings, and every kept line is written back followed by
		// "\r\n", so the output always ends with a line break.
		String[] newLines=newPz.split("\r\n");

		radioList=new ArrayList<String>();
		String newNewPz="";
		for(int i=0;i<newLines.length;i++){
			String key=newLines[i];
			String ID_Type=configImage.readParam(key,"_ID类型");
			// isAdd marks a line already appended to radioList by the restore branch, so the
			// fallback check below cannot add it a second time.
			boolean isAdd=false;
			String target="_目前选择项";
			String target_ID="1";
			String target_Type="_单选框";

			if(ID_Type.equals("_单选框") || ID_Type.equals("_复选框") || ID_Type.equals("_文本框") || ID_Type.equals("_列表框") || ID_Type.equals("_下拉列表")){

				target="_目前选择项";
				String path=configImage.readParam(key,"_路径");
				String xStart=configImage.readParam(key,"_起点X");
				String yStart=configImage.readParam(key,"_起点Y");
				String xWidth=configImage.readParam(key,"_宽");
				String yHeight=configImage.readParam(key,"_高");

				// Only the first old line containing "_路径:<path>┊" is used. The "┊" keeps path 1
				// from matching "_路径:12". The old line must be followed by "\r\n", so a final line
				// without a break is never matched.
				int oldPz_start=oldPz.indexOf("_路径:" + path + "┊");
				int oldPz_end=oldPz.indexOf("\r\n",oldPz_start);
				// indexOf with -1 as the start index searches from 0, so oldPz_end alone cannot
				// prove a match; both checks are needed.
				if(oldPz_start!=-1 && oldPz_end!=-1){
					String oldKey=oldPz.substring(oldPz_start,oldPz_end);
					String oldID_Type=configImage.readParam(oldKey,"_ID类型");
					String oldXStart=configImage.readParam(oldKey,"_起点X");
					String oldYStart=configImage.readParam(oldKey,"_起点Y");
					String oldXWidth=configImage.readParam(oldKey,"_宽");
					String oldYHeight=configImage.readParam(oldKey,"_高");

					// A control that was moved, resized or retyped in the new config keeps its new
					// values.
					if(oldID_Type.equals(ID_Type) && oldXStart.equals(xStart) && oldYStart.equals(yStart) && oldXWidth.equals(xWidth) && oldYHeight.equals(yHeight)){

						if(ID_Type.equals("_文本框")){
							String nowTxt=configImage.readParam(key,"_内容");
							String oldTxt=configImage.readParam(oldKey,"_内容");

							if(!nowTxt.equals(oldTxt)){
								key=configImage.SetParam(key,"_内容",oldTxt);
								System.out.println("--------edit_reset:" + oldTxt);
							}

						}

						else if(ID_Type.equals("_单选框") || ID_Type.equals("_复选框") || ID_Type.equals("_列表框") || ID_Type.equals("_下拉列表")){

							if(ID_Type.equals("_单选框")){
								target_Type="_单选框";
								target_ID="1";
							}
							else if(ID_Type.equals("_列表框") || ID_Type.equals("_下拉列表")){
								target="_目前选择项";

								String totalNum=configImage.readParam(key,"_总个数");
								String oldTotalNum=configImage.readParam(oldKey,"_总个数");
								// The selection index is copied only when the item count is
								// unchanged.
								if(totalNum.equals(oldTotalNum)){

									target="_目前选择项";
									String oldNowSelect=configImage.readParam(oldKey,target);
									key=configImage.SetParam(key,target,oldNowSelect);
									System.out.println("--------list_reset:" + oldNowSelect);
								}

							}

							//单选框和复选框在内容相同时恢复选择状态
							if(ID_Type.equals("_单选框") || ID_Type.equals("_复选框")){
								String nowText=configImage.readParam(key,"_内容");
								String oldText=configImage.readParam(oldKey,"_内容");
								// Despite its name, nowSelect is the old file's state. It is
								// copied in only when the label text is unchanged.
								String nowSelect=configImage.readParam(oldKey,"_目前选择项");
								if(nowText.equals(oldText)){
									key=configImage.SetParam(key,"_目前选择项",nowSelect);
									System.out.println("--------check_reset:" + nowSelect);

									if(ID_Type.equals("_单选框")){
										if(nowSelect.equals("1")){
											radioList.add(key);
											isAdd=true;
										}
									}

								}
							}

						}

					}

				}

			}

			// target_Type is always "_单选框", so this catches radio lines not already added whose
			// current "_目前选择项" is "1", and puts them at the front. For example, an unmatched radio
			// with value "1" goes to index 0, ahead of the restored ones.
			if(ID_Type.equals(target_Type) && isAdd==false){
				String value=configImage.readParam(key,target);
				if(value.equals(target_ID)){
					radioList.add(0,key);  
				}
			}

			newNewPz+=key + "\r\n";

		}

		if(isPass==true){
			MyFileHoop.writePassFile(path_new,newNewPz,false);
		}else{
			MyFileHoop.writeFile(path_new,newNewPz,false);
		}

	}

	/**
	 * Repeats the matching and restore steps of reset, including rebuilding radioList and writing
	 * to path_new.
	 */
	public static void reset2(String path_old,String path_new){
		System.out.println("--------oldPath:" + path_old);
		System.out.println("--------newPath:" + path_new);
		String oldPz=readPzFile(path_old);
		String newPz=readPzFile(path_new);

		String[] newLines=newPz.split("\r\n");

		radioList=new ArrayList<String>();
		String newNewPz="";
		for(int i=0;i<newLines.length;i++){
			String key=newLines[i];
			String ID_Type=configImage.readParam(key,"_ID类型");
			boolean isAdd=false;
			String target="_目前选择项";
			String target_ID="1";
			String target_Type="_单选框";

			if(ID_Type.equals("_单选框") || ID_Type.equals("_复选框") || ID_Type.equals("_文本框") || ID_Type.equals("_列表框") || ID_Type.equals("_下拉列表")){

				target="_目前选择项";
				String path=configImage.readParam(key,"_路径");
				String xStart=configImage.readParam(key,"_起点X");
				String yStart=configImage.readParam(key,"_起点Y");
				String xWidth=configImage.readParam(key,"_宽");
				String yHeight=configImage.readParam(key,"_高");

				int oldPz_start=oldPz.indexOf("_路径:" + path + "┊");
				int oldPz_end=oldPz.indexOf("\r\n",oldPz_start);
				if(oldPz_start!=-1 && oldPz_end!=-1){
					String oldKey=oldPz.substring(oldPz_start,oldPz_end);
					String oldID_Type=configImage.readParam(oldKey,"_ID类型");
					String oldXStart=configImage.readParam(oldKey,"_起点X");
					String oldYStart=configImage.readParam(oldKey,"_起点Y");
					String oldXWidth=configImage.readParam(oldKey,"_宽");
					String oldYHeight=configImage.readParam(oldKey,"_高");

					if(oldID_Type.equals(ID_Type) && oldXStart.equals(xStart) && oldYStart.equals(yStart) && oldXWidth.equals(xWidth) && oldYHeight.equals(yHeight)){

						if(ID_Type.equals("_文本框")){
							String nowTxt=configImage.readParam(key,"_内容");
							String oldTxt=configImage.readParam(oldKey,"_内容");

							if(!nowTxt.equals(oldTxt)){
								key=configImage.SetParam(key,"_内容",oldTxt);
								System.out.println("--------edit_reset:" + oldTxt);
							}

						}

						else if(ID_Type.equals("_单选框") || ID_Type.equals("_复选框") || ID_Type.equals("_列表框") || ID_Type.equals("_下拉列表")){

							if(ID_Type.equals("_单选框")){
								target_Type="_单选框";
								target_ID="1";
							}
							else if(ID_Type.equals("_列表框") || ID_Type.equals("_下拉列表")){
								target="_目前选择项";

								String totalNum=configImage.readParam(key,"_总个数");
								String oldTotalNum=configImage.readParam(oldKey,"_总个数");
								if(totalNum.equals(oldTotalNum)){

									target="_目前选择项";
									String oldNowSelect=configImage.readParam(oldKey,target);
									key=configImage.SetParam(key,target,oldNowSelect);
									System.out.println("--------list_reset:" + oldNowSelect);
								}

							}

							//单选框和复选框在内容相同时恢复选择状态
							if(ID_Type.equals("_单选框") || ID_Type.equals("_复选框")){
								String nowText=configImage.readParam(key,"_内容");
								String oldText=configImage.readParam(oldKey,"_内容");
								String nowSelect=configImage.readParam(oldKey,"_目前选择项");
								if(nowText.equals(oldText)){
									key=configImage.SetParam(key,"_目前选择项",nowSelect);
									System.out.println("--------check_reset:" + nowSelect);

									if(ID_Type.equals("_单选框")){
										if(nowSelect.equals("1")){
											radioList.add(key);
											isAdd=true;
										}
									}

								}
							}

						}

					}

				}

			}

			if(ID_Type.equals(target_Type) && isAdd==false){
				String value=configImage.readParam(key,target);
				if(value.equals(target_ID)){
					radioList.add(0,key);  
				}
			}

			newNewPz+=key + "\r\n";

		}

		if(isPass==true){
			MyFileHoop.writePassFile(path_new,newNewPz,false);
		}else{
			MyFileHoop.writeFile(path_new,newNewPz,false);
		}

	}

	/**
	 * Call after reset or reset2. Each collected line's "_路径" is passed as the control ID to
	 * CCallUI.SetCheck with 1, and front-inserted entries come first. A non-numeric "_路径" makes
	 * Integer.parseInt throw and stops the loop.
	 */
	public static void resetRadio(){

		for(int i=0;i < radioList.size();i++){
			String key=radioList.get(i);
			String cid=configImage.readParam(key,"_路径");
			System.out.println("--------resetRadio_resetUIConfing:" + cid);
			CCallUI.SetCheck(0, Integer.parseInt(cid), 1);

		}

	}

	/**
	 * Picks plain or pass-format reading by MyFileHoop.isPass and records the choice in isPass.
	 * Every backslash becomes a forward slash, and that converted text is what reset searches and
	 * writes back.
	 */
	private static String readPzFile(String Path){
		String newPz="";
		if(MyFileHoop.isPass(Path) == true){
			newPz = MyFileHoop.readPassFile(Path);
			isPass=true;
		}
		else{
			newPz=MyFileHoop.readFile(Path);
			isPass=false;
		}
		String oldPz=newPz.replace("\\","/");

		return oldPz;

	}

}
