/*
 * 购买豆豆: asks how many peas to buy and starts PayActivity for goods "peas" with WeChat (type 3)
 * or Alipay (type 1). One pea costs one fen, as Util.peasToMoney counts, so fee = peas.
 */
package com.zaldetec.child;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetec.Util.Util;

public class pay_peas extends Activity {
	EditText mNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tip = new TextView(this);
		tip.setText("购买豆豆数量(100豆=1元):");
		mNum = new EditText(this);
		mNum.setInputType(InputType.TYPE_CLASS_NUMBER);
		Button wx = new Button(this);
		wx.setText("微信支付");
		wx.setOnClickListener(new payClick("3"));
		Button zfb = new Button(this);
		zfb.setText("支付宝");
		zfb.setOnClickListener(new payClick("1"));
		layout.addView(tip);
		layout.addView(mNum);
		layout.addView(wx);
		layout.addView(zfb);
		setContentView(layout);
	}

	class payClick implements View.OnClickListener {
		String mType;
		payClick(String type) {
			mType = type;
		}

		@Override
		public void onClick(View v) {
			String peas = mNum.getText().toString();
			if (!Util.isAllNum(peas) || peas.matches("0*")) {
				Toast.makeText(pay_peas.this, "请输入购买的豆豆数量", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(pay_peas.this, PayActivity.class);
			intent.putExtra("goods", "peas");
			intent.putExtra("type", mType);
			intent.putExtra("peas", peas);
			intent.putExtra("fee", peas);
			startActivity(intent);
			finish();
		}
	}
}
