/*
 * Copies control values one way between the main script's UI and the floating window's UI, in
 * either direction. Each public method walks every control of the source UI and looks up the
 * control whose id differs by 10000 in the target UI through getIdIndex. When both controls have
 * the same type and hold different values, it writes the source value through the target side's
 * setter: CCallUI for the floating side, myMainUI for the main side. Both methods read the shared
 * static UIs loadScript.myui and FloatingShow.bigWindow.myui, and do nothing until both exist.
 */
package com.zaldetec.child;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.my.ccalljava.myMainUI;
import com.my.init.loadScript;
import com.my.tool.log.Log;
import com.zaldetec.Floating.FloatingShow;
import com.zaldetec.UI.myCombo;
import com.zaldetec.UI.myList;
import com.zaldetec.UI.myTab;
import com.zaldetec.UI.myUI;
import com.zaldetec.UI.myView;
import com.zaldetec.kaifaban.guagua.ccalljava.CCallUI;

/*
 * 此工具用于两个脚本之间UI的相互同步,主要用于悬浮与main脚本
 * 原理简单来说就是扫描源脚本中所有控件的值并写入目标脚本中对应的控件
 * 主脚本控件ID与悬浮脚本对应控件ID相差10000
 * 控件类型: 8复选框, 3单选框, 4编辑框, 5列表, 10下拉框, 11选项卡
 * */
