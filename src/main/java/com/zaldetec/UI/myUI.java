/*
 * Builds an Android form at runtime from a text description in which each CRLF-separated line
 * defines one control, then tracks those controls for later lookups and visibility changes.
 * createUI parses each line into a model object, creates the matching Android view, adds it to the
 * FrameLayout and positions it through setMyViewRect. The line's position becomes the control's
 * index in the parallel arrays views, viewType and viewPro. TAB page titles live in a second set
 * of parallel extension arrays, filled by addViewEx; getViewExNum counts their capacity in
 * advance. When a tab selection changes, setTabSel updates the model, recolours the titles and
 * calls tabShow, which shows or hides every control according to isShowView; createUI must
 * therefore run before any other method.
 */
package com.zaldetec.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.my.file.MyFileHoop;
import com.my.listview.myAdapter;
import com.zaldetec.UI.custom.myComboView;
import com.zaldetec.UI.custom.myEditView;
import com.zaldetec.UI.custom.myWebView;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;

/**
 * Lookups throughout this class cast every non-null viewPro entry to myView to read its id, so
 * every model stored there must be a myView subclass.
 */
public class myUI {
	// 按钮 复选框 单选框 标签 编辑框 列表框 下拉列表框 容器 浏览器 图像框 组框 
	public final static String s_window="_窗体"; // 窗体
	/**
	 * createUI compares the s_ strings with the key_type value of a config line; s_window is the
	 * exception and is compared with the key_path value instead.
	 */
	public final static String s_button="_按钮"; // 按钮
	public final static String s_radio="_单选框"; // 单选框
	public final static String s_check="_复选框"; // 复选框
	public final static String s_label="_标签"; // 标签
	public final static String s_image="_图像"; // 图像
	public final static String s_edit="_文本框"; // 文本框
	public final static String s_group="_组框"; // 组框
	public final static String s_web="_浏览器"; // 浏览器
	public final static String s_tab="_TAB容器"; // TAB容器
	public final static String s_list="_列表框"; // 列表框
	public final static String s_combo="_下拉列表"; // 下拉列表

	//事件
	public final static String event_click="_左键单击事件"; // 左键单击事件
	public final static String event_up="_左键弹起事件"; // 左键弹起事件
	public final static String event_down="_左键按下事件"; // 左键按下事件
	public final static String event_move="_鼠标移动事件"; // 鼠标移动事件
	public final static String event_get_focus="_获得焦点"; // 组件获得焦点
	public final static String event_lose_focus="_失去焦点"; // 组件失去焦点
	public final static String event_form_load="_窗体加载完成"; // 窗体加载完成
	public final static String event_form_destroy="_窗体卸载"; // 窗体卸载
	public final static String event_web_html_load="_页面加载完成事件"; // 网页加载完成
	public final static String event_sel_change="_选择改变事件"; // 选择改变
	public final static String event_text_change="_文本改变事件"; // 文本改变
	public final static String event_web_js_call="_JS调用一键玩事件"; // JS调用一键玩事件

	//参数
	public final static String key_type="_ID类型"; // 标示ID类型
	/**
	 * key_type and key_path are the two parameter names this class reads itself through
	 * myView.readParam, before the concrete model parses the rest of the line.
	 */
	public final static String key_path="_路径"; // 路径
	public final static String key_pareat="_父窗体"; // 父窗体ID号值
	public final static String key_pareat_group="_所属容器分组"; // 所属父窗体分组号
	public final static String key_x="_起点X"; // 起点X坐标
	public final static String key_y="_起点Y"; // 起点Y坐标
	public final static String key_width="_宽"; // 宽
	public final static String key_height="_高"; // 高
	public final static String key_group="_分组"; // 分组
	public final static String key_title="_标题"; // 标题
	public final static String key_show="_可见状态"; // 可见状态
	public final static String key_count="_总个数"; // 总个数
	public final static String key_sel="_目前选择项"; // 目前选择项
	public final static String key_view_backImage="_窗体背景图片"; // 窗体背景图片
	public final static String key_text="_内容"; // 内容
	public final static String key_enabled="_禁用状态"; // 禁用状态

	//属性
	public final static String proex_web_load_url="_加载URL"; // Web中加载
	public final static String proex_web_bespread="_大小铺满"; // Web大小铺满
	public final static String proex_tab_title="_容器标题"; // TAB容器标题
	public final static String proex_tab_paging="_容器分组分页";
	public final static String proex_parent_paging="_所属容器分组分页";
	public final static String proex_edit_init_text="_初始文字"; // 编辑框初始文字
	public final static String proex_edit_bottom_color="_底部线条色"; // 编辑框底部线条色
	public final static String proex_combo_rect_color="_边框色"; // 边框色
	public final static String proex_combo_right_color="_右侧三角色"; // 下拉右侧三角色
	public final static String proex_no_sel_item_color="_未选择项颜色"; // 下列表未选颜色
	public final static String proex_sel_item_color="_选择项颜色"; // 下列表被选颜色
	public final static String proex_font_color="_字体色"; // 字体色
	public final static String proex_sel_font_color="_选择字体色"; // 选择字体色
	public final static String proex_font_bold="_字体加粗"; // 字体加粗
	public final static String proex_font_under="_下划线"; // 下划线
	public final static String proex_font_size="_字体大小"; // 字体大小
	public final static String proex_back_color="_背景色"; // 背景色
	public final static String proex_text_align="_对齐方式"; // 对齐方式
	public final static String proex_group_frame_color="_组框边框颜色"; // 组框边框颜色

	public final static String proex_item_height="_列表项高度";
	public final static String proex_style="_样式模版"; // 样式模版

