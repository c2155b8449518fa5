/*
 * Turns the shared main screen into a recruitment helper and saves a copy of its settings. boss
 * hides the more and save-layout controls, renames the run and setting buttons, points the setting
 * button at check_run_activity and starts the main service. run calls saveViewSetting.save and
 * then copies the main window config file to two places.
 */
package com.zaldetec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.init.saveViewSetting;
import com.my.view.viewUtil;
import com.zaldetec.child.MainActivity;
import com.zaldetec.child.R;
import com.zaldetec.child.check_run_activity;

public class ZhaoPin {

	public static void boss(Activity activity) {
		
		//隐藏更多按钮
		activity.findViewById(R.id.more).setVisibility(View.GONE);
		
		//开始按钮
		Button But = (Button)activity.findViewById(R.id.run);
		But.setText("开始招聘");
		
		//环境检测按钮
		Button But2 = (Button)activity.findViewById(R.id.setting);
		But2.setText("环境检测");
		// The size is given in dp and converted to pixels, so the button keeps the same physical
		// size on screens of different density.
		But2.getLayoutParams().width = viewUtil.dp2px(activity,100);
		But2.getLayoutParams().height = viewUtil.dp2px(activity,36);
		But2.setOnClickListener(new goCheckClick());
		But2.setBackgroundResource(R.drawable.but_style2);
		But2.setTextColor(Color.rgb(0, 0, 0));
		
		//隐藏布局按钮
		View view=activity.findViewById(R.id.save_view);
		view.setVisibility(View.GONE);
		
		//标题
		TextView title=(TextView)activity.findViewById(R.id.title);
		title.setText("招聘助手");
		
		MainActivity.startService();
	}
	
	
	
	public static void run() {

		//保存当前界面配置
		saveViewSetting.save();
		// The copies go to the script root and to the project's 用户配置 folder, which is created
		// first so the second copy has somewhere to go; both copy names carry the slot number 1.
		String FormPath=Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/界面/1.主窗口.pz";
		String SavePath=Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/用户配置";
		MyFileHoop.createFolder(SavePath);
		MyFileHoop.copyFile(FormPath, Ones.scriptRootPath+"/"+Ones.gcName+"_配置保存"+1+".pz");
		MyFileHoop.copyFile(FormPath, SavePath+"/界面配置保存"+1+".pz");
	}
	
	static class goCheckClick implements View.OnClickListener{

		@Override
		public void onClick(View junit) {
	
			// Uses the shared Ones context and activity rather than the clicked view's context.
			Intent intent = new Intent(Ones.context, check_run_activity.class);
			Ones.activity.startActivity(intent);
		}
		
	}
	
	
}
