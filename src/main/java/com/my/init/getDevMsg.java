/*
 * Collects device details from android.os.Build, the Ones screen fields and the Util memory and
 * MAC helpers. It returns them either as a five-slot array or as a multi-line report with CRLF
 * line breaks, and it also answers questions about the CPU. getArchType checks three sources in
 * turn: the 64-bit ABI list system property, then the first line of /proc/cpuinfo, then the ELF
 * class byte of libc.so in the 32-bit and 64-bit library folders. If none of them shows 64-bit, it
 * falls back to "32". System properties are read through reflection, and any failure there yields
 * the caller's default.
 */
package com.my.init;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.Mimevex.Ones;
import com.zaldetec.Util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Locale;

public class getDevMsg {
	private static final String PROC_CPU_INFO_PATH         = "/proc/cpuinfo";
	private static final String SYSTEM_LIB_C_PATH          = "/system/lib/libc.so";
	private static final String SYSTEM_LIB_C_PATH_64       = "/system/lib64/libc.so";
	
	/**
	 * In the 16 ELF identification bytes, index EI_CLASS holds the file class, and the value
	 * ELFCLASS64 marks a 64-bit object; isLibc64 compares the two.
	 */
	private static final int ELFCLASS64                    = 2;
	private static final int EI_CLASS                      = 4;
	
	/**
	 * getArchType returns one of these two strings, so callers compare against these constants
	 * rather than parsing a number.
	 */
	public static final String CPU_ARCHITECTURE_TYPE_64    = "64";
	public static final String CPU_ARCHITECTURE_TYPE_32    = "32";
	
	/** Key of 64bit property in getprop command */
	private static final String CPU_ARCHITECTURE_KEY_64 = "ro.product.cpu.abilist64";
	
	/**
	 * Nothing in this class sets this flag, so every diagnostic println guarded by it is skipped
	 * unless the value is changed here.
	 */
	private static boolean LOGENABLE = false;
	
	
	
	/**
	 * 读取设备信息,并写入到数组当中
	 * @return
	 */
	public static String [] readDevMsg(){
		// The slot order is brand, model, release, device resolution as "WxH", then MAC; callers
		// depend on the MAC being at index 4.
		String[] str = { Build.BRAND, Build.MODEL, Build.VERSION.RELEASE
				,Ones.devWidth+"x"+Ones.devHeight
				,Util.getMac()
				};
		// TextUtils.isEmpty is true for both null and "", so a missing MAC is replaced by a fixed
		// marker and slot 4 never holds an empty value.
		if(TextUtils.isEmpty(Util.getMac())){
			str[4] = "moniqi";
		}
		
		return str;
	}
	
	
	/**
	 * 读取设备所有信息
	 * @return
	 */
	public static String readDevMsgs(){
		// Each entry is appended as "label:value" plus CRLF, except the final CPU ABI line, which
		// has no trailing break; the memory figures are divided by 1000 before the MB suffix is
		// added.
		String msg = "";
		
		//手机品牌
		msg += "手机品牌:"+Build.BRAND + "\r\n";
		
		//手机型号
		msg += "手机型号:"+Build.MODEL + "\r\n";
		
		//安卓版本
		msg += "安卓版本:"+Build.VERSION.RELEASE + "\r\n";
		
		//屏幕分辨率
		msg += "屏幕分辨率:"+Ones.screenWidth + "x" + Ones.screenHeight+ "\r\n";
		
		//设备分辨率
		msg += "设备分辨率:"+Ones.devWidth + "x" + Ones.devHeight+"-"+Ones.screenPPI+ "\r\n";
		
		//MAC码
		msg += "MAC码:"+Util.getMac() + "\r\n";
		
		//SDK
		msg += "SDK:"+Build.VERSION.SDK + "\r\n";
		
		//MANUFACTURER
		msg += "MANUFACTURER:"+Build.MANUFACTURER + "\r\n";
		
		//内存总大小
		msg += "内存总大小:"+Util.getTotalMemory()/1000+"MB\r\n";
		
		//可用内存大小
		msg += "可用内存大小:"+Util.getAvailMemory()/1000+"MB\r\n";
		
		// If /proc/cpuinfo cannot be read, getCpuInfo returns two empty strings, so the model and
		// frequency lines still print, just with empty values.
		String[] cpu = getCpuInfo();
		
		//cpu型号
		msg += "cpu型号:"+cpu[0]+"\r\n";
		
		//cpu频率
		msg += "cpu频率:"+cpu[1]+"\r\n";
		
		//cpuAPI
		msg += "cpuAPI："+Build.CPU_ABI;
		
		return msg;
	}
	