	//操作命令
	public final static int set_window_text = 1;
	public final static int set_window_show = 2;
	public final static int set_window_enabled = 3;
	public final static int set_window_rect = 4;
	public final static int get_radio_sel_id = 5;
	public final static int get_radio_sel_text = 6;
	public final static int get_radio_check = 7;
	public final static int set_radio_check = 8;
	public final static int get_edit_text = 9;
	public final static int get_list_count = 10;
	public final static int get_list_sel = 11;
	public final static int set_list_sel = 12;
	public final static int get_list_item_text = 13;
	public final static int set_list_item_text = 14;
	public final static int del_list_item = 15;
	public final static int del_list_all = 16;
	public final static int insert_list_text = 17;
	public final static int group_sync = 18;
	public final static int create_window = 19;
	public final static int close_window = 20;
	public final static int switch_window = 21;
	public final static int set_back_image = 22;
	public final static int set_font_color = 23;
	public final static int set_font_size = 24;
	public final static int show_main = 25;
	public final static int call_js_function = 26;
	public final static int load_html = 27;

	/**
	 * Right edge, in scaled pixels, of the TAB title placed last by setTabTitleRect; it is used to
	 * find titles that touch the previous one.
	 */
	private int mTabTitleFenGe=0; // TAB标题分割线位置
	/**
	 * Base for the IDs that addViewEx hands out, and the value passed to every model's readParams;
	 * createUI sets it first.
	 */
	private int mFormID=0;//当前窗体ID号
	/**
	 * When true, every rect method scales with the main width and height zooms instead of
	 * pcToPhoneZoom.
	 */
	public boolean mFullScreenLayout=false;//全屏
	public FrameLayout mView=null;
	public Context mContext=null;
	/**
	 * Indexed by config line number; the entry is null for groups and tabs, which have no single
	 * view of their own, and for unrecognised lines.
	 */
	public View[] views=null;//控件的View对象
	/**
	 * Holds the i_ codes declared below; it stays 0 for a line that matched no kind, so scans by
	 * type skip that line.
	 */
	public int[]viewType=null;//控件类别ID
	public Object[] viewPro=null;//控件的myView对象

	/**
	 * The five viewEx arrays are parallel and are filled in order by addViewEx; only the first
	 * mViewExNum entries hold data.
	 */
	public View[] viewExs=null;//控件的扩展View（如TAB容器中子标题）
	public int[]viewExIDs=null;//扩展View的ID
	public int[]viewExPIDs=null;//扩展View的父ID
	public int[]viewExTypes=null;//扩展View的类型
	public int[]viewExItems=null;//扩展View的序号值
	public int mViewExNum=0;//扩展View的总数
	
    /**
     * The kind codes stored in viewType are not numbered in declaration order, so compare them by
     * name and never as a range.
     */
    public final static int i_window = 1; //窗体
    public final static int i_button = 2; //按钮
    public final static int i_radio= 3; //单选框
    public final static int i_check = 8; //复选框
    public final static int i_label= 7; //标签
    public final static int i_image= 9; //图像
    public final static int i_edit = 4; //文本框
    public final static int i_group = 6; //组框	
    public final static int i_web = 12; //浏览器
    public final static int i_tab = 11; //TAB容器
    public final static int i_list = 5; //列表框
    public final static int i_combo = 10; //下拉列表

	/**
	 * Only stores the container and context; no view is created until createUI runs.
	 */
	public myUI(FrameLayout view, Context Context) {
		mView=view;
		mContext=Context;
	}
	
