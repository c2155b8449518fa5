/*
 * 续费选择: shows the day/week/month prices and the WeChat/Alipay choice (layout guagua_pay),
 * then starts PayActivity for goods "packaging". initUser.startPay fills the static fields before
 * this opens; PayActivity reads them for the order.
 */
package com.zaldetec.child;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PaySelectActivity extends Activity {
	public static String mUid;
	public static String mUserName;
	public static String mAdminName;
	public static String mScriptName;
	public static String mDayPrice;
	public static String mWeekPrice;
	public static String mMonthPrice;
	public static String mDayNum;		//购买天数 1,7,30
	public static String mPayMoney;		//所选时长的价格
	public static int m_pay_sel = 1;	//0豆豆支付,1在线支付,3其他
	//定制收费和批量收费(initUser填写)
	public static String mCustom1 = "";
	public static String mCustom2 = "";
	public static String mCustom3 = "";
	public static String mBatch1 = "";
	public static String mBatch2 = "";
	public static String mBatch3 = "";
	public static String mBatch4 = "";
	public static String mBatch5 = "";
	public static String mBatch6 = "";

	private int m_day_sel = 1;		//1天,2周,3月
	private String m_type = "3";	//PayActivity的type: 3微信,1支付宝

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guagua_pay);

		((TextView) findViewById(R.id.fee_day)).setText(mDayPrice + "元");
		((TextView) findViewById(R.id.fee_week)).setText(mWeekPrice + "元");
		((TextView) findViewById(R.id.fee_month)).setText(mMonthPrice + "元");

		findViewById(R.id.date_day).setOnClickListener(new dayClick(1));
		findViewById(R.id.but_day).setOnClickListener(new dayClick(1));
		findViewById(R.id.date_week).setOnClickListener(new dayClick(2));
		findViewById(R.id.but_week).setOnClickListener(new dayClick(2));
		findViewById(R.id.date_month).setOnClickListener(new dayClick(3));
		findViewById(R.id.but_month).setOnClickListener(new dayClick(3));
		findViewById(R.id.pay_wx).setOnClickListener(new typeClick("3"));
		findViewById(R.id.but_wx).setOnClickListener(new typeClick("3"));
		findViewById(R.id.pay_zfb).setOnClickListener(new typeClick("1"));
		findViewById(R.id.but_zfb).setOnClickListener(new typeClick("1"));
		findViewById(R.id.go_pay).setOnClickListener(new payClick());
		findViewById(R.id.imbtn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setCheck(int id, boolean sel) {
		findViewById(id).setBackgroundResource(sel ? R.drawable.guagua_check_true2 : R.drawable.guagua_check_false2);
	}

	class dayClick implements View.OnClickListener {
		int mSel;
		dayClick(int sel) {
			mSel = sel;
		}

		@Override
		public void onClick(View v) {
			m_day_sel = mSel;
			setCheck(R.id.but_day, mSel == 1);
			setCheck(R.id.but_week, mSel == 2);
			setCheck(R.id.but_month, mSel == 3);
		}
	}

	class typeClick implements View.OnClickListener {
		String mType;
		typeClick(String type) {
			mType = type;
		}

		@Override
		public void onClick(View v) {
			m_type = mType;
			setCheck(R.id.but_wx, mType.equals("3"));
			setCheck(R.id.but_zfb, mType.equals("1"));
		}
	}

	class payClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (m_day_sel == 1) {
				mPayMoney = mDayPrice;
				mDayNum = "1";
			} else if (m_day_sel == 2) {
				mPayMoney = mWeekPrice;
				mDayNum = "7";
			} else {
				mPayMoney = mMonthPrice;
				mDayNum = "30";
			}
			m_pay_sel = 1;
			Intent intent = new Intent(PaySelectActivity.this, PayActivity.class);
			intent.putExtra("goods", "packaging");
			intent.putExtra("type", m_type);
			startActivity(intent);
			finish();
		}
	}
}
