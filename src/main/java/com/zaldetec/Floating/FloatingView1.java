/*
 * Shows and hides the four controls of the expanded floating toolbar, in one of two mirrored
 * arrangements. unfoldToolbar resizes the floating window and its inner layout, creates the
 * controls on first use, and then sets their images, menus and positions. All sizes are written on
 * a 145-based scale and multiplied by FloatingView.mViewSize / 145. Clicks and menu picks start or
 * stop the script, open the big window, or run the tuning, contact and log actions. removeView
 * detaches the controls so that the next expand builds new ones.
 */
package com.zaldetec.Floating;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.valtetor.develop.fineTuning;
import com.my.file.MyFileHoop;
import com.my.listview.myAdapter;
import com.my.popuplayout.floatingPopup;
import com.zaldetec.UI.myUIParam;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;

public class FloatingView1
{
	/**
	 * These four controls stay null until createView runs and become null again after removeView,
	 * so every use after unfoldToolbar expects createView to have filled them.
	 */
	private Spinner mSp1 = null;
	private Spinner mSp2 = null;
	private TextView mTv1= null;
	private TextView mTv2= null;
	//展开工具条
	public void unfoldToolbar(FloatingView fv, boolean left)
	{
		// The expanded width is 806/145 of the collapsed size: with mViewSize 145 the window
		// becomes 806 by 145 before zoom.
		fv.mParams.width = FloatingView.mViewSize * 806 / 145;
		fv.mParams.height = FloatingView.mViewSize;
		WindowManager.LayoutParams para = fv.mParams;
		// The zoom is applied to the window params only; setLayoutRect below still gets the
		// unzoomed sizes.
		para.width *= myUIParam.sizeZoom;
		para = fv.mParams;
		para.height *= myUIParam.sizeZoom;
		// Clears the adsorption timer and turns off edge snapping, so the expanded bar is not
		// pulled back to a screen edge.
		FloatingView.mAdsorptiontime = 0;
		fv.windowManager.updateViewLayout(fv, fv.mParams);
		fv.adsorptionEdges = false;
		setLayoutRect(fv, FloatingView.mViewSize * 806 /145, FloatingView.mViewSize, left);
		// This must run before the styling below, because on first expand the four fields are
		// still null.
		createView();
		// The run button image follows the current run state, and runClick switches it again when
		// tapped.
		if (!runScript.mRunOnline)
		{
			mTv1.setBackgroundResource(R.drawable.guagua_xf_main_ks);
		}else
		{
			mTv1.setBackgroundResource(R.drawable.guagua_xf_main_tz);
		}
		mTv1.setOnClickListener(new runClick());
		mTv2.setBackgroundResource(R.drawable.guagua_xf_main_jb);
		mTv2.setOnClickListener(new sciptClick());
		
		
		mSp1.setPadding(0, 0, 0, 0);
		// The empty first entry is the resting item. spinner1Sel sets the selection back to 0
		// after each action, so the same action can be picked again and still fire.
		myAdapter mspinne = new myAdapter(FloatingView.mContext,new String[]{"","调近似度","点击偏移"});
		mSp1.setAdapter(mspinne);
		mspinne.SetItemBackColor("RGB(255,255,255)");
		mspinne.SetItemTextColor("RGB(0,120,221)");
		mspinne.SetItemTextSize(14);
		mspinne.SetSelItem(-1);
		mspinne.SetItemHeight(40);
		mspinne.setNoOne();
		mSp1.setSelection(-1);
		mSp1.setOnItemSelectedListener(new spinner1Sel());
		mSp1.setBackgroundResource(R.drawable.guagua_xf_main_wt);
		
	
		mSp2.setPadding(0, 0, 0, 0);
		myAdapter mspinne2 = new myAdapter(FloatingView.mContext,new String[]{"","联系作者","运行日志","问题反馈"});
		mSp2.setAdapter(mspinne2);
		mspinne2.SetItemBackColor("RGB(255,255,255)");
		mspinne2.SetItemTextColor("RGB(0,120,221)");
		mspinne2.SetItemTextSize(14);
		mspinne2.SetSelItem(-1);
		mspinne2.SetItemHeight(40);
		mspinne2.setNoOne();
		
		mSp2.setOnItemSelectedListener(new spinner2Sel());
		mSp2.setBackgroundResource(R.drawable.guagua_xf_main_qz);
		
		
		// The left layout puts the controls in order at 145, 295, 445 and 595. The right layout
		// mirrors them at 522, 372, 222 and 72, each 150 wide, with the label moved to the far
		// end.
		if (left)
		{
			if (Ones.mVip == 1)
				fv.setBackgroundResource(R.drawable.guagua_xf_main4);
			else
				fv.setBackgroundResource(R.drawable.guagua_xf_main2);
			setViewRect(mTv1, 145, 0, 150, 145);
			setViewRect(mTv2, 295, 0, 150, 145);
			setViewRect(mSp1, 445, 0, 150, 145);
			setViewRect(mSp2, 595, 0, 150, 145);
			
			fv.setMyViewRect(FloatingView.tv1, 0, FloatingView.mViewSize / 5, 
					FloatingView.mViewSize, FloatingView.mViewSize / 2);
		}else
		{
			if (Ones.mVip == 1)
				fv.setBackgroundResource(R.drawable.guagua_xf_main5);
			else 
				fv.setBackgroundResource(R.drawable.guagua_xf_main3);

			setViewRect(mTv1, 522, 0, 150, 145);
			setViewRect(mTv2, 372, 0, 150, 145);
			setViewRect(mSp1,222, 0, 150, 145);
			setViewRect(mSp2, 72, 0, 150, 145);
			fv.setMyViewRect(FloatingView.tv1, FloatingView.mViewSize * 660 /145, FloatingView.mViewSize / 5, 
					FloatingView.mViewSize, FloatingView.mViewSize / 2 );
		}
	}
	private void createView()
	{
		// Each control is added to FloatingView.mView only once, so expanding again reuses the
		// existing views.
		if (mTv1 == null)
		{
			mTv1 = new TextView(FloatingView.mContext);
			
			FloatingView.mView.addView(mTv1);
		}
		
		if (mTv2 == null)
		{
			mTv2 = new TextView(FloatingView.mContext);
		
			FloatingView.mView.addView(mTv2);
		}
		
		if (mSp1 == null)
		{
			mSp1 = new Spinner(FloatingView.mContext);
			FloatingView.mView.addView(mSp1);
		}
		if (mSp2 == null)
		{
			mSp2 = new Spinner(FloatingView.mContext);
		
			FloatingView.mView.addView(mSp2);
		}
		
	
	}
	
