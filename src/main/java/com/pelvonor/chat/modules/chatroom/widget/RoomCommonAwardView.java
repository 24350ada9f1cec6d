package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvonor.chat.modules.chatroom.model.GiftModel;

/**
 * A banner that announces one prize; RoomGiftsManager hands it the next prize once it is no
 * longer visible.
 */
public abstract class RoomCommonAwardView extends CustomBaseViewRelative {

    public RoomCommonAwardView(Context context) {
        super(context);
    }

    public RoomCommonAwardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void showAwardInfo(GiftModel awardInfo);

    public abstract void reset();
}
