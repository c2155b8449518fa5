/*
 * Full-screen activity with no title bar that shows the help layout. It opens the help window
 * through FloatingShow only when the static mHelpId was set to a positive id before launch.
 * Otherwise it closes immediately. Its button also closes it.
 */
package com.zaldetec.Floating.pager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zaldetec.Floating.FloatingShow;
import com.zaldetec.child.R;

public class HelpActivity extends Activity {
	/**
	 * Points to the most recently created instance; it is assigned in onCreate and never cleared
	 * here.
	 */
	public static HelpActivity mThis = null;
	public static int mHelpId = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThis = this;
        
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(flag, flag);
        setContentView(R.layout.guagua_help_view);
        
        Button but1 = (Button) this.findViewById(R.id.button1);
        but1.setOnClickListener(new quitHelp());
        
        if(mHelpId > 0)FloatingShow.createHelpMainWindow(this.getApplicationContext(),mHelpId);
        else this.finish();
    }
    
    private final class quitHelp implements View.OnClickListener {
		public void onClick(View v) {
			HelpActivity.this.finish();
		}
	}
	
}
