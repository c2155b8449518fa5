/*
 * Routes script calls that read and change UI controls to one of two backends, chosen by whether
 * FloatingShow.bigWindow exists. When it is null, the call goes to myMainUI with the control ID
 * shifted by 10000. Otherwise, direct reads scan bigWindow.myui, and changes or UI-thread reads
 * are posted to bigWindow.msgHandler with an action code in arg1, the unshifted control ID in arg2
 * and parameters in obj. Getters that need the handler's answer clear a shared return slot in
 * FloatingShow, post, then poll that slot. Setters return once the message is queued, before the
 * change is applied.
 */
package com.zaldetec.kaifaban.guagua.ccalljava;

import android.os.Message;

import com.my.ccalljava.myMainUI;
import com.my.tool.log.Log;
import com.zaldetec.Floating.FloatingShow;
import com.zaldetec.Floating.PopupImage.popupImage;
import com.zaldetec.UI.myEventRun;
import com.zaldetec.UI.myImage;
import com.zaldetec.UI.myView;
import com.zaldetec.UI.myWindow;
import com.zaldetec.Util.Util;

//对外接口
public class CCallUI {
	// 只支持控件
	// -----------------窗口操作-----------------
	public static String GetWindowRect(int FormID, int ControlID) {

		// With no bigWindow the request goes to myMainUI, and the 10000 offset is added only on
		// this path, so the bigWindow lookups below compare against the caller's ID unchanged;
		// every method in this class follows the same split.
		if (FloatingShow.bigWindow == null) {
			return myMainUI.GetWindowRect(FormID, ControlID + 10000);
		} else {

			if (FloatingShow.bigWindow != null) {
				// The loop is bounded by views.length but reads viewPro[i], so viewPro must be at
				// least as long as views; the first view whose id equals ControlID wins, and later
				// duplicates are never reached.
				for (int i = 0; i < FloatingShow.bigWindow.myui.views.length; i++) {
					myView mview = (myView) FloatingShow.bigWindow.myui.viewPro[i];
					if (mview == null) continue;
					if (mview.id == ControlID) {
						int x = mview.x;
						int y = mview.y;
						int w = mview.width;
						int h = mview.height;
						// The result order is top,bottom,left,right: a view at x=10, y=20 sized
						// 100 by 50 yields "20,70,10,110".
						return y + "," + (y + h) + "," + x + "," + (x + w);
					}

				}

				// An ID that matches no view gives all zeros rather than an error, so a missing
				// control looks like a zero-sized one at the origin.
				return "0,0,0,0";
			}
		}
		return "0,0,0,0";

	}

