/*
 * Shows a join request message in which the name part is a tappable span, with buttons to agree or
 * cancel. bindData builds the text, places a Clickable span over the name and turns on link
 * movement so the span receives taps. The yes button reports onAgree to the listener, if one is
 * set, and then dismisses the dialog.
 */
package com.pelvonor.chat.modules.family.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.avchat.Clickable;
import com.quavovia.huadeng.R;

public class JoinApplyDialog extends Dialog implements View.OnClickListener {
    private TextView mTvContent;
    private JoinApplyDialogClickListener mListener;

    public void setJoinAppyDialogClickListener(JoinApplyDialogClickListener listener) {
        mListener = listener;
    }

    /**
     * Needs mTvContent from onCreate, so call it after the dialog is shown.
     */
    public void bindData() {
        //下面的是举例
        String name = "黄二毛";

        // The span starts at 3, the length of the "用户：" prefix, and ends at 3 + name.length(). For
        // example, a three-character name covers characters 3 to 5, with an exclusive end of 6.
        SpannableString spannableString = new SpannableString("用户：" + name + "申请加入家族：大佬大佬，是我，快同意");

        JSONObject extData = new JSONObject();
        // The "id" entry travels with the OPEN_HOMEPAGE span as its extra data.
        extData.put("id", 2);
        spannableString.setSpan(new Clickable(getContext(), Clickable.ClickType.OPEN_HOMEPAGE, "", extData, R.color.family_pink), 3, 3 + name.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvContent.setText(spannableString);
        // LinkMovementMethod passes taps on the text to clickable spans. The transparent highlight
        // colour hides the pressed-state highlight.
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
        mTvContent.setHighlightColor(Color.TRANSPARENT);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_family_apply_dialog);
        mTvContent = findViewById(com.lihang.R.id.content);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.yes).setOnClickListener(this);

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
    }


    public JoinApplyDialog(@NonNull Context context) {
        super(context);
    }

    public JoinApplyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected JoinApplyDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            // A listener is optional. The dialog closes after yes whether or not one is set.
            case R.id.yes:
                if (mListener != null) {
                    mListener.onAgree();
                }
                dismiss();
                break;
        }
    }

    /**
     * Callback for the dialog's choices. The yes button calls onAgree.
     */
    public interface JoinApplyDialogClickListener {
        public void onAgree();

        public void onNoAgree();
    }

}
