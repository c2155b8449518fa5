/*
 * Runs one YOLO26 detection on an image file and returns either the detection result or a message
 * starting with "错误". It first checks that the native library, the model pair, the label file and
 * the image all exist, and returns at the first missing one. It then initialises the model through
 * Yolo26Ncnn.yoloInit, decodes the image and times Yolo26Ncnn.yoloDetect. Each step is logged to
 * Yolo26Run.txt, which is truncated at the start of every call.
 */
package com.zaldetec.plugin.yolov26;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.zaldetec.Util.Util;

public class Yolo26Call
{
	/**
	 * Static, so it holds the duration in milliseconds of the most recent detection across all
	 * calls.
	 */
	private static float time=0;
	
	/******************************************************************************
		*name:indetify
		*功能:识别图片上的目标
		*参数:
				1)soPath,动态库路径
				2)paramPath,参数文件路径
				3)binPath,模型bin路径
				4)labelPath,数据标签路径
				5)imagePath,图片路径
				6)size,规定大小(320或640)，默认640
				7)pro,最小可信度
				8)isFunCall,是否为函数调用(是则不弹出提示)
		*返回值:String
		*返回值说明:识别结果或错误信息(以[错误:]开头)
	*********************************************************************************/
	public static String indetify(String soPath,String paramPath,String binPath,String labelPath,String imagePath,int size,int pro,boolean isFunCall){
		// Any size other than 320 becomes 640. For example, 416 becomes 640 and 0 becomes 640.
		int admin = 640;
		if(size == 320){
			admin = 320;
		}
		System.out.println("========Yolo26Call:"+admin+","+pro+","+imagePath);
		
		// The model file name is used only in the first log line.
		String dataName=MyFileHoop.filePathToName(paramPath);
		//检测动态库文件
		if(!MyFileHoop.isExists(soPath)){
			return "错误:YOLO26动态库不存在!";
		}
		//检测模型文件
		if(!MyFileHoop.isExists(paramPath) || !MyFileHoop.isExists(binPath)){
			return "错误:数据集模型不存在!";
		}
		//检测标记文件
		if(!MyFileHoop.isExists(labelPath)){
			return "错误:数据集标识不存在!";
		}
		//检测图片文件
		if(!MyFileHoop.isFile(imagePath)){
			return "错误:无效的图片["+imagePath+"]";
		}
		if(admin <= 0){
			admin = 640;
		}
		// Passing false here truncates the log so that it covers just this run; the later writes
		// append, each starting with "\r\n".
		MyFileHoop.writeFile(Ones.sdFilePath+"/Yolo26Run.txt","开始初始化["+dataName+"]",false);
		String iRet = Yolo26Ncnn.yoloInit(soPath,paramPath,binPath,labelPath,Yolo26Ncnn.getScriptAdminID());
		MyFileHoop.writeFile(Ones.sdFilePath+"/Yolo26Run.txt","\r\n初始化返回:["+iRet+"]",true);
		// yoloInit returns an empty string when the model is ready. Only an "错误" prefix stops the
		// call, and that error is toasted unless isFunCall is set.
		if(iRet != null && !iRet.isEmpty() && iRet.startsWith("错误")){
			if(!isFunCall)Util.toastMsg(iRet,-3000);
			return iRet;
		}
		MyFileHoop.writeFile(Ones.sdFilePath+"/Yolo26Run.txt","\r\n开始设置位图",true);
		// decodeFile gives null for a file it cannot decode as an image. In that case no toast is
		// shown and the error is only returned.
		Bitmap bm = BitmapFactory.decodeFile(imagePath);
		if(bm == null){
			return "错误:图像加载失败!";
		}
		MyFileHoop.writeFile(Ones.sdFilePath+"/Yolo26Run.txt","\r\n开始识别",true);
		long start = System.currentTimeMillis();
		// Zero offsets keep the coordinates relative to the image, and pro is the minimum
		// confidence as a percentage.
		String ret = Yolo26Ncnn.yoloDetect(bm,0,0,admin,pro);
		time = System.currentTimeMillis() - start;
		MyFileHoop.writeFile(Ones.sdFilePath+"/Yolo26Run.txt","\r\n识别完成,耗时:"+time+"毫秒",true);
		// A detection error is toasted even when isFunCall is true; only the timing toast is
		// suppressed for function calls.
		if(ret.startsWith("错误")){
			Util.toastMsg(ret,-3000);
		}else if(!isFunCall){
			Util.toastMsg("识别耗时:"+(int)time+"毫秒");
		}
		return ret;
	}
}
