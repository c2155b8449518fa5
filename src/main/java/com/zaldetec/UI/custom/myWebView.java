/*
 * WebView of the script UI. loadWeb shows an address or an HTML text; LuaCallJs calls a page
 * function for the script and posts its answer to FloatingShow's string return slot, which
 * CCallUI/myMainUI poll. A finished page runs the browser's "_页面加载完成事件" plugin.
 */
package com.zaldetec.UI.custom;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldetec.Floating.FloatingShow;
import com.zaldetec.UI.myEventRun;
import com.zaldetec.UI.myWeb;

import org.json.JSONArray;
import org.json.JSONObject;

public class myWebView extends WebView {
	private myWeb mWeb;
	
	public myWebView(Context context,myWeb web) {
		super(context);
		mWeb=web;
		getSettings().setJavaScriptEnabled(true);
		if(web.bespread){//大小铺满
			getSettings().setUseWideViewPort(true);
			getSettings().setLoadWithOverviewMode(true);
		}
		setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(mWeb.loadEvent.length()>0){ myEventRun.run(mWeb.loadEvent, mWeb.id); }
			}
		});
	}
	
	//载入网址或html内容
	public void loadWeb(String url){
		if(url==null||url.length()==0) return;
		if(url.trim().startsWith("<")){//html内容
			loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
		}else if(url.indexOf("://")!=-1||url.startsWith("about:")||url.startsWith("javascript:")){
			loadUrl(url);
		}else{
			loadUrl("http://"+url);
		}
	}
	
	//脚本调用网页js函数: 结果(字符串)写回CCallUI返回值, time由调用方等待
	public void LuaCallJs(String funName,String funParam,int time){
		String js=funName+"("+JSONObject.quote(funParam==null?"":funParam)+")";
		evaluateJavascript(js, new ValueCallback<String>(){
			@Override
			public void onReceiveValue(String value) {
				FloatingShow.setCCallUIReturn_string(jsValue(value));
			}
		});
	}
	
	//js返回的是JSON值: 字符串去掉引号, null/undefined为空
	private static String jsValue(String value){
		if(value==null||value.equals("null")) return "";
		if(value.startsWith("\"")){
			try{
				return new JSONArray("["+value+"]").getString(0);
			}catch(Exception e){ e.printStackTrace(); }
		}
		return value;
	}
}
