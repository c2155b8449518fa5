/*
 * Stand-in for the YOLO26 ncnn detector library (assets yoloV26/YoloV26Lib/libyolov26ncnn32.so and
 * libyolov26ncnnx86.so) that Yolo26Ncnn loads. Plain JNI for this machine: Init answers "" (ready)
 * and Detect finds nothing (an empty Obj array). Built by the build with gcc into target/assets.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_zaldetec_plugin_yolov26_Yolo26Ncnn_Init(JNIEnv *env, jobject thiz,
		jstring param, jstring bin, jstring label, jint adminID)
{
	return (*env)->NewStringUTF(env, "");
}

/* 没有检测结果 */
JNIEXPORT jobjectArray JNICALL Java_com_zaldetec_plugin_yolov26_Yolo26Ncnn_Detect(JNIEnv *env, jobject thiz,
		jobject bitmap, jboolean use_gpu, jint size)
{
	jclass obj = (*env)->FindClass(env, "com/zaldetec/plugin/yolov26/Yolo26Ncnn$Obj");
	if (obj == NULL) return NULL;
	return (*env)->NewObjectArray(env, 0, obj, NULL);
}
