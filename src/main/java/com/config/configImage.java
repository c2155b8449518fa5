/*
 * Stores per-image search settings as one text line per image in a config file. Each line is a run
 * of key:value┊ pairs ending in "@", lines are separated by \r\n, and a line is matched by its _路径
 * value. SetParam and readParam build and parse a single line, readImageParams finds the line for
 * one image, and writeImageParams rewrites the whole file, either replacing that line or appending
 * it. The update methods all follow one sequence: read the existing line (or start one holding
 * only the path), strip the trailing "@", set keys with SetParam, then write the line back with
 * "@" re-added. readImgParams turns a line into an image object, and createZhaoSeTest writes a
 * separate test script file.
 */
package com.config;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.zaldetec.Util.Util;

public class configImage 
{
	// 分隔符,对应code:ini读取中间的内容
	public static final String  fengefu    = ":";
	// 结束符,对应code:ini读取结束的标识
	public static final String  endfu      = "┊";
	
	/**
	 * Every key starts with "_" and is stored as key+fengefu before its value, so a pair looks
	 * like _宽:20┊. Some constants here, such as key_yes, key_no, key_save_var and the click-timing
	 * keys, are also written or compared as values, not only as keys.
	 */
	public static final String key_path            = "_路径";    
	public static final String key_x               = "_起点X"; 
	public static final String key_y               = "_起点Y";      
	public static final String key_width           = "_宽";        
	public static final String key_height          = "_高";   
	public static final String key_pro             = "_匹配值";
	public static final String key_zhaose_num      = "_色素个数";
	public static final String key_show            = "_显示";
	public static final String key_var_name        = "_变量名称";
	public static final String key_xuntu_putong    = "_普通寻图";
	public static final String key_xuntu_zhaose    = "_找色";
	public static final String key_xuntu_duozu     = "_多组寻图";
	public static final String key_xuntu_lvse      = "_滤色寻图";
	public static final String key_xuntu_duozu_lvse= "_多组滤色寻图";
	public static final String key_save_type       = "_记录";
	public static final String key_save_var        = "_保存到变量";
	public static final String key_no              = "_NO";
	public static final String key_yes             = "_YES";
	public static final String key_lvse_zdy        = "_自定义滤色"; // 是否自定义滤色
	public static final String key_xuntu_type      = "_寻图方式";
	public static final String key_rgb_all         = "_颜色组";
	public static final String key_rgb_num         = "_颜色个数";
	public static final String key_img_level       = "_寻图优先级";
	public static final String key_r               = "_rgb_r";
	public static final String key_g               = "_rgb_g";
	public static final String key_b               = "_rgb_b";
	public static final String key_dianji          = "_寻图后点击";
	public static final String key_x_px            = "_X位置偏移";
	public static final String key_y_px            = "_Y位置偏移";
	public static final String key_click_sleep     = "_点击后停顿";
	public static final String key_sleep_click     = "_停顿后点击";
	public static final String key_down_sleep_up   = "_按下停顿弹起";
	public static final String key_down_no_up      = "_按下不弹起";
	public static final String key_steps_type      = "_步骤类型";
	public static final String key_steps_xuntu     = "_寻图";
	public static final String key_lvse_noback     = "_透明背景"; // 是否透明背景
	public static final String key_lvse_duodian    = "_多点找色"; // 多点找色数据
	public static final String key_find_fx         = "_查找方向"; // 查找方向
	public static final String key_blse            = "_保留色"; 
	public static final String key_touch_type      = "_触摸类型"; 
	public static final String key_touch_click     = "_单击"; 
	
	
	/**
	 * Resolved against Ones.scriptRootPath in createZhaoSeTest, which overwrites this file on
	 * every call.
	 */
	public static final String test_path           = "/工程文件/Android测试寻图.cj";
	
