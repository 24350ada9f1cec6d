/*
 * Detail screen for a single dynamic. It adds a DynamicDetailFragment into its container, titles
 * the bar, and routes the back button to finishing the screen and the comment bar to the
 * fragment's comment method.
 */
package com.pelvonor.chat.modules.dynamic;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.quavovia.huadeng.R;

public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarLayout mTitleBar;

    private DynamicDetailFragment dynamicDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_detail_activity);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        dynamicDetailFragment = new DynamicDetailFragment();
        transaction.add(R.id.fragment_container, dynamicDetailFragment);

        // Commits even if the state was already saved, so the fragment is added without an
        // exception in that case.
        transaction.commitAllowingStateLoss();

        initView();
    }

    private void initView() {
        mTitleBar = (TitleBarLayout) findViewById(R.id.titlebar);

        mTitleBar.setBarTitle("详情");
        mTitleBar.setOnBarClickListener(this);

        findViewById(R.id.rl_comment).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.rl_comment:

                if (dynamicDetailFragment != null) {
                    // The fragment ignores this call until its view and its loaded dynamic are
                    // ready.
                    dynamicDetailFragment.comment();
                }
                break;
        }
    }
}
