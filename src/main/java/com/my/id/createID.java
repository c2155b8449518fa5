/*
 * Gives the install a persistent identifier: the first call stores the current time in
 * milliseconds as text in a private app file, and later calls read that text back. readId returns
 * null both when the file is missing and when reading fails, and either case makes getID create
 * and write a new value. Ones.context must be set before any call.
 */
package com.my.id;

import android.content.Context;

import com.Mimevex.Ones;
import com.my.tool.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/** **生成手机的唯一ID,存储在data的files目录下，当卸载程序是会被清徐，第一次安装程序时即可产生唯一标识 ** */

public class createID {
	 static final String fileName = "installTime.it"; //文件名
	
	/**
	 * //准备生成的唯一ID
	 * 
	 * @return
	 */
	public static String getID(){
		String id = readId();
		if (id == null) {
			// A failed read is treated like a first run, so a new id replaces the stored one.
			return createId();
		} else {
			return id;
		}
	}

	
	/* 生成并写入 */
	 private static String createId() {
	  // 用日期作为手机的唯一标识
	  Date date = new Date();
	  long t = date.getTime();
	  // Milliseconds since the epoch, written as decimal text, make the id.
	  String time = ""+t;
	  writeId(time);
	  return time;
	 }

	 private static String readId() {
	  try {
	   FileInputStream in = Ones.context.openFileInput(fileName);
	   byte[] buffer = new byte[1024];
	   ByteArrayOutputStream out = new ByteArrayOutputStream();
	   int len = 0;
	   while ((len = in.read(buffer)) != -1) {
	    out.write(buffer, 0, len);
	   }
	   byte[] data = out.toByteArray();
	   // Decoded with the platform default charset, matching getBytes in writeId, so the text
	   // round-trips.
	   String str = new String(data);
	   in.close();
	   return str;
	  } catch (FileNotFoundException e) {
	   Log.writePrompt("这是第一次启动程序!");
	   return null;
	  } catch (IOException e) {
	   Log.writeError("读取id时发生错误!");
	   return null;
	  } 
	 }

	 private static void writeId(String ID) {
	  try {
	   // MODE_PRIVATE overwrites any earlier content rather than appending to it.
	   FileOutputStream out = Ones.context.openFileOutput(fileName, Context.MODE_PRIVATE);
	   out.write(ID.getBytes());
	   out.close();
	  } catch (FileNotFoundException e) {
		  // A write failure is only logged; the id is still returned but not stored, so the next
		  // getID call produces a different one.
		  Log.writeError("写入Id时发生错误!");
	  } catch (IOException e) {
		  Log.writeError("写入Id时发生错误!");
		}
	 }
}
