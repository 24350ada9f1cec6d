/*
 * Persists the app's user profile, feature switches, server-supplied settings and per-user or
 * per-room markers in one private SharedPreferences file, through a process-wide singleton. init
 * must run once with a Context before getInstance, which otherwise throws; the constructor stores
 * the preferences object and a single Editor in static fields that every accessor shares. Each
 * setter writes one key and calls commit at once, so the write reaches disk synchronously on the
 * calling thread and the next getter sees it. Each getter reads one key with a fixed default,
 * which is what callers get before the first write and after clear. Some keys are built by
 * appending a caller-supplied id, type, date or room id to a constant prefix, giving one stored
 * entry per such value.
 */
package com.pelvonor.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Each key must be read with the same typed getter it was written with: SharedPreferences throws
 * ClassCastException when, for example, a value stored by putLong is read with getInt. The string
 * values of the key constants are what is saved on disk, so changing a value (not the constant's
 * name) makes entries saved earlier unreachable.
 */
public class PreferenceManager {

    /**
     * Name of the single private file that holds every key below, so clear() removes all of them
     * together.
     */
    private static final String PREFERENCE_NAME = "saveInfo";
    /**
     * Stays null until init runs; getInstance checks it to enforce that order.
     */
    private static PreferenceManager mPreferenceManager;
    /**
     * Static rather than per-instance, assigned once in the constructor; every getter reads
     * through it.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * One Editor reused by all setters. Every setter chains its put with commit in the same
     * expression, so no change is left pending for a later call to flush.
     */
    private static SharedPreferences.Editor editor;

    // 用户信息
    private static final String SHARED_KEY_USER_ID_ = "SHARED_KEY_USER_ID_";
    private static final String SHARED_KEY_USER_VIDEO_AUTHENTICATION_ = "SHARED_KEY_USER_VIDEO_AUTHENTICATION_";
    private static final String SHARED_KEY_USER_LEVEL = "SHARED_KEY_USER_LEVEL";
    private static final String SHARED_KEY_USER_TOKEN = "SHARED_KEY_USER_TOKEN";
    private static final String SHARED_KEY_USER_TLS_SIGN = "SHARED_KEY_USER_TLS_SIGN";
    private static final String SHARED_KEY_USER_GENDER = "SHARED_KEY_USER_GENDER";
    private static final String SHARED_KEY_USER_NICKNAME = "SHARED_KEY_USER_NICKNAME";
    private static final String SHARED_KEY_USER_AVATAR = "SHARED_KEY_USER_AVATAR";
    private static final String SHARED_KEY_SHOW_DATING = "SHARED_KEY_USER_SHOW_DATING";
    private static final String SHARED_KEY_SHOW_MASS = "SHARED_KEY_USER_SHOW_MASS";
    private static final String SHARED_KEY_USERAGREE_SHOWN = "SHARED_KEY_USERAGREE_SHOWN";

    /**
     * Guide time is stored as a long and the interval as an int; see setGiftDialogGuideTime and
     * setShowGiftDialogInterval for the matching getters.
     */
    private static final String SHARED_KEY_GIFT_GUIDE_TIME = "SHARED_KEY_USER_GIFT_GUIDE_TIME"; // 礼物引导时间
    private static final String SHARED_KEY_GIFT_GUIDE_INTERVAL_TIME = "SHARED_KEY_USER_GIFT_GUIDE_INTERVAL_TIME"; // 礼物引导间隔时间

    private static final String IS_AGREE_TO_PRIVATE_AGREEMENT = "IS_AGREE_TO_PRIVATE_AGREEMENT";// 是否同意隐私协议
    /**
     * Holds an int whose default is -1; isDisplayCutCount treats only the exact value 1 as true.
     */
    private static final String DISPLAY_CUT_COUNT = "display_cut_count";
    // 滚屏背景效果
    private static final String IS_LIVE_EFFECT = "IS_LIVE_EFFECT";

    /**
     * Used as a complete key on its own, without any suffix appended, despite the trailing
     * underscore.
     */
    private static final String IS_UPLOADING_LOG = "IS_UPLOADING_LOG_";// 是否允许上传日志

    // 是否同意用户协议
    private static final String IS_CONSENT_USER_AGREEMENT = "IS_CONSENT_USER_AGREEMENT";


    /**
     * The constants from here on are mostly prefixes or plain keys; the ones ending in an
     * underscore that are combined with an id are noted at their accessors.
     */
    private static final String _SPLASH_AD_ = "_SPLASH_AD_";
    private static final String _ONLINE_ = "_ONLINE_";
    private static final String _SETTING_VOIDE_NOTICE = "_SETTING_VOIDE_NOTICE";
    private static final String _SETTING_VIBRATION_NOTICE = "_SETTING_VIBRATION_NOTICE";
    private static final String _ANONYMOUS_SEND_ = "_ANONYMOUS_SEND_";
    private static final String _FIRST_INSTALL_ = "_FIRST_INSTALL_";
    private static final String _NOTICE_UNREAD_COUNT_ = "_notice_unread_count_";
    private static final String _recharge_pre_selected_ = "_recharge_pre_selected_";
    // 消息推送开关
    private static final String _chat_push_notice_ = "_chat_push_notice_";
    // 礼物文件信息
    private static final String _ROOM_GIFT_FILE_ = "_ROOM_GIFT_FILE_80027";
    private static final String _bag_new_tip_ = "_bag_new_tip_";

    private static final String _room_beauty_set_ = "_room_beauty_set_";
    private static final String _WHITE_DOMAIN_ = "_WHITE_DOMAIN_";
    private static final String _room_beauty_style_ = "_room_beauty_style_";

