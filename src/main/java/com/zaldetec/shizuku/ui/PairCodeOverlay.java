/*
 * Small floating box over the Settings app for typing the six-digit pairing code, opened by a tap
 * on the pairing notification. The typed code goes to AdbPairingService as a pair_code intent
 * without a port, so the service pairs against the port its discovery already found (or waits for
 * one). One box at a time; it closes on submit or on its close button.
 */
package com.zaldetec.shizuku.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetec.shizuku.adb.AdbPairingService;

/** 浮在设置页上的配对码输入框。 */
public class PairCodeOverlay {

    private static final String TAG = "YjwPairOverlay";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static View sView;

    /** 展开输入框（已显示则不重复添加） */
    public static void showExpanded(final Context context) {
        handler.post(new Runnable() {
            public void run() {
                show(context.getApplicationContext());
            }
        });
    }

    private static void show(final Context c) {
        if (sView != null) return;
        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.parseColor("#EE333333"));
        box.setPadding(24, 24, 24, 24);
        TextView title = new TextView(c);
        title.setText("输入「无线调试」配对框里的 6 位配对码");
        title.setTextColor(Color.WHITE);
        box.addView(title);
        final EditText code = new EditText(c);
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        code.setTextColor(Color.WHITE);
        box.addView(code);
        LinearLayout row = new LinearLayout(c);
        Button pair = new Button(c);
        pair.setText("配对");
        Button close = new Button(c);
        close.setText("关闭");
        row.addView(pair);
        row.addView(close);
        box.addView(row);

        pair.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String text = code.getText().toString().trim();
                if (text.length() != 6) {
                    Toast.makeText(c, "配对码是 6 位数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                hide(c);
                Intent intent = AdbPairingService.pairCodeIntent(c, text);
                if (Build.VERSION.SDK_INT >= 26) c.startForegroundService(intent);
                else c.startService(intent);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hide(c);
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                // 不拦截框外的触摸，配对框保持可操作
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP;
        try {
            ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).addView(box, lp);
            sView = box;
        } catch (Throwable t) {
            Log.w(TAG, "show pair code overlay failed", t);
            Toast.makeText(c, "请先允许悬浮窗权限, 或在通知栏里输入配对码", Toast.LENGTH_LONG).show();
        }
    }

    private static void hide(Context c) {
        if (sView == null) return;
        try {
            ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).removeView(sView);
        } catch (Throwable ignore) {
        }
        sView = null;
    }
}
