/*
 * Shows TeacherRewardFragment under a custom top bar with a back button and a title from
 * teacher_draw_history_title; onCreate lays out the bar first, then places the fragment into
 * fragment_container.
 */
package com.pelvonor.chat.modules.chatroom.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.modules.chatroom.fragment.TeacherRewardFragment;
import com.quavovia.huadeng.R;

public class TeacherRewardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_reward_layout);
        hideStatusBar();
        View topBar=findViewById(R.id.floatTop);
        //通知栏专区
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The status bar is hidden, so the bar is pushed down by the status bar's height to
            // stay clear of it; the cast requires the bar's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topBar.getLayoutParams();
            layoutParams.setMargins(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            topBar.setLayoutParams(layoutParams);
        }
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(getResources().getString(R.string.teacher_draw_history_title));
        initFragment();
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container, so a recreated activity ends up
        // with a fresh TeacherRewardFragment.
        transaction.replace(R.id.fragment_container,new TeacherRewardFragment());
        // Unlike commit(), this does not throw if the activity state was already saved.
        transaction.commitAllowingStateLoss();
    }

    public void setTitle(String title) {
        // The id is taken from com.lihang.R rather than the app's own R class.
        TextView tv_title = (TextView) findViewById(com.lihang.R.id.title);
        tv_title.setText(title);
    }
}
