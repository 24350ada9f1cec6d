/*
 * Keeps references to the room screen's base views once initViews has looked them up on the
 * activity, and hands them out through getters; each getter returns null until initViews has run.
 * initViews also builds the start-live layout inside its container, hidden at first, and links a
 * beauty controller and a beauty dialog fragment to each other. showBeautyPanel shows that
 * fragment when the beauty feature is on and otherwise runs the beauty version check, while
 * hideBeautyPanel dismisses it if it is showing.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.benqu.demo.wutasdk.WTBeautyController;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.room.widgets.StartLiveLayout;
import com.quavovia.huadeng.R;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;

/**
 * Views of the room screen's base layer, looked up on the activity: the anchor's video, the live
 * and voice containers, the PK background, the start-live layout and the beauty panel.
 */
public class BaseWidgetsHelper {

    private final Activity activity;
    private View container;
    private View containerVoice;
    private ViewLive vlBigView;
    private ImageView pkBg;
    private StartLiveLayout startLiveLayout;
    private WTBeautyController wtBeautyController;
    private BeautyDialogFragment beautyDialogFragment;

    public BaseWidgetsHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needs the activity's content view.
     */
    public void initViews() {
        // Each lookup returns null when the layout has no view with that id, and a getter then
        // hands that null back.
        container = activity.findViewById(R.id.container);
        containerVoice = activity.findViewById(R.id.voice_container);
        vlBigView = activity.findViewById(R.id.vl_big_view);
        pkBg = activity.findViewById(R.id.pk_bg);
        // The layout is built from the activity and its container view, then hidden until needed.
        startLiveLayout = new StartLiveLayout(activity, (ViewGroup) activity.findViewById(R.id.start_live_container));
        startLiveLayout.setVisibility(View.GONE);

        // A fresh controller and fragment are created on each call, so calling initViews again
        // replaces the earlier pair.
        wtBeautyController = new WTBeautyController();
        beautyDialogFragment = new BeautyDialogFragment();
        // The fragment takes the controller as its callback and the controller is given the
        // fragment, linking the two both ways.
        beautyDialogFragment.setBeautyCallback(wtBeautyController);
        wtBeautyController.set(beautyDialogFragment);
    }

    public View getContainer() {
        return container;
    }

    public View getContainerVoice() {
        return containerVoice;
    }

    public ViewLive getVlBigView() {
        return vlBigView;
    }

    public ImageView getPkBg() {
        return pkBg;
    }

    public StartLiveLayout getStartLiveLayout() {
        return startLiveLayout;
    }

    public WTBeautyController getWtBeautyController() {
        return wtBeautyController;
    }

    public void showBeautyPanel() {
        if (MyApplication.wtEnabled) {
            // isAdded stops a second show of the same fragment, and the cast needs an
            // AppCompatActivity; before initViews the fragment is null and nothing shows.
            if (beautyDialogFragment != null && !beautyDialogFragment.isAdded() && activity instanceof AppCompatActivity) {
                beautyDialogFragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), "BeautyDialogFragment");
            }
        } else {
            // With the feature off, the version check runs in place of the panel.
            CheckUpdateVersionHelper.checkBeautyVersion(activity);
        }
    }

    public void hideBeautyPanel() {
        if (beautyDialogFragment != null && beautyDialogFragment.isAdded()) {
            // dismissAllowingStateLoss goes through even after the activity has saved its state,
            // where dismiss would throw.
            beautyDialogFragment.dismissAllowingStateLoss();
        }
    }
}
