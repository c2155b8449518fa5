/*
 * Completes login by handing the nickname and icon to initUser, then moves the network work onto a
 * background thread. That thread registers the user with the script admin. It then fetches the use
 * end date, the peas count and maximum, and the packaging card title, storing them through
 * login_save and initUser.
 */
package com.my.init;

import com.Mimevex.Ones;
import com.my.login.login_save;
import com.zaldetec.Util.Util;
import com.zaldetec.kaifaban.guagua.guagua;

public class userLogin{
	
	public static void login(){
		String nickname = Util.getLoginNickName();
		String ico = Util.getLoginUserIco();

		// Login counts as successful when either value differs from "0"; if both are "0", nothing
		// starts.
		if(!nickname.equals("0") || !ico.equals("0")){
			initUser.loginSucceed(ico,nickname);
			thread_reg td = new thread_reg(Util.getLoginAccount(),login_save.getPhoneNum(Ones.context));             
			Thread th = new Thread(td);                      
			th.start();   
		}
		

	}

	public static void register(){
		// Starts the same background work without the login check or loginSucceed.
		thread_reg td = new thread_reg(Util.getLoginAccount(),login_save.getPhoneNum(Ones.context));             
		Thread th = new Thread(td);                      
		th.start();

	}

	/**
	 * Instances are passed as the Runnable of a new Thread rather than being started directly.
	 */
	private static final class thread_reg extends Thread {
		private String mLoginUserName="";
		private String mLoginUserPhone="";
		thread_reg(String user,String userPhone){
			mLoginUserName=user;
			mLoginUserPhone=userPhone;

		}

		public void run() {
			guagua wlgl = new guagua();
			String card="";
			
			//获取脚本管理员
			String guaguakf = Util.getScriptAdmin(Ones.gcName); 
			// Registration needs a non-empty admin. A missing phone or Util.getMac() value is sent
			// as the string "null", and card always is, since it starts empty.
			if(guaguakf != null && !guaguakf.equals("")){ 
				//注册刮刮用户 
				String mphone = mLoginUserPhone; 
				if(mphone == null || mphone.equals("")){ 
					mphone = "null"; 
				}
				if(card.equals("")){ 
					card = "null"; 
				}
				String imei=Util.getMac(); 
				if(imei == null || imei.equals("")){ 
					imei="null"; 
				}
		
				wlgl.regGuaGuaUserName(guaguakf,Ones.gcName,imei,mLoginUserName,mphone,card);
			}
			
			//获取刮刮用户使用期限 
			String date = wlgl.getGuaGuaUseEndDate(guaguakf,Ones.gcName,mLoginUserName); 
			
			//获取用户银豆数量 
			
			String mAccount_PointsString = wlgl.getPeasNum(login_save.getID(Ones.context)); 
			// The reply has the form "peas=max": "120=500" stores 120 and 500, and non-numeric
			// parts store nothing.
			if(mAccount_PointsString.indexOf("=") != -1){
				String peas = mAccount_PointsString.substring(0,mAccount_PointsString.indexOf("=")); 
				String max = mAccount_PointsString.substring(mAccount_PointsString.indexOf("=")+1); 
				//如果查询到豆子数量为数值类型的话
				if(Util.isAllNum(peas) && Util.isAllNum(max)){ 
					login_save.setPeasNum(Ones.context,peas); 
					login_save.setPeasMax(Ones.context,max); 

				}
			}
			
			//获取封装卡标题
			String account=Util.getLoginUserID();
			// Assigned before setScriptEndDate, which runs last.
			initUser.mAgentCard=wlgl.getPackagingCardTitle(account,guaguakf,Ones.gcName);
			System.out.println("--------:mAgentCard=" + initUser.mAgentCard);
			
			//设置脚本使用期限 
			initUser.setScriptEndDate(date);
		}
	}

}
