/*
 * Browser descriptor built on myView: readParams adds the start address, the fit-to-size flag and
 * the page-loaded event plugin name of a "_浏览器" line. myWebView reads them.
 */
package com.zaldetec.UI;

public class myWeb extends myView {
	public String url;            //加载URL
	public boolean bespread=false; //大小铺满
	public String loadEvent;      //页面加载完成事件
	
	@Override
	public void readParams(String params,int FormID){
		super.readParams(params,FormID);
		
		url = readParam(params,myUI.proex_web_load_url); //加载URL
		if(readParam(params,myUI.proex_web_bespread).equals("1")){ bespread = true; } //大小铺满
		loadEvent = readParam(params,myUI.event_web_html_load); //页面加载完成事件
	}
}