	/**
	 * 添加图片的配置文件
	 * @param configFilePath
	 * @param imgPath
	 */
	public static void addImgParams(String configFilePath, String imgPath, int x, int y, int w, int h)
	{
		// The record is built from scratch and writeImageParams swaps it in whole, so any other
		// keys already stored for imgPath (priority, colours, offsets) are dropped. The update
		// methods below keep them instead.
		String configStr = "";
		
		configStr = configImage.SetParam(configStr, key_path, imgPath);
		configStr = configImage.SetParam(configStr, key_x, x+"");
		configStr = configImage.SetParam(configStr, key_y, y+"");
		configStr = configImage.SetParam(configStr, key_width, w+"");
		configStr = configImage.SetParam(configStr, key_height, h+"");
		configStr = configImage.SetParam(configStr, key_pro, "85");
		
		// The "@" marks the end of the record. The update methods strip it before editing and add
		// it again before writing.
		configImage.writeImageParams(configFilePath, configStr+"@");
	}
	
	public static void addImgParams(String configFilePath, String imgPath, int x, int y, int w, int h, int dx, int dy)
	{
		String configStr = "";
		
		configStr = configImage.SetParam(configStr, key_path, imgPath);
		configStr = configImage.SetParam(configStr, key_x, x+"");
		configStr = configImage.SetParam(configStr, key_y, y+"");
		configStr = configImage.SetParam(configStr, key_width, w+"");
		configStr = configImage.SetParam(configStr, key_height, h+"");
		configStr = configImage.SetParam(configStr, key_pro, "85");
		// readImgParams reads the offsets only when _寻图后点击 equals key_yes, so this flag has to be
		// set for dx/dy to take effect.
		configStr = configImage.SetParam(configStr, key_dianji, key_yes);
		// x/y轴偏移
		configStr = configImage.SetParam(configStr, key_x_px, dx+"");
		configStr = configImage.SetParam(configStr, key_y_px, dy+"");
		
		configImage.writeImageParams(configFilePath, configStr+"@");
	}
	
	/**
	 * 对路径图片的位置信息检查与替换操作
	 * @param configFilePath
	 * @param imgPath
	 */
	public static void updateImgParams(String configFilePath, String imgPath, int x, int y, int w, int h,int pro)
	{
		// 获取现有图片配置
		String configStr = readImageParams(configFilePath, imgPath);
		// An empty result means the file has no line for imgPath. The new line then starts with
		// the path key, so that writeImageParams can match it later.
		if(configStr == null || configStr.equals("")){
			configStr = "";
			configStr = configImage.SetParam(configStr, key_path, imgPath);
		}else if(configStr.endsWith("@")){
			// 删除行尾的标识
			configStr = configStr.substring(0, configStr.length()-1);
		}
		
		// SetParam replaces existing values in place and appends missing keys, so every key not
		// named here survives the update.
		configStr = SetParam(configStr, key_x, x+"");
		configStr = SetParam(configStr, key_y, y+"");
		configStr = SetParam(configStr, key_width, w+"");
		configStr = SetParam(configStr, key_height, h+"");
		configStr = configImage.SetParam(configStr, key_pro, pro+"");
		
		// 保存数据
		configImage.writeImageParams(configFilePath, configStr+"@");
	}
	