	public static int SetWindowPos(int FormID, int ControlID, int x, int y,
			int k, int g, int swp) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.SetWindowPos(FormID, ControlID + 10000, x, y, k, g,
					swp);
		} else {

			if (FloatingShow.bigWindow != null) {
				// The move is only queued; the five values travel as an int[] in the order x, y,
				// k, g, swp.
				Message msg = FloatingShow.bigWindow.msgHandler
						.obtainMessage(); // 主线程
				msg.arg1 = 4; // 位置移动
				msg.arg2 = ControlID;
				int[] is = { x, y, k, g, swp };
				msg.obj = is; // 传递参数
				FloatingShow.bigWindow.msgHandler.sendMessage(msg);
			}

		}
		// Always 0 on the bigWindow path, whatever the handler later does with the message.
		return 0;
	}

	public static String GetWindowText(int FormID, int ControlID) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.GetWindowText(FormID, ControlID + 10000);
		} else {

			if (FloatingShow.bigWindow != null) {

				for (int i = 0; i < FloatingShow.bigWindow.myui.views.length; i++) {
					myView mview = (myView) FloatingShow.bigWindow.myui.viewPro[i];
					if (mview == null) continue;
					if (mview.id == ControlID) {

						// viewType is indexed in parallel with viewPro, so the same i gives the
						// type of the matched view.
						int type = FloatingShow.bigWindow.myui.viewType[i];

						// Type 1 text is read from backImage after a cast to myWindow, and type 9
						// from title after a cast to myImage; each cast requires viewPro to hold
						// that subclass for that type.
						if (type == 1) {
							myWindow window = (myWindow) mview;
							return window.backImage;

						} else if (type == 9) {
							myImage mimage = (myImage) mview;
							return mimage.title;

						} else if (type == 4) {

							// Type 4 text is not read from the view object but asked of the
							// handler. Each of up to 10 attempts resets the string slot to null,
							// posts action 9, then polls 30 times at 10 ms, so a silent handler
							// costs about 3 seconds before "" is returned.
							for (int k = 0; k < 10; k++) {

								Message msg = FloatingShow.bigWindow.msgHandler
										.obtainMessage(); // 主线程
								msg.arg1 = 9; // 获取文本
								msg.arg2 = ControlID;
								// The reset must come before sendMessage; otherwise a string left
								// by an earlier call would be returned at once as this control's
								// text.
								FloatingShow.setCCallUIReturn_string(null);

								FloatingShow.bigWindow.msgHandler
										.sendMessage(msg);

								for (int j = 0; j < 30; j++) {
									if (FloatingShow.getCCallUIReturn_string() != null) {
										String title = FloatingShow.getCCallUIReturn_string();
										return title;
									}
									try {
										Thread.sleep(10);
									} catch (InterruptedException e) {
										e.printStackTrace();
										Thread.currentThread().interrupt();
										return "";
									}
								}

								// Logged once for each attempt that got no reply within about 300
								// ms.
								Log.writePrompt("--------GetWindowText:" + k
										+ "," + ControlID);

							}

							return "";

						} else {
							// Every type not handled above reports the title field held on the
							// view.
							return mview.title;
						}

					}
				}
			}

		}

		// Reached when no view carries the requested ID.
		return "";

	}

	public static int SetWindowText(int FormID, int ControlID, String text) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.SetWindowText(FormID, ControlID + 10000, text);
		} else {
			if (FloatingShow.bigWindow != null) {
				Message msg = FloatingShow.bigWindow.msgHandler
						.obtainMessage(); // 主线程
				msg.arg1 = 1; // 设置title
				msg.arg2 = ControlID;
				msg.obj = text;
				FloatingShow.bigWindow.msgHandler.sendMessage(msg);

			}
		}
		// The bigWindow path always returns -1 even though the change is queued, so here the value
		// does not signal failure.
		return -1;
	}

	public static int IsWindowVisible(int FormID, int ControlID) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.IsWindowVisible(FormID, ControlID + 10000);
		} else {

			if (FloatingShow.bigWindow != null) {

				for (int i = 0; i < FloatingShow.bigWindow.myui.views.length; i++) {
					myView mview = (myView) FloatingShow.bigWindow.myui.viewPro[i];
					if (mview == null) continue;
					if (mview.id == ControlID) {
						// The show flag is read straight from the view object, with no round trip
						// to the handler.
						if (mview.show == true) {
							return 1;
						} else {
							return 0;
						}

					}

				}

				return 0;
			}

		}
		return 0;
	}

	public static int ShowWindow(int FormID, int ControlID, int show) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.ShowWindow(FormID, ControlID + 10000, show);
		} else {
			if (FloatingShow.bigWindow != null) {
				Message msg = FloatingShow.bigWindow.msgHandler
						.obtainMessage(); // 主线程
				msg.arg1 = 2; // 显示/隐藏
				msg.arg2 = ControlID;
				// show travels boxed as an Integer in obj, unlike ShowMainInterface, which puts
				// its flag in arg2.
				msg.obj = show;
				FloatingShow.bigWindow.msgHandler.sendMessage(msg);

			}

		}

		return 0;
	}

	public static int IsWindowEnabled(int FormID, int ControlID) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.IsWindowEnabled(FormID, ControlID + 10000);
		} else {
			if (FloatingShow.bigWindow != null) {

				for (int i = 0; i < FloatingShow.bigWindow.myui.views.length; i++) {
					myView mview = (myView) FloatingShow.bigWindow.myui.viewPro[i];
					if (mview == null) continue;
					if (mview.id == ControlID) {
						// The enabled flag is read straight from the view object; EnableWindow
						// sets it on the calling thread before posting, so a query right after
						// EnableWindow already reports the new state.
						if (mview.enabled == true) {
							return 1;
						} else {
							return 0;
						}

					}

				}

				return 0;
			}

		}
		return 0;
	}

	public static int EnableWindow(int FormID, int ControlID, int enable) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.EnableWindow(FormID, ControlID + 10000, enable);
		} else {

			if (FloatingShow.bigWindow != null) {

				// The loop does not stop at the first match, so every view sharing ControlID is
				// updated; any nonzero enable counts as true.
				for (int i = 0; i < FloatingShow.bigWindow.myui.views.length; i++) {
					myView mview = (myView) FloatingShow.bigWindow.myui.viewPro[i];
					if (mview == null) continue;
					if (mview.id == ControlID) {
						if (enable == 0) {
							mview.enabled = false;
						} else {
							mview.enabled = true;
						}
					}
				}

				// The flag change above happens on this thread; the widget-side action is left to
				// the handler through action 3, which receives enable boxed in obj.
				Message msg = FloatingShow.bigWindow.msgHandler
						.obtainMessage(); // 主线程
				msg.arg1 = 3; // 启用/禁用
				msg.arg2 = ControlID;
				msg.obj = enable;
				FloatingShow.bigWindow.msgHandler.sendMessage(msg);
				return 0;
			}

		}

		return 0;
	}

	public static int GetFormThis(String filePath) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.GetFormThis(filePath);
		} else {

			if (FloatingShow.bigWindow != null) {
				// With bigWindow present the form ID is always 2999. GetEventID subtracts the same
				// 2999, and passing this value as FormID to GetRadioSelID or SetRadioSelID makes
				// their offsets line up.
				return 2999;
			}

		}

		Util.toastMsg("还没有创建主界面,无法调用控件属性!");

		return 0;
	}

	public static int CreateDlg(String filePath, int FormID) {

		return 0;
	}

	public static int CloseDlg(String filePath, int FormID) {

		return 0;
	}

	public static int SwitchDlg(String filePath) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.SwitchDlg(filePath);
		} else {

			if (FloatingShow.bigWindow != null) {
				Message msg = FloatingShow.bigWindow.msgHandler
						.obtainMessage(); // 主线程
				// Only the file path is sent; no control ID is set, so arg2 keeps its default.
				msg.arg1 = 21; // 切换并绑定窗口
				msg.obj = filePath;
				FloatingShow.bigWindow.msgHandler.sendMessage(msg);
				return 1;
			}
		}

		return 0;
	}

	public static int SyncGroupControl(int FormID, int ControlID, int x, int y,
			int sync) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.SyncGroupControl(FormID, ControlID + 10000, x, y,
					sync);
		} else {

			if (FloatingShow.bigWindow != null) {
				Message msg = FloatingShow.bigWindow.msgHandler
						.obtainMessage(); // 主线程
				msg.arg1 = 18; // 同步背景位置
				msg.arg2 = ControlID;
				// The parameters travel as an int[] in the order x, y, sync.
				int[] is = { x, y, sync };
				msg.obj = is; // 传递参数
				FloatingShow.bigWindow.msgHandler.sendMessage(msg);
				return 1;
			}

		}
		return 0;
	}

	public static int GetCheck(int FormID, int ControlID) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.GetCheck(FormID, ControlID + 10000); // 获取复选框选中状态
		} else {
			if (FloatingShow.bigWindow != null) {

				// Same retry scheme as GetWindowText, but on the int slot: it is reset to -9
				// before each post, and any other value counts as the handler's answer.
				for (int j = 0; j < 10; j++) {

					Message msg = FloatingShow.bigWindow.msgHandler
							.obtainMessage(); // 主线程
					msg.arg1 = 7; // 获取选中状态
					msg.arg2 = ControlID;

					FloatingShow.setCCallUIReturn_int(-9);
					FloatingShow.bigWindow.msgHandler.sendMessage(msg);

					for (int i = 0; i < 30; i++) {

						if (FloatingShow.getCCallUIReturn_int() != -9) {
							return FloatingShow.getCCallUIReturn_int();
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
							return 0;
						}

					}

					Log.writePrompt("--------GetCheck:" + j + "," + ControlID);
				}
			}
		}

		// Also the result after all 10 attempts go unanswered, so a caller cannot tell a timeout
		// from an answer of 0.
		return 0;
	}

	public static int SetCheck(int FormID, int ControlID, int sel) {
		// Printed on every call, before either backend is chosen.
		System.out.println("--------resetRadio_CCallUI:" + FormID + ","
				+ ControlID);
		if (FloatingShow.bigWindow == null) {
			return myMainUI.SetCheck(FormID, ControlID + 10000, sel); // 设置复选框选中状态
		} else {

			if (FloatingShow.bigWindow != null) {

				Message msg = FloatingShow.bigWindow.msgHandler
						.obtainMessage(); // 主线程
				msg.arg1 = 8; // 设置选中状态
				msg.arg2 = ControlID;
				msg.obj = sel;
				FloatingShow.bigWindow.msgHandler.sendMessage(msg);

				// Returns 1 as soon as the message is queued.
				return 1;
			}

		}
		return 0;
	}

	public static int GetRadioSelID(int FormID, int ControlID) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.GetRadioSelID(FormID, ControlID + 10000); // 获取单选框选中状态ID
		}

		else {
			if (FloatingShow.bigWindow != null) {

				for (int j = 0; j < 10; j++) {

					Message msg = FloatingShow.bigWindow.msgHandler
							.obtainMessage(); // 主线程
					msg.arg1 = 5; // 获取单选框选中ID
					msg.arg2 = ControlID;

					FloatingShow.setCCallUIReturn_int(-9);
					FloatingShow.bigWindow.msgHandler.sendMessage(msg);

					for (int i = 0; i < 30; i++) {

						if (FloatingShow.getCCallUIReturn_int() != -9) {
							int id = FloatingShow.getCCallUIReturn_int();
							// An answer of 0 passes through unchanged, while any other ID is made
							// relative by subtracting FormID: with FormID 2999 from GetFormThis,
							// an absolute ID of 3004 returns 5.
							if (id == 0) {
								return 0;
							} else {

								// 换算成相对窗体的ID
								return id - FormID;

							}

						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
							return 0;
						}

					}

					Log.writePrompt("--------GetRadioSelID:" + j + ","
							+ ControlID);
				}
			}
		}

		return 0;
	}

	public static int SetRadioSelID(int FormID, int ControlID, int selID) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.SetRadioSelID(FormID, ControlID + 10000, selID); // 设置单选框选中状态ID
		} else {
			// This is the inverse of GetRadioSelID. The relative selID is made absolute again, so
			// 5 with FormID 2999 targets control 3004, and that control is checked through
			// SetCheck; ControlID itself is not used on this path.
			return SetCheck(FormID, selID + FormID, 1);
		}

	}

	public static String GetRadioSelIDText(int FormID, int ControlID) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.GetRadioSelIDText(FormID, ControlID + 10000); // 获取单选框文本内容
		} else {
			if (FloatingShow.bigWindow != null) {

				for (int j = 0; j < 10; j++) {

					Message msg = FloatingShow.bigWindow.msgHandler
							.obtainMessage(); // 主线程
					msg.arg1 = 6; // 获取单选框文本
					msg.arg2 = ControlID;
					// The string slot is cleared before posting for the same reason as in
					// GetWindowText.
					FloatingShow.setCCallUIReturn_string(null);

					FloatingShow.bigWindow.msgHandler.sendMessage(msg);

					for (int i = 0; i < 30; i++) {
						if (FloatingShow.getCCallUIReturn_string() != null) {
							return FloatingShow.getCCallUIReturn_string();
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
							return "";
						}
					}

					Log.writePrompt("--------GetRadioSelIDText:" + j + ","
							+ ControlID);
				}
			}
		}
		return "";
	}

	public static int GetCount(int FormID, int ControlID) {

		if (FloatingShow.bigWindow == null) {
			return myMainUI.GetCount(FormID, ControlID + 10000); // 得到下拉框条目数
		} else {

			if (FloatingShow.bigWindow != null) {

				for (int j = 0; j < 10; j++) {

					Message msg = FloatingShow.bigWindow.msgHandler
							.obtainMessage(); // 主线程
					msg.arg1 = 10; // 得到条目数
					msg.arg2 = ControlID;

					// Same -9 handshake as GetCheck, here with action 10.
					FloatingShow.setCCallUIReturn_int(-9);
					FloatingShow.bigWindow.msgHandler.sendMessage(msg);

					for (int i = 0; i < 30; i++) {

						if (FloatingShow.getCCallUIReturn_int() != -9) {
							return FloatingShow.getCCallUIReturn_int();
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
							return 0;
						}

					}

					Log.writePrompt("--------GetCount:" + j + "," + ControlID);
				}
			}
		}

		return 0;

	}

	public static int GetCurSel(int FormID, int ControlID) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.GetCurSel(FormID, ControlID + 10000); // 得到下拉框当前选中项
		} else {

			if (FloatingShow.bigWindow != null) {

				for (int j = 0; j < 10; j++) {

					Message msg = FloatingShow.bigWindow.msgHandler
							.obtainMessage(); // 主线程
					msg.arg1 = 11; // 得到当前选中项
					msg.arg2 = ControlID;

					// Same -9 handshake as GetCheck, here with action 11.
					FloatingShow.setCCallUIReturn_int(-9);
					FloatingShow.bigWindow.msgHandler.sendMessage(msg);

					for (int i = 0; i < 30; i++) {

						if (FloatingShow.getCCallUIReturn_int() != -9) {
							return FloatingShow.getCCallUIReturn_int();
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
							return 0;
						}

					}

					Log.writePrompt("--------GetCurSel:" + j + ","
							+ ControlID);
				}
			}

		}

		return 0;
	}

	public static int SetCurSel(int FormID, int ControlID, int sel) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.SetCurSel(FormID, ControlID + 10000, sel); // 设置下拉框当前选中项
		} else {

			if (FloatingShow.bigWindow != null) {

				Message msg = FloatingShow.bigWindow.msgHandler
						.obtainMessage(); // 主线程
				msg.arg1 = 12; // 设置当前选中项
				msg.arg2 = ControlID;
				// sel travels boxed as an Integer in obj, and 1 only means the message was queued.
				msg.obj = sel;

				FloatingShow.bigWindow.msgHandler.sendMessage(msg);

				return 1;
			}
		}

		return 0;
	}

	public static String GetItemText(int FormID, int ControlID, int index) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.GetItemText(FormID, ControlID + 10000, index); // 得到下拉框条目文本
		} else {

			if (FloatingShow.bigWindow != null) {

				for (int j = 0; j < 10; j++) {

					Message msg = FloatingShow.bigWindow.msgHandler
							.obtainMessage(); // 主线程
					msg.arg1 = 13; // 得到条目文本
					msg.arg2 = ControlID;
					// The index rides in obj, and the text comes back only through the shared
					// string slot.
					msg.obj = index;
					FloatingShow.setCCallUIReturn_string(null);

					FloatingShow.bigWindow.msgHandler.sendMessage(msg);

					for (int i = 0; i < 30; i++) {
						if (FloatingShow.getCCallUIReturn_string() != null) {
							return FloatingShow.getCCallUIReturn_string();
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
							return "";
						}
					}

					Log.writePrompt("--------GetItemText:" + j + ","
							+ ControlID);
				}
			}
		}
		return "";
	}

	public static int SetItemText(int FormID, int ControlID, int index,
			String text) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI
					.SetItemText(FormID, ControlID + 10000, index, text); // 设置下拉框条目文本
		} else {

			if (FloatingShow.bigWindow != null) {

				Message msg = FloatingShow.bigWindow.msgHandler
						.obtainMessage(); // 主线程
				msg.arg1 = 14; // 设置条目文本
				msg.arg2 = ControlID;
				// index and text are packed into an Object[] in that order, with index boxed;
				// InsertItem uses the same layout.
				msg.obj = new Object[] { index, text };

				FloatingShow.bigWindow.msgHandler.sendMessage(msg);

				return 1;
			}
		}

		return 0;
	}

	public static int DeleteItem(int FormID, int ControlID, int index) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.DeleteItem(FormID, ControlID + 10000, index); // 删除下拉框条目
		} else {

			if (FloatingShow.bigWindow != null) {

				Message msg = FloatingShow.bigWindow.msgHandler
						.obtainMessage(); // 主线程
				msg.arg1 = 15; // 删除条目
				msg.arg2 = ControlID;
				msg.obj = index;

				FloatingShow.bigWindow.msgHandler.sendMessage(msg);

				return 1;
			}
		}

		return 0;
	}

	public static int DeleteAllItem(int FormID, int ControlID) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.DeleteAllItem(FormID, ControlID + 10000); // 删除下拉框全部条目
		} else {
			if (FloatingShow.bigWindow != null) {

				Message msg = FloatingShow.bigWindow.msgHandler
						.obtainMessage(); // 主线程
				msg.arg1 = 16; // 删除全部条目
				msg.arg2 = ControlID;

				FloatingShow.bigWindow.msgHandler.sendMessage(msg);

				return 1;
			}
		}

		return 0;
	}

	public static int InsertItem(int FormID, int ControlID, int index,
			String text) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI
					.InsertItem(FormID, ControlID + 10000, index, text); // 插入下拉框条目
		} else {

			if (FloatingShow.bigWindow != null) {

				Message msg = FloatingShow.bigWindow.msgHandler
						.obtainMessage(); // 主线程
				msg.arg1 = 17; // 插入条目
				msg.arg2 = ControlID;
				msg.obj = new Object[] { index, text };

				FloatingShow.bigWindow.msgHandler.sendMessage(msg);

				return 1;
			}
		}

		return 0;
	}

	// ---------------浏览器脚本调用----------------
	public static String CallJsFunction(int FormID, int ControlID,
			String funName, String funParam, int time) {
		System.out.println("===========CallJsFunction");
		if (FloatingShow.bigWindow == null) {
			return myMainUI.CallJsFunction(FormID, ControlID + 10000, funName,
					funParam, time); // 调用网页js函数
		} else {

			if (FloatingShow.bigWindow != null) {

				// t1 is taken once, before the retries, so time is a total budget in milliseconds
				// across all attempts, not a per-attempt limit.
				long t1 = Util.getMsecTime();

				for (int j = 0; j < 10; j++) {

					Message msg = FloatingShow.bigWindow.msgHandler
							.obtainMessage(); // 主线程
					msg.arg1 = 26; // 调用js函数
					msg.arg2 = ControlID;
					// time is also forwarded to the handler as the third element of obj.
					msg.obj = new Object[] { funName, funParam, time };
					FloatingShow.setCCallUIReturn_string(null);

					FloatingShow.bigWindow.msgHandler.sendMessage(msg);

					for (int i = 0; i < 30; i++) {

						// The deadline is checked before the reply slot on each poll, so a reply
						// that lands after the budget runs out is ignored. With time=500, the
						// first attempt uses about 300 ms and the budget runs out around the 20th
						// poll of the second attempt, returning the waiting-timeout text.
						if (Util.getMsecTime() - t1 > time) {
							return "错误:等待超时!";
						} else

							if (FloatingShow.getCCallUIReturn_string() != null) {
								return FloatingShow.getCCallUIReturn_string();
							}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
							return "错误:等待超时!";
						}
					}

					Log.writePrompt("--------CallJsFunction:" + j + ","
							+ ControlID);
				}

				// Reached only when time outlasts the roughly 3 seconds that the 10 by 30 polls
				// take.
				return "错误:超时,可能ID错误!";
			}

		}
		return "错误:界面还没有打开！";

	}

	public static int LoadHtml(int FormID, int ControlID, String url) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.LoadHtml(FormID, ControlID + 10000, url); // 加载网页
		} else {

			if (FloatingShow.bigWindow != null) {

				Message msg = FloatingShow.bigWindow.msgHandler
						.obtainMessage(); // 主线程
				msg.arg1 = 27; // 加载网页
				msg.arg2 = ControlID;
				// A two-element Object[] is sent, holding url and a null second slot.
				msg.obj = new Object[] { url, null };

				FloatingShow.bigWindow.msgHandler.sendMessage(msg);

				return 1;
			}
		}

		return 0;
	}

	// -----------------对内接口-----------------

	public static int GetEventID() {
		// The result depends on myEventRun.mid. Values above 10000 are resolved by myMainUI;
		// values from 3000 to 10000 are made relative by subtracting 2999, so 3005 gives 6; 2999
		// or below gives 0.
		int id = myEventRun.mid;
		if (id > 10000) {
			return myMainUI.GetEventID();
		} else {

			if (id > 2999) {
				return id - 2999;
			} else {
				return 0;
			}

		}

	}

	public static String GetBackImage(int FormID, int ControlID) {

		if (FloatingShow.bigWindow == null) {
			return myMainUI.GetBackImage(FormID, ControlID + 10000);
		} else {

			if (FloatingShow.bigWindow != null) {
				for (int i = 0; i < FloatingShow.bigWindow.myui.views.length; i++) {
					myView mview = (myView) FloatingShow.bigWindow.myui.viewPro[i];
					if (mview == null) continue;
					if (mview.id == ControlID) {
						// Returns the view's backColor field, read directly from the view object.
						return mview.backColor;
					}

				}

				return "";
			}
		}

		return "";
	}

	public static int SetBackImage(int FormID, int ControlID, String image) {

		if (FloatingShow.bigWindow == null) {
			return myMainUI.SetBackImage(FormID, ControlID + 10000, image);
		} else {

			if (FloatingShow.bigWindow != null) {
				Message msg = FloatingShow.bigWindow.msgHandler
						.obtainMessage(); // 主线程
				msg.arg1 = 22; // 设置图片
				msg.arg2 = ControlID;
				msg.obj = image;
				FloatingShow.bigWindow.msgHandler.sendMessage(msg);
				// 1 means the image change was queued, not that it was applied.
				return 1;
			}
		}

		return -1;
	}

	public static String GetFontImage(int FormID, int ControlID) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.GetFontImage(FormID, ControlID + 10000);
		} else {

			if (FloatingShow.bigWindow != null) {
				for (int i = 0; i < FloatingShow.bigWindow.myui.views.length; i++) {
					myView mview = (myView) FloatingShow.bigWindow.myui.viewPro[i];
					if (mview == null) continue;
					if (mview.id == ControlID) {
						// Returns the view's textColor field, read directly from the view object.
						return mview.textColor;
					}

				}

				return "";
			}
		}

		return "";
	}

	public static int SetFontImage(int FormID, int ControlID, String color) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.SetFontImage(FormID, ControlID + 10000, color);
		} else {

			if (FloatingShow.bigWindow != null) {
				Message msg = FloatingShow.bigWindow.msgHandler
						.obtainMessage(); // 主线程
				msg.arg1 = 23; // 设置字体颜色
				msg.arg2 = ControlID;
				msg.obj = color;
				FloatingShow.bigWindow.msgHandler.sendMessage(msg);
				return 1;
			}

		}

		return -1;

	}

	public static int GetFontSize(int FormID, int ControlID) {
		if (FloatingShow.bigWindow == null) {
			return myMainUI.GetFontSize(FormID, ControlID + 10000);
		} else {

			if (FloatingShow.bigWindow != null) {
				for (int i = 0; i < FloatingShow.bigWindow.myui.views.length; i++) {
					myView mview = (myView) FloatingShow.bigWindow.myui.viewPro[i];
					if (mview == null) continue;
					if (mview.id == ControlID) {
						// A stored size of 0 is reported as 12, so a matched control never reports
						// 0; only a missing control yields 0.
						if (mview.fontSize == 0) {
							return 12;
						}
						return mview.fontSize;
					}

				}

				return 0;
			}
		}

		return 0;
	}

	public static int SetFontSize(int FormID, int ControlID, int size) {

		if (FloatingShow.bigWindow == null) {
			return myMainUI.SetFontSize(FormID, ControlID + 10000, size);
		} else {

			if (FloatingShow.bigWindow != null) {
				Message msg = FloatingShow.bigWindow.msgHandler
						.obtainMessage(); // 主线程
				msg.arg1 = 24; // 设置字体大小
				msg.arg2 = ControlID;
				msg.obj = size;
				FloatingShow.bigWindow.msgHandler.sendMessage(msg);
				return 1;
			}
		}

		return -1;
	}

	public static int ShowMainInterface(int show) {
		if (FloatingShow.bigWindow != null) {
			Message msg = FloatingShow.bigWindow.msgHandler.obtainMessage(); // 主线程
			msg.arg1 = 25; // 显示/隐藏主界面
			// Unlike the other posts, the flag goes in arg2 and no control ID is sent. There is no
			// myMainUI fallback, so -1 means bigWindow is absent.
			msg.arg2 = show;
			FloatingShow.bigWindow.msgHandler.sendMessage(msg);
			return 1;
		}

		return -1;
	}

	public static int OutRunTipMsg(String tipText) {
		return -1;
	}

	public static int OutRunVariable(String tipText) {
		return -1;
	}

	/****************** PopupImage *********************/
	public static int PopupImage(String ImagePath, int x, int y, int w, int h, int id) {
		// This and the following PopupImage calls pass their arguments unchanged to popupImage and
		// return its result. They do not depend on bigWindow.
		return popupImage.popup(ImagePath, x, y, w, h, id);
	}
	
	public static int PopupImageEvent(int id, int eventType, String pluginName) {
		return popupImage.setEvent(id,eventType,pluginName);
	}
	
	public static int PopupImageBack(int id, String backImagePath) {
		return popupImage.setBack(id,backImagePath);
	}
	
	public static int PopupImageTitle(int id, String title) {
		return popupImage.setTitle(id,title);
	}
	
	public static int PopupImageFontSize(int id, int fontSize) {
		return popupImage.setFontSize(id,fontSize);
	}
	
	public static int PopupImageFontColor(int id, String fontColor) {
		return popupImage.setFontColor(id,fontColor);
	}
	
	public static int PopupImageTrans(int id, int trans) {
		return popupImage.setTrans(id,trans);
	}
	
	public static int PopupImageClose(int id) {
		return popupImage.close(id);
	}
	
	public static int PopupImageGetX(int id) {
		return popupImage.getX(id);
	}
	public static int PopupImageGetY(int id) {
		return popupImage.getY(id);
	}


}
