/*
 * Runs the user panel of Ones.activity. initView wires its click listeners once, and after that
 * msgHandler redraws the panel: arg1 1 draws the logged-in state, 2 draws the logged-out state and
 * 3 fills in account details. loginSucceed, setScriptEndDate and quitLogin only store static
 * fields and post messages, so all view work happens on the handler's thread. startPay checks the
 * developer, script and login data, fills PaySelectActivity's static fields, and then starts a
 * worker thread that fetches fee data through guagua and asks Ones.msgHandler to open payment.
 * cardPayClick shows a popup for a 16-character activation code, redeems the code on a worker
 * thread and reports the result through its own handler.
 */
package com.my.init;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.my.activityLayout.ShowPopupLayout;
import com.my.file.MyFileHoop;
import com.my.login.login_save;
import com.my.login.my_login_msg;
import com.my.login.my_login_user;
import com.my.modify.user_modifyphone;
import com.my.modify.user_phone;
import com.my.modify.user_qq;
import com.my.popuplayout.layout_corner;
import com.my.register.my_register_user;
import com.my.tool.log.Log;
import com.umeng.analytics.MobclickAgent;
import com.zaldetec.Util.Util;
import com.zaldetec.child.PaySelectActivity;
import com.zaldetec.child.R;
import com.zaldetec.child.pay_peas;
import com.zaldetec.kaifaban.guagua.guagua;

import org.json.JSONArray;
import org.json.JSONException;

