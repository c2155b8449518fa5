/*
 * Runs on-device text recognition on an image file with a shared Predictor, turns each recognized
 * box into a delimited line and writes the lines to ocrResult.txt under Ones.sdFilePath. Both
 * entry points, ocrStart and OcrEx, check their arguments, rotate the image when mVerticalScreen
 * is set, then recognize once or, for "+"-joined names, once per name, merging boxes that
 * coincide. Results and errors are passed back through the static fields mResule and mErrWhy,
 * which every ocrDiscern call resets, so all state is shared across calls.
 */
package com.googlecode.fenbelix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.Mimevex.Ones;
import com.baidu.paddle.lite.demo.ocr.OcrResultModel;
import com.baidu.paddle.lite.demo.ocr.Predictor;
import com.my.file.MyFileHoop;
import com.zaldetec.Util.Util;

import java.util.ArrayList;
import java.util.List;

public class ocrNew {
	/**
	 * Separates the fields of each output line built by ocrResultToString.
	 */
	private static final String endfu = "┊";
	
	/**
	 * One recognized text box: its confidence, its axis-aligned rectangle and its text.
	 */
	private static class ocrResult{
		float pro;
		Rect rect;
		String word;
	}
	
	public static boolean mVerticalScreen = false; // 当前屏幕方向是否竖向(true:竖向,false:横向)
	/**
	 * Height of the unrotated image. Only screenOrientTurn sets it, and screenCoordTurn reads it,
	 * so it keeps the previous call's value when no rotation happens.
	 */
	private static int mImgHeight = 0;
	public static String mErrWhy = "";
	public static String mResule = "";
	/**
	 * Names counted as system fonts; getSysWordLists replaces this default from note.txt.
	 */
	public static String[] mSysList = new String[]{"chi_sim","eng","num"};
	
	/**
	 * One predictor shared by all calls; ocrDiscern calls init on it before every run.
	 */
	private static Predictor predictor = new Predictor();
	
	/**
	 * Recognizes with psm 6 and returns all words joined with no separator, or null with mErrWhy
	 * set when an argument check fails.
	 */
	public static String ocrStart(String image_file, String fontDir, String fontName, int ex, int ey){
		if (fontName == null) {
			mErrWhy = "未设置识别所需字库!";
			return null;
		}
		
		if (ex <0 || ey <0) {
			mErrWhy = "图片参数不正确!";
			return null;
		}
		if(Util.getAndroidVersion() < 60) {
			mErrWhy = "OCR内核2,不支持安卓6以下设备!";
			return null;
		}
		
		String image_file2 = screenOrientTurn(image_file);
		List<ocrResult> l = null;
		// The first name whose recognition succeeds gives the base list. Later names can only
		// replace the word and confidence of boxes already in it and never add new boxes.
		if (fontName.indexOf("+") != -1) {
			// 合并识别
			// 先从note.txt加载出系统字库之后排序
			getSysWordLists();
			// Because paiXu moves system names to the front, the base list comes from a system
			// font whenever one is named.
			List<String> mlist = paiXu(fontName);
			for (int j = 0; j < mlist.size(); j++) {
				if (l == null) {
					l = ocrDiscern(image_file2, fontDir, mlist.get(j), 6);
				}else{
					List<ocrResult> ls = ocrDiscern(image_file2, fontDir, mlist.get(j), 6);
					if (ls != null) {
						for (int k = 0; k < ls.size(); k++) {
							// A user font's box with pro 75 is ignored even if the matching base
							// box has pro 60, while a system font's box with pro 75 would replace
							// it.
							if (isSysWord(mlist.get(j))) {
								// 系统字库直取高信息度
								setGoodPro(l, ls.get(k));
							}else{
								// 自己做字库当匹配度不小于80才予替换
								if (ls.get(k).pro >= 80f) {
									setGoodPro(l, ls.get(k));
								}else{
									System.out.println("--------自己做的字库,匹配度小于80,不予替换!");
								}
							}
						}
					}
				}
			}
			if (l != null) {
				// 将结果转为字符串
				String mlistStr = ocrResultToString(l,ex,ey);
				// 将结果写入文件
				MyFileHoop.writeFile(Ones.sdFilePath+"/ocrResult.txt", mlistStr, false);
				mResule = "";
				for (int i = 0; i < l.size(); i++) {
					mResule += l.get(i).word;
				}
			}
		}else{
			l = ocrDiscern(image_file2, fontDir, fontName, 6);
			mResule = "";
			if (l != null) {
				// 将结果转为字符串
				String mlistStr = ocrResultToString(l,ex,ey);
				// 将结果写入文件
				MyFileHoop.writeFile(Ones.sdFilePath+"/ocrResult.txt", mlistStr, false);
				for (int j = 0; j < l.size(); j++) {
					mResule += l.get(j).word;
				}
			}
		}
		return mResule;
	}
	
