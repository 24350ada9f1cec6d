/*
 * Shows a bottom-anchored, full-width dialog holding a task page and, for an anchor, a rate page.
 * Both are added to one container and switched by showing one and hiding the other. Rule texts are
 * kept per rate page, one for index 0 and one for any other index. setRule stores a text, and
 * setCurrentViewPage records which page is current. Together they decide whether the rule button
 * is visible and which text it opens. Close and root taps dismiss the dialog.
 */
package com.pelvonor.chat.modules.chatroom.widget;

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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.modules.chatroom.fragment.RoomRateFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomTaskContainerFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quavovia.huadeng.R;

public class RoomTaskFragmentDialog extends DialogFragment implements View.OnClickListener {
    private RoomRateFragment mRoomRateFragment;
    private RoomTaskContainerFragment mRoomTaskFragment;
    private RadioButton mTask;
    private RadioButton mRate;
    private TextView mRule;
    private String mTodayIntro;
    private String mTomorrowIntro;
    /**
     * -1 until a rate page has been recorded, 0 for the first page and 1 for any other. The rule
     * button does nothing while it is -1.
     */
    private int mPageIndex = -1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        Window window = dialog.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_task_rate, container, false);
        mRoomTaskFragment = new RoomTaskContainerFragment();
        mTask = view.findViewById(R.id.dialog_task);
        mRule = view.findViewById(R.id.rule);

        Bundle bundle = getArguments();
        boolean isNotShowRate = false;
        if (bundle != null) {
            // Passing "notshowrate" as true in the arguments keeps the rate tab hidden even for an
            // anchor.
            isNotShowRate = bundle.getBoolean("notshowrate", false);
        }

        // Only this branch creates the rate fragment and registers the two tab clicks. So
        // initRateFragment and initTaskFragment, reached only from those clicks, always find both
        // fragments.
        if (RoomController.getInstance().isAnchor() && !isNotShowRate) {
            mRate = view.findViewById(R.id.dialog_rate);
            mRate.setVisibility(View.VISIBLE);
            mRate.setOnClickListener(this);
            mRoomRateFragment = new RoomRateFragment();
            mTask.setOnClickListener(this);
            // Both fragments share one container and are toggled with show/hide, so neither is
            // removed when the other tab is chosen.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mRoomTaskFragment)
                    .add(R.id.fragment_container, mRoomRateFragment)
                    .show(mRoomTaskFragment)
                    .hide(mRoomRateFragment)
                    .commit();
        } else {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mRoomTaskFragment)
                    .show(mRoomTaskFragment)
                    .commit();
        }
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        view.findViewById(R.id.root).setOnClickListener(this);
        mRule.setOnClickListener(this);
        return view;
    }

    private void initTaskFragment() {
        getChildFragmentManager().beginTransaction()
                .show(mRoomTaskFragment)
                .hide(mRoomRateFragment)
                .commit();
    }

    private void initRateFragment() {
        getChildFragmentManager().beginTransaction()
                .show(mRoomRateFragment)
                .hide(mRoomTaskFragment)
                .commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
            case R.id.root:
                dismiss();
                break;
            case R.id.dialog_rate:
                initRateFragment();
                // Switching to this tab syncs mPageIndex and the rule button with the pager's
                // current page. If the pager is not available yet, both keep their old values.
                ViewPager ratePager = mRoomRateFragment.getmViewPager();
                if (ratePager != null) {
                    setCurrentViewPage(ratePager.getCurrentItem());
                }
                break;
            case R.id.dialog_task:
                // The rule button is hidden on the task tab and shown again only through setRule
                // or setCurrentViewPage.
                mRule.setVisibility(View.GONE);
                initTaskFragment();
                break;
            case R.id.rule:
                if (mPageIndex > -1) {
                    // Page 0 opens mTodayIntro and page 1 opens mTomorrowIntro.
                    RankRuleDialog rankRuleDialog = new RankRuleDialog(getActivity(), mPageIndex == 0 ? mTodayIntro : mTomorrowIntro, "规则");
                    rankRuleDialog.show();
                }
                break;
        }
    }

    public void setRule(int pageIndex, String intro) {
        // Index 0 fills mTodayIntro and any other index fills mTomorrowIntro. The text is kept
        // even when the pager is not available, so a later setCurrentViewPage can use it.
        if (pageIndex == 0) {
            mTodayIntro = intro;
        } else {
            mTomorrowIntro = intro;
        }
        if (mRoomRateFragment != null) {
            ViewPager viewPager = mRoomRateFragment.getmViewPager();
            if (viewPager == null) {
                return;
            }
            // Visibility follows the text of the page the pager currently shows, not necessarily
            // the page passed in. An empty or null text hides the button.
            if (viewPager.getCurrentItem() == 0) {
                mPageIndex = 0;
                mRule.setVisibility(TextUtils.isEmpty(mTodayIntro) ? View.GONE : View.VISIBLE);
            } else {
                mRule.setVisibility(TextUtils.isEmpty(mTomorrowIntro) ? View.GONE : View.VISIBLE);
            }
        }
    }

    public void setCurrentViewPage(int position) {
        // Any position other than 0, such as 2, is treated as page 1 and uses mTomorrowIntro. An
        // empty or null text hides the rule button.
        if (position == 0) {
            mPageIndex = 0;
            mRule.setVisibility(TextUtils.isEmpty(mTodayIntro) ? View.GONE : View.VISIBLE);
        } else {
            mPageIndex = 1;
            mRule.setVisibility(TextUtils.isEmpty(mTomorrowIntro) ? View.GONE : View.VISIBLE);
        }
    }
}
