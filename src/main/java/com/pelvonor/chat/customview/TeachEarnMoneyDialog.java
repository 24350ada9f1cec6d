/*
 * A dialog with three price texts and two buttons. The close icon only dismisses it, while the
 * other button dismisses it and opens a web page titled 教你如何赚钱 at the URL given to setData.
 * onCreate inflates the layout, finds the price views, routes both clicks to this, and stretches
 * the window to full width with wrap-content height.
 */
package com.pelvonor.chat.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.pelvonor.chat.chrome.AppChromeActivity;
import com.quavovia.huadeng.R;

/**
 * description: 教你如何赚钱dialog
 */

public class TeachEarnMoneyDialog extends Dialog implements View.OnClickListener {

    private TextView mTvVideoPrice;
    private TextView mTvLivePrice;
    private TextView mTvTextPrice;
    private String mUrl;

    public TeachEarnMoneyDialog(@NonNull Context context) {
        super(context);
    }

    public TeachEarnMoneyDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected TeachEarnMoneyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The price views stay null until this runs, which a Dialog does on its first show() or
        // create(), so setData must be called after that.
        setContentView(R.layout.teach_earn_money_dialog);
        mTvVideoPrice = (TextView) findViewById(R.id.tv_video_price);
        mTvLivePrice = (TextView) findViewById(R.id.tv_live_price);
        mTvTextPrice = (TextView) findViewById(R.id.tv_text_price);
        findViewById(R.id.tv_teach_me).setOnClickListener(this);
        findViewById(R.id.iv_close_dialog).setOnClickListener(this);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * 设置文案
     * @param livePrice 直播辣妹每分钟赚
     * @param videoPrice 视频辣妹每分钟赚
     * @param textPrice 私信辣妹每分钟赚
     * @param url 跳转页面的url
     */
    public void setData(String livePrice, String videoPrice, String textPrice,String url) {
        // Each price string is parsed as HTML, so markup in it renders as styled text rather than
        // showing literally.
        mTvVideoPrice.setText(Html.fromHtml(videoPrice));
        mTvLivePrice.setText(Html.fromHtml(livePrice));
        mTvTextPrice.setText(Html.fromHtml(textPrice));
        // Only stored here and read on the teach button click, so a click before setData passes
        // null.
        mUrl = url;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.tv_teach_me) {
            AppChromeActivity.showWebView(getContext(),"教你如何赚钱", mUrl);
        }
    }
}
