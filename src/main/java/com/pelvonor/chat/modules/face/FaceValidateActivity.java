package com.pelvonor.chat.modules.face;

import android.os.Bundle;

import com.pelvonor.chat.base.BaseActivity;

/**
 * Adds no layout or behaviour beyond BaseActivity's own onCreate.
 */
public class FaceValidateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
