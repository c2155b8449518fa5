package com.my.init;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.login.login_save;
import com.my.login.my_login_user;
import com.my.modify.user_qq;
import com.zaldetec.Floating.MyToastMsg;
import com.zaldetec.child.MainActivity;
import com.zaldetec.child.R;
import com.zaldetec.kaifaban.guagua.guagua;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
	/** Test-only server replies: one bought batch and its cards. */
	@Implements(guagua.class)
	public static class CardReply {
		@Implementation
		protected String getPackagingCardTitle(String uid, String admin, String gc) {
			return "[{\"time\":\"2024-05-01 10:00:00\",\"day\":30,\"fee\":500,\"cid\":9}]";
		}

		@Implementation
		protected String getPackagingCardMsg(String cid) {
			return "[{\"num\":1,\"cardMsg\":[{\"cardNum\":\"ABCD\",\"soldUser\":7},{\"cardNum\":\"EFGH\",\"soldUser\":0}]}]";
		}
	}

	MainActivity main;

	@Before
	public void setUp() {
		Ones.isLogin = false;
		initUser.mAgentCard = "";
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.more).performClick();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private Activity started(Class<?> cls) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
	}

	/** Logs in through the panel's login screen and waits for the account details. */
	private void login(String user) throws Exception {
		main.findViewById(R.id.login).performClick();
		final Activity login = started(my_login_user.class);
		((EditText) login.findViewById(R.id.edit)).setText(user);
		((EditText) login.findViewById(R.id.edit_pass)).setText("pw");
		login.findViewById(R.id.but_ok).performClick();
		waitFor(() -> login.isFinishing() && text(R.id.my_script_end_val).equals("免费"));
	}

	@Test
	public void loginScreenLeadsToTheLoggedInPanelAndIsKeptAtRestart() throws Exception {
		login("zhang3");
		assertEquals("zhang3", text(R.id.userName));
		assertEquals("退出登录", text(R.id.register));
		assertTrue(Ones.isLogin);
		assertNotNull(guagua.loginToken);

		// 重新打开应用: 用保存的token再次登录
		Ones.isLogin = false;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> text(R.id.my_script_end_val).equals("免费"));
		assertEquals("zhang3", text(R.id.userName));
		assertTrue(Ones.isLogin);
	}

	@Test
	public void logoutClearsPrefsAndTokenFile() throws Exception {
		login("zhang3");
		File tokey = new File(Ones.sdFilePath + "/工程文件/tokey.pz");
		assertTrue(tokey.isFile());
		main.findViewById(R.id.register).performClick();
		waitFor(() -> !tokey.exists());
		assertEquals("未登录", text(R.id.userName));
		assertFalse(Ones.isLogin);
		assertEquals("", login_save.getUsername(main));
		assertEquals("", guagua.loginToken);
	}

	@Test
	public void peasShowAgainWhenTheNextLoginHasSome() throws Exception {
		login("zhang3");
		assertEquals("更多免费脚本,尽在一键玩", text(R.id.my_peas_text));
		MyFileHoop.writeFile(Ones.sdFilePath + "/ftp/用户/1/豆豆.txt", "120=500", false);
		login("li4");
		waitFor(() -> text(R.id.my_peas_val).equals("120"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_peas_val).getVisibility());
		assertEquals("乐豆:", text(R.id.my_peas_text));
	}

	@Test
	public void loginReplyWithoutNameIsNotKeptAtRestart() {
		login_save.saveLoginMsg(main, "{\"id\":1,\"tokey\":\"tk1\"}");
		assertFalse(Ones.isLogin);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(Ones.isLogin);
	}

	@Test
	public void qqChangeIsSaved() throws Exception {
		main.findViewById(R.id.my_qq_layout).performClick();
		final Activity qq = started(user_qq.class);
		((EditText) qq.findViewById(R.id.edit)).setText("123456");
		qq.findViewById(R.id.but_ok).performClick();
		waitFor(() -> qq.isFinishing());
		assertEquals("123456", login_save.getQQ(main));
	}

	@Test
	public void cardRedeemIsRefused() throws Exception {
		login("zhang3");
		main.findViewById(R.id.my_cardPay).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(R.id.edit)).setText("ABCDEFGH12345678");
		popup.findViewById(R.id.yes).performClick();
		Field label = MyToastMsg.class.getDeclaredField("label");
		label.setAccessible(true);
		waitFor(() -> label.get(null) != null && ((TextView) label.get(null)).getText().toString()
				.equals("0:激活码ABCDEFGH12345678无法使用"));
		assertTrue(popup.isShowing());
	}

	@Test
	@Config(shadows = CardReply.class)
	public void cardBatchListIsShown() throws Exception {
		login("zhang3");
		assertEquals("购买:1笔", text(R.id.my_card_val));
		main.findViewById(R.id.my_card).performClick();
		Activity cards = started(agent_card.class);
		assertEquals("购买时间:2024-05-01", ((TextView) cards.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("可激活:30天", ((TextView) cards.findViewById(R.id.tv_day)).getText().toString());
		cards.findViewById(R.id.but_load).performClick();
		final TextView num = (TextView) cards.findViewById(R.id.tv_num);
		waitFor(() -> num.getText().toString().equals("未激活:1个"));
		assertEquals("EFGH", ((TextView) cards.findViewById(R.id.textView2)).getText().toString());// 未激活的在前
	}
}