	/**
	 * 读取图片配置文件路径
	 * @param path
	 */
	public static String getConfigPath(String path)
	{
		// Default shared config file. It is used whenever the path has no /图片/ segment or no
		// config file exists beside that folder.
		String configFilePath = Ones.sdFilePath+"/工程文件/用户配置/截图/图片配置文件.pz";
		
		// 获取指定路径下配置文件
		String no = "/图片/";
		// For example, /a/proj/图片/x.png becomes /a/proj/图片/图片配置文件.pz, and that file is used only
		// if it exists.
		int ind = path.indexOf(no);
		if(-1 != ind){
			// 包含字符
			String newconfigPath = path.substring(0, ind+no.length()) + "图片配置文件.pz";
			
			// 判断配置文件是否存在
			if(MyFileHoop.isExists(newconfigPath))
				configFilePath = newconfigPath;
		}
		
		return configFilePath;
	}
	
	
	/**
	 * 读取基于脚本路径的图片路径
	 * @param path
	 * @return
	 */
	public static String getImgPath(String path)
	{
		// 相对路径
		String lx = path.substring(com.Mimevex.Ones.scriptRootPath.length());
		
		// 获取指定路径下配置文件
		String no = "/图片/";
		int ind = path.indexOf(no);
		if(-1 != ind){
			// 包含字符
			String newconfigPath = path.substring(0, ind+no.length()) + "图片配置文件.pz";
			
			// 判断配置文件是否存在,保留开头的 /
			if(MyFileHoop.isExists(newconfigPath))
				lx = path.substring("/图片".length()+ind);
		}
		
		return lx;
	}
	
	
	/**
	 * 设置滤色图的数据集
	 * @param configFilePath
	 */
	public static void updateImgLvSeParams(String configFilePath, String imgPath, String lvSeStr, int zs, int r, int g, int b)
	{
		// 获取现有图片配置
		String configStr = readImageParams(configFilePath, imgPath);
		if(configStr == null || configStr.equals("")){
			configStr = "";
			configStr = configImage.SetParam(configStr, key_path, imgPath);
		}else if(configStr.endsWith("@")){
			// 删除行尾的标识
			configStr = configStr.substring(0, configStr.length()-1);
		}
		
		// 滤色范围颜色
		configStr = SetParam(configStr, key_blse, key_yes);
		configStr = SetParam(configStr, key_r, r+"");
		configStr = SetParam(configStr, key_g, g+"");
		configStr = SetParam(configStr, key_b, b+"");
		// 颜色个数
		configStr = SetParam(configStr, key_rgb_num, zs+"");
		// 颜色组
		configStr = SetParam(configStr, key_rgb_all, lvSeStr);
		// 自定义滤色
		configStr = configImage.SetParam(configStr, key_lvse_zdy, key_yes);
		
		// 保存数据
		configImage.writeImageParams(configFilePath, configStr+"@");
	}
	
	
	/**
	 * 设置多点找色的数据集
	 * @param configFilePath
	 */
	public static void updateImgZhaoSeParams(String configFilePath, String imgPath, String recordStr)
	{
		// 获取现有图片配置
		String configStr = readImageParams(configFilePath, imgPath);
		if(configStr == null || configStr.equals("")){
			configStr = "";
			configStr = configImage.SetParam(configStr, key_path, imgPath);
		}else if(configStr.endsWith("@")){
			// 删除行尾的标识
			configStr = configStr.substring(0, configStr.length()-1);
		}
		
		// 对原有保留色进行操作
		if(recordStr.equals("") && readParam(configStr, key_rgb_all).equals("")){
			// 删除保留色
			configStr = SetParam(configStr, key_blse, key_no);
		}else{
			configStr = SetParam(configStr, key_blse, key_yes);
		}
		
		// 多点找色
		configStr = SetParam(configStr, key_lvse_duodian, recordStr);
		// 自定义滤色
		configStr = configImage.SetParam(configStr, key_lvse_zdy, key_yes);
		
		// 保存数据
		configImage.writeImageParams(configFilePath, configStr+"@");
	}
	
	/**
	 * 设置透明背景的数据集
	 * @param configFilePath
	 */
	public static void updateImgLvSeParams(String configFilePath, String imgPath, boolean isNoBack)
	{
		// 获取现有图片配置
		String configStr = readImageParams(configFilePath, imgPath);
		if(configStr == null || configStr.equals("")){
			configStr = "";
			configStr = configImage.SetParam(configStr, key_path, imgPath);
		}else if(configStr.endsWith("@")){
			// 删除行尾的标识
			configStr = configStr.substring(0, configStr.length()-1);
		}
		
		// 透明背景
		if(isNoBack){
			configStr = SetParam(configStr, key_lvse_noback, key_yes);
		}else{
			// Clearing writes an empty value rather than removing the key. readImgParams treats
			// anything other than _YES as no transparent background.
			configStr = SetParam(configStr, key_lvse_noback, "");
		}
		
		// 保存数据
		configImage.writeImageParams(configFilePath, configStr+"@");
	}
	
