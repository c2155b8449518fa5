package com.zaldetec.child;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Image;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.alrerel.ScreenShotUtil;
import com.alrerel.screenShot;
import com.my.file.MyFileHoop;
import com.my.listview.my_text4_Adapter;
import com.my.setting.yesno_dialog;
import com.my.setting.yesno_title_dialog;
import com.zaldetec.bmpFile.bmpFile;
import com.zaldetec.kaifaban.guagua.guagua;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckRunTest {
	/** Test-only record of the touches the engine stand-in gets. */
	@Implements(guagua.class)
	public static class Touches {
		static List<String> got = new ArrayList<String>();

		@Implementation
		protected void touchDown(int x, int y, int id) {
			got.add("down " + x + "," + y);
		}

		@Implementation
		protected void touchUp(int id) {
			got.add("up");
		}
	}

	/** A device with on-screen keys. */
	@Implements(com.zaldetec.Util.Util.class)
	public static class NavigationBar {
		@Implementation
		protected static boolean checkDeviceHasNavigationBar(Context context) {
			return true;
		}
	}

	MainActivity main;
	ActivityController<check_run_activity> check;

	@Before
	public void setUp() {
		Ones.dev_root = true;
		// a device's memory: the floating panel (boss page) shows the share in use
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.totalMem = 4L << 30;
		mi.availMem = 1L << 30;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		Ones.mBoss = false;
		ScreenShotUtil.myService = null;
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** The main page's setting button, then the check page once its checks are in. */
	private check_run_activity openCheck() throws Exception {
		main.findViewById(R.id.setting).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(check_run_activity.class.getName(), intent.getComponent().getClassName());
		check = Robolectric.buildActivity(check_run_activity.class, intent).setup();
		check_run_activity c = check.get();
		waitFor(() -> rows(c).getItemText2(0).startsWith("当前模式:"));
		return c;
	}

	private static my_text4_Adapter rows(Activity c) {
		return (my_text4_Adapter) ((ListView) c.findViewById(R.id.listView1)).getAdapter();
	}

	private static void tapRow(Activity c, int row) {
		ListView list = (ListView) c.findViewById(R.id.listView1);
		list.performItemClick(list, row, row);
	}

	/** Clicks the view showing text inside root. */
	private static boolean click(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root.performClick();
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (click(((ViewGroup) root).getChildAt(i), text))
					return true;
		return false;
	}

	private static String toast() throws Exception {
		java.lang.reflect.Field f = com.zaldetec.Floating.MyToastMsg.class.getDeclaredField("label");
		f.setAccessible(true);
		return f.get(null) == null ? null : ((TextView) f.get(null)).getText().toString();
	}

	@Test
	public void bossPageOpensTheCheckListWithItsStates() throws Exception {
		Ones.mBoss = true;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("开始招聘", ((TextView) main.findViewById(R.id.run)).getText().toString());
		assertEquals("招聘助手", ((TextView) main.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.more).getVisibility());
		check_run_activity c = openCheck();
		my_text4_Adapter rows = rows(c);
		assertEquals(13, rows.getCount());
		assertEquals("当前模式:设备ROOT[兼容模式]", rows.getItemText2(0));
		assertEquals("root权限", rows.getItemText2(1));
		assertEquals("未授权", rows.getItemText3(1));
		assertEquals("未开启\n点击进入引导", rows.getItemText3(2));
		assertEquals("允许上层应用未开启", rows.getItemText3(3));
		assertEquals("未开启", rows.getItemText3(7));
		assertEquals("截屏服务", rows.getItemText2(8));
	}

	// the page fills the whole screen: the keys are hidden
	@Test
	@Config(shadows = NavigationBar.class)
	public void virtualKeysRowUsesThePageSizeOnceLaidOut() throws Exception {
		check_run_activity c = openCheck();
		check.windowFocusChanged(true);
		assertEquals("虚拟按键", rows(c).getItemText2(5));
		assertEquals("有\n已隐藏", rows(c).getItemText3(5));
	}

	@Test
	public void modeRowSelectsAccessibilityThenCaptureRowAsksForProjection() throws Exception {
		check_run_activity c = openCheck();
		tapRow(c, 0);
		assertSame(yesno_dialog.mDialog, ShadowDialog.getLatestDialog());
		assertTrue(click(yesno_dialog.mDialog.getWindow().getDecorView(), "权限选择"));
		Intent sel = shadowOf(c).getNextStartedActivity();
		rootSelect rs = Robolectric.buildActivity(rootSelect.class, sel).setup().get();
		ListView modes = (ListView) ((ViewGroup) rs.findViewById(android.R.id.content)).getChildAt(0);
		modes.performItemClick(modes, 2, 2);
		assertTrue(rs.isFinishing());
		assertEquals("开启", MyFileHoop.readFile(Ones.sdFilePath + "/工程文件/用户配置/无障碍权限.pz"));
		c = openCheck();
		assertEquals("当前模式:无障碍模式[兼容模式]", rows(c).getItemText2(0));
		assertEquals("点击开启", rows(c).getItemText3(8));
		tapRow(c, 8);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult ask = shadowOf(c).getNextStartedActivityForResult();
		assertNotNull(ask.intent.getComponent());
		c.onActivityResult(ask.requestCode, Activity.RESULT_CANCELED, null);
		waitFor(() -> "没有获得截屏权限!".equals(toast()));
		assertFalse(ScreenShotUtil.isStart());
	}

	@Test
	public void floatingRowFallsBackToTheSystemOverlayPage() throws Exception {
		check_run_activity c = openCheck();
		tapRow(c, 3);
		Dialog d = yesno_title_dialog.mDialog;
		assertTrue(d.isShowing());
		assertTrue(click(d.getWindow().getDecorView(), "立即开启"));
		assertFalse(d.isShowing());
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, open.getAction());
	}

	@Test
	public void screenTestAfterAReturnSavesAndShowsTheStandInsGrab() throws Exception {
		check_run_activity c = openCheck();
		check.pause().resume();//如截屏授权页返回
		c.findViewById(R.id.button2).performClick();
		TextView tv1 = (TextView) c.findViewById(R.id.textView1);
		waitFor(() -> "截屏成功!".equals(tv1.getText().toString()));
		File bmp = new File(Ones.sdFilePath + "/工程文件/testCapScreen.bmp");
		assertEquals(54 + Ones.screenWidth * Ones.screenHeight * 4, bmp.length());
		View tv2 = c.findViewById(R.id.textView2);
		assertTrue(tv2.isShown());
		assertNotNull(tv2.getBackground());
	}

	@Test
	@Config(shadows = Touches.class)
	public void touchTestTouchesThroughTheEngine() throws Exception {
		Touches.got.clear();
		check_run_activity c = openCheck();
		c.findViewById(R.id.button3).performClick();
		waitFor(() -> Touches.got.size() == 2);
		assertEquals("down 100," + (Ones.devWidth - 100), Touches.got.get(0));
		assertEquals("up", Touches.got.get(1));
	}

	/** A landscape 6x4 frame whose rows carry 2 pixels of padding, top-left pixel red. */
	public static class PaddedFrame extends ScreenShotUtil.CaptureService {
		@Override
		public Image capScreen() {
			final ByteBuffer buf = ByteBuffer.allocate(8 * 4 * 4);
			buf.put(0, (byte) 255);
			final Image.Plane plane = new Image.Plane() {
				public int getRowStride() { return 8 * 4; }
				public int getPixelStride() { return 4; }
				public ByteBuffer getBuffer() { return buf; }
			};
			return new Image() {
				public int getFormat() { return 1; }
				public int getWidth() { return 6; }
				public int getHeight() { return 4; }
				public long getTimestamp() { return 0; }
				public int getTransform() { return 0; }
				public int getScalingMode() { return 0; }
				public Image.Plane[] getPlanes() { return new Image.Plane[] { plane }; }
				public void close() {}
			};
		}
	}

	@Test
	public void landscapeFullFrameShotKeepsTheFrameSizeAndLeavesThePaddingOut() throws Exception {
		ScreenShotUtil.myService = new PaddedFrame();
		String path = Ones.sdFilePath + "/full.bmp";
		screenShot.shot(path, 0, 0, 6, 4, 2);
		byte[] b = Files.readAllBytes(new File(path).toPath());
		assertEquals(54 + 6 * 4 * 4, b.length);
		assertEquals(6, b[18]);//BMP头: 宽6高4, 同帧
		assertEquals(4, b[22]);
		// bottom-up rows, BGR: the top-left red pixel is the first of the last row
		assertEquals((byte) 255, b[54 + 3 * 6 * 4 + 2]);
	}

	@Test
	public void fullFrameShotWithASmallRegionStillSavesTheFrame() throws Exception {
		ScreenShotUtil.myService = new PaddedFrame();
		String path = Ones.sdFilePath + "/part.bmp";
		screenShot.shot(path, 1, 1, 2, 2, 2);
		assertEquals(54 + 6 * 4 * 4, new File(path).length());
	}

	@Test
	public void cropGivesTheRegionAndEqualImagesCompareEqual() throws Exception {
		Bitmap src = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		src.setPixel(1, 1, Color.RED);
		String png = Ones.sdFilePath + "/src.png", a = Ones.sdFilePath + "/a.bmp", b = Ones.sdFilePath + "/b.bmp";
		try (FileOutputStream out = new FileOutputStream(png)) {
			src.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		bmpFile.capBmpFile(png, a, 1, 1, 2, 2);
		bmpFile.capBmpFile(png, b, 1, 1, 2, 2);
		Bitmap cut = BitmapFactory.decodeFile(a);
		assertEquals(2, cut.getWidth());
		assertEquals(Color.RED, cut.getPixel(0, 0));
		assertEquals(100, bmpFile.imageThan(a, b));
	}
}
