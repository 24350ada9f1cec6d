/*
 * Shows one lucky bag that arrives as a serialized argument: its name, its top prize and an image
 * that plays a scale-in animation. newInstance stores the bag in the arguments, onCreate reads it
 * back, and onCreateView inflates the layout once and fills it through setupView. The inflated
 * view is kept in a field and reused on later onCreateView calls, and it is not refilled.
 * scaleBagAnimation and shake swap the image's animation and do nothing until the view has been
 * built.
 */
package com.pelvonor.chat.modules.room.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.model.LuckyBag;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class LuckyBagFragment extends BaseFragment {

    private View mContentView;
    private TextView mTvName;
    private TextView mTvBeastAward;
    private SimpleDraweeView mSdvPic;
    /**
     * setupView dereferences this without a null check, so the fragment must be created through
     * newInstance so that the argument is present.
     */
    private LuckyBag mLuckBag;

    /**
     * The "data" key must match the key that onCreate reads back.
     */
    public static LuckyBagFragment newInstance(LuckyBag data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        LuckyBagFragment fragment = new LuckyBagFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public LuckyBagFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mLuckBag = (LuckyBag) bundle.getSerializable("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built only once per fragment instance, so setupView and the opening
        // animation do not run again when the view is recreated.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.lucky_bag_fragment, container, false);
            setupView();
        } else {
            // A View can have only one parent, and adding one that still has a parent throws
            // IllegalStateException, so the cached view is detached before it is returned.
            ViewGroup parent = ((ViewGroup) (mContentView.getParent()));
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    private void setupView() {
        mTvName = mContentView.findViewById(R.id.tv_bag_name);
        mTvBeastAward = mContentView.findViewById(R.id.tv_beast_award);
        mSdvPic = mContentView.findViewById(R.id.sdv_pic);
        // Prefixes the prize value with a fixed label.
        mTvBeastAward.setText("最高奖：" + mLuckBag.getMax_prize());
        mTvName.setText(mLuckBag.getName());
        mSdvPic.setImageURI(OtherUtils.getFileUrl(mLuckBag.getImg()));
        mSdvPic.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_gift_show));
    }

    public void scaleBagAnimation(boolean scale) {
        if (mSdvPic == null) {
            return;
        }
        // Clearing first stops any running animation, so with scale false the image simply stops.
        mSdvPic.clearAnimation();
        if (scale) {
            mSdvPic.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_gift_show));
        }
    }

    public void shake(boolean shake) {
        if (mSdvPic == null) {
            return;
        }
        // Passing true plays the shake animation; passing false returns to the scale-in animation
        // that setupView starts.
        mSdvPic.clearAnimation();
        if (shake) {
            Animation shakeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            mSdvPic.startAnimation(shakeAnim);
        } else {
            mSdvPic.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_gift_show));
        }
    }

    public LuckyBag getData() {
        return mLuckBag;
    }
}
