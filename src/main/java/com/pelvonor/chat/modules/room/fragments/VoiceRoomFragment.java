/*
 * Hosts the voice room screen and builds its root view only once, reusing it whenever the
 * fragment's view is recreated. It shares the root view with the presenter's widgets helper
 * reached through BaseRoomHelper, so setBaseRoomHelper must be called before the first
 * onCreateView. init and unInit delegate to that presenter, and onDestroy calls unInit.
 * onActivityCreated sets a flag and fires an optional listener so that other code can act once the
 * activity is ready.
 */
package com.pelvonor.chat.modules.room.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvonor.chat.modules.room.FragmentOnActivityCreated;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class VoiceRoomFragment extends BaseRoomFragment {

    private BaseRoomHelper baseRoomHelper;
    private View mRootView;
    private FragmentOnActivityCreated fragmentOnActivityCreated;
    private boolean onActivityCreated = false;

    /**
     * Also registers this fragment with the helper, which links the two in both directions.
     */
    public void setBaseRoomHelper(BaseRoomHelper baseRoomHelper) {
        this.baseRoomHelper = baseRoomHelper;
        baseRoomHelper.setVoiceRoomFragment(this);
    }

    public void setFragmentOnActivityCreated(FragmentOnActivityCreated fragmentOnActivityCreated) {
        this.fragmentOnActivityCreated = fragmentOnActivityCreated;
    }

    /**
     * Lets a caller that sets the listener after onActivityCreated has run see that it already
     * happened.
     */
    public boolean getOnActivityCreated() {
        return onActivityCreated;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_voice_room, null);
            View status_view = mRootView.findViewById(R.id.status_view);
            ViewGroup.LayoutParams layoutParams = status_view.getLayoutParams();
            // Sizes the spacer to the status bar height, then hides it on Lollipop and later when
            // the screen has no notch.
            layoutParams.height = OtherUtils.getStatusBarHeight(getContext());
            status_view.setLayoutParams(layoutParams);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !OtherUtils.hasNotchScreen(getActivity())) {
                status_view.setVisibility(View.GONE);
            }
            initViews();
        }
        // A cached view still attached to an old parent cannot be returned again, so it is
        // detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onActivityCreated = true;
        if (fragmentOnActivityCreated != null) {
            fragmentOnActivityCreated.onActivityCreated();
        }
    }


    private void initViews() {
        if (baseRoomHelper != null && baseRoomHelper.getVoiceRoomPresenter() != null) {
            baseRoomHelper.getVoiceRoomPresenter().getWidgetsHelper().setRootView(mRootView);
        }
    }

    /**
     * Requires setBaseRoomHelper to have been called, because the helper is not null-checked here.
     */
    public void init() {
        baseRoomHelper.getVoiceRoomPresenter().init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unInit();
    }

    //退出时间调用
    public void unInit() {
        // Does nothing if no helper was set, such as when the fragment is destroyed before being
        // wired.
        if (baseRoomHelper != null) {
            baseRoomHelper.getVoiceRoomPresenter().unInit();
        }
    }


}