public class initUser
{
	/**
	 * Set by loginSucceed and shown as the user name when the arg1 1 branch runs.
	 */
	static public String mLoginName = "";
	/**
	 * The arg1 1 branch only compares this with "0": "0" shows the default drawable, and any other
	 * value loads portrait.jpg from the external cache directory.
	 */
	static public String mIcoUrl = "";
	/**
	 * Any text containing "小时" is shown as is, or with a prefix when no phone is bound; other text
	 * has spaces turned into line breaks. Thread_Open_Pay also compares it with "免费" when the fee
	 * lookup fails.
	 */
	static public String mScriptEndDate = "";
	/**
	 * A length over 10 counts as holding cards, and the count shown is the JSON array length.
	 */
	static public String mAgentCard = "";		//共拥有的卡密 [字符串json数组]
	/**
	 * Uses the no-argument Handler, which binds to the looper of the thread that first initializes
	 * this class. Messages whose arg1 is not 1, 2 or 3 are ignored.
	 */
	public final static Handler msgHandler = new Handler()
	{
		@SuppressLint("InflateParams")
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg)
		{
			// The logged-in branch. Details show placeholder text until an arg1 3 message replaces
			// it.
			if(msg.arg1 == 1)
			{
				LinearLayout userView = (LinearLayout) Ones.activity.findViewById(R.id.my_user);
				if(!mIcoUrl.equals("0"))
				{
					ImageView ico = (ImageView)userView.findViewById(R.id.ico1);
					String str = Ones.activity.getExternalCacheDir()+"/portrait.jpg";
					// decodeFile returns null when the file is missing or cannot be decoded, and
					// then the avatar is left empty rather than showing the default image.
					Bitmap bm = BitmapFactory.decodeFile(str);
					ico.setImageBitmap(bm);
				}else
				{
					ImageView ico = (ImageView)userView.findViewById(R.id.ico1);
					ico.setImageResource(R.drawable.my_headportrait);
				}
				TextView user = (TextView)userView.findViewById(R.id.userName);
				user.setText(mLoginName);
				// The name opens the login-info screen or the login screen, chosen by Ones.isLogin
				// at click time.
				user.setOnClickListener(new icoClick());
				TextView reg = (TextView)userView.findViewById(R.id.register);
				TextView login = (TextView)userView.findViewById(R.id.login);
				// The register view now acts as logout, because regClick calls quitLogin while
				// Ones.isLogin is true.
				reg.setText("退出登录");
				login.setVisibility(View.GONE);
				LinearLayout mixLayout = (LinearLayout) userView.findViewById(R.id.my_user_msg);
				TextView tv_phone = (TextView)userView.findViewById(R.id.my_phone_val);
				TextView tv_date = (TextView)userView.findViewById(R.id.my_script_end_val);
				TextView tv_qq = (TextView)userView.findViewById(R.id.my_qq_val);
				TextView tv_peas = (TextView)userView.findViewById(R.id.my_peas_val);
				TextView tv_card = (TextView)userView.findViewById(R.id.my_card_val);
				tv_phone.setText("获取中...");
				tv_date.setText("获取中...");
				tv_qq.setText("获取中...");
				tv_peas.setText("获取中...");
				tv_card.setText("获取中...");
				mixLayout.setVisibility(View.VISIBLE);
			}else if(msg.arg1 == 2)
			{
				LinearLayout userView = (LinearLayout) Ones.activity.findViewById(R.id.my_user);
				ImageView ico = (ImageView)userView.findViewById(R.id.ico1);
				ico.setImageResource(R.drawable.my_headportrait);
				TextView user = (TextView)userView.findViewById(R.id.userName);
				user.setText("未登录");
				TextView reg = (TextView)userView.findViewById(R.id.register);
				TextView login = (TextView)userView.findViewById(R.id.login);
				reg.setText("注册");
				login.setVisibility(View.VISIBLE);
				
				SharedPreferences preference = userView.getContext().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
				
				MobclickAgent.onProfileSignOff();		//友盟统计退出登录
				
				// regClick and icoClick read this flag to choose between logout or register and
				// between the info screen or the login screen.
				Ones.isLogin = false;		//标记为未登录
				
				SharedPreferences.Editor editor = preference.edit();
				// commit() writes synchronously and removes every key in "userinfo", not only the
				// login fields.
				editor.clear().commit();		//清除保存的登录信息
				
				LinearLayout mixLayout = (LinearLayout) userView.findViewById(R.id.my_user_msg);
				mixLayout.setVisibility(View.GONE);
				
				Message msg1 = Ones.msgHandler.obtainMessage();
				msg1.arg1 = R.string.guagua_quit_login;
				Ones.msgHandler.sendMessage(msg1);
				
				Util.toastMsg("帐号已退出!", -3000);
			}else if(msg.arg1 == 3)			//更新收费结束时间
			{
				// An empty saved phone is shown as "未绑定", and that text is later rejected by
				// isAllNum.
				String phone = login_save.getPhoneNum(Ones.context);			//获取保存的手机号
				if(phone.equals(""))
					phone = "未绑定";
				String qq = login_save.getQQ(Ones.context);
				LinearLayout userView = (LinearLayout) Ones.activity.findViewById(R.id.my_user);
				TextView tv_phone = (TextView)userView.findViewById(R.id.my_phone_val);
				TextView tv_date = (TextView)userView.findViewById(R.id.my_script_end_val);
				TextView tv_qq = (TextView)userView.findViewById(R.id.my_qq_val);
				TextView tv_peas = (TextView)userView.findViewById(R.id.my_peas_val);
				TextView tv_card = (TextView)userView.findViewById(R.id.my_card_val);
				
				tv_phone.setText(phone);
				tv_qq.setText(qq);
				
				// Example: an hour-based value with phone "12345" is shown unchanged. With "未绑定"
				// it gets the "绑定手机后" prefix. A value "a b" without "小时" is shown as "a" and "b"
				// on two lines.
				if(mScriptEndDate.indexOf("小时") != -1)
				{
					if(Util.isAllNum(phone))	//已绑定手机
						tv_date.setText(mScriptEndDate);
					else								//未绑定手机
						tv_date.setText("绑定手机后"+mScriptEndDate);
				}else
					tv_date.setText(mScriptEndDate.replace(" ", "\n"));
				
				View ll_pay = userView.findViewById(R.id.my_script_end);
				ll_pay.setOnClickListener(new payClick());
				// With zero peas, the peasClick listener set in initView is replaced by yjwClick,
				// the count is hidden and the label is rewritten.
				if(login_save.getPeasNum(Ones.context) == 0)
				{
					View my_peas = userView.findViewById(R.id.my_peas);
					my_peas.setOnClickListener(new yjwClick());
					tv_peas.setVisibility(View.GONE);
					((TextView)userView.findViewById(R.id.my_peas_text)).setText("更多免费脚本,尽在一键玩");
				}else
				{
					userView.findViewById(R.id.my_peas).setOnClickListener(new peasClick());
					tv_peas.setVisibility(View.VISIBLE);
					((TextView)userView.findViewById(R.id.my_peas_text)).setText("乐豆:");
					tv_peas.setText(login_save.getPeasNum(Ones.context) + "");
				}
				
				View my_cardPay = userView.findViewById(R.id.my_card);
				// Strings of length 10 or less, such as "" or "[]", hide the card row. If the
				// string fails to parse, num stays 0 and "购买:0笔" is shown.
				if(mAgentCard.length() > 10)
				{
					my_cardPay.setVisibility(View.VISIBLE);
					int num = 0;
					try 
					{
						JSONArray array = new JSONArray(mAgentCard);
						num = array.length();
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
					tv_card.setText("购买:"+num+"笔");
				}else
					my_cardPay.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * 初始化我的功能
	 */
	public static void initView()
	{
		// Must run before any msgHandler message, since every branch there looks up these same
		// views. The panel and its overlay start hidden.
		LinearLayout userView = (LinearLayout) Ones.activity.findViewById(R.id.my_user);
		userView.setVisibility(View.GONE);
		
		// Tapping this overlay hides both the panel and the overlay again, through hideUserClick.
		TextView br = (TextView) Ones.activity.findViewById(R.id.bantouming_right);
		br.setVisibility(View.GONE);
		br.setOnClickListener(new hideUserClick());
		
		TextView reg = (TextView)userView.findViewById(R.id.register);
		TextView login = (TextView)userView.findViewById(R.id.login);
		ImageView ico = (ImageView)userView.findViewById(R.id.ico1);
		reg.setOnClickListener(new regClick());
		login.setOnClickListener(new loginClick());
		ico.setOnClickListener(new icoClick());
		TextView pay = (TextView)userView.findViewById(R.id.my_script_pay);
		pay.setOnClickListener(new payClick());
		
		
		// An all-digit file content becomes a styled chat link; anything else shows "无" in grey.
		// Taps go through qqClick, which reads the file again at click time.
		String kfz = MyFileHoop.readFile(Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/开发者QQ.txt");
		TextView qq = (TextView)userView.findViewById(R.id.my_script_admin_val);
		if(Util.isAllNum(kfz))
		{
			String url="mqqwpa://im/chat?chat_type=wpa&uin="+kfz;
			qq.setText(Html.fromHtml("<b>QQ:</b><a href=\""+url+"\">"+kfz+"</a>"));
			qq.setTextColor(Color.rgb(0, 0, 255));
		}else
		{
			qq.setText("无");
			qq.setTextColor(Color.rgb(127, 127, 127));
		}
		qq.setOnClickListener(new qqClick());
		
		LinearLayout mixLayout = (LinearLayout) userView.findViewById(R.id.my_user_msg);
		mixLayout.setVisibility(View.GONE);
		LinearLayout my_phone = (LinearLayout) userView.findViewById(R.id.my_phone);
		my_phone.setOnClickListener(new phoneClick());
		LinearLayout my_qq = (LinearLayout) userView.findViewById(R.id.my_qq_layout);
		my_qq.setOnClickListener(new myQQClick());
		
		View my_peas = userView.findViewById(R.id.my_peas);
		my_peas.setOnClickListener(new peasClick());
		
		View my_card = userView.findViewById(R.id.my_card);
		my_card.setOnClickListener(new cardClick());
		View my_cardPay = userView.findViewById(R.id.my_cardPay);
		my_cardPay.setOnClickListener(new cardPayClick());
	}
	
	/**
	 * Stores the avatar URL and name before posting, so the handler reads the new values.
	 */
	public static void loginSucceed(String icoUrl,String nickName)
	{
		mIcoUrl = icoUrl;
		mLoginName = nickName;
		Message msg = msgHandler.obtainMessage();
		msg.arg1 = 1;
		msgHandler.sendMessage(msg);
	}
	
	/**
	 * Every call posts an arg1 3 refresh, which also reloads the phone, QQ and peas values from
	 * login_save.
	 */
	public static void setScriptEndDate(String endDate) {
		mScriptEndDate = endDate;			//保存登录后结束时间
		Message msg = msgHandler.obtainMessage();
		msg.arg1 = 3;
		msgHandler.sendMessage(msg);
	}

	/**
	 * Only posts the message; clearing state and preferences happens in the handler's arg1 2
	 * branch.
	 */
	public static void quitLogin()
	{
		Message msg = msgHandler.obtainMessage();
		msg.arg1 = 2;
		msgHandler.sendMessage(msg);
	}
	
	private static class icoClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if(Ones.isLogin)
			{
				Intent intent = new Intent(v.getContext(),my_login_msg.class);      
		    	v.getContext().startActivity(intent);
			}else
			{
				Intent intent = new Intent(v.getContext(),my_login_user.class);      
		    	v.getContext().startActivity(intent);
			}
		}
	}
	private static class peasClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(v.getContext(),pay_peas.class);      
	    	v.getContext().startActivity(intent);
		}
	}
	private static class hideUserClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			LinearLayout userView = (LinearLayout) Ones.activity.findViewById(R.id.my_user);
			userView.setVisibility(View.GONE);
			