	/**
	 * 移除显示
	 * */
	public void removeView()
	{
		// Nulling each field after removing it makes the next createView build and add fresh
		// views.
		if (mTv1 != null)
		{
			FloatingView.mView.removeView(mTv1);
			mTv1 = null;
		}
		if (mTv2 != null)
		{
			FloatingView.mView.removeView(mTv2);
			mTv2 = null;
		}
		if (mSp1 != null)
		{
			FloatingView.mView.removeView(mSp1);
			mSp1 = null;
		}
		if (mSp2 != null)
		{
			FloatingView.mView.removeView(mSp2);
			mSp2 = null;
		}
	}
	

	/**
	 * 设置指定view的坐标位置
	 * */
	private void setViewRect(View view,int x, int y, int w, int h)
	{
		// Scales from the 145-based grid with integer division. With mViewSize 290, x 445 becomes
		// 890 and w 150 becomes 300.
		x = FloatingView.mViewSize * x / 145;
		y = FloatingView.mViewSize * y / 145;
		w = FloatingView.mViewSize * w / 145;
		h = FloatingView.mViewSize * h / 145;
		 ViewGroup.LayoutParams mParams = view.getLayoutParams();
		mParams.height = h;
		mParams.width = w;
		// This cast requires the parent layout to give its children MarginLayoutParams; otherwise
		// it throws a ClassCastException.
		ViewGroup.MarginLayoutParams  margin=(ViewGroup.MarginLayoutParams) mParams;  
		// 设置view的新位置坐标
        margin.setMargins(x, y, 0,0); 
       
        view.setLayoutParams(mParams);
	}
	private void setLayoutRect(FloatingView fv, int w, int h, boolean left)
	{
		 ViewGroup.LayoutParams mParams =FloatingView.mView.getLayoutParams();
		 // For the right-hand arrangement the window is moved left by 666/806 of the new width, so
		 // the bar grows leftwards. With w 806, x drops by 666.
		 if (!left)
		 {
			 int ww = w * 666 / 806;
			 fv.mParams.x -= ww;
			 fv.windowManager.updateViewLayout(fv, fv.mParams);
		 }
		 mParams.height = h;
		 mParams.width = w;
		 FloatingView.mView.setLayoutParams(mParams);
		 
	}
	public class runClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// Starts the script when none is running and shrinks the small window first. Otherwise
			// it swaps the image back to start and stops the script.
			if (!runScript.mRunOnline)
			{
				FloatingShow.smallWindow.setShrink();
				runScript.runScriptStart(false);
				
			}else
			{
				mTv1.setBackgroundResource(R.drawable.guagua_xf_main_ks);
				runScript.stop();
			}
		}
	}

	public class sciptClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v) 
		{
			// While a script runs and MainfloatingShowType is 1, the big window is refused with a
			// toast.
			if (runScript.mRunOnline && (Ones.MainfloatingShowType == 1))
			{
				Util.toastMsg("请先停止运行脚本\n再打开脚本主界面!");
			}else
			{
				FloatingShow.createBigWindow(FloatingView.mContext);
			}
		}	
	}
	public class sp1Click implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			System.out.println("11111111");
			if (mSp1 != null)
			{
				mSp1.setBackgroundColor(Color.rgb(0, 100, 0));
			}
		}
		
	}
	
	private class spinner1Sel implements AdapterView.OnItemSelectedListener {
		

		 @Override
		 public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		 {
			 
			 // Positions match the menu entries; position 0 is the blank resting item and does
			 // nothing.
			 if (position == 1)
			 {
				 fineTuning.setPro(parent.getContext());
			 }else if (position == 2)
			 {
				 fineTuning.setClickPX(parent.getContext());
			 }
			 parent.setSelection(0);
		 }
		
		 @Override
		 public void onNothingSelected(AdapterView<?> parent) {
		 }
		
		}
	
	private class spinner2Sel implements AdapterView.OnItemSelectedListener 
	{
		View mLogView;
		 @Override
		 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			 if (position == 1)
			 {
				 // Reads the contact id from the project folder. Only an all-digit value opens a
				 // chat; anything else shows a toast.
				 String kfz = MyFileHoop.readFile(Ones.scriptRootPath + "/工程文件/" + Ones.gcName + "/开发者QQ.txt");
				 if (Util.isAllNum(kfz))
				 {
					 String url="mqqwpa://im/chat?chat_type=wpa&uin="+kfz;//uin是发送过去的qq号码
					 Intent intent = new Intent(Intent.ACTION_VIEW);
					 intent.setData(Uri.parse(url)); 
					 // NEW_TASK is needed because the spinner's context may not be an Activity.
					 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					 parent.getContext().startActivity(intent);
				 }else
				 {
					 Util.toastMsg("这个开发者没留下联系方式!",-3000);
				 }
			 }else if (position == 2)
			 {
				 // The log is split on CRLF into one list row per line, and the list is then
				 // scrolled to its last entry.
				 String tmp = MyFileHoop.readFile(Ones.sdFilePath + "/runLog.log");
				 String lists[] = tmp.split("\r\n");
					ListView list1;
					mLogView = LayoutInflater.from(parent.getContext()).inflate(R.layout.guagua_popup_list_yesno, null);
					list1 = (ListView) mLogView.findViewById(R.id.list);
					myAdapter adap = new myAdapter(parent.getContext(),lists);
					adap.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					list1.setAdapter(adap);
					list1.setSelection(adap.getCount() - 1); 
					
					TextView tv_no = (TextView) mLogView.findViewById(R.id.no);
					TextView tv_yes = (TextView) mLogView.findViewById(R.id.yes);
					// Both popup buttons close the popup; neither one does anything else.
					tv_no.setOnClickListener(new closeClick());
					tv_yes.setOnClickListener(new closeClick());
					floatingPopup.createPopupViewWindow(mLogView, 0, 0);

			 }else if (position ==3)
			 {
				 Util.toastMsg("当前功能暂未开放!");
			 }
			 // Resetting to item 0 lets the same menu entry be chosen again next time.
			 parent.setSelection(0);	
			 
		 }
		
		 @Override
		 public void onNothingSelected(AdapterView<?> parent) {
		 }
		
		 public class closeClick implements View.OnClickListener
		 {

				@Override
				public void onClick(View v) {
					floatingPopup.close();
					
				}
			 
		 }
		}
	
}