	/**
	 * Builds every control described in the file at path, in file order. fullScreenLayout selects
	 * the scaling that every later rect call uses. When either fullScreenLayout or bePopup is set,
	 * the window line does not resize mView.
	 */
	public void createUI(String path, int formID,boolean fullScreenLayout,boolean bePopup){
		mFormID=formID;
		mFullScreenLayout=fullScreenLayout;
		String kj=MyFileHoop.readPassFile(path);
		// Each line is one control; an empty file still yields a one-element array, because split
		// never returns an empty array for an empty string.
		String[]kjs=kj.split("\r\n");
		views=new View[kjs.length];
		viewType=new int[kjs.length];
		viewPro=new Object[kjs.length];
		// The extension arrays are sized before the loop because addViewEx writes into them
		// without growing them; mFormID must already be set, since getViewExNum parses tab lines
		// with it.
		int exNum=this.getViewExNum(kjs);
		viewExs=new View[exNum];
		viewExIDs=new int[exNum];
		viewExPIDs=new int[exNum];
		viewExTypes=new int[exNum];
		viewExItems=new int[exNum];
		System.out.println("控件个数:"+kjs.length+"扩展view个数:"+exNum);
		// This model only reads a line's key_type, and key_path for the window line, before the
		// concrete model class is chosen.
		myView vi=new myView();
		for (int n=0;n<kjs.length;n++) {
			String kind=vi.readParam(kjs[n], key_type);
			if(kind.equals(s_button)) {
				myButton bu=new myButton();
				bu.readParams(kjs[n], mFormID);
				Button but=new Button(mContext);
				but.setText(bu.title);
				but.setId(bu.id);
				but.setPadding(0, 0, 0, 0);
				but.setGravity(android.view.Gravity.CENTER);
				but.setBackgroundResource(R.drawable.guagua_but_style);//----->按钮样式
				but.getPaint().setFakeBoldText(bu.fontBold);// 字体加粗
				but.getPaint().setUnderlineText(bu.underline);// 下划线
				but.setGravity(bu.textAlign);
				// An empty string means the property was not given, so the theme defaults set just
				// above stay in place.
				if(!bu.backColor.equals("")){bu.SetBackImage(mContext, but, bu.backColor);}
				if(!bu.textColor.equals("")){bu.SetFontColor(but, bu.textColor);}
				// The font size is applied even when none was configured if sizeZoom differs from
				// 1, so the global zoom still reaches the text.
				if(bu.fontSize>0||myUIParam.sizeZoom!=1f){bu.SetFontSize(but, bu.fontSize);}
				// The view is added before setMyViewRect because that method reads and casts the
				// LayoutParams the FrameLayout assigns on addView; before that they are null.
				mView.addView(but);
				this.setMyViewRect(but, bu.x, bu.y, bu.width, bu.height);
				views[n]=but;
				viewType[n]=i_button;
				viewPro[n]=bu;
				// The flag read for the disabled-state key marks a disabled control, so true turns
				// the view off.
				if(bu.enabled){but.setEnabled(false);}
			}else if (kind.equals(s_radio)) {
				myRadio rd=new myRadio();
				rd.readParams(kjs[n], mFormID);
				RadioButton radio=new RadioButton(mContext);
				radio.setText(rd.title);
				radio.setTextColor(myUIParam.textColor);//----->单选和复选框文本色
				radio.setTextSize(myUIParam.radioFontSize*myUIParam.sizeZoom);//----->单选和复选框文本大小
				radio.setId(rd.id);
				radio.setButtonDrawable(R.drawable.guagua_radio_item);//----->单选按钮样式
				radio.getPaint().setFakeBoldText(rd.fontBold);// 字体加粗
				radio.getPaint().setUnderlineText(rd.underline);// 下划线
				radio.setGravity(rd.textAlign);
				if(!rd.backColor.equals("")){rd.SetBackImage(mContext, radio, rd.backColor);}
				if(!rd.textColor.equals("")){rd.SetFontColor(radio, rd.textColor);}
				if(rd.fontSize>0||myUIParam.sizeZoom!=1f){rd.SetFontSize(radio, rd.fontSize);}
				mView.addView(radio);
				// The initial checked state comes from the model's sel flag and is set only after
				// the view is added.
				radio.setChecked(rd.sel);
				this.setMyViewRect(radio, rd.x, rd.y, rd.width, rd.height);
				views[n]=radio;
				viewType[n]=i_radio;
				viewPro[n]=rd;
				if(rd.enabled){radio.setEnabled(false);}
			}else if (kind.equals(s_edit)) {
				myEdit cb=new myEdit();
				cb.readParams(kjs[n], mFormID);
				myEditView chk=new myEditView(mContext);
				chk.setText(cb.title);
				chk.setTextColor(myUIParam.textColor);//----->文本框文章颜色
				chk.setId(cb.id);
				chk.setTextSize(myUIParam.editTextHeight*myUIParam.sizeZoom);//----->文本框文章大小
				chk.setBackgroundResource(R.drawable.guagua_edit_style);//----->文本框框样式
				chk.setPadding(10, 0, 10, 0);
				chk.setCursorVisible(true);
				chk.getPaint().setFakeBoldText(cb.fontBold);// 字体加粗
				chk.getPaint().setUnderlineText(cb.underline);// 下划线
				chk.setGravity(cb.textAlign);
				// initText is shown as grey hint text and is not inserted as content.
				chk.setHint(cb.initText);
				chk.setHintTextColor(Color.rgb(127, 127, 127));
				chk.setStyle(cb.style);
				// The rect and bottom line colours are applied only when given, and the edit
				// view's own style defaults apply otherwise.
				if(cb.rectColor.length()>0){chk.setRectColor(Util.getColor(cb.rectColor));}
				if(cb.bottomColor.length()>0){chk.setBottomColor(Util.getColor(cb.bottomColor));}
				if(!cb.backColor.equals("")){cb.SetBackImage(mContext, chk, cb.backColor);}
				if(!cb.textColor.equals("")){cb.SetFontColor(chk, cb.textColor);}
				if(cb.fontSize>0||myUIParam.sizeZoom!=1f){cb.SetFontSize(chk, cb.fontSize);}
				mView.addView(chk);
				this.setMyViewRect(chk, cb.x, cb.y, cb.width, cb.height);
				views[n]=chk;
				viewType[n]=i_edit;
				viewPro[n]=cb;
				if(cb.enabled){chk.setEnabled(false);}
			}else if (kind.equals(s_list)) {
				myList lb=new myList();
				lb.readParams(kjs[n], mFormID);
				ListView list =new ListView(mContext);
				list.setId(lb.id);
				// The adapter owns lb.items and all per-item styling; the ListView itself only
				// receives the selection and its bounds.
				myAdapter adp= new myAdapter(list.getContext(),lb.items);
				adp.SetItemSelTextColor(lb.selFontColor);
				adp.SetItemTextUnderLine(lb.underline);
				adp.SetItemTextBold(lb.fontBold);
				adp.setGravity(lb.textAlign);
				list.setAdapter(adp);
				list.setSelection(lb.sel);
				if(!lb.backColor.equals("")){adp.SetItemBackColor(lb.backColor);}
				if(!lb.textColor.equals("")){adp.SetItemTextColor(lb.textColor);}
				if(!lb.selItemColor.equals("")){adp.SetItemSelColor(lb.selItemColor);}
				if(!lb.noSelItemColor.equals("")){adp.SetItemBackColor(lb.noSelItemColor);}//未选择项颜色
				// Here the item font size is passed through unscaled, while itemHeight below is
				// multiplied by sizeZoom.
				if(lb.fontSize>0){adp.SetItemTextSize(lb.fontSize);}
				// Example: itemHeight 40 with sizeZoom 1.5 gives (int)60.0, so each row is 60 px
				// high.
				if(lb.itemHeight>0){adp.SetItemHeight((int)(lb.itemHeight*myUIParam.sizeZoom));}
				mView.addView(list);
				this.setMyViewRect(list, lb.x, lb.y, lb.width, lb.height);
				views[n]=list;
				viewType[n]=i_list;
				viewPro[n]=lb;
				if(lb.enabled){list.setEnabled(false);}
				
			}else if (kind.equals(s_group)) {
				myGroup cb=new myGroup();
				cb.readParams(kjs[n], mFormID);
				// The group is handed this UI through addGropView and keeps no entry in views;
				// tabShow later toggles it through showWindow.
				cb.addGropView(this);	
				views[n]=null;
				viewType[n]=i_group;
				viewPro[n]=cb;
			}else if (kind.equals(s_label)) {
				myLabel br=new myLabel();
				br.readParams(kjs[n], mFormID);
				TextView lab=new TextView(mContext);
				lab.setText(br.title);
				lab.setGravity(android.view.Gravity.CENTER);
				lab.setId(br.id);
				lab.setTextColor(myUIParam.textColor);//----->标签文字颜色
				if(!br.backColor.equals("")){br.SetBackImage(mContext, lab, br.backColor);}
				if(!br.textColor.equals("")){br.SetFontColor(lab, br.textColor);}
				if(br.fontSize>0||myUIParam.sizeZoom!=1f){br.SetFontSize(lab, br.fontSize);}
				lab.getPaint().setFakeBoldText(br.fontBold);// 字体加粗
				lab.getPaint().setUnderlineText(br.underline);// 下划线
				lab.setGravity(br.textAlign);
				mView.addView(lab);
				this.setMyViewRect(lab, br.x, br.y, br.width, br.height);
				views[n]=lab;
				viewType[n]=i_label;
				viewPro[n]=br;
				if(br.enabled){lab.setEnabled(false);}
			}else if (kind.equals(s_check)) {
				myCheck ck=new myCheck();
				ck.readParams(kjs[n], mFormID);
				CheckBox che=new CheckBox(mContext);
				che.setText(ck.title);
				che.setTextSize(myUIParam.radioFontSize*myUIParam.sizeZoom);//----->单选和复选框文本大小
				che.setId(ck.id);
				che.setTextColor(myUIParam.textColor);//----->单选和复选框文本色
				che.getPaint().setFakeBoldText(ck.fontBold);// 字体加粗
				che.getPaint().setUnderlineText(ck.underline);// 下划线
				che.setGravity(ck.textAlign);
				if(!ck.backColor.equals("")){ck.SetBackImage(mContext, che, ck.backColor);}
				if(!ck.textColor.equals("")){ck.SetFontColor(che, ck.textColor);}
				if(ck.fontSize>0||myUIParam.sizeZoom!=1f){ck.SetFontSize(che, ck.fontSize);}
				che.setButtonDrawable(R.drawable.guagua_check_item);//----->复选按钮样式
				mView.addView(che);
				che.setChecked(ck.sel);
				this.setMyViewRect(che, ck.x, ck.y, ck.width, ck.height);
				views[n]=che;
				viewType[n]=i_check;
				viewPro[n]=ck;
				if(ck.enabled){che.setEnabled(false);}
			}else if (kind.equals(s_image)) {
				myImage im=new myImage();
				im.readParams(kjs[n], mFormID);
				ImageView image=new ImageView(mContext);
				im.SetBackImage(image, im.title);
				image.setId(im.id);
				if(!im.backColor.equals("")){im.SetBackImage(image, im.backColor);}
				else if(!im.title.equals("")){
					Bitmap bm= BitmapFactory.decodeFile(im.upDatePath(im.title));
					if(null!=bm)image.setImageBitmap(bm);	
				}
				mView.addView(image);
				this.setMyViewRect(image, im.x, im.y, im.width, im.height);
				views[n]=image;
				viewType[n]=i_image;
				viewPro[n]=im;
				if(im.enabled){image.setEnabled(false);}
			}else if (kind.equals(s_combo)) {
				myCombo lb=new myCombo();
				lb.readParams(kjs[n], mFormID);
				myComboView list =new myComboView(mContext);
				list.setId(lb.id);
				myAdapter adp= new myAdapter(list.getContext(),lb.items);
				adp.SetItemSelTextColor(lb.selFontColor);
				adp.SetItemTextUnderLine(lb.underline);
				adp.SetItemTextBold(lb.fontBold);
				adp.setGravity(lb.textAlign);
				list.setStyle(lb.style);
				if(lb.rectColor.length()>0){list.setRectColor(Util.getColor(lb.rectColor));}
				if(lb.comboColor.length()>0){
					list.setSanJiaoColor(Util.getColor(lb.comboColor));
					list.setJianTouColor(Util.getColor(lb.comboColor));
				}
				// Styled combos (style greater than 0) get 20 dp more padding on the right.
				// Unstyled combos get an even 10 px padding and the theme's list background
				// colour.
				if(lb.style>0){list.setPadding(10, 10, Util.dp2px(list.getContext(),20)+10, 10);}
				else{
					list.setPadding(10, 10, 10, 10);
					list.setBackgroundColor(myUIParam.listBackColor);
				}
				if(!lb.backColor.equals("")){
					lb.SetBackImage(mContext, list, lb.backColor);
					adp.SetItemBackColor(lb.backColor);
				}
				list.setAdapter(adp);
				list.setSelection(lb.sel);
				// The selection is given to both the view and the adapter, because the adapter
				// tracks its selected item separately.
				adp.SetSelItem(lb.sel);
				if(!lb.textColor.equals("")){adp.SetItemTextColor(lb.textColor);}
				if(lb.fontSize>0){adp.SetItemTextSize(lb.fontSize);}
				if(lb.itemHeight>0){adp.SetItemHeight((int)(lb.itemHeight*myUIParam.sizeZoom));}
				if(!lb.selItemColor.equals("")){adp.SetItemSelColor(lb.selItemColor);}//选择项颜色
				// noSelItemColor is applied after backColor, so when both are given it replaces
				// backColor as the item background.
				if(!lb.noSelItemColor.equals("")){adp.SetItemBackColor(lb.noSelItemColor);}//未选择项颜色
				mView.addView(list);
				this.setMyViewRect(list, lb.x, lb.y, lb.width, lb.height);
				views[n]=list;
				viewType[n]=i_combo;
				viewPro[n]=lb;
				if(lb.enabled){list.setEnabled(false);}
			}else if (kind.equals(s_tab)) {
				myTab tab=new myTab();
				tab.readParams(kjs[n], mFormID);
				int num= tab.count;
				if (num>0) {
					// Integer division truncates, so 1 is added to close the gap. Example: width
					// 100 split over 3 titles gives 34 each, placed at x, x+34 and x+68, covering
					// 102 units.
					int butWidth=tab.width/num+1;
					for (int i=0;i<num;i++) {
						TextView lab=new TextView(mContext);
						lab.setText(tab.items[i]);
						lab.setBackgroundColor(myUIParam.tabTitleNoSelColor);
						lab.getPaint().setFakeBoldText(tab.fontBold);// 字体加粗
						lab.getPaint().setUnderlineText(tab.underline);// 下划线
						lab.setGravity(tab.textAlign);
						// Each title gets an extension ID that records this tab as parent and i as
						// its page index; setTabSel later receives that ID.
						int id=addViewEx(tab.id, lab, i_tab, i);
						lab.setId(id);
						if(!tab.backColor.equals("")){tab.SetBackImage(mContext, lab, tab.backColor);}
						if(!tab.textColor.equals("")){tab.SetFontColor(lab, tab.textColor);}
						else{tab.SetFontColor(lab, myUIParam.tabTitleTextColor);}//----->TAB标题文字颜色
						if(tab.fontSize>0||myUIParam.sizeZoom!=1f){tab.SetFontSize(lab, tab.fontSize);}
						// With head 0 the title strip is hidden; tabShow also treats such a tab as
						// hidden.
						if (tab.head==0) {lab.setVisibility(View.GONE);}
						if(tab.enabled){lab.setEnabled(false);}
						mView.addView(lab);
						// All titles share the tab's y and run left to right; their height comes
						// from the theme rather than from the config.
						this.setTabTitleRect(lab, tab.x+i*butWidth, tab.y, butWidth,myUIParam.tabTitleHeight,i);
					}	
				}
				views[n]=null;
				viewType[n]=i_tab;
				viewPro[n]=tab;
				// This call must come after the loop because it walks the extension entries that
				// the loop has just added.
				this.setTabItemBackColor(tab.id,tab.sel);//设置TAB标题的背景色
			}else if (kind.equals(s_web)) {
				myWeb br=new myWeb();
				br.readParams(kjs[n], mFormID);
				// The web view receives the whole model so that it can read its own properties.
				myWebView web=new myWebView(mContext,br);
				web.loadWeb(br.url);
				web.setId(br.id);
				mView.addView(web);
				this.setMyViewRect(web, br.x, br.y, br.width, br.height);
				views[n]=web;
				viewType[n]=i_web;
				viewPro[n]=br;
				if(br.enabled){web.setEnabled(false);}
			}else {
				// A line whose key_type matches no known kind is tested as the window definition
				// through key_path.
				String title=vi.readParam(kjs[n], key_path);
				if (title.equals(s_window)) {
					myWindow win=new myWindow();
					win.readParams(kjs[n], mFormID);
					// The window background is taken only from the backImage value, which is
					// copied into backColor before it is applied.
					win.backColor=win.backImage;
					mView.setId(win.id);
					win.SetBackImage(mContext, mView, win.backImage);
					// In full-screen or popup mode mView keeps whatever size it already has.
					if(!fullScreenLayout&&!bePopup){this.setMyViewRect(mView, 0, 0, win.width, win.height);}
					views[n]=mView;
					viewType[n]=i_window;
					viewPro[n]=win;
					if(win.enabled){mView.setEnabled(false);}
				}else {
					// An unrecognised line leaves views and viewPro null and viewType 0, and the
					// later scans skip such entries.
					System.out.println("错误的界面配置:"+kjs[n]);
				}
			}
		}
	}
	
