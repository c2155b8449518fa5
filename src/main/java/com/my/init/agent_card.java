/*
 * Shows the user's purchased card batches, parsed from the JSON in initUser.mAgentCard, as one row
 * per batch keyed by its cid. A row's load button fetches that batch's card numbers through guagua
 * on a worker thread and posts the reply to a Handler, which fills the row with a checkbox list.
 * Unactivated cards come first in that list, and activated ones are disabled. Per-row buttons copy
 * the checked numbers to the clipboard, save them to a file the user names, or copy a single
 * number. An activated card's details button queries guagua in the background and shows the reply
 * in a dialog. The details query shares its state through static fields.
 */
package com.my.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Mimevex.Ones;
import com.googlecode.fenbelix.my_LinearLayout_item;
import com.my.activityLayout.ShowPopupLayout;
import com.my.file.MyFileHoop;
import com.my.popuplayout.layout_corner;
import com.my.popuplayout.popup_yesno;
import com.my.tool.log.Log;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;
import com.zaldetec.kaifaban.guagua.guagua;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class agent_card extends Activity {
	/**
	 * If two batches share a cid, the later row replaces the earlier one here, and only that later
	 * row can be found by the load handlers.
	 */
	Map<Integer,LinearLayout> mapCard = null;//按cid存储对应的条目布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_card);
		initData();
	}

	/**
	 * 初始化基本数据
	 */
	private void initData() {
		// 为"退出按钮"设置点击事件
		View back = findViewById(R.id.back);
		back.setOnClickListener(new quitClick());
		ScrollView lv = (ScrollView) findViewById(R.id.sv_list);
		// 创建适配器
		my_LinearLayout_item adapter = new my_LinearLayout_item(this);
		// 解析加载框架
		LayoutInflater factory = LayoutInflater.from(this);
		JSONArray array;
		try {
			// A JSON error is caught below, but rows built before the error stay on screen and in
			// the map.
			array = new JSONArray(initUser.mAgentCard);
			mapCard = new HashMap<Integer,LinearLayout>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonobject = array.getJSONObject(i);
				String time = "";
				// Missing or null fields fall back to an empty time and to zero for day, fee and
				// cid.
				int day = 0, fee = 0, cid = 0;
				if (!jsonobject.isNull("time")) {
					time = jsonobject.getString("time");
				}
				if (!jsonobject.isNull("day")) {
					day = jsonobject.getInt("day");
				}
				if (!jsonobject.isNull("fee")) {
					fee = jsonobject.getInt("fee");
				}
				if (!jsonobject.isNull("cid")) {
					cid = jsonobject.getInt("cid");
				}
				LinearLayout item = (LinearLayout) factory.inflate(R.layout.items_agent_card_title, null);
				TextView tv_time,tv_day,tv_fee,tv_num;
				tv_time = (TextView) item.findViewById(R.id.tv_time);
				tv_day = (TextView) item.findViewById(R.id.tv_day);
				tv_fee = (TextView) item.findViewById(R.id.tv_fee);
				tv_num = (TextView) item.findViewById(R.id.tv_num);
				// Keeps only the text before the first space, so "a b" is shown as "a".
				if (time.indexOf(" ") != -1)
					time = time.substring(0, time.indexOf(" "));
				tv_time.setText("购买时间:" + time);
				tv_day.setText("可激活:" + day + "天");
				tv_fee.setText("费用:" + Util.peasToMoneyYuan(fee) + "元");
				tv_num.setText("");
				Button but_load = (Button) item.findViewById(R.id.but_load);
				// The tag carries the batch id to butLoadCardMsgClick.
				but_load.setTag(cid);
				but_load.setOnClickListener(new butLoadCardMsgClick());
				adapter.addItem(item);
				mapCard.put(cid,item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Clears the scroll view before adding the single container view built by the adapter.
		lv.removeAllViews();
		lv.addView(adapter.getView());
		// 设置适配器，才能供后面代码初始化查找相应的组件数据
		lv.setTag(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mDialog = null;
		super.onDestroy();
	}


	/**
	 * 点击“退出”
	 */
	class quitClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			agent_card.this.finish();
		}
	}

	/**
	 * 点击“选择”
	 */
	class allSelectClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The select-all box's own state is copied to every enabled child checkbox; disabled
			// ones (activated cards) are left as they are.
			CheckBox check_all = (CheckBox) v;
			my_LinearLayout_item adapter = (my_LinearLayout_item) v.getTag();
			for (int i = 0; i < adapter.getCount(); i++) {
				LinearLayout item = adapter.getItem(i);
				CheckBox check1 = (CheckBox) item.findViewById(R.id.checkBox1);
				if (check1.isEnabled()) {
					check1.setChecked(check_all.isChecked());
				}
			}
		}
	}

	/**
	 * 点击"加载码"
	 */
	class butLoadCardMsgClick implements OnClickListener {
		/**
		 * Each row's button gets its own listener instance, so this field holds that row's cid for
		 * the worker thread and for loadCardMsg.
		 */
		int cid = 0;
		public void onClick(View v) {
			cid = (Integer)v.getTag();
			if(mapCard != null && mapCard.containsKey(cid)){
				TextView tv_num = (TextView)mapCard.get(cid).findViewById(R.id.tv_num);
				tv_num.setText("正在加载激活码信息...");
				// The network query runs off the UI thread, and its reply comes back through
				// msgHandler2.
				new getCardMsgThread().start();
			}else
				Util.toastMsg("加载激活码信息失败!", -4000);
		}
		
		 class getCardMsgThread extends Thread{
			public void run() {
				guagua gg = new guagua();
				String fh = gg.getPackagingCardMsg(cid+"");
				// The reply string travels as the message object, with what set to 1.
				msgHandler2.sendMessage(msgHandler2.obtainMessage(1, fh));
			}
		}
		  
		/**
		 * Created together with the listener in initData, so it is bound to the looper of that
		 * thread; loadCardMsg therefore runs on the same thread that built the views.
		 */
		final Handler msgHandler2 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					loadCardMsg((String)msg.obj);
				}
			}
		};
		
		/**
		  * 加载码信息
		  */
		  void loadCardMsg(String data) {
			  System.out.println("-------card_msg_data="+data);

			  if(mapCard == null)
					return;
				if(!mapCard.containsKey(cid))
					return;
				try {
					LinearLayout item = mapCard.get(cid);
					LayoutInflater factory = LayoutInflater.from(agent_card.this);
					JSONArray array = new JSONArray(data);					
					// Only the first array element is read; an empty array leaves the row showing
					// the loading text.
					if(array.length() > 0){
						int num = 0;
						JSONArray cardMsg = null;
						JSONObject jsonobject = array.getJSONObject(0);
						if (!jsonobject.isNull("num")) {
							num = jsonobject.getInt("num");
						}
						if (!jsonobject.isNull("cardMsg")) {
							cardMsg = jsonobject.getJSONArray("cardMsg");
						}
						
						 TextView tv_num = (TextView)item.findViewById(R.id.tv_num);
						 tv_num.setText("未激活:"+num+"个");
						 
						 LinearLayout ll_1,ll_2;
						ll_1 = (LinearLayout)item.findViewById(R.id.ll_1);
						ll_2 = (LinearLayout)item.findViewById(R.id.ll_2);
						// ll_1 is shown and ll_2 is hidden once a reply has been parsed.
						ll_1.setVisibility(View.VISIBLE);
						ll_2.setVisibility(View.GONE);
						
						 if(cardMsg != null){
							 List<agentMsg> list = new ArrayList<agentMsg>();
							 LinearLayout childItem;
							 for(int i=0;i<cardMsg.length();i++){
								 JSONObject obj = cardMsg.getJSONObject(i);
								 agentMsg am = new agentMsg();
								 if (!obj.isNull("cardNum")) {
									 am.cardNum = obj.getString("cardNum");
								}
								 if (!obj.isNull("soldTime")) {
									 am.soldTime = obj.getString("soldTime");
								}
								 if (!obj.isNull("soldUser")) {
									 am.soldUser = obj.getInt("soldUser");
								}
								 // 未激活的排在前面
								 if(am.soldUser == 0)
									 list.add(0, am);
								 else
								 list.add(am);
							 }
							
							 LinearLayout ll_list = (LinearLayout)item.findViewById(R.id.ll_list);
							 // 创建适配器
								my_LinearLayout_item adapter1 = new my_LinearLayout_item(agent_card.this);
								for(int i=0;i<list.size();i++){
									agentMsg am = list.get(i);
									childItem = (LinearLayout) factory.inflate(R.layout.items_agent_card_msg, null);
									
									CheckBox check = (CheckBox)childItem.findViewById(R.id.checkBox1);
									TextView tv_1 = (TextView)childItem.findViewById(R.id.textView1);
									TextView tv_2 = (TextView)childItem.findViewById(R.id.textView2);
									TextView tv_3 = (TextView)childItem.findViewById(R.id.textView3);
									Button but = (Button)childItem.findViewById(R.id.button1);
									// The addition runs before the string concatenation, so index
									// 0 is shown as "1".
									tv_1.setText(i+1+"");
									tv_2.setText(am.cardNum);
									// The card number stored as the tag is what the copy and save
									// handlers collect from checked boxes.
									check.setTag(am.cardNum);
									
									but.setTag(am.cardNum);
									
									if(am.soldUser == 0){
										 tv_3.setText("未激活");
										 but.setText("提取");
										 but.setOnClickListener(new cardClick());
									}else{
										 tv_3.setText("已激活");
										 // Disabling the checkbox keeps activated cards out of
										 // select-all and out of the copy and save actions.
										 check.setEnabled(false);
										 but.setText("详情");
										 but.setOnClickListener(new xiangQingClick());
									}
									
									adapter1.addItem(childItem);
								}
								ll_list.removeAllViews();
								ll_list.addView(adapter1.getView());
								// 设置适配器，才能供后面代码初始化查找相应的组件数据
								ll_list.setTag(adapter1);
								
								
								CheckBox check1 = (CheckBox) item.findViewById(R.id.check_all);
								Button but1 = (Button) item.findViewById(R.id.but_all);
								Button but2 = (Button) item.findViewById(R.id.but_save);
								// All three controls share this row's adapter, so their handlers
								// only walk this batch's cards.
								check1.setTag(adapter1);
								but1.setTag(adapter1);
								but2.setTag(adapter1);
								check1.setOnClickListener(new allSelectClick());
								but1.setOnClickListener(new cardAllClick());
								but2.setOnClickListener(new saveFileClick());
								
								// Returns once the list is built; a reply without cardMsg only
								// updates the count and visibility.
								return;
						 }
					} 
				} catch (JSONException e) {
					e.printStackTrace();
					((TextView) mapCard.get(cid).findViewById(R.id.tv_num)).setText("加载激活码信息失败!");
				}
		  }
		
	}
	
	/**
	 * Keeps the adapter, the dialog and the path field between the click that opens the dialog and
	 * its yes or no click.
	 */
	class saveFileClick implements OnClickListener {
		 my_LinearLayout_item adapter;
		 private View mSetDialog = null;
		 private ShowPopupLayout mPopupSetting = null;
		 EditText edit1;
		@Override
		public void onClick(View v) {
			adapter = (my_LinearLayout_item) v.getTag();
				 LayoutInflater  factory = LayoutInflater.from(v.getContext());
				 mSetDialog = factory.inflate(R.layout.guagua_popup_edit, null);
			 layout_corner.setCornerRadius(mSetDialog, 5.0f);
			 edit1 = (EditText)mSetDialog.findViewById(R.id.edit);
			 edit1.setInputType(InputType.TYPE_CLASS_TEXT);
			 // The suggested path is jihuo.txt under Ones.sdFilePath, and the user can edit it.
			 edit1.setText(Ones.sdFilePath+"/jihuo.txt");
			 
			 TextView no = (TextView)mSetDialog.findViewById(R.id.no);		
				 TextView yes = (TextView)mSetDialog.findViewById(R.id.yes);		
				 no.setOnClickListener(new noClick());
				  yes.setOnClickListener(new yesClick());
				  
				
			     TextView title = (TextView) mSetDialog.findViewById(R.id.title);
			     title.setText("输入文件路径");
			     
				  mPopupSetting = new ShowPopupLayout(v.getContext(), mSetDialog);
					mPopupSetting.show();
					  mPopupSetting.setCanceledOnTouchOutside(true);
		
		}
		
		
		
		
		private class noClick implements OnClickListener {
			@Override
			public void onClick(View v) {
				mPopupSetting.dismiss();
			}
		}
		
		private class yesClick implements OnClickListener {
			@Override
			public void onClick(View v) {
				String cards = "";
				int num = 0;
				for(int i=0;i<adapter.getCount();i++){
					LinearLayout item = adapter.getItem(i);
					CheckBox check1 = (CheckBox)item.findViewById(R.id.checkBox1);
					 if(check1.isChecked()){
						 // Each checked number is followed by CRLF.
						 cards += (String)check1.getTag()+"\r\n";
						 num++;
					 }
				}
				
				String path = edit1.getText().toString();
				// The file is written only if the path's parent folder already exists; with
				// nothing checked, an empty string is written and the toast reports 0.
				String folder = MyFileHoop.filePathToFolderPath(path);
			  if(MyFileHoop.isExists(folder)){
				  MyFileHoop.writeFile(path, cards, false);
				  Util.toastMsg("已保存:"+num+"个激活码!", -3000);
			  }else
				  Util.toastMsg("无效的路径！", -3000);
			  // The popup closes whether or not the save happened.
			  mPopupSetting.dismiss();
			}
		}
	}
	
	/**
	 * 点击 详情
	 */
	class xiangQingClick implements OnClickListener {
		public void onClick(View v) {
			// Stored in a static field for the worker thread; a quick second click replaces the
			// number before the first query reads it.
			mCardNum = (String) v.getTag();
			// The dialog opens at once with placeholder text, which msgHandler replaces when the
			// reply arrives.
			mDialog = popup_yesno.YesNo(v.getContext(), "激活码查询", "正在获取激活码激活信息...", "拷贝到剪贴板", new copyClick(),
					"取消", null);
			// runGetCardMessageThread is only used as a Runnable here, so its run method executes
			// on the new Thread.
			mCardMessage = "";
			new Thread(new runGetCardMessageThread()).start();// 获取激活码信息
		}
	}
	/**
	 * 点击 提取
	 */
	class cardClick implements OnClickListener {
		public void onClick(View v) {
			String cardNum = (String) v.getTag();
			Util.setClipboard(cardNum);
			  Util.toastMsg(cardNum+"\n激活码已复制到剪贴板", -3000);
		}
	}
	
	/**
	 * 点击 提取所有已选
	 */
	class cardAllClick implements OnClickListener {
		public void onClick(View v) {
			String cards = "";
			my_LinearLayout_item adapter = (my_LinearLayout_item) v.getTag();
			for(int i=0;i<adapter.getCount();i++){
				LinearLayout item = adapter.getItem(i);
				CheckBox check1 = (CheckBox)item.findViewById(R.id.checkBox1);
				 if(check1.isChecked()){
					 // Numbers are joined with "\n" here, while the saved file uses "\r\n".
					 cards += (String)check1.getTag()+"\n";
				 }
			}
			
			// An empty string means no enabled checkbox was checked.
			if(cards.equals(""))
				Util.toastMsg("请先选择一个激活码!", -3000);
			else{
				Util.setClipboard(cards);
				  Util.toastMsg(cards+"激活码已复制到剪贴板", -3000);
			}
		}
	}

	/**
	 * These static fields are shared by every instance and pass the query between the worker
	 * thread and msgHandler.
	 */
	static String mCardNum = "";// 要查询的激活码号
	static String mCardMessage = "";// 查询激活码的信息

	private static final class runGetCardMessageThread extends Thread {
		public void run() {
			guagua gg = new guagua();
			// Written on the worker thread before the message is sent, so the handler reads the
			// finished reply.
			mCardMessage = gg.getCardMessage(mCardNum);
			Log.writePrompt("---获取卡信息返回:" + mCardMessage);
			msgHandler.sendMessage(msgHandler.obtainMessage(1));
		}
	}

	private static final Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1 && mDialog != null) {
				// mDialog is cleared when the activity is destroyed, so a late reply is dropped.
				mDialog.setMessage(mCardMessage);
			}
		}
	};

	/**
	 * Refers to the most recently opened details dialog.
	 */
	static AlertDialog mDialog = null;

	public class copyClick implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface arg0, int arg1) {
			// Copies the reply once it has arrived; before that, mCardMessage is empty and nothing
			// is copied.
			if ("".equals(mCardMessage)) {
				Util.toastMsg("正在获取激活码激活信息...", -3000);
				return;
			}
			Util.setClipboard(mCardMessage);
			Util.toastMsg("激活码信息已拷贝到剪贴板", -3000);
		}
	}

}
