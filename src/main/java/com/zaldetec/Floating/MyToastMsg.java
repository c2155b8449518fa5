/*
 * Shows one shared floating text window over other apps as a toast, with its style, size, position
 * and display time kept in static fields. toastMsg builds the TextView and window parameters on
 * first use, sizes the window from the measured text or from stored screen fractions, and adds or
 * updates it. The first display also starts a background thread that counts elapsed milliseconds
 * in m_i against timer and posts a hide message to the handler. Each later toast resets m_i to
 * zero to restart that countdown. SetTipWindow restyles and moves the existing window and stores
 * the new geometry.
 */
package com.zaldetec.Floating;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.my.popuplayout.layout_corner;
import com.pridalio.configToast;
import com.zaldetec.UI.myUIParam;
import com.zaldetec.UI.myView;
import com.zaldetec.Util.Util;

public class MyToastMsg {
	//设置提示窗口的样式属性
	public static String backColor = "RGB(0,0,0)";	//背景色
	public static float alpha = 0.7F;				//透明度
	public static String textColor = "RGB(255,255,255)";//提示文字颜色
	public static int textSize = 14;				//提示文字字体大小
	public static int timer = 3000;					//显示毫秒数
	/**
	 * Position and size are kept as fractions of the screen size, so 0.1 means a tenth of the
	 * width or height; -1 in any of the four selects the automatic placement in toastMsg.
	 */
	public static float s_x = -1;					//位置参数x
	public static float s_y = -1;					//位置参数y
	public static float s_w = -1;					//位置参数w
	public static float s_h = -1;					//位置参数h
	public static int rounded = 0;					//窗口圆角率值
	public static int adaption = 0;					//是否启用自适应位置:0=禁用,1=仅左右自适应,2=仅高度自适应,3=高度和左右自适应
	public static int gravity = Gravity.CENTER;		//窗口停靠方式
	
	static WindowManager mWindowManager = null;
	static WindowManager.LayoutParams mLayoutParams = null;
	/**
	 * True until the first display, which adds the window and starts the timer thread; later
	 * displays only update or re-add it.
	 */
	static boolean m_ones = true;
	static TextView label = null;
	
	/**
	 * When set, the next toastMsg removes the old view and adds a new one, which puts the toast
	 * above windows added since.
	 */
	public static boolean m_draw = false;
	public static void setDraw(){
		m_draw = true;
	}
	
	/**
	 * Only acts once a toast has been shown, because it needs label and mLayoutParams; -1 for a
	 * coordinate or size keeps the stored fraction, and -1 for Alpha keeps the current
	 * transparency.
	 */
	public static void SetTipWindow(int xx,int yy,int ww,int hh,String BackColor,String TextColor,int TextSize,int Alpha){
		if(label != null){
			// xx of -2 reloads the saved default style and shows a confirmation toast instead of
			// applying the arguments.
			if(xx!=-2){
				WindowManager m_Wmanage = FloatingShow.getWindowManager(Ones.context);
				int s_w = m_Wmanage.getDefaultDisplay().getWidth();
				int s_h = m_Wmanage.getDefaultDisplay().getHeight();
				if(Ones.screenZoomWidth>0&&Ones.screenZoomHeight>0){
					if(m_Wmanage.getDefaultDisplay().getWidth()>m_Wmanage.getDefaultDisplay().getHeight()){//手机横屏
						s_w = Ones.screenZoomWidth;
						s_h = Ones.screenZoomHeight;
					}else{//手机竖屏
						// In portrait the incoming values are in landscape terms, so x and y, and
						// width and height, are swapped; for example, yy=100 on a zoom width of
						// 1080 becomes xx=980.
						s_w = Ones.screenZoomHeight;
						s_h = Ones.screenZoomWidth;
						int x = xx;
						xx = (yy == -1) ? -1 : s_w - yy;//-1仍为保持原值
						yy = x;
						x = ww;
						ww = hh;
						hh = x;
					}
				}
				// For example, xx=100 on a 1000-pixel-wide screen stores s_x=0.1.
				if(xx!=-1)MyToastMsg.s_x = (float)xx / (float)s_w;
				if(yy!=-1)MyToastMsg.s_y = (float)yy / (float)s_h;
				if(ww!=-1)MyToastMsg.s_w = (float)ww / (float)s_w;
				if(hh!=-1)MyToastMsg.s_h = (float)hh / (float)s_h;
				
				if(!BackColor.equals("")){
					myView mview = new myView();
					mview.SetBackImage(label.getContext(), label, BackColor);
				}
				if(!TextColor.equals("")){
					int i = Util.getColor(TextColor);
					if(i!=0)label.setTextColor(i);
				}
				if(TextSize>1 && TextSize<100){
					label.setTextSize(TextSize * myUIParam.sizeZoom);
				}
				// Alpha is a transparency percentage: 30 gives an opacity of (100-30)*0.01 = 0.7.
				if(Alpha!=-1)alpha = (100 - new Integer(Alpha)) * 0.01f;

				// The stored fractions are turned back into pixels, so arguments left at -1 reuse
				// the previous geometry.
				s_w = m_Wmanage.getDefaultDisplay().getWidth();//按实际屏幕换算,同toastMsg
				s_h = m_Wmanage.getDefaultDisplay().getHeight();
				int x = (int)(s_w * MyToastMsg.s_x);
				int y = (int)(s_h * MyToastMsg.s_y);
				int w = (int)(s_w * MyToastMsg.s_w);
				int h = (int)(s_h * MyToastMsg.s_h);
				mLayoutParams.x = x;
				mLayoutParams.y = y;
				mLayoutParams.width  = w;
				mLayoutParams.height = h;
				try{
					mLayoutParams.alpha = alpha;
					mWindowManager.updateViewLayout(label, mLayoutParams);
					if(rounded>0){
						if(Util.getColor(BackColor)!=0){
							layout_corner.setTipRounded(label, rounded, Util.getColor(BackColor));
						}
					}
				}catch(Throwable e){}
			}else{
				configToast.readConfig();
				new MyToastMsg().toastMsg("_恢复到默认配置!",2000);
			}
		}
	}
	public static void setTipWindowTimer(int timeOut){
		// Zero or negative means an effectively unlimited time of 35999999 ms.
		if(timeOut<=0)timer = 35999999;
		else timer = timeOut;
	}
	
