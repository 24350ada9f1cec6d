/*
 * Shows a flowing row of round avatars, one for each like entry, and lets a tap on an avatar open
 * that user's homepage. The constructors all call init, which builds one layout-params object.
 * setLikeList then applies that object to every avatar it inflates.
 */
package com.pelvonor.chat.modules.dynamic.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;
import com.pelvonor.chat.customview.CircleImageView;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.model.Likes_info;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class DynamicFavListLayout extends FlowLayout {
    /**
     * Built once in init and handed to every avatar, so all avatars share the same size and
     * margins.
     */
    private LinearLayout.LayoutParams mItemParams;

    public DynamicFavListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DynamicFavListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicFavListLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Width and height both come from OtherUtils.dpToPx(30), so each avatar is square. The
        // margin below is 3 on every side.
        mItemParams = new LinearLayout.LayoutParams(OtherUtils.dpToPx(30), OtherUtils.dpToPx(30));
        mItemParams.setMargins(OtherUtils.dpToPx(3),OtherUtils.dpToPx(3),OtherUtils.dpToPx(3),OtherUtils.dpToPx(3));
    }

    public void setLikeList(RequestManager requestManager, List<Likes_info> likeList) {
        // Clearing first means a repeated call replaces the avatars instead of appending. An empty
        // list leaves the layout empty. A null list throws on the for loop.
        removeAllViews();
        for (final Likes_info info : likeList) {
            // The view is inflated with no parent, so it has no usable layout params of its own.
            // It gets the shared mItemParams right after it is added.
            CircleImageView like = (CircleImageView) LayoutInflater.from(getContext()).inflate(R.layout.dynamic_fav_avatar_item, null);
            addView(like);
            like.setLayoutParams(mItemParams);
            requestManager.load(OtherUtils.getFileUrl(info.getAvatar()))
                    .placeholder(R.drawable.avatar_default)
                    .into(like);

            // The lambda captures this iteration's info, so each avatar opens the homepage of its
            // own uid.
            like.setOnClickListener(view -> {
                Intent intent = new Intent(getContext(), HomepageActivity.class);
                intent.putExtra("uid", info.getUid());
                getContext().startActivity(intent);
            });
        }
    }
}
