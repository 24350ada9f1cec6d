/*
 * Plays a one-shot banner saying a user has entered the room, then removes itself from its
 * container. show sets the text, runs a 300 ms entry animation, and at its end posts a hide
 * message for 2000 ms later. hide slides the view up while fading it over 800 ms, then sets it
 * GONE and posts a close message for 200 ms later. All timing runs through the handler made in
 * initView, so the messages are handled on the looper of the thread that ran initView.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.quavovia.huadeng.R;

public class VoiceRoomUserInView extends CustomBaseViewLinear {

    /**
     * Handler message codes: replay a show, start the hide animation, and detach from the
     * container.
     */
    private static final int MESSAGE_WHAT_START_SHOW = 1000;
    private static final int MESSAGE_WHAT_START_HIDE = 1001;
    private static final int MESSAGE_WHAT_START_CLOSE = 1002;

    private TextView textView_info;

    /**
     * Set once initView has found the text view and made the handler.
     */
    private boolean isInited;

    private Handler handler;

    public VoiceRoomUserInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceRoomUserInView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        textView_info = (TextView) findViewById(R.id.room_in_info);
        handler = new MyHandler();
        isInited = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voice_room_user_in;
    }

    public void show(String nick) {
        if (!isInited) {
            Message msg = Message.obtain();
            msg.what = MESSAGE_WHAT_START_SHOW;
            Bundle bundle = new Bundle();
            bundle.putString("nick", nick);
            msg.setData(bundle);
            handler.sendMessageDelayed(msg, 200);
            return;
        }

        // Example: nick "Ann" shows "Ann" in gold (#F0D388), then " 进来了" in white.
        textView_info.setText(Html.fromHtml("<font color='#F0D388'>" + nick + "</font><font color='#ffffff'> 进来了</font>"));
        Animation anim_show = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_show);
        // This duration overrides whatever the XML animation declares.
        anim_show.setDuration(300);
        anim_show.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The banner stays fully shown for 2000 ms after the entry animation before hide
                // starts.
                Message msg = Message.obtain();
                msg.what = MESSAGE_WHAT_START_HIDE;
                handler.sendMessageDelayed(msg, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim_show);
    }

    /**
     * Built on the first hide and then reused, so its travel distance is fixed by the height at
     * that moment.
     */
    private AnimationSet anim_hide = null;

    private void hide() {
        if (anim_hide == null) {
            // Moves up three view heights; for example, a 40 px banner moves 120 px while fading
            // from opaque to clear.
            TranslateAnimation anim_up_alpha = new TranslateAnimation(0, 0, 0, -getHeight() * 3);
            AlphaAnimation anim_alpha = new AlphaAnimation(1.0f, 0.0f);
            anim_hide = new AnimationSet(true);
            anim_hide.addAnimation(anim_up_alpha);
            anim_hide.addAnimation(anim_alpha);
            anim_up_alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE stops the banner from reappearing at its start position once the
                    // animation ends; the close message then detaches it.
                    setVisibility(GONE);
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_WHAT_START_CLOSE;
                    handler.sendMessageDelayed(msg, 200);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Set on the AnimationSet, so both the slide and the fade run for 800 ms.
            anim_hide.setDuration(800);
        }
        startAnimation(anim_hide);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MESSAGE_WHAT_START_HIDE:
                    hide();
                    break;
                case MESSAGE_WHAT_START_SHOW:
                    try {
                        Bundle data = msg.getData();
                        String nick = data.getString("nick");
                        show(nick);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_WHAT_START_CLOSE:
                    // Only a RoomUserInContainerView parent is asked to remove this view; under
                    // any other parent it stays attached but GONE.
                    if (getParent() instanceof RoomUserInContainerView) {
                        ((RoomUserInContainerView) getParent()).remove(VoiceRoomUserInView.this);
                    }
                    break;
            }
        }
    }
}
