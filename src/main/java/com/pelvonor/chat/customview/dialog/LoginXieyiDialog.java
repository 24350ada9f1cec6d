/*
 * Shows a confirmation dialog whose body text links to the user agreement and privacy policy, each
 * opening in a web view. onCreate inflates the layout, wires the two buttons to onClick, and
 * builds the linked body text. Each button first dismisses the dialog, then reports the choice to
 * the optional LoginXieyiDialogClickListener. The chained text setters write to views that
 * onCreate assigns, so they work only after the dialog has been created, for example after show().
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

public class LoginXieyiDialog extends Dialog implements View.OnClickListener {
    private static final String CONTENT_2 = "及";
    private static final String CONTENT_1 = "《花灯聊天交友用户协议》";
    private static final String CONTENT_3 = "《隐私政策》";

    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvCancel;
    private TextView mTvYes;

    /**
     * Returns this so calls can be chained; mTvCancel is null until onCreate has run.
     */
    public LoginXieyiDialog setCancelText(String text) {
        mTvCancel.setText(text);
        return this;
    }

    public LoginXieyiDialog setYesText(String text) {
        mTvYes.setText(text);
        return this;
    }

    public LoginXieyiDialog setTitle(String text) {
        mTvTitle.setText(text);
        return this;
    }

    private LoginXieyiDialogClickListener mListener;

    /**
     * The listener may stay unset; onClick checks for null before each callback.
     */
    public void setClickListener(LoginXieyiDialogClickListener listener) {
        mListener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_xieyi_dialog);
        mTvTitle = findViewById(R.id.tv_title);
        mTvContent = findViewById(R.id.tv_content);
        mTvCancel = findViewById(R.id.cancel);
        mTvYes = findViewById(R.id.yes);

        mTvCancel.setOnClickListener(this);
        mTvYes.setOnClickListener(this);

        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod, so without
        // this the two links would not respond.
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
        mTvContent.setHighlightColor(Color.parseColor("#00000000"));   //设置点击后的颜色为透明，否则会一直出现高亮
        mTvContent.setText(getContentSpannableStr());

        // The width and height are set after setContentView, so the dialog spans the screen width
        // and is only as tall as its content.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }


    /**
     * Builds the text by joining the three constants and puts a span on each title, leaving the
     * joiner plain. With titles of 12, 1 and 6 characters, the first span covers [0, 12) and the
     * second covers [13, 19), so index 12 is not clickable.
     */
    private SpannableString getContentSpannableStr() {
        String content = CONTENT_1 +CONTENT_2+  CONTENT_3;
        SpannableString spannableString = new SpannableString(content);

        spannableString.setSpan(new MyClickAbleSpan(){
            @Override
            public void onClick(View v) {
                AppChromeActivity.showWebView(getContext(), "协议", ApiUtils.getApiUserAgreement());
            }
        }, 0, CONTENT_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new MyClickAbleSpan(){
            @Override
            public void onClick(View v) {
                AppChromeActivity.showWebView(getContext(), "隐私政策", ApiUtils.getApiUserPrivacyAgreement());
            }
        }, CONTENT_1.length()+CONTENT_2.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }


    /**
     * Base span for both links; its own onClick does nothing, and each use overrides it.
     */
    class MyClickAbleSpan extends ClickableSpan{
        @Override
        public void onClick(View v) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#353535"));
        }
    }

    public LoginXieyiDialog(Context context) {
        super(context);
    }

    public LoginXieyiDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LoginXieyiDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // The dialog is dismissed before the callback runs, so a listener that shows
                // another dialog does so after this one has closed.
                dismiss();
                if (mListener != null) {
                    mListener.onCancelClick();
                }
                break;
            case R.id.yes:
                dismiss();
                if (mListener != null) {
                    mListener.onYesClick();
                }
                break;
        }

    }

    public interface LoginXieyiDialogClickListener {
        void onYesClick();

        void onCancelClick();
    }

}
