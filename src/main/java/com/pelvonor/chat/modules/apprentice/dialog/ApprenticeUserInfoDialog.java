/*
 * Shows one apprentice's profile in a full-width dialog: avatar, name, invitation code, earnings,
 * registration date and a WeChat row with a copy button. Views are looked up in onCreate, which
 * Dialog runs on the first show(). Callers therefore show the dialog before calling bindData,
 * which would otherwise reach unset fields. The copy button puts the displayed WeChat id on the
 * clipboard and shows a toast.
 */
package com.pelvonor.chat.modules.apprentice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.Apprentice;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

public class ApprenticeUserInfoDialog extends Dialog implements View.OnClickListener {
    private SimpleDraweeView mSvdAvatar;
    private TextView mTvName, mTvInvitationCode, mTvTotalEarn, mTvLastEarn, mTvCreatedAt, mTvWechat;
    private View mViewWechatContainer, mViewTop;
    private ImageView mIvCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apprentice_userinfo_dialog);
        mSvdAvatar = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        mTvName = (TextView) findViewById(R.id.tv_name);
        findViewById(R.id.fl_close_dialog).setOnClickListener(this);
        mTvInvitationCode = (TextView) findViewById(R.id.tv_invitation_code);
        mTvWechat = (TextView) findViewById(R.id.tv_wechat);
        mIvCopy = (ImageView) findViewById(R.id.iv_copy_wechat);
        mIvCopy.setOnClickListener(this);
        mTvLastEarn = (TextView) findViewById(R.id.tv_last_earn);
        mTvTotalEarn = (TextView) findViewById(R.id.tv_total_earn);
        mTvCreatedAt = (TextView) findViewById(R.id.tv_created_at);
        mViewWechatContainer = findViewById(R.id.ll_wechat_container);
        mViewTop = findViewById(R.id.ll_top);

        // Applied after setContentView so the window spans the full screen width and takes its
        // height from the content.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    public void bindData(boolean isApprentice,Apprentice apprentice) {
        mSvdAvatar.setImageURI(OtherUtils.getFileUrl(apprentice.getAvatar()));
        // The WeChat row is shown only for the apprentice list.
        mViewWechatContainer.setVisibility(isApprentice ? View.VISIBLE : View.GONE);
        // With no WeChat id, a placeholder text is shown and the copy icon is hidden, so only a
        // real id can be copied.
        if (TextUtils.isEmpty(apprentice.getWechat())) {
            mIvCopy.setVisibility(View.GONE);
            mTvWechat.setText("未填写");
        } else {
            mIvCopy.setVisibility(View.VISIBLE);
            mTvWechat.setText(apprentice.getWechat());
        }
        mTvName.setText(apprentice.getNickname());
        mTvInvitationCode.setText(apprentice.getInviter_code());
        mTvTotalEarn.setText(apprentice.getYesterday());
        mTvLastEarn.setText(apprentice.getToday());
        mTvCreatedAt.setText("注册时间：" + OtherUtils.getDateStr(apprentice.getCreated_at()));
        // Appending "" turns the vip value into text, so 0 gives "0" and the normal header, while
        // 1 gives the highlighted header; if vip is an object, null becomes "null" and also gets
        // the highlighted header.
        if ("0".equals(apprentice.getVip() + "")){
            mViewTop.setBackgroundResource(R.drawable.apprentice_userinfo_dialog_top_normal_bg);
        }else{
            mViewTop.setBackgroundResource(R.drawable.apprentice_userinfo_dialog_top_bg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_close_dialog:
                dismiss();
                break;
            case R.id.iv_copy_wechat:
                // Copies the displayed text, which is the WeChat id, because the icon is hidden
                // whenever the placeholder is shown.
                OtherUtils.copyToClipboard(getContext(), mTvWechat.getText().toString());
                ToastUtils.getInstance().showToast(getContext().getString(R.string.copy_wechat_tip));
                break;
        }
    }

    public ApprenticeUserInfoDialog(Context context) {
        super(context);
    }

    /**
     * The list activity opens the dialog through this constructor, passing its common dialog
     * style.
     */
    public ApprenticeUserInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ApprenticeUserInfoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
