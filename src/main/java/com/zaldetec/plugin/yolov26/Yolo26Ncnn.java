/*
 * Java side of a native YOLO26 detector called through JNI. Static state holds one instance, the
 * param path of the loaded model and whether a library has been loaded. Because of this, the
 * library loads once per process and native Init runs again only when the param path changes.
 * prepareSoFromAssets copies the 32-bit and x86 libraries from assets into the private library
 * directory and picks one by CPU ABI. yoloInit loads that library, falling back to the other
 * architecture, and initialises the model; yoloDetect must come after it and turns the native
 * results into a filtered JSON array.
 */
package com.zaldetec.plugin.yolov26;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.file.srcCopyToData;
import com.my.tool.log.Log;
import com.zaldetec.Util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Yolo26Ncnn
{	
	/**
	 * The single instance used for every native call. yoloDetect refuses to run while it is null.
	 */
	private static Yolo26Ncnn mThis = null;
	/**
	 * Updated only after Init returns a non-error result. yoloInit compares it with the next
	 * paramPath to decide whether to skip re-initialising.
	 */
	private static String mParamPath = "";
	/**
	 * Once true, System.load is never called again in this process, even if a later soPath is
	 * different.
	 */
	private static boolean mSoLoaded = false;

	/**
	 * Implemented by the loaded native library. Calling it before System.load succeeds throws
	 * UnsatisfiedLinkError.
	 */
	public native String 	Init(String modelpath,String modelbin ,String databasefile,int scriptAdminID);
	public native Obj[] 	Detect(Bitmap bitmap, boolean use_gpu,int quliang);
	/**
	 * yoloDetect treats x and y as the top-left corner and w and h as the size, and scales prob by
	 * 100 into a percentage.
	 */
	public class Obj{
		public String label;
		public float x;
		public float y;
		public float w;
		public float h;
		public float prob;
	}	

	/******************************************************************************
	*name:getScriptAdminID
	*功能:返回脚本类型ID
	*返回值:int(获取失败返回0)
	*返回值说明:一般在初始化yolo时调用
	*********************************************************************************/
	public static int getScriptAdminID(){
		// Any failure, including null or non-numeric text, yields 0. For example, " 3 " becomes 3
		// after trimming.
		try{
			String adminStr = Util.getScriptAdmin(Ones.gcName);
			if(adminStr == null) return 0;
			return Integer.parseInt(adminStr.trim());
		}catch(Throwable e){
			return 0;
		}
	}

	/******************************************************************************
		*name:yoloInit
		*功能:初始化数据集
		*参数:
				1)soPath,动态库路径
				2)paramPath,参数文件路径
				3)binPath,bin文件路径
				4)labelPath,标签文件路径
				5)adminID,脚本类型ID
		*返回值:String
		*返回值说明:成功空字符串;否则是错误信息(以[错误:]开头)
	*********************************************************************************/
	public static String yoloInit(String soPath,String paramPath,String binPath,String labelPath,int adminID) {
		//记录历史模型文件路径（paramPath）；
		//如果模型文件没变，就不往下执行;如果模型文件变化了，就继续往下执行
		if (mThis != null && paramPath != null && paramPath.equals(mParamPath)) {
			// Only paramPath is compared, so changing just the bin or label path with the same
			// param path does not re-initialise.
			return "";	// 对象已创建且模型文件未变直接返回成功
		} else {
			// 模型文件改变，记录到日志内
			if (mThis != null) writeRunLog("切换模型:[" + mParamPath + "] -> [" + paramPath + "]");
		}
		// load前检查so文件是否存在，并记录日志
		if (!MyFileHoop.isFile(soPath)) {
			// This check runs on every call that gets past the early return, even when a library
			// is already loaded.
			writeRunLog("错误:动态库文件不存在[" + soPath + "]");
			return "错误:YOLO26动态库文件不存在!";
		}
		try{
			if (!mSoLoaded) {
				try {
					Log.writePrompt("Yolo26_so_path:" + soPath);
					System.load(soPath);
				} catch (Throwable e) {
					Log.writeError("=====yolo26加载动态库失败1:" + soPath);
					Util.writeExceptionLog(e);
					writeRunLog("load失败1[" + soPath + "]:" + e);
					// 失败后尝试加载另一架构的so
					String newpath = otherArchSo(soPath);
					// If the path contains neither known library name, otherArchSo returns it
					// unchanged and the same file is tried again.
					Log.writePrompt("Yolo26_so_new_path:" + newpath);
					try {
						System.load(newpath);
						writeRunLog("load兜底成功[" + newpath + "]");
					} catch (Throwable e1) {
						Log.writeError("=====yolo26加载动态库失败2:" + newpath);
						Util.writeExceptionLog(e1);
						writeRunLog("load失败2[" + newpath + "]:" + e1);
						// The rethrow reaches the outer catch, which turns it into the generic
						// load-failure message.
						throw e1;
					}
				}
				mSoLoaded = true;
			}
			if(mThis == null){
				mThis = new Yolo26Ncnn();
			}
			// When the model changes, Init runs again on the existing instance rather than on a
			// new one.
			String ret=mThis.Init(paramPath,binPath,labelPath,adminID);

			System.out.println("========yolo26_init:"+ret);
			writeRunLog("Init返回:["+ret +"] adminID:"+adminID+" param:" + paramPath);

			// A null return counts as success and records the param path.
			if(ret!=null && ret.startsWith("错误")){
				return ret;
			}

			mParamPath = paramPath;
			return "";

		}catch(Throwable e){
			Log.writeError("=====yolo26加载动态库失败2:"+soPath);
			Util.writeExceptionLog(e);
			e.printStackTrace();
			writeRunLog("加载异常["+soPath+"]:" + e);
			return "错误:YOLO26动态库加载失败!";
		}
	}

	/******************************************************************************
		*name:prepareSoFromAssets
		*功能:释放yolo动态库到data目录(已存在且大小相同则不替换)
		*参数:
		*返回值:String
		*返回值说明:成功返回so路径;否则返回空字符串
	*********************************************************************************/
	public static String prepareSoFromAssets(){
		try{
			Context ctx = Ones.context;
			if(ctx == null){
				Log.writeError("=====yolo26释放动态库失败:context为null");
				return "";
			}
			// Both libraries must be in place: if either copy fails, the whole method returns an
			// empty string.
			String privateLibDir = srcCopyToData.getAppPrivateLibs(ctx);
			if(privateLibDir == null || privateLibDir.equals("")){
				Log.writeError("=====yolo26释放动态库失败:私有目录不可用");
				return "";
			}
			String dstV7 = privateLibDir + "/libyolov26ncnn32.so";
			String dstX86 = privateLibDir + "/libyolov26ncnnx86.so";
			boolean v7Ok = copyAssetSo(ctx,"yoloV26/YoloV26Lib/libyolov26ncnn32.so",dstV7);
			if(!v7Ok) return "";
			boolean x86Ok = copyAssetSo(ctx,"yoloV26/YoloV26Lib/libyolov26ncnnx86.so",dstX86);
			if(!x86Ok) return "";
			return pickSoByAbi(privateLibDir);
		}catch(Throwable e){
			Log.writeError("=====yolo26释放动态库异常");
			Util.writeExceptionLog(e);
			return "";
		}
	}

	//拷贝assets里单个so到data目录(已存在且大小相同则不替换)
	private static boolean copyAssetSo(Context ctx,String assetPath,String dstPath){
		InputStream in = null;
		OutputStream out = null;
		// The asset is written to a temporary file first, so a failed copy never replaces the
		// existing library.
		File tmp = new File(dstPath+".tmp");
		try{
			in = ctx.getAssets().open(assetPath);
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int len;
			while((len = in.read(buf))>0){
				out.write(buf,0,len);
			}
			out.flush();
			out.close();
			out = null;
			in.close();
			in = null;
			File dst = new File(dstPath);
			// Equal length is taken to mean unchanged. For example, a 1,200,000-byte asset over an
			// existing 1,200,000-byte file keeps that file, and the finally block removes the
			// temporary copy.
			if(dst.exists() && dst.length() == tmp.length()){
				return true;
			}
			if(dst.exists()) dst.delete();
			// A failed rename returns false, which makes prepareSoFromAssets return an empty
			// string.
			return tmp.renameTo(dst);
		}catch(Throwable e){
			Log.writeError("=====yolo26释放动态库文件失败:"+assetPath);
			Util.writeExceptionLog(e);
			return false;
		}finally{
			if(in != null){
				try{in.close();}catch(Throwable e){}
			}
			if(out != null){
				try{out.close();}catch(Throwable e){}
			}
			// This runs on every path. After a successful rename the temporary file no longer
			// exists, so nothing is deleted.
			if(tmp.exists()) tmp.delete();
		}
	}

	//根据CPU ABI选择加载的so
	private static String pickSoByAbi(String privateLibDir){
		String abi = "";
		String abiList = "";
		try{abi = Build.CPU_ABI == null ? "" : Build.CPU_ABI.toLowerCase();}catch(Throwable e){}
		try{
			// SUPPORTED_ABIS is read by reflection and any error is swallowed, which leaves
			// abiList empty on platforms without the field.
			Object abisArr = Build.class.getField("SUPPORTED_ABIS").get(null);
			if(abisArr instanceof String[]){
				String[] abis = (String[])abisArr;
				for(int i=0;i<abis.length;i++){
					abiList += (i>0?",":"")+abis[i];
				}
			}
		}catch(Throwable e){}
		// This is a substring match, so both "x86" and "x86_64" select the x86 library.
		boolean isX86 = (abiList.indexOf("x86")!=-1 || abi.indexOf("x86")!=-1);
		String path = privateLibDir + "/libyolov26ncnn32.so";
		if(isX86){
			File x86 = new File(privateLibDir + "/libyolov26ncnnx86.so");
			// File.length is 0 for a missing or empty file, so in that case the 32-bit library is
			// kept.
			if(x86.length() > 0) path = x86.getPath();
		}
		writeRunLog("abi:"+abi+" abilist:"+abiList+" isX86:"+isX86+" 选库:"+path);
		return path;
	}

	//生成另一架构so路径,用作兜底加载
	private static String otherArchSo(String soPath){
		// For example, ".../libyolov26ncnn32.so" becomes ".../libyolov26ncnnx86.so", and the
		// reverse for the x86 name.
		if(soPath.indexOf("libyolov26ncnn32.so") != -1){
			return soPath.replace("libyolov26ncnn32.so","libyolov26ncnnx86.so");
		}else if(soPath.indexOf("libyolov26ncnnx86.so") != -1){
			return soPath.replace("libyolov26ncnnx86.so","libyolov26ncnn32.so");
		}
		return soPath;
	}

	//写日志到Yolo26Run.txt(忽略异常)
	private static void writeRunLog(String log){
		try{
			MyFileHoop.writeFile(Ones.sdFilePath+"/Yolo26Run.txt","\r\n"+log,true);
		}catch(Throwable e){}
	}

	/******************************************************************************
		*name:yoloDetect
		*功能:在指定位图上识别目标
		*参数:
				1)bitmap,位图
				2)qx,qy,坐标偏移
				3)size,规定大小
				4)probability,最小可信度
		*返回值:String
		*返回值说明:识别结果(json数组字符串)
	*********************************************************************************/
	public static String yoloDetect(Bitmap bitmap,int qx,int qy,int size,int probability) {

		// mThis is created only inside yoloInit, so detection needs an earlier call to it.
		if(mThis == null) return "错误:还没有初始化或初始化失败!";

		MyFileHoop.writeFile("/sdcard/Yolo26Detect.txt", "[" + Util.GetCurTime() + "]开始识别!", false);
		// The GPU flag is always false here, and size is passed as the native quliang argument.
		Yolo26Ncnn.Obj[] objects=mThis.Detect(bitmap, false, size);
		MyFileHoop.writeFile("/sdcard/Yolo26Detect.txt", "\r\n[" + Util.GetCurTime() + "]识别结束!", true);
		
		JSONArray jsonArray =new JSONArray();
		
		if(objects==null){
			// A null result from Detect gives the empty array "[]".
			return jsonArray.toString();
		}
		
		int pro;
		for (int i = 0; i < objects.length; i++) {
			JSONObject jsonObject = new JSONObject();
			int left=0,top=0,right=0,bottom=0;
			try {
				// Worked example with qx=0: prob 0.874 gives pro 87; x=10.7 and w=50.2 give left
				// 10 and right 60, since x is truncated before w is added.
				pro = (int)(objects[i].prob*100);
				left = (int)objects[i].x+qx;
				top = (int)objects[i].y+qy;
				right = (int)objects[i].w+left;
				bottom = (int)objects[i].h+top;
				jsonObject.put("left", left);
				jsonObject.put("top", top);
				jsonObject.put("right", right);
				jsonObject.put("bottom", bottom);
				jsonObject.put("pro", pro);
				jsonObject.put("name", objects[i].label);
				// The threshold is inclusive, so pro 50 with probability 50 is kept.
				if(pro >= probability){
					jsonArray.put(jsonObject);
				}
				System.out.println("Yolo26:"+left+","+top+","+pro);
			} catch (JSONException e) {
				
			}
		}
		return jsonArray.toString();
	}
}
