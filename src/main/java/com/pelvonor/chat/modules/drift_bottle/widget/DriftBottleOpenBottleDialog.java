/*
 * Fills a dialog with the picked bottle's background, avatar, nickname and text. The user can
 * close it or send a reply. The reply is URL-encoded into a query string and sent through
 * LkMessageUtil. The dialog closes only on success, so after a failure the typed text stays for
 * another try.
 */
package com.pelvonor.chat.modules.drift_bottle.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.model.DriftBottle;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * A picked bottle: its writer and text; the reply goes to the writer (bottle/reply), or the bottle
 * goes back to the sea.
 */
public class DriftBottleOpenBottleDialog extends Dialog {
    private final Activity activity;
    private final boolean isDayTime;
    private final DriftBottle bottle;
    private final String bg;

    public DriftBottleOpenBottleDialog(Activity context, boolean isDayTime, DriftBottle bottle, String bg) {
        super(context, R.style.CommonDialogStyle);
        this.activity = context;
        this.isDayTime = isDayTime;
        this.bottle = bottle;
        this.bg = bg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_drift_bottle_open);
        ImageView bgView = findViewById(R.id.drift_bottle_bg);
        if (bg != null) OtherUtils.displayImage(activity, bg, bgView);
        // At night the background is dimmed to 60% opacity; in the day it stays fully opaque.
        bgView.setAlpha(isDayTime ? 1f : 0.6f);
        // A null bottle or inner bean leaves the layout's default views and blocks replying, since
        // the reply click checks item.
        final DriftBottle.BottleBean item = bottle == null ? null : bottle.getBottle();
        if (item != null) {
            ((SimpleDraweeView) findViewById(R.id.drift_bottle_avatar)).setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
            ((TextView) findViewById(R.id.drift_bottle_nickname)).setText(item.getNickname());
            ((TextView) findViewById(R.id.drift_bottle_text)).setText(item.getContent());
        }
        EditText reply = findViewById(R.id.drift_bottle_reply_content);
        // Sending the bottle back makes no request; it only closes the dialog.
        findViewById(R.id.drift_bottle_throw_back).setOnClickListener(v -> dismiss());
        findViewById(R.id.drift_bottle_reply).setOnClickListener(v -> {
            String text = reply.getText().toString().trim();
            // A missing bottle and empty text both get the same prompt, and no request is sent.
            if (item == null || TextUtils.isEmpty(text)) {
                ToastUtils.getInstance().showToast(activity, "请输入回复内容");
                return;
            }
            // URLEncoder.encode without a charset uses the platform default, which is UTF-8 on
            // Android; spaces become "+", so "hi there" is sent as "hi+there".
            String params = "&id=" + item.getId() + "&content=" + URLEncoder.encode(text);
            LkMessageUtil.sendLKMessage(activity, ApiUtils.getApiBottleReply(params), new LKCallBack<JSONObject>() {
                @Override
                public void onError(int code, String msg) {
                    // Only code 4 shows a message, the no-network string; other errors are silent
                    // and leave the dialog open.
                    if (code == 4) ToastUtils.getInstance().showToast(activity, activity.getString(R.string.no_network_tips));
                }

                @Override
                public void onSuccess(JSONObject data) {
                    ToastUtils.getInstance().showToast(activity, "回复成功");
                    dismiss();
                }
            });
        });
    }
}