	/**
	 * 获取当前时间戳,用作文件名
	 * @return
	 */
	public static String getDateFileName(){
        // getTime gives milliseconds since the epoch, so two calls within the same millisecond
        // produce the same name.
        Date date = new Date();
        return date.getTime()+"";
    }
	
/********************手机号码**************************/	
	/**
	 * 获取手机号
	 * @return
	 */
	private static String getNativePhoneNumber() {
        // Ones.context must already be set, or this lookup cannot reach the telephony service.
        TelephonyManager telephonyManager = (TelephonyManager) Ones.context.getSystemService(Context.TELEPHONY_SERVICE);
        String nativePhoneNumber  = null;
        nativePhoneNumber    = telephonyManager.getLine1Number();
        return nativePhoneNumber;
    }
	
/********************CPU详细信息***********************/
	
	
	/** 
     * 读取CPU信息: 型号和频率
     */  
    private static String[] getCpuInfo() {  
    	// Both slots start empty and are only appended to, so an IOException partway through
    	// leaves whatever was gathered so far, or empty strings.
    	String[] str = {"",""};
    	 
        String path = "/proc/cpuinfo";  
        FileReader fr;
		try {
			fr = new FileReader(path);
			 BufferedReader localBufferedReader = new BufferedReader(fr, 8192);  
		     //cpu型号
		     String many = localBufferedReader.readLine();  
		     // The first line is split on runs of whitespace and tokens from index 2 on are joined
		     // with a trailing space; for "Processor : ARMv7 rev 1" the result is "ARMv7 rev 1 ".
		     String[] s = many.split("\\s+");
		     for(int i = 2;i<s.length;i++){
		    	 str[0] = str[0] + s[i] + " ";
		     }
		     
		     //cpu频率
		     many = localBufferedReader.readLine();
		     // Only the third token of the second line is kept; for "BogoMIPS : 38.40" the
		     // frequency slot becomes "38.40".
		     s = many.split("\\s+");
		     str[1] = str[1] + s[2];
		     
		     localBufferedReader.close();
		     
		} catch (IOException e) {/*读取异常则直接无视*/}
       
        return str;  
    }  
    
    
    
    /**
     * 判断CPU是否是x86架构
     * @return 
     */
    public static boolean checkIfCPUx86(){
    	// The default "arm" is returned when the property is unset or reflection fails, so the
    	// answer is false then; contains also matches values such as "x86_64".
    	String CPUxxx = "arm";
		CPUxxx = getSystemProperty("ro.product.cpu.abi",CPUxxx);
		if(CPUxxx.contains("x86")){
		    return true;
		}else{
		    return false;
		}
	}
    

    /**
     * Get architecture type of cpu, 32bit or 64bit
     * 
     * @param mContext
     *            context
     * @return architecture type of cpu: 32bit or 64bit
     */
    public static String getArchType(Context mContext) {
        String archType = "";
        // Any non-empty abilist64 value counts as 64-bit, whatever ABIs it lists.
        archType = getSystemProperty(CPU_ARCHITECTURE_KEY_64, "");
        if (archType.length() > 0) {
            if (LOGENABLE) {
                System.out.println("###############getSystemProperty---CPU arch is 64bit");
            }
            return CPU_ARCHITECTURE_TYPE_64;
        }
        
        /* Check value in the /proc/cpuinfo file */
        if (isCPUInfo64()) {
            return CPU_ARCHITECTURE_TYPE_64;
        }
        // The libc header check only runs when the first cpuinfo line lacked "arch64" or could not
        // be read.
        if (isLibc64()) {
            return CPU_ARCHITECTURE_TYPE_64;
        }
        
        if (LOGENABLE) {
            System.out.println("###############getArchType()---return cpu DEFAULT 32bit!");
        }
        /* Last check, default is arm 32bit */
        return CPU_ARCHITECTURE_TYPE_32;
    }
    
