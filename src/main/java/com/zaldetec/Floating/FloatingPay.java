/*
 * Shows a purchase panel where the user picks a period (day, week or month) and a payment method
 * (wx or zfb), then starts payment. The period, payment and script details come from public static
 * fields that must be set before construction, because the constructor reads the prices at once.
 * When the pay button is tapped, a background thread saves the order. Only if that succeeds does a
 * Handler post back to the constructing thread and launch PayActivity with the chosen values. The
 * selection handlers only swap check images and update m_day_sel or m_pay_sel, which payClick
 * reads later.
 */
package com.zaldetec.Floating;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.popuplayout.layout_corner;
import com.zaldetec.Util.Util;
import com.zaldetec.child.PayActivity;
import com.zaldetec.child.PaySelectActivity;
import com.zaldetec.child.R;
import com.zaldetec.kaifaban.guagua.guagua;

public class FloatingPay extends LinearLayout{
	
	/**
	 * The static fields are shared across all instances and keep their values between panels.
	 * payClick writes mPayMoney and mDayNum; the others are only read here.
	 */
	public static String mScriptTitle="一键玩打包";
	public static String mScriptID="0";
	public static String mScriptName;
	public static String mScriptUrl;
	public static String mUid;
	public static String mUserName;
	public static String mAdminName;
	public static String mDayPrice;
	public static String mWeekPrice;
	public static String mMonthPrice;
	public static String mFeeUrl;
	public static String mPayNum;
	public static String mDayNum;
	public static String mPayMoney;
	
	private Context mContext = null;
	private LinearLayout mView = null;
	