	/**
	 * 设置图片的优先级
	 * @param configFilePath
	 * @param imgPath
	 * @param lvl
	 */
	public static void setImageLevel(String configFilePath, String imgPath, int lvl)
	{
		// 获取现有图片配置
		String configStr = readImageParams(configFilePath, imgPath);
		if(configStr == null || configStr.equals("")){
			configStr = "";
			configStr = configImage.SetParam(configStr, key_path, imgPath);
		}else if(configStr.endsWith("@")){
			// 删除行尾的标识
			configStr = configStr.substring(0, configStr.length()-1);
		}
		
		// 寻图优先级
		configStr = SetParam(configStr, key_img_level, lvl+"");
		
		// 保存数据
		configImage.writeImageParams(configFilePath, configStr+"@");
	}
	
	/**
	 * Returns 1 when the record or its priority value is missing or when Util.isAllNum rejects it.
	 */
	public static int getImageLevel(String configFilePath, String imgPath)
	{
		String configStr = readImageParams(configFilePath, imgPath);
		
		String val = readParam(configStr, key_img_level);
		if(Util.isAllNum(val))
			return new Integer(val);
		else
			return 1;
	}
	
	/**
	 * 读取图片的配置文件
	 * @param configFilePath
	 * @param imgPath
	 * @return
	 */
	public static image readImgParams(String configFilePath, String imgPath)
	{
		String configStr = readImageParams(configFilePath, imgPath);
		return readImgParams(configStr);
	}
	
