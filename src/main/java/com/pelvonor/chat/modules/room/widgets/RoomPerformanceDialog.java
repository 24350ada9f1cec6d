/*
 * Dialog showing an avatar image, an optional level badge, a name and a text, with one button that
 * closes it. Values given to setContent() are read only in onCreate(), so they must be set before
 * the dialog is first shown; after that, upDate() changes the text directly.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class RoomPerformanceDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private SimpleDraweeView iv_gift;
    private LevelView user_livel;
    private TextView tv_name;
    private TextView tv_content;
    private TextView yes;
    private String mContent;
    private String mAvatar;
    private int mLivel;
    private String mName;

    public RoomPerformanceDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
    }

    /**
     * Only stores the values and touches no view, so calling it after onCreate does not change
     * what is shown; use upDate for the text.
     */
    public void setContent(String avatar, int level, String name, String content) {
        mAvatar = avatar;
        mContent = content;
        mLivel = level;
        mName = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Translucent status flag, applied only from API 19 (KITKAT) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.setContentView(R.layout.room_preformance_dialog);
        if (window != null) {
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.CENTER;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // dimAmount 0 leaves the screen behind undimmed; MATCH_PARENT width with WRAP_CONTENT
            // height makes a full-width band centred vertically.
            wl.dimAmount = 0.0f;
            window.setAttributes(wl);
        }
        iv_gift = findViewById(R.id.iv_gift);
        user_livel = findViewById(R.id.user_livel);
        tv_name = findViewById(R.id.tv_name);
        tv_content = findViewById(R.id.tv_content);
        yes = findViewById(R.id.tv_sure);
        yes.setOnClickListener(this);
        // The avatar path goes through OtherUtils.getFileUrl before loading.
        iv_gift.setImageURI(OtherUtils.getFileUrl(mAvatar));
        user_livel.setLiveLevel(mLivel);
        // Level 0 hides the badge; any other value shows it.
        user_livel.setVisibility(mLivel == 0 ? View.GONE : View.VISIBLE);
        tv_content.setText(mContent);
        tv_name.setText(mName);
    }

    public void upDate(String content) {
        // Null until onCreate has run, so upDate before the dialog is shown does nothing.
        if (tv_content != null)
            tv_content.setText(content);

    }

    @Override
    public void onClick(View v) {
        // The sure button is the only view given this listener.
        if (v.getId() == R.id.tv_sure) {
            dismiss();
        }
    }
}
