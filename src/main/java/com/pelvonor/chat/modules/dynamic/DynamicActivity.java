/*
 * Shows one user's post list in a fragment under a title bar, choosing that user from the
 * launching intent or else the signed-in user. onCreate reads the intent first, then reuses or
 * adds the list fragment, then wires the views. Results of the media chooser started from the add
 * button are passed on to the fragment.
 */
package com.pelvonor.chat.modules.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.quavovia.huadeng.R;

public class DynamicActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarLayout mTitleBar;
    /**
     * -1 means no user was given; parseIntent replaces it with the signed-in user's id.
     */
    private int uid = -1;

    public static final int REQUEST_CODE_DETAIL = 1000;
    private DynamicListFragment fragment;

    private String nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_activity);

        // This must run before the fragment is created, because getInstance receives uid.
        parseIntent(getIntent());
        // After recreation the fragment manager restores the fragment in the container, so reusing
        // it avoids adding a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DynamicListFragment) {
            fragment = (DynamicListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        if (fragment == null) {
            fragment = DynamicListFragment.getInstance(uid);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            transaction.commitAllowingStateLoss();
        }

        initView();
    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            uid = intent.getIntExtra("uid", -1);
            nickname = intent.getStringExtra("nickname");
        }

        // A missing extra and an explicit -1 both fall back to the signed-in user.
        if (uid == -1) uid = PreferenceManager.getInstance().getUserId();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setOnBarClickListener(this);

        // The nickname prefix is used only when the nickname is non-empty, so null or "" gives the
        // plain title.
        String title = !TextUtils.isEmpty(nickname) ? nickname + "的我的动态" : "我的动态";
        mTitleBar.setBarTitle(title);

        findViewById(R.id.addDynamic).setOnClickListener(this);
        findViewById(R.id.addDynamic).setVisibility(uid == PreferenceManager.getInstance().getUserId() ? View.VISIBLE : View.GONE);//是自己时可以发动态
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.addDynamic:
                startActivityForResult(new Intent(this, DynamicPhotoVideoChooseActivity.class), 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser was started by the activity, so its result reaches the fragment only through
        // this call, and only while the fragment is attached.
        if (fragment != null && fragment.isAdded()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
