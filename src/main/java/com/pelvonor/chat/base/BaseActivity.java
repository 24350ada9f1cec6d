package com.pelvonor.chat.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.BroadCastAction;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.OpenQQInfo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.thridparty.ShareHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's screens: keeps itself in MyApplication's activity list, gives the status bar
 * its colour, answers title bar clicks, checks permissions, and carries the "created_in" source
 * that the heart beat reports.
 */
public class BaseActivity extends RootActivity implements TitleBarLayout.OnBarClickListener {

    /**
     * Called once the permissions asked by permissionCheck(permissions, code, listener) are granted.
     */
    public interface OnPermissionManifestListener {
        void onPermissionManifest();
    }

    /** The signed-in user, for screens that load it. */
    protected User user;
    /** Root of the content; set before subclasses fill it. */
    protected View mainView;
    /** When true (default) the status bar gets a white background and content starts below it. */
    protected boolean custom_status_bar = true;
    /** Permissions the screen needs; subclasses set it before super.onCreate. */
    protected String[] permissionManifest;

    private boolean swipeBackEnable = true;
    private final Map<Integer, OnPermissionManifestListener> permissionListeners = new HashMap<>();
    private IUiListener qqLoginListener;
    private long sharePausedAt;
    private final BroadcastReceiver baseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadCastAction.ACTION_LOAD_FINISH.equals(intent.getAction())) {
                loadFinish();
            } else {
                systemNoticeMsg(context, intent);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        mainView = findViewById(android.R.id.content);
        if (custom_status_bar) {
            initStatusBar();
        }
        IntentFilter filter = new IntentFilter(BroadCastAction.ACTION_LOAD_FINISH);
        filter.addAction(BroadCastAction.ACTION_SYSTEM_NOTICE);
        LocalBroadcastManager.getInstance(this).registerReceiver(baseReceiver, filter);
    }

    /**
     * The conversation data finished loading (ChatRepository); screens showing it refresh here.
     */
    protected void loadFinish() {
    }

    /**
     * A system notice (user relation, photo or video paid) arrived; intent extra "msg" is its JSON.
     */
    protected void systemNoticeMsg(Context context, Intent intent) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        sharePausedAt = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a share started on this screen: a stay of a few seconds in the other app
        // counts as shared.
        if (ShareHelper.mShareTo != ShareHelper.SHARE_TO_NONE && sharePausedAt > 0) {
            if (System.currentTimeMillis() - sharePausedAt >= 3000) {
                checkToReportShare();
            } else {
                shareOutTime();
            }
            ShareHelper.mShareTo = ShareHelper.SHARE_TO_NONE;
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(baseReceiver);
        releaseWakeLock();
        MyApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    // ---------------------------------------------------------------- status bar

    /**
     * White status bar with dark icons; content starts below it.
     */
    protected void initStatusBar() {
        setStatusBarStyle(android.R.color.white, false, true);
    }

    /**
     * @param colorRes      colour resource of the status bar
     * @param isTranslucent content draws under the bar when true
     * @param isDarkMode    dark icons and text when true
     */
    public void setStatusBarStyle(int colorRes, boolean isTranslucent, boolean isDarkMode) {
        if (mainView != null) {
            mainView.setFitsSystemWindows(!isTranslucent);
            mainView.requestApplyInsets();
        }
        setStatusBarColor(isTranslucent ? android.R.color.transparent : colorRes);
        setStatusBarIconAndTextStyle(isDarkMode ? StatusBarIconAndTextStyle.DARK : StatusBarIconAndTextStyle.LIGHT);
    }

    public void setStatusBarColor(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }

    /**
     * Transparent status bar; the content draws under it.
     */
    public void hideStatusBar() {
        if (mainView != null) {
            mainView.setFitsSystemWindows(false);
            mainView.requestApplyInsets();
        }
        setStatusBarColor(android.R.color.transparent);
    }

    public void showStatusBar() {
        initStatusBar();
    }

    /**
     * Blocks screenshots and screen recording of this window.
     */
    public void forbiddenScreenCapture() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Keeps the screen on while the screen shows live media.
     */
    public void acquireWakeLock() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void releaseWakeLock() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    public boolean isSwipeBackEnable() {
        return swipeBackEnable;
    }

    // ---------------------------------------------------------------- source of actions

    public String getCreateIn() {
        return getExtra("created_in");
    }

    public String getCreateInID() {
        return getExtra("created_in_id");
    }

    public String getCreateInAction() {
        return getExtra("created_in_action");
    }

    private String getExtra(String key) {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null || intent.getExtras().get(key) == null) {
            return "";
        }
        return String.valueOf(intent.getExtras().get(key));
    }

    // ---------------------------------------------------------------- permissions

    /**
     * True when all are granted; otherwise asks for the missing ones and answers in
     * onRequestPermissionsResult.
     */
    public boolean permissionCheck(String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * Like permissionCheck(permissions, requestCode); when permissions must be asked, the listener
     * runs once they are all granted.
     */
    public boolean permissionCheck(String[] permissions, int requestCode, OnPermissionManifestListener listener) {
        boolean granted = permissionCheck(permissions, requestCode);
        if (!granted && listener != null) {
            permissionListeners.put(requestCode, listener);
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OnPermissionManifestListener listener = permissionListeners.remove(requestCode);
        if (listener == null) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (grantResults.length > 0) {
            listener.onPermissionManifest();
        }
    }

    // ---------------------------------------------------------------- title bar

    @Override
    public void onBarBackClick() {
        finish();
    }

    @Override
    public void onBarRightTextClick() {
    }

    @Override
    public void onBarRightButtomClick() {
    }

    @Override
    public void onBarRightMoreMenuClick() {
    }

    @Override
    public void onBarRightTextClick2() {
    }

    // ---------------------------------------------------------------- share and QQ login

    /**
     * Called on return from a share; screens that reward shares report it here.
     */
    public void checkToReportShare() {
    }

    /**
     * Called when the user came back from a share too quickly for it to count.
     */
    protected void shareOutTime() {
    }

    /**
     * Tells the server this user shared (type: wx, moment, qq, qzone).
     */
    public void reportShareInfo(String type) {
        String url = ApiUtils.getApiRoomShared("&id=" + PreferenceManager.getInstance().getUserId() + "&type=" + type);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> MySingleton.showErrorCode(BaseActivity.this, response), error -> {
        });
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Signs in with QQ, then logs in to the server with the QQ openid.
     */
    public void openQQLogin(boolean isShowGender) {
        Tencent tencent = Tencent.createInstance(Constants._TENCENT_APP_ID_, this);
        qqLoginListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                OpenQQInfo info = JSONUtil.fromJSON(o, OpenQQInfo.class);
                if (info != null && !TextUtils.isEmpty(info.getOpenid())) {
                    UserHelper.getInstance().loginByQQ(BaseActivity.this, info, "");
                }
            }

            @Override
            public void onError(UiError uiError) {
                com.pelvonor.chat.customview.PopLoading.getInstance().hide(BaseActivity.this);
                com.pelvonor.chat.utils.ToastUtils.getInstance().showToast(BaseActivity.this, "QQ登录失败：" + uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                com.pelvonor.chat.customview.PopLoading.getInstance().hide(BaseActivity.this);
            }
        };
        if (tencent.isSessionValid()) {
            tencent.logout(this);
        }
        tencent.login(this, "all", qqLoginListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (qqLoginListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
    }
}