    // Staff 聊过得uid
    private static final String _STAFF_UID_ = "_STAFF_UID_";
    private static final String _end_talk_cdn_ = "_end_talk_cdn_";
    private static final String _GDT_UPLOAD_STAY_TIME = "_GDT_UPLOAD_STAY_TIME";
    // 登录时间的统计
    private static final String _LOGIN_TIME_ = "_LOGIN_TIME_";

    private static final String _comment_permission = "_comment_permission"; //评论权限

    private static final String _slot_machine_sound_ = "_slot_machine_sound_"; // 老虎机音效
    private static final String _limo_sound_ = "_limo_sound_"; // 座驾动画
    private static final String _award_sound_ = "_award_sound_"; // 奖池特殊奖励

    // 聊天gif开关
    private static final String _chat_gif_on_ = "_chat_gif_on_";

    private static final String SHARED_KEY_SHARETRACE_CODE = "SHARED_KEY_SHARETRACE_CODE";
    private static final String SHARED_KEY_LAST_PAY_TYPE = "SHARED_KEY_LAST_PAY_TYPE";
    // 设置微信号
    private static final String SHARED_KEY_USER_WECHAT = "SHARED_KEY_USER_WECHAT";

    // 连送提示语
    private static final String _lian_song_ti_shi_yu_ = "_lian_song_ti_shi_yu_";

    private static final String SHARED_KEY_DYNAMIC_DASHAN = "SHARED_KEY_DYNAMIC_DASHAN_TIP";

    private static final String ROOM_WATCH_OUT_TIME_ = "ROOM_WATCH_OUT_TIME_";

    private static final String ROOM_WATCH_OUT_SELECT_ = "ROOM_WATCH_OUT_SELECT_";

    private static final String _MSG_TOP_NOTIFY_VISIBILITY = "_MSG_TOP_NOTIFY_VISIBILITY";
    private static final String _MSG_TOP_NOTIFY = "_MSG_TOP_NOTIFY";
    private static final String SHARED_KEY_OPEN_LUCKY_BAG_TITLE = "SHARED_KEY_OPEN_LUCKY_BAG_TITLE";
    private static final String SHARED_KEY_OPEN_LUCKY_BAG_INDEX = "SHARED_KEY_OPEN_LUCKY_BAG_INDEX";
    private static final String SHARED_KEY_ANN_CLOSED = "SHARED_KEY_ANN_CLOSED";

    // 收藏的动态最新
    private static final String SHARED_KEY_FAV_DYNAMIC_LATEST_ID = "SHARED_KEY_FAV_DYNAMIC_LATEST_ID";

    // 青春模式
    private static final String VIP_MODEL_SHOW_TIME_ = "VIP_MODEL_SHOW_TIME_"; // VIP弹窗记录时间
    /**
     * The stored key text differs from the constant's name; existing data lives under the text
     * shown, so that is what must be kept. The uid is appended per user.
     */
    private static final String ADOLESCENT_MODEL_SHOW_TIME_ = "ADOLESCENT_MODEL_SHOW_"; // 青春模式弹窗记录时间
    /**
     * As with the previous key, the saved text is the string value, not the constant name; the uid
     * is appended so each user has a separate flag.
     */
    private static final String IS_QUIT_ADOLESCENT_MODEL_ = "IS_QUIT_ADOLSCENT_MODEL_"; // 是否退出过青春模式
    private static final String ADOLESCENT_MODEL_PASSWORD_ = "ADOLESCENT_MODEL_PASSWORD_"; // 青春模式密码
    private static final String MR_BEAN_BUY_SELECT = "mr_bean_buy_select"; // 购买魔豆的选择

    private static final String _ZEGO_DATA_ENABLE_ = "_zego_data_enable_"; // 即构的上报sdk配置
    private static final String _ZEGO_DATA_DOMAIN_ = "_zego_data_domain_"; // 即构的上报域名
    private static final String _ZEGO_DATA_ENABLE_PREFIX_ = "_zego_data_enable_prefix_"; // 即构过滤开关

    private static final String _LATITUDE_ = "_latitude_";
    private static final String _LONGITUDE_ = "_longitude_";
    /**
     * Combined with an int state by the locate-permit accessors, so state 2 becomes the key
     * "need_locate_permit2".
     */
    private static final String _NEED_LOCATE_PERMIT_ = "need_locate_permit";

    private static final String _SHOW_GIRL_INCOME_ = "_show_girl_income_";
    private static final String _SHOW_DATING_PRICE_ = "_show_dating_price_";
    private static final String _FIRST_MENU_ = "_first_menu_";
    private static final String _BURIED_POINT_UUID_ = "_buried_point_uuid_";
    private static final String _SHOW_CAPTCHA_PHONE_ = "_SHOW_CAPTCHA_PHONE_";
    private static final String _SHOW_CAPTCHA_QQ_ = "_SHOW_CAPTCHA_QQ_";
    private static final String _SHOW_CAPTCHA_WX_ = "_SHOW_CAPTCHA_WX_";
    private static final String _chat_list_message_error_ = "_chat_list_message_error_";
    private static final String _FILE_DOMAIN_ = "_FILE_DOMAIN_";
    private static final String _DOMAIN_ = "_DOMAIN_";
    private static final String _CHAT_FORBID_ = "_CHAT_FORBID_";
    private static final String _INDEX_DATING_ = "_INDEX_DATING_";
    // 房间进入的封面
    private static final String _room_enter_cover_ = "_room_enter_cover_";
    // 约聊时间展示
    private static final String _DATING_TIME_DISPLAY_ = "_dating_time_display_";
    // 约聊下次时间
    private static final String _DATING_NEXT_TIME_ = "_dating_next_time_";
    private static final String _FANS_CLUB_PICK_ = "_fans_club_pick_";
    private static final String _GRADE_CHAT_VIDEO_ = "_grade_chat_video_";
    // 图片付费提示
    private static final String _PHOTO_PROMPT_PAY_ = "_PHOTO_PROMPT_PAY_";
    // 视频提示付费
    private static final String _VIDEO_PROMPT_PAY_ = "_VIDEO_PROMPT_PAY_";
    // p2p提示
    private static final String _P2P_TIP_ = "_P2P_TIP_";
    private static final String _P2P_TIP_ID_ = "_P2P_TIP_ID_";
    // 是否需要查询音视频通话信息
    private static final String _fake_avchat_require_ = "_fake_avchat_require_";
    // 启动次数
    private static final String _LAUNCHER_COUNT_ = "_launcher_count_";
    // 首次启动时间
    private static final String _FIRST_LAUNCHER_TIME_ = "_first_launcher_time_";