	/**
	 * 读取整个图片的参数set
	 * @param configStr
	 * @return
	 */
	public static image readImgParams(String configStr)
	{
		// readImageParams returns "" for a missing image, not null, so that case still yields an
		// image whose fields come from empty strings.
		if(configStr == null)
			return null;
		
		// 操作读取
		image imgPar = new image();
		
		imgPar.path = readParam(configStr, key_path);
		
		String cx = readParam(configStr, key_x);
		String cy = readParam(configStr, key_y);
		String cw = readParam(configStr, key_width);
		String ch = readParam(configStr, key_height);
		String cpro = readParam(configStr, key_pro);
		String cblse = readParam(configStr, key_blse);
		String cr = readParam(configStr, key_r);
		String cg = readParam(configStr, key_g);
		String cb = readParam(configStr, key_b);
		String cnum = readParam(configStr, key_rgb_num);
		String dj = readParam(configStr, key_dianji);
		String save = readParam(configStr, key_save_type);
		String type = readParam(configStr, key_xuntu_type);
		String level = readParam(configStr, key_img_level);
		String sleep1 = readParam(configStr, key_click_sleep);
		String sleep2 = readParam(configStr, key_sleep_click);
		String sleep3 = readParam(configStr, key_down_sleep_up);
		String sleep4 = readParam(configStr, key_down_no_up);
		String fx = readParam(configStr, key_find_fx);
		String noback = readParam(configStr, key_lvse_noback);
		
		// 查找方式(去掉开头的 _)
		if(type.length()>0)	{
			// Stored search types carry a leading "_" (for example _找色), so substring(1) leaves 找色
			// for the comparison below.
			imgPar.type = type.substring(1);
			// 取找色个数
			if(imgPar.type.equals("找色"))
				imgPar.zhaoSeNum = readParam(configStr, key_zhaose_num);
		}
		
		// 起始x,y,w,h
		if(cx.length()>0)	{
			imgPar.x = cx;
		}
		if(cy.length()>0)	{
			imgPar.y = cy;
		}
		if(cw.length()>0)	{
			imgPar.width = cw;
		}
		if(ch.length()>0)	{
			imgPar.height = ch;
		}
		
		// 取相似度
		if(cpro.length()>0)	{
			imgPar.pro = cpro;
		}
		
		// 保留色
		imgPar.lvse = false;
		// Only the exact value _YES counts. An empty or _NO value leaves lvse false.
		if(cblse.equals(key_yes)) imgPar.lvse = true;
		
		// 取保留色rgb
		if(cr.length()>0)	{
			// Any non-empty r, g, b or count value must be integer text, because new Integer
			// throws NumberFormatException otherwise.
			imgPar.r = new Integer(cr);
		}
		if(cg.length()>0)	{
			imgPar.g = new Integer(cg);
		}
		if(cb.length()>0)	{
			imgPar.b = new Integer(cb);
		}
		
		// 统计个数
		if(cnum.length()>0)	{
			imgPar.colorNum = new Integer(cnum);
		}	
		
		// 滤色组
		imgPar.colorAll = readParam(configStr, key_rgb_all);
		
		// 寻图后点击
		if(dj.equals(key_yes))	{
			String dx = readParam(configStr, key_x_px);
			String dy = readParam(configStr, key_y_px);
			// 寻图位置偏移
			if(dx.length()>0)	{
				imgPar.dx = dx;
			}
			if(dy.length()>0)	{
				imgPar.dy = dy;
			}
			// click is set only here, so a record without _寻图后点击:_YES keeps whatever default image
			// gives it, along with its offsets.
			imgPar.click = true;
		}
		
		// 如果有保存到的变量
		if(save.equals(key_save_var))	{
			String varName = readParam(configStr, key_var_name);
			// 取保存变量名
			imgPar.save = varName;
		}
		
		// 图片优先级
		if(Util.isAllNum(level)){
			imgPar.level = new Integer(level);
		}
		
		// 点击前后进行停顿的时长
		if(Util.isAllNum(sleep1)){
			imgPar.sleep = new Integer(sleep1);
			imgPar.clickType =key_click_sleep;
		}else if(Util.isAllNum(sleep2))	{
			imgPar.sleep = new Integer(sleep2);
			imgPar.clickType =key_sleep_click;
		}else if(Util.isAllNum(sleep3))	{
			imgPar.sleep =new Integer(sleep3);
			imgPar.clickType =key_down_sleep_up;
		}else if(Util.isAllNum(sleep4))	{
			imgPar.sleep =new Integer(sleep4);
			imgPar.clickType =key_down_no_up;
		}
		// 查找方向
		if(Util.isAllNum(fx)){
			imgPar.fx = new Integer(fx);
		}
		
		if(noback.equals(key_yes))
			imgPar.noback =true;
		
		// 取多点找色
		imgPar.duodianzhaose = readParam(configStr, key_lvse_duodian);
		return imgPar;
	}
	
	
	
	
	/**
	 * Builds a one-step colour-search script: one line of settings, then two tab-indented display
	 * steps for the success and failure branches. It is written with the false flag, overwriting
	 * the test file rather than appending.
	 */
	public static void createZhaoSeTest(String imgPath, String x, String y, String w, String h, String num, 
			int r, int g, int b, int lvSeNum, String zhaoSeStr, String saveRecord, int levelNum)
	{
		// 模拟测试存储文件
		String testFilePath = Ones.scriptRootPath + test_path;
		
		String readStr = "";
		//  找色
		// 显示
		readStr = SetParam(readStr, configImage.key_show, "找色("+imgPath+")");
		// 步骤类型
		readStr = SetParam(readStr, configImage.key_steps_type, "_寻图");
		// 寻图方式        _普通寻图|_找色|_多组寻图|_滤色寻图|_多组滤色寻图
		readStr = SetParam(readStr, configImage.key_xuntu_type, "_找色");
		// 图片路径
		readStr = SetParam(readStr, configImage.key_path, imgPath);
		// 起点x
		readStr = SetParam(readStr, configImage.key_x, x);
		// 起点y
		readStr = SetParam(readStr, configImage.key_y, y);
		// 宽
		readStr = SetParam(readStr, configImage.key_width, w);
		// 高
		readStr = SetParam(readStr, configImage.key_height, h);
		// r
		readStr = SetParam(readStr, configImage.key_r, r+"");
		// g
		readStr = SetParam(readStr, configImage.key_g, g+"");
		// b
		readStr = SetParam(readStr, configImage.key_b, b+"");
		// 色素个数
		readStr = SetParam(readStr, configImage.key_zhaose_num, num);
		// 颜色个数
		readStr = SetParam(readStr, configImage.key_rgb_num, lvSeNum+"");
		// 颜色组
		readStr = SetParam(readStr, configImage.key_rgb_all, zhaoSeStr);
		// 自定义滤色
		readStr = SetParam(readStr, configImage.key_lvse_zdy, configImage.key_yes);
		
		// 记录
		if(!saveRecord.equals("")){
			// Both keys go in together. readImgParams looks for _变量名称 only when _记录 equals _保存到变量.
			readStr = SetParam(readStr, configImage.key_save_type, "_保存到变量");
			readStr = SetParam(readStr, configImage.key_var_name, saveRecord);
		}
		// 寻图优先级
		readStr = SetParam(readStr, configImage.key_img_level, levelNum+"");
		
		// 正确标识用
		readStr += "\r\n\t" + SetParam("", configImage.key_show, "找色成功")+"\r\n";
		// 错误标识用
		readStr += "\t" + SetParam("", configImage.key_show, "找色失败")+"\r\n";
		
		// 写入文件
		MyFileHoop.writeFile(testFilePath, readStr, false);
	}
	
	
	/**
	 * 读取参数的value
	 * @param data
	 * @param key
	 * @return
	 */
	public static String readParam(String data, String key)
	{
		String content = "";
		
		String keytmp = key+fengefu;
		
		// The search includes the separator, so _宽 matches only _宽:, not another key that merely
		// begins with the same text. It finds the first occurrence only.
		int offset = data.indexOf(keytmp);
		// 不存在的key
		if(offset == -1){
			return content;
		}
		// The search starts after the key, so the value runs to the nearest ┊. For example, in
		// _高:40┊_匹配值:85┊ the value of _高 is 40. A value containing ┊ would be cut short there.
		int noff = data.indexOf(endfu, keytmp.length()+offset);
		// 不存在的结束符
		if(noff == -1){
			// 不再执行
			return content;
		}
		
		// 执行读取
		content = data.substring(keytmp.length()+offset, noff);
		
		return content;
	}
	