	/**
	 * Recomputes the visibility of every control from scratch, so call it after any tab selection
	 * or show flag changes. A control is visible only if its own show flag is true and isShowView
	 * finds every enclosing tab page selected. Windows are skipped, and groups and tabs hand the
	 * decision to their model's showWindow.
	 */
	public void tabShow(){
		int numTab=viewType.length;
		for (int i=0;i<numTab;i++) {
			if (viewType[i]==i_window) {
			}else if(viewType[i]==i_button){
				myButton bu=(myButton) viewPro[i];
				if (!this.isShowView(bu.parentId, bu.parentGroup)||!bu.show) {
					// views can be null at this index, so every branch checks before changing
					// visibility.
					if (views[i]!=null) {views[i].setVisibility(android.view.View.GONE);}
				}else{
					if(bu.show){if (views[i]!=null) {views[i].setVisibility(android.view.View.VISIBLE);}}
				}
			}else if(viewType[i]==i_radio){
				myRadio ra=(myRadio) viewPro[i];
				if (!this.isShowView(ra.parentId, ra.parentGroup)||!ra.show) {
					if (views[i]!=null) {views[i].setVisibility(android.view.View.GONE);}
				}else{
					if(ra.show){if (views[i]!=null) {views[i].setVisibility(android.view.View.VISIBLE);}}
				}
			}else if(viewType[i]==i_edit){
				myEdit ed=(myEdit) viewPro[i];
				if (!this.isShowView(ed.parentId, ed.parentGroup)||!ed.show) {
					if (views[i]!=null) {views[i].setVisibility(android.view.View.GONE);}
				}else{
					if(ed.show){if (views[i]!=null) {views[i].setVisibility(android.view.View.VISIBLE);}}
				}
			}else if(viewType[i]==i_list){
				myList li=(myList) viewPro[i];
				if (!this.isShowView(li.parentId, li.parentGroup)||!li.show) {
					if (views[i]!=null) {views[i].setVisibility(android.view.View.GONE);}
				}else{
					if(li.show){if (views[i]!=null) {views[i].setVisibility(android.view.View.VISIBLE);}}
				}
			}else if(viewType[i]==i_group){
				myGroup gr=(myGroup) viewPro[i];
				if (!this.isShowView(gr.parentId, gr.parentGroup)||!gr.show) {
					gr.showWindow(this,false);
				}else{
					if(gr.show){gr.showWindow(this,true);}
				}
			}else if(viewType[i]==i_label){
				myLabel info=(myLabel) viewPro[i];
				if (!this.isShowView(info.parentId, info.parentGroup)||!info.show) {
					if (views[i]!=null) {views[i].setVisibility(android.view.View.GONE);}
				}else{
					if(info.show){if (views[i]!=null) {views[i].setVisibility(android.view.View.VISIBLE);}}
				}
			}else if(viewType[i]==i_check){
				myCheck ck=(myCheck) viewPro[i];
				if (!this.isShowView(ck.parentId, ck.parentGroup)||!ck.show) {
					if (views[i]!=null) {views[i].setVisibility(android.view.View.GONE);}
				}else{
					if(ck.show){if (views[i]!=null) {views[i].setVisibility(android.view.View.VISIBLE);}}
				}
			}else if(viewType[i]==i_image){
				myImage im=(myImage) viewPro[i];
				if (!this.isShowView(im.parentId, im.parentGroup)||!im.show) {
					if (views[i]!=null) {views[i].setVisibility(android.view.View.GONE);}
				}else{
					if(im.show){if (views[i]!=null) {views[i].setVisibility(android.view.View.VISIBLE);}}
				}
			}else if(viewType[i]==i_combo){
				myCombo cb=(myCombo) viewPro[i];
				if (!this.isShowView(cb.parentId, cb.parentGroup)|!cb.show) {
					if (views[i]!=null) {views[i].setVisibility(android.view.View.GONE);}
				}else{
					if(cb.show){if (views[i]!=null){views[i].setVisibility(android.view.View.VISIBLE);}}
				}
			}else if(viewType[i]==i_web){
				myWeb wb=(myWeb) viewPro[i];
				if (!this.isShowView(wb.parentId, wb.parentGroup)||!wb.show) {
					if (views[i]!=null) {views[i].setVisibility(android.view.View.GONE);}
				}else{
					if (views[i]!=null) {views[i].setVisibility(android.view.View.VISIBLE);}
				}
			}else if(viewType[i]==i_tab){
				myTab tab=(myTab) viewPro[i];
				// A tab with head 0 is always treated as hidden, whatever the state of its parent.
				if (!this.isShowView(tab.parentId, tab.parentGroup)||!tab.show||tab.head==0) {
					tab.showWindow(this,false);
				}else{
					if(tab.show){tab.showWindow(this,true);}
				}
			}
		}
	}
	
