package com.pelvonor.chat.modules.room.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * A viewer's entry to the room anchor's fans group: it holds the member list, from which the
 * viewer joins, renews or wears the badge; both close once that succeeds.
 */
public class RoomFansGroupDialog extends AppCompatDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        root.setId(View.generateViewId());
        if (savedInstanceState == null) {
            RoomFansGroupListDialog listDialog = new RoomFansGroupListDialog();
            listDialog.setShowsDialog(false);
            getChildFragmentManager().beginTransaction()
                    .add(root.getId(), listDialog, "RoomFansGroupListDialog")
                    .commitAllowingStateLoss();
        }
        return root;
    }
}