			TextView br = (TextView) Ones.activity.findViewById(R.id.bantouming_right);
			br.setVisibility(View.GONE);
		}
	}
	//回调判断点击了手机号
	private static class phoneClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			String phone = login_save.getPhoneNum(v.getContext());			//获取保存的手机号
			if(phone.equals(""))
			{
				Intent intent = new Intent(v.getContext(),user_phone.class);     				//绑定手机号
		    	v.getContext().startActivity(intent);
			}else
			{
				Intent intent = new Intent(v.getContext(),user_modifyphone.class);     				//修改手机号
		    	v.getContext().startActivity(intent);
			}
		}
	}
	private static class myQQClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(v.getContext(),user_qq.class);		
	    	v.getContext().startActivity(intent);
		}
	}
	private static class loginClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(v.getContext(),my_login_user.class);      
	    	v.getContext().startActivity(intent);
		}
	}
	/**
	 * The catch covers the case where no installed activity handles the mqqwpa URI. NEW_TASK lets
	 * the start work from any Context.
	 */
	@SuppressWarnings("deprecation")
	private static class qqClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			String kfz = MyFileHoop.readFile(Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/开发者QQ.txt");
			if(Util.isAllNum(kfz))
			{
				try
				{
					String url="mqqwpa://im/chat?chat_type=wpa&uin="+kfz;
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					v.getContext().startActivity(intent);
				}catch (Throwable e) 
				{
					Util.toastMsg("无法联系开发者!", -3000);
				}
			}else
				Util.toastMsg("这个开发者没留下联系方式!", -3000);
		}
	}
	/**
	 * The same view is both register and logout; the choice follows Ones.isLogin.
	 */
	private static class regClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if(Ones.isLogin)
			{
				initUser.quitLogin();
			}else
			{
				Intent intent = new Intent(v.getContext(),my_register_user.class);      
		    	v.getContext().startActivity(intent);
			}
		}
	}
	private static class payClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			startPay();
		}
	}
	
	/**
	 * Checks, in this order, that the developer file is all digits, that gcName is set, and that
	 * the user ID and account are neither "" nor "0". The first failure shows a toast and returns.
	 */
	public static void startPay()
	{
		String adminName=MyFileHoop.readFile(Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/开发者.txt");
		Log.writePrompt("11111111111:脚本开发者:"+adminName);
		if(adminName.equals("") || !Util.isAllNum(adminName))
		{
			Util.toastMsg("开发者信息错误,请退出当前应用,重新打开!",-5000);
			return;
		}
		if(Ones.gcName.equals(""))
		{
			Util.toastMsg("脚本信息错误,请退出当前应用,重新打开!",-5000);
			return;
		}
		String uid = Util.getLoginUserID();
		if(uid.equals("") || uid.equals("0"))
		{
			Util.toastMsg("你还没有登录,请先登录!",-5000);
			return;
		}
		String username = Util.getLoginAccount();
		if(username.equals("") || username.equals("0"))
		{
			Util.toastMsg("你还没有登录,请先登录!",-5000);
			return;
		}
		// Default prices of 1, 5 and 15, which the worker thread replaces when the fee lookup
		// succeeds.
		PaySelectActivity.mDayPrice = "1";
		PaySelectActivity.mWeekPrice = "5";
		PaySelectActivity.mMonthPrice = "15";
		PaySelectActivity.mScriptName = Ones.gcName;
		PaySelectActivity.mAdminName = adminName;
		PaySelectActivity.mUid = uid;
		PaySelectActivity.mUserName = username;
		Log.writePrompt("11111111112:获取收费价格");
		Util.toastMsg("正在获取收费信息,请稍等...",-8000);
		// Thread_Open_Pay is used only as a Runnable handed to a new Thread, so the network calls
		// run off the calling thread.
		final Thread_Open_Pay td = new Thread_Open_Pay();
		Thread th = new Thread(td);
		th.start();
	}
	
	private static final class yjwClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			RelativeLayout guaguaView = (RelativeLayout) Ones.activity.findViewById(R.id.my_main_guagua);
			guaguaView.bringToFront();
			guaguaView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs three guagua lookups in sequence. Payment opens only when the first one returns four
	 * fields with the flag "1".
	 */
	private static final class Thread_Open_Pay extends Thread
	{
		@Override
		public void run()
		{
			Log.writePrompt("11111111113:获取收费价格");
			guagua gg = new guagua();
			// Clearing these first stops entries from an earlier run from surviving when the new
			// reply leaves a slot out.
			PaySelectActivity.mCustom1 = "";
			PaySelectActivity.mCustom2 = "";
			PaySelectActivity.mCustom3 = "";
			PaySelectActivity.mBatch1 = "";
			PaySelectActivity.mBatch2 = "";
			PaySelectActivity.mBatch3 = "";
			PaySelectActivity.mBatch4 = "";
			PaySelectActivity.mBatch5 = "";
			PaySelectActivity.mBatch6 = "";
			String body = gg.getGuaGuaScriptFee(PaySelectActivity.mAdminName,PaySelectActivity.mScriptName);			//获取收费状态等信息
			System.out.println("22222222222收费价格:"+body);
			// Expects "flag=day=week=month". For example, "1=2=10=30" sets prices 2, 10 and 30. A
			// flag other than "1" means free, and any other field count goes to the else branch.
			String[] ss = body.split("=");
			if(ss.length == 4)
			{
				if(!ss[0].equals("1"))
				{
					Util.toastMsg("当前脚本为免费脚本,不需要续费!",-5000);
					return;
				}
				PaySelectActivity.mDayPrice = ss[1];
				PaySelectActivity.mWeekPrice = ss[2];
				PaySelectActivity.mMonthPrice = ss[3];
				
				body = gg.getPackagingCustom(PaySelectActivity.mAdminName,PaySelectActivity.mScriptName);			//获取定制的多套收费状态
				Log.writePrompt("11111111114:"+body);
				// Entries are separated by "|". Only three-field entries with slot 1, 2 or 3 are
				// stored, and the whole entry is kept, e.g. "2=a=b" goes to mCustom2.
				String[] ss1 = body.split("\\|");
				for(int i = 0; i < ss1.length; i++)
				{
					String[] ss2 = ss1[i].split("=");
					if(ss2.length == 3)
					{
						if(ss2[0].equals("1"))
							PaySelectActivity.mCustom1 = ss1[i];
						else if(ss2[0].equals("2"))
							PaySelectActivity.mCustom2 = ss1[i];
						else if(ss2[0].equals("3"))
							PaySelectActivity.mCustom3 = ss1[i];
					}
				}
				body = gg.getPackagingBatch(PaySelectActivity.mAdminName,PaySelectActivity.mScriptName);			//获取批量收费状态
				Log.writePrompt("111111111141:"+body);
				// Four-field entries fill slots 1 to 5, and a two-field entry with slot 6 fills
				// mBatch6. Anything else is skipped.
				String[] ss3 = body.split("\\|");
				for(int i = 0; i < ss3.length; i++)
				{
					String[] ss2 = ss3[i].split("=");
					if(ss2.length == 4)
					{
						if(ss2[0].equals("1"))
							PaySelectActivity.mBatch1 = ss3[i];
						else if(ss2[0].equals("2"))
							PaySelectActivity.mBatch2 = ss3[i];
						else if(ss2[0].equals("3"))
							PaySelectActivity.mBatch3 = ss3[i];
						else if(ss2[0].equals("4"))
							PaySelectActivity.mBatch4 = ss3[i];
						else if(ss2[0].equals("5"))
							PaySelectActivity.mBatch5 = ss3[i];
					}else if(ss2.length == 2)
					{
						if(ss2[0].equals("6"))
							PaySelectActivity.mBatch6 = ss3[i];
					}
				}
				Log.writePrompt("11111111115:");
				Util.toastMsg("请选择支付类型!",-1000);
				// Sent only after all three replies are parsed, so the payment screen sees the
				// complete static fields.
				Message msg = Ones.msgHandler.obtainMessage();
				msg.arg1 = R.string.guagua_open_pay;
				Ones.msgHandler.sendMessage(msg);
				
			}else
			{
				if(mScriptEndDate.equals("免费"))
					Util.toastMsg("当前脚本为免费脚本,不需要续费!",-5000);
				else
					Util.toastMsg("获取脚本收费状态失败[或者当前脚本未设置收费],请检查网络1!",-5000);
			}
		}
	}
	/**
	 * Opens agent_card, the screen for the owned cards counted in mAgentCard.
	 */
	private static class cardClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(v.getContext(),agent_card.class);      
	    	v.getContext().startActivity(intent);
		}
	}
	/**
	 * One instance serves the card row. Its fields are shared by the popup's inner listeners, and
	 * each click builds a new dialog that replaces mPopupSetting and edit1.
	 */
	static class cardPayClick implements OnClickListener
	{
		private class noClick implements OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				mPopupSetting.dismiss();
			}
		}
		String cardNum;
		EditText edit1;
		private View mSetDialog = null;
		@SuppressWarnings("deprecation")
		ShowPopupLayout mPopupSetting = null;				//激活码输入对话框
		@SuppressLint("InflateParams")
		class yesClick implements OnClickListener
		{
			/**
			 * Created when yesClick is built inside onClick, so results are handled on the click's
			 * thread. A reply "1:x" means success with version x. Another two-part reply is shown
			 * whole, and any other shape shows an error naming the code.
			 */
			final Handler cardHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					if(msg.what == 1)
					{
						String[] ss = ((String)msg.obj).split(":");
						if(ss.length == 2)
						{
							if(ss[0].equals("1"))
							{
								Util.toastMsg("激活成功,版本:"+ss[1]+",消耗:"+cardNum,-2000);
								
								Message msg1 = Ones.msgHandler.obtainMessage();
								msg1.arg1 = R.string.initUser_setScriptEndDate;		//更新收费日期和乐豆
								// Sends "1:code:version" to Ones.msgHandler under
								// initUser_setScriptEndDate, and closes the popup only on success.
								msg1.obj = 1+":"+cardNum+":"+ss[1];
								Ones.msgHandler.sendMessage(msg1);
								mPopupSetting.dismiss();
							}else
								Util.toastMsg((String)msg.obj,-2000);
						}else
						{
							Util.toastMsg("消耗激活码异常,请联系资源提供者反馈,激活码:"+cardNum,-2000);
						}
					}
				}
			};
			@Override
			public void onClick(View v)
			{
				// Saved in the shared field, which the handler later reads for its messages. Only
				// exactly 16 characters start redemption.
				cardNum = edit1.getText().toString();		//激活码
				if(cardNum.length() == 16)
					new Thread(new cardNumUse()).start();
				else
					Util.toastMsg("激活码格式不正确,请输入一个16位的激活码!",-4000);
			}
			class cardNumUse extends Thread
			{
				@Override
				public void run()
				{
					// Repeats startPay's developer, script and user ID checks, in the same order,
					// but without the account check.
					String adminName=MyFileHoop.readFile(Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/开发者.txt");
					Log.writePrompt("11111111111:脚本开发者:"+adminName);
					if(adminName.equals("") || !Util.isAllNum(adminName))
					{
						Util.toastMsg("开发者信息错误,请退出当前应用,重新打开!",-5000);
						return;
					}
					if(Ones.gcName.equals(""))
					{
						Util.toastMsg("脚本信息错误,请退出当前应用,重新打开!",-5000);
						return;
					}
					String uid = Util.getLoginUserID();
					if(uid.equals("") || uid.equals("0"))
					{
						Util.toastMsg("你还没有登录,请先登录!",-5000);
						return;
					}
					
					
					guagua gg = new guagua();
					String fh = gg.packagingCardUse(uid,adminName,Ones.gcName,cardNum);		//使用激活码
					// The reply goes in as obj with what 1, and the handler casts it back to
					// String.
					cardHandler.sendMessage(cardHandler.obtainMessage(1, fh));
				}
			}
		};
		@Override
		@SuppressLint("InflateParams")
		public void onClick(final View v)
		{
			mSetDialog = LayoutInflater.from(v.getContext()).inflate(R.layout.guagua_popup_edit, null);
			layout_corner.setCornerRadius(mSetDialog,5.0f);
			
 			edit1 = (EditText) mSetDialog.findViewById(R.id.edit);
			edit1.setInputType(1);
			ClipboardManager clipboard1 = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if(clipboard1 != null)
			{
				if(clipboard1.getText() != null)
				{
					// Whatever text is on the clipboard is stored in Ones.clipboardText, but it
					// fills the field only when it is exactly 16 characters long.
					Ones.clipboardText = clipboard1.getText().toString();
					if(Ones.clipboardText != null && Ones.clipboardText.length() == 16)			//如果复制板有16位字符串,则显示到配置栏中
						edit1.setText(Ones.clipboardText);
				}
			}
			
			TextView no = (TextView) mSetDialog.findViewById(R.id.no);
			TextView yes = (TextView) mSetDialog.findViewById(R.id.yes);
			no.setOnClickListener(new noClick());
			yes.setOnClickListener(new yesClick());
			
			TextView title = (TextView) mSetDialog.findViewById(R.id.title);
			title.setText("输入激活码");
			
			// The popup is shown first and then made to close when the user touches outside it.
			mPopupSetting = new ShowPopupLayout(v.getContext(), mSetDialog);
			mPopupSetting.show();
			mPopupSetting.setCanceledOnTouchOutside(true);
		}
	}
}
