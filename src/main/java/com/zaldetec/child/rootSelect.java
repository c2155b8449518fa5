/*
 * 权限方式选择: lists the ways the app gets its device rights (the modes the environment check page
 * shows) and stores the chosen one in the 用户配置 mode files (免权限.pz, 双开免权限.pz,
 * 无障碍权限.pz) and Ones.dev_root, then closes.
 */
package com.zaldetec.child;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.zaldetec.Util.Util;

public class rootSelect extends Activity {
	//模式名, 及其开启的配置文件(null=不开启任何文件)
	static final String[] MODES = { "电脑激活", "设备ROOT", "无障碍模式", "精灵免权限", "双开免权限" };
	static final String[] FILES = { null, null, "无障碍权限.pz", "免权限.pz", "双开免权限.pz" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("软件运行权限选择");
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MODES));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(position);
				Util.toastMsg("已切换为:" + MODES[position]);
				finish();
			}
		});
		setContentView(list);
	}

	private void select(int index) {
		String path = Ones.sdFilePath + "/工程文件/用户配置/";
		for (int i = 2; i < FILES.length; i++)
			MyFileHoop.writeFile(path + FILES[i], i == index ? "开启" : "关闭", false);
		Ones.dev_root = (index == 1);
	}
}
