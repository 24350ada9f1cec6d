/*
 * Shows a title line over a fixed-height slot that hosts the ranked member list as a child
 * fragment. setTitle lets code outside this class set the title text once the view exists.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.pelvonor.chat.modules.room.fragments.RoomFansGroupListFragment;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * The room anchor's fans group members, ranked; the title shows the member count.
 */
public class RoomFansGroupListDialog extends AppCompatDialogFragment {

    /**
     * Null until onCreateView has run.
     */
    private TextView titleView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(getContext());
        titleView.setTextSize(16);
        int pad = OtherUtils.dpToPx(12);
        titleView.setPadding(pad, pad, pad, pad);
        root.addView(titleView);
        FrameLayout listContainer = new FrameLayout(getContext());
        // The slot needs an id so the child fragment manager can place the fragment inside it.
        listContainer.setId(View.generateViewId());
        root.addView(listContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(420)));
        // On recreation the child fragment manager restores the list fragment itself, so adding it
        // again would put two lists in the slot.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(listContainer.getId(), new RoomFansGroupListFragment())
                    .commitAllowingStateLoss();
        }
        return root;
    }

    /**
     * Calls made before the view is created are dropped, not stored for later.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
