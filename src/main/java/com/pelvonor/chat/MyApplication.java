/*
 * Sets up the app process and keeps app-wide state for the rest of the code. On launch it runs
 * heavy setup only in the main process, on the main thread, and only after the user has accepted
 * the agreement: version and channel info, analytics, push, DNS, image and HTTP clients, crash
 * reporting, network callbacks and device identifiers. It keeps a shared static list of live
 * activities that many lookups use. A Handler drives a repeating heartbeat request, faster while a
 * room is active, and the reply can update room widgets, close a room or log the user out. It also
 * holds speed-dating floating-window flags, a PK countdown timer, and device-ID getters that
 * return empty strings without consent or permission.
 */
package com.pelvonor.chat;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import cn.net.shoot.sharetracesdk.ShareTrace;
import cn.shuzilm.core.DUListener;
import cn.shuzilm.core.Main;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.RoomApiManager;
import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.torvalia.wtbeautylibrary.camera.WTCameraController;
import com.bun.miitmdid.core.JLibrary;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.nostra13.universalimageloader.utils.L;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.config.PackageNameEnum;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.interceptor.LoggingTimeInterceptor;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.avchat.manager.AVChatManager;
import com.pelvonor.chat.modules.index.IndexHelper;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.floating.DatingFloatingService;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.speeddating.model.StartDating;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.thridparty.miit.MiitHelper;
import com.pelvonor.chat.thridparty.miit.OAIDListener;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.utils.VersionUtil;
import com.pelvonor.common.http.HttpDns;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.log.Log;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.qcloud.timchat.utils.PushNoticeUtil;
import com.tencent.qcloud.timchat.utils.PushUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * The instance is stored in _instance by onCreate, and many members are static, so other code
 * reads them without holding a reference.
 */
public class MyApplication extends Application {
    public static int VERSION_CODE;
    public static String VERSION_NAME;
    /**
     * Holds only the part of the channel string before its first colon; it is set in consentInit.
     */
    public static String CHANNEL_NAME;//渠道信息
    /**
     * Assigned in onCreate and again in getMyApplicationContext; the static getters and the
     * heartbeat reply handler use it as their Context.
     */
    public static Context applicationContext;
    private static MyApplication _instance;
    private static final String TAG = "MyApplication";// 打印log的tag
    /**
     * Ordered oldest to newest: addActivity appends, removeActivity removes, and the last element
     * is treated as the top activity.
     */
    public static List<Activity> activityList = new LinkedList<>();
    /**
     * telMgr and contentResolver are assigned only in the main-process branch of consentInit; the
     * device-ID getters dereference telMgr once the consent and permission checks pass.
     */
    public static TelephonyManager telMgr;
    public static ContentResolver contentResolver;// 通过contentResolver获得ANDROID_ID号码
    /**
     * The first onAvailable callback after the network request is registered only clears this
     * flag, so startup does not trigger a DNS refresh.
     */
    private boolean isFirstNetworkChange = true;
    /**
     * Set true when a BaseRoomActivity is added and false when one is removed; getExistRoom also
     * scans the list.
     */
    public static boolean existRoom = false;// 房间是否开启
    /**
     * Refreshed by each successful heartbeat reply: true only when its seen_burn_switch value is
     * the string "1".
     */
    public static boolean seen_burn_switch = false;// 是否开启阅后即焚
    private static boolean mIsNewUser = false;// 是否是新用户
    /**
     * Once true, consentInit skips tracking setup, so the tracking SDK starts at most once per
     * process.
     */
    public static boolean mHasInitTracking = false;
    /**
     * Reset to 0 by endDating.
     */
    public static int SpeedDatingState;
    public static int flag = -1;

    public static LocHelper locHelper;

    /**
     * Guards consentInit so its body runs once; onCreate resets it to false just before calling
     * consentInit.
     */
    public static boolean isInit = false;

    /**
     * Written by the callbacks in asyncGetOaid and getOaidAsync; it stays null until one of them
     * delivers a value.
     */
    private String oaid = null;

    /**
     * When the last started activity stops while this is true, endDating runs.
     */
    public boolean mIsSpeedDatingFloatWindow = false;
    private boolean mIsSpeedDating = false;// 判断是否为脱单用户

    /**
     * endDating sets this true; the next onActivityStarted restarts the floating service and
     * clears it again.
     */
    public boolean mIsNeedToShowDatingFloatWindow = false;
    public StartDating mStartDating;
    private boolean mHasNewFavDynamic = false;

    /***
     * 是否是新用户
     * @return
     */
    public boolean isNewUser() {
        return mIsNewUser;
    }

    public void setNewUser(boolean isNew) {
        mIsNewUser = isNew;
    }

    /**
     * 是否是脱单活动用户
     * @return
     */
    public boolean isSpeedDating() {
        return mIsSpeedDating;
    }

    public void setSpeedDating(boolean isSpeedDating) {
        mIsSpeedDating = isSpeedDating;
    }

