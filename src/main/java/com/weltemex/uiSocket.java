/*
 * Decodes a request string made of "name:value┊" entries, runs the matching CCallUI operation on a
 * form, control or dialog, and returns that operation's result as text. CallUI reads the "_函数类型"
 * entry to choose the operation, then pulls each argument by name with readParam. Numeric
 * arguments become 0 when the entry is missing or Util.isAllNum rejects it. int results pass
 * through String.valueOf, and String results are returned unchanged. SetParam writes entries in
 * the same format that readParam reads, and no state is kept between calls.
 */
package com.weltemex;

import com.zaldetec.Util.Util;
import com.zaldetec.kaifaban.guagua.ccalljava.CCallUI;

public class uiSocket {

	/**
	 * Separates an entry's name from its value. readParam searches for name plus this character,
	 * so a name containing ":" would match at the wrong place.
	 */
	private static final String fengefu = ":";
	/**
	 * Ends every value. readParam cuts a value at the first one after the name, so a value may
	 * contain ":" but never this character.
	 */
	private static final String endfu = "┊";
	
	/**
	 * Only an exact, case-sensitive match on the operation name selects a branch. Every branch
	 * reads its own entries from the same data string, so entries may appear in any order. An
	 * unknown or missing operation falls through to the empty string at the end.
	 */
	public static String CallUI(String data) {
		// When "_函数类型" is absent, readParam returns "", which equals no branch name.
		String contype = readParam(data, "_函数类型");
		
		// Operations that take only FormID and ControlID follow this shape. The numbers are parsed
		// and the CCallUI result is returned.
		if(contype.equals("GetWindowRect")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			int FormID=0;
			int ControlID=0;
			// An empty, absent or non-numeric FormID leaves 0 rather than failing. new Integer
			// parses decimal text, and digits beyond the int range make it throw
			// NumberFormatException, which is not caught here.
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			// GetWindowRect already returns a String, so no conversion is applied.
			return CCallUI.GetWindowRect(FormID, ControlID);
		}else if(contype.equals("SetWindowPos")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			String cx =readParam(data, "x");
			String cy =readParam(data, "y");
			String cw =readParam(data, "k");
			String ch =readParam(data, "g");
			String cs =readParam(data, "swp");
			int FormID=0;
			int ControlID=0;
			int x=0;
			int y=0;
			int k=0;
			int g=0;
			int swp=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			if(Util.isAllNum(cx)) {
				x = new Integer(cx);
			}
			if(Util.isAllNum(cy)) {
				y = new Integer(cy);
			}
			if(Util.isAllNum(cw)) {
				k = new Integer(cw);
			}
			if(Util.isAllNum(ch)) {
				g = new Integer(ch);
			}
			if(Util.isAllNum(cs)) {
				swp = new Integer(cs);
			}
			// The int status from CCallUI is turned into decimal text, for example -1 becomes
			// "-1".
			int fh = CCallUI.SetWindowPos(FormID, ControlID, x, y, k, g, swp);
			return String.valueOf(fh);
		}else if(contype.equals("GetWindowText")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			int FormID=0;
			int ControlID=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			return CCallUI.GetWindowText(FormID, ControlID);
		}else if(contype.equals("SetWindowText")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			// "text" is passed unchanged. A missing entry and an explicitly empty one both arrive
			// as "".
			String text =readParam(data, "text");
			int FormID=0;
			int ControlID=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			int fh = CCallUI.SetWindowText(FormID, ControlID, text);
			return String.valueOf(fh);
		}else if(contype.equals("IsWindowVisible")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			int FormID=0;
			int ControlID=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			int fh = CCallUI.IsWindowVisible(FormID, ControlID);
			return String.valueOf(fh);
		}else if(contype.equals("ShowWindow")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			// Any "show" that is absent or non-numeric is sent as 0.
			String cshow =readParam(data, "show");
			int FormID=0;
			int ControlID=0;
			int show=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			if(Util.isAllNum(cshow)) {
				show = new Integer(cshow);
			}
			int fh = CCallUI.ShowWindow(FormID, ControlID, show);
			return String.valueOf(fh);
		}else if(contype.equals("IsWindowEnabled")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			int FormID=0;
			int ControlID=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			int fh = CCallUI.IsWindowEnabled(FormID, ControlID);
			return String.valueOf(fh);
		}else if(contype.equals("EnableWindow")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			// Any "enable" that is absent or non-numeric is sent as 0.
			String cenable =readParam(data, "enable");
			int FormID=0;
			int ControlID=0;
			int enable=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			if(Util.isAllNum(cenable)) {
				enable = new Integer(cenable);
			}
			int fh = CCallUI.EnableWindow(FormID, ControlID, enable);
			return String.valueOf(fh);
		}else if(contype.equals("GetFormThis")) {
			// This operation uses only "filePath"; any FormID entry is ignored.
			String filePath =readParam(data, "filePath");
			int fh = CCallUI.GetFormThis(filePath);
			return String.valueOf(fh);
		}else if(contype.equals("CreateDlg")) {
			String cfid =readParam(data, "FormID");
			String filePath =readParam(data, "filePath");
			int FormID=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			// CCallUI.CreateDlg takes filePath first and FormID second, the reverse of the order
			// the entries are read here.
			int fh = CCallUI.CreateDlg(filePath,FormID);
			return String.valueOf(fh);
		}else if(contype.equals("CloseDlg")) {
			String cfid =readParam(data, "FormID");
			String filePath =readParam(data, "filePath");
			int FormID=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			// Same argument order as CreateDlg: file path, then the parsed FormID.
			int fh = CCallUI.CloseDlg(filePath,FormID);
			return String.valueOf(fh);
		}else if(contype.equals("SwitchDlg")) {
			String filePath =readParam(data, "filePath");
			// Only "filePath" is read; no numeric conversion happens.
			int fh = CCallUI.SwitchDlg(filePath);
			return String.valueOf(fh);
		}else if(contype.equals("SyncGroupControl")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			String cx =readParam(data, "x");
			String cy =readParam(data, "y");
			// The "sync" entry becomes the last argument; the "x" and "y" entries are parsed like
			// SetWindowPos.
			String cs =readParam(data, "sync");
			int FormID=0;
			int ControlID=0;
			int x=0;
			int y=0;
			int sync=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			if(Util.isAllNum(cx)) {
				x = new Integer(cx);
			}
			if(Util.isAllNum(cy)) {
				y = new Integer(cy);
			}
			if(Util.isAllNum(cs)) {
				sync = new Integer(cs);
			}
			int fh = CCallUI.SyncGroupControl(FormID, ControlID,x,y,sync);
			return String.valueOf(fh);
		}else if(contype.equals("GetCheck")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			int FormID=0;
			int ControlID=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			int fh = CCallUI.GetCheck(FormID, ControlID);
			return String.valueOf(fh);
		}else if(contype.equals("SetCheck")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			// SetCheck reads its value from "sel", while SetRadioSelID reads "selID"; the entry
			// names differ per operation.
			String csel =readParam(data, "sel");
			int FormID=0;
			int ControlID=0;
			int sel=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			if(Util.isAllNum(csel)) {
				sel = new Integer(csel);
			}
			int fh = CCallUI.SetCheck(FormID, ControlID,sel);
			return String.valueOf(fh);
		}else if(contype.equals("GetRadioSelID")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			int FormID=0;
			int ControlID=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			int fh = CCallUI.GetRadioSelID(FormID, ControlID);
			return String.valueOf(fh);
		}else if(contype.equals("SetRadioSelID")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			String csel =readParam(data, "selID");
			int FormID=0;
			int ControlID=0;
			int selID=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			if(Util.isAllNum(csel)) {
				selID = new Integer(csel);
			}
			int fh = CCallUI.SetRadioSelID(FormID, ControlID,selID);
			return String.valueOf(fh);
		}else if(contype.equals("GetRadioSelIDText")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			int FormID=0;
			int ControlID=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			// This radio-group query returns text directly, unlike GetRadioSelID, whose int result
			// is converted.
			return CCallUI.GetRadioSelIDText(FormID, ControlID);
		}else if(contype.equals("GetCount")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			int FormID=0;
			int ControlID=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			int fh = CCallUI.GetCount(FormID, ControlID);
			return String.valueOf(fh);
		}else if(contype.equals("GetCurSel")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			int FormID=0;
			int ControlID=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			int fh = CCallUI.GetCurSel(FormID, ControlID);
			return String.valueOf(fh);
		}else if(contype.equals("SetCurSel")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			String csel =readParam(data, "sel");
			int FormID=0;
			int ControlID=0;
			int sel=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			if(Util.isAllNum(csel)) {
				sel = new Integer(csel);
			}
			int fh = CCallUI.SetCurSel(FormID, ControlID,sel);
			return String.valueOf(fh);
		}else if(contype.equals("GetItemText")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			// "index" defaults to 0 when absent, so a request without it addresses index 0.
			String cindex =readParam(data, "index");
			int FormID=0;
			int ControlID=0;
			int index=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			if(Util.isAllNum(cindex)) {
				index = new Integer(cindex);
			}
			// The item's text is returned as CCallUI produces it.
			return CCallUI.GetItemText(FormID, ControlID,index);
		}else if(contype.equals("SetItemText")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			String cindex =readParam(data, "index");
			// For SetItemText and InsertItem, "index" is parsed but "text" is passed as raw text.
			String text =readParam(data, "text");
			int FormID=0;
			int ControlID=0;
			int index=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			if(Util.isAllNum(cindex)) {
				index = new Integer(cindex);
			}
			int fh = CCallUI.SetItemText(FormID, ControlID,index,text);
			return String.valueOf(fh);
		}else if(contype.equals("DeleteItem")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			String cindex =readParam(data, "index");
			int FormID=0;
			int ControlID=0;
			int index=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			if(Util.isAllNum(cindex)) {
				index = new Integer(cindex);
			}
			int fh = CCallUI.DeleteItem(FormID, ControlID,index);
			return String.valueOf(fh);
		}else if(contype.equals("DeleteAllItem")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			int FormID=0;
			int ControlID=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			int fh = CCallUI.DeleteAllItem(FormID, ControlID);
			return String.valueOf(fh);
		}else if(contype.equals("InsertItem")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			String cindex =readParam(data, "index");
			String text =readParam(data, "text");
			int FormID=0;
			int ControlID=0;
			int index=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			if(Util.isAllNum(cindex)) {
				index = new Integer(cindex);
			}
			int fh = CCallUI.InsertItem(FormID, ControlID,index,text);
			return String.valueOf(fh);
		}else if(contype.equals("GetEventID")) {
			// GetEventID reads no entries from data.
			int fh = CCallUI.GetEventID();
			return String.valueOf(fh);
		}else if(contype.equals("GetBackImage")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			int FormID=0;
			int ControlID=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			return CCallUI.GetBackImage(FormID, ControlID);
		}else if(contype.equals("SetBackImage")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			// "image" is handed over as text without any parsing.
			String image =readParam(data, "image");
			int FormID=0;
			int ControlID=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			int fh = CCallUI.SetBackImage(FormID, ControlID, image);
			return String.valueOf(fh);
		}else if(contype.equals("GetFontImage")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			int FormID=0;
			int ControlID=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			return CCallUI.GetFontImage(FormID, ControlID);
		}else if(contype.equals("SetFontImage")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			// "color" stays a String and is not checked with Util.isAllNum.
			String color =readParam(data, "color");
			int FormID=0;
			int ControlID=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			int fh = CCallUI.SetFontImage(FormID, ControlID,color);
			return String.valueOf(fh);
		}else if(contype.equals("GetFontSize")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			int FormID=0;
			int ControlID=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			int fh = CCallUI.GetFontSize(FormID, ControlID);
			return String.valueOf(fh);
		}else if(contype.equals("SetFontSize")) {
			String cfid =readParam(data, "FormID");
			String ccid =readParam(data, "ControlID");
			String csize =readParam(data, "size");
			int FormID=0;
			int ControlID=0;
			int size=0;
			if(Util.isAllNum(cfid)) {
				FormID = new Integer(cfid);
			}
			if(Util.isAllNum(ccid)) {
				ControlID = new Integer(ccid);
			}
			if(Util.isAllNum(csize)) {
				size = new Integer(csize);
			}
			int fh = CCallUI.SetFontSize(FormID, ControlID,size);
			return String.valueOf(fh);
		}else if(contype.equals("ShowMainInterface")) {
			// ShowMainInterface takes only "show" and no FormID or ControlID.
			String cshow =readParam(data, "show");
			int show=0;
			if(Util.isAllNum(cshow)) {
				show = new Integer(cshow);
			}
			int fh = CCallUI.ShowMainInterface(show);
			return String.valueOf(fh);
		}else if(contype.equals("OutRunTipMsg")) {
			// "tipText" is passed unchanged to CCallUI.OutRunTipMsg.
			String tipText =readParam(data, "tipText");
			int fh = CCallUI.OutRunTipMsg(tipText);
			return String.valueOf(fh);
		}else if(contype.equals("OutRunVariable")) {
			// OutRunVariable reads the same "tipText" entry name as OutRunTipMsg.
			String tipText =readParam(data, "tipText");
			int fh = CCallUI.OutRunVariable(tipText);
			return String.valueOf(fh);
		}
		
		// Callers cannot tell an unknown operation from a String-returning operation that produced
		// "".
		return "";
	}

