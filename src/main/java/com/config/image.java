/*
 * One image-search record read by configImage.readImgParams: the image, the search area, the
 * similarity, the colour filter, the click after a find and its timing. Numeric text stays text
 * as the record holds it.
 */
package com.config;

public class image {
	public String path = "";
	public String type = "";//查找方式
	public String zhaoSeNum = "";//找色个数
	public String x = "";
	public String y = "";
	public String width = "";
	public String height = "";
	public String pro = "";//相似度
	public boolean lvse = false;//保留色
	public int r = 0;
	public int g = 0;
	public int b = 0;
	public int colorNum = 0;//统计个数
	public String colorAll = "";//滤色组
	public String dx = "";//点击偏移
	public String dy = "";
	public boolean click = false;//寻图后点击
	public String save = "";//保存到的变量
	public int level = 0;//图片优先级
	public int sleep = 0;//点击停顿时长
	public String clickType = "";
	public int fx = 0;//查找方向
	public boolean noback = false;
	public String duodianzhaose = "";//多点找色
}