	/**
	 * Milliseconds elapsed for the current toast, written by the timer thread and reset to zero
	 * here to restart the countdown.
	 */
	static volatile int m_i = 0;
	/**
	 * Text height in layout units, measured once when the label is built and used as the line
	 * height.
	 */
	static int size = 0;
	/**
	 * Null or empty messages are ignored.
	 */
	public void toastMsg(String msg,int showTime){
		if(msg==null)return;
		if(msg.length()<1)return;
		
		// 1 means reuse the last time, 0 means unlimited, and any value from 101 to 35999999
		// becomes the new default for later calls.
		if(showTime == 1)showTime = timer;
		if(showTime == 0)showTime = 35999999;
		if(showTime > 100 && showTime < 36000000)timer = showTime;
		
		// Turns the literal escape text into a real line break before measuring.
		msg = msg.replace("\\r\\n","\r\n");
		if(label==null||m_draw){
			if(label!=null){
				System.out.println("---------更新toast悬浮窗到为最上层悬浮窗-----------");
				mWindowManager.removeView(label);
			}
			label = new TextView(Ones.context);
			myView mview = new myView();
			mview.SetBackImage(label.getContext(), label, backColor);
			label.setTextSize(textSize * myUIParam.sizeZoom);
			label.setTextColor(Util.getColor(textColor));
			label.setGravity(gravity);
			label.setId(2000);
			label.setOnClickListener(new LabelClickListener());
			if(rounded>0){
				if(Util.getColor(backColor)!=0){
					layout_corner.setTipRounded(label, rounded, Util.getColor(backColor));
				}
			}
			size = (int)(label.getTextSize() / myUIParam.pcToPhoneZoom);
		}
		if (mWindowManager == null){
			mWindowManager = (WindowManager) Ones.context.getSystemService(Ones.context.WINDOW_SERVICE);
		}
		if (mLayoutParams == null) {
			mLayoutParams = new WindowManager.LayoutParams();
			mLayoutParams.type = Ones.floatingType;
			mLayoutParams.format = PixelFormat.RGBA_8888;
			mLayoutParams.gravity = Gravity.LEFT|Gravity.TOP;
			mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		}
		label.setVisibility(View.VISIBLE);
		// This message comes from the restore path in SetTipWindow, so its text is measured for
		// layout but the label keeps its current text.
		if(!msg.equals("_恢复到默认配置!")){
			label.setText(msg);
		}
		int lw = 0;
		TextPaint paint = label.getPaint();
		float len = paint.measureText(msg);
		// For multi-line text the width is the widest line, not the whole string.
		if (msg.indexOf("\n")!=-1) {
			String[] strArr = msg.split("\n");             
			float longValue = 0;
			for (String str:strArr) {
				float nameLen = paint.measureText(str);
				longValue = Math.max(longValue, nameLen);
			}
			len = longValue;
		}		
		// Width in layout units plus a margin of 4; it is multiplied back by pcToPhoneZoom below.
		lw = (int)(len / myUIParam.pcToPhoneZoom) + 4;
		int w = 0;
		int h = 0;
		int x = 0;
		int y = 0;
		int s_w = mWindowManager.getDefaultDisplay().getWidth();
		int s_h = mWindowManager.getDefaultDisplay().getHeight();
		// Without a stored position the toast is centred horizontally above the bottom edge, and
		// its width is capped at half the screen.
		if(s_x == -1 || s_y == -1 || MyToastMsg.s_w == -1 || MyToastMsg.s_h == -1){
			w = (int)(lw * myUIParam.pcToPhoneZoom);
			h = (int)((size + 4) * myUIParam.pcToPhoneZoom);
			int _h = h;
			if (w > s_w / 2) {
				// Width overflow becomes extra lines: with a zoom of 1, w=304 on a 400-pixel
				// screen gives 304/200+1 = 2 line heights and w=200.
				h = h * (w / (s_w / 2) + 1);
				w = s_w / 2;
			}
			int index = 0;
			// Adds one line height per line break in the message.
			while(index!=-1){
				index = msg.indexOf("\n", index);
				if(index==-1)break;
				h = h + _h;
				index++;
			}
			// The height is never less than two line heights.
			if(h < (_h * 2))h = (_h * 2);
			
			x = (s_w - w)/2;
			y = s_h - h - (int)(size * 2 * myUIParam.pcToPhoneZoom);
		}else{
			x = (int)(s_w * MyToastMsg.s_x);
			y = (int)(s_h * MyToastMsg.s_y);
			// 1 adapts width up to 90% of the screen but keeps the stored height; 2 keeps the
			// stored width and adapts the height; 3 adapts both with a cap of half the screen.
			if(adaption==1||adaption==2||adaption==3){
				w = (int)(lw * myUIParam.pcToPhoneZoom);
				h = (int)((size + 4) * myUIParam.pcToPhoneZoom);
				int _h = h;
				int scalW = s_w * 9 / 10;//最大宽度=屏幕宽度*0.9
				if(adaption==1){
					if (w > scalW) {
						h = h * (w / (s_w / 2) + 1);
						w = scalW;
					}
				}else{
					scalW = s_w / 2;//最大宽度=屏幕宽度*0.5
					if (w > scalW) {
						h = h * (w / scalW + 1);
						w = scalW;
					}
				}
				int index = 0;
				while(index!=-1){
					index = msg.indexOf("\n", index);
					if(index==-1)break;
					h = h + _h;
					index++;
				}
				if(h < (_h * 2))h = (_h * 2);
				if(adaption==1)h = (int)(s_h * MyToastMsg.s_h);
				if(adaption==2)w = (int)(s_w * MyToastMsg.s_w);
			}else{
				w = (int)(s_w * MyToastMsg.s_w);
				h = (int)(s_h * MyToastMsg.s_h);
			}
		}
		mLayoutParams.x = x;
		mLayoutParams.y = y;
		mLayoutParams.width  = w;
		mLayoutParams.height = h;
		mLayoutParams.alpha = alpha;//透明
		try{
			// Any failure from the window manager is swallowed, so a toast that cannot be shown
			// fails silently.
			if(m_ones){
				mWindowManager.addView(label, mLayoutParams);
					
				//开启超时检测线程,到时隐藏窗口
				toastThread thread = new toastThread();
				Thread toastmsg = new Thread(thread);
				toastmsg.start();
				m_ones = false;
			}else{
				synchronized(MyToastMsg.class){
					m_i = 0;
				}
				if(m_draw){
					try{
						mWindowManager.addView(label, mLayoutParams);
					}catch(Throwable e){}
					m_draw = false;
				}else{
					mWindowManager.updateViewLayout(label, mLayoutParams);//修改
				}
			}
		}catch(Throwable e){}
	}
	
