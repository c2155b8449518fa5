/*
 * Runs a dialog with three numbered slots for saving and restoring the current project's main UI
 * layout file, plus a button that updates the script. Each slot is stored twice: at the script
 * root as "<project>_配置保存N.pz" and in the project's user config folder as "界面配置保存N.pz". The root
 * copy is preferred when showing save times and when restoring. Restoring or updating rebuilds the
 * floating window from the main layout file. message must be called first, since the handlers use
 * the dialog and layout it stores in static fields.
 */
package com.zaldetec.Floating;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.init.resetUIConfig;
import com.my.popuplayout.layout_corner;
import com.my.popuplayout.popup_yesno;
import com.my.update.update;
import com.my.update.updateOss;
import com.zaldetec.UI.myUIParam;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;
import com.zaldetec.oss.myOss;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SavePeiZhi {
	private static AlertDialog mDialog = null;
	private static LinearLayout mListLayout;
	
	/**
	 * Inflates the layout, shows it through popup_yesno, and then wires its buttons and save
	 * times.
	 */
	public static void message(Context con){
		LayoutInflater lf = LayoutInflater.from(con);
		mListLayout = (LinearLayout) lf.inflate(R.layout.guagua_items_save_pz, null);
		layout_corner.setCornerRadius(mListLayout,5.0F);
		
		mDialog = popup_yesno.layout_Null(con,mListLayout);
		init();
	}
	private static void init(){
		Button but_close = (Button) mListLayout.findViewById(R.id.but_close);
		but_close.setOnClickListener(new quitClick());
		
		TextView tv_time1 = (TextView) mListLayout.findViewById(R.id.tv_time1);
		TextView tv_time2 = (TextView) mListLayout.findViewById(R.id.tv_time2);
		TextView tv_time3 = (TextView) mListLayout.findViewById(R.id.tv_time3);
		
		Button but_save1 = (Button) mListLayout.findViewById(R.id.but_save1);
		Button but_save2 = (Button) mListLayout.findViewById(R.id.but_save2);
		Button but_save3 = (Button) mListLayout.findViewById(R.id.but_save3);
		
		Button but_reset1 = (Button) mListLayout.findViewById(R.id.but_reset1);
		Button but_reset2 = (Button) mListLayout.findViewById(R.id.but_reset2);
		Button but_reset3 = (Button) mListLayout.findViewById(R.id.but_reset3);
		
		Button but_update = (Button) mListLayout.findViewById(R.id.but_update);
		
		// dirPath and sdPath are prefixes; the slot number and ".pz" are appended to form each
		// file name.
		String dirPath = Ones.scriptRootPath + "/工程文件/" + Ones.gcName + "/用户配置/界面配置保存";
		String sdPath = Ones.scriptRootPath+"/" + Ones.gcName + "_配置保存";
		final String FilePath1 = sdPath + "1.pz";
		final String FilePath2 = sdPath + "2.pz";
		final String FilePath3 = sdPath + "3.pz";	
		String FilePath11 = FilePath1;
		String FilePath22 = FilePath2;
		String FilePath33 = FilePath3;
		// A slot's time falls back to the project-folder copy when the root copy is missing.
		if(!MyFileHoop.isExists(FilePath1)){
			FilePath11 = dirPath + "1.pz";
		}
		if(!MyFileHoop.isExists(FilePath2)){
			FilePath22 = dirPath + "2.pz";
		}
		if(!MyFileHoop.isExists(FilePath3)){
			FilePath33 = dirPath + "3.pz";
		}
		long time1 = MyFileHoop.getFileEndTime(FilePath11);
		long time2 = MyFileHoop.getFileEndTime(FilePath22);
		long time3 = MyFileHoop.getFileEndTime(FilePath33);
		tv_time1.setText(GetDateString(time1));
		tv_time2.setText(GetDateString(time2));
		tv_time3.setText(GetDateString(time3));
		
		but_save1.setOnClickListener(new save1Click());
		but_save2.setOnClickListener(new save2Click());
		but_save3.setOnClickListener(new save3Click());
		
		but_reset1.setOnClickListener(new reset1Click());
		but_reset2.setOnClickListener(new reset2Click());
		but_reset3.setOnClickListener(new reset3Click());
		
		but_update.setOnClickListener(new updateClick());
	}
	
	static class quitClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(mDialog!=null)mDialog.dismiss();
		}
	}

	static class save1Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			save(1);
		}
	}
	static class save2Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			save(2);
		}
	}
	static class save3Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			save(3);
		}
	}
	
	static class reset1Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			reset(1);
		}
	}
	static class reset2Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			reset(2);
		}
	}
	static class reset3Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			reset(3);
		}
	}

	/**
	 * Saves the in-memory UI to the main layout file first, then copies that file into the chosen
	 * slot.
	 */
	static private void save(int index){
		Util.toastMsg("正在保存界面更改...", -30000);
		saveFloatingView.save(Ones.gcName);//界面保存
		
		String ScrPath = Ones.scriptRootPath + "/工程文件/" + Ones.gcName + "/界面/1.主窗口.pz";
		String SavePath = Ones.scriptRootPath + "/工程文件/" + Ones.gcName + "/用户配置";		
		MyFileHoop.createFolder(SavePath);
		
		// The same file goes to both locations, so either one can later restore the slot.
		MyFileHoop.copyFile(ScrPath, Ones.scriptRootPath+"/" + Ones.gcName + "_配置保存" + index + ".pz");
		MyFileHoop.copyFile(ScrPath, SavePath + "/界面配置保存" + index + ".pz");	
		
		Util.toastMsg("保存界面更改成功!", -3000);
		if(mDialog!=null)mDialog.dismiss();
	}
	/**
	 * Tries the root copy and then the project-folder copy; if neither exists it closes the dialog
	 * and reports that no save was found.
	 */
	static private void reset(int index){
		Util.toastMsg("正在读取界面配置...", -30000);
		
		String loadSavePath = Ones.scriptRootPath+"/" + Ones.gcName + "_配置保存" + index + ".pz";
		if(!MyFileHoop.isFile(loadSavePath))loadSavePath = Ones.scriptRootPath + "/工程文件/" + Ones.gcName + "/用户配置/界面配置保存" + index + ".pz";
		
		if(!MyFileHoop.isFile(loadSavePath)){
			if(mDialog!=null)mDialog.dismiss();
			Util.toastMsg("未找到当前配置的保存文件!", -3000);
			return;
		}
		
		String viewPath = Ones.scriptRootPath + "/工程文件/" + Ones.gcName + "/界面/1.主窗口.pz";
		// The slot file's settings are applied to the main layout file, which is then reloaded
		// into the floating window.
		resetUIConfig.reset(loadSavePath, viewPath);
		
		Util.toastMsg("正在重新加载界面...", -30000);
		String mViewMainPath = Ones.scriptRootPath + "/工程文件/" + Ones.gcName + "/界面/1.主窗口.pz";
		myUIParam.viewMainPath = mViewMainPath;
		FloatingShow.updateBigWidow(myUIParam.viewMainPath);//更新悬浮窗
		
		Util.toastMsg("界面配置加载成功!", -3000);
		if(mDialog!=null)mDialog.dismiss();
	}
	
	/**
	 * A time of 0 is shown as "未保存"; any other value is formatted in the device's local time zone.
	 */
	private static String GetDateString(long n){
		if(n==0)return "未保存";
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date curDate =  new Date(n);
		String str = formatter.format(curDate);
		return str;
	}
	
	static class updateClick implements View.OnClickListener{
		/**
		 * Runs the update off the UI thread and picks the OSS route when checkOss accepts the
		 * script's developer name.
		 */
		class updateThread extends Thread{
			@Override
			public void run() {
				String adminname = Util.getScriptAdmin(Ones.gcName);

				boolean success = true;
				
				boolean b = new myOss().checkOss(adminname);
				if(b){//OSS线路更新
					Util.toastMsg("[VIP线路]正在检测脚本更新....", -8000);
					success = ossUpdate(adminname);
				}else{//普通线路更新
					Util.toastMsg("正在检测脚本更新....", -8000);
					success = promptUpdate(adminname);
				}
				// On failure the window is not reloaded.
				if(!success)return;
				
				Util.toastMsg("正在重新加载界面....", -8000);
				myUIParam.viewMainPath = Ones.scriptRootPath + "/工程文件/" + Ones.gcName + "/界面/1.主窗口.pz";
				FloatingView.mHandler.sendMessage(FloatingView.mHandler.obtainMessage(0, 2, 0, myUIParam.viewMainPath));//更新悬浮窗(主线程)
				Util.toastMsg("更新重置界面成功!", -3000);
			}
		}
		/**
		 * The update counts as failed when the project's developer name is empty after the update,
		 * even if updateScript reported success.
		 */
		boolean promptUpdate(String adminname){
			boolean b = update.updateScript(adminname, Ones.gcName);
			if(Util.getScriptAdmin(Ones.gcName).equals("")){
				Util.toastMsg("错误:更新脚本失败,无法获取脚本开发者!", -50000);//失败提示
				return false;
			}
			return b;
		}
		boolean ossUpdate(String adminname){
			boolean b = updateOss.updateScript(adminname, Ones.gcName);
			if(Util.getScriptAdmin(Ones.gcName).equals("")){
				Util.toastMsg("错误:更新脚本失败,无法获取脚本开发者!", -50000);//失败提示
				return false;
			}
			return b;
		}
		@Override
		public void onClick(View v) {
			// The dialog closes at once while the update thread keeps running and reports progress
			// through toasts.
			new updateThread().start();
			if(mDialog!=null)mDialog.dismiss();
		}
	}
}
