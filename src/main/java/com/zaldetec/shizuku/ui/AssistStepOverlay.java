/*
 * Floating step box the assisted start shows over Settings: the current step and its hint, a state
 * line, a code field that appears when the flow or a failed pairing asks for a code, and the
 * buttons retry / step done / close, reported to the Listener. All calls may come from any thread
 * and are posted to the main thread; calls made while the box is hidden do nothing.
 */
package com.zaldetec.shizuku.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 辅助开启的步骤提示浮层。 */
public class AssistStepOverlay {

    private static final String TAG = "YjwAssistOverlay";

    public interface Listener {
        void onRetry();

        void onManualDone();

        void onCode(String code);

        void onClose();
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static WindowManager sWm;
    private static LinearLayout sView;
    private static TextView sStep, sHint, sState;
    private static LinearLayout sCodeRow;

    /** 是否有悬浮窗权限 */
    public static boolean isAvailable(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public static void show(final Context context, final Listener listener) {
        handler.post(new Runnable() {
            public void run() {
                removeView();
                build(context.getApplicationContext(), listener);
            }
        });
    }

    public static void hide() {
        handler.post(new Runnable() {
            public void run() {
                removeView();
            }
        });
    }

    public static void setStep(final int idx, final int total, final String label, final String hint, final boolean auto) {
        handler.post(new Runnable() {
            public void run() {
                if (sView == null) return;
                sStep.setText("第 " + idx + "/" + total + " 步: " + label + (auto ? "（自动）" : "（需要你点）"));
                sHint.setText(hint);
            }
        });
    }

    public static void setState(String state) {
        update(state, Color.WHITE, -1);
    }

    public static void needCode(String state) {
        update(state, Color.YELLOW, View.VISIBLE);
    }

    public static void codeAccepted() {
        update("已收到配对码, 正在配对…", Color.WHITE, View.GONE);
    }

    public static void failed(String state) {
        update(state, Color.parseColor("#FF6666"), -1);
    }

    /** askCode：同时打开配对码输入框，方便换个新码再试 */
    public static void failed(String state, boolean askCode) {
        update(state, Color.parseColor("#FF6666"), askCode ? View.VISIBLE : -1);
    }

    public static void done(String state) {
        update(state, Color.GREEN, View.GONE);
    }

    /** codeVisibility 为 -1 时不改输入框 */
    private static void update(final String state, final int color, final int codeVisibility) {
        handler.post(new Runnable() {
            public void run() {
                if (sView == null) return;
                sState.setText(state);
                sState.setTextColor(color);
                if (codeVisibility != -1) sCodeRow.setVisibility(codeVisibility);
            }
        });
    }

    private static void build(Context c, final Listener listener) {
        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.parseColor("#EE222222"));
        box.setPadding(20, 20, 20, 20);
        sStep = text(c, box, Color.WHITE);
        sHint = text(c, box, Color.LTGRAY);
        sState = text(c, box, Color.WHITE);

        sCodeRow = new LinearLayout(c);
        final EditText code = new EditText(c);
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        code.setHint("6 位配对码");
        code.setTextColor(Color.WHITE);
        sCodeRow.addView(code, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        button(c, sCodeRow, "提交").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String s = code.getText().toString().trim();
                if (s.length() == 6) listener.onCode(s);
            }
        });
        sCodeRow.setVisibility(View.GONE);
        box.addView(sCodeRow);

        LinearLayout row = new LinearLayout(c);
        button(c, row, "重试").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onRetry();
            }
        });
        button(c, row, "已完成这步").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onManualDone();
            }
        });
        button(c, row, "关闭").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClose();
            }
        });
        box.addView(row);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        // 右上角，尽量不挡设置页的内容
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        try {
            sWm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
            sWm.addView(box, lp);
            sView = box;
        } catch (Throwable t) {
            Log.w(TAG, "show step overlay failed", t);
        }
    }

    private static TextView text(Context c, LinearLayout parent, int color) {
        TextView v = new TextView(c);
        v.setTextColor(color);
        parent.addView(v);
        return v;
    }

    private static Button button(Context c, LinearLayout parent, String label) {
        Button b = new Button(c);
        b.setText(label);
        parent.addView(b);
        return b;
    }

    private static void removeView() {
        if (sView == null) return;
        try {
            sWm.removeView(sView);
        } catch (Throwable ignore) {
        }
        sView = null;
    }
}
