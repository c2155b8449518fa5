/*
 * Runs Tesseract OCR on an image file and reports each recognized item's box, confidence and text.
 * ocrStart and OcrEx rotate the image first in portrait mode. They then recognize with one
 * language, or with several joined by '+', in which case the results are merged by box position
 * and the higher-confidence text is kept. The listing is written to ocrResult.txt. State is shared
 * through static fields: mVerticalScreen, mImgHeight, mErrWhy and mResule.
 */
package com.googlecode.fenbelix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.Mimevex.Ones;
import com.googlecode.tesseract.android.ResultIterator;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.my.file.MyFileHoop;
import com.zaldetec.Util.Util;

import java.util.ArrayList;
import java.util.List;

public class ocrMain {	
	private static class ocrResult{
		Rect rect;//四个位置
		float pro;//匹配度
		String word;//文字
	}
	
	private static final String endfu = "┊"; //结束符号
	
	/**
	 * Set by callers before ocrStart or OcrEx. When true, the image is rotated 90 degrees and
	 * boxes are mapped back afterwards.
	 */
	public static boolean mVerticalScreen = false; //是否是竖屏
	
	/**
	 * Height of the image before rotation. It is written only in portrait mode and read when boxes
	 * are mapped back.
	 */
	private static int mImgHeight = 0; //图像高度
	
	public static String mErrWhy = ""; //结果最后的说明,错误等
	
	public static String mResule = ""; //结果
	
	/**
	 * Language names treated as built-in. getSysWordLists reloads them whenever a '+' list is
	 * handled.
	 */
	public static String[] mSysList = {"chi_sim","eng","num"}; //内部字库标识
	
	public static String ocrStart(String imgPath,String dataPath,String languaType, int rectLeft,int rectTop)
	{		
		if(languaType == null){
			mErrWhy = "未设置识别所需字库!";		
			return null;
		}		
		if(languaType.equals("")){
			mErrWhy = "设置所需字库为空!";		
			return null;
		}
		
		// Must run before recognition and formatting, because in portrait mode it sets mImgHeight,
		// which the box mapping needs.
		imgPath = screenOrientTurn(imgPath); //变一下坐标系
	
		if(languaType.indexOf("+")!=-1){
			
			getSysWordLists();
			
			List<ocrResult> goodList = null;//tesseract,因为识别位置都一样,但是文字不一样,这里要选择匹配度最高的结果
		
			List<String> lists = paiXu(languaType);
			for(int i=0;i<lists.size();i++){
				// The first language that returns a list becomes the base. If one fails while
				// goodList is still null, the next language takes its place.
				if(goodList == null){
					goodList = ocrDiscern(imgPath,dataPath,lists.get(i),6);
				}
				else{					
					List<ocrResult> qitalist = ocrDiscern(imgPath,dataPath,lists.get(i),6);
					if(qitalist == null)
						continue;

					for(int j=0;j<qitalist.size();j++){
						// Built-in languages may replace base text at any confidence, while custom
						// ones need 80 or more. In both cases setGoodPro only replaces when the
						// new confidence is higher.
						if(isSysWord(lists.get(i)) == true)//如果是内部的字库匹配度不管多低，但是无论如何要匹配一样
						{
							setGoodPro(goodList,qitalist.get(j));
							
						}
						else if(qitalist.get(j).pro >= 80){					
							setGoodPro(goodList,qitalist.get(j));					
						}
						else{
							System.out.println("--------自己做的字库,匹配度小于80,不予替换!");
						}
					}
				}						
			}
			
			if(goodList != null){
				MyFileHoop.writeFile(Ones.sdFilePath+"/ocrResult.txt",ocrResultToString(goodList,rectLeft,rectTop),false);		

				ocrMain.mResule = "";
				for(int i=0;i<goodList.size();i++){
					ocrMain.mResule = ocrMain.mResule + goodList.get(i).word;	
				}
			}
		}
		else{
			List<ocrResult> lists = ocrDiscern(imgPath,dataPath,languaType,6);
	
			ocrMain.mResule = "";
			if(lists != null){
				MyFileHoop.writeFile(Ones.sdFilePath+"/ocrResult.txt",ocrResultToString(lists,rectLeft,rectTop),false);	

				
				for(int i=0;i<lists.size();i++){
					ocrMain.mResule = ocrMain.mResule + lists.get(i).word;	
				}
			}				
		
		}
			
		return ocrMain.mResule;
	}
	
	
	/**
	 * Uses the same merge as ocrStart, but with a caller-chosen page segmentation mode. It returns
	 * the formatted listing, or null when no list was produced, instead of the joined text.
	 */
	public static String OcrEx(String imgPath,String dataPath,String languaType, int psm,int rectLeft,int rectTop)
	{		
		if(languaType == null){
			mErrWhy = "未设置识别所需字库!";		
			return null;
		}		
		if(languaType.equals("")){
			mErrWhy = "设置所需字库为空!";		
			return null;
		}
		
		imgPath = screenOrientTurn(imgPath); //变一下坐标系
	
		List<ocrResult> lists = null;

		if(languaType.indexOf("+")!=-1){
			
			getSysWordLists();
					
			List<String> lists2 = paiXu(languaType);
			for(int i=0;i<lists2.size();i++){
				if(lists == null){
					lists = ocrDiscern(imgPath,dataPath,lists2.get(i),psm);
				}
				else{					
					List<ocrResult> lists_tmp = ocrDiscern(imgPath,dataPath,lists2.get(i),psm);
					if(lists_tmp == null)
						continue;

					for(int j=0;j<lists_tmp.size();j++){
						if(isSysWord(lists2.get(i)) == true)//如果是内部的字库匹配度不管多低，但是无论如何要匹配一样
						{
							setGoodPro(lists,lists_tmp.get(j));
							
						}
						else if(lists_tmp.get(j).pro >= 80){					
							setGoodPro(lists,lists_tmp.get(j));					
						}
						else{
							System.out.println("--------自己做的字库,匹配度小于80,不予替换!");
						}
					}
				}						
			}
			
		}
		else{

			lists = ocrDiscern(imgPath,dataPath,languaType,psm);
		}
		String OcrRet = ocrResultToString(lists,rectLeft,rectTop);
		if(OcrRet != null){
			MyFileHoop.writeFile(Ones.sdFilePath+"/ocrResult.txt",OcrRet,false);	
		}	
			
		return OcrRet;
	}
		
