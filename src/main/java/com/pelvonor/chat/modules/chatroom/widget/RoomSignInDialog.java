/*
 * Shows the result of a sign-in in one of three forms: a "nothing gained" message, a single prize
 * with a rotating background, or a horizontal list of several prizes. The streak and tip texts are
 * shown with each of them. The constructor stores the bean, and onCreate applies it when the
 * dialog is first shown, so every view is bound before setSignData fills it. Tapping the root view
 * dismisses the dialog, and dismiss also stops the rotation.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.SignSuccessBean;
import com.pelvonor.chat.modules.chatroom.adapter.RoomSignInAdapter;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class RoomSignInDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private SignSuccessBean mSignSuccessBean;
    private RelativeLayout mSuccessLayout;
    private SimpleDraweeView mSuccessImage;
    private TextView mSuccessContent;
    private TextView mSuccessCoin;
    private RecyclerView mSuccessRecycle;
    private RelativeLayout mNoGainLayout;
    private TextView mNoGainDescribe;
    private TextView mContinue;
    private TextView mSignDescribe;
    private ImageView mSignBg;
    private RelativeLayout mSuccessMoreLayout;

    public RoomSignInDialog(Context context, SignSuccessBean signSuccessBean) {
        super(context, R.style.dialog);
        // Content is set here, before onCreate, so the findViewById calls in onCreate can already
        // see the inflated views.
        View view = getLayoutInflater().inflate(R.layout.dialog_sign_in, null);
        super.setContentView(view);
        mSignSuccessBean = signSuccessBean;
        mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSuccessLayout = findViewById(R.id.dialog_sign_in_succcess_layout);
        mSuccessImage = (SimpleDraweeView)findViewById(R.id.room_sign_in_image);
        mSuccessContent = (TextView)findViewById(R.id.room_sign_in_content);
        mSuccessCoin = (TextView)findViewById(R.id.room_sign_in_coin);
        mSuccessMoreLayout = (RelativeLayout) findViewById(R.id.dialog_sign_in_succcess_more_layout);
        mSuccessRecycle = findViewById(R.id.room_sign_in_recyclerview);
        mNoGainLayout = findViewById(R.id.dialog_sign_in_nogain_layout);
        mNoGainDescribe = (TextView)findViewById(R.id.room_sign_in_nogain_describle);
        mContinue = (TextView)findViewById(R.id.dialog_sign_in_continue);
        mSignDescribe = findViewById(R.id.dialog_sign_in_describle);
        mSignBg = findViewById(R.id.room_sign_in_image_bg);
        findViewById(R.id.dialog_sign_in_root).setOnClickListener(this);
        setSignData(mSignSuccessBean);
    }

    /**
     * Only the root view is registered with this listener, so the one handled click dismisses.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_sign_in_root:
                dismiss();
                break;
            default:
                break;
        }
    }

    private void setSignData(SignSuccessBean mSignSuccessBean) {
        // A null bean leaves every section hidden and the day and tip texts unset.
        if (mSignSuccessBean == null) {
            return;
        }
        // A null or empty prize list counts as no gain and shows the bean's message instead.
        if(mSignSuccessBean.getPrize() == null || mSignSuccessBean.getPrize().isEmpty()){
            mNoGainLayout.setVisibility(View.VISIBLE);
            mNoGainDescribe.setText(mSignSuccessBean.getMsg());
        }else{
            // Two or more prizes go to a horizontal RecyclerView. Exactly one prize uses the
            // single-prize layout, which is the only case that starts the rotation.
            if(mSignSuccessBean.getPrize().size() > 1){
                mSuccessMoreLayout.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mSuccessRecycle.setLayoutManager(layoutManager);
                RoomSignInAdapter adapter = new RoomSignInAdapter(mContext, mSignSuccessBean.getPrize());
                mSuccessRecycle.setAdapter(adapter);
            }else{
                mSuccessLayout.setVisibility(View.VISIBLE);
                // The picture path goes through OtherUtils.getFileUrl before loading, and the
                // count gets an "x" prefix, so 3 becomes "x3".
                mSuccessImage.setImageURI(OtherUtils.getFileUrl(mSignSuccessBean.getPrize().get(0).getPic()));
                mSuccessContent.setText(mSignSuccessBean.getPrize().get(0).getName());
                mSuccessCoin.setText("x"+mSignSuccessBean.getPrize().get(0).getNumber());
                startAnimation();
            }
        }
        // Reached for every non-null bean, whatever the prize case.
        mContinue.setText(mSignSuccessBean.getDay_text());
        mSignDescribe.setText(mSignSuccessBean.getTips());
    }

    private void startAnimation() {
        // The image turns around its own centre, one full turn every 3600 ms (100 degrees per
        // second), forever and at constant speed.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);//提供RotateAnimation(开始角度，结束角度，x轴伸缩模式，x轴内容，y轴伸缩模式，y轴内容)
        rotateAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        rotateAnimation.setDuration(3600);//设置动画持续时间
        mSignBg.startAnimation(rotateAnimation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only the single-prize case attaches an animation, so this check skips clearing when none
        // was started.
        if(mSignBg.getAnimation() != null){
            mSignBg.clearAnimation();
        }
    }
}
