package com.zaldetec.child;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.alipay.sdk.app.PayTask;
import com.zaldetec.Floating.MyToastMsg;
import com.zaldetec.kaifaban.guagua.guagua;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/** Test-only server reply for an order (the stand-in refuses every order). */
	@Implements(guagua.class)
	public static class OrderReply {
		static String reply;

		@Implementation
		protected String payPackagingCost(String uid, String admin, String script, String dayNum, String money, String type) {
			return reply;
		}
	}

	/** Test-only switch: Alipay answers paid. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		@Implementation
		protected Map<String, String> payV2(String orderInfo, boolean show) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("resultStatus", "9000");
			return m;
		}
	}

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		Ones.context = app;
		app.getSharedPreferences("userinfo", 0).edit().putString("uid", "7").putString("username", "u7")
				.putString("tokey", "tk7").commit();
		guagua.loginToken = null;
		PaySelectActivity.mUid = "7";
		PaySelectActivity.mAdminName = "123";
		PaySelectActivity.mScriptName = "gc";
		PaySelectActivity.mDayPrice = "1";
		PaySelectActivity.mWeekPrice = "5";
		PaySelectActivity.mMonthPrice = "15";
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** PaySelectActivity: week + Alipay, then its PayActivity intent. */
	private Intent selectWeekAlipay() {
		Activity sel = Robolectric.buildActivity(PaySelectActivity.class).setup().get();
		assertEquals("5元", ((TextView) sel.findViewById(R.id.fee_week)).getText().toString());
		sel.findViewById(R.id.date_week).performClick();
		sel.findViewById(R.id.but_zfb).performClick();
		sel.findViewById(R.id.go_pay).performClick();
		return shadowOf(sel).getNextStartedActivity();
	}

	private static Activity pay(Intent intent) {
		return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
	}

	@Test
	public void selectionStartsPayActivityWithItsExtras() {
		Intent intent = selectWeekAlipay();
		assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("packaging", intent.getStringExtra("goods"));
		assertEquals("1", intent.getStringExtra("type"));
		assertEquals("7", PaySelectActivity.mDayNum);
		assertEquals("5", PaySelectActivity.mPayMoney);
		assertEquals(1, PaySelectActivity.m_pay_sel);
	}

	@Test
	public void refusedOrderIsShown() throws Exception {
		pay(selectWeekAlipay());
		Field label = MyToastMsg.class.getDeclaredField("label");
		label.setAccessible(true);
		waitFor(() -> label.get(null) != null
				&& ((TextView) label.get(null)).getText().toString().equals("服务器验证错误:未开通支付"));
	}

	@Test
	@Config(shadows = OrderReply.class)
	public void alipayStandInAnswersUnpaid() throws Exception {
		OrderReply.reply = "app_id=1&biz_content=x";
		Activity pay = pay(selectWeekAlipay());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
	}

	@Test
	@Config(shadows = { OrderReply.class, PaidPayTask.class })
	public void paidAlipayReLogsInWithTheSavedToken() throws Exception {
		OrderReply.reply = "app_id=1&biz_content=x";
		pay(selectWeekAlipay());
		waitFor(() -> "tk7".equals(guagua.loginToken));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(shadows = OrderReply.class)
	public void wechatQrIsBuiltFromCodeUrl() throws Exception {
		OrderReply.reply = "{\"code_url\":\"weixin://wxpay/bizpayurl?pr=abc\"}";
		final Activity pay = pay(selectWeekAlipay().putExtra("type", "5"));
		final ImageView qr = (ImageView) pay.findViewById(R.id.iv_qr);
		waitFor(() -> qr.getVisibility() == View.VISIBLE);
		Bitmap bm = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		assertEquals(800, bm.getWidth());
		assertEquals(0xFF000000, bm.getPixel(40, 40));
		assertEquals("扫描图中二维码支付:0.05元,购买:7天脚本!",
				((TextView) pay.findViewById(R.id.show_role_text)).getText().toString());
	}
}
