/*
 * 续费选择 (layout guagua_pay, each added offer or way a guagua_pay_row): the day/week/month prices and
 * the custom offers (mCustom1..3 "序号=天数=价格") as durations; WeChat, Alipay, WeChat QR, Alipay QR and
 * peas as pay ways; the batch offers (mBatch1..5 "序号=天数=账号单价=优惠码单价" in fen, mBatch6 "6=说明")
 * to renew several accounts (packagingBatch) or buy codes (packagingAgent). initUser.startPay fills the
 * static fields before this opens; PayActivity reads them for the order.
 */
package com.zaldetec.child;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.login.login_save;
import com.zaldetec.Util.Util;

import java.util.ArrayList;
import java.util.List;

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

	private List<String[]> mDays = new ArrayList<String[]>();	//时长: {天数,价格}
	private List<String[]> mBatchs = new ArrayList<String[]>();	//批量: {序号,天数,账号单价,优惠码单价}
	private String[] mTypes = { "3", "1", "5", "4", "0" };	//PayActivity的type: 3微信,1支付宝,5微信扫码,4支付宝扫码,0豆豆
	private group mDay = new group();
	private group mType = new group();
	private group mBatch = new group();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrollView sv = new ScrollView(this);
		getLayoutInflater().inflate(R.layout.guagua_pay, sv);
		setContentView(sv);

		((TextView) findViewById(R.id.fee_day)).setText(mDayPrice + "元");
		((TextView) findViewById(R.id.fee_week)).setText(mWeekPrice + "元");
		((TextView) findViewById(R.id.fee_month)).setText(mMonthPrice + "元");
		mDays.add(new String[] { "1", mDayPrice });
		mDays.add(new String[] { "7", mWeekPrice });
		mDays.add(new String[] { "30", mMonthPrice });
		mDay.add(findViewById(R.id.date_day), findViewById(R.id.but_day));
		mDay.add(findViewById(R.id.date_week), findViewById(R.id.but_week));
		mDay.add(findViewById(R.id.date_month), findViewById(R.id.but_month));
		for (String c : new String[] { mCustom1, mCustom2, mCustom3 }) {
			if (c.equals(""))
				continue;
			String[] ss = c.split("=");
			mDays.add(new String[] { ss[1], ss[2] });
			addRow(R.id.pay_custom, ss[1] + "天", ss[2] + "元", mDay);
		}
		mType.add(findViewById(R.id.pay_wx), findViewById(R.id.but_wx));
		mType.add(findViewById(R.id.pay_zfb), findViewById(R.id.but_zfb));
		addRow(R.id.pay_ways, "微信扫码", "", mType);
		addRow(R.id.pay_ways, "支付宝扫码", "", mType);
		addRow(R.id.pay_ways, "豆豆支付", "余额" + login_save.getPeasNum(this) + "豆", mType);
		for (String b : new String[] { mBatch1, mBatch2, mBatch3, mBatch4, mBatch5 }) {
			if (b.equals(""))
				continue;
			String[] ss = b.split("=");
			mBatchs.add(ss);
			addRow(R.id.batch_list, ss[1] + "天", "续费" + Util.peasToMoney(Integer.parseInt(ss[2])) + "元/个,优惠码"
					+ Util.peasToMoney(Integer.parseInt(ss[3])) + "元/个", mBatch);
		}
		if (!mBatchs.isEmpty()) {
			findViewById(R.id.pay_batch).setVisibility(View.VISIBLE);
			mBatch.onClick(mBatch.buts.get(0));
		}
		((TextView) findViewById(R.id.batch_note)).setText(mBatch6.equals("") ? "" : mBatch6.split("=")[1]);
		findViewById(R.id.go_pay).setOnClickListener(new payClick());
		findViewById(R.id.go_batch).setOnClickListener(new batchClick());
		findViewById(R.id.go_agent).setOnClickListener(new agentClick());
		findViewById(R.id.imbtn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	//在container中加一行选项(名称,价格), 加入单选组g
	private void addRow(int container, String name, String fee, group g) {
		ViewGroup parent = (ViewGroup) findViewById(container);
		View row = getLayoutInflater().inflate(R.layout.guagua_pay_row, parent, false);
		((TextView) row.findViewById(R.id.row_name)).setText(name);
		((TextView) row.findViewById(R.id.row_fee)).setText(fee);
		parent.addView(row);
		g.add(row, row.findViewById(R.id.row_check));
	}

	//按所选支付方式启动PayActivity: 豆豆为m_pay_sel 0, 其余在线支付
	private void startPay(Intent intent) {
		String type = mTypes[mType.sel];
		m_pay_sel = type.equals("0") ? 0 : 1;
		startActivity(intent.setClass(this, PayActivity.class).putExtra("type", type));
		finish();
	}

	//一组单选行(行或其勾选按钮), sel为选中的序号
	class group implements View.OnClickListener {
		List<View> rows = new ArrayList<View>();
		List<View> buts = new ArrayList<View>();
		int sel = 0;

		void add(View row, View but) {
			rows.add(row);
			buts.add(but);
			row.setOnClickListener(this);
			but.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			sel = Math.max(rows.indexOf(v), buts.indexOf(v));
			for (int i = 0; i < buts.size(); i++)
				buts.get(i).setBackgroundResource(i == sel ? R.drawable.guagua_check_true2 : R.drawable.guagua_check_false2);
		}
	}

	class payClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mDayNum = mDays.get(mDay.sel)[0];
			mPayMoney = mDays.get(mDay.sel)[1];
			startPay(new Intent().putExtra("goods", "packaging"));
		}
	}

	class batchClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String users = ((EditText) findViewById(R.id.batch_users)).getText().toString().replace("\r\n", "\n");
			int n = 0;
			for (String u : users.split("\n"))
				if (u.length() >= 6 && u.length() < 36)	//同PayActivity: 6到35个字符为一个账号
					n++;
			if (n == 0) {
				Toast.makeText(PaySelectActivity.this, "请输入要续费的账号", Toast.LENGTH_SHORT).show();
				return;
			}
			String[] b = mBatchs.get(mBatch.sel);
			startPay(new Intent().putExtra("goods", "packagingBatch").putExtra("users", users)
					.putExtra("batchIndex", b[0]).putExtra("fee", "" + n * Integer.parseInt(b[2])));
		}
	}

	class agentClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String num = ((EditText) findViewById(R.id.agent_num)).getText().toString();
			if (!Util.isAllNum(num) || num.matches("0*")) {
				Toast.makeText(PaySelectActivity.this, "请输入购买的优惠码数量", Toast.LENGTH_SHORT).show();
				return;
			}
			String[] b = mBatchs.get(mBatch.sel);
			long fee;
			try {
				fee = (long) Integer.parseInt(num) * Integer.parseInt(b[3]);
			} catch (NumberFormatException e) {
				fee = Long.MAX_VALUE;
			}
			if (fee > Integer.MAX_VALUE) {
				Toast.makeText(PaySelectActivity.this, "请输入购买的优惠码数量", Toast.LENGTH_SHORT).show();
				return;
			}
			startPay(new Intent().putExtra("goods", "packagingAgent").putExtra("num", num)
					.putExtra("batchIndex", b[0]).putExtra("fee", "" + fee));
		}
	}
}
