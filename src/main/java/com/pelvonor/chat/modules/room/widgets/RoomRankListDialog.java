/*
 * A full-width dialog fragment, anchored to the bottom of the screen, that hosts a
 * RoomRankFragment as a child in its fragment container and forwards a non-empty "type" argument
 * to it. Taps on the root view dismiss it. A tap on the rule icon opens a RankRuleDialog with the
 * text given to setRule, but only if that text is non-empty. setTitle writes straight into the
 * title view, so it only works after onCreateView has run.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.modules.room.fragments.RoomRankFragment;
import com.quavovia.huadeng.R;

/**
 * 直播间排行榜弹窗
 */

public class RoomRankListDialog extends AppCompatDialogFragment implements View.OnClickListener {
    /**
     * Rule text for the rule icon. It stays null until setRule is called, and while it is null or
     * empty the icon does nothing.
     */
    private String mRuleContent;
    private ImageView mRule;
    private TextView mTitle;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        Window window = dialog.getWindow();
        // The translucent status bar flag is only requested on KitKat and later, and only when the
        // dialog has a window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            // Places the window at the bottom, full screen width, with height following the
            // content.
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_room_rank_list, container, false);
        // A new child fragment is built on every view creation but is only added when the
        // container is empty, so a fragment the child manager already holds is not stacked with a
        // second copy.
        RoomRankFragment roomRankFragment = new RoomRankFragment();
        // Only a non-empty "type" is passed on; otherwise the child gets no arguments at all.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("type"))) {
            Bundle bundle = new Bundle();
            bundle.putString("type", getArguments().getString("type"));
            roomRankFragment.setArguments(bundle);
        }
        if (getChildFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            // commitAllowingStateLoss lets the add go ahead even after state has been saved, at
            // the cost that the addition may be lost if state is restored.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, roomRankFragment)
                    .commitAllowingStateLoss();
        }
        view.findViewById(R.id.root).setOnClickListener(this);

        mTitle = view.findViewById(R.id.rank_title);

        mRule = view.findViewById(R.id.rank_rule);
        mRule.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
            case R.id.root:
                dismiss();
                break;
            case R.id.rank_rule:
                // A null or empty rule text makes this tap do nothing.
                if (!TextUtils.isEmpty(mRuleContent)) {
                    new RankRuleDialog(getActivity(), mRuleContent, "规则").show();
                }
                break;
        }

    }

    public void setRule(String rule) {
        mRuleContent = rule;
    }

    /**
     * mTitle is assigned in onCreateView, so calling this before the view exists throws a
     * NullPointerException.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }
}