    public void setHasNewFavDynamic(boolean has) {
        mHasNewFavDynamic = has;
    }

    public boolean hasNewFavDynamic() {
        return mHasNewFavDynamic;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because consentInit and the static helpers read _instance and
        // applicationContext.
        _instance = this;
        applicationContext = this;

        Log.setDebug(false);

        // Other processes, or a call from another thread, skip all setup and only get the two
        // static fields above.
        if (isMainProcess() && isMainThread()) {
            PreferenceManager.init(this);
            PreferenceManager2.init(this);
            // Without consent, nothing below runs here; consentInit is public so setup can run
            // later.
            if (com.pelvonor.chat.PreferenceManager.getInstance().isConsentUserAgreement()) {
                CrashHandler crashHandler = CrashHandler.getInstance();
                crashHandler.init(this);
                // Cleared so the guard in consentInit lets its body run.
                isInit = false;
                consentInit();
            }
        }
    }

    /**
     * 同意用户协议初始化数据
     */
    public void consentInit() {
        if (!isInit) {
            // Registers the lifecycle callbacks that keep mActivityCount and drive the dating
            // float window and task forcing.
            handleTaskRecents();
            VersionUtil.getAppVersionCode();
            // Checked again because consentInit is public; the SDK and client setup below runs
            // only when it is true.
            boolean isMain = isMainProcess() && isMainThread();
            Log.d(TAG, "初始化 Application begin" + (isMain ? " isMainProcess" : ""));

            //关闭图片加载库日志
            L.writeLogs(false);

            VERSION_CODE = OtherUtils.getVersionCode(this);
            VERSION_NAME = OtherUtils.getVersionName(this);
            // Must be set before the version name rewrite below, which reads it.
            MyApplication.wtEnabled = WTBeautyApiManager.wtEnabled(this);
            if (!TextUtils.isEmpty(VERSION_NAME)) {
                try {
                    // 版本号第三位字符替换为美颜库标识
                    VERSION_NAME = VERSION_NAME.substring(0, 2) + (MyApplication.wtEnabled ? "2" : "1") + VERSION_NAME.substring(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String channelInfo = OtherUtils.readChannel(this);
            // "abc:42" splits into two parts, so CHANNEL_NAME becomes "abc"; a string with no
            // colon gives one part and is used whole.
            String[] channelInfoStr = channelInfo.split(":");
            if (channelInfoStr.length > 1) {
                CHANNEL_NAME = channelInfoStr[0];
            } else {
                CHANNEL_NAME = channelInfo;
            }
            if (isMain) {
                //分享相关 分享平台的初始化
                ShareTrace.init(this);

                // 友盟
                initUmeng();

                //tencent 推送
                PushUtil.getInstance();
                PushNoticeUtil.getInstance();

                //httpdns
                HttpDns.getInstance().init(MyApplication.this,CHANNEL_NAME);

                // These two are read later by the static device-ID getters.
                telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                contentResolver = getContentResolver();

                //初始化图片加载
                ImageLoaderUtil.getInstance().init(this);

                // Fresco fetches through this client, so image hosts are resolved by HttpDns as
                // well.
                OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                        .dns(HttpDns.getInstance())
                        .build();
                Set<RequestListener> listeners = new HashSet<>();
                listeners.add(new RequestLoggingListener());
                // Both disk caches live under the app's internal cache directory returned by
                // getCacheDir.
                File externalCacheDir = getApplicationContext().getCacheDir();
                // Main image cache is capped at 500 MB, dropping to 150 MB when disk space is very
                // low.
                DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                        .setBaseDirectoryName("image_cache")
                        .setBaseDirectoryPath(externalCacheDir)
                        .setMaxCacheSize(500 * ByteConstants.MB)
                        .setMaxCacheSizeOnVeryLowDiskSpace(150 * ByteConstants.MB)
                        .build();
                // Small-image cache is capped at 150 MB, or 100 MB on very low disk space.
                DiskCacheConfig diskCacheConfig2 = DiskCacheConfig.newBuilder(this)
                        .setBaseDirectoryPath(externalCacheDir)
                        .setBaseDirectoryName("image_small_cache")
                        .setMaxCacheSize(150 * ByteConstants.MB)
                        .setMaxCacheSizeOnVeryLowDiskSpace(100 * ByteConstants.MB)
                        .build();
                // Downsampling is on, and every request goes through the logging listener built
                // above.
                ImagePipelineConfig imagePipelineConfig = OkHttpImagePipelineConfigFactory.newBuilder(this, okHttpClient)
                        .setDownsampleEnabled(true)
                        .setRequestListeners(listeners)
                        .setMainDiskCacheConfig(diskCacheConfig)
                        .setSmallImageDiskCacheConfig(diskCacheConfig2)
                        .build();

                //初始化加载图片Fresco
                Fresco.initialize(this, imagePipelineConfig);

                //okhttputils初始化
                OkHttpUtils.initClient(new OkHttpClient.Builder()
                        .dns(HttpDns.getInstance())
                        .addInterceptor(new LoggingTimeInterceptor())
                        .connectTimeout(20L, TimeUnit.SECONDS)//设置连接超时时间
                        .readTimeout(20L, TimeUnit.SECONDS)
                        .build());

                locHelper = new LocHelper();

                //bugly升级配置信息
                Beta.autoInit = true;//自动初始化开关
                // Upgrade checks do not start by themselves; when enabled, the period is 60 s and
                // the first check waits 1 s after start.
                Beta.autoCheckUpgrade = false;//自动检查更新开关
                Beta.upgradeCheckPeriod = 60L * 1000L;//升级检查周期设置
                Beta.initDelay = 1 * 1000L;//设置启动延时
                Beta.showInterruptedStrategy = true; //是否显示弹窗

                /**初始化bugly*/
                Bugly.init(this, Constants._BUGLY_APP_ID_, false);

                /**网络变化时刷新httpdns*/
                networkChange();

                // Main.initService runs before the SMID retries and before asyncGetOaid, both of
                // which call into the same SDK.
                Main.initService(this,"YOUR_SHUZILM_APP_KEY");
                getSMID3Repetitions();
                asyncGetOaid(null);
                RoomApiManager.init();

                // 推广统计
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED  && !mHasInitTracking) {
                    if (com.pelvonor.chat.utils.OtherUtils.isGeneralizeApk(this)) {
                        Tracking.initWithKeyAndChannelId(this, "YOUR_REYUN_APP_KEY", CHANNEL_NAME);
                        Tracking.setDebugMode(false);
                        mHasInitTracking = true;
                    }
                }

            }
            // Set even when isMain is false, so a later call does not repeat the version and
            // channel work.
            isInit = true;
            Log.d(TAG, "初始化 Application end" + (isMain ? " isMainProcess" : ""));
        }
    }

    /**
     * Full analytics init happens only with a logged-in user (id greater than 0) who accepted the
     * private agreement; otherwise preInit sets common parameters without collecting device data.
     */
    private void initUmeng() {
        if (PreferenceManager.getInstance().getUserId() > 0 && PreferenceManager.getInstance().isAgreeToPrivateAgreement()) {
            UMConfigure.init(this, Constants._UM_APP_KEY_, CHANNEL_NAME, UMConfigure.DEVICE_TYPE_PHONE,
                    "YOUR_UMENG_PUSH_SECRET");//必须调用此方法才能统计数据
        } else {
            /**
             * 预初始化函数（用于解决多次授权问题）
             * 预初始化函数，会初始化通用参数，不会采集设备信息（预初始化函数可在任意线程调用）
             */
            UMConfigure.preInit(this, Constants._UM_APP_KEY_, CHANNEL_NAME);
        }
        UMConfigure.setLogEnabled(false);//设置打印日志
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);// 使用普通场景类型
    }

    /**
     * First checks the value synchronously; if it is empty, it asks the SDK asynchronously, and
     * each empty callback result issues the next request, up to four asynchronous requests in a
     * chain. The last empty result is only logged.
     */
    private void getSMID3Repetitions() {
        if (TextUtils.isEmpty(com.pelvonor.chat.utils.ApiUtils.getSMID(String.valueOf(PreferenceManager.getInstance().getUserId())))) {
            com.pelvonor.chat.utils.ApiUtils.getSMID(String.valueOf(PreferenceManager.getInstance().getUserId()), new DUListener.Stub() {
                @Override
                public void handle(String push) {
                    if (TextUtils.isEmpty(push)) {
                        com.pelvonor.chat.utils.ApiUtils.getSMID(String.valueOf(PreferenceManager.getInstance().getUserId()), new DUListener.Stub() {
                            @Override
                            public void handle(String push) {
                                if (TextUtils.isEmpty(push)) {
                                    com.pelvonor.chat.utils.ApiUtils.getSMID(String.valueOf(PreferenceManager.getInstance().getUserId()), new DUListener.Stub() {
                                        @Override
                                        public void handle(String push) {
                                            if (TextUtils.isEmpty(push)) {
                                                com.pelvonor.chat.utils.ApiUtils.getSMID(String.valueOf(PreferenceManager.getInstance().getUserId()), new DUListener.Stub() {
                                                    @Override
                                                    public void handle(String push) {
                                                        if (TextUtils.isEmpty(push)) {
                                                            Log.d(TAG, "smid is empty");
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Reassigns the static field to this instance before returning it.
     */
    public Context getMyApplicationContext() {
        applicationContext = this;
        return applicationContext;
    }


    /**
     * The SDK callback stores the value on the singleton, then posts the listener call to the
     * handler, so the listener runs on the thread that built the Application. A null listener just
     * stores the value.
     */
    public void asyncGetOaid(OAIDListener oaidListener) {
        Main.getOpenAnmsIDAsyn(new DUListener.Stub() {
            @Override
            public void handle(String push) {
                getInstance().oaid = push;
                handler.post(() -> {
                    if (oaidListener != null) {
                        // Reads the oaid field when the posted task runs, not the callback
                        // argument directly.
                        oaidListener.oaid(oaid);
                    }
                });

            }
        });
    }

    public String getOaid() {
        return oaid;
    }

    /**
     * Uses MiitHelper instead of the SDK used by asyncGetOaid; the listener is called from inside
     * the helper callback without posting to the handler. On error, oaid keeps its old value and
     * the listener receives only the error code.
     */
    public void getOaidAsync(OAIDListener oaidListener) {
        MiitHelper miitHelper = new MiitHelper();
        miitHelper.setOnAppIdsUpdater(new MiitHelper.AppIdsUpdater() {
            @Override
            public void onIdsAvalid(boolean isSupported, String oaid1, String vaid, String aaid) {
                getInstance().oaid = oaid1;
                if (oaidListener != null) {
                    oaidListener.oaid(oaid1);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (oaidListener != null) {
                    oaidListener.err(errorCode);
                }
            }
        });
        miitHelper.getDeviceIds(this);
    }

    /** 包名枚举 */
    private PackageNameEnum packageNameEnum = null;

    /**
     * Cached after the first call; every package name, matched or not, maps to the same constant
     * because the case falls through to default.
     */
    public PackageNameEnum getPackageNameEnum() {
        if (packageNameEnum != null) {
            return packageNameEnum;
        }

        String packageName = getPackageName();
        switch (packageName){
            case "com.quavovia.huadeng":
            default:
                packageNameEnum = PackageNameEnum.COM_QUAVOVIA_HUADENG;
                break;
        }

        return packageNameEnum;
    }

    /**
     * Compares the name read from /proc with the hard-coded process name; if the read fails, the
     * fallback name is returned, so the process counts as main.
     */
    private boolean isMainProcess() {
        return "com.quavovia.huadeng".equals(getCurrentProcessNameByFile());
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * /proc/<pid>/cmdline holds the process name followed by NUL bytes with no newline, so
     * readLine returns the whole content and trim strips the NULs, since they are below space.
     */
    private static String getCurrentProcessNameByFile() {
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            String processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return "com.quavovia.huadeng";
        }
    }

    /**
     * 监听网络变化情况
     */
    private void networkChange() {
        // Registers only with consent and only on API 24 (N) or later; older devices get no
        // refresh on network change.
        if (com.pelvonor.chat.PreferenceManager.getInstance().isConsentUserAgreement()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(@NonNull Network network) {
                            super.onAvailable(network);
                            // A null NetworkInfo for a type counts as connected, so a missing
                            // mobile or Wi-Fi type does not block the refresh.
                            NetworkInfo mob = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            boolean isMobConnected = mob == null || mob.isConnected();
                            boolean isWifiConnected = wifi == null || wifi.isConnected();
                            Log.i(TAG, "NetworkChange: onAvailable mob: " + isMobConnected + " wifi: " + isWifiConnected);
                            if (isFirstNetworkChange) {
                                isFirstNetworkChange = false;
                                return;
                            }
                            // Refreshes both address lookups only after HttpDns has finished
                            // initializing.
                            if ((isMobConnected || isWifiConnected) && HttpDns.getInstance().isInited()) {
                                HttpDns.getInstance().getApiIp(0);
                                HttpDns.getInstance().getAssetIp(0);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * True if the flag is set or any BaseRoomActivity is still in the list.
     */
    public boolean getExistRoom() {
        return existRoom || hasRoomActivity();
    }

    /**
     * Null is ignored. Adding a room activity replaces any pending heartbeat with one that runs at
     * once.
     */
    public void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityList.add(activity);
        if (activity instanceof BaseRoomActivity) {
            existRoom = true;
            handler.removeCallbacks(backgroundRunning);
            handler.postDelayed(backgroundRunning, 0);
            hasHeartBeat = true;
        }
    }

    /**
     * Removing a room activity reschedules the heartbeat at the 10 s interval unless a floating
     * window or room is still active; in that case the pending faster cycle is left running.
     */
    public void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityList.remove(activity);
        if (activity instanceof BaseRoomActivity) {
            existRoom = false;
            if (!RoomController.getInstance().isNeedFloat() && !RoomController.getInstance().isExistZegoRoom()) {
                handler.removeCallbacks(backgroundRunning);
                handler.postDelayed(backgroundRunning, MESSAGE_HEART_BEAT_INTERVAL);
            }
            hasHeartBeat = true;
        }
    }

    /**
     * Falls back to the application context when no activity is tracked, so callers always get a
     * non-null Context once onCreate has run.
     */
    public Context getTopAct() {
        Activity activity = getTopActivityStance();
        return activity != null ? activity : applicationContext;
    }

    public Activity getTopActivityStance() {
        if (activityList.size() > 0) {
            return activityList.get(activityList.size() - 1);
        }
        return null;
    }

    /**
     * Walks from the top down and returns the first activity that is not an AVChatActivity, or
     * null.
     */
    public Activity getTopNoAvChatActivityStance() {
        if ((!activityList.isEmpty())) {
            int activitySize = activityList.size();
            for (int i = activitySize - 1; i >= 0; i--) {
                if (!(activityList.get(i) instanceof AVChatActivity)) {
                    return activityList.get(i);
                }
            }
        }
        return null;
    }

    public boolean hasRoomActivity() {
        boolean flag = false;
        for (int i = 0; i < activityList.size(); i++) {
            if (activityList.get(i) instanceof BaseRoomActivity) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Compares simple class names ignoring case, so "mainactivity" matches MainActivity.
     */
    public boolean hasActivity(String activity) {
        boolean flag = false;
        for (int i = 0; i < activityList.size(); i++) {
            if (activityList.get(i).getClass().getSimpleName().equalsIgnoreCase(activity)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Returns the oldest matching activity, because the scan starts at index 0.
     */
    public Activity getActivity(String activity) {
        for (int i = 0; i < activityList.size(); i++) {
            if (activityList.get(i).getClass().getSimpleName().equalsIgnoreCase(activity)) {
                return activityList.get(i);
            }
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must run here, before any class from a secondary dex is loaded; the
        // OAID library is set up before onCreate so later identifier requests can use it.
        super.attachBaseContext(base);
        MultiDex.install(this);
        //初始化 miit OAID 库
        JLibrary.InitEntry(base);
    }

    /**
     * 关闭所有Activity
     */
    public void exit() {
        try {
            PreferenceManager.getInstance().setShareTraceCode("");//退出删除shareTraceCode
            for (Activity activity : activityList) {
                activity.finish();
            }

            if (OtherUtils.isGeneralizeApk(this)) {
                Tracking.exitSdk();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MobclickAgent.onKillProcess(this);
            System.exit(0);
        }
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
        // Stops the heartbeat chain and frees the beauty and location helpers.
        handler.removeCallbacks(backgroundRunning);
        hasHeartBeat = false;
        WTBeautyApiManager.destroy();
        if (locHelper != null) {
            locHelper.destroy();
        }
    }

    @Override
    public void onLowMemory() {
        // 低内存的时候执行
        super.onLowMemory();
    }

    /**
     * 获取所有的证书
     *
     * @return
     */
    private InputStream[] getAllCertification(Context main) {
        InputStream[] inputStreams = null;
        try {
            String[] list = main.getAssets().list("certs");
            if (list != null) {
                int size = list.length;
                inputStreams = new InputStream[size];
                for (int i = 0; i < size; i++) {
                    String filePath = "certs/" + list[i];
                    inputStreams[i] = main.getAssets().open(filePath);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStreams;
    }

    /**
     * 获取sim卡序列号
     *
     * @return
     */
    public static String getSimSerialNumber() {
        if (!com.pelvonor.chat.PreferenceManager.getInstance().isConsentUserAgreement()) {
            return "";
        }
        if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String simSerialNumber = telMgr.getSimSerialNumber();
        return simSerialNumber == null ? "" : simSerialNumber;
    }

    /**
     * 获取手机硬件信息
     *
     * @return
     */
    public static String getDeviceId_2() {
        if (!com.pelvonor.chat.PreferenceManager.getInstance().isConsentUserAgreement()) {
            return "";
        }
        if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String imeiStr = telMgr.getDeviceId() != null ? telMgr.getDeviceId() : "";
        String androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) imeiStr.hashCode() << 32) | getSimSerialNumber().hashCode());
        return deviceUuid.toString();
    }

    /**
     * 获取Imei
     *
     * @return
     */
    public static String getIMEI() {
        if (!com.pelvonor.chat.PreferenceManager.getInstance().isConsentUserAgreement()) {
            return "";
        }
        if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        return telMgr.getDeviceId() != null ? telMgr.getDeviceId() : "";
    }

    /**
     * 是否为推广版本之一
     */
    public boolean isGeneralizeApk() {
        return OtherUtils.isGeneralizeApk(this);
    }

    //androidId
    public String getAndroidId() {
        if (!com.pelvonor.chat.PreferenceManager.getInstance().isConsentUserAgreement()) {
            return "";
        }
        return Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    //////////////////////// 定时器////////////////////////////////
    private static final int MESSAGE_HEART_BEAT_INTERVAL = 10 * 1000;
    private static final int MESSAGE_HEART_BEAT_ROOM_INTERVAL = 3 * 1000;
    /**
     * Created during Application construction, so it is bound to the main looper; every heartbeat
     * run and posted OAID callback executes on the main thread.
     */
    Handler handler = new Handler();

    /**
     * Set whenever a heartbeat is scheduled and cleared by removeHeartBeat and onTerminate; an
     * empty activity list ends the chain without clearing it.
     */
    public static boolean hasHeartBeat = false;

    /**
     * Reschedules itself before sending, so a failed request never stops the cycle. With an empty
     * activity list it neither reschedules nor sends, and only addActivity or launcherHeartBeat
     * restarts it.
     */
    Runnable backgroundRunning = new Runnable() {
        @Override
        public void run() {
            if (activityList != null && activityList.size() > 0) {
                if (existRoom || RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
                    handler.postDelayed(backgroundRunning, MESSAGE_HEART_BEAT_ROOM_INTERVAL);
                } else {
                    handler.postDelayed(backgroundRunning, MESSAGE_HEART_BEAT_INTERVAL);
                }
                hasHeartBeat = true;
                backgroundRunning();
            }
        }
    };


    /**
     * 启动心跳
     */
    public void launcherHeartBeat() {
        // removeCallbacks first, so only one heartbeat chain is ever queued at a time.
        handler.removeCallbacks(backgroundRunning);
        handler.postDelayed(backgroundRunning, 0);
        hasHeartBeat = true;
    }

    /**
     * 发起房间心跳
     */
    public void postHeartBeat() {
        // Like launcherHeartBeat but the first run waits 3 s.
        handler.removeCallbacks(backgroundRunning);
        handler.postDelayed(backgroundRunning, MESSAGE_HEART_BEAT_ROOM_INTERVAL);
        hasHeartBeat = true;
    }

    /**
     * 删除心跳
     */
    public void removeHeartBeat() {
        handler.removeCallbacks(backgroundRunning);
        hasHeartBeat = false;
    }

    /**
     * created_at_ms from the latest reply that carried it; used to skip PK info that is not newer.
     */
    public long mPkCreatAtTime;

    /**
     * 0 turns off the task forcing in onActivityResumed.
     */
    private int permanentTaskId = 0;

    /**
     * Started minus stopped activities; 0 means the app is in the background and the heartbeat
     * sends leave_app=1.
     */
    private int mActivityCount = 0;

    /**
     * 实时刷新用标识
     */
    private void backgroundRunning() {
        String show_task_flags = "";
        String show_task_notice_flags = "";
        // Room details are added only while in a room with an active media room that is not
        // closed.
        if (RoomController.getInstance().isRoomIn() && RoomController.getInstance().isExistZegoRoom() && !RoomController.getInstance().isClose()) {
            show_task_flags = "|topic_at_ms|room_province_day_rank_text|room_hour_rank_text|room_province_zone|watch_img|watch_time|watch_click";
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            String created_in_str = "", created_in_id_str = "", created_in_action_str = "", volume_str = "", face_str = "", mic_index = "", video_str = "";
            if (roomManager != null) {
                created_in_str = "&created_in=" + CreateInType.ROOM.getValue();
                created_in_id_str = "&created_in_id=" + roomManager.getRoomId();
                created_in_action_str = "&created_in_action=" + roomManager.getRoomStateType().getValue();
                volume_str = "&volume=" + roomManager.getVolumeQueue();
            }
            boolean isAnchor = RoomController.getInstance().isAnchor();
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null) {
                int seatIndex = baseRoomHelper.getSeat();
                // The seat parameter is sent only for a positive seat index.
                if (seatIndex > 0) {
                    mic_index = "&seat=" + seatIndex;
                }
                if (baseRoomHelper.isVideoPlaying()) {
                    video_str = "&video=1";
                }
            }

            // Face count is sent only for the anchor or when video is playing.
            if (isAnchor || !TextUtils.isEmpty(video_str)) {
                face_str = "&face=" + WTCameraController.getInstance().getFaceCount();
            }

            show_task_flags += RoomController.getInstance().isAnchor() ? "|pk_info|created_at_ms" : "";
            show_task_notice_flags = created_in_str + created_in_id_str + created_in_action_str + volume_str + mic_index + video_str + face_str;

            if (RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null) {
                if (RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
                    // Appended to show_task_flags, so it comes before leave_app in the final URL.
                    show_task_flags += "&created_in_event=pk";
                }
            }
        }
        // Outside a room, the top activity's own created_in values are sent; it is cast to
        // BaseActivity, so every tracked activity is expected to extend it.
        if (TextUtils.isEmpty(show_task_notice_flags) && activityList != null && activityList.size() > 0) {
            BaseActivity baseActivity = (BaseActivity) activityList.get(activityList.size() - 1);
            show_task_notice_flags += "&created_in=" + baseActivity.getCreateIn() + "&created_in_id=" + baseActivity.getCreateInID() + "&created_in_action=" + baseActivity.getCreateInAction();
        }
        // leave_app is 0 while any activity is started and 1 otherwise.
        String leave_app_str = "&leave_app=" + (mActivityCount > 0 ? 0 : 1);
        String url = com.pelvonor.chat.utils.ApiUtils.getApiUserInfo("heart_beat" + "|show_task|show_task_notice" + "|seen_burn_switch" + show_task_flags + leave_app_str + show_task_notice_flags);
        JsonObjectRequest request = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i(TAG, "heart_beat: onResponse: " + response.toString());
                            // An "err" status shows the server message and may end the room or the
                            // session; any other status only updates seen_burn_switch.
                            if (response.has("status")) {
                                if (response.getString("status").equalsIgnoreCase("err")) {
                                    String err_code = response.getString("err_code");
                                    String err_msg = response.getString("err_msg");
                                    ToastUtils.getInstance().showToast(applicationContext, err_msg, Toast.LENGTH_LONG).show();
                                    if (err_code.equalsIgnoreCase("chat_stop")) {
                                        // chat_stop acts only with an open room: the anchor ends
                                        // the live, others close their own mic; then the room is
                                        // closed, its activity finished, and the helper reference
                                        // cleared.
                                        if ((MyApplication.getInstance().hasActivity(BaseRoomActivity.class.getSimpleName()) || RoomController.getInstance().isExistZegoRoom()) && !RoomController.getInstance().isClose()) {
                                            if (RoomController.getInstance().isNeedFloat()) {
                                                FloatingLayer.getInstance(applicationContext).close();
                                                RoomController.getInstance().setNeedFloat(false);
                                            }
                                            if (RoomController.getInstance().isAnchor()) {
                                                RoomController.getInstance().getBaseRoomHelper().endLive(true);
                                            } else {
                                                RoomController.getInstance().getBaseRoomHelper().closeUserMic(PreferenceManager.getInstance().getUserId());
                                            }
                                            RoomController.getInstance().getBaseRoomHelper().onClose();

                                            Activity roomActivity = RoomController.getInstance().getBaseRoomHelper().getActivity();
                                            if (roomActivity != null) {
                                                roomActivity.finish();
                                            }
                                            RoomController.getInstance().getBaseRoomHelper().setActivity(null);
                                        }
                                    } else if (err_code.equalsIgnoreCase("uid_or_token_err")) {
                                        // The heartbeat stops first so no further request goes out
                                        // with the rejected credentials. Then the session is
                                        // ended, stored user data is cleared, and the login screen
                                        // is opened.
                                        MyApplication.getInstance().removeHeartBeat();
                                        if (RoomController.getInstance().isNeedFloat()) {
                                            RoomController.getInstance().logoutBeforeRoom();
                                            RoomController.getInstance().setClose(true);
                                            FloatingLayer.getInstance(applicationContext).close();

                                            RoomController.getInstance().setNeedFloat(false);
                                        }
                                        ChatRepository.getInstance().setLoadingData(false);
                                        PreferenceManager.getInstance().setUserToken("");
                                        PreferenceManager.getInstance().setUserTlsSign("");
                                        PreferenceManager.getInstance().setUserId(0);
                                        PreferenceManager.getInstance().setUserVideoAuthentication(0);
                                        PreferenceManager.getInstance().setUserLevel(0);
                                        PreferenceManager.getInstance().setUserGender(0);
                                        PreferenceManager.getInstance().setShareTraceCode("");// 退出删除shareTraceCode
                                        PreferenceManager.getInstance().setNoticeUnreadCount(0);//通知未读数
                                        IndexHelper.getInstance().clearMenuConfig();
                                        MqttReceiver.getInstance().close();
                                        RoomApiManager.unInit();
                                        Intent intent = new Intent(applicationContext, LoginActivity.class);//由于是在applicationcontext启动activity所以需要添加task标识
                                        // NEW_TASK is required because this starts an activity
                                        // from the application context.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);

                                        // 清理App，关闭用户登陆的时候打开的主页面
                                        Activity activity = MyApplication.getInstance().getActivity("MainActivity");
                                        if (activity != null && !activity.isFinishing()) {
                                            activity.finish();
                                        }
                                    }
                                } else {
                                    MyApplication.seen_burn_switch = TextUtils.equals("1", response.optString("seen_burn_switch"));
                                }
                            }
                            // Outside the status check, so room widgets are updated from every
                            // reply, but only while the live room fragment is visible and created.
                            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                            if (baseRoomHelper != null && baseRoomHelper.getLiveRoomFragment() != null && baseRoomHelper.getLiveRoomFragment().isVisible() && baseRoomHelper.getLiveRoomFragment().getOnActivityCreated() && baseRoomHelper.getLiveRoomPresenter() != null) {
                                baseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().initTask(response);
                                baseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().updateRank(response);
                                baseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().initWatchThePoliteData(response);
                            }
                            if (response.has("created_at_ms")) {
                                // PK info is passed on only when the timestamp is newer: with 1000
                                // stored and 1500 received it is handled and 1500 is stored; a
                                // repeated 1500 is skipped.
                                if (response.getLong("created_at_ms") > mPkCreatAtTime) {
                                    if (baseRoomHelper != null && baseRoomHelper.getMsgHelper() != null && response.has("pk_info")) {
                                        String pkInfo = response.getString("pk_info");
                                        if (!TextUtils.isEmpty(pkInfo)) {
                                            baseRoomHelper.getMsgHelper().handlePKInfoMsg("", pkInfo, response.getLong("created_at_ms"));
                                        }
                                    }
                                }
                                mPkCreatAtTime = response.getLong("created_at_ms");
                            }

                            // Passed to the message receiver only while still in an active, open
                            // room.
                            if (response.has("topic_at_ms")) {
                                if (RoomController.getInstance().isRoomIn() && RoomController.getInstance().isExistZegoRoom() && !RoomController.getInstance().isClose()) {
                                    MqttReceiver.getInstance().topicAtMs(response.optString("topic_at_ms"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        // 5000 ms initial timeout, 3 retries, multiplier 1: Volley adds timeout times multiplier
        // after each retry, so the up-to-four attempts wait 5, 10, 20 and 40 s. Failures are
        // dropped by the empty error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1f
        ));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

///////////////////////////////初始化人脸识别////////////////////////////////////////

    private void initFace() {
        initLib();
    }

    private void initLib() {
    }

    public int getActivityCount() {
        return mActivityCount;
    }

    public void setPermanentTaskId(int taskId) {
        permanentTaskId = taskId;
    }

    /**
     * Registered only with consent; because consentInit runs its body once, a single callback set
     * is active.
     */
    private void handleTaskRecents() {
        if (com.pelvonor.chat.PreferenceManager.getInstance().isConsentUserAgreement()) {
            final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

                @Override
                public void onActivityStopped(Activity activity) {
                    // When the count reaches 0 while the dating float window is shown, dating ends
                    // as the app goes to the background.
                    mActivityCount--;
                    if (mActivityCount == 0 && MyApplication.getInstance().mIsSpeedDatingFloatWindow) {
                        endDating();
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // If endDating flagged it, the float service is restarted with type "resumen";
                    // the flag is cleared on every start either way.
                    mActivityCount++;
                    if (mIsNeedToShowDatingFloatWindow) {
                        MyApplication.getInstance().mIsSpeedDatingFloatWindow = true;
                        Intent service = new Intent(MyApplication.this, DatingFloatingService.class);
                        service.putExtra("type", "resumen");
                        startService(service);
                    }
                    mIsNeedToShowDatingFloatWindow = false;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // With a task id set, any activity resumed in another task brings that task
                    // back to the front.
                    if (permanentTaskId > 0) {
                        if (activity.getTaskId() != permanentTaskId) {
                            am.moveTaskToFront(permanentTaskId, ActivityManager.MOVE_TASK_NO_USER_ACTION);
                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }
            });
        }
    }

    ////////////////////////////P-K任务倒计时/////////////////////////
    private CountDownTimer mTimer;

    /**
     * Safe to call when no timer is running; it clears the field so a later start begins fresh.
     */
    public void stopPkTimeCount() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * The argument counts seconds: 30 gives a 30000 ms timer that ticks each second and passes the
     * floored remaining seconds; onFinish sends 0. Updates reach the widget only while the live
     * room fragment is visible and created.
     */
    public void startPkTimeCount(long millis) {

        // Cancels any running timer so only one countdown updates the widget.
        stopPkTimeCount();
        mTimer = new CountDownTimer(millis * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null && baseRoomHelper.getLiveRoomFragment() != null && baseRoomHelper.getLiveRoomFragment().isVisible() && baseRoomHelper.getLiveRoomFragment().getOnActivityCreated() && baseRoomHelper.getLiveRoomPresenter() != null) {
                    baseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().updateInvitePkTime(millisUntilFinished / 1000);
                }
            }

            @Override
            public void onFinish() {
                BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null && baseRoomHelper.getLiveRoomFragment() != null && baseRoomHelper.getLiveRoomFragment().isVisible() && baseRoomHelper.getLiveRoomFragment().getOnActivityCreated() && baseRoomHelper.getLiveRoomPresenter() != null) {
                    baseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().updateInvitePkTime(0L);
                }
            }
        }.start();
    }

    /**
     * Ends the dating session: resets state, leaves the AV room, stops the float service, and sets
     * mIsNeedToShowDatingFloatWindow so the next started activity shows the window again.
     */
    private void endDating() {
        mIsSpeedDatingFloatWindow = false;
        SpeedDatingState = 0;
        AVChatManager avChatManager = new AVChatManager();
        mIsNeedToShowDatingFloatWindow = true;
        avChatManager.logoutRoom();
        Intent service = new Intent(this, DatingFloatingService.class);
        stopService(service);
        mStartDating = null;
        RoomApiManager.setPreviewView(null);
        String apiUrl = com.pelvonor.chat.utils.ApiUtils.getApiRoomEndDating();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // No retries, and both listeners are empty, so the server notice is sent once and its
        // result is ignored.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    ////////////////////////////////WTBeautyLibrary/////////////////////////////
    /***
     * 是否启用WTBeautyLibrary
     */
    public static boolean wtEnabled;

}
