/*
 * Shows the materials for one tag in a single hosted fragment. The optional "moment_tag" extra
 * supplies both the title bar text and the filter passed to MaterialsFragment.
 */
package com.pelvonor.chat.modules.moment;

import android.content.Intent;
import android.os.Bundle;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.moment.fragment.MaterialsFragment;
import com.pelvonor.chat.modules.moment.model.MomentTag;
import com.quavovia.huadeng.R;

public class MomentsWithTagActivity extends BaseActivity {
    private TitleBarLayout mTitleBarLayout;
    private MomentTag mMomentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moments_with_tag_activity);
        mTitleBarLayout = (TitleBarLayout) findViewById(R.id.titlebarlayout);
        mTitleBarLayout.setOnBarClickListener(this);

        Intent intent = getIntent();
        // The extra is optional. Without it the title keeps its default and the fragment receives
        // a null tag.
        if (intent != null && intent.hasExtra("moment_tag")) {
            mMomentTag = (MomentTag) intent.getSerializableExtra("moment_tag");
        }

        if (mMomentTag != null) {
            mTitleBarLayout.setBarTitle(mMomentTag.getName());
        }

        // Added only on first creation. After recreation the fragment manager restores the earlier
        // fragment, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(com.torvalia.roomlibrary.R.id.fl_container, MaterialsFragment.newInstance(true, mMomentTag, "", ""))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void shareOutTime() {

    }
}
