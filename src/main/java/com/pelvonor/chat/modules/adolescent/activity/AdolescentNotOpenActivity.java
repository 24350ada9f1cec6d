/*
 * Entry screen shown while adolescent mode is off. Its button gives a short vibration, opens the
 * password screen and then finishes itself, so returning from that screen skips this one.
 */
package com.pelvonor.chat.modules.adolescent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.quavovia.huadeng.R;

public class AdolescentNotOpenActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adolescent_not_open_activity);
        TitleBarLayout viewById = findViewById(R.id.title_bar);
        viewById.setOnBarClickListener(this);
        findViewById(R.id.tv_go_adolescent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(30);
                // No QUIT_PATTERN extra is given, so the password screen defaults to setting a new
                // password.
                startActivity(new Intent(AdolescentNotOpenActivity.this, AdolescentOpenActivity.class));
                finish();
            }
        });
    }
}
