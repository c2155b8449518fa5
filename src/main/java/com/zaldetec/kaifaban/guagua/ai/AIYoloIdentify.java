/*
 * Runs the YOLO-tiny Paddle Lite predictor on an image file for a named dataset, after checking
 * that the model and label files exist. The requested size is rounded to one of four fixed input
 * sizes. One YoloPredictor is created and initialised per dataset name and cached, and it is
 * rebuilt only when its adminName is "0" and a user is logged in. The image is then set, the model
 * is run with the pro threshold, and the combined timing is stored in time.
 */
package com.zaldetec.kaifaban.guagua.ai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.Mimevex.Ones;
import com.baidu.paddle.lite.demo.yolo_tiny.YoloPredictor;
import com.my.file.MyFileHoop;
import com.zaldetec.Util.Util;

import java.util.HashMap;
import java.util.Map;

public class AIYoloIdentify {
	/**
	 * The input shape of an entry is fixed by the imgSize of the call that created it;
	 * setInputImage still receives the current call's imgSize.
	 */
	private static Map<String, YoloPredictor> yoloPredictorMap = new HashMap<String, YoloPredictor>();
	/**
	 * Preprocessing plus inference time of the most recent run through this class.
	 */
	public static float time = 0F;
	
	public static String indetify(String dataName, String picPath, int size, int pro, boolean isNotToast){
		//自定义一个结果变量
		String result;
		//输出当前状态
		System.out.println("========YoloPredictor_path:" + size + "," + pro + "," + picPath);
		
		//设置模型文件路径
		String ModelPath = Ones.scriptRootPath + "/工程文件/AI数据集/" + dataName + "/nb/model.nb";
		//设置模型标签路径
		String LabelPath = Ones.scriptRootPath + "/工程文件/AI数据集/" + dataName + "/" + dataName + ".label";
		// This path points at model.nb itself, while AIIdentify passes the nb directory to its
		// predictor.
		if(MyFileHoop.getFileSize(ModelPath) < 2) {
			Util.toastMsg("数据集目录不存在!", 3000);
			return "";
		}
		if(MyFileHoop.getFileSize(LabelPath) < 2) {
			Util.toastMsg("数据集标识不存在!", 3000);
			return "";
		}
		
		//根据要求的模式转换大小
		int imgSize = 0;
		// Sorts the request into buckets: below 180 gives 160, 180 to 499 gives 320, 500 to 999
		// gives 640, and 1000 or more gives 1280. For example, size 300 becomes 320 and size 179
		// becomes 160.
		if(size < 180) {
			//设置图片大小
			imgSize = 160;
		}
		else if(size < 500) {
			//设置图片大小
			imgSize = 320;
		}
		else if(size < 1000) {
			//设置图片大小
			imgSize = 640;
		}
		else {
			//设置图片大小
			imgSize = 1280;
		}
		
		//当前信息写LOG
		MyFileHoop.writeFile(Ones.sdFilePath + "/AIRun.txt", "开始初始化", false);
		//自定义一个模型对象
		YoloPredictor yoloPredictor = null;
		//判断HASHMAP内有没对象
		if(yoloPredictorMap.containsKey(dataName)) {
			//返回对象
			yoloPredictor = yoloPredictorMap.get(dataName);
		}
		//如果对象不存在
		if(yoloPredictor == null) {
			//创建一个新的对象
			yoloPredictor = new YoloPredictor();
			//添加到MAP
		    yoloPredictorMap.put(dataName, yoloPredictor);
		    //初始化模型
		    if(!yoloPredictor.init(
		        Ones.activity,//传入主窗体
		        ModelPath,//model的路径
		        LabelPath,//label的路径
				4,
		        "LITE_POWER_HIGH",//运行模式
		        "BGR",//图片模式
		        new long[]{1, 3, imgSize, imgSize},//图片大小
			    new float[]{0.485f, 0.456f, 0.406f},//均值
			    new float[]{0.229f, 0.224f, 0.225f},//方差
			    0.1f//正确率
		    )) {
		    	yoloPredictorMap.remove(dataName);
		    	Util.toastMsg("数据集初始化失败!", 3000);
		    	return "";
		    }
		}
		//判断并重新初始化数据集
		else if(yoloPredictor.adminName.equals("0")) {
			//判断当前为登陆状态
			if(Util.getLoginUserID().equals("0") == false) {
				//创建一个新的对象
				yoloPredictor = new YoloPredictor();
				//添加到MAP
				yoloPredictorMap.put(dataName, yoloPredictor);
				//初始化模型
				if(!yoloPredictor.init(
					Ones.activity,//传入主窗体
					ModelPath,//model的路径
					LabelPath,//label的路径
					4,
					"LITE_POWER_HIGH",//运行模式
					"BGR",//图片模式
					new long[]{1, 3, imgSize, imgSize},//图片大小
					new float[]{0.485f, 0.456f, 0.406f},//均值
				    new float[]{0.229f, 0.224f, 0.225f},//方差
				    0.1f//正确率
				)) {
					yoloPredictorMap.remove(dataName);
					Util.toastMsg("数据集初始化失败!", 3000);
					return "";
				}
			}
		}
		//当前信息写LOG
		MyFileHoop.writeFile(Ones.sdFilePath + "/AIRun.txt", "开始设置位图", false);
		//设置要识别的图片
		Bitmap inputBitmap = BitmapFactory.decodeFile(picPath);
		if(inputBitmap == null) {
			Util.toastMsg("图片不存在!", 3000);
			return "";
		}
		yoloPredictor.setInputImage(inputBitmap, imgSize);
		//当前信息写LOG
		MyFileHoop.writeFile(Ones.sdFilePath + "/AIRun.txt", "开始识别", false);
		//进行图像识别
		result = yoloPredictor.runModel(pro);
		//当前信息写LOG
		time = yoloPredictor.inferenceTime()+yoloPredictor.preprocessTime();
		// The toast below drops the fraction of this time through an int cast.
		MyFileHoop.writeFile(Ones.sdFilePath + "/AIRun.txt", "识别完成,耗时:" + time + "毫秒", false);
		//判断是否错误
		if(result.startsWith("错误")) {
			//输出错误内容
			Util.toastMsg(result, -3000);
		}
		else {
			//显示识别耗时
			if(!isNotToast) Util.toastMsg("识别耗时:" + (int)time + "毫秒");
		}
		
		//返回结果
		return result;
	}
	
}
