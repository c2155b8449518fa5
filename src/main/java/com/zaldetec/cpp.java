/*
 * Loads a native .so library from a given path and exposes its native main entry point. init
 * records each path it has loaded in a static list shared by all instances, so a repeated call for
 * the same path returns true at once. If loading the file where it is throws, init copies it into
 * the app's private libs directory and loads it from there.
 */
package com.zaldetec;

import android.content.Context;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class cpp {
	
	public native String main(String nmsg);
	
	public String mErr = "";

    static List<String> mSoPath=new ArrayList<String>();
	
	public boolean init(String cpp_file_path) {
		
		// An already-loaded path returns before mErr is reset, so a cached success leaves any
		// earlier message in place.
		for(int i=0;i<mSoPath.size();i++){
			if(mSoPath.get(i).equals(cpp_file_path)){
				return true;
			}
		}
		mErr = "";

		String filename="";
		
		if(!MyFileHoop.isExists(cpp_file_path)) {
			mErr="so文件路径不存在!";
			return false;
		}else {
			filename=MyFileHoop.filePathToFileName(cpp_file_path);
			
			 //加载so库

            try {
            	
            	System.out.println("--------------------load1:"+cpp_file_path);
                System.load(cpp_file_path);
    			mSoPath.add(cpp_file_path);

            }catch (Throwable e) {
            	System.out.println("--------------------load_err1:"+e.getMessage());

            	try {
                	//复制文件到自己的私有目录下

                	  File cacheDir = Ones.context.getDir("libs", Context.MODE_PRIVATE);  

                      MyFileHoop.copyFile(cpp_file_path, cacheDir.getAbsolutePath()+"/"+filename);
                       
                       
                       java.lang.System.load(cacheDir.getAbsolutePath()+"/"+filename);


            			// The source path is recorded, not the copy, so later calls with the same
            			// source path skip both load attempts.
            			mSoPath.add(cpp_file_path);

            	}catch (Throwable e1) {
                	System.out.println("--------------------load_err2:"+e1.getMessage());
                	// String.valueOf keeps mErr non-null when the exception has no message; it
                	// then holds the text "null".
                	mErr=String.valueOf(e1.getMessage());

            		return false;
            	}
            }
			
		}
		return true;
	}
	 
}
