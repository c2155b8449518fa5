/*
 * A confirmation dialog built on BaseDialog that shows a title and a single confirm button over a
 * white rounded background. The setters only store values in fields. onCreateView reads those
 * fields when it inflates the layout, and setUiBeforShow then attaches the confirm listener to the
 * button that onCreateView found. All setters must therefore be called before the dialog is shown,
 * because changing a field afterwards does not touch a view that has already been built.
 */
package com.zaldetec.pay;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.my.setting.BaseDialog;
import com.my.setting.CornerUtils;
import com.my.setting.Swing;
import com.zaldetec.child.R;

//微信支付
public class ShowMsgForWxPay extends BaseDialog<ShowMsgForWxPay> {
    private String title;
    private String msg;
    private String ok;
    private String cancel;
    private TextView tv_title, tv_msg, tv_ok, tv_cancel;
    private boolean isShowCancel;
    private View.OnClickListener onClickListener;
    private View.OnClickListener onClickListenercancel;
    /**
     * Defaults to true, so the Swing entrance animation plays unless setNeedAnim(false) is called
     * before the view is created.
     */
    private boolean needAnim = true;

    public ShowMsgForWxPay(Context context) {
        super(context);
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOk(String ok) {
        this.ok = ok;

    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public void setCancel(Boolean isShowCancel) {
        this.isShowCancel = isShowCancel;

    }

    public void setlistener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setlistenercancel(View.OnClickListener onClickListenercancel) {
        this.onClickListenercancel = onClickListenercancel;
    }

    public void setNeedAnim(boolean needAnim) {
        this.needAnim = needAnim;
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        // The flag is read only here, so changing it after onCreateView has run has no effect on
        // the current view.
        if (needAnim) {
            showAnim(new Swing());
        }
        View inflate = View.inflate(mContext, R.layout.dialog_custom_wxpay, null);
        tv_ok = (TextView) inflate.findViewById(R.id.tv_ok);
        tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        tv_title.setText(title);
        tv_ok.setText(ok);

        // The white background has corners of 5 dp, which dp2px converts to pixels for the current
        // screen density.
        inflate.setBackgroundDrawable(
                CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5.0f)));
        return inflate;
    }


    @Override
    public void setUiBeforShow() {
        // tv_ok is assigned in onCreateView, so this depends on that method having already run. A
        // null listener leaves the button with no click handler.
        tv_ok.setOnClickListener(onClickListener);
    }
}