	/**
	 * Sets raw pixel bounds with no zoom, unlike setMyViewRect; the view must already carry margin
	 * layout params for the cast to succeed.
	 */
	public void setWindowRect(View view,int x,int y,int w,int h){
		ViewGroup.LayoutParams params=view.getLayoutParams();
		params.height=h;
		params.width=w;
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)params;
		mp.setMargins(x, y, 0, 0);
		view.setLayoutParams(params);
	}
	
	
	/**
	 * Scales a TAB title like setMyViewRect, but a title that starts exactly at the previous
	 * title's scaled right edge is shrunk by 1 px and moved 1 px right. Example at zoom 1.5 with x
	 * 10 and width 51: title 0 spans 15 to 91. Title 1 at x 61 scales to 91, so it gets margin 92
	 * and width 75. regionIdx 0 resets the tracked edge, so titles must be placed in index order.
	 */
	public void setTabTitleRect(View view,int x,int y,int w,int h,int regionIdx){
		// The full-screen branch does the same calculation with separate width and height zooms.
		if(mFullScreenLayout){
			ViewGroup.LayoutParams params=view.getLayoutParams();
			int px=0;
			if (regionIdx==0){
				mTabTitleFenGe=(int)(x*myUIParam.mainWidthZoom)+(int)(w*myUIParam.mainWidthZoom);
			}else{
				if ((int)(x*myUIParam.mainWidthZoom)==mTabTitleFenGe) {px=1;}
				mTabTitleFenGe=(int)(x*myUIParam.mainWidthZoom)+(int)(w*myUIParam.mainWidthZoom);
			}
			params.height =(int)(h*myUIParam.mainHeightZoom);
			params.width=(int)(w*myUIParam.mainWidthZoom)-px;
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)params;
			mp.setMargins((int)(x*myUIParam.mainWidthZoom)+px, (int)(y*myUIParam.mainHeightZoom), 0, 0);
			view.setLayoutParams(params);
			return;
		}
		int px=0;
		if (regionIdx==0){
			mTabTitleFenGe=(int)(x*myUIParam.pcToPhoneZoom)+(int)(w*myUIParam.pcToPhoneZoom);
		}else{
			if ((int)(x*myUIParam.pcToPhoneZoom)==mTabTitleFenGe) {px=1;}
			mTabTitleFenGe=(int)(x*myUIParam.pcToPhoneZoom)+(int)(w*myUIParam.pcToPhoneZoom);
		}
		ViewGroup.LayoutParams params=view.getLayoutParams();
		params.height = (int)(h*myUIParam.pcToPhoneZoom);
		params.width=(int)(w*myUIParam.pcToPhoneZoom)-px;
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)params;
		mp.setMargins((int)(x*myUIParam.pcToPhoneZoom)+px, (int)(y*myUIParam.pcToPhoneZoom), 0, 0);
		view.setLayoutParams(params);
	}
	
	/**
	 * Maps design units to pixels by multiplying with pcToPhoneZoom and truncating; for example, x
	 * 100 at zoom 0.75 gives a 75 px left margin. Only the left and top margins are set, so each
	 * position is absolute within the FrameLayout.
	 */
	public void setMyViewRect(View view,int x,int y,int w,int h){
		if(mFullScreenLayout){
			setMyFullScreenViewRect(view,x,y,w,h);
			return;
		}
		ViewGroup.LayoutParams params=view.getLayoutParams();
		params.height = (int)(h*myUIParam.pcToPhoneZoom);
		params.width=(int)(w*myUIParam.pcToPhoneZoom);
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)params;
		mp.setMargins((int)(x*myUIParam.pcToPhoneZoom), (int)(y*myUIParam.pcToPhoneZoom), 0, 0);
		view.setLayoutParams(params);
	}
	
	/**
	 * setType 1 changes only the size, 2 only the position and 3 nothing at all; any other value
	 * changes both.
	 */
	public void setMyViewRect(View view,int x,int y,int w,int h,int setType){
		if(mFullScreenLayout){
			setMyFullScreenViewRect(view,x,y,w,h,setType);
			return;
		}
		if(setType==3){return;}
		ViewGroup.LayoutParams params=view.getLayoutParams();
		if(setType!=1){//----->1只设置宽高，不改位置
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)params;
			mp.setMargins((int)(x*myUIParam.pcToPhoneZoom), (int)(y*myUIParam.pcToPhoneZoom), 0, 0);
		}
		if(setType!=2){//----->2只设置位置，不改宽高
			params.height = (int)(h*myUIParam.pcToPhoneZoom);
			params.width=(int)(w*myUIParam.pcToPhoneZoom);
		}
		view.setLayoutParams(params);
	}
	
	/**
	 * x and width use mainWidthZoom while y and height use mainHeightZoom, so the aspect ratio can
	 * change; for example, w 200 at width zoom 1.2 becomes 240 px.
	 */
	public void setMyFullScreenViewRect(View view,int x,int y,int w,int h){
		ViewGroup.LayoutParams params=view.getLayoutParams();
		params.height=(int)(h*myUIParam.mainHeightZoom);
		params.width=(int)(w*myUIParam.mainWidthZoom);
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)params;
		mp.setMargins((int)(x*myUIParam.mainWidthZoom), (int)(y*myUIParam.mainHeightZoom), 0, 0);
		view.setLayoutParams(params);
	}
	
	/**
	 * Uses the same setType rules as the setMyViewRect overload that takes a type.
	 */
	public void setMyFullScreenViewRect(View view,int x,int y,int w,int h,int setType){
		if(setType==3){return;}
		ViewGroup.LayoutParams params=view.getLayoutParams();
		if(setType!=1){//----->1只设置宽高，不改位置
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)params;
			mp.setMargins((int)(x*myUIParam.mainWidthZoom), (int)(y*myUIParam.mainHeightZoom), 0, 0);
		}
		if(setType!=2){//----->2只设置位置，不改宽高
			params.height=(int)(h*myUIParam.mainHeightZoom);
			params.width=(int)(w*myUIParam.mainWidthZoom);
		}
		view.setLayoutParams(params);
	}
	
	/*设置列表框选择项*/
	public void changeListSel(View view,int sel){
		// Matches by View identity and updates only the model's sel; the ListView itself is not
		// touched here.
		int numTab=viewType.length;
		for (int i=0;i<numTab;i++) {
			if(viewType[i]==i_list){
				if (views[i]==view) {
					myList p=(myList) viewPro[i];
					p.sel=sel;
					return;
				}
			}
		}
	}
	
	/*获得列表框选择项*/
	public int getListSel(View view){
		// Returns -1 when view is not a list that createUI built.
		int numTab=viewType.length;
		int sel=-1;
		for (int i=0;i<numTab;i++) {
			if(viewType[i]==i_list){
				if (views[i]==view) {
					myList p=(myList) viewPro[i];
					sel=p.sel;
					return sel;
				}
			}
		}
		return sel;
	}
	
	/*设置下拉列表框选择项*/
	public void changeComboSel(View view,int sel){
		// Like changeListSel but for combos; only the myCombo model's sel changes.
		int numTab=viewType.length;
		for (int i=0;i<numTab;i++) {
			if(viewType[i]==i_combo){
				if (views[i]==view) {
					myCombo p=(myCombo) viewPro[i];
					p.sel=sel;
					return;
				}
			}
		}
	}

	/*获得下拉列表框选择项*/
	public int getComboSel(View view){
		// Returns -1 when view is not a combo that createUI built.
		int numTab=viewType.length;
		int sel=-1;
		for (int i=0;i<numTab;i++) {
			if(viewType[i]==i_combo){
				if (views[i]==view) {
					myCombo p=(myCombo) viewPro[i];
					sel=p.sel;
					return sel;
				}
			}
		}
		return sel;
	}
	
	
	/*设定TAB选择项*/
	public void setTabSel(int selID){
		// selID is an extension ID from addViewEx, not the tab's own id. The change event fires
		// only after the titles are recoloured and tabShow has run, and only when the page index
		// actually changed and an event name is configured.
		for (int i=0;i<mViewExNum;i++) {
			if (selID==viewExIDs[i]){
				if(viewExTypes[i]==i_tab){
					int idx=this.getIDIndex(viewExPIDs[i]);
					myTab p=(myTab) this.viewPro[idx];
					int oldSel=p.sel;
					p.sel=getTabIndex(selID);
					this.setTabItemBackColor(p.id,p.sel);
					this.tabShow();
					if(p.selChangeEvent.length()>0){
						if(oldSel!=p.sel){
							myEventRun.run(p.selChangeEvent, p.id);
						}
					}
				}
			}
		}
	}	
	/*取TAB标题所属TAB容器的控件序号*/
	public int getTabViewsIndex(int selID){
		// Returns the viewPro index of the tab that owns a title. 0 comes back both for a real
		// index 0 and when no title matches, so callers cannot tell the two apart.
		for (int i=0;i<mViewExNum;i++) {
			if (selID==viewExIDs[i]){
				if(viewExTypes[i]==i_tab){
					int idx=this.getIDIndex(viewExPIDs[i]);
					return idx;
				}
			}
		}
		return 0;
	}
	
	/*设置TAB标题的背景色和字体色*/
	public void setTabItemBackColor(int tabID,int idx){
		// For every title whose parent is tabID, page idx gets the selected colours and the others
		// get the normal ones. Theme colours apply unless the tab defines its own, and a parsed
		// background colour of 0 counts as unset. Text colour is set only when the normal and
		// selected font colours differ; with neither given, both stay black and the titles keep
		// the colour set in createUI.
		for (int i=0;i<mViewExNum;i++) {
			if (this.viewExPIDs[i]==tabID){
				int backColor=myUIParam.tabTitleNoSelColor;//取初始背景色
				int backSel=myUIParam.tabTitleSelColor;
				int fontColor=Color.rgb(0, 0, 0);//取初始字体色
				int fontSel=Color.rgb(0, 0, 0);
				// Scans every model to find the owning tab's colour settings, and repeats this
				// scan for each title.
				for (int j=0;j<this.viewPro.length;j++) {
					myView view=(myView) this.viewPro[j];
					if(view!=null){
						if (view.id==tabID){
							myTab tab=(myTab) view;
							int bk=0;
							int bs=0;
							if(!tab.backColor.equals("")){bk=Util.getColor(tab.backColor);}
							if(!tab.selItemColor.equals("")){bs=Util.getColor(tab.selItemColor);}
							if (bk!=0){backColor=bk;}
							if (bs!=0){backSel=bs;}
							if(!tab.selFontColor.equals("")){fontSel=Util.getColor(tab.selFontColor);}
							if(!tab.textColor.equals("")){fontColor=Util.getColor(tab.textColor);}
						}	
					}
					
				}
				if(this.viewExItems[i]==idx){
					viewExs[i].setBackgroundColor(backSel);
					if(fontColor!=fontSel){
						if(viewExs[i]!=null){
							if(viewExs[i] instanceof TextView){
								((TextView) viewExs[i]).setTextColor(fontSel);
							}
						}
					}
				}else{
					viewExs[i].setBackgroundColor(backColor);
					if(fontColor!=fontSel){
						if(viewExs[i]!=null){
							if(viewExs[i] instanceof TextView){
								((TextView) viewExs[i]).setTextColor(fontColor);
							}
						}
					}
				}
			}
		}
	}
	/*是否TAB标题*/
	public boolean isTabTitle(int sel){
		// Only the first extension entry with this ID is examined.
		for (int i=0;i<mViewExNum;i++) {
			if (sel==viewExIDs[i]){
				return viewExTypes[i]==i_tab;
			}
		}
		return false;
	}
	/*是否单选框*/
	public boolean isRadio(int selID){
		if(selID==0){return false;}//----->ID为0不是有效控件
		// Returns true only when a model with this id exists and its kind is i_radio.
		int numTab=viewType.length;
		for (int i=0;i<numTab;i++) {
			myView view=(myView) viewPro[i];
			if (view!=null){
				if (view.id==selID){
					return viewType[i]==i_radio;
				}	
			}
		}
		return false;
	}	
	/*取单选框的分组*/
	private int getRadioGroup(int selID){
		// Returns 0 and prints a message when the id is missing or does not belong to a radio,
		// which is the same value a radio in group 0 returns.
		int numTab=viewType.length;
		int group=0;
		for (int i=0;i<numTab;i++) {
			myView view=(myView) viewPro[i];
			if (view!=null){
				if (view.id==selID){
					if(viewType[i]==i_radio){
						myRadio ra=(myRadio) viewPro[i];
						group=ra.group;
						return group;
					}else{
						System.out.println("获得单选框分组_这个ID不是单选框");
						return group;
					}
				}	
			}
		}
		System.out.println("获得单选框分组_没有这个ID");
		return group;
	}
	/*选中单选框时取消同组其他单选框*/
	public void setRadio(int selID){
		// Unchecks every other radio in the same group and leaves the selected one unchanged. An
		// unknown id yields group 0, so in that case every radio in group 0 is cleared.
		int group=getRadioGroup(selID);
		System.out.println("单选框分组:"+group);
		int numTab=viewType.length;
		for (int i=0;i<numTab;i++) {
			if (viewPro[i]!=null){
				if(viewType[i]==i_radio){
					myRadio ra=(myRadio) viewPro[i];
					if (ra.group==group&&ra.id!=selID){
						((RadioButton)this.views[i]).setChecked(false);
					}
				}
			}
		}
	}
	/*增加扩展View，返回分配的ID*/
	public int addViewEx(int pid,View view,int type,int idx){
		// IDs are mFormID + 4000 + the running index, so with mFormID 0 the first title gets 4000
		// and the next 4001. The write at mViewExNum never grows the arrays, so the capacity
		// counted by getViewExNum must cover every call.
		int id=mFormID+4000+mViewExNum;
		viewExs[mViewExNum]=view;
		viewExIDs[mViewExNum]=id;
		viewExPIDs[mViewExNum]=pid;
		viewExTypes[mViewExNum]=type;
		viewExItems[mViewExNum]=idx;
		mViewExNum++;
		return id;
	}
	/*是否可见：根据父TAB容器及其选择项逐级判断*/
	public boolean isShowView(int pID,int sel){
		if (pID==0) {//----->没有父容器则可见
			return true;
		}else {
			int numTab=viewType.length;
			// Finds the tab whose id is pID and checks that its selected page equals sel; if that
			// tab is nested, the check recurses to its own parent. Example: a button on page 2 of
			// tab A, where A sits on page 0 of tab B, is visible only while A.sel is 2 and B.sel
			// is 0.
			for (int i=0;i<numTab;i++) {
				if(viewType[i]==i_tab){
					myView v=(myView) viewPro[i];
					if (v.id==pID){//找到了TAB容器
						myTab b=(myTab) viewPro[i];
						if (b.sel==sel) {//找到选择项
							if (b.parentId>0) {//继续判断父容器是否可见
								return isShowView(b.parentId,b.parentGroup);
							}else{
								return true;
							}
						}
					}
				}
			}
		}
		// This line is also reached when no tab has id pID, so a control whose parent tab is not
		// found is hidden.
		return false;
	}
	
	/*根据ID获得控件序号*/
	protected int getIDIndex(int m){
		// Returns 0 when no model has id m, which cannot be told apart from a match at index 0.
		for (int i=0;i<this.viewPro.length;i++) {
			if(viewPro[i]!=null){
				myView view=(myView) viewPro[i];
				if (m==view.id) {
					return i;
				}
			}	
		}
		return 0;
	}
	
	/*根据TAB标题ID取分页序号*/
	public int getTabIndex(int selID){
		// Scans the whole array rather than only the first mViewExNum entries; returns 0 when
		// nothing matches, the same value as page 0.
		for (int i=0;i<viewExIDs.length;i++) {
			if (viewExIDs[i]==selID){
				return viewExItems[i];
			}
		}
		return 0;
	}
	
	/*计算扩展个数*/
	protected int getViewExNum(String[] kjs){
		// Counts the extension slots before any are used: six for each group and count for each
		// tab. Each tab line is parsed a second time here with mFormID, which createUI sets
		// beforehand.
		int num=0;
		myView vi=new myView();
		for (int n=0;n<kjs.length;n++) {
			String kind=vi.readParam(kjs[n], key_type);
			if(kind.equals(myUI.s_group)) {
				num+=6;
			}else if(kind.equals(myUI.s_tab)) {
				myTab tab=new myTab();
				tab.readParams(kjs[n], mFormID);
				num+=tab.count;
			}
		}
		return num;
	}

}
