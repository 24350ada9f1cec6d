/*
 * Holds the views of one user-list row, found by id in the inflated row so adapters can bind them
 * directly through the public fields. Ids missing from a given row layout leave the matching field
 * null, so binding code has to expect that.
 */
package com.pelvonor.chat.common.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.customview.AvatarView;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.quavovia.huadeng.R;

/**
 * Row of the user lists (fans, follows, contacts, visitors): R.layout.common_user_list_item.
 */
public class CommonUserListItemHolder extends RecyclerView.ViewHolder {
    /**
     * The fields are public and are looked up once here, so each bind reuses them without
     * searching the row again.
     */
    public AvatarView avatarView;
    public TextView nicknameView;
    public TextView signView;
    public GenderAndAgeView genderAndAgeView;
    public TextView statusView;
    public TextView timeView;
    /**
     * Uses the same snake_case names as the ids it is read from.
     */
    public LevelView level_layout;
    public ImageView iv_noble_level;

    public CommonUserListItemHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.avatar_view);
        nicknameView = itemView.findViewById(R.id.tv_nickname);
        signView = itemView.findViewById(R.id.tv_sign);
        genderAndAgeView = itemView.findViewById(R.id.gender_age_view);
        statusView = itemView.findViewById(R.id.tv_status);
        timeView = itemView.findViewById(R.id.tv_time);
        level_layout = itemView.findViewById(R.id.level_layout);
        iv_noble_level = itemView.findViewById(R.id.iv_noble_level);
    }
}
