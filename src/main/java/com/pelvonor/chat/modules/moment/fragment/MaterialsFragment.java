/*
 * Concrete moments list that uses the materials layout and adds no view setup. newInstance packs
 * its options into the argument bundle that BaseMomentsFragment reads in onCreate.
 */
package com.pelvonor.chat.modules.moment.fragment;

import android.os.Bundle;

import com.pelvonor.chat.modules.moment.model.MomentTag;
import com.quavovia.huadeng.R;

public class MaterialsFragment extends BaseMomentsFragment {

    public static MaterialsFragment newInstance(boolean initFirst, MomentTag tag, String group, String bannerCode) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("init_first", initFirst);
        // A null tag is left out, so the base class keeps mMomentTag null and sends no type
        // filter.
        if (tag != null) {
            arguments.putSerializable("tag", tag);
        }
        arguments.putString("data_group", group);
        arguments.putString("banner_code", bannerCode);
        MaterialsFragment fragment = new MaterialsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.moments_materials_fragment;
    }

    @Override
    protected void setupView() {

    }

}
