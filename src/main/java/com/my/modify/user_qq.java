/*
 * Lets the user change the stored QQ value: the current value appears as the edit box hint, and
 * the confirm button checks the input and sends it to guagua.modifyQQ on a worker thread. The
 * worker posts the numeric result to a Handler, which runs on the main thread and shows one
 * message per result code. Only result 1 saves the value through login_save and closes the screen.
 * The field id is written by the click and copied by each worker, which passes its copy on to the handler.
 */
package com.my.modify;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.my.login.login_save;
import com.zaldetec.child.R;
import com.zaldetec.kaifaban.guagua.guagua;

public class user_qq extends Activity{

    @Override
	protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_msg_qq);
		  initView();
        }
    private void initView(){
        Button  but_back = (Button) findViewById(R.id.back);
        but_back.setOnClickListener(new quitClick());
        Button but_ok = (Button) findViewById(R.id.but_ok);
        but_ok.setOnClickListener(new okClick());
		// The stored value goes in as a hint, not as text, so pressing confirm without typing
		// reads an empty string and fails the length check.
		String qq=login_save.getQQ(this);
		if (qq!=null && !qq.equals("")){
			EditText edit=(EditText) findViewById(R.id.edit);
			edit.setHint(qq);
		}
    }
    @Override
	protected void onResume() {
        super.onResume();
        }
	@Override
	protected void onPause() {
        super.onPause();
        }
    class quitClick implements View.OnClickListener{
        public void onClick(View view){
            finish();  
        }
    }
    class okClick implements View.OnClickListener{
	   public void onClick(View view){
			EditText edit_nickname=(EditText) findViewById(R.id.edit);
			// Saved in the field id; each worker copies it when created, so the worker and the
			// handler both use the same value that passed the check.
			id=edit_nickname.getText().toString();
			// Only the character count is checked, so any two characters such as "ab" pass; one
			// character or an empty box stops here with a toast.
			if (id.length()<2){
				Toast.makeText(user_qq.this,"qq至少需要2个数字!",Toast.LENGTH_LONG).show();
				return;
			}
			// The network call runs off the main thread; its only link back is msgHandler.
			new Thread(new login_thread()).start();
	   	}
		class login_thread extends Thread {
			private final String qq=id;
			public void run(){
				guagua gg=new guagua();
				int fh=gg.modifyQQ(login_save.getID(user_qq.this),qq);
				// arg1=1 tags the message as a modify result and arg2 carries the server code (1,
				// 0, -1 to -4 or any other value).
				Message msg=msgHandler.obtainMessage();
				msg.arg1=1;
				msg.arg2=fh;
				msg.obj=qq;
				
				msgHandler.sendMessage(msg);
			}
		}
		String id ;
		/**
		 * okClick is built in initView on the main thread, so this Handler binds to the main
		 * looper and its toasts and finish() run on the UI thread.
		 */
		private final Handler msgHandler = new Handler(){
			public void handleMessage(Message msg) {
				if (msg.arg1==1){
					int fh=msg.arg2;
					if (fh==1){
						Toast.makeText(user_qq.this,"修改成功!",Toast.LENGTH_LONG).show();
						login_save.setqq(user_qq.this,(String)msg.obj);
						user_qq.this.finish();
					}else if (fh==0){
						Toast.makeText(user_qq.this,"网络连接失败,请检验网络!",Toast.LENGTH_LONG).show();
					}else if (fh==-1){
						Toast.makeText(user_qq.this,"网络参数错误!",Toast.LENGTH_LONG).show();
					}else if (fh==-2){
						Toast.makeText(user_qq.this,"用户ID格式错误!",Toast.LENGTH_LONG).show();
					}else if (fh==-3){
						Toast.makeText(user_qq.this,"没有这个用户!",Toast.LENGTH_LONG).show();
					}else if (fh==-4){
						Toast.makeText(user_qq.this,"存取数据库异常!",Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(user_qq.this,"修改QQ,遇到未知错误!",Toast.LENGTH_LONG).show();
					}
					return;
				}
			}
		};
    }
}