	/**
	 * Updates every base entry whose box matches ocrRet's. A base entry of 60 "O" against a new 85
	 * "0" one pixel off becomes 85 "0", while a lower new confidence changes nothing.
	 */
	static void setGoodPro(List<ocrResult> lists,ocrResult ocrRet)
	{
		if(lists == null)
			return;
		
		for(int i=0;i<lists.size();i++){
			if(isSameWord(lists.get(i).rect,ocrRet.rect)){
				System.out.println("---------pro1="+ocrRet.pro+",pro2="+lists.get(i).pro+",word1="+ocrRet.word+",word2="+lists.get(i).word);
				if(ocrRet.pro>lists.get(i).pro){
					lists.get(i).pro = ocrRet.pro;
					lists.get(i).word = ocrRet.word;
				}
			}
			
		}
		
	}
	
	/**
	 * Boxes match when all four edges differ by less than 3 pixels, so left 10 against 12 matches
	 * and 10 against 13 does not.
	 */
	static boolean  isSameWord(Rect rect1,Rect rect2)
	{
		if(Math.abs(rect1.top-rect2.top)<3
			&& Math.abs(rect1.bottom-rect2.bottom)<3
			&& Math.abs(rect1.left-rect2.left)<3
			&& Math.abs(rect1.right-rect2.right)<3
		){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Runs one Tesseract pass and returns every item at iterator level 4. It returns null and sets
	 * mErrWhy when the path is null, a single language's traineddata file is missing, the file
	 * does not decode, or the engine throws. The engine is released in every case.
	 */
	private static List<ocrResult> ocrDiscern(String imgPath,String dataPath,String languaType, int psm)
	{	
		mErrWhy = "";
		mResule = "";	
		List<ocrResult> lists = new ArrayList<ocrResult>();

		System.out.println("-------路径:"+dataPath+",名字:"+languaType);	

		if(imgPath == null){
			mErrWhy = "需要识别的图像文件不存在!";
			return null;
		}
		
		if(languaType.indexOf("+")==-1){
			if(!MyFileHoop.isExists(dataPath+"/tessdata/"+languaType+".traineddata")){
				mErrWhy = "字库不存在:" + languaType;
				return null;
			}
		}		
		
		Bitmap lvBitmap = BitmapFactory.decodeFile(imgPath);
		
		if(lvBitmap == null){
			mErrWhy = "需要识别的文件非图形文件!";
			return null;
		}		
		
		TessBaseAPI lvBaseAPI = null;
	    try{
	    	lvBaseAPI = new TessBaseAPI();
		    	    	
			lvBaseAPI.init(dataPath, languaType);					
				
			lvBaseAPI.setPageSegMode(psm);
			lvBaseAPI.setImage(lvBitmap);
			mResule = lvBaseAPI.getUTF8Text(); 
	    
			ResultIterator rit = lvBaseAPI.getResultIterator(); 
			
			//按迭代级别4逐项取位置、匹配度和文字
			do{	
				ocrResult lvDiscern = new ocrResult();
				
				lvDiscern.rect = rit.getBoundingRect(4);
				lvDiscern.pro = rit.confidence(4);
				lvDiscern.word = rit.getUTF8Text(4);
				
				System.out.print("---------:Rect="+lvDiscern.rect);
				System.out.print("---------:pro="+lvDiscern.pro);
				System.out.print("---------:word="+lvDiscern.word);

				lists.add(lvDiscern);
					
			} while (rit.next(4));
			rit.delete();
			
			System.out.println("------------识别结果:"+mResule);		 
	    }
	    catch(Exception e){
	    	
	        Log.e("OCR", String.valueOf(e.getMessage()));
	        
	        mErrWhy = "识别结果异常!";
	        
	        lists = null;
	    }
	    finally{
	    	if(lvBaseAPI != null){
	    		lvBaseAPI.clear();
		    	lvBaseAPI.end();		    	
	    	}
	    }	
	    
	    return lists;
	}
	
    /**
     * Resets mSysList to the defaults, then replaces it with the text before the first '=' on each
     * CRLF-separated line of note.txt. If no line contains '=', the defaults remain.
     */
    static void getSysWordLists()
	{
    	mSysList = new String[]{"chi_sim","eng","num"};
    	 
		String str = MyFileHoop.readFile(Ones.sdFilePath+"/工程文件/字库/tessdata/note.txt");
		String[] arrs = str.split("\r\n");
		if(arrs!=null && arrs.length>0){
			
			List<String> list = new ArrayList<String>();
			
			for(int i=0;i<arrs.length;i++){
				if(arrs[i].indexOf("=") != -1){
					list.add(arrs[i].substring(0,arrs[i].indexOf("=")));
				}			
			}
			
			if(list.size() > 0){
				
				mSysList = new String[list.size()];
				
				for(int i=0;i<list.size();i++){
					mSysList[i] = list.get(i);				
				}
			}			
		}	

	}
    
    static boolean isSysWord(String word)
    {
    	if(mSysList != null){
    		for(int i=0;i<mSysList.length;i++){
    			if(mSysList[i].equals(word)){
    				return true;
    			}
    				
    		}
    		
    		return false;
    	}
    	else{
    		 
    		return false;
    	}
    }
    
    /**
     * Splits on '+' and inserts built-in names at the front, which reverses their order. With the
     * default list, "a+eng+chi_sim" gives [chi_sim, eng, a], so a built-in language supplies the
     * base result.
     */
    static List<String> paiXu(String lvwordlist)
	{
    	List<String> lists = new ArrayList<String>();
    	
		String[] arrs = lvwordlist.split("\\+");
		
		if(arrs!=null && arrs.length>0){	
		
			for(int i=0;i<arrs.length;i++){
   				if(isSysWord(arrs[i]) == true){
   					lists.add(0, arrs[i]);
   				}
   				else{
   					lists.add(arrs[i]);
   				}
			}
		}
		
		return lists;
	}
    
 
	/**
	 * Maps boxes back, then writes one CRLF-ended line per item with left, top, width, height,
	 * confidence and text, separated by endfu and offset by rectLeft and rectTop. For example, box
	 * (10,20,50,60) with offsets 100 and 200 starts 110┊220┊40┊40.
	 */
	private static String ocrResultToString(List<ocrResult> lists,int rectLeft,int rectTop)
	{	
		
		List<ocrResult> lists2 = screenCoordTurn(lists,mImgHeight);

		String ret = "";
		
		if(lists2 == null)
			return null;
		
		for(int i=0;i<lists2.size();i++){
			ocrResult re = lists2.get(i);
			ret = ret + (re.rect.left+rectLeft) + endfu + (re.rect.top+rectTop) + endfu + (re.rect.right - re.rect.left) + endfu + (re.rect.bottom - re.rect.top) + endfu + re.pro + endfu + re.word + "\r\n";
		}		
		
		return ret;
	}
	
	/**
	 * In portrait mode, copies the image to OcrOrient.bmp, records the original height, passes the
	 * copy to Util.rotateBitmap with 90 and returns the copy's path.
	 */
	private static String screenOrientTurn(String imgPath)
	{
	    if(mVerticalScreen == true){
	    	 Bitmap lvBitmap = BitmapFactory.decodeFile(imgPath);
	    	 if(lvBitmap == null)
	    		 return imgPath;
		     mImgHeight = lvBitmap.getHeight();
		     MyFileHoop.copyFile(imgPath,Ones.sdFilePath+"/工程文件/OcrOrient.bmp");
		     Util.rotateBitmap(Ones.sdFilePath+"/工程文件/OcrOrient.bmp",90);
		     lvBitmap.recycle();  
    		 
			 return Ones.sdFilePath+"/工程文件/OcrOrient.bmp";
	    }
	    else{
			 
	    	 return imgPath;
	    }
		
	}
	
	/**
	 * Undoes the rotation using H = imgHeight: x spans top..bottom and y spans H-right..H-left.
	 * With H = 800, the box (100,20,150,40) becomes (20,650,40,700). New result objects are built
	 * and the input list is left unchanged.
	 */
	private static List<ocrResult> screenCoordTurn(List<ocrResult> lists,int imgHeight)
	{
		if(mVerticalScreen == true){
			if(lists == null)
				return lists;
			
			List<ocrResult> lists2 = new ArrayList<ocrResult>();
			
			for(int i=0;i<lists.size();i++){
				ocrResult ret = new ocrResult();
				ret.word = lists.get(i).word;
				ret.pro  = lists.get(i).pro;
				int x1 = lists.get(i).rect.top;
				int y1 = imgHeight-lists.get(i).rect.right;
				int x2 = lists.get(i).rect.bottom;
				int y2 = imgHeight-lists.get(i).rect.left;	
				ret.rect = new Rect(x1,y1,x2,y2);
				
				lists2.add(ret);
			}
			
			return lists2;
		}
		else{
			
			return lists;
		}        
		
	}

}
