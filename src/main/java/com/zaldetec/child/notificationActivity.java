/*
 * Brings the app back to the front from the floating panel: shows the main page again (reusing it
 * when it is still open) and closes at once.
 */
package com.zaldetec.child;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class notificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//回到主界面
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
}
