/*
 * Stacks room-entry notices as child views. addUserInfo asks RoomController for the room type.
 * Voice rooms get a small VoiceRoomUserInView that is tracked in viewList and shifted upward as
 * newer ones arrive. Other rooms get a RoomUserInProtectView when the guardian level is above
 * zero, and a RoomUserInView otherwise. Every new notice is inserted at child index 0. remove only
 * posts a message; MyHandler later takes the view out of the layout and out of viewList.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 房间进入效果容器
 */
public class RoomUserInContainerView extends CustomBaseViewRelative {
    /**
     * Message code for a posted removal; MyHandler reads the target view from message.obj.
     */
    private static final int MESSAGE_WHAT_REMOVE_VIEW = 1000;

    private Handler handler;
    /**
     * Tracks voice-room notices only, oldest first. It is wrapped with
     * Collections.synchronizedList.
     */
    private List<View> viewList;

    public RoomUserInContainerView(Context context) {
        super(context);
    }

    public RoomUserInContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the handler and the list; remove and the voice-room path use both.
     */
    protected void initView() {
        handler = new MyHandler();
        viewList = Collections.synchronizedList(new ArrayList<View>());
    }

    /**
     * 显示用户进入等信息
     */
    public void addUserInfo(String userId, int wealth_level, String avatar, String nickname, String ridePic, Ward_data ward_data, Vip_data vip_data) {
        // Calling equals on the literal sends a null room type to the non-voice branch.
        if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
            VoiceRoomUserInView userInView = new VoiceRoomUserInView(getContext());
            // Voice notices are 14dp tall with a 30dp top margin.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, OtherUtils.dpToPx(14));
            layoutParams.setMargins(0, OtherUtils.dpToPx(30), 0, 0);
            addView(userInView, 0, layoutParams);
            setVoiceRoomUserInViewAnimator(userInView);
            userInView.show(avatar);
        } else {
            if (ward_data == null) {
                LogUtil.log("ward_data is null");
            }
            // Integer.valueOf throws NumberFormatException on a non-numeric level. For example,
            // "3" gives the guardian view, while "0", "-1" or an empty level give the plain view.
            if (ward_data != null && !TextUtils.isEmpty(ward_data.getLevel()) && Integer.valueOf(ward_data.getLevel()) > 0) {
                RoomUserInProtectView userInProtectView = new RoomUserInProtectView(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(81));
                // Integer division makes this true only for 0 or 1 existing children. Those
                // notices get a 2dp top margin; with 2 or more children the margin is 24dp.
                if (getChildCount() / 2 == 0) {
                    layoutParams.setMargins(0, OtherUtils.dpToPx(2), 0, 0);
                } else {
                    layoutParams.setMargins(0, OtherUtils.dpToPx(24), 0, 0);
                }
                // Index 0 puts the new child first in drawing order, beneath the existing
                // children.
                addView(userInProtectView, 0, layoutParams);
                userInProtectView.show(userId, wealth_level, avatar, vip_data, ward_data, ridePic);
            } else {
                RoomUserInView userInView = new RoomUserInView(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, OtherUtils.dpToPx(36));
                if (getChildCount() / 2 == 0) {
                    layoutParams.setMargins(0, OtherUtils.dpToPx(2), 0, 0);
                } else {
                    layoutParams.setMargins(0, OtherUtils.dpToPx(24), 0, 0);
                }
                addView(userInView, 0, layoutParams);
                userInView.show(userId, wealth_level, avatar, nickname, ridePic);
            }
        }
    }

    /**
     * Always builds a plain RoomUserInView, whatever the room type or ward data. The ward_data and
     * vip_data arguments are not read.
     */
    public void addUserInfoForChat(String userId, int wealth_level, String avatar, String nickname, String ridePic, Ward_data ward_data, Vip_data vip_data) {
        RoomUserInView userInView = new RoomUserInView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, OtherUtils.dpToPx(36));
        if (getChildCount() / 2 == 0) {
            layoutParams.setMargins(0, OtherUtils.dpToPx(2), 0, 0);
        } else {
            layoutParams.setMargins(0, OtherUtils.dpToPx(24), 0, 0);
        }
        addView(userInView, 0, layoutParams);
        userInView.show(userId, wealth_level, avatar, nickname, ridePic);
    }

    /**
     * Trims and shifts the voice stack before adding the new view. For example, with [A,B,C], A is
     * removed, giving [B,C]. B then animates from -15dp to -30dp and C from 0 to -15dp, and D is
     * appended, giving [B,C,D]. At most three voice notices stay tracked.
     */
    private void setVoiceRoomUserInViewAnimator(View view) {
        if (viewList.size() > 2) {
            removeView(viewList.get(0));
            viewList.remove(0);
        }
        if (viewList.size() > 0) {
            if (viewList.size() > 1) {
                View secondLastView = viewList.get(viewList.size() - 2);
                if (secondLastView != null)
                    ObjectAnimator.ofFloat(secondLastView, "translationY", -OtherUtils.dpToPx(15), -OtherUtils.dpToPx(15) * 2, -OtherUtils.dpToPx(15) * 2).start();
            }
            View lastView = viewList.get(viewList.size() - 1);
            if (lastView != null)
                ObjectAnimator.ofFloat(lastView, "translationY", 0, -OtherUtils.dpToPx(15), -OtherUtils.dpToPx(15)).start();
        }
        viewList.add(view);
    }

    /**
     * 移除入房效果
     */
    public void remove(View view) {
        // Removal is posted rather than done directly, so it runs later on the handler's thread.
        Message message = Message.obtain();
        message.what = MESSAGE_WHAT_REMOVE_VIEW;
        message.obj = view;
        handler.sendMessage(message);
    }

    /**
     * Returns a random pixel offset from 0 up to, but not including, 78dp in pixels.
     */
    private int getCasualY() {
        Random random = new Random();
        return random.nextInt(OtherUtils.dpToPx(78));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_in_container;
    }

    /**
     * Removes the view from the layout and then from viewList. The list removal matches by object,
     * so it changes nothing for views that were never tracked.
     */
    class MyHandler extends Handler {
        public void handleMessage(Message message) {
            super.handleMessage(message);

            if (message.what == MESSAGE_WHAT_REMOVE_VIEW) {
                removeView((View) message.obj);
                viewList.remove(message.obj);
            }
        }
    }
}
