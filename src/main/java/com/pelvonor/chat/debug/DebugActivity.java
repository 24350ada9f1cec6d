/*
 * Debug menu screen where each of four rows opens one test tool: the H5 test screen, the lucky-bag
 * dialog, the blind-box dialog, or a web game dialog pointed at a fixed local-network URL. The
 * activity is the one click listener for those rows and for the title bar, and onClick picks the
 * action from the tapped view's id.
 */
package com.pelvonor.chat.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeGameDialog;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.dialog.BlindBoxDialog;
import com.pelvonor.chat.customview.dialog.LuckyBagDialog;
import com.quavovia.huadeng.R;

public class DebugActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_activity_layout);
        initView();
    }

    private void initView() {
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBarTitle("测试功能");
        // Title bar clicks go through the same onClick as the rows, and any view id not listed
        // there falls to the default branch and is ignored.
        titleBar.setOnBarClickListener(this);
        findViewById(R.id.h5_debug_layout).setOnClickListener(this);
        findViewById(R.id.lucky_bag_debug_layout).setOnClickListener(this);
        findViewById(R.id.box_debug_layout).setOnClickListener(this);
        findViewById(R.id.h5_chrome_debug_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.h5_debug_layout:
                startActivity(new Intent(this, H5DebugActivity.class));
                break;
            case R.id.lucky_bag_debug_layout:
                LuckyBagDialog luckyBagDialog = new LuckyBagDialog();
                // Every tap builds a fresh dialog fragment; the tag only labels it in the fragment
                // manager and does not stop a second copy from being added.
                luckyBagDialog.show(getSupportFragmentManager(), "luckybag");
                break;
            case R.id.box_debug_layout:
                BlindBoxDialog blindBoxDialog = new BlindBoxDialog();
                blindBoxDialog.show(getSupportFragmentManager(), "blindbox");
                break;
            case R.id.h5_chrome_debug_layout:
                AppChromeGameDialog
                        .newInstance("http://192.168.10.19:8000/")
                        .show(getSupportFragmentManager(), "webGame");
                break;
            default:
                break;
        }
    }
}