	/**
	 * Updates every base entry whose rectangle matches l2 and whose confidence is lower. The base
	 * rectangle is kept. If l2 matches no entry, it is dropped.
	 */
	static void setGoodPro(List<ocrResult> l,ocrResult l2){
		if (l != null) {
			for (int i = 0; i < l.size(); i++) {
				if (isSameWord(l.get(i).rect,l2.rect)) {
					System.out.println("---------pro1="+l2.pro+",pro2="+l.get(i).pro+",word1="+l2.word+",word2="+l.get(i).word);
					if (l2.pro > l.get(i).pro) {
						l.get(i).pro = l2.pro;
						l.get(i).word = l2.word;
					}
				}
			}
		}
	}
	
	/**
	 * All four edges must differ by less than 3 pixels: left 100 against 102 matches, 100 against
	 * 103 does not.
	 */
	static boolean isSameWord(Rect l1,Rect l2){
		boolean b = false;
		if (Math.abs(l1.top - l2.top) < 3 && Math.abs(l1.bottom - l2.bottom) < 3 &&
				Math.abs(l1.left - l2.left) < 3 && Math.abs(l1.right - l2.right) < 3) {
			b = true;
		}
		return b;
	}
	
	/**
	 * Same flow as ocrStart, but the caller picks psm, and the delimited listing is returned
	 * instead of the bare words.
	 */
	public static String OcrEx(String image_file, String fontDir, String fontName, int psm, int ex, int ey){
		if (fontName == null) {
			 mErrWhy = "未设置识别所需字库!";
			return null;
		}
		
		if (ex <0 || ey <0) {
			 mErrWhy = "图片参数不正确!";
			return null;
		}
		if(Util.getAndroidVersion() < 60) {
			mErrWhy = "OCR内核2,不支持安卓6以下设备!";
			return null;
		}
		
		// 简单识别OCR_New
		String image_file2 = screenOrientTurn(image_file);
		List<ocrResult> l = null;
		if (fontName.indexOf("+") != -1) {
			// 合并识别
			// 先从note.txt加载出系统字库之后排序
			getSysWordLists();
			List<String> mlist = paiXu(fontName);
			for (int j = 0; j < mlist.size(); j++) {
				if (l == null) {
					l = ocrDiscern(image_file2, fontDir, mlist.get(j), psm);
				}else{
					List<ocrResult> ls = ocrDiscern(image_file2, fontDir, mlist.get(j), psm);
					if (ls != null) {
						for (int k = 0; k < ls.size(); k++) {
							if (isSysWord(mlist.get(j))) {
								// 系统字库直取高信息度
								setGoodPro(l, ls.get(k));
							}else{
								// 自己做字库当匹配度不小于80才予替换
								if (ls.get(k).pro >= 80f) {
									setGoodPro(l, ls.get(k));
								}else{
									System.out.println("--------自己做的字库,匹配度小于80,不予替换!");
								}
							}
						}
					}
				}
			}
		}else{
			l = ocrDiscern(image_file2, fontDir, fontName, psm);
		}
		
		// l is still null here only when recognition failed for every name tried.
		if (l == null) {
			return null;
		}else{
			// 将结果转为字符串
			String mlistStr = ocrResultToString(l,ex,ey);
			// 将结果写入文件
			MyFileHoop.writeFile(Ones.sdFilePath+"/ocrResult.txt", mlistStr, false);
			return mlistStr;
		}
	}
	
