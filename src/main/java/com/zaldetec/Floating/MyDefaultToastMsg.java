/*
 * Shows text in a single overlay TextView that is added to the window manager, styled from public
 * static settings and hidden again after a timeout. toastMsg works out the timeout, builds the
 * label when needed, measures the text to size and place it, and then adds or updates the view. On
 * the first call it also starts one background thread that counts up to timer and sends a hide
 * message. Each later call sets the shared counter m_i back to 0, which restarts that countdown.
 */
package com.zaldetec.Floating;

import android.content.Context;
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
import com.zaldetec.UI.myUIParam;
import com.zaldetec.Util.Util;

public class MyDefaultToastMsg
{

	public static String backColor = "RGB(0,0,0)";
	public static float alpha = 0.7f;
	public static String textColor = "RGB(255,255,255)";
	public static int textSize = 14;
	public static int timer = 3000;
	/**
	 * When any of s_x, s_y, s_w or s_h is -1, the size and position are computed from the text.
	 * Otherwise they are fractions of the screen size.
	 */
	public static float s_x = -1;
	public static float s_y = -1;
	public static float s_w = -1;
	public static float s_h = -1;
	public static int TextGravity = Gravity.CENTER;
	static WindowManager mWindowManager = null;
	static WindowManager.LayoutParams mLayoutParams = null;
	/**
	 * True until the first toast has added the label and started the timer thread.
	 */
	static boolean m_ones = true;
	static TextView label = null;
	public static boolean m_draw = false;
	/**
	 * Milliseconds counted by the timer thread. toastMsg sets it to 0 to restart the countdown.
	 */
	static volatile int m_i = 0;
	static int size = 0;
	public MyDefaultToastMsg()
	{
		
	}
	public static void setDraw() //强制toast浮动窗能够跟mFloat的浮窗一样，绘制到最上层，否则按照设置的显示类型进行显示
	{
		m_draw = true;
	}
	/**
	 * Hides the label when a message with arg1 1 arrives; the timer thread sends these.
	 */
	private final Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			if (msg.arg1 == 1)
			{
				hideToasgMsg();
			}
		}
	};
	public void toastMsg(String msg,int showTime)
	{
		
		if (msg == null)
			return;
		try
		{
			if (msg.length() < 1)
				return;
			// Timeout rules: 1 keeps the current timer and 0 means 35999999 ms. A negative value
			// forces redrawing on top unless it is -9999, and is then negated, so -3000 means 3000
			// ms on top. Only values from 101 to 35999999 are stored in timer.
			if (showTime == 1)
			{
				showTime = timer;
			}
			if (showTime == 0)
			{
				showTime = 35999999;
			}
			
			if (showTime < 0)
			{
				if (showTime != -9999)
				{
					m_draw = true;
				}
				showTime *= -1;
			}
			if ((showTime > 100) && (showTime < 36000000))
			{
				timer = showTime;
			}
			
			
			
			// Turns literal backslash escape text into real line breaks.
			msg = msg.replace("\\r\\n", "\r\n");	
			// The label is rebuilt when m_draw is set, after the old one is removed, so that
			// adding it again places it above other overlays.
			if (label == null || m_draw)
			{
				if (label != null)
				{
					System.out.println("---------更新toast悬浮窗到为最上层悬浮窗-----------");
					mWindowManager.removeView(label);
				}
				label = new TextView(Ones.context);
				label.setBackgroundColor(Util.getColor(backColor));
				label.setTextSize(textSize * myUIParam.sizeZoom);
				label.setTextColor(Util.getColor(textColor));
				label.setGravity(TextGravity);
				label.setId(2000);
				label.setOnClickListener(new LabelClickListener());
				// The rounded background is applied only when the background colour is not 0.
				if (Util.getColor(backColor) != 0)
				{
					layout_corner.setTipRounded(label, 10, Util.getColor(backColor));
				}
				size = (int) (label.getTextSize() / myUIParam.pcToPhoneZoom);
			}
			// A custom gravity is used once and then reset to CENTER, so it only affects this
			// toast.
			if (TextGravity != Gravity.CENTER)
			{
				label.setGravity(TextGravity);
				TextGravity = Gravity.CENTER;
			}
			if (mWindowManager == null)
			{
				mWindowManager = (WindowManager) Ones.context.getSystemService(Context.WINDOW_SERVICE);
			}
			if (mLayoutParams == null)
			{
				mLayoutParams = new WindowManager.LayoutParams();
				mLayoutParams.type = Ones.floatingType;
				mLayoutParams.format = PixelFormat.RGBA_8888;
				mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; 
			}
			label.setVisibility(View.VISIBLE);
			label.setText(msg);
			TextPaint paint = label.getPaint();  
			float textPaintWidth = paint.measureText(msg);
			// 多行文本取最宽一行的宽度
			if (msg.indexOf("\n") != -1)
			{
				String[] ss = msg.split("\n");
				textPaintWidth = 0;
				for (String s : ss)
				{
					float width = paint.measureText(s);
					textPaintWidth = Math.max(textPaintWidth, width);
				}
				
			}

			// Width of the widest line, scaled by pcToPhoneZoom, plus a small margin.
			int lw = (int) (textPaintWidth /  myUIParam.pcToPhoneZoom) + 4;
			int screenWidth =  mWindowManager.getDefaultDisplay().getWidth();
			int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
			int x = 0;
			int y = 0;
				
			int w = 0;
			int h = 0;
			if ((s_x == -1) || (s_y == -1) || (s_w == -1) || (s_h == -1))
			{
				w = (int) (lw * myUIParam.pcToPhoneZoom);
				h = (int) ((size + 4) * myUIParam.pcToPhoneZoom);
				int fontHeight = h;
				// Text wider than half the screen wraps. With a screen width of 1080 and w 1300, h
				// is multiplied by 1300/540+1 = 3 and w is clamped to 540.
				if (w > screenWidth / 2)
				{
					h = h * (((w) / (screenWidth / 2)) + 1);
					w = screenWidth / 2;
				}
				// Adds one line height for each newline found; index++ moves the search past the
				// newline just found.
				for (int index = 0;index != -1;index++)
				{
					index = msg.indexOf("\n", index);
					if (index == -1)
						break;
					h += fontHeight;
				}
				if (h < fontHeight * 2)
				{
					h = fontHeight * 2;
				}
				x = (screenWidth - w) / 2;
			
				// Centred horizontally, with the bottom edge two scaled text heights above the
				// screen bottom.
				y= screenHeight - h - (int)(size * 2 * myUIParam.pcToPhoneZoom);
			}else
			{
				x = (int)(screenWidth * s_x);
				y = (int)(screenHeight * s_y);
					
				w = (int)(screenWidth * s_w);
				h = (int)(screenHeight * s_h);
			}
			mLayoutParams.x = x;
			mLayoutParams.y = y;
			mLayoutParams.width = w;
			mLayoutParams.height = h;
			mLayoutParams.alpha = alpha;
			if (m_ones )
			{
				mWindowManager.addView(label, mLayoutParams);
				
				toastThread toast = new toastThread();
				Thread thread = new Thread(toast);  
				thread.start();  
				m_ones = false;
			}else
			{
				// Restarts the running countdown so the new text gets the full timeout.
				synchronized (MyDefaultToastMsg.class)
				{
					m_i = 0;
				}
				if (m_draw)
				{
					mWindowManager.addView(label, mLayoutParams);
					m_draw = false;
				}else
				{
					mWindowManager.updateViewLayout(label, mLayoutParams);
				
				}
			}
		
		}catch (Throwable e)
		{
			
		}
		
	}
	
	/**
	 * Runs for the life of the process. After sending hide it waits until toastMsg sets m_i back
	 * to 0, then counts again.
	 */
	private final class toastThread extends Thread	
	{
		@Override
		public void run()
		{
			try
			{
				while (true)
				{
					m_i = 0;
					while (m_i < timer)
					{
						Thread.sleep(10);
						synchronized (MyDefaultToastMsg.class)
						{
							m_i += 10;
						}
					}
					Message msg = Ones.msgHandler.obtainMessage();
					msg.arg1 = 1;
					msgHandler.sendMessage(msg);
					while (m_i > 0)
					{
						Thread.sleep(10);
					}
				}
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	void removeToasgMsg()
	{
		if (mWindowManager != null && label != null)
	            mWindowManager.removeView(label);
	}

	
	private final class LabelClickListener implements View.OnClickListener    
	{  
	  @Override
	  public void onClick(View view){  
		  hideToasgMsg();
	  }		
	}
	/**
	 * Only hides the label, which stays attached; the next toastMsg makes it visible again.
	 */
	private void hideToasgMsg() 
	{
			label.setVisibility(View.GONE);
	}
}