	/**
	 * Returns the value of item, or "" when the name is absent or no end separator follows it.
	 * Example: for data "FormID:3┊ControlID:7┊" and item "ControlID", da is "ControlID:" found at
	 * 9, the value starts at 19, and "┊" is at 20, so the result is "7".
	 */
	public static String readParam(String data,String item) {
		String cont = "";
		String da=item+fengefu;
		// The first occurrence of the text item plus ":" anywhere in data is taken, even if it
		// lies inside a longer name or a value.
		int a=data.indexOf(da);
		if(a==-1) {
			return cont;
		}
		// The search for the terminator starts after the name, so separators in earlier entries do
		// not cut this value short.
		int b=data.indexOf(endfu,a+da.length());
		if(b==-1) {
			return cont;
		}
		cont=data.substring(a+da.length(),b);
		return cont;
	}
	
	/**
	 * Returns a new string; data itself is never modified. Example: SetParam("x:1┊y:2┊", "y", "5")
	 * finds "y:" and reads old value "2". It then replaces "y:2" with "y:5", giving "x:1┊y:5┊".
	 */
	public static String SetParam(String data,String item,String cont) {
		String rdata="";
		int a=findEntry(data,item);
		if(a!=-1) {
			// The old value comes from readParam. If the name exists but has no terminator,
			// readParam returns "", so only "item:" itself is replaced.
			String oldcont=readParam(data.substring(a),item);
			String olddata=item+fengefu+oldcont;
			String newdata=item+fengefu+cont;
			// Only the entry found at position a is changed; other entries stay as they are.
			rdata=data.substring(0,a)+newdata+data.substring(a+olddata.length());
		}else {
			// When the name is new, the entry is appended with its terminator so a later readParam
			// can find its end. For example, SetParam("", "a", "1") gives "a:1┊".
			rdata=data+item+fengefu+cont+endfu;
		}
		return rdata;
	}

	private static int findEntry(String data,String item) {
		String da=item+fengefu;
		int a=data.indexOf(da);
		while(a>0 && !data.startsWith(endfu,a-endfu.length())) {
			a=data.indexOf(da,a+1);
		}
		return a;
	}
}
