/*
 * Full-screen apprentice list built on BaseApprenticeListActivity. onCreate runs setupView() and
 * then calls request() itself to load the first page.
 */
package com.pelvonor.chat.modules.apprentice;

import android.os.Bundle;

import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.apprentice.base.BaseApprenticeListActivity;
import com.quavovia.huadeng.R;

public class ApprenticeListActivity extends BaseApprenticeListActivity {
    private TitleBarLayout mTitleBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
        request();
    }

    @Override
    public void setupView() {
        super.setupView();
        mTitleBarLayout = findViewById(R.id.titlebar);
        mTitleBarLayout.setOnBarClickListener(this);
        // The title depends on mIsApprentice and switches between the two list titles, one for the
        // user's own apprentices and one for the next level down.
        mTitleBarLayout.setBarTitle(mIsApprentice ? R.string.my_apprentice : R.string.my_apprentice_apprentice);
    }

    @Override
    protected int getContentViewRes() {
        return R.layout.activity_apprentice_list;
    }
}
