/*
 * Shows two slider dialogs that let the user adjust per-project numbers stored as text files under
 * the project's 用户配置 folder: a global image-match adjustment and a random click offset. Each
 * setter inflates a layout into the shared listLayout field and loads the saved number into a
 * static field. It then maps that number to a slider position and opens a yes/no dialog. The
 * slider listeners convert progress back into the same static field and refresh the label. The
 * confirm handlers save the value, deleting the file when it is 0, then call into a new guagua and
 * close the dialog.
 */
package com.valtetor.develop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.popuplayout.layout_list_yesno;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;
import com.zaldetec.kaifaban.guagua.guagua;

//调整类
public class fineTuning {
	private static Context mContext;
	/**
	 * Shared by both dialogs, and the slider listeners find their labels through it, so it must
	 * hold the layout of the dialog that is open.
	 */
	static RelativeLayout listLayout;
	/**
	 * Kept between calls, so a missing or non-numeric file leaves the last value in place; the
	 * slider can reach down to -15.
	 */
	static int mPro=0;
	static layout_list_yesno mProLayout;
	static int mPyl=0;
	static layout_list_yesno mClickLayout;
	
	/*
	 * 设置各个参数的进度条信息
	 * */
	public static void setPro(Context context)
	{
		mContext=context;
		listLayout=(RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.guagua_develop_pro, null);
		TextView t3=(TextView)listLayout.findViewById(R.id.textView3);
		TextView t4=(TextView)listLayout.findViewById(R.id.textView4);
		TextView t5=(TextView)listLayout.findViewById(R.id.textView5);
		t4.setText("<-卡住不动[往左拖动]");
		t5.setText("屏幕乱点[往右拖动]->");
		SeekBar s1=(SeekBar)listLayout.findViewById(R.id.seekBar1);
		String s11=MyFileHoop.readFile(Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/用户配置/全局近似度.txt");
		// An empty user value falls back to the project-level file of the same name, which this
		// class never writes.
		if(s11.equals("")){
			s11=MyFileHoop.readFile(Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/全局近似度.txt");
		}
		if(Util.isNum(s11))
		{
			mPro=Integer.valueOf(s11);
		}
		t3.setText("找图调整["+mPro+"]");
		float f=(float)mPro;
		float s33=3.3333f;
		// Maps the value to progress with an offset of 50, roughly 15 steps of 3.3333: 0 gives 50,
		// and -15 gives (int)(-49.9995)+50 = 1.
		s1.setProgress((int)(f*s33)+50);
		// The listener is attached after setProgress, so setting the starting position does not
		// run it.
		s1.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp1());
		
		mProLayout=new layout_list_yesno();
		mProLayout.show(mContext, "找图近似度调整", listLayout,"确定",new proOkSelClick(),"取消",null,null,360,210);
	}
	public static void setClickPX(Context context)
	{
		mContext=context;
		listLayout=(RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.guagua_develop_click, null);
		TextView t1=(TextView)listLayout.findViewById(R.id.textView1);
		SeekBar s1=(SeekBar)listLayout.findViewById(R.id.seekBar1);
		String s=MyFileHoop.readFile(Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/用户配置/点击随机偏移.txt");
		if(Util.isNum(s))
		{
			mPyl=Integer.valueOf(s);
		}
		t1.setText("点击位置随机偏移["+mPyl+"]");
		// Two progress units per offset step, so a stored 5 starts the slider at 10.
		s1.setProgress(mPyl*2);
		s1.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp2());
		
		mClickLayout=new layout_list_yesno();
		mClickLayout.show(mContext, "点击位置随机偏移调整", listLayout,"确定",new clickOkSelClick(),"取消",null,null,360,180);
	}
	private static class proOkSelClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// 0 is the neutral value, so the user file is removed instead of being written.
			if(mPro==0)
			{
				MyFileHoop.delFile(Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/用户配置/全局近似度.txt");
			}else
			{
				MyFileHoop.writeFile(Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/用户配置/全局近似度.txt",""+mPro,false);
			}
			// The file is updated before setUserJinSiDu is called.
			guagua gg=new guagua();
			gg.setUserJinSiDu();
			mProLayout.close();
		}
	}
	private static class clickOkSelClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			if(mPyl==0)
			{
				MyFileHoop.delFile(Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/用户配置/点击随机偏移.txt");
			}else
			{
				// Written with append set to false, so the file holds only the latest value.
				MyFileHoop.writeFile(Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/用户配置/点击随机偏移.txt",""+mPyl,false);
			}
			guagua gg=new guagua();
			gg.setUserRandomClick();
			mClickLayout.close();
		}
	}
	/*
	 * 设置SeekBar进度改变事件
	 * */
	private static class OnSeekBarChangeListenerImp1 implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress below 1 is pushed back to 1, which runs this method again with 1, so the
			// lowest result is (int)(1/3.3333)-15 = -15.
			if(seekBar.getProgress()<1)
			{
				seekBar.setProgress(1);
			}
			TextView t=(TextView)listLayout.findViewById(R.id.textView3);
			float f=(float)seekBar.getProgress();
			float s=3.3333f;
			// Reverses the mapping in setPro: progress 50 gives (int)15.0001-15 = 0.
			mPro=(int)(f/s)-15;
			t.setText("找图调整["+fineTuning.mPro+"]");
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
	}
	/*
	 * 设置SeekBar进度改变事件
	 * */
	private static class OnSeekBarChangeListenerImp2 implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The clamp to 1 means the lowest offset shown is 1/2 = 0.
			if(seekBar.getProgress()<1)
			{
				seekBar.setProgress(1);
			}
			TextView t=(TextView)listLayout.findViewById(R.id.textView1);
			// Integer division halves the progress, so 1 gives 0 and 11 gives 5.
			mPyl=seekBar.getProgress()/2;
			t.setText("点击位置随机偏移["+fineTuning.mPyl+"]");
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
	}
}