	/**
	 * 1, 2 and 3 stand for day, week and month; payClick maps them to a price and a day count.
	 */
	private int m_day_sel = 1;
	/**
	 * 1 means wx and 2 means zfb; it is passed to PayActivity as the payType string.
	 */
	private int m_pay_sel = 1;

	
	public FloatingPay(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.guagua_pay, this);
        mView = (LinearLayout)this.findViewById(R.id.pay_layout);
        layout_corner.setCornerRadius(mView, 5.0f);
        // Listeners are bound before the prices are shown. Both steps need the inflated layout.
        bindingEvent();
        setScriptPrice();
    }
	
	private void setScriptPrice(){
		TextView fee_day = (TextView)this.findViewById(R.id.fee_day);
        TextView fee_week = (TextView)this.findViewById(R.id.fee_week);
        TextView fee_month = (TextView)this.findViewById(R.id.fee_month);
        
        // A price that was never set shows as "null元", because Java turns a null String into
        // "null" when joining.
        fee_day.setText(mDayPrice+"元");
		fee_week.setText(mWeekPrice+"元");
		fee_month.setText(mMonthPrice+"元");
	}
    
    private void bindingEvent(){
    	ImageButton quitBut = (ImageButton)findViewById(R.id.imbtn_back);
        quitBut.setOnClickListener(new quitClick());
        
        RelativeLayout layout1 = (RelativeLayout)findViewById(R.id.date_day);
        RelativeLayout layout2 = (RelativeLayout)findViewById(R.id.date_week);
        RelativeLayout layout3 = (RelativeLayout)findViewById(R.id.date_month);
        RelativeLayout layout4 = (RelativeLayout)findViewById(R.id.pay_wx);
        RelativeLayout layout5 = (RelativeLayout)findViewById(R.id.pay_zfb);
        
        // Each row and its button get their own listener, so tapping either one changes the
        // selection.
        layout1.setOnClickListener(new dayClick());
        layout2.setOnClickListener(new weekClick());
        layout3.setOnClickListener(new monthClick());
        layout4.setOnClickListener(new wxClick());
        layout5.setOnClickListener(new zfbClick());
        
        ImageButton but1 = (ImageButton)findViewById(R.id.but_day);
        ImageButton but2 = (ImageButton)findViewById(R.id.but_week);
        ImageButton but3 = (ImageButton)findViewById(R.id.but_month);
        ImageButton but4 = (ImageButton)findViewById(R.id.but_wx);
        ImageButton but5 = (ImageButton)findViewById(R.id.but_zfb);
        
        but1.setOnClickListener(new dayClick());
        but2.setOnClickListener(new weekClick());
        but3.setOnClickListener(new monthClick());
        but4.setOnClickListener(new wxClick());
        but5.setOnClickListener(new zfbClick());
        
        Button pay = (Button)findViewById(R.id.go_pay);
        pay.setOnClickListener(new payClick());
    }
    
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Redraws through FloatingShow when orientation or another configuration value changes.
    	FloatingShow.drawPayWindow(mContext);
    }
    
    public class quitClick implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			// Removes the pay panel first, then shows the big window again.
			FloatingShow.removePayWindow(mContext);
			FloatingShow.showBigWindow();
		}
	}
    
    public class dayClick implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			ImageButton but1 = (ImageButton)findViewById(R.id.but_day);
	        ImageButton but2 = (ImageButton)findViewById(R.id.but_week);
	        ImageButton but3 = (ImageButton)findViewById(R.id.but_month);
	        
	        // Exactly one of the three period images is shown as checked at a time; the other
	        // handlers follow the same pattern.
	        but1.setBackgroundResource(R.drawable.guagua_check_true2);
	        but2.setBackgroundResource(R.drawable.guagua_check_false2);
	        but3.setBackgroundResource(R.drawable.guagua_check_false2);
	        
	        m_day_sel = 1;
		}
	}
	public class weekClick implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			ImageButton but1 = (ImageButton)findViewById(R.id.but_day);
	        ImageButton but2 = (ImageButton)findViewById(R.id.but_week);
	        ImageButton but3 = (ImageButton)findViewById(R.id.but_month);
	        
	        but1.setBackgroundResource(R.drawable.guagua_check_false2);
	        but2.setBackgroundResource(R.drawable.guagua_check_true2);
	        but3.setBackgroundResource(R.drawable.guagua_check_false2);
	        
	        m_day_sel = 2;
		}
	}
	public class monthClick implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			ImageButton but1 = (ImageButton)findViewById(R.id.but_day);
	        ImageButton but2 = (ImageButton)findViewById(R.id.but_week);
	        ImageButton but3 = (ImageButton)findViewById(R.id.but_month);
	        
	        but1.setBackgroundResource(R.drawable.guagua_check_false2);
	        but2.setBackgroundResource(R.drawable.guagua_check_false2);
	        but3.setBackgroundResource(R.drawable.guagua_check_true2);
	        
	        m_day_sel = 3;
		}
	}
	
	public class wxClick implements OnClickListener{
		@Override
		public void onClick(View arg0) {
	        ImageButton but4 = (ImageButton)findViewById(R.id.but_wx);
	        ImageButton but5 = (ImageButton)findViewById(R.id.but_zfb);
	        
	        but4.setBackgroundResource(R.drawable.guagua_check_true2);
	        but5.setBackgroundResource(R.drawable.guagua_check_false2);
	        
	        m_pay_sel = 1;
		}
	}
	public class zfbClick implements OnClickListener{
		@Override
		public void onClick(View arg0) {
	        ImageButton but4 = (ImageButton)findViewById(R.id.but_wx);
	        ImageButton but5 = (ImageButton)findViewById(R.id.but_zfb);
	        
	        but4.setBackgroundResource(R.drawable.guagua_check_false2);
	        but5.setBackgroundResource(R.drawable.guagua_check_true2);
	        
	        m_pay_sel = 2;
		}
	}
	
	public class payClick implements OnClickListener{
	    Context context;
		/**
		 * Built on the thread that creates payClick, which is the constructor's thread through
		 * bindingEvent. So goPay runs there and not on the worker thread.
		 */
		private final Handler msgHandler = new Handler() {
	    	public void handleMessage(Message msg) {
	    		goPay();
	    	}
	    };

		private final class thread_save_pay extends Thread
	    {         
	    	@Override      
	        public void run()
	        {
	    		//保存订单信息,成功后跳转支付页面
				guagua gg = new guagua();
				// The fifth argument joins the prices after "1". For example, prices 2, 10 and 30
				// give "1=2=10=30". A return of 1 means success; any other value is shown in the
				// failure message.
				int fh = gg.savePayMsg(mUid,mUserName,mAdminName,mScriptName,"1="+mDayPrice+"="+mWeekPrice+"="+mMonthPrice,mPayMoney,mDayNum,mPayNum);
				if(fh == 1){
					Message msg = msgHandler.obtainMessage();
		            msgHandler.sendMessage(msg);
				}else{
					// On failure only a toast is shown. The pay button stays disabled and keeps
					// its waiting text.
					Util.toastMsg("生成订单信息失败,请检查网络"+fh, -5000);
				}
	        }
	    }
		
		@Override
		public void onClick(View arg0) {
			context = arg0.getContext();
			Button pay = (Button)findViewById(R.id.go_pay);
			pay.setText("正在跳转支付页面...");
			// Disabling the button stops a second tap from starting another order while the first
			// is being saved.
			pay.setEnabled(false);
			
		    // mDayNum becomes a day count (1, 7 or 30) and mPayMoney becomes the matching price.
		    // Both are read by the worker thread, so they must be set before it starts.
		    mPayMoney = "";
	        mDayNum = "0";
	        if(m_day_sel==1){
	        	mPayMoney = mDayPrice;
	        	mDayNum = "1";
	        }else if(m_day_sel==2){
	        	mPayMoney = mWeekPrice;
	        	mDayNum = "7";
	        }else if(m_day_sel==3){
	        	mPayMoney = mMonthPrice;
	        	mDayNum = "30";
	        }
	        
	        thread_save_pay td5=new thread_save_pay();
		    // td5 is used only as the Runnable of th5; its own start method is never called.
		    Thread th5=new Thread(td5);
		    th5.start();
		}
		
		/**
		 * PayActivity reads goods/type and takes the order data from PaySelectActivity's fields.
		 */
		void goPay(){
	    	Intent ootStartIntent = new Intent(context,PayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("goods", "packaging");
			bundle.putString("type", m_pay_sel==2 ? "1" : "3");//PayActivity: 1支付宝,3微信
			PaySelectActivity.mUid = mUid;
			PaySelectActivity.mUserName = mUserName;
			PaySelectActivity.mAdminName = mAdminName;
			PaySelectActivity.mScriptName = mScriptName;
			PaySelectActivity.mDayNum = mDayNum;
			PaySelectActivity.mPayMoney = mPayMoney;
			PaySelectActivity.m_pay_sel = 1;//在线支付
			bundle.putString("scriptName", mScriptName);
			bundle.putString("scriptDescribe", mScriptTitle);
			bundle.putString("scriptID", mScriptID);
			bundle.putString("payType", ""+m_pay_sel);
			bundle.putString("dayNum", mDayNum);
			bundle.putString("money", mPayMoney);
			bundle.putString("adminName", mAdminName);
			bundle.putString("scriptUrl", mScriptUrl);
			bundle.putString("feeUrl", mFeeUrl);
			bundle.putString("payNum", mPayNum);
			ootStartIntent.putExtras(bundle);
			// FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity.
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing PayActivity in the task to the front and
			// removes the activities above it.
			ootStartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
		    
			context.startActivity(ootStartIntent);
	    }
	}
}
