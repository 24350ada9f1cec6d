/*
 * Fills the shared simple confirm layout in onCreate with the customer-service title and text,
 * hides the cancel button and makes confirm dismiss. setContent only has effect once onCreate has
 * run on the first show; before that the call is ignored.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavovia.huadeng.R;

/**
 * Tells how to reach customer service; setContent (after show) replaces the message.
 */
public class CustomerServiceDialog extends Dialog {
    private TextView mTvContent;

    public CustomerServiceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple_confirm);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.customer_service_title);
        mTvContent = findViewById(R.id.tv_content);
        mTvContent.setText(R.string.customer_service_content);
        // With only the confirm button left, the dialog acts as a notice that the user closes.
        findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        findViewById(R.id.tv_confirm).setOnClickListener(v -> dismiss());
    }

    public void setContent(String content) {
        // mTvContent is null until onCreate, and a message dropped here is not applied later.
        if (mTvContent != null) {
            mTvContent.setText(content);
        }
    }
}
