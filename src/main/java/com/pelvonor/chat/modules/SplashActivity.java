/*
 * Launch screen that decides where the app goes next. onCreate chooses a background image, opens
 * the per-user Realm database once storage permission is held, and calls toMain1. toMain1 re-posts
 * itself through MyHandler every SPLASH_DELAY_MILLIS while a migration is reported or the online
 * API host is unavailable. Otherwise it starts the config request and a background warm-up thread,
 * and both then race to toMain2. toMain2, guarded by isToMain, sends a logged-in user to gender
 * selection, an ad screen or MainActivity, and a logged-out user to login or a server-chosen login
 * page. A chosen gender comes back through onActivityResult, which saves it on the server and
 * enters toMain1 again.
 */
package com.pelvonor.chat.modules;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.MigrateDBFromSqlite;
import com.pelvonor.chat.db.Migration;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SplashAd;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.modules.fake.FakeSpeedDatingActivity;
import com.pelvonor.chat.modules.index.IndexHelper;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.db.RealmManager;
import com.quavovia.huadeng.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Poll interval for toMain1, which retries every 100 ms until neither waiting condition holds.
     */
    private static final long SPLASH_DELAY_MILLIS = 100;

    private static final int MESSAGE_WHAT_LOCATION_TO_MAIN = 0;
    /**
     * Created during field initialization on the main thread, so the delayed messages that
     * re-enter toMain1 run on the main thread.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Cleared on the first onCreate; any later onCreate on the same instance finishes the activity
     * at once.
     */
    private boolean onCreate = true;
    /**
     * Written under toMain2's lock but read without it in toMain1's callbacks; the second check
     * inside toMain2 keeps the navigation to one run.
     */
    private boolean isToMain = false;

    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Created before toMain1 can run on every path that reaches it, because toMain1 and
     * onRequestPermissionsResult both dereference it.
     */
    private MigrateDBFromSqlite migrateDBFromSqlite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!onCreate) {
            finish();
            return;
        }
        onCreate = false;
        MyApplication.flag = 0;
        super.onCreate(savedInstanceState);
        // When the splash is not the root of its task, it closes instead of restarting the launch
        // flow over the screens already in that task.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // A restored instance drops its old intent, so toMain2 does not forward a stale "identify"
        // extra a second time.
        if (savedInstanceState != null) {
            setIntent(new Intent());
        }

        setContentView(R.layout.splash_activity);

        ImageView ivPic = findViewById(R.id.iv_pic);
        // The image is swapped only when the two app-name strings differ. A disabled
        // AliasSplashActivity1 component then picks a splash drawable by API level, and an enabled
        // one picks bg.
        if (!getResources().getString(R.string.application_name).equals(getResources().getString(com.lihang.R.string.app_name))) {
            boolean isComponentDisEnabled = OtherUtils.isComponentDisEnabled(this.getPackageName() + ".AliasSplashActivity1");
            if (isComponentDisEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ivPic.setImageResource(R.drawable.splash_bg_show_nav);
                } else {
                    ivPic.setImageResource(R.drawable.splash_bg);
                }
            } else {
                ivPic.setImageResource(R.drawable.bg);
            }
        }

        // Cleared on every launch, so a share trace code never carries over from an earlier
        // session.
        PreferenceManager.getInstance().setShareTraceCode("");
        migrateDBFromSqlite = new MigrateDBFromSqlite();
        // Realm opens only for a logged-in user with storage access. Before API 23 that access is
        // granted at install. If a request is shown instead, init and toMain1 move to
        // onRequestPermissionsResult. The file is per user, for example user 42 uses
        // "chat_42.realm".
        if (PreferenceManager.getInstance().getUserId() > 0 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionCheck(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE))) {
            AppHelper.getLBRootCachePathDir();
            RealmManager.init(MyApplication.applicationContext, "chat" + "_" + PreferenceManager.getInstance().getUserId() + ".realm", AppHelper.getDatabaseCachePathDir(), new Migration());
            migrateDBFromSqlite.migrateDB();
        } else if (PreferenceManager.getInstance().getUserId() > 0) {
            return;
        }

        // Logged-out users skip Realm setup entirely and go straight to routing.
        toMain1();
    }


    /**
     * Called from onCreate, from MyHandler, after permission results and after a gender is saved.
     * Each call either schedules one more poll or starts one round of config and warm-up.
     */
    public void toMain1() {
        if (migrateDBFromSqlite.isMigrateDB()) {
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_LOCATION_TO_MAIN, SPLASH_DELAY_MILLIS);
        } else {

            // Nothing here changes the host check, so the 100 ms poll continues until the check
            // passes.
            if (!ApiUtils.checkOnlineApiHostAvailable()) {
                handler.sendEmptyMessageDelayed(MESSAGE_WHAT_LOCATION_TO_MAIN, SPLASH_DELAY_MILLIS);
                return;
            }

           //请求配置
            UserHelper.sys_config(true, new UserHelper.ResponseCallBack() {
                @Override
                public void onResponse() {
                    // The server config response and the warm-up thread both call toMain2.
                    // Whichever comes first navigates, and the other is stopped by isToMain.
                    if (!isToMain) {
                        toMain2();
                    }
                }
            });

            IndexLiveList3RecycledViewPoolPreloadHelper.getInstance().preload(SplashActivity.this);

            // The menu cache clear and the beauty SDK start finish before this thread calls
            // toMain2. The chat-room resource download begins only after toMain2 returns, and only
            // with write permission held.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //清菜单页缓存
                    IndexHelper.getInstance().clearMenuConfig();
                    //美颜
                    initWT();
                    if (!isToMain) {
                        toMain2();
                    }
                    //下载聊天室资源文件
                    if (PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        ResourceHelper.getInstance().DownloadAllResourceFile();
                    }
                }
            }).start();

        }
    }


    /**
     * Runs at most once per instance because of isToMain, until a chosen gender clears it.
     */
    public synchronized void toMain2() {

        // Setting the flag first makes any concurrent or repeated caller return here.
        if (isToMain) return;
        isToMain = true;

        if (PreferenceManager.getInstance().getUserId() > 0) {
            // A stored gender of 0 means none is chosen yet. The splash stays open (no finish) so
            // that request code 200 returns to onActivityResult.
            if (PreferenceManager.getInstance().getUserGender() == 0) {
                startActivityForResult(new Intent(this, GenderSelectActivity.class), 200);
            } else {
                Intent intent = null;
                // The ad screen is used only when the stored ad JSON is non-empty, the network is
                // available and is_show equals "1". For example {"is_show":"0"}, an offline device
                // or any exception while reading it falls back to MainActivity.
                String splashAd = PreferenceManager.getInstance().getSplashAd();
                try {
                    if (!splashAd.isEmpty() && OtherUtils.isNetworkAvailable(this)) {
                        SplashAd ad = JSON.parseObject(splashAd, SplashAd.class);
                        if (ad != null && ad.getIs_show() != null) {
                            if ("1".equals(ad.getIs_show())) {
                                intent = new Intent(this, AdvertisementActivity.class);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (intent == null) {
                    intent = new Intent(this, MainActivity.class);
                }
                // Forwards "identify" and its "type" only when "identify" is present, so the next
                // screen can act on what launched the app.
                if (getIntent() != null && getIntent().hasExtra("identify")) {
                    intent.putExtra("identify", getIntent().getStringExtra("identify"));
                    intent.putExtra("type", getIntent().getSerializableExtra("type"));
                }
                // CLEAR_TOP with SINGLE_TOP reuses a target already in the task, so relaunching
                // through the splash does not stack a second MainActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }

        } else {
            if (MyApplication.wtEnabled) {
                startLoginActivity();
                finish();
            } else if (PreferenceManager.getInstance().getFirstInstall()) {
                // Only on first install does routing wait on the server; getLoginType's callbacks
                // do the finish that the other branches do inline.
                getLoginType();
            } else {
                startLoginActivity();
                finish();
            }
        }
    }


    /**
     * Every outcome starts a screen and finishes the splash. A "login_page_type" of "0" opens
     * LoginActivity. Any other value, including a missing key that optString turns into "", opens
     * FakeSpeedDatingActivity. Error codes, exceptions and network failures all open
     * LoginActivity.
     */
    private void getLoginType() {
        final String url = ApiUtils.getApiAppLoginPageType();
        final JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(SplashActivity.this, response)) {
                                //是否跳转到新的登录页面  0:否  1:是
                                if (TextUtils.equals("0", response.optString("login_page_type"))) {
                                    startLoginActivity();
                                    finish();
                                } else {
                                    startActivity(new Intent(SplashActivity.this, FakeSpeedDatingActivity.class));
                                    finish();
                                }
                            } else {
                                startLoginActivity();
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            startLoginActivity();
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                startLoginActivity();
                finish();
            }
        });
        // One attempt with a 5000 ms timeout and zero retries, so a slow server falls back to
        // LoginActivity after about five seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(req);

    }


    /**
     * Static with a weak reference, so a pending delayed message neither keeps a finished splash
     * in memory nor runs toMain1 on it once it is collected.
     */
    static class MyHandler extends Handler {

        private final WeakReference<SplashActivity> weakReference;

        public MyHandler(SplashActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }

            if (msg.what == MESSAGE_WHAT_LOCATION_TO_MAIN) {
                activity.toMain1();
            }
        }
    }

    /**
     * Requests only the permissions not yet granted and returns true only when all are held. For
     * example, READ granted and WRITE missing requests just WRITE and returns false, with the
     * answer arriving in onRequestPermissionsResult under requestCode. An empty array returns
     * true.
     */
    public boolean permissionCheck(String permission[], int requestCode) {

        List<String> reqPerms = new ArrayList<String>();
        boolean permGranted = true;
        for (String perm : permission) {
            if (PermissionChecker.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                permGranted = false;
                reqPerms.add(perm);
            }
        }

        if (!permGranted) {
            ActivityCompat.requestPermissions(this, reqPerms.toArray(new String[reqPerms.size()]), requestCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only starts the screen; every caller finishes the splash itself.
     */
    private void startLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Only a denied storage permission clears allPermissionsAllow. If the result arrays are empty,
     * the loop does not run and Realm is still opened.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allPermissionsAllow = true;
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        int tip = 0;
                        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i]) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                            tip = R.string.no_write_external_storate;
                            allPermissionsAllow = false;
                        }
                        // Shows one toast per denied storage permission, so denying both shows the
                        // message twice.
                        if (tip != 0) {
                            Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
        if (allPermissionsAllow) {
            AppHelper.getLBRootCachePathDir();
            RealmManager.init(MyApplication.applicationContext, "chat" + "_" + PreferenceManager.getInstance().getUserId() + ".realm", AppHelper.getDatabaseCachePathDir(), new Migration());
            migrateDBFromSqlite.migrateDB();
        }
        // Runs whether or not Realm was opened, so a denial still continues the launch flow.
        toMain1();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current, so toMain2 forwards the newest "identify" extra.
        setIntent(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish call in this class comes through here, so the splash always closes without
        // an exit animation.
        overridePendingTransition(0, 0);
    }



    /**
     * Called on the warm-up thread in toMain1, before that thread tries toMain2.
     */
    private void initWT() {
        WTBeautyApiManager.start(MyApplication.applicationContext);
    }


    /**
     * Handles only request code 200 from GenderSelectActivity with RESULT_OK; any other result
     * leaves the splash as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == RESULT_OK) {
            PopLoading.getInstance().setText("请稍后").show(this);
            int selectedGender = data.getIntExtra("selectedGender", 0);
            // Choosing gender 2 also records a tracking event before the server request.
            if (selectedGender == 2) {
                BuriedPointHelper.doBuriedPoint("120");
            }

            // The local gender is saved only after the server accepts it. On an error the loading
            // popup is hidden and the choice opens again, the gender still being 0.
            String url = ApiUtils.getApiUserSetGender("&gender=" + selectedGender);
            // The URL carries the choice as a query fragment, so gender 1 is sent as "&gender=1".
            JsonObjectRequest req = new JsonObjectRequest(url, null, response -> {
                PopLoading.getInstance().hide(this);
                if (!MySingleton.showErrorCode(this, response)) {
                    PreferenceManager.getInstance().setUserGender(selectedGender);
                    // Clearing the flag lets toMain1 reach toMain2 again now that a gender is
                    // stored.
                    isToMain = false;
                    // Re-entering toMain1 rather than toMain2 repeats the migration and host
                    // checks before routing again.
                    toMain1();
                } else {
                    startActivityForResult(new Intent(this, GenderSelectActivity.class), 200);
                }
            }, error -> {
                MySingleton.showVolleyError(this, error);
                PopLoading.getInstance().hide(this);
                startActivityForResult(new Intent(this, GenderSelectActivity.class), 200);
            });
            // Same single 5000 ms attempt as getLoginType; a timeout comes back through the error
            // branch and reopens the picker.
            req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().addToRequestQueue(req);
        }
    }

}
