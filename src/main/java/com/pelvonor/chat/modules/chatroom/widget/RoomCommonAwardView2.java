/*
 * Shows a one-line coin award as HTML, with the sender's nickname and the coin count in yellow,
 * then animates it in and out. showAwardInfo builds the text and calls show. show removes any
 * earlier hideTask and plays the entry animation, whose end calls postHide. postHide posts a new
 * hideTask on the view's own message queue. That task runs hide, a slide-left-and-fade that ends
 * in reset.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class RoomCommonAwardView2 extends RoomCommonAwardView {
    private TextView tv_awardInfo;
    /**
     * Holds the last hide posted by postHide so the next show can remove it.
     */
    private Runnable hideTask;

    public RoomCommonAwardView2(Context context) {
        super(context);
    }

    public RoomCommonAwardView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showAwardInfo(GiftModel awardInfo) {
        // 昵称转义后再拼入 HTML
        String string = "恭喜 " + TextUtils.htmlEncode(String.valueOf(awardInfo.getFrom_nickname())) + " 喜获<font color='#FFF579'>" + OtherUtils.format3Num(awardInfo.getWin_coin()) + "</font>金币";
        // FROM_HTML_MODE_COMPACT turns the font tag into a colored span; because the nickname is
        // escaped, any markup in it appears as literal text instead of changing the layout.
        tv_awardInfo.setText(HtmlCompat.fromHtml(string, HtmlCompat.FROM_HTML_MODE_COMPACT));
        show(awardInfo.getType());
    }

    @Override
    protected void initView() {
        tv_awardInfo = (TextView) findViewById(R.id.tv_awardInfo);
    }

    private void show(final int type) {
        // A hide still pending from the previous award must not cut this one short.
        removeCallbacks(hideTask);
        setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_common_award_show2);
        animation.setFillAfter(true);
        // Waits 600 ms before the entry animation plays; fillAfter keeps its end state until hide
        // starts.
        animation.setStartOffset(600);
        startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                postHide(type);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    /**
     * Type 2 stays for 5000 ms, every other type for 3000 ms. Each call posts a new runnable on
     * the view's own queue and keeps it, so the next show can cancel it.
     */
    private void postHide(final int type) {
        postDelayed(hideTask = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, type == 2 ? 5000 : 3000);
    }

    private void hide() {
        // Slides left by the view's current width while fading out over 300 ms; reset then makes
        // it INVISIBLE, so it keeps its layout space.
        AnimationSet animSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -this.getWidth(), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        animSet.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        animSet.addAnimation(alphaAnimation);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                reset();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animSet.setDuration(300);
        startAnimation(animSet);
    }

    @Override
    public void reset() {
        setVisibility(INVISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_common_award_view2;
    }
}