	/**
	 * Decodes the image, runs the model and converts each result to an ocrResult. Along the way it
	 * builds mResule as the words joined by single spaces; fontDir and fontName are only logged.
	 */
	private static List<ocrResult> ocrDiscern(String image_file, String fontDir,
			String fontName, int psm) {
		List<ocrResult> l = new ArrayList<ocrResult>();
		mErrWhy = "";
		mResule = "";
		
		System.out.println("====路径:"+fontDir+",名字:"+fontName);
		
		// 读取要识别的文件
		if (image_file == null) {
			mErrWhy = "需要识别的图像文件不存在!";
			return null;
		}
		// decodeFile returns null for a missing or undecodable file, which is reported as a
		// non-image.
		Bitmap lvBitmap = BitmapFactory.decodeFile(image_file);
		if (lvBitmap == null) {
			mErrWhy = "需要识别的文件非图形文件!";
			return null;
		}
		
		// 识别
		try {
			String model_path = "ocr2/ocr_v1_for_cpu";
		    String label_path = "ocr2/ppocr_keys_v1.txt";
		    // Model and label paths are fixed and relative to the app's assets.
		    predictor.init(Ones.activity,model_path, label_path, /*cpuThreadNum=*/1,
		    		"LITE_POWER_HIGH", /*inputColorFormat=*/"BGR",
		            /*inputShape=*/new long[]{1, 3, 960L}, /*inputMean=*/new float[]{0.485f, 0.456f, 0.406f},
		            /*inputStd=*/new float[]{0.229f, 0.224f, 0.225f},0.1f);
		    predictor.setInputImage(lvBitmap);
		    List<OcrResultModel> mList = predictor.runModel();
		    for (int i = 0; i < mList.size(); i++) {
		    	OcrResultModel or = mList.get(i);
				ocrResult ocrR = new ocrResult();
				ocrR.pro = or.getConfidence();
				ocrR.word = or.getLabel();
				ocrR.rect = new Rect();
				List<Point> points = or.getPoints();
				// Averages the corner points into an axis-aligned box. For example, points
				// (10,20),(110,24),(112,60),(8,56) give left 9, top 22, right 111, bottom 58. With
				// any other point count the rectangle stays all zero.
				if (points.size() == 4) {
					ocrR.rect.left = (points.get(0).x + points.get(3).x)/2;
					ocrR.rect.top = (points.get(0).y + points.get(1).y)/2;
					ocrR.rect.right = (points.get(1).x + points.get(2).x)/2;
					ocrR.rect.bottom = (points.get(2).y + points.get(3).y)/2;
				}
				if (i == 0) {
					mResule += ocrR.word;
				}else{
					mResule += " "+ocrR.word;
				}
				l.add(ocrR);
				System.out.println("---------:Rect="+ocrR.rect);
				System.out.println("---------:pro="+ocrR.pro);
				System.out.println("---------:word="+ocrR.word);
		    }
			System.out.println("------------识别结果:"+mResule);
			return l;
		} catch (Exception e) {
			 Log.e("OCR", String.valueOf(e.getMessage()));
			 mErrWhy = "识别结果异常!";
			return null;
		}
	}
	
	/**
	 * Splits note.txt on CRLF and keeps the text before the first "=" of each line. If no line has
	 * "=", the three default names stay.
	 */
	static void getSysWordLists(){
		String txtPath = Ones.sdFilePath+"/工程文件/字库/tessdata/note.txt";  
		mSysList = new String[]{"chi_sim","eng","num"};
		String str = MyFileHoop.readFile(txtPath);
		String[] ret = str.split("\r\n");
		if (ret != null) {
			if (ret.length > 0) {
				List<String> ll = new ArrayList<String>();
				for (int i = 0; i < ret.length; i++) {
					if (ret[i].indexOf("=") != -1) {
						ll.add(ret[i].substring(0, ret[i].indexOf("=")));
					}
				}
				if(ll.size() >0){
					mSysList = new String[ll.size()];
					for (int i = 0; i < ll.size(); i++) {
						mSysList[i] = ll.get(i);
					}
				}
			}
		}
	}
	
