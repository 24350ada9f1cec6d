package com.pelvonor.chat.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.MyApplication;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.quavovia.huadeng.R;

/**
 * Shown over the lock screen to report new messages; tapping the background opens ChatActivity
 * with the identify extra, if present.
 */
public class LockPushActivity extends Activity implements View.OnClickListener {
    private PowerManager.WakeLock mWakeLock;
    private ImageView imageView_close;
    private TextView textView_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on, shows above the keyguard, dismisses it and turns the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_push);
        imageView_close = (ImageView) findViewById(R.id.iv_close);
        textView_close = (TextView) findViewById(R.id.tv_msg);
        imageView_close.setOnClickListener(this);
        // Text is replaced only when a count extra is present; otherwise the layout's text stays.
        if (getIntent() != null && getIntent().hasExtra("count")) {
            String msg = "您收到了" + getIntent().getIntExtra("count", 0) + "条" + getString(R.string.application_name) + "新消息";
            textView_close.setText(msg);
        }
        findViewById(R.id.root).setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Called when the activity is reused for a later push; the wake lock is taken only here,
        // never on first creation. The later push's intent is kept, so a tap opens its chat.
        super.onNewIntent(intent);
        setIntent(intent);
        // 点亮屏幕
        acquireWakeLock();

        if (intent != null && intent.hasExtra("count")) {
            String msg = "您收到了" + intent.getIntExtra("count", 0) + "条" + getString(R.string.application_name) + "新消息";
            textView_close.setText(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.root:
                if (getIntent() != null && getIntent().hasExtra("identify")) {
                    String groupid = getIntent().getStringExtra("identify");
                    Intent intent = new Intent(MyApplication.applicationContext, ChatActivity.class);
                    intent.putExtra("identify", groupid);
                    // CLEAR_TOP with SINGLE_TOP reuses an open ChatActivity; this screen is not
                    // finished.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 唤醒屏幕
     */
    public void acquireWakeLock() {
        // One lock, not reference counted, so repeated pushes don't stack acquisitions and one
        // release in onDestroy suffices. Each push holds it for at most 10 s, so a screen left
        // without finishing doesn't keep the display bright.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    "SmsSyncService.sync() wakelock.");
            mWakeLock.setReferenceCounted(false);
        }
        mWakeLock.acquire(10 * 1000L);
    }

    /**
     * 释放唤醒
     */
    public void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        // Cleared so a later acquire creates a new lock.
        mWakeLock = null;
    }
}
