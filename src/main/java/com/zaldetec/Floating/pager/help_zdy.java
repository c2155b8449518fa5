/*
 * Collects one inflated help page per image file in the given directory. Each page's tag stores
 * the file's full path so the image can be loaded later. Pages follow the files' numbered order.
 * A missing directory gives an empty list.
 */
package com.zaldetec.Floating.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.my.file.MyFileHoop;
import com.zaldetec.child.R;

import java.util.ArrayList;
import java.util.List;

public class help_zdy {
	public static ArrayList<View> getHelpViews(Context acontext,String helpDir){
		ArrayList<View> pageViews = new ArrayList<View>();
		
		String dir = helpDir;
		// Without a trailing slash, dir+img below would not form a valid path.
		if(!dir.endsWith("/"))dir += "/";
		if(!MyFileHoop.isExists(dir))return pageViews;
		
		List<String> helps = MyFileHoop.getFiles(dir, "");
		helps.sort((x, y) -> x.length() != y.length() ? x.length() - y.length() : x.compareTo(y));//按序号排列: 2.png在10.png前
		for(int i=0;i<helps.size();i++){
			String img = helps.get(i);
			// Matching is by case-sensitive suffix, so ".PNG" files are skipped.
			if(img.endsWith(".bmp") || img.endsWith(".bmg") || img.endsWith(".png") || img.endsWith(".jpg")){
				View vh = LayoutInflater.from(acontext).inflate(R.layout.guagua_help_show, null);
				vh.setTag(dir+img);
				pageViews.add(vh);
			}
		}
		
		return pageViews;
	}
}
