/*
 * Hosts a FansFragment in R.id.fragment_container below a title bar that shows the fans string.
 * onCreate reuses or adds the fragment, then initView sets up the title bar with this activity as
 * its click listener. onActivityResult passes each result on to the fragment while it is attached,
 * so the fragment gets results for the screens it opens.
 */
package com.pelvonor.chat.modules.fav;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.quavovia.huadeng.R;

public class FansActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarLayout mTitlebarLayout;
    private FansFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans_activity);
        // A fragment restored by the framework is reused; otherwise a new one is added.
        // commitAllowingStateLoss does not throw if state was already saved.
        fragment = (FansFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = new FansFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        initView();
    }

    private void initView() {
        // The title bar comes from fans_activity, so this must run after setContentView.
        mTitlebarLayout = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitlebarLayout.setBarTitle(getResources().getString(R.string.fans));
        mTitlebarLayout.setOnBarClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The isAdded check skips forwarding once the fragment has been detached from the
        // activity.
        if (fragment != null && fragment.isAdded()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {

    }

}