	/**
	 * 设置参数字符串
	 * 注意字符串尾部不得包含“┊”
	 * @param data
	 * @param key
	 * @param value
	 * @return
	 */
	public static String SetParam(String data, String key, String value)
	{
		String content;
		String keytmp = key+fengefu;
		// 判断当前句柄是否存在
		int ind = data.indexOf(keytmp);
		// With the key present, the old pair key:old is rebuilt from readParam and replaced by
		// key:new. The ┊ after it is untouched, so the record stays well formed, for example
		// _宽:10┊ becomes _宽:20┊.
		if(ind != -1)	{
			// 读取句柄中的值
			content = readParam(data, key);
			// 替换句柄中的数据
			keytmp = key+fengefu+content;
			content = key+fengefu+value;
			// 替换原数据
			content = data.replace(keytmp, content);
		}else{
			// 原数据
			content = data;
			// A new pair is appended after the existing text, so the record's order follows the
			// order in which keys were first set.
			content += key+fengefu+value+endfu;
		}
		
		return content;
	}
	
	/**
	 * 读取整个图片的参数string
	 * @param configFilePath
	 * @param imgPath
	 * @return
	 */
	public static String readImageParams(String configFilePath, String imgPath)
	{
		//读取配置文件
		String configStr = MyFileHoop.readFile(configFilePath);
		// 替换 \
		configStr = configStr.replace("\\", "/");
		// Backslashes in the file are turned into "/" before matching, so imgPath must use forward
		// slashes to match a line.
		String[] confSplit = configStr.split("\r\n");
		for(int i=0; i<confSplit.length; i++)
		{
			// 判断当前穿如至的路径是否相等
			if(readParam(confSplit[i], key_path).equals(imgPath)){
				// The first line with a matching path wins; it is returned with its trailing "@"
				// still attached.
				return confSplit[i];
			}
		}	
		return "";
	}
	