    /**
     * Read a value from the system properties
     * 
     * @return string value of key in the property of system
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            // SystemProperties is not part of the public SDK, so its static get(key, default) is
            // looked up by name; the receiver passed to invoke is ignored for a static method.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(clazz, key, defaultValue));
        } catch (Exception e) {
            if (LOGENABLE) {
                System.out.println("getSystemProperty---key = " + key + ", error = " + e.getMessage());
            }
        }
        if (LOGENABLE) {
            System.out.println("getSystemProperty---" + key + " = " + value);
        }
        return value;
    }
    
    /**
     * Check if cpu arch is 64bit by using proc file system info
     * 
     * @return true: arch is 64bit, false: arch is 32bit
     */
    private static boolean isCPUInfo64() {
        // Only the first line is examined; lowercasing with Locale.US lets "AArch64" match
        // "arch64", while a missing, empty or unreadable first line ends in false.
        File fileCpuInfo = new File(PROC_CPU_INFO_PATH);
        if (fileCpuInfo.exists()) {
            InputStream stream = null;
            BufferedReader buffer = null;
            try {
                stream = new FileInputStream(fileCpuInfo);
                buffer = new BufferedReader(new InputStreamReader(stream), 512);
                String line = buffer.readLine();
                if (line != null && line.length() > 0) {
                    if (line.toLowerCase(Locale.US).contains("arch64")) {
                        if (LOGENABLE) {
                            System.out.println("###############isCPUInfo64()---/proc/cpuinfo contains is arch64");
                        }
                        return true;
                    } else {
                        if (LOGENABLE) {
                            System.out.println("###############isCPUInfo64()---/proc/cpuinfo is not arch64");
                        }
                        return false;
                    }
                }
            } catch (Throwable e) {
                if (LOGENABLE) {
                    System.out.println("###############isCPUInfo64()---read /proc/cpuinfo error = " + e.toString());
                }
            } finally {
                // The finally block runs even after the early returns above, closing the reader
                // before the underlying stream.
                if (buffer != null) {
                    try {
                        buffer.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * 判断libc文件是否为64位
     * 
     * @return true:64位文件; false:32位文件
     */
    private static boolean isLibc64() {
        File fileLibc = new File(SYSTEM_LIB_C_PATH);
        File fileLibc64 = new File(SYSTEM_LIB_C_PATH_64);
        
        // /system/lib is checked before /system/lib64, and either file with a 64-bit class byte
        // gives true; a missing file or a short header moves on to the next check.
        if (fileLibc.exists()) {
            byte[] e_indentArray = readELFHeadrIndentArray(fileLibc);
            if (e_indentArray != null && e_indentArray[EI_CLASS] == ELFCLASS64) {
                if (LOGENABLE) {
                    System.out.println("###############isLibc64()---/system/lib/libc.so is 64bit");
                }
                return true;
            }
        }
        if (fileLibc64.exists()) {
            byte[] e_indentArray64 = readELFHeadrIndentArray(fileLibc64);
            if (e_indentArray64 != null && e_indentArray64[EI_CLASS] == ELFCLASS64) {
                if (LOGENABLE) {
                    System.out.println("###############isLibc64()---/system/lib64/libc.so is 64bit");
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * read headr indent array from e_indent file
     * 
     * @param libFile
     *            e_indent file
     * @return elf headr indent array
     */
    private static byte[] readELFHeadrIndentArray(File libFile) {
        if (libFile == null || !libFile.exists()) {
            return null;
        }
        InputStream fis = null;
        try {
            fis = new FileInputStream(libFile);
            // A single read must fill all 16 identification bytes; a shorter read returns null,
            // which is why callers check for null before indexing EI_CLASS.
            byte[] e_indent = new byte[16]; // size is 16
            int readResult = fis.read(e_indent, 0, 16);
            if (readResult != 16) {
                if (LOGENABLE) {
                    System.out.println("readELFHeadrIndentArray---Error: e_indent lenght should be 16, but actual is "
                            + readResult);
                }
                return null;
            }
            return e_indent;
        } catch (Throwable e) {
            if (LOGENABLE) {
                System.out.println("readELFHeadrIndentArray---Error:" + e.toString());
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
		
	
}
