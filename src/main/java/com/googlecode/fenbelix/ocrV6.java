/*
 * Runs PaddleOCR on an image file and returns the recognised text, either as one line per result
 * with offset box coordinates, or as the words joined together. A call first goes through
 * screenOrientTurn, which may rotate a copy of the image and store its height in mImgHeight.
 * ocrDiscern then extracts the model assets, runs recognition and parses the JSON reply into
 * ocrResult entries. ocrResultToString maps the boxes back through screenCoordTurn, using that
 * stored height, and formats them. mErrWhy and mResule are shared static state that each call
 * overwrites, so concurrent calls would overwrite each other's results.
 */
package com.googlecode.fenbelix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.file.srcCopyToData;
import com.zaldetec.Util.Util;
import com.zaldetec.plugin.ppocr.PaddleOCR;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ocrV6 {

	/**
	 * Field separator between the columns of each line that ocrResultToString writes.
	 */
	private static final String endfu="┊";
	public static String mErrWhy="";
	public static String mResule="";
	/**
	 * Set only in screenOrientTurn when ocrNew.mVerticalScreen is true. screenCoordTurn reads it
	 * later in the same call to map the rotated boxes back.
	 */
	private static int mImgHeight=0;
	
	
	/**
	 * OCR识别接口;返回一个字符串
	 * @param   path:需要识别的图像文件路径
	 * @param   x:加到结果横坐标上的偏移
	 * @param   y:加到结果纵坐标上的偏移
	 * 【正常返回】  每行一个结果: 左┊上┊宽┊高┊几率┊文字
	 *           识别结果也会写入 ocrResult.txt
	 * 【异常返回】 null,原因见 mErrWhy
	 */	
	public static String OcrEx(String path,int x,int y)
	{
		String str=null;
		if((x<0) || (y<0))
		{
			mErrWhy="图片参数不正确!";
			return str;
		}
		if(Util.getAndroidVersion()<60)
		{
			mErrWhy="OCR内核3,不支持安卓6以下设备!";
			return str;
		}		
		// On failure ocrDiscern returns null. ocrResultToString then returns null as well, so the
		// file is left untouched and mErrWhy explains why.
		List<ocrResult> lists=ocrDiscern(screenOrientTurn(path));
		str=ocrResultToString(lists,x,y);
		if(str!=null)
		{
			MyFileHoop.writeFile(Ones.sdFilePath+"/ocrResult.txt", str, false);
		}
		return str;
	}
	/**
	 * OCR识别接口;返回所有识别到的文字直接拼接成的字符串
	 * @param   path:需要识别的图像文件路径
	 * @param   x:写入 ocrResult.txt 时加到横坐标上的偏移
	 * @param   y:写入 ocrResult.txt 时加到纵坐标上的偏移
	 * 【正常返回】  word1word2...
	 * 【异常返回】 参数不正确时返回 null
	 */	
	 public static String ocrStart(String path,int x,int y)
	 {
		 String str=null;
			if((x<0) || (y<0))
			{
				mErrWhy="图片参数不正确!";
				return str;
			}
		 List<ocrResult> ls=ocrDiscern(screenOrientTurn(path));
		 // This discards the space-separated text that ocrDiscern built. If recognition fails the
		 // method returns "" rather than null.
		 mResule="";
		 if(ls!=null)
		 {
			 MyFileHoop.writeFile(Ones.sdFilePath+"/ocrResult.txt", ocrResultToString(ls,x,y), false);
			 for(int j=0;j<ls.size();j++)
				{
				    mResule=mResule+ls.get(j).word;
				}
		 }		
		 return mResule;
	 }
	 private static class ocrResult
	 {
		 
		 float pro;//几率
		 String word;//文字
		 Rect rect;//位置
	 }
	 
	 
	 /**
	  * Finds every entry whose box matches rs within isSameWord's tolerance, and gives it rs's
	  * word and probability when rs scores strictly higher. A tie keeps the existing entry.
	  */
	 static void setGoodPro(List<ocrResult> lists,ocrResult rs)
	 {
		 if(lists==null)return;
		 
		 for(int i=0;i<lists.size();i++)
		 {
			 if(isSameWord(lists.get(i).rect,rs.rect))
			 {
				System.out.println("---------pro1="+rs.pro+",pro2="+lists.get(i).pro+",word1="+rs.word+",word2="+lists.get(i).word); 
				if(rs.pro>lists.get(i).pro)
				 {
					lists.get(i).pro=rs.pro;
					lists.get(i).word=rs.word;
				 }
			 }
		 }
	 }
	
	//比较坐标是否在同一个范围
	static boolean isSameWord(Rect r1,Rect r2)
	{
		// Each edge may differ by at most 2 pixels, since the test uses < 3. For example, tops of
		// 10 and 12 match, but 10 and 13 do not.
		if(Math.abs(r1.top-r2.top)<3 && Math.abs(r1.bottom-r2.bottom)<3 && Math.abs(r1.left-r2.left)<3 && Math.abs(r1.right-r2.right)<3)

			return true;
		else
			return false;
	}
	
	//识别图像并把JSON结果解析到 List<ocrResult>;失败返回null
	private static List<ocrResult> ocrDiscern(String path)
	{
		mErrWhy="";
		mResule="";
		List<ocrResult> lists=new ArrayList<ocrResult>();
		if(path==null)
		{
			mErrWhy="需要识别的图像文件不存在!";
			return null;
		}		
		try
		{
			// An empty string means the context was missing or the extraction threw.
			String ppocrRoot = prepareAssetsData();
			if(ppocrRoot.equals(""))
			{
				mErrWhy="OCR资源释放失败!";
				return null;
			}
            String libPath = ppocrRoot+"/lib";
            String modelPath = ppocrRoot+"/models";
            String opencvPath = ppocrRoot+"/opencv";
			String ret1=PaddleOCR.paddleOCRInit(libPath, modelPath, opencvPath);
			System.out.println("PaddleOCR_init:"+ret1);
			String ret2=PaddleOCR.paddleOCRRecognize(path, 0);
			System.out.println("PaddleOCR_Recognize:"+ret2);
			// 检查是否是错误信息
			if(ret2.startsWith("错误")){
				mErrWhy=ret2;
				return null;
			}

			// 解析JSON结果
			JSONArray jsonArray = new JSONArray(ret2);
			for (int i=0;i<jsonArray.length();i++){
			    JSONObject result = jsonArray.getJSONObject(i);
			    
			    ocrResult rs=new ocrResult();
			    rs.pro=result.getInt("pro");
			    rs.word=result.getString("text");
			    rs.rect=new Rect();
			    rs.rect.left=result.getInt("left");
			    rs.rect.top=result.getInt("top");
			    // The JSON gives width and height, while Rect stores right and bottom edges. For
			    // example, left 10 with width 50 gives right 60.
			    rs.rect.right=rs.rect.left+result.getInt("width");
			    rs.rect.bottom=rs.rect.top+result.getInt("height");
			    if(i==0)
			    {
				     mResule+=rs.word;
				}
			     else
			     {
				     mResule+=" "+rs.word;
				}
				lists.add(rs);
				System.out.println("---------:Rect="+rs.rect);
				System.out.println("---------:pro="+rs.pro);
				System.out.println("---------:word="+rs.word);
			}
			System.out.println("------------识别结果:"+mResule);

			
		}catch(Exception e)
		{
		    // Any parse error, such as a missing key, drops the entries parsed so far and the
		    // method returns null.
		    Log.e("OCR", String.valueOf(e.getMessage()));
			mErrWhy="识别结果异常!";
			lists=null;
		}
		return lists;
	}
    //APK更新后重新释放OCR资源;失败返回空串
    private static String prepareAssetsData(){
        try{
            Context context = Ones.context;
            if (context==null){
                System.out.println("PaddleOCR_assets:context为null");
                return "";
            }
            File baseDir = context.getDir("ppocrV6", Context.MODE_PRIVATE);
            // The APK file's modification time serves as the version stamp. Reinstalling or
            // updating the app changes it and forces a new copy.
            long apkLastModifiedTime = new File(context.getPackageCodePath()).lastModified();
            File buildTimeFile = new File(baseDir, ".assetsVer");
            String savedVer = MyFileHoop.readFile(buildTimeFile.getAbsolutePath());
            File modelFile = new File(baseDir, "models/rec/inference.yml");
            // Reuses the extracted files only if the stamp matches and the recognition model file
            // exists, so a partly deleted directory is extracted again.
            if (savedVer.equals(apkLastModifiedTime+"") && modelFile.isFile()){
                return baseDir.getAbsolutePath();
            }
            System.out.println("PaddleOCR_assets:开始释放ppocrV6资源到:"+baseDir.getAbsolutePath());
            srcCopyToData.copyFilesFassets(context, "ppocrV6", baseDir.getAbsolutePath());
            // The stamp is written only after the copy call returns. If the copy throws, the next
            // call tries again.
            MyFileHoop.writeFile(buildTimeFile.getAbsolutePath(), apkLastModifiedTime+"", false);
            return baseDir.getAbsolutePath();
        }catch(Throwable t){
            Log.e("OCR", "释放assets失败:"+t.getMessage());
            return "";
        }
    }

	//////////////////////////////////////////////////////////////////////////////////OCR识别相关
	//排序所需数据
	//1.读取词典数据
	//2.把乱序数据排序
	//3.词典词语在前
	
	
	//从note.txt获取词典信息
	static void getSysWordLists()
	{
		String str=Ones.sdFilePath+"/工程文件/字库"+"/tessdata/note.txt";
		String textStr=MyFileHoop.readFile(str);
	    // Lines are split on CRLF, and the part before the first "=" on each line is collected.
	    String[] aT=textStr.split("\r\n");
		
		if(aT!=null && aT.length>0)
		 {
	    	List<String> wList=new ArrayList<String>();
	    	for(int i=0;i<aT.length;i++)
	    	{
	    		if(aT[i].indexOf("=")!=-1)
	    		{
	    			wList.add(aT[i].substring(0,aT[i].indexOf("=")));
	    		}
	    	}
		 }
	}
    //判定是否为词典词语        	
	static boolean isSysWord(String str)
	{
		return false;
	}
    //排序：先判断是否是字典词语,把字典的词语放在前面
	static List<String> paiXu(String path)
	{
		List<String> wList=new ArrayList<String>();
		// Splits on a literal "+". isSysWord entries are inserted at the front, so a later
		// dictionary word ends up ahead of an earlier one: with "a+b+c", where b and c are
		// dictionary words, the result is [c, b, a].
		String[] aT=path.split("\\+");
		if(aT!=null && aT.length>0)
		 {
	    	for(int i=0;i<aT.length;i++)
	    	{
	    		if(isSysWord(aT[i]))
	    		{
	    			wList.add(0,aT[i]);
	    		}
	    		else
	    			wList.add(aT[i]);
	    	}
		 }
		return wList;
	}
    /////////////////////////////////////////////////////////////////////////////////////	
	
    //把识别结果加上偏移坐标转成字符串: 左┊上┊宽┊高┊几率┊文字,每行一个
    private static String ocrResultToString(List<ocrResult> lists,int x,int y)
    {
    	String str="";
    	lists=screenCoordTurn(lists,mImgHeight);
    	if(lists==null)
    		return null;
    	
    	for(int i=0;i<lists.size();i++)
    	{
    		ocrResult rs=lists.get(i);
    		// Each line reads left+x, top+y, width, height, probability and word. For example, a
    		// box with left 20 and width 30 gives a first column of 25 when x=5, and a third
    		// column of 30.
    		str=str+(rs.rect.left+x)+endfu+ 
    				(rs.rect.top+y)+endfu+
    				(rs.rect.right-rs.rect.left)+endfu+
    				(rs.rect.bottom-rs.rect.top)+endfu+
    				rs.pro+endfu+rs.word+"\r\n";
    	}
    	return str;
    }
    /////////////////////////////识别方向校正+//////////////////////////////////////////////////////////////////
    //竖屏时把图像复制一份并旋转90度后再识别
    static private String screenOrientTurn(String path)
    {
    	if(ocrNew.mVerticalScreen)
    	{
	    	Bitmap w=BitmapFactory.decodeFile(path);
	    	if(w==null)return null;
	    	// The height of the unrotated image is recorded here because the rotated copy's
	    	// coordinates must later be mapped back using it.
	    	mImgHeight=w.getHeight();
	    	MyFileHoop.copyFile(path,Ones.sdFilePath+"/工程文件/OcrOrient.bmp");
	        Util.rotateBitmap(Ones.sdFilePath+"/工程文件/OcrOrient.bmp",90);
	        w.recycle();
		    return Ones.sdFilePath+"/工程文件/OcrOrient.bmp";
    	}
    	return path;
    }
    //竖屏时需要把坐标翻转回原图
    static private List<ocrResult> screenCoordTurn(List<ocrResult> lists,int imgHeigh)
    {
    	if(!ocrNew.mVerticalScreen)return lists;
    	if(lists==null)return lists;
    	
    	List<ocrResult> lists2=new ArrayList<ocrResult>();
    	for(int i=0;i<lists.size();i++)
    	{
    		ocrResult rs=new ocrResult();
    		rs.word=lists.get(i).word;
    		rs.pro=lists.get(i).pro;
    		int x1=lists.get(i).rect.top;
    		// This inverts the 90-degree rotation. With height 800 and a box of left 100, top 20,
    		// right 300, bottom 60, the result is left 20, top 500, right 60, bottom 700.
    		int y1=imgHeigh-lists.get(i).rect.right;
    		int x2=lists.get(i).rect.bottom;
    		int y2=imgHeigh-lists.get(i).rect.left; 
    		rs.rect=new Rect(x1,y1,x2,y2);
			lists2.add(rs);
	    }
    	return lists2;
    }
    /////////////////////////////识别方向校正-///////////////////////////////////////////////////////////////////
}