	void removeToasgMsg(){
		if(mWindowManager!=null){
			if(label!=null)mWindowManager.removeView(label);
		}
	}
	
	/**
	 * Runs on the thread that created the first instance and hides the label when the timer thread
	 * posts arg1 = 1.
	 */
	private final Handler msgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if (msg.arg1 == 1){
				hideToasgMsg();
			}
		}
	};	
	private final class toastThread extends Thread {
		@Override
		public void run() {
			try {
				// Counts up in 10 ms steps until timer is reached, then requests the hide.
				while(true){
					m_i = 0;
					while(m_i < timer){
						Thread.sleep(10);
						synchronized(MyToastMsg.class){
							m_i = m_i + 10;
						}
					}
					Message msg = Ones.msgHandler.obtainMessage();
					msg.arg1 = 1;
					msgHandler.sendMessage(msg);
					// Waits until a new toast sets m_i back to zero, then starts a fresh
					// countdown.
					while(m_i > 0){
						Thread.sleep(10);//等待新的提示重置计时
					}
				}
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
		}
	}
	private void hideToasgMsg(){
		label.setVisibility(View.GONE);
	}
	/**
	 * Tapping the toast hides it at once; the timer thread keeps running.
	 */
	private final class LabelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			hideToasgMsg();
		}
	}
}
