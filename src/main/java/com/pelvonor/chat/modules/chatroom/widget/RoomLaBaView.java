/*
 * Shows the latest horn message on one scrolling line and remembers its entity. doJump uses the
 * remembered entity to open the room the horn came from, unless there is no room or the user is
 * already in it. destroy forgets the entity and empties the line.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;

/**
 * The room's horn (big speaker) line. A tap takes the user to the room the horn was sent from.
 */
public class RoomLaBaView extends LinearLayout {

    private final TextView contentView;
    private RoomHornEntity hornEntity;

    public RoomLaBaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        contentView = new TextView(context);
        contentView.setSingleLine(true);
        // A marquee scrolls only while its TextView is selected; setSelected(true) starts it
        // without the view needing focus.
        contentView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        contentView.setSelected(true);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the horn; the caller hides it after showTime milliseconds.
     */
    public void showHorn(RoomHornEntity entity, int showTime) {
        // Replaces any earlier horn, so doJump always targets the latest one shown.
        this.hornEntity = entity;
        contentView.setText(entity.getSpannableString(getContext()));
    }

    public void doJump(Activity activity) {
        // No horn, or a horn without a source room, means no jump.
        if (hornEntity == null || TextUtils.isEmpty(hornEntity.getIn_room())) return;
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Skipped only when the current room matches; with no room manager the jump always
        // happens.
        if (roomManager != null && TextUtils.equals(roomManager.getRoomId(), hornEntity.getIn_room())) return;
        RoomController.getInstance().reStartActivity(activity, hornEntity.getIn_room(), "live", "audience", null);
    }

    public void destroy() {
        // Clearing the entity makes a later doJump do nothing.
        hornEntity = null;
        contentView.setText("");
    }
}
