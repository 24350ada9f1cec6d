/*
 * Shows the profile of the user who invited the current one, with a copy button for their WeChat
 * ID. bindData must follow onCreate because the views are found there. It stores the InviterUser
 * so that the copy handler can read the same ID later. When the ID is empty, a placeholder text is
 * shown and the copy button is hidden.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.InviterUser;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

public class MyInviteGuideDialog extends Dialog implements View.OnClickListener {

    private SimpleDraweeView mSdvAvatar;
    private TextView tvName;
    private TextView tvWechat;
    private ImageView ivCopy;
    private View viewClose;
    private InviterUser mInviterUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_invite_guide_dialog);
        mSdvAvatar = findViewById(R.id.sdv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvWechat = findViewById(R.id.tv_wechat);
        ivCopy = findViewById(R.id.iv_copy);
        viewClose = findViewById(R.id.iv_close);
        Window dialogWindow = this.getWindow();
        // The window matches the screen width and wraps its content height, applied after the
        // layout is set.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        viewClose.setOnClickListener(this);
        ivCopy.setOnClickListener(this);
    }


    public void bindData(InviterUser user) {
        mInviterUser = user;
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        tvName.setText(user.getNickname());
        // With an empty ID the placeholder text is shown and the copy icon is hidden, so no empty
        // value can be copied from the screen.
        if (TextUtils.isEmpty(user.getWechat())) {
            tvWechat.setText("暂未填写微信号");
            ivCopy.setVisibility(View.GONE);
        } else {
            ivCopy.setVisibility(View.VISIBLE);
            tvWechat.setText(user.getWechat());
        }
    }


    public MyInviteGuideDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;

            case R.id.iv_copy:
                // Checked again here because the copy click could arrive before bindData, when
                // mInviterUser is still null.
                if (mInviterUser != null && !TextUtils.isEmpty(mInviterUser.getWechat())) {
                    OtherUtils.copyToClipboard(v.getContext(), mInviterUser.getWechat());
                    ToastUtils.getInstance().showToast("复制成功");
                }
                break;
        }
    }
}
