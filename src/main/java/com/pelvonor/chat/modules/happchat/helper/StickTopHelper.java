/*
 * Shows a pinned banner with an entry animation and hides it with an exit animation ten seconds
 * later. show cancels any pending auto-hide before posting a new one, so calling it again restarts
 * the timer. destroy removes the pending hide so it cannot fire afterwards. The handler and the
 * hide runnable are created once in the constructor and shared by these calls.
 */
package com.pelvonor.chat.modules.happchat.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.quavovia.huadeng.R;

public class StickTopHelper
{

    private Activity mAct;
    private View mViewStick;

    private SimpleDraweeView mSdvAvatar;
    private TextView mTvName;
    private TextView mTvContent;
    private GenderAndAgeView mGenderView;//性别和年龄
    private ImageView mIvNoble;  //贵族
    private TextView mTvTime;  //时间

    private StickShowHandler mHandler;
    private ShowDurationRunnable mShowDurationRunnable;

    /**
     * Auto-hide delay in milliseconds: 10 * 1000 gives ten seconds.
     */
    private final static int STICK_DURATION  = 10 * 1000;



    public StickTopHelper(View view)
    {
        mViewStick = view;
        // A Handler built without a Looper binds to the current thread's looper, so the
        // constructor must run on a thread that has one.
        mHandler = new StickShowHandler();

        mSdvAvatar = (SimpleDraweeView) mViewStick.findViewById(R.id.sdv_avatar);
        mTvName = (TextView) mViewStick.findViewById(R.id.tv_name);
        mTvContent = (TextView) mViewStick.findViewById(R.id.tv_content);
        mTvTime = (TextView) mViewStick.findViewById(R.id.tv_time);
        mGenderView = (GenderAndAgeView) mViewStick.findViewById(R.id.genderview);
        mGenderView = (GenderAndAgeView) mViewStick.findViewById(R.id.genderview);
        mIvNoble = (ImageView) mViewStick.findViewById(R.id.iv_noble);

        mShowDurationRunnable = new ShowDurationRunnable();
    }

    public void show()
    {
        if (mViewStick == null)
            return;

        // Clearing first stops a still-running animation from overlapping the new entry animation.
        mViewStick.clearAnimation();

        if (mShowDurationRunnable != null)
            mHandler.removeCallbacks(mShowDurationRunnable);

        mViewStick.setVisibility(View.VISIBLE);

        Animation showAnim = AnimationUtils.loadAnimation(mViewStick.getContext(), R.anim.stick_top_in_animate);
        showAnim.setFillAfter(true);
        // The entry animation waits 100 + 500 = 600 ms before playing, and fill-after keeps its
        // final frame once it ends.
        showAnim.setStartOffset(100 + 500);

        mViewStick.startAnimation(showAnim);
        mViewStick.startAnimation(showAnim);
        // The delay counts from this call, so the 600 ms start offset is part of the ten seconds.
        mHandler.postDelayed(mShowDurationRunnable, STICK_DURATION);
    }

    public void hide()
    {
        if (mViewStick == null)
            return;

        Animation showAnim = AnimationUtils.loadAnimation(mViewStick.getContext(), R.anim.stick_top_out_animate);
        // The exit animation does not keep its last frame and starts after a 400 ms offset.
        showAnim.setFillAfter(false);
        showAnim.setStartOffset(400);

        mViewStick.startAnimation(showAnim);
        mViewStick.setVisibility(View.GONE);
    }

    public void destroy()
    {
        try
        {
            // destroy only cancels the pending hide; it leaves the view's visibility and animation
            // as they are.
            if (mShowDurationRunnable != null)
                mHandler.removeCallbacks(mShowDurationRunnable);

        } catch (Exception e) {
        }
    }


    /**
     * handleMessage only calls super, so the handler serves just to post and remove the hide
     * runnable.
     */
    private class StickShowHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }


    private class ShowDurationRunnable implements Runnable
    {

        @Override
        public void run()
        {
            hide();
        }
    }

}