	/**
	 * Exact, case-sensitive match against mSysList.
	 */
	static boolean isSysWord(String wordName){
		if (mSysList != null) {
			for (int i = 0; i < mSysList.length; i++) {
				if (mSysList[i].equals(wordName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 将系统字库排在前面,其余排后面
	 */
	static List<String> paiXu(String str){
		// Each system name goes to index 0, so system names end up in reverse order:
		// "a+chi_sim+eng" gives [eng, chi_sim, a]. Duplicates and empty segments from "a++b" are
		// kept.
		List<String> mlist = new ArrayList<String>();
		String[] ret = str.split("\\+");
		if (ret != null) {
			if (ret.length > 0) {
				for (int i = 0; i < ret.length; i++) {
					if (isSysWord(ret[i])) {
						// 是系统字库
						mlist.add(0, ret[i]);
					}else{
						mlist.add(ret[i]);
					}
				}
			}
		}
		return mlist;
	}
	
	/**
	 * Each box becomes "x┊y┊width┊height┊pro┊word" plus CRLF, offset by ex and ey. For example,
	 * rect (9,22,111,58) with ex 5 and ey 10 gives 14┊32┊102┊36.
	 */
	private static String ocrResultToString(List<ocrResult> l,int ex,int ey){
		// 加入坐标系解释
		l = screenCoordTurn(l, mImgHeight);
		if(l == null) return null;
		
		// 数据以"┊"分隔
		String st = "";
		for (int j = 0; j < l.size(); j++) {
			ocrResult or = l.get(j);
			st += (or.rect.left+ex)+endfu + (or.rect.top+ey)+endfu + (or.rect.right - or.rect.left)+endfu + (or.rect.bottom - or.rect.top)+endfu + or.pro + endfu + or.word+"\r\n";
		}
		return st;
	}
	
	/*
	 * 若当前为竖屏,则旋转图像,并返回新图像路径
	 */
	private static String screenOrientTurn(String image_file){
		// The image is decoded only to record its height before the copy is rotated in place.
		if (mVerticalScreen) {
			Bitmap b = BitmapFactory.decodeFile(image_file);
			if (b == null) return image_file;
			mImgHeight = b.getHeight();
			// 拷贝图像文件
			MyFileHoop.copyFile(image_file, Ones.sdFilePath+"/工程文件/OcrOrient.bmp");
			// 旋转90度
			Util.rotateBitmap(Ones.sdFilePath+"/工程文件/OcrOrient.bmp",90);
			b.recycle();
			return Ones.sdFilePath+"/工程文件/OcrOrient.bmp";
		}else{
			return image_file;
		}
	}
	
	/**
	 * 加入坐标系解释
	 */
	private static List<ocrResult> screenCoordTurn(List<ocrResult> l, int imageHeight){
		if (!mVerticalScreen) return l;
		if(l == null) return l;
		
		// Builds new objects so the input list is left unchanged. A box (l,t,r,b) in the rotated
		// image maps to (t, H-r, b, H-l). With H 800, (100,50,300,90) becomes (50,500,90,700).
		List<ocrResult> results = new ArrayList<ocrResult>();
		for (int j = 0; j < l.size(); j++) {
			ocrResult or = new ocrResult();
			or.word = l.get(j).word;
			or.pro = l.get(j).pro;
			// 将旋转后图像中的坐标换算回原图坐标
			int left = l.get(j).rect.top;
			int top = imageHeight-l.get(j).rect.right;
			int right = l.get(j).rect.bottom;
			int bottom = imageHeight-l.get(j).rect.left;
			or.rect = new Rect(left, top, right, bottom);
			results.add(or);
		}
		return results;
	}

}
