/*
 * Holds references to the views of a user profile header so that callers can fill them without
 * repeating lookups. The constructor does every lookup once, from the root view it is given, and
 * also sets up the animated room-status strip. Fields are public and are assigned only in the
 * constructor. A field stays null when its id is not found under the given root.
 */
package com.pelvonor.chat.modules.homepage.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.GradientTranslateAnimationView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.RoundDrawableLinearLayout;
import com.pelvonor.chat.customview.UserInfoWithTipLayout;
import com.quavovia.huadeng.R;

public class HomePageUserInfoViewHolder {

    public GradientTranslateAnimationView roomStatusLayout;
    public TextView tvName;
    public TextView tvAge;
    public ImageView ivVip;
    public ImageView ivGender;
    public LevelView levelView;
    public ImageView ivNoble;
    public TextView tvHeight;
    public TextView tvWeight;
    public TextView tvAddress;
    public TextView tvLastTime;
    public TextView tvDistance;
    public View viewLine;
    public UserInfoWithTipLayout tipLayoutFollow;
    public UserInfoWithTipLayout tipLayoutFollower;
    public UserInfoWithTipLayout tipLayoutApprent;
    public UserInfoWithTipLayout tipLayoutApprentApprent;
    public RoundDrawableLinearLayout roundLayoutHeight;
    public RoundDrawableLinearLayout roundLayoutWeight;
    public RoundDrawableLinearLayout roundLayoutGender;
    public View viewRoom;
    public TextView tvUid;
    public TextView tvEnterRoom;
    public TextView tvVideoAuth;
    public SimpleDraweeView sdvRoomStatusAnimateIcon;
    public TextView tvRoomStatus;

    /**
     * Resolves each child view by id from the given root, which must already be inflated from a
     * layout containing these ids. The room-status strip is configured immediately after its
     * lookup, before the remaining lookups.
     */
    public HomePageUserInfoViewHolder(View view) {
        roomStatusLayout = view.findViewById(R.id.room_status_layout);
        // Gradient stops for the room-status strip. The array has three entries, and the first and
        // last colours are the same.
        roomStatusLayout.setColors(new int[]{0xffff4d81, 0xffffa940, 0xffff4d81});
        roomStatusLayout.setRadius(0);
        // Fixed timing value handed to the strip's animation. Its unit is defined by
        // GradientTranslateAnimationView.
        roomStatusLayout.setDuration(3600);
        // Icon and label that sit with the room-status strip. They are looked up under their own
        // ids.
        sdvRoomStatusAnimateIcon = view.findViewById(R.id.room_status_animation);
        tvRoomStatus = view.findViewById(R.id.tv_room_status);
        tvName = view.findViewById(R.id.tv_name);
        ivVip = view.findViewById(R.id.iv_vip);
        tvAge = view.findViewById(R.id.tv_age);
        ivGender = view.findViewById(R.id.iv_gender);
        levelView = view.findViewById(R.id.levelview);
        ivNoble = view.findViewById(R.id.iv_noble);
        tvHeight = view.findViewById(R.id.tv_height);
        tvWeight = view.findViewById(R.id.tv_weight);
        tvAddress = view.findViewById(R.id.tv_address);
        tvLastTime = view.findViewById(R.id.tv_last_time);
        tvDistance = view.findViewById(R.id.tv_distance);
        // The divider is found under the id line_distance, so it goes with the distance text
        // rather than the last-seen time.
        viewLine = view.findViewById(R.id.line_distance);
        tipLayoutFollow = view.findViewById(R.id.tiplayout_follow);
        tipLayoutFollower = view.findViewById(R.id.tiplayout_follower);
        tipLayoutApprent = view.findViewById(R.id.tiplayout_apprent);
        tipLayoutApprentApprent = view.findViewById(R.id.tiplayout_apprentapprent);
        roundLayoutHeight = view.findViewById(R.id.rounddrawable_height);
        roundLayoutWeight = view.findViewById(R.id.rounddrawable_weight);
        roundLayoutGender = view.findViewById(R.id.round_bg_layout_gender);
        // viewRoom comes from room_status_container, which is a different id from
        // roomStatusLayout, so the two fields refer to separate views.
        viewRoom = view.findViewById(R.id.room_status_container);
        tvUid = view.findViewById(R.id.tv_uid);
        tvEnterRoom = view.findViewById(R.id.tv_enter_room);
        tvVideoAuth = view.findViewById(R.id.tv_video_auth);
    }

}