public class UISynchronous
{
    /**
     * Main id minus 10000 gives the floating id. A main check box with id 10012 is matched to
     * floating id 12. If the main box is checked and the floating one is not, SetCheck is called
     * for id 12 with 1.
     */
    public static void mainToFloating()//获取主脚本的值并写入悬浮脚本中的控件值
    {
        myUI myui = loadScript.myui;
        if (myui == null)return;
        if (FloatingShow.bigWindow ==null)return;
        myUI fui = FloatingShow.bigWindow.myui;
        if (FloatingShow.bigWindow.myui == null)return;

        Log.writePrompt("----------UISynchronous:mainToFloating:"+myui.views.length);

        // views, viewPro and viewType are read with the same index, so they are expected to be
        // parallel arrays at least views.length long.
        for (int i = 0; i < myui.views.length; i++)//扫描主脚本UI
        {
            myView v = (myView) myui.viewPro[i];
            View crlView = myui.views[i];
            int class_ = myui.viewType[i];

            int idIndex;
            if(class_ == 8 || class_ == 3)//框类
            {
                idIndex = getIdIndex(fui, (v.id-10000));
                if (idIndex == -1)continue;
                View focView = fui.views[idIndex];
                int fuClass = fui.viewType[idIndex];
                // A matching id with a different control type is skipped, which also keeps the
                // casts below from meeting a different view class.
                if (fuClass != class_)continue;

                if (class_ == 8)//复选框
                {
                    CheckBox main=(CheckBox)crlView;
                    CheckBox vice=(CheckBox)focView;
                    if (main.isChecked() != vice.isChecked())
                    {
                        // A setter is called only on a difference, and the value sent is 1 for
                        // checked and 0 for unchecked; check boxes and radio buttons share this
                        // rule.
                        int val = 0;
                        if (main.isChecked())val=1;
                        CCallUI.SetCheck(0,(v.id - 10000),val);
                    }
                }
                else if (class_ == 3)//单选框
                {
                    RadioButton main=(RadioButton) crlView;
                    RadioButton vice=(RadioButton) focView;
                    if (main.isChecked() != vice.isChecked())
                    {
                        int val = 0;
                        if (main.isChecked())val=1;
                        CCallUI.SetCheck(0,(v.id - 10000),val);
                    }
                }
            }
            else if (class_ == 4)//编辑框
            {
                idIndex = getIdIndex(fui, (v.id-10000));
                if (idIndex == -1)continue;
                View focView = fui.views[idIndex];
                int fuClass = fui.viewType[idIndex];
                if (fuClass != class_)continue;

                if (class_ == 4)
                {
                    EditText main=(EditText) crlView;
                    EditText vice=(EditText) focView;
                    // Text is compared as whole strings, so an empty main box clears a non-empty
                    // floating box.
                    if (!main.getText().toString().equals(vice.getText().toString()))
                        CCallUI.SetWindowText(0,(v.id - 10000),""+main.getText());
                }
            }
            else if (class_ == 5 || class_ == 10 || class_ == 11)//选择类控件
            {
                idIndex = getIdIndex(fui, (v.id-10000));
                if (idIndex == -1)continue;
                int fuClass = fui.viewType[idIndex];
                if (fuClass != class_)continue;

                // List, combo and tab states come from the myView wrappers in viewPro, not from
                // the Android views, so the selection compared is the sel those objects hold.
                int sel = 0,selFocView=0;
                String [] items=null,itemsFocView=null;
                myView focView = (myView) fui.viewPro[idIndex];
                if (class_ == 5)//列表
                {
                    myList list=(myList)v;
                    sel                 = list.sel;
                    items               = list.items;

                    myList list1=(myList) focView;
                    selFocView  = list1.sel;
                    itemsFocView= list1.items;
                }
                else if (class_ == 10)//下拉框
                {
                    myCombo tempV=(myCombo)v;
                    sel= tempV.sel;
                    items= tempV.items;

                    myCombo tempFV=(myCombo) focView;

                    selFocView= tempFV.sel;
                    itemsFocView= tempFV.items;
                }
                else if (class_ == 11)//选项卡
                {
                    myTab tempV=(myTab)v;
                    sel= tempV.sel;
                    items= tempV.items;

                    myTab tempFV=(myTab) focView;
                    selFocView= tempFV.sel;
                    itemsFocView= tempFV.items;
                }
                // The index is copied only when both item arrays exist and have the same length.
                // Main items of 3 and floating items of 4 leave the floating selection untouched
                // even if sel differs, so an index is never sent to a control with a different
                // item count.
                if (items==null || itemsFocView==null)continue;
                if (items.length!=itemsFocView.length)continue;
                if (sel != selFocView)CCallUI.SetCurSel(0,(v.id - 10000), sel);
            }
        }
    }
    /**
     * Mirror of mainToFloating with the offset reversed: floating id plus 10000 gives the main id.
     * Floating edit box 7 is compared with main control 10007 and written through
     * myMainUI.SetWindowText.
     */
    public static void floatingToMain()//获取悬浮脚本的值并写入主脚本的UI控件值
    {
        myUI myui = loadScript.myui;
        if (myui == null)return;
        if (FloatingShow.bigWindow ==null)return;
        myUI fui = FloatingShow.bigWindow.myui;
        if (fui == null)return;

        Log.writePrompt("----------UISynchronous:floatingToMain:"+fui.views.length);

        for (int i = 0; i < fui.views.length; i++)//扫描悬浮脚本UI
        {
            myView v = (myView) fui.viewPro[i];
            View crlView = fui.views[i];
            int class_ = fui.viewType[i];

            int idIndex;
            if(class_ == 8 || class_ == 3)//框类
            {
                // Here the target is the main UI, so the lookup adds 10000 instead of subtracting
                // it.
                idIndex = getIdIndex(myui, (v.id+10000));
                if (idIndex == -1)continue;
                View focView = myui.views[idIndex];
                int fuClass = myui.viewType[idIndex];
                if (fuClass != class_)continue;

                if (class_ == 8)//复选框
                {
                    CheckBox main=(CheckBox)crlView;
                    CheckBox vice=(CheckBox)focView;
                    if (main.isChecked() != vice.isChecked())
                    {
                        int val = 0;
                        if (main.isChecked())val=1;
                        myMainUI.SetCheck(0,(v.id + 10000),val);
                    }
                }
                else if (class_ == 3)//单选框
                {
                    RadioButton main=(RadioButton)crlView;
                    RadioButton vice=(RadioButton)focView;
                    if (main.isChecked() != vice.isChecked())
                    {
                        int val = 0;
                        if (main.isChecked())val=1;
                        myMainUI.SetCheck(0,(v.id + 10000),val);
                    }
                }
            }
            else if (class_ == 4)//编辑框
            {
                idIndex = getIdIndex(myui, (v.id+10000));
                if (idIndex == -1)continue;
                View focView = myui.views[idIndex];
                int fuClass = myui.viewType[idIndex];
                if (fuClass != class_)continue;

                if (class_ == 4)
                {
                    EditText main=(EditText)crlView;
                    EditText vice=(EditText) focView;
                    if (!main.getText().toString().equals(vice .getText().toString()))
                        myMainUI.SetWindowText(0,(v.id + 10000),""+main.getText());
                }
            }
            else if (class_ == 5 || class_ == 10 || class_ == 11)//选择类控件
            {
                idIndex = getIdIndex(myui, (v.id+10000));
                if (idIndex == -1)continue;
                int fuClass = myui.viewType[idIndex];
                if (fuClass != class_)continue;

                int sel = 0,selFocView=0;
                String [] items=null,itemsFocView=null;
                myView focView = (myView) myui.viewPro[idIndex];
                if (class_ == 5)//列表
                {
                    myList list=(myList) v;
                    sel                 = list.sel;
                    items               = list.items;

                    myList list1=(myList) focView;
                    selFocView  = list1.sel;
                    itemsFocView= list1.items;
                }
                else if (class_ == 10)//下拉框
                {
                    myCombo tempV=(myCombo) v;
                    sel= tempV.sel;
                    items= tempV.items;

                    myCombo tempFV=(myCombo) focView;

                    selFocView= tempFV.sel;
                    itemsFocView= tempFV.items;
                }
                else if (class_ == 11)//选项卡
                {
                    myTab tempV=(myTab)v;
                    sel= tempV.sel;
                    items= tempV.items;

                    myTab tempFV=(myTab)focView;
                    selFocView= tempFV.sel;
                    itemsFocView= tempFV.items;
                }
                // Same length guard as in mainToFloating, applied with the main UI as the target.
                if (items==null || itemsFocView==null)continue;
                if (items.length!=itemsFocView.length)continue;
                if (sel != selFocView)myMainUI.SetCurSel(0,(v.id + 10000), sel);
            }
        }
    }
//---------------------------------------内部处理
    static int getIdIndex(myUI ui, int id)//根据id取该id对应的控件下标
    {
        // Linear scan returning the first index whose myView id matches, so with duplicate ids the
        // lowest index wins. Null myView entries are skipped, and -1 means no match, which both
        // callers treat as a skip.
        for (int i = 0; i < ui.views.length; i++)
        {
            myView mv=(myView) ui.viewPro[i];
            if(mv==null)continue;
            if (mv.id == id)return i;
        }
        return -1;
    }
}