	/**
	 * @param configFilePath
	 * @param configStr 写入的内容
	 */
	public static void writeImageParams(String configFilePath, String configStr)
	{
		// 获取图片路径
		String imgPath = readParam(configStr, key_path);
		// 读取原有文件
		String confStr = MyFileHoop.readFile(configFilePath);
		// 替换 \
		confStr = confStr.replace("\\", "/");
		// Every line is copied back, including blank ones, and the normalised text is what gets
		// written. Any write therefore also turns all backslashes in the file into forward
		// slashes.
		String[] confSplit = confStr.split("\r\n");
		
		String writeStr = "";
		boolean isadd = true;
		for(int i=0; i<confSplit.length; i++)
		{
			// 判断当前穿如至的路径是否相等
			if(readParam(confSplit[i], key_path).equals(imgPath)){
				// 修改用
				writeStr += configStr + "\r\n";
				// Every line whose path matches is replaced by the new record, and the record is
				// appended at the end only when none matched.
				isadd = false;
			}else{
				// 原样写入
				writeStr += confSplit[i] + "\r\n";
			}
		}
		// 添加新的
		if(isadd)
			writeStr += configStr + "\r\n";

		// 写入文件
		MyFileHoop.writeFile(configFilePath, writeStr, false);
	}
	
	
	/**
	 * 读取整个图片的参数string
	 * @param configFilePath
	 * @param imgPath
	 * @return
	 */
	public static String readImageParams(String configFilePath, String imgPath, String key)
	{
		//读取配置文件
		String configStr = MyFileHoop.readFile(configFilePath);
		// 替换 \
		configStr = configStr.replace("\\", "/");
		String[] confSplit = configStr.split("\r\n");
		for(int i=0; i<confSplit.length; i++)
			// 判断当前穿如至的路径是否相等
			if(readParam(confSplit[i], configImage.key_path).equals(imgPath)){
				// Returns the value of key from the first matching line, or "" when either the
				// image or the key is absent.
				return readParam(confSplit[i], key);
			}
		return "";
	}
	
	/**
	 * 
	 * @param configFilePath
	 * @param imgPath
	 * @param key
	 * @param val 写入的内容
	 */
	public static void writeImageParams(String configFilePath, String imgPath, String key, String val)
	{
		// Single-key variant of the update sequence: create or load the line, strip "@", set one
		// key, and write it back.
		String imgParam = readImageParams(configFilePath, imgPath);
		if(imgParam.equals("")){
			// 直接新建
			imgParam = configImage.SetParam("", configImage.key_path, imgPath);
		}
		if(imgParam.endsWith("@")){
			imgParam = imgParam.substring(0, imgParam.length()-1);
		}
		
		// 写入新的key值
		imgParam = SetParam(imgParam, key, val);
		
		// 保存数据
		configImage.writeImageParams(configFilePath, imgParam + "@");
	}
	
	/**
	 * 删除图片配置文件的行
	 * @param configFilePath
	 * @param imgPath
	 */
	public static void delImageParams(String configFilePath, String imgPath)
	{
		//读取配置文件
		String confStr = MyFileHoop.readFile(configFilePath);
		// 替换 \
		confStr = confStr.replace("\\", "/");
		
		// Every line whose path equals imgPath is dropped, not only the first, and all other lines
		// are rewritten with \r\n.
		String[] confSplit = confStr.split("\r\n");
		
		String writeStr = "";
		for(int i=0; i<confSplit.length; i++)
		{
			// 判断当前穿如至的路径是否相等，如果为path则不写入
			if(readParam(confSplit[i], key_path).equals(imgPath)){
			}else{
				// 原样写入
				writeStr += confSplit[i] + "\r\n";
			}
		}
		
		// 写入文件
		MyFileHoop.writeFile(configFilePath, writeStr, false);
	}
	
}
