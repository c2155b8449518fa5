/*
 * A plug-in loaded by invoke: its class loader, its Main method and the file time it was loaded at.
 */
package com.zaldetec;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;

public class loadClass {
	public DexClassLoader dexClassLoader = null;
	public Method method = null;// Main(Context,String)
	public long fileEndTime = 0;// 加载时apk文件的修改时间
}
