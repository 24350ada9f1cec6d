/*
 * Runs the launch screen: it picks a background image, gets consent to the user agreement, then
 * starts SDKs, the per-user Realm database and the install channel lookup before routing to the
 * next screen. Control goes initInfo → toMain1 → toMain2. toMain1 re-posts itself through
 * MyHandler every 100 ms while the SQLite-to-Realm migration runs or the API host is not
 * available. It then starts the system config request and a background thread, and both of them
 * may call toMain2, where the isToMain flag and the synchronized method let only the first caller
 * route. Logged-in users with no gender pass through GenderSelectActivity, whose result is sent to
 * the server in onActivityResult before the flow restarts.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import cn.net.shoot.sharetracesdk.AppData;
import cn.net.shoot.sharetracesdk.ShareTrace;
import cn.net.shoot.sharetracesdk.ShareTraceInstallListener;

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
import com.pelvonor.chat.customview.dialog.AgreementDialog;
import com.pelvonor.chat.db.MigrateDBFromSqlite;
import com.pelvonor.chat.db.Migration;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SplashAd;
import com.pelvonor.chat.modules.adolescent.activity.AdolescentModelActivity;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.modules.fake.FakeSpeedDatingActivity;
import com.pelvonor.chat.modules.index.IndexHelper;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.db.RealmManager;
import com.quavovia.huadeng.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SplashActivity2 extends AppCompatActivity {

    private static final String TAG = SplashActivity2.class.getSimpleName();

    /**
     * Holds the activity only through a WeakReference, so a pending delayed retry message does not
     * keep a closed splash from being collected.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * The only message MyHandler acts on; handling it runs toMain1 again.
     */
    private static final int MESSAGE_WHAT_LOCATION_TO_MAIN = 0;
    /**
     * Wait between toMain1 retries while a gate in toMain1 is still closed.
     */
    private static final long SPLASH_DELAY_MILLIS = 100;
    /**
     * True only for the first onCreate on this instance; a later onCreate on the same instance
     * finishes the activity instead of repeating setup.
     */
    private boolean onCreate = true;
    /**
     * Created in initInfo and read by toMain1, so toMain1 must not run before initInfo.
     */
    private MigrateDBFromSqlite migrateDBFromSqlite;
    /**
     * Set on the first entry to toMain2 so later callers return at once; onActivityResult clears
     * it after a gender is stored so routing can run again.
     */
    private boolean isToMain = false;

    /**
     * Sent with the storage request from initInfo and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x01;//权限申请码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (onCreate) {
            onCreate = false;
            MyApplication.flag=0;
            super.onCreate(savedInstanceState);

            // If other activities sit below this one in its task, the splash closes instead of
            // starting the flow again.
            if (!isTaskRoot()) {
                finish();
                return;
            }

            // On recreation from saved state the launch intent is swapped for an empty one, so
            // toMain2 does not forward the old "identify" and "type" extras a second time.
            if (savedInstanceState != null) {
                setIntent(new Intent());
            }
            setContentView(R.layout.splash_activity);
            ImageView iv_pic = findViewById(R.id.iv_pic);
            String deviceName = getResources().getString(R.string.application_name);
            String appName = getResources().getString(com.lihang.R.string.app_name);
            // The image is set only when the two app name strings differ. With the alias component
            // disabled, API 21 and up get the show_nav variant and older devices get splash_bg;
            // with it enabled, bg is used.
            if (!deviceName.equals(appName) ) {
                boolean isComponentDisEnabled = OtherUtils.isComponentDisEnabled(getPackageName() + ".AliasSplashActivity1");
                if (isComponentDisEnabled) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        iv_pic.setImageResource(R.drawable.splash_bg_show_nav);
                    } else {
                        iv_pic.setImageResource(R.drawable.splash_bg);
                    }
                } else {
                    iv_pic.setImageResource(R.drawable.bg);
                }
            }
            //如果用户同意了协议
            if (PreferenceManager.getInstance().isConsentUserAgreement()) {
                initInfo();
            } else {
                showUserAgreeMentDialog();
            }
        } else {
            finish();
        }
    }

    /**
     * Records consent first, so later launches go straight here from onCreate instead of showing
     * the dialog.
     */
    private void initInfo() {
        //同意了用户协议
        PreferenceManager.getInstance().setConsentUserAgreement(true);
        //初始化sdk
        MyApplication.getInstance().consentInit();
        //清空时针渠道code
        PreferenceManager.getInstance().setShareTraceCode("");
        // The code was just cleared, so an install callback with no params data leaves it empty
        // rather than keeping an older value.
        getShareTraceParams();
        // 建立好 UI 新 DB 后的桥接工具类、实例化操作
        migrateDBFromSqlite = new MigrateDBFromSqlite();
        // Ends up true only for a logged-in user (id above 0) who already holds both storage
        // permissions, or on devices below API 23.
        boolean isInitDatabase = false;
        if (PreferenceManager.getInstance().getUserId() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // If storage permissions are missing, they are requested and Realm init and
                // toMain1 move to onRequestPermissionsResult.
                if (!permissionCheck(permissions, PERMISSION_REQUEST_CODE)) {
                    isInitDatabase = false;
                } else {
                    isInitDatabase = true;
                }
            } else {
                isInitDatabase = true;
            }
        }
        // The Realm file is per user: user id 42 gives "chat_42.realm" in the database cache
        // directory. The migration runs after init because it writes into that Realm.
        if (isInitDatabase) {
            // 当存在用户信息时，初始化realm--获取缓存路径
            AppHelper.getLBRootCachePathDir();
            // 用户Id登录之后，才初始化Realm
            RealmManager.init(MyApplication.applicationContext, "chat_" + PreferenceManager.getInstance().getUserId() + ".realm", AppHelper.getDatabaseCachePathDir(), new Migration());

            // 将 SQlite 中的数据迁移到 Realm
            migrateDBFromSqlite.migrateDB();
        }

        //如果用户已登陆，获取导航栏配置
        if (PreferenceManager.getInstance().getUserId() > 0) {
            // The menu config is requested for every logged-in user. The early return is taken
            // only while permissions are pending, and onRequestPermissionsResult then calls
            // toMain1; logged-out users skip the database and reach toMain1 directly.
            IndexHelper.getInstance().getMenuConfig(this, null);
            if (!isInitDatabase) {
                return;
            }
        }
        toMain1();
    }

    private void showUserAgreeMentDialog() {
        // The listener is attached after show; initInfo runs only when the dialog reports its
        // click.
        AgreementDialog agreementDialog = new AgreementDialog(this, R.style.AddBroadcastDialogStyle);
        agreementDialog.show();
        agreementDialog.setDialogClickListener(() -> initInfo());

    }

    public void toMain1() {
        //当正在迁移数据库时，就不需要进入主页面
        if (migrateDBFromSqlite.isMigrateDB()) {
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_LOCATION_TO_MAIN, SPLASH_DELAY_MILLIS);
            return;
        }

        // Same polling for the API host, so nothing below runs until a host is reported available.
        if (!ApiUtils.checkOnlineApiHostAvailable()) {
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_LOCATION_TO_MAIN, SPLASH_DELAY_MILLIS);
            return;
        }
        //获取系统配置
        UserHelper.sys_config(true, new UserHelper.ResponseCallBack() {
            @Override
            public void onResponse() {
                if (!isToMain) {
                    toMain2();
                }
            }
        });

        //预加载RecyclerViewPool
        IndexLiveList3RecycledViewPoolPreloadHelper.getInstance().preload(this);

        // Off the main thread: clears the menu config, starts the beauty SDK, routes if the config
        // callback has not, and downloads resource files only when write storage permission is
        // granted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IndexHelper.getInstance().clearMenuConfig();
                initWT();

                if (!isToMain) {
                    toMain2();
                }
                if (PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    ResourceHelper.getInstance().DownloadAllResourceFile();
                }
            }
        }).start();
    }

    /**
     * Synchronized so the config callback and the background thread cannot both pass the isToMain
     * check; the first caller decides the next screen.
     */
    public synchronized void toMain2() {
        if (isToMain) {
            return;
        }
        // Set before branching, so the gender and adolescent early returns also block the other
        // caller.
        isToMain = true;
        if (PreferenceManager.getInstance().getUserId() > 0) {
            // A stored gender of 0 opens the choice with request code 200; onActivityResult
            // handles the answer and restarts routing.
            if (PreferenceManager.getInstance().getUserGender() == 0) {
                Intent intent = new Intent(this, GenderSelectActivity.class);
                startActivityForResult(intent, 200);
                return;
            }

            // The adolescent-mode flag is read per user, keyed by the user id as a string.
            if (!PreferenceManager.getInstance().getIsQuitAdolescentModel(String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                Intent intent = new Intent(SplashActivity2.this, AdolescentModelActivity.class);
                startActivity(intent);
                return;
            }

            Intent mainJump = null;
            // 缓存启动广告
            String splashAdStr = PreferenceManager.getInstance().getSplashAd();
            // The ad screen is chosen only when a cached ad JSON exists, the network is up and its
            // is_show equals "1". A parse failure is caught and falls back to MainActivity.
            try {
                if (!splashAdStr.isEmpty()) {
                    if (OtherUtils.isNetworkAvailable(this)) {
                        SplashAd splashAd = JSON.parseObject(splashAdStr, SplashAd.class);
                        //　判断是否显示广告
                        if (splashAd.getIs_show() != null && "1".equals(splashAd.getIs_show())) {
                            mainJump = new Intent(this, AdvertisementActivity.class);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mainJump == null) {
                mainJump = new Intent(this, MainActivity.class);
            }
            // Extras from a launch intent carrying "identify" are forwarded so the next screen
            // receives them.
            if (getIntent() != null && getIntent().hasExtra("identify")) {
                mainJump.putExtra("identify", getIntent().getStringExtra("identify"));
                mainJump.putExtra("type", getIntent().getSerializableExtra("type"));
            }
            // CLEAR_TOP with SINGLE_TOP reuses a target activity already in the task instead of
            // stacking a new one.
            mainJump.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(mainJump);
            finish();
        } else {
            startLoginActivity();
            finish();
        }
    }

    /**
     * Picks the login screen from the server. An error code, a "0" login_page_type, a thrown
     * exception or a network error all lead to LoginActivity, and any other value leads to
     * FakeSpeedDatingActivity; every branch finishes the splash.
     */
    private void getLoginType() {
        String url = ApiUtils.getApiAppLoginPageType();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(SplashActivity2.this, response)) {
                                startLoginActivity();
                                finish();
                                return;
                            }
                            if (TextUtils.equals("0", response.optString("login_page_type"))) {
                                startLoginActivity();
                                finish();
                            } else {
                                Intent intent = new Intent(SplashActivity2.this, FakeSpeedDatingActivity.class);
                                startActivity(intent);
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
        // 5000 ms timeout, zero retries, backoff multiplier 1.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Returns true only when every listed permission is already granted. Otherwise it requests
     * just the missing ones and returns false, and the answer arrives in
     * onRequestPermissionsResult; an empty array returns true.
     */
    public boolean permissionCheck(String[] permissions, int request_code) {
        boolean allGranted = true;
        List<String> noGranteds = new ArrayList<>();
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                noGranteds.add(permission);
            }
        }
        if (!allGranted) {
            ActivityCompat.requestPermissions(this, noGranteds.toArray(new String[noGranteds.size()]), request_code);
            return false;
        } else {
            return true;
        }
    }

    private void startLoginActivity() {
        Intent loginJump = new Intent(this, LoginActivity.class);
        startActivity(loginJump);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stays true unless a storage permission was denied, so other denials, or a different
        // request code, still lead to database init.
        boolean initDatabaseFlag = true;
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                int text = 0;
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])
                            || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                        // Each denied storage permission shows its own toast, so denying both
                        // shows the message twice.
                        text = R.string.no_write_external_storate;
                        initDatabaseFlag = false;
                    }
                    if (text != 0) {
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        // Same Realm init and migration as in initInfo. toMain1 runs either way, so a denial
        // continues routing without opening the Realm.
        if (initDatabaseFlag) {
            // 当存在用户信息时，初始化realm--获取缓存路径
            AppHelper.getLBRootCachePathDir();
            // 用户Id登录之后，才初始化Realm
            RealmManager.init(MyApplication.applicationContext, "chat_" + PreferenceManager.getInstance().getUserId() + ".realm", AppHelper.getDatabaseCachePathDir(), new Migration());

            // 将 SQlite 中的数据迁移到 Realm
            migrateDBFromSqlite.migrateDB();
        }
        toMain1();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so toMain2 forwards the newest "identify" extras.
        setIntent(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the closing transition on every finish, including the early exits in onCreate.
        overridePendingTransition(0, 0);
    }

    static class MyHandler extends Handler {

        private final WeakReference<SplashActivity2> weakReference;

        public MyHandler(SplashActivity2 splashActivity2) {
            weakReference = new WeakReference<>(splashActivity2);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null referent means the activity is gone, so the retry is dropped.
            SplashActivity2 splashActivity2 = weakReference.get();
            if (splashActivity2 == null) {
                return;
            }

            if (msg.what == MESSAGE_WHAT_LOCATION_TO_MAIN) {
                splashActivity2.toMain1();
            }
        }
    }

    /**
     * 初始化萬唐美颜
     */
    private void initWT() {
        //wt美顏
        WTBeautyApiManager.start(MyApplication.applicationContext);
    }

    /**
     * 获取渠道参数
     */
    private void getShareTraceParams() {
        // Removes every "code=" substring from the params data and stores what is left: "code=abc"
        // stores "abc", while "code=" alone stores an empty code. Empty params data leaves the
        // code that initInfo cleared.
        ShareTrace.getInstallTrace(new ShareTraceInstallListener() {
            @Override
            public void onInstall(AppData appData) {
                LogUtil.log("appData="+appData.toString());
                try {
                    if (!TextUtils.isEmpty(appData.getParamsData())) {
                        String codeStrs=appData.getParamsData();
                        codeStrs=codeStrs.replace("code=","");
                        if (!TextUtils.isEmpty(codeStrs)) {
                            PreferenceManager.getInstance().setShareTraceCode(codeStrs);
                            LogUtil.log("获取 ShareTrace --> " + codeStrs);
                        } else {
                            PreferenceManager.getInstance().setShareTraceCode("");
                            LogUtil.log("获取 ShareTrace --> " + "没有");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(int i, String s) {
                // Errors are only logged, so the share trace code stays empty.
                LogUtil.log("Get install trace info error. code=" + i + ",msg=" + s);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful gender choice from request code 200.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            PopLoading.getInstance().setText("请稍后").show(this);
            final int selectedGender = data.getIntExtra("selectedGender", 0);
            if (selectedGender == 2) {
                BuriedPointHelper.doBuriedPoint("120");
            }
            // The chosen gender is added to the request URL as a gender query parameter.
            String url = ApiUtils.getApiUserSetGender("&gender=" + selectedGender);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                    response -> {
                        PopLoading.getInstance().hide(this);
                        // The gender is still 0, so the choice opens again for another try.
                        if (MySingleton.showErrorCode(this, response)) {
                            // The gender is still 0, so the choice opens again for another try.
                            startActivityForResult(new Intent(this, GenderSelectActivity.class), 200);
                            return;
                        }
                        // The gender is stored locally only after the server accepts it, so
                        // toMain2 no longer opens the choice on the next pass.
                        PreferenceManager.getInstance().setUserGender(selectedGender);
                        // Clearing the flag lets toMain1 reach toMain2 again now that a gender is
                        // stored.
                        isToMain = false;
                        toMain1();
                    }, error -> {
                // A network failure shows the error, hides the loading popup and reopens the
                // choice.
                MySingleton.showVolleyError(this, error);
                PopLoading.getInstance().hide(this);
                startActivityForResult(new Intent(this, GenderSelectActivity.class), 200);
            });
            // 5000 ms timeout with no retries, matching the login type request.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }
}
