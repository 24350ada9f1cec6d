/*
 * Shows the live room's widget layer and hands its root view to the live room presenter. The root
 * view is inflated only once. Later onCreateView calls detach that view from its old parent and
 * return it again, so the presenter's widgets survive recreation and init runs only once.
 * onActivityCreated sets a flag and notifies the listener. RoomManager checks that flag before it
 * touches the presenter.
 */
package com.pelvonor.chat.modules.room.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvonor.chat.modules.room.FragmentOnActivityCreated;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.quavovia.huadeng.R;

/**
 * The live room's widgets over the anchor's video. Like VoiceRoomFragment, the root view is built
 * once and reused.
 */
public class LiveRoomFragment extends BaseRoomFragment {

    private BaseRoomHelper baseRoomHelper;
    private View mRootView;
    private FragmentOnActivityCreated fragmentOnActivityCreated;
    /**
     * The flag stays false until the host activity is created, and RoomManager's
     * getLiveRoomPresenter returns null until then.
     */
    private boolean onActivityCreated = false;

    /**
     * Must run before the first onCreateView so the presenter receives the root view.
     */
    public void setBaseRoomHelper(BaseRoomHelper baseRoomHelper) {
        this.baseRoomHelper = baseRoomHelper;
        baseRoomHelper.setLiveRoomFragment(this);
    }

    public void setFragmentOnActivityCreated(FragmentOnActivityCreated fragmentOnActivityCreated) {
        this.fragmentOnActivityCreated = fragmentOnActivityCreated;
    }

    public boolean getOnActivityCreated() {
        return onActivityCreated;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_live_room, null);
            // With no helper or presenter at the first inflate, the presenter never gets this root
            // view, because later calls skip this block.
            if (baseRoomHelper != null && baseRoomHelper.getLiveRoomPresenter() != null) {
                baseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().setRootView(mRootView);
                baseRoomHelper.getLiveRoomPresenter().init();
            }
        }
        // A reused view can still sit in an earlier container, and adding a view that has a parent
        // throws, so it is detached first.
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
}
