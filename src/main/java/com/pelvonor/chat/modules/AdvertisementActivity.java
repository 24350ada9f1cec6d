/*
 * Shows a cached splash advertisement with a skip countdown, then hands off to MainActivity.
 * onCreate first refreshes user info, with a login callback registered, then parses the ad stored
 * in preferences, shows its image and starts a handler that ticks once a second until the stored
 * time runs out. Skipping, the end of the countdown and a parse failure all go through
 * startMainActivity, which cancels pending ticks, forwards the launch extras and finishes. Tapping
 * the info area opens the ad URL in WebViewActivity and pauses the countdown until that screen
 * returns.
 */
package com.pelvonor.chat.modules;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.model.SplashAd;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.thridparty.ilive.OnLoginListener;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.lang.ref.WeakReference;

public class AdvertisementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only when the parsed ad has an image; the info-area click reads its URL and title from
     * here.
     */
    private SplashAd mSplashAds;
    /**
     * Remaining countdown in milliseconds, taken from the ad's time and reduced by 1000 on each
     * tick.
     */
    private long mSkipTime = 0;
    private LkHandler mHandler;
    private final int WHAT_COUNT_DOWN = 101;
    private SimpleDraweeView mAdvertiseImage;
    private TextView mAdvertiseSkip;
    private View mAdvertiseInfo;
    /**
     * Identifies the WebViewActivity result so the countdown can resume when that page closes.
     */
    private final int REQUEST_CODE_WEB = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement_layout);
        hideStatusBar();
        mAdvertiseImage = (SimpleDraweeView) findViewById(R.id.advertise_bg);
        mAdvertiseSkip = (TextView) findViewById(R.id.advertise_skip);
        mAdvertiseInfo = findViewById(R.id.advertise_info_rl);
        //跳过按钮下移状态栏高度，避免被状态栏挡住
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAdvertiseSkip.getLayoutParams();
            layoutParams.setMargins(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            mAdvertiseSkip.setLayoutParams(layoutParams);
        }
        mAdvertiseSkip.setOnClickListener(this);
        mAdvertiseInfo.setOnClickListener(this);
        updateUserInfo();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Created before any path that can reach startMainActivity, so pending ticks can always be
        // removed there.
        mHandler = new LkHandler(this);
        String ad = PreferenceManager.getInstance().getSplashAd();
        try {
            // A null preference value throws here and, like a JSON parse error, is caught below
            // and sends the user straight to MainActivity.
            if (!ad.isEmpty()) {
                SplashAd splashAd = JSON.parseObject(ad, SplashAd.class);
                if (splashAd != null && splashAd.getImage() != null) {
                    mSplashAds = splashAd;
                    mAdvertiseImage.setImageURI(OtherUtils.getFileUrl(splashAd.getImage()));
                }
                // Runs even when the image is null, so an ad without an image still sets the
                // countdown; a null parse result throws and is caught.
                mSkipTime = splashAd.getTime();
                // The label shows whole seconds by integer division, so 3500 ms displays 3.
                mAdvertiseSkip.setText(String.format(getResources().getString(R.string.advertise_skip), (mSkipTime / 1000)));
                mHandler.sendEmptyMessageDelayed(WHAT_COUNT_DOWN, 1000);
                if (splashAd.getUrl() == null || splashAd.getUrl().isEmpty()) {
                    mAdvertiseInfo.setVisibility(View.GONE);
                } else {
                    mAdvertiseInfo.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            startMainActivity();
        }
    }

    /**
     * 倒计时转换
     */
    private long getCount() {
        // Subtracts before dividing, so each tick shows the new remainder. With 3500 ms the ticks
        // show 2, 1, 0 and, since 500 is still positive, 0 again before MainActivity starts at
        // -500.
        mSkipTime = mSkipTime - 1000;
        return (mSkipTime / 1000);
    }

    /**
     * 更新个人信息
     */
    private void updateUserInfo() {
        // The listener is registered before the two requests are issued.
        setOnLoginListener();
        UserHelper.getInstance().getUserInfo();
        UserHelper.getInstance().getQueryID();
    }

    /**
     * 用于通知定位服务可进行启动定位
     * 1.本地设置了允许定位开关
     * 2.程序需要获取定位权限
     */
    private void setOnLoginListener() {
        UserHelper.getInstance().setOnLoginListener(new OnLoginListener() {
            @Override
            public void onComplete(boolean isSuc, boolean needCommit) {
                // Runs on every completion, whatever isSuc is.
                launcherCountAndTime();
                // Location starts only when the current user's preference allows it and
                // permissionCheck with request code 3 passes.
                if (PreferenceManager.getInstance().getNeedLocatePermit(PreferenceManager.getInstance().getUserId())
                        && permissionCheck(MyApplication.locHelper.permissionMustNeedManifest, 3)) {
                    MyApplication.locHelper.start();
                }
                // The skip button is made visible only from this callback.
                mAdvertiseSkip.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 切换图标的启动次数统计
     */
    private void launcherCountAndTime() {
        //登陆成功则+1
        if (!getResources().getString(R.string.application_name).equals(getResources().getString(com.lihang.R.string.app_name)) && !OtherUtils.isComponentDisEnabled(getPackageName() + ".AliasSplashActivity1")) {
            // Reached only when the application name differs from the library's app name and the
            // first launcher alias is enabled; count and first time are stored per application
            // name.
            String applicationName = MyApplication.applicationContext.getString(R.string.application_name);
            PreferenceManager.getInstance().setLauncherCount(applicationName, PreferenceManager.getInstance().getLauncherCount(applicationName) + 1);
            //判断是否需要记录登陆的第一天时间
            if (PreferenceManager.getInstance().getFirstLauncherTime(applicationName) == 0) {
                // Recorded once; zero means no launch has been timed yet.
                PreferenceManager.getInstance().setFirstLauncherTime(applicationName, System.currentTimeMillis());
            }
            //启动次数至少3次且首次启动已满一天时切换图标
            if (PreferenceManager.getInstance().getLauncherCount(applicationName) >= 3 && PreferenceManager.getInstance().getFirstLauncherTime(applicationName) <= (System.currentTimeMillis() - (1000 * 60 * 60 * 24))) {
                // Example: a third counted launch 25 hours after the first passes both checks and
                // swaps the launcher entry from the first alias to the second; a third launch
                // within the first day does not.
                OtherUtils.changeIcon(getPackageName() + ".AliasSplashActivity1", getPackageName() + ".AliasSplashActivity2");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.advertise_skip:
                startMainActivity();
                break;
            case R.id.advertise_info_rl:
                // Opens the page only when the ad has a non-empty URL and a title; otherwise the
                // tap does nothing.
                if (mSplashAds != null && mSplashAds.getUrl() != null && !StringUtil.isEmpty(mSplashAds.getUrl()) && mSplashAds.getTitle() != null) {
                    Intent webViewActivityIntent = new Intent(this, WebViewActivity.class);
                    webViewActivityIntent.putExtra("title", mSplashAds.getTitle());
                    webViewActivityIntent.putExtra("url", mSplashAds.getUrl());
                    startActivityForResult(webViewActivityIntent, REQUEST_CODE_WEB);
                    if (mHandler != null) {
                        // Pauses the countdown while the page is shown; onActivityResult restarts
                        // it with mSkipTime unchanged.
                        mHandler.removeMessages(WHAT_COUNT_DOWN);
                    }
                }
                break;
        }
    }

    /**
     * Reads the activity's fields directly; the weak reference only serves to drop messages once
     * it has been cleared.
     */
    private class LkHandler extends Handler {
        WeakReference<AdvertisementActivity> chatActivity;

        LkHandler(AdvertisementActivity activity) {
            chatActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (chatActivity.get() == null) {
                return;
            }
            if (msg.what == WHAT_COUNT_DOWN) {
                mAdvertiseSkip.setText(String.format(getResources().getString(R.string.advertise_skip), (getCount())));
                // At zero or below MainActivity starts instead of another tick being scheduled.
                if (mSkipTime <= 0) {
                    startMainActivity();
                } else {
                    mHandler.sendEmptyMessageDelayed(WHAT_COUNT_DOWN, 1000);
                }
            }
        }
    }

    /**
     * 启动主页面并退出启动页面
     */
    private void startMainActivity() {
        // Clears queued ticks so an already posted tick cannot start MainActivity a second time.
        if (mHandler != null)
            mHandler.removeMessages(WHAT_COUNT_DOWN);
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        // The identify and type extras are forwarded only when identify is present.
        if (getIntent() != null && getIntent().hasExtra("identify")) {
            mainActivityIntent.putExtra("identify", getIntent().getStringExtra("identify"));
            mainActivityIntent.putExtra("type", getIntent().getSerializableExtra("type"));
        }
        // Reuses a MainActivity already in the task, clearing activities above it, instead of
        // stacking a new one.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainActivityIntent);
        finish();
    }

    /**
     * Left empty so back cannot leave the splash screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so none runs after the activity is destroyed.
        if (mHandler != null)
            mHandler.removeMessages(WHAT_COUNT_DOWN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resumes the countdown paused by the info click, with the next tick one second later.
        if (requestCode == REQUEST_CODE_WEB) {
            if (mHandler != null)
                mHandler.sendEmptyMessageDelayed(WHAT_COUNT_DOWN, 1000);
        }
    }
}