    /**
     * Private so instances come only from init. It overwrites the static preferences and editor
     * fields, which is why init guards against running it twice.
     */
    private PreferenceManager(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * Synchronized with getInstance so two threads calling at once create only one instance. Later
     * calls with a different Context are ignored once the instance exists.
     */
    public static synchronized void init(Context cxt) {
        if (mPreferenceManager == null)
            mPreferenceManager = new PreferenceManager(cxt);
    }

    /**
     * Fails fast with a RuntimeException instead of returning null when init has not run, so a
     * missing init shows up at the first access.
     */
    public static synchronized PreferenceManager getInstance() {
        if (mPreferenceManager == null)
            throw new RuntimeException("please init first!");
        return mPreferenceManager;
    }

    /**
     * Removes every key in the file, including agreement flags and per-uid entries; afterwards
     * each getter returns its default, for example getUserId gives 0 and getOnline gives true.
     */
    public void clear() {
        editor.clear().commit();
    }

    /**
     * Overwrites the single stored id; there is one user profile slot, not one per account.
     */
    public void setUserId(int user_id) {
        editor.putInt(SHARED_KEY_USER_ID_, user_id).commit();
    }

    /**
     * Returns 0 when no id has been stored, which callers can use to detect a missing login.
     */
    public int getUserId() {
        return mSharedPreferences.getInt(SHARED_KEY_USER_ID_, 0);
    }

    public void setUserVideoAuthentication(int status) {
        editor.putInt(SHARED_KEY_USER_VIDEO_AUTHENTICATION_, status).commit();
    }

    /**
     * Returns 0 until a status is stored.
     */
    public int getUserVideoAuthentication() {
        return mSharedPreferences.getInt(SHARED_KEY_USER_VIDEO_AUTHENTICATION_, 0);
    }

    public void setUserLevel(int level) {
        editor.putInt(SHARED_KEY_USER_LEVEL, level).commit();
    }

    /**
     * Defaults to -1 rather than 0, so an unset level can be told apart from a stored level 0.
     */
    public int getUserLevel() {
        return mSharedPreferences.getInt(SHARED_KEY_USER_LEVEL, -1);
    }

    public void setUserToken(String user_token) {
        editor.putString(SHARED_KEY_USER_TOKEN, user_token).commit();
    }

    /**
     * Returns an empty string, never null, when no token is stored; TextUtils.isEmpty covers both
     * cases.
     */
    public String getUserToken() {
        return mSharedPreferences.getString(SHARED_KEY_USER_TOKEN, "");
    }

    public void setUserTlsSign(String user_natsign) {
        editor.putString(SHARED_KEY_USER_TLS_SIGN, user_natsign).commit();
    }

    /**
     * Same empty-string default as the token.
     */
    public String getUserTlsSign() {
        return mSharedPreferences.getString(SHARED_KEY_USER_TLS_SIGN, "");
    }

    public void setUserGender(int user_gid) {
        editor.putInt(SHARED_KEY_USER_GENDER, user_gid).commit();
    }

    public int getUserGender() {
        // Returns 0 until a gender value is stored.
        return mSharedPreferences.getInt(SHARED_KEY_USER_GENDER, 0);
    }

    public void setUserNickName(String user_nickname) {
        editor.putString(SHARED_KEY_USER_NICKNAME, user_nickname).commit();
    }

    public String getUserNickName() {
        return mSharedPreferences.getString(SHARED_KEY_USER_NICKNAME, "");
    }

    public void setUserAvatar(String user_avato) {
        editor.putString(SHARED_KEY_USER_AVATAR, user_avato).commit();
    }

    public String getUserAvatar() {
        return mSharedPreferences.getString(SHARED_KEY_USER_AVATAR, "");
    }

    public void setOnline(boolean online) {
        editor.putBoolean(_ONLINE_, online).commit();
    }

    public boolean getOnline() {
        // Defaults to true, so a fresh install or a cleared file reports online until
        // setOnline(false) is called.
        return mSharedPreferences.getBoolean(_ONLINE_, true);
    }

    public void setFirstInstall(boolean installed) {
        editor.putBoolean(_FIRST_INSTALL_, installed).commit();
    }

    public boolean getFirstInstall() {
        // Reads true until something calls setFirstInstall(false), so the flag marks a first run
        // by default.
        return mSharedPreferences.getBoolean(_FIRST_INSTALL_, true);
    }

    /**
     * The key is the prefix followed by the decimal type and id with no separator: type 1 and id
     * 23 give "_MSG_TOP_NOTIFY_VISIBILITY123".
     */
    public void setMsgTopNotifyVisibility(int type, int id, boolean visibility) {
        editor.putBoolean(_MSG_TOP_NOTIFY_VISIBILITY + type + id, visibility).commit();
    }

    public boolean getMsgTopNotifyVisibility(int type, int id) {
        // Defaults to true, so a notification is visible until explicitly hidden for that type and
        // id.
        return mSharedPreferences.getBoolean(_MSG_TOP_NOTIFY_VISIBILITY + type + id, true);
    }

    /**
     * One id is kept per type, keyed by prefix plus type; a new id for the same type replaces the
     * old one.
     */
    public void setMsgTopNotifyId(int type, int id) {
        editor.putInt(_MSG_TOP_NOTIFY + type, id).commit();
    }

    public int getMsgTopNotifyId(int type) {
        return mSharedPreferences.getInt(_MSG_TOP_NOTIFY + type, 0);
    }

    /**
     * Writes the same key that getSettingVoiceNotice reads, despite the different spelling of the
     * two method names.
     */
    public void setSettingVoideNotice(boolean voice) {
        editor.putBoolean(_SETTING_VOIDE_NOTICE, voice).commit();
    }

    public boolean getSettingVoiceNotice() {
        // Defaults to false, so sound notifications are off until enabled.
        return mSharedPreferences.getBoolean(_SETTING_VOIDE_NOTICE, false);
    }

    public void setSettingVibrationNotice(boolean voice) {
        editor.putBoolean(_SETTING_VIBRATION_NOTICE, voice).commit();
    }

    public boolean getSettingVibrationNotice() {
        // Vibration notifications also default to off.
        return mSharedPreferences.getBoolean(_SETTING_VIBRATION_NOTICE, false);
    }

    public void setAnonymous(boolean anonymous) {
        editor.putBoolean(_ANONYMOUS_SEND_, anonymous).commit();
    }

    public boolean getAnonymous() {
        // Anonymous sending defaults to on.
        return mSharedPreferences.getBoolean(_ANONYMOUS_SEND_, true);
    }

    public void setPhotoPromptPay(boolean payMoney) {
        editor.putBoolean(_PHOTO_PROMPT_PAY_, payMoney).commit();
    }

    public boolean getPhotoPromptPay() {
        // Both payment prompt flags default to false.
        return mSharedPreferences.getBoolean(_PHOTO_PROMPT_PAY_, false);
    }

    public void setVideoPromptPay(boolean payMoney) {
        editor.putBoolean(_VIDEO_PROMPT_PAY_, payMoney).commit();
    }

    public boolean getVideoPromptPay() {
        return mSharedPreferences.getBoolean(_VIDEO_PROMPT_PAY_, false);
    }

    /**
     * Stored per uid as a free string; the prefix plus uid forms the key.
     */
    public void setP2PTip(String uid, String show) {
        editor.putString(_P2P_TIP_ + uid, show).commit();
    }

    public String getP2PTip(String uid) {
        // Returns the string "VISIBLE" when nothing is stored for this uid, so the tip shows by
        // default.
        return mSharedPreferences.getString(_P2P_TIP_ + uid, "VISIBLE");
    }

    public void setP2PTipId(String uid, int id) {
        editor.putInt(_P2P_TIP_ID_ + uid, id).commit();
    }

    public int getP2PTipId(String uid) {
        // 0 when no tip id has been stored for this uid.
        return mSharedPreferences.getInt(_P2P_TIP_ID_ + uid, 0);
    }

    public void setNeedQueryAvchatInfo(boolean require) {
        editor.putBoolean(_fake_avchat_require_, require).commit();
    }

    public boolean getNeedQueryAvchatInfo() {
        // Defaults to true, so the query is needed until a caller stores false.
        return mSharedPreferences.getBoolean(_fake_avchat_require_, true);
    }

    // 美颜的风格
    public void setRoomBeautyStyle(int style) {
        // Stored as an int; getRoomBeautyStyle returns 1 when none is stored.
        editor.putInt(_room_beauty_style_, style).commit();
    }

    public int getRoomBeautyStyle() {
        return mSharedPreferences.getInt(_room_beauty_style_, 1);
    }

    public void setRoomBeautySet(Set<String> values) {
        // putStringSet takes a set of strings; passing null removes the entry, which makes the
        // getter fall back to an empty set.
        editor.putStringSet(_room_beauty_set_, values).commit();
    }

    public Set<String> getRoomBeautySet() {
        // Wraps the stored set in a new HashSet, so the caller gets its own mutable set and
        // changes to it do not touch the set held by SharedPreferences. The default is an empty
        // set.
        return new HashSet<String>(mSharedPreferences.getStringSet(_room_beauty_set_, new HashSet<String>()));
    }

    // 充值记住上次选择
    public void setRechargePreSelected(int index) {
        // Saves the chosen index so the recharge screen can restore it; the getter returns -1 when
        // nothing was chosen.
        editor.putInt(_recharge_pre_selected_, index).commit();
    }

    public int getRechargePreSelect() {
        return mSharedPreferences.getInt(_recharge_pre_selected_, -1);
    }

    // 背包的提示
    public void setBagNewTip(String values) {
        // Stored as a single string; empty string when unset.
        editor.putString(_bag_new_tip_, values).commit();
    }

    public String getBagNewTip() {
        return mSharedPreferences.getString(_bag_new_tip_, "");
    }

    public void setGiftFileInfo(String file) {
        // Stored under a fixed key; to start from an empty value, the key text itself must differ.
        editor.putString(_ROOM_GIFT_FILE_, file).commit();
    }

    public String getGiftFileInfo() {
        return mSharedPreferences.getString(_ROOM_GIFT_FILE_, "");
    }

    public void setDatingNextTime(int endtime) {
        // Stored as an int; getDatingNextTime falls back to 10 when unset.
        editor.putInt(_DATING_NEXT_TIME_, endtime).commit();
    }

    public int getDatingNextTime() {
        return mSharedPreferences.getInt(_DATING_NEXT_TIME_, 10);
    }

    public void setDatingTimeDisplay(int display) {
        editor.putInt(_DATING_TIME_DISPLAY_, display).commit();
    }

    public int getDatingTimeDisplay() {
        // Defaults to 1 when no display value is stored.
        return mSharedPreferences.getInt(_DATING_TIME_DISPLAY_, 1);
    }

    public void setFirstMenu(String menu) {
        editor.putString(_FIRST_MENU_, menu).commit();
    }

    public String getFirstMenu() {
        // These string getters default to "0" rather than an empty string, so callers parsing them
        // as numbers get 0.
        return mSharedPreferences.getString(_FIRST_MENU_, "0");
    }

    public void setShowDatingPrice(String priceInfo) {
        editor.putString(_SHOW_DATING_PRICE_, priceInfo).commit();
    }

    public String getShowDatingPrice() {
        return mSharedPreferences.getString(_SHOW_DATING_PRICE_, "0");
    }

    public void setShowGirlIncome(String incomeTime) {
        editor.putString(_SHOW_GIRL_INCOME_, incomeTime).commit();
    }

    public String getShowGirlIncome() {
        // Also defaults to the string "0".
        return mSharedPreferences.getString(_SHOW_GIRL_INCOME_, "0");
    }

    public void setBuriedPointUuid(String uuid) {
        editor.putString(_BURIED_POINT_UUID_, uuid).commit();
    }

    public String getBuriedPointUuid() {
        // Empty until a uuid is stored.
        return mSharedPreferences.getString(_BURIED_POINT_UUID_, "");
    }

    // 定位权限开关
    public void setNeedLocatePermit(int state, int allow) {
        // Any allow value other than 1 is stored as false; state 3 with allow 1 writes true under
        // "need_locate_permit3".
        editor.putBoolean(_NEED_LOCATE_PERMIT_ + state, allow == 1).commit();
    }

    public boolean getNeedLocatePermit(int state) {
        // Defaults to true, so permission is treated as needed for a state that was never written.
        return mSharedPreferences.getBoolean(_NEED_LOCATE_PERMIT_ + state, true);
    }

    // 房间封面
    public void setRoomEnterCover(String coverUrl) {
        editor.putString(_room_enter_cover_, coverUrl).commit();
    }

    public String getRoomEnterCover() {
        // Empty string when no cover has been saved.
        return mSharedPreferences.getString(_room_enter_cover_, "");
    }

    /**
     * One counter per date string; the date format is chosen by the caller and must match exactly
     * between set and get.
     */
    public void setLauncherCount(String date, int count) {
        editor.putInt(_LAUNCHER_COUNT_ + date, count).commit();
    }

    public int getLauncherCount(String date) {
        // Returns 0 for a date with no stored count, so the first launch of a day reads 0.
        return mSharedPreferences.getInt(_LAUNCHER_COUNT_ + date, 0);
    }

    public void setFirstLauncherTime(String date, long time) {
        editor.putLong(_FIRST_LAUNCHER_TIME_ + date, time).commit();
    }

    public long getFirstLauncherTime(String date) {
        // Returns 0 when no first-launch time exists for that date.
        return mSharedPreferences.getLong(_FIRST_LAUNCHER_TIME_ + date, 0);
    }

    public void setShowCaptchaPhone(String num) {
        editor.putString(_SHOW_CAPTCHA_PHONE_, num).commit();
    }

    public String getShowCaptchaPhone() {
        // The three captcha switches are strings that default to "1".
        return mSharedPreferences.getString(_SHOW_CAPTCHA_PHONE_, "1");
    }

    public void setShowCaptchaQq(String show) {
        editor.putString(_SHOW_CAPTCHA_QQ_, show).commit();
    }

    public String getShowCaptchaQq() {
        return mSharedPreferences.getString(_SHOW_CAPTCHA_QQ_, "1");
    }

    public void setShowCaptchaWx(String show) {
        editor.putString(_SHOW_CAPTCHA_WX_, show).commit();
    }

    public String getShowCaptchaWx() {
        return mSharedPreferences.getString(_SHOW_CAPTCHA_WX_, "1");
    }

    public void setFileDomain(String fileDomain) {
        editor.putString(_FILE_DOMAIN_, fileDomain).commit();
    }

    public String getFileDomain() {
        // Both domain getters return an empty string until a domain is stored.
        return mSharedPreferences.getString(_FILE_DOMAIN_, "");
    }

    public void setDomain(String domain) {
        editor.putString(_DOMAIN_, domain).commit();
    }

    public String getDomain() {
        return mSharedPreferences.getString(_DOMAIN_, "");
    }

    public void setChatForbid(int disable) {
        // Stored as an int; 0 when unset.
        editor.putInt(_CHAT_FORBID_, disable).commit();
    }

    public int getChatForbid() {
        return mSharedPreferences.getInt(_CHAT_FORBID_, 0);
    }

    public void setWhiteDomain(Set<String> domains) {
        // Stored as a string set under one key, replacing any earlier set.
        editor.putStringSet(_WHITE_DOMAIN_, domains).commit();
    }

    public Set<String> getWhiteDomain() {
        // Returns the set from getStringSet without wrapping it; when nothing is stored the result
        // is a new empty HashSet.
        return mSharedPreferences.getStringSet(_WHITE_DOMAIN_, new HashSet<String>());
    }

    public void setIndexDating(String uid) {
        editor.putString(_INDEX_DATING_, uid).commit();
    }

    public String getIndexDating() {
        // Empty string when no uid has been stored.
        return mSharedPreferences.getString(_INDEX_DATING_, "");
    }

    public void setChatListMessageError(int uid, boolean error) {
        // Keyed per int uid: uid 42 gives "_chat_list_message_error_42".
        editor.putBoolean(_chat_list_message_error_ + uid, error).commit();
    }

    public boolean getChatListMessageError(int uid) {
        // Defaults to false, so no error is reported for a uid that was never marked.
        return mSharedPreferences.getBoolean(_chat_list_message_error_ + uid, false);
    }

    public void setSplashAd(String splashAd) {
        editor.putString(_SPLASH_AD_, splashAd).commit();
    }

    public String getSplashAd() {
        // Empty until a splash value is stored.
        return mSharedPreferences.getString(_SPLASH_AD_, "");
    }

    public void setNoticeUnreadCount(int count) {
        editor.putInt(_NOTICE_UNREAD_COUNT_, count).commit();
    }

    public int getNoticeUnreadCount() {
        // Returns 0 when no count is stored.
        return mSharedPreferences.getInt(_NOTICE_UNREAD_COUNT_, 0);
    }

    public void setStaffUid(String uid) {
        editor.putString(_STAFF_UID_, uid).commit();
    }

    public String getStaffUid() {
        // Holds one uid string; a new call replaces it.
        return mSharedPreferences.getString(_STAFF_UID_, "");
    }

    public void setEndTalkCdn(String uid) {
        editor.putString(_end_talk_cdn_, uid).commit();
    }

    public String getEndTalkCdn() {
        // Defaults to the string "0" when unset.
        return mSharedPreferences.getString(_end_talk_cdn_, "0");
    }

    public void setCommentPermission(int notice) {
        editor.putInt(_comment_permission, notice).commit();
    }

    public int getCommentPermission() {
        // Returns 0 until a permission value is stored.
        return mSharedPreferences.getInt(_comment_permission, 0);
    }

    //老虎机音效
    public void setSlotMachineSound(int notice) {
        editor.putInt(_slot_machine_sound_, notice).commit();
    }

    public int getSlotMachineSound() {
        // The slot machine, limo and award sound switches are ints that default to 1.
        return mSharedPreferences.getInt(_slot_machine_sound_, 1);
    }

    // 座驾动画
    public void setLimoSound(int notice) {
        editor.putInt(_limo_sound_, notice).commit();
    }

    public int getLimoSound() {
        return mSharedPreferences.getInt(_limo_sound_, 1);
    }

    // 奖池特殊奖励
    public void setAwardSound(int notice) {
        editor.putInt(_award_sound_, notice).commit();
    }

    public int getAwardSound() {
        return mSharedPreferences.getInt(_award_sound_, 1);
    }

    // chat推送消息开关
    public void setChatPushNotice(int notice) {
        editor.putInt(_chat_push_notice_, notice).commit();
    }

    public int getChatPushNotice() {
        // The chat push switch likewise defaults to 1.
        return mSharedPreferences.getInt(_chat_push_notice_, 1);
    }

    public void setZegoDataDomain(String domain) {
        editor.putString(_ZEGO_DATA_DOMAIN_, domain).commit();
    }

    public String getZegoDataDomain() {
        // The three _ZEGO_DATA_ values are strings and all default to empty.
        return mSharedPreferences.getString(_ZEGO_DATA_DOMAIN_, "");
    }

    public void setZegoDataEnable(String enable) {
        editor.putString(_ZEGO_DATA_ENABLE_, enable).commit();
    }

    public String getZegoDataEnable() {
        return mSharedPreferences.getString(_ZEGO_DATA_ENABLE_, "");
    }

    public void setZegoDataEnablePrefix(String enable) {
        editor.putString(_ZEGO_DATA_ENABLE_PREFIX_, enable).commit();
    }

    public String getZegoDataEnablePrefix() {
        return mSharedPreferences.getString(_ZEGO_DATA_ENABLE_PREFIX_, "");
    }

    public void setLatitude(String enable) {
        editor.putString(_LATITUDE_, enable).commit();
    }

    public String getLatitude() {
        // Coordinates are kept as strings; both default to "0" when no location has been stored.
        return mSharedPreferences.getString(_LATITUDE_, "0");
    }

    public void setLongitude(String enable) {
        editor.putString(_LONGITUDE_, enable).commit();
    }

    public String getLongitude() {
        return mSharedPreferences.getString(_LONGITUDE_, "0");
    }

    public void setFansClubPick(String fansPick) {
        editor.putString(_FANS_CLUB_PICK_, fansPick).commit();
    }

    public String getFansClubPick() {
        // Empty string when unset.
        return mSharedPreferences.getString(_FANS_CLUB_PICK_, "");
    }

    public void setGradeChatVideo(String chatsVideo) {
        editor.putString(_GRADE_CHAT_VIDEO_, chatsVideo).commit();
    }

    public String getGradeChatVideo() {
        // Defaults to the string "0".
        return mSharedPreferences.getString(_GRADE_CHAT_VIDEO_, "0");
    }

    // 上次上传时间
    public long getStayUploadTime() {
        // Returns 0 when setStayUploadTime has never run.
        return mSharedPreferences.getLong(_GDT_UPLOAD_STAY_TIME, 0L);
    }

    public void setStayUploadTime() {
        // Takes the current time in milliseconds and formats it below.
        long timestamp = System.currentTimeMillis();
        // SimpleDateFormat uses the device's default time zone, so the day written is the local
        // calendar day.
        String strDate = new SimpleDateFormat("yyyyMMdd").format(new Date(timestamp));
        // Stores the eight digits of year, month and day as a long, not milliseconds; later days
        // give larger numbers and two writes on the same day give equal values, so callers compare
        // days by comparing these numbers.
        editor.putLong(_GDT_UPLOAD_STAY_TIME, Long.valueOf(strDate)).commit();
    }

    public long getLoginTime() {
        // Returns 0 when no login day has been stored.
        return mSharedPreferences.getLong(_LOGIN_TIME_, 0L);
    }

    public void setLoginTime() {
        long timestamp = System.currentTimeMillis();
        // Same local-day formatting as setStayUploadTime.
        String strDate = new SimpleDateFormat("yyyyMMdd").format(new Date(timestamp));
        // Stored as the year-month-day number, so a caller can tell whether a login was already
        // recorded today by comparing it with today's value built the same way.
        editor.putLong(_LOGIN_TIME_, Long.valueOf(strDate)).commit();
    }

    public boolean getChatGifOn() {
        // GIF display in chat defaults to on.
        return mSharedPreferences.getBoolean(_chat_gif_on_, true);
    }

    public void setChatGifOn(boolean isOn) {
        editor.putBoolean(_chat_gif_on_, isOn).commit();
    }

    public void setShareTraceCode(String code) {
        editor.putString(SHARED_KEY_SHARETRACE_CODE, code).commit();
    }

    public String getShareTraceCode() {
        // Empty string when no code has been stored.
        return mSharedPreferences.getString(SHARED_KEY_SHARETRACE_CODE, "");
    }

    public void setUserWechat(String wechat) {
        editor.putString(SHARED_KEY_USER_WECHAT, wechat).commit();
    }

    public String getUserWechet() {
        // Reads the key written by setUserWechat; empty string when unset.
        return mSharedPreferences.getString(SHARED_KEY_USER_WECHAT, "");
    }

    public String getLastPayType() {
        return "";
    }

    public void setLastPayType(String type) {
    }

    public void setHasUploadPublicPicture(boolean hasUploadPublicPicture) {
        // The key is a literal here and in the getter; both must use the same text.
        editor.putBoolean("has_upload_public_picture", hasUploadPublicPicture).commit();
    }

    public boolean getHasUploadPublicPicture() {
        // Defaults to false until an upload is recorded.
        return mSharedPreferences.getBoolean("has_upload_public_picture", false);
    }

    public boolean getLianSongTiShiYu() {
        // Defaults to true.
        return mSharedPreferences.getBoolean(_lian_song_ti_shi_yu_, true);
    }

    public void setLianSongTiShiYu(boolean isOn) {
        editor.putBoolean(_lian_song_ti_shi_yu_, isOn).commit();
    }

    public void setShowDating(String show) {
        // TextUtils.isEmpty treats both null and "" as empty, so a missing value is stored as "1"
        // and the key never holds an empty string through this method.
        if (TextUtils.isEmpty(show)) {
            show = "1";
        }
        editor.putString(SHARED_KEY_SHOW_DATING, show).commit();
    }

    public String getShowDating() {
        // Defaults to "1", matching the value the setter substitutes for empty input.
        return mSharedPreferences.getString(SHARED_KEY_SHOW_DATING, "1");
    }

    public void setShowMass(String show) {
        // Same substitution of "1" for null or empty input as setShowDating.
        if (TextUtils.isEmpty(show)) {
            show = "1";
        }
        editor.putString(SHARED_KEY_SHOW_MASS, show).commit();
    }

    public String getShowMass() {
        // Defaults to "1".
        return mSharedPreferences.getString(SHARED_KEY_SHOW_MASS, "1");
    }

    public void setGiftDialogGuideTime(long guide_time) {
        editor.putLong(SHARED_KEY_GIFT_GUIDE_TIME, guide_time).commit();
    }

    public long getGiftDialogGuideTime() {
        // Returns 0 when no guide time has been stored.
        return mSharedPreferences.getLong(SHARED_KEY_GIFT_GUIDE_TIME, 0);
    }

    public void setShowGiftDialogInterval(int guide_interval_time) {
        editor.putInt(SHARED_KEY_GIFT_GUIDE_INTERVAL_TIME, guide_interval_time).commit();
    }

    public int getShowGiftDialogInterval() {
        // Returns -1 when no interval is stored, so an unset interval is distinct from 0.
        return mSharedPreferences.getInt(SHARED_KEY_GIFT_GUIDE_INTERVAL_TIME, -1);
    }

    public void setDynamicDaShanTip(boolean show) {
        editor.putBoolean(SHARED_KEY_DYNAMIC_DASHAN, show).commit();
    }

    public boolean getDynamicDaShanTip() {
        // Defaults to false.
        return mSharedPreferences.getBoolean(SHARED_KEY_DYNAMIC_DASHAN, false);
    }

    public void setUserAgreenDialogShown(boolean agree) {
        editor.putBoolean(SHARED_KEY_USERAGREE_SHOWN, agree).commit();
    }

    public boolean getUserAgreenDialogShown() {
        // Defaults to false, so the dialog counts as not shown until recorded.
        return mSharedPreferences.getBoolean(SHARED_KEY_USERAGREE_SHOWN, false);
    }

    //幸运礼物开礼物袋
    public void setLuckyBagOpenTitle(String title) {
        editor.putString(SHARED_KEY_OPEN_LUCKY_BAG_TITLE, title).commit();
    }

    public String getLuckyBagOpenTitle() {
        // Empty until a title is stored.
        return mSharedPreferences.getString(SHARED_KEY_OPEN_LUCKY_BAG_TITLE, "");
    }

    public void setLuckyBagOpenIndex(int index) {
        editor.putInt(SHARED_KEY_OPEN_LUCKY_BAG_INDEX, index).commit();
    }

    public int getLuckyBagOpenIndex() {
        // Returns 0 when no index is stored.
        return mSharedPreferences.getInt(SHARED_KEY_OPEN_LUCKY_BAG_INDEX, 0);
    }

    public void setAnnClosed(boolean isClosed) {
        editor.putBoolean(SHARED_KEY_ANN_CLOSED, isClosed).commit();
    }

    public boolean getAnnClosed() {
        // Defaults to false, so the announcement counts as open.
        return mSharedPreferences.getBoolean(SHARED_KEY_ANN_CLOSED, false);
    }

    public void setFavDynamicLatestId(int id) {
        editor.putInt(SHARED_KEY_FAV_DYNAMIC_LATEST_ID, id).commit();
    }

    public int getFavDynamicLatestId() {
        // Returns 0 when no id is stored.
        return mSharedPreferences.getInt(SHARED_KEY_FAV_DYNAMIC_LATEST_ID, 0);
    }

    public void setVipModelShowTime(String uid) {
        // Records the current time in milliseconds for this uid; the getter returns 0 for a uid
        // never recorded, so elapsed time is now minus the stored value.
        editor.putLong(VIP_MODEL_SHOW_TIME_ + uid, System.currentTimeMillis()).commit();
    }

    public long getVipModelShowTime(String uid) {
        return mSharedPreferences.getLong(VIP_MODEL_SHOW_TIME_ + uid, 0L);
    }

    public void setAdolescentModelShowTime(String uid) {
        // Same per-uid timestamp scheme as setVipModelShowTime, under its own prefix.
        editor.putLong(ADOLESCENT_MODEL_SHOW_TIME_ + uid, System.currentTimeMillis()).commit();
    }

    public long getAdolescentModelShowTime(String uid) {
        return mSharedPreferences.getLong(ADOLESCENT_MODEL_SHOW_TIME_ + uid, 0L);
    }

    public void setIsQuitAdolescentModel(String uid, boolean is) {
        // Stored separately for each uid.
        editor.putBoolean(IS_QUIT_ADOLESCENT_MODEL_ + uid, is).commit();
    }

    public Boolean getIsQuitAdolescentModel(String uid) {
        // Returns a boxed Boolean that defaults to true when no value exists for the uid.
        return mSharedPreferences.getBoolean(IS_QUIT_ADOLESCENT_MODEL_ + uid, true);
    }

    public void setAdolescentModelPassword(String uid, String password) {
        // Stored per uid as given; the getter returns an empty string when none was set.
        editor.putString(ADOLESCENT_MODEL_PASSWORD_ + uid, password).commit();
    }

    public String getAdolescentModelPassword(String uid) {
        return mSharedPreferences.getString(ADOLESCENT_MODEL_PASSWORD_ + uid, "");
    }

    public void setDisplayCutCount(int show) {
        // Any int may be stored; only 1 makes isDisplayCutCount return true.
        editor.putInt(DISPLAY_CUT_COUNT, show).commit();
    }

    public int getDisplayCutCount() {
        // Returns -1 when unset.
        return mSharedPreferences.getInt(DISPLAY_CUT_COUNT, -1);
    }

    public boolean isDisplayCutCount() {
        // Compares against 1, so both the default -1 and a stored 0 give false.
        return mSharedPreferences.getInt(DISPLAY_CUT_COUNT, -1) == 1;
    }

    /**
     * 是否同意隐私协议
     */
    public boolean isAgreeToPrivateAgreement() {
        // Defaults to false, so agreement must be stored explicitly.
        return mSharedPreferences.getBoolean(IS_AGREE_TO_PRIVATE_AGREEMENT, false);
    }

    public void setAgreeToPrivateAgreement(boolean show) {
        editor.putBoolean(IS_AGREE_TO_PRIVATE_AGREEMENT, show).commit();
    }

    /**
     * 是否显示滚屏背景效果
     */
    public boolean isLiveEffEct() {
        // Defaults to true.
        return mSharedPreferences.getBoolean(IS_LIVE_EFFECT, true);
    }

    public void setLiveEffEct(boolean show) {
        editor.putBoolean(IS_LIVE_EFFECT, show).commit();
    }


    /**
     * 是否允许上传日志
     */
    public boolean isUploadingLog() {
        // Defaults to true, so uploading is allowed until switched off.
        return mSharedPreferences.getBoolean(IS_UPLOADING_LOG, true);
    }

    public void setUploadingLog(boolean isUploadingLog) {
        editor.putBoolean(IS_UPLOADING_LOG, isUploadingLog).commit();
    }

    /**
     * 是否同意用户协议
     */
    public void setConsentUserAgreement(boolean isShowAd) {
        // Stores the consent flag; the parameter value is written unchanged.
        editor.putBoolean(IS_CONSENT_USER_AGREEMENT, isShowAd).commit();
    }

    public boolean isConsentUserAgreement() {
        // Defaults to false until consent is stored.
        return mSharedPreferences.getBoolean(IS_CONSENT_USER_AGREEMENT, false);
    }

    /**
     * 购买魔豆的选择
     */
    public void setMrBeanBuySelect(int isSelect) {
        editor.putInt(MR_BEAN_BUY_SELECT, isSelect).commit();
    }

    public int getMrBeanBuySelect() {
        // Defaults to 1 when no choice is stored.
        return mSharedPreferences.getInt(MR_BEAN_BUY_SELECT, 1);
    }

    public void setRoomWatchOutShowTime(String roomId) {
        // Records the current time in milliseconds per room id; the getter returns 0 for a room
        // never recorded.
        editor.putLong(ROOM_WATCH_OUT_TIME_ + roomId, System.currentTimeMillis()).commit();
    }

    public long getRoomWatchOutShowTime(String roomId) {
        return mSharedPreferences.getLong(ROOM_WATCH_OUT_TIME_ + roomId, 0L);
    }

    public void setRoomWatchOutSelect(String roomId, int select) {
        // The int is widened to long and stored with putLong, so the key must be read with getLong
        // as the getter does, not with getInt.
        editor.putLong(ROOM_WATCH_OUT_SELECT_ + roomId, select).commit();
    }

    public long getRoomWatchOutSelect(String roomId) {
        // Returns a long; 0 when nothing is stored for the room.
        return mSharedPreferences.getLong(ROOM_WATCH_OUT_SELECT_ + roomId, 0L);
    }
}
