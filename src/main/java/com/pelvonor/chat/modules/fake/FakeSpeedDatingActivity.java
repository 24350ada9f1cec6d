package com.pelvonor.chat.modules.fake;

import android.content.Intent;
import android.os.Bundle;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.LoginActivity;
import com.quavovia.huadeng.R;

/**
 * The speed-dating landing page shown before login when app/login-page-type asks for it; any
 * step from here goes to login.
 */
public class FakeSpeedDatingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_speed_dating);
        findViewById(R.id.tv_start).setOnClickListener(v -> {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });
    }
}
