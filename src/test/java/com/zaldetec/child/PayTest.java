package com.zaldetec.child;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.alipay.sdk.app.PayTask;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.my.file.MyFileHoop;
import com.my.login.my_login_user;
import com.zaldetec.Floating.FloatingShow;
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

		@Implementation
		protected String payPeasCost(String uid, String peas, String fee, String type) {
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

	/** Starts the app with the stand-in's server data (fees 2/10/30, a custom and a batch offer, 120 peas) and logs in. */
	private static MainActivity loggedIn() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String ftp = Ones.sdFilePath + "/ftp/";
		MyFileHoop.writeFile(ftp + "10001/示例工程/收费.txt", "1=2=10=30\n", false);
		MyFileHoop.writeFile(ftp + "10001/示例工程/定制收费.txt", "1=3=5", false);
		MyFileHoop.writeFile(ftp + "10001/示例工程/批量收费.txt", "1=30=500=300|6=代理请联系客服", false);
		MyFileHoop.writeFile(ftp + "用户/1/豆豆.txt", "120=500", false);
		main.findViewById(R.id.more).performClick();
		main.findViewById(R.id.login).performClick();
		final Activity login = Robolectric.buildActivity(my_login_user.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.edit)).setText("zhang3");
		((EditText) login.findViewById(R.id.edit_pass)).setText("pw");
		login.findViewById(R.id.but_ok).performClick();
		final TextView end = (TextView) main.findViewById(R.id.my_script_end_val);
		waitFor(() -> login.isFinishing() && end.getText().toString().equals("免费"));
		return main;
	}

	private static String fee(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Logs in, taps 购买脚本 and opens the selection it starts. */
	private static Activity selection() throws Exception {
		final MainActivity main = loggedIn();
		main.findViewById(R.id.my_script_pay).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PaySelectActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PaySelectActivity.class, intent).setup().get();
	}

	/** Row i of a list of offers or ways: its name and fee. */
	private static String row(Activity a, int list, int i) {
		View r = ((ViewGroup) a.findViewById(list)).getChildAt(i);
		return fee(r, R.id.row_name) + ":" + fee(r, R.id.row_fee);
	}

	@Test
	public void renewInTheUserPanelOpensTheSelectionWithTheFees() throws Exception {
		Activity sel = selection();
		View v = sel.getWindow().getDecorView();
		assertEquals("2元|10元|30元", fee(v, R.id.fee_day) + "|" + fee(v, R.id.fee_week) + "|" + fee(v, R.id.fee_month));
		assertEquals("3天:5元", row(sel, R.id.pay_custom, 0));
		assertEquals("豆豆支付:余额120豆", row(sel, R.id.pay_ways, 2));
		assertEquals("30天:续费5.00元/个,优惠码3.00元/个", row(sel, R.id.batch_list, 0));
		assertEquals("代理请联系客服", fee(v, R.id.batch_note));
	}

	/** The order PayActivity makes for the intent is refused by the stand-in. */
	private static void refused(Intent intent) throws Exception {
		pay(intent);
		final Field label = MyToastMsg.class.getDeclaredField("label");
		label.setAccessible(true);
		waitFor(() -> label.get(null) != null
				&& ((TextView) label.get(null)).getText().toString().equals("服务器验证错误:未开通支付"));
		((TextView) label.get(null)).setText("");
	}

	/** Types text into a field of the selection, taps a button and gives the intent it starts. */
	private static Intent choose(Activity sel, int edit, String text, int button) {
		((EditText) sel.findViewById(edit)).setText(text);
		sel.findViewById(button).performClick();
		return shadowOf(sel).getNextStartedActivity();
	}

	private static String extras(Intent intent, String... keys) {
		String s = "";
		for (String k : keys)
			s += "|" + intent.getStringExtra(k);
		return s.substring(1);
	}

	@Test
	public void batchAndAgentChoicesReachPayActivityAndAreRefused() throws Exception {
		Intent batch = choose(selection(), R.id.batch_users, "zhang3\nlisi4444\nab", R.id.go_batch);//ab不算账号
		assertEquals("packagingBatch|1|1000|3", extras(batch, "goods", "batchIndex", "fee", "type"));
		refused(batch);
		Activity sel = Robolectric.buildActivity(PaySelectActivity.class).setup().get();
		Intent agent = choose(sel, R.id.agent_num, "3", R.id.go_agent);
		assertEquals("packagingAgent|3|1|900", extras(agent, "goods", "num", "batchIndex", "fee"));
		refused(agent);
	}

	@Test
	public void renewWhileTheFloatingPanelShowsOpensThePayPanel() throws Exception {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();//悬浮按钮显示内存占用
		mi.totalMem = 1L << 30;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		MainActivity main = loggedIn();
		MainActivity.startService();
		FloatingShow.showBigWindow();//打开悬浮面板
		assertTrue(FloatingShow.mBigWindowShow);
		main.findViewById(R.id.my_script_pay).performClick();
		waitFor(() -> FloatingShow.payWindow != null);
		assertFalse(FloatingShow.mBigWindowShow);
		assertEquals("10元", fee(FloatingShow.payWindow, R.id.fee_week));
		assertNull(shadowOf(main).getNextStartedActivity());
		FloatingShow.payWindow.findViewById(R.id.go_pay).performClick();//订单被拒
		final Field label = MyToastMsg.class.getDeclaredField("label");
		label.setAccessible(true);
		waitFor(() -> ((TextView) label.get(null)).getText().toString().equals("生成订单信息失败,请检查网络0"));
		FloatingShow.removePayWindow(Ones.context);
		FloatingShow.removeBigWindow(Ones.context);
		FloatingShow.removeSmallWindow(Ones.context);
	}

	@Test
	@Config(shadows = OrderReply.class)
	public void peasQrShowsThePeasFee() throws Exception {
		OrderReply.reply = "{\"code_url\":\"weixin://wxpay/bizpayurl?pr=abc\"}";
		final Activity pay = pay(new Intent().putExtra("goods", "peas").putExtra("type", "5").putExtra("peas", "250").putExtra("fee", "250"));
		final TextView label = (TextView) pay.findViewById(R.id.show_role_text);
		waitFor(() -> label.getText().toString().startsWith("扫描图中二维码支付:2.50元"));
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
		refused(selectWeekAlipay());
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
	public void wechatQrWayShowsTheOrdersCodeUrl() throws Exception {
		OrderReply.reply = "{\"code_url\":\"weixin://wxpay/bizpayurl?pr=abc\"}";
		Activity sel = Robolectric.buildActivity(PaySelectActivity.class).setup().get();
		sel.findViewById(R.id.date_week).performClick();
		((ViewGroup) sel.findViewById(R.id.pay_ways)).getChildAt(0).performClick();//微信扫码
		sel.findViewById(R.id.go_pay).performClick();
		final Activity pay = pay(shadowOf(sel).getNextStartedActivity());
		final ImageView qr = (ImageView) pay.findViewById(R.id.iv_qr);
		waitFor(() -> qr.getVisibility() == View.VISIBLE);
		Bitmap bm = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		assertEquals("weixin://wxpay/bizpayurl?pr=abc", new QRCodeReader().decode(new BinaryBitmap(
				new HybridBinarizer(new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText());
		assertEquals("扫描图中二维码支付:0.05元,购买:7天脚本!",
				((TextView) pay.findViewById(R.id.show_role_text)).getText().toString());
	}
}
