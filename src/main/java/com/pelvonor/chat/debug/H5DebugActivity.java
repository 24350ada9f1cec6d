/*
 * Lets a tester type a web page address and open it in the in-app web view, and remembers the last
 * address that was opened. onCreate fills the input from the "url" key of the private "debug"
 * preferences, and go() writes back to that same file and key, so the two names must stay in step.
 */
package com.pelvonor.chat.debug;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.quavovia.huadeng.R;

public class H5DebugActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtInputLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_debug);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setOnBarClickListener(this);
        titleBar.setBarTitle("H5 页面测试");
        findViewById(R.id.btn_go).setOnClickListener(this);
        mEtInputLink = findViewById(R.id.et_input);
        SharedPreferences preferences = getSharedPreferences("debug", MODE_PRIVATE);
        String string = preferences.getString("url", "");
        mEtInputLink.setText(string);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go:
                go();
                break;
        }
    }

    private void go() {
        String url = mEtInputLink.getText().toString().trim();
        // Input that is blank or only whitespace is dropped after trimming, so nothing is opened
        // and the stored address is left as it was.
        if (!TextUtils.isEmpty(url)) {
            AppChromeActivity.showWebView(this, "H5 测试界面", url);
            SharedPreferences preferences = getSharedPreferences("debug", MODE_PRIVATE);
            // commit() writes the preference synchronously, so the address is already stored when
            // this method returns.
            preferences.edit().putString("url", url).commit();
        }
    }
}
