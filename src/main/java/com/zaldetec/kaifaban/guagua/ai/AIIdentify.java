/*
 * Runs object detection on an image file with a dataset stored under the script root, choosing the
 * engine from the dataset's version text file: "1" hands the call to AIYoloIdentify, "2" to
 * AIYoloV26, and any other content runs an ObjectPredictor here. One predictor is created and
 * initialised per dataset name and kept in a static map, so later calls reuse it. It is rebuilt
 * only when its adminName is "0" and a user is now logged in. Failures are shown as toasts and
 * returned as an empty string or as text starting with "错误".
 */
package com.zaldetec.kaifaban.guagua.ai;

import android.graphics.BitmapFactory;

import com.Mimevex.Ones;
import com.baidu.paddle.lite.demo.object_detection.ObjectPredictor;
import com.my.file.MyFileHoop;
import com.zaldetec.Util.Util;

import java.util.HashMap;
import java.util.Map;

public class AIIdentify {
	/**
	 * Keyed by dataset name. The input shape given to init comes from the size of the call that
	 * created the entry, so later calls with another size still run that model; only setInputImage
	 * receives the new size.
	 */
	private static Map<String, ObjectPredictor> objectPredictorMap = new HashMap<String, ObjectPredictor>();
	/**
	 * Preprocessing plus inference time of the most recent run through this path, overwritten on
	 * every call that reaches the model.
	 */
	public static float time = 0F;
	
	public static String indetify(String dataName, String picPath, int size, int pro, boolean isNotToast){
		//取数据集版本信息
		String modelPath = Ones.scriptRootPath + "/工程文件/AI数据集/" + dataName + "/" + dataName + ".txt";
		String modelType = MyFileHoop.readFile(modelPath);
		//如果是YOLO版本模型
		if(modelType.equals("1")) {
			return AIYoloIdentify.indetify(dataName, picPath, size, pro, isNotToast);
		}
        //如果是YOLO26版本模型
		if(modelType.equals("2")) {
			return AIYoloV26.indetify(dataName, picPath, size, pro, isNotToast);
		}
		
		//定义一个结果变量
		String result;
		//输出日志
		System.out.println("========ObjectPredictor_path:" + size + "," + pro + "," + picPath);
		//设置模型文件路径
		String ModelPath = Ones.scriptRootPath + "/工程文件/AI数据集/" + dataName + "/nb";
		//设置模型标签路径
		String LabelPath = Ones.scriptRootPath + "/工程文件/AI数据集/" + dataName + "/" + dataName + ".label";
		//返回模型文件中参数文件大小(小于2就不存在)
		if(MyFileHoop.getFileSize(ModelPath + "/" + "model.nb") < 2) {
			Util.toastMsg("数据集模型不存在!", 3000);
			// An empty string, not an "错误" text, reports a missing file, so the toast is the only
			// place the reason appears.
			return "";
		}
		//返回模型标识文件大小,小于就不存在
		if(MyFileHoop.getFileSize(LabelPath) < 2) {
			Util.toastMsg("数据集标识不存在!", 3000);
			return "";
		}
		
		//当前信息写LOG
		MyFileHoop.writeFile(Ones.sdFilePath + "/AIRun.txt", "开始初始化", false);
		//自定义一个模型对象
		ObjectPredictor objectPredictor = null;
		//判断HASHMAP内有没对象
		if(objectPredictorMap.containsKey(dataName)) {
			//返回对象
			objectPredictor = objectPredictorMap.get(dataName);
		}
		//如果对象不存在
		if(objectPredictor == null) {
			//创建一个新的对象
			objectPredictor = new ObjectPredictor();
			//添加到缓存表里
			objectPredictorMap.put(dataName, objectPredictor);
			//初始化模型
			boolean isModelReadySuccess = objectPredictor.init(
                Ones.activity,//传入主窗体
                ModelPath,//model的路径
                LabelPath,//label的路径
                4,
                "LITE_POWER_HIGH",//运行模式
                "BGR",//图片模式
                new long[]{1, 3, size, size},//图片大小
                new float[]{0.5f, 0.5f, 0.5f},//均值
                new float[]{0.5f, 0.5f, 0.5f},//方差
                0.1f//正确率
            );
			//如果初始化失败
			if(!isModelReadySuccess) {
				// First-time initialisation failure. The returned text starts with "错误", the same
				// prefix callers test for on runModel errors.
				objectPredictorMap.remove(dataName);
				Util.toastMsg("数据集初始化失败1!", 3000);
				result = "错误:数据集初始化失败1!";
				return result;
			}
			
		}
		//判断并重新初始化数据集
		else if(objectPredictor.adminName.equals("0")) {
			//判断当前为登陆状态
			if(Util.getLoginUserID().equals("0") == false) {
				//创建一个新的对象
				objectPredictor = new ObjectPredictor();
				//添加到缓存表里
				objectPredictorMap.put(dataName, objectPredictor);
				//初始化模型
			    boolean isModelReadySuccess = objectPredictor.init(
					Ones.activity,//传入主窗体
					ModelPath,//model的路径
					LabelPath,//label的路径
					4,
					"LITE_POWER_HIGH",//运行模式
					"BGR",//图片模式
					new long[]{1, 3, size, size},//图片大小
					new float[]{0.5f, 0.5f, 0.5f},//均值
					new float[]{0.5f, 0.5f, 0.5f},//方差
					0.1f//正确率
				);
			    //如果初始化失败
			    if(!isModelReadySuccess) {
				    // Reached only on a rebuild, that is when the cached predictor had adminName
				    // "0" and the logged-in user ID is not "0". The "2" in the message tells this
				    // case apart from the first-time failure.
				    Util.toastMsg("数据集初始化失败2!", 3000);
				    result = "错误:数据集初始化失败2!";
				    return result;
			    }
			}
		}
		//当前信息写LOG
		MyFileHoop.writeFile(Ones.sdFilePath + "/AIRun.txt", "开始设置位图", false);
		//设置要识别的图片
		boolean loadImageSuccess = objectPredictor.setInputImage(BitmapFactory.decodeFile(picPath), size);
		//如果图片加载失败
		if(!loadImageSuccess) {
			// BitmapFactory.decodeFile gives null for a missing or undecodable file; that null
			// goes straight to setInputImage, which reports the failure through its return value.
			Util.toastMsg("图像加载失败!", 3000);
			return "";
		}
		//当前信息写LOG
		MyFileHoop.writeFile(Ones.sdFilePath + "/AIRun.txt", "开始识别", false);
		//进行图像识别
		result = objectPredictor.runModel(pro);
		//当前信息写LOG
		time = objectPredictor.inferenceTime()+objectPredictor.preprocessTime();
		// The log shows the time with its fraction, but the toast below truncates it with an int
		// cast, so 23.8 shows as 23.
		MyFileHoop.writeFile(Ones.sdFilePath + "/AIRun.txt", "识别完成,耗时:" + time + "毫秒", false);
		//判断是否错误
		if(result.startsWith("错误")) {
			//输出错误内容
			Util.toastMsg(result, -3000);
		}else {
			//显示识别耗时
			if(!isNotToast) Util.toastMsg("识别耗时:" + (int)time + "毫秒");
		}
		
		//返回结果
		return result;
	}
	
}
