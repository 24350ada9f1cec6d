/*
 * Builds the request URLs for the chat backend. Each endpoint method joins a host, a path and a
 * query string of shared client parameters, logs the result and returns it. Hosts come from
 * getHost, getDomain or a fixed address, and getHost prefers addresses that HttpDns has resolved,
 * which may start a new resolution as a side effect. Logged-in URLs carry user id, token, a
 * millisecond timestamp and a signature over them, while before-login URLs carry only client,
 * device and coordinate fields. SMID, the coordinates and the online flag are static state shared
 * by every call.
 */
package com.pelvonor.chat.utils;

import android.os.Build;
import android.text.TextUtils;

import cn.shuzilm.core.DUListener;
import cn.shuzilm.core.Main;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.common.http.HttpDns;
import com.pelvonor.common.log.Log;

/**
 * Every member is static and each URL is rebuilt from the current preferences and clock on every
 * call, so two calls a millisecond apart differ in _mtime and _sign. Building a URL can also have
 * side effects: a DNS refresh through getOnlineApiHost, and a Main.getQueryID query while SMID is
 * still empty.
 */
public class ApiUtils {

    private static final String TAG = ApiUtils.class.getSimpleName();

    /**
     * getSign is the only reader of this value; it sits between the timestamp and the token in the
     * signed string.
     */
    private static final String KEY = "YOUR_SIGN_KEY";
    /**
     * Sent as the p parameter in both parameter templates.
     */
    private static final String PLATFORM = "android";
    /**
     * Used as the first character when the common parameters follow a URL that already has a query
     * string.
     */
    private static final String CONNECTOR = "&";
    /**
     * Has twelve %s placeholders that getApiCommon fills by position. Adding or reordering a key
     * means changing that argument list in step, or String.format shifts values under the wrong
     * keys; a placeholder without an argument throws MissingFormatArgumentException.
     */
    private static final String COMMON_PARAMS = "p=%s&v=%s&c=%s&vs=%s&n=%s&_uid=%s&token=%s&_mtime=%s&_sign=%s&sm_id=%s&x=%s&y=%s";
    private static final String QUESTION_MARK = "?";
    /**
     * Starts with its own "?", so it can only follow a path that has no query yet. Its eight
     * placeholders are filled by getApiCommonBeforeLogin, without _uid, token, _mtime or _sign.
     */
    private static final String COMMON_PARAMS_BEFORE_LOGIN = "?p=%s&v=%s&c=%s&vs=%s&n=%s&sm_id=%s&x=%s&y=%s";

    /**
     * Cached id from Main.getQueryID. While it is empty, getSMID queries again on every call until
     * a non-empty id arrives, either as the return value or through the callback.
     */
    private static String SMID = "";

    /**
     * Read from the stored latitude once, when the class initialises. A later preference change
     * only reaches the URLs if some code assigns x again, and because the field is public, any
     * assignment changes the value sent by every later URL.
     */
    public static String x = PreferenceManager.getInstance().getLatitude();
    /**
     * Same rule for the longitude: it is read once at class load and sent as y until something
     * reassigns it.
     */
    public static String y = PreferenceManager.getInstance().getLongitude();

    /**
     * Defaults to true, which routes getHost to the resolved production host. setOnline(false)
     * switches every getHost-based URL to the fixed test host; URLs built from getDomain or the
     * fixed agreement host are not affected.
     */
    private static boolean online = true;

    public static boolean isOnline() {
        return online;
    }

    public static void setOnline(boolean online) {
        ApiUtils.online = online;
    }

    /**
     * Returns HttpDns.DOMAIN when it is non-empty and otherwise the domain stored in preferences.
     * The result can still be empty if neither source holds a value, which is what
     * checkOnlineApiHostAvailable reports.
     */
    public static String getDomain() {
        if (!TextUtils.isEmpty(HttpDns.DOMAIN)) {
            return HttpDns.DOMAIN;
        }
        return PreferenceManager.getInstance().getDomain();
    }

    /**
     * Applies the same fallback to the file domain: HttpDns.FILE_DOMAIN first, then the stored
     * value. getAssetHost starts from this result.
     */
    public static String getFileDomain() {
        if (!TextUtils.isEmpty(HttpDns.FILE_DOMAIN)) {
            return HttpDns.FILE_DOMAIN;
        }
        return PreferenceManager.getInstance().getFileDomain();
    }

    /**
     * Chooses between the DNS-based production host and the fixed test host. Every getHost-based
     * builder runs the getOnlineApiHost checks, so building any such URL may also start a refresh
     * through HttpDns.
     */
    public static String getHost() {
        return isOnline() ? getOnlineApiHost() : "http://apitest.chat-api.example/";
    }

    /**
     * Runs the same host selection as getOnlineApiHost but returns only whether the result is
     * non-empty, so a caller can test for a usable host before building URLs. It triggers the same
     * getDefaultDomain or getApiIp side effects. Because the selection logic is duplicated, a
     * change to one copy has to be repeated in the other.
     */
    public static boolean checkOnlineApiHostAvailable() {
        String onlineHost = getDomain();
        // When system DNS is used, the getDomain value is kept as it is. If it is empty,
        // getDefaultDomain is asked for one, but this call still works with and reports the empty
        // value.
        if (HttpDns.isSystemDns) {
            if (TextUtils.isEmpty(onlineHost)) {
                HttpDns.getInstance().getDefaultDomain();
            }
        } else if (!TextUtils.isEmpty(HttpDns.mApiAddrMap.get(HttpDns.TRUE_API_DOMAINS[0]))) {
            // If HttpDns has an address for the first true API domain, that name is used over
            // HTTPS in place of the stored domain, with a trailing "/".
            onlineHost = "https://" + HttpDns.TRUE_API_DOMAINS[0] + "/";
        } else {
            // The second true domain is tried only when the first has no address; if it has none
            // either, the getDomain value survives.
            if (!TextUtils.isEmpty(HttpDns.mApiAddrMap.get(HttpDns.TRUE_API_DOMAINS[1]))) {
                onlineHost = "https://" + HttpDns.TRUE_API_DOMAINS[1] + "/";
            }

            // Re-resolves when the last API resolution is at least 60000 ms old. For example,
            // apiTime 10000 with the clock at 70000 gives 10000 <= 10000, so getApiIp(0) runs.
            // This refresh only happens on the branch where the first domain is unresolved.
            if (HttpDns.apiTime <= System.currentTimeMillis() - 60 * 1000) {
                HttpDns.getInstance().getApiIp(0);
            }
        }

        boolean available = !TextUtils.isEmpty(onlineHost);
        Log.d(TAG, "checkOnlineApiHostAvailable: available: " + available + " onlineHost: " + onlineHost);
        return available;
    }

    private static String getOnlineApiHost() {
        String onlineHost = getDomain();
        if (HttpDns.isSystemDns) {
            if (TextUtils.isEmpty(onlineHost)) {
                // Asks for a default domain when the stored one is empty, but the value returned
                // by this call stays empty.
                HttpDns.getInstance().getDefaultDomain();
            }
        } else if (!TextUtils.isEmpty(HttpDns.mApiAddrMap.get(HttpDns.TRUE_API_DOMAINS[0]))) {
            onlineHost = "https://" + HttpDns.TRUE_API_DOMAINS[0] + "/";
        } else {
            if (!TextUtils.isEmpty(HttpDns.mApiAddrMap.get(HttpDns.TRUE_API_DOMAINS[1]))) {
                onlineHost = "https://" + HttpDns.TRUE_API_DOMAINS[1] + "/";
            }

            // Same 60-second staleness rule as in checkOnlineApiHostAvailable. The API address is
            // refreshed only while the first domain is unresolved.
            if (HttpDns.apiTime <= System.currentTimeMillis() - 60 * 1000) {
                HttpDns.getInstance().getApiIp(0);
            }
        }
        Log.v(TAG, "getOnlineApiHost: " + onlineHost);
        return onlineHost;
    }

    public static String getAssetHost() {
        String fileDomain = getFileDomain();
        if (HttpDns.isSystemDns) {
            if (TextUtils.isEmpty(fileDomain)) {
                HttpDns.getInstance().getDefaultDomain();
            }
        } else if (!TextUtils.isEmpty(HttpDns.mAssetAddrMap.get(HttpDns.TRUE_ASSET_DOMAINS[0]))) {
            fileDomain = "http://" + HttpDns.TRUE_ASSET_DOMAINS[0] + "/";
        } else {
            if (!TextUtils.isEmpty(HttpDns.mAssetAddrMap.get(HttpDns.TRUE_ASSET_DOMAINS[1]))) {
                fileDomain = "http://" + HttpDns.TRUE_ASSET_DOMAINS[1] + "/";
            }

            // The asset address is re-resolved once assetTime is 60000 ms or more in the past, and
            // only while the first asset domain has no address.
            if (HttpDns.assetTime <= System.currentTimeMillis() - 60 * 1000) {
                HttpDns.getInstance().getAssetIp(0);
            }
        }
        Log.v(TAG, "getAssetHost: " + fileDomain);
        return fileDomain;
    }

    /**
     * Concatenates user id, timestamp, KEY and token with no separators and passes the string to
     * OtherUtils.md5_code. For example, uid 42, mtime "123" and token "t" sign "42123" + KEY +
     * "t". Endpoint parameters are never part of the signed string. The mtime must be the same
     * string that is sent as _mtime, which is why getApiCommon reads the clock once.
     */
    public static String getSign(String mtime) {
        return OtherUtils.md5_code(PreferenceManager.getInstance().getUserId() + mtime + KEY + PreferenceManager.getInstance().getUserToken());
    }

    /**
     * Same lookup as the two-argument form, with no listener to notify.
     */
    public static String getSMID(String uid) {
        return getSMID(uid, null);
    }

    /**
     * Returns the cached id when there is one, without calling Main.getQueryID and without ever
     * invoking the listener. Otherwise it queries with the channel name and uid. An id returned
     * directly is cached at once; one that arrives later through the callback overwrites SMID and
     * is forwarded to the listener. If the immediate result is empty, this call returns the empty
     * string.
     */
    public static String getSMID(String uid, DUListener.Stub listener) {
        if (TextUtils.isEmpty(SMID)) {
            // The callback may fire after this method has returned. It overwrites SMID with
            // whatever it receives, even an empty string, and only then calls the listener, if one
            // was given.
            String id = Main.getQueryID(MyApplication.CHANNEL_NAME, uid, new DUListener.Stub() {
                @Override
                public void handle(String s) {
                    SMID = s;
                    if (listener != null) {
                        listener.handle(s);
                    }
                }
            });
            // An empty immediate result leaves SMID as it was, so the next call queries again.
            if (!TextUtils.isEmpty(id)) {
                SMID = id;
            }
        }
        return SMID;
    }

    /**
     * Logged-in parameters beginning with "?", for paths that have no query string yet.
     */
    public static String getApiCommon() {
        return getApiCommon(true);
    }

    /**
     * For a regular build, returns the logged-in parameters beginning with "&". When MyApplication
     * reports isGeneralizeApk, it also appends device id, OAID, IMEI, Android id and device model.
     * An exception from that check is swallowed and treated as false. Either way the result starts
     * with "&", so it must follow a URL that already contains "?".
     */
    public static String getApiPayCommon() {
        boolean bz = false;
        try {
            bz = MyApplication.getInstance().isGeneralizeApk();
        } catch (Exception e) {
        }
        if (bz == false) {
            String url = ApiUtils.getApiCommonNoQuestionMark();
            return url;
        }
        String devid = MyApplication.getDeviceId_2();
        String oid = MyApplication.getInstance().getOaid();
        String imeiValue = MyApplication.getIMEI();
        String androidIdValue = MyApplication.getInstance().getAndroidId();
        String deviceType = android.os.Build.MODEL;
        // Spaces in the model become underscores, so "A B C" is sent as "A_B_C". The other
        // identifiers are appended without encoding, and a null one appears as the text "null".
        if (!TextUtils.isEmpty(deviceType)) {
            deviceType = deviceType.replace(" ", "_");
        }

        String url = getApiCommonNoQuestionMark() + "&_deviceid=" +
                devid + "&_oaid=" +
                oid + "&_imei=" +
                imeiValue + "&_androidid=" +
                androidIdValue + "&_rydevicetype=" + deviceType;

        return url;
    }

    /**
     * Logged-in parameters beginning with "&", for appending to a query string that already
     * exists.
     */
    public static String getApiCommonNoQuestionMark() {
        return getApiCommon(false);
    }

    /**
     * isFirstApi chooses "?" or "&" as the first character. The clock is read once, and that value
     * is used both as _mtime and inside getSign, so the two always agree. getSMID only uses the
     * uid until an id is cached; after that the cached value is sent whichever user is stored. No
     * value is URL-encoded.
     */
    private static String getApiCommon(boolean isFirstApi) {
        String params = "";
        String connector = isFirstApi ? QUESTION_MARK : CONNECTOR;
        String mtime = String.valueOf(System.currentTimeMillis());
        // The connector is prepended to the template before formatting, so COMMON_PARAMS itself
        // carries no leading separator and serves both forms.
        params += String.format(connector + COMMON_PARAMS,
                PLATFORM, // p
                MyApplication.VERSION_CODE, // v
                MyApplication.CHANNEL_NAME, // c
                MyApplication.VERSION_NAME, // vs
                MyApplication.getInstance().getPackageNameEnum().getN(), // n
                PreferenceManager.getInstance().getUserId(), // _uid
                PreferenceManager.getInstance().getUserToken(), // token
                mtime, // _mtime
                getSign(mtime), // _sign
                getSMID(String.valueOf(PreferenceManager.getInstance().getUserId())),  // sm_id
                x,  // x
                y  // y
        );
        return params;
    }

    /**
     * Before-login variant with no uid, token, timestamp or signature. The SMID lookup it makes
     * passes an empty uid. The result always starts with "?", so every caller appends it to a path
     * that has no query.
     */
    private static String getApiCommonBeforeLogin() {
        return String.format(COMMON_PARAMS_BEFORE_LOGIN,
                PLATFORM, // p
                MyApplication.VERSION_CODE, // v
                MyApplication.CHANNEL_NAME, // c
                MyApplication.VERSION_NAME, // vs
                MyApplication.getInstance().getPackageNameEnum().getN(), // n
                getSMID(""),  // sm_id
                x,  // x
                y  // y
        );
    }

    /**
     * Built on getHost, so the URL follows the online flag and the current DNS state. Each call
     * carries a fresh timestamp and signature, so no two builds share a _sign.
     */
    public static String getApiUserVisit() {
        String url = getHost() + "/user/visit" + getApiCommon();
        Log.d(TAG, "getApiUserVisit: " + url);
        return url;
    }

    /**
     * Uses a fixed production host instead of getHost or getDomain, so this page loads from the
     * same address in test mode and without DNS resolution. The before-login parameters mean no
     * uid or token is sent.
     */
    public static String getApiUserAgreement() {
        String url = "http://api.chat-api.example/user/agreement" + getApiCommonBeforeLogin();
        Log.d(TAG, "getApiUserAgreement: " + url);
        return url;
    }

    /**
     * Same fixed host and before-login parameters as getApiUserAgreement; only the path differs.
     */
    public static String getApiUserPrivacyAgreement() {
        String url = "http://api.chat-api.example/user/privacy-agreement" + getApiCommonBeforeLogin();
        Log.d(TAG, "getApiUserPrivacyAgreement: " + url);
        return url;
    }

    /**
     * Same fixed host and before-login query as the other agreement pages, with the /user/sdk
     * path.
     */
    public static String getApiUserSdkAgreement() {
        String url = "http://api.chat-api.example/user/sdk" + getApiCommonBeforeLogin();
        Log.d(TAG, "getApiUserSdkAgreement: " + url);
        return url;
    }

    /**
     * The path is /user/permission-info, while the nearby getApiUserJurisdictionAgreement uses
     * /user/permission; both go to the fixed host.
     */
    public static String getApiUserGatherAgreement() {
        String url = "http://api.chat-api.example/user/permission-info" + getApiCommonBeforeLogin();
        Log.d(TAG, "getApiUserGatherAgreement: " + url);
        return url;
    }

    public static String getApiUserJurisdictionAgreement() {
        String url = "http://api.chat-api.example/user/permission" + getApiCommonBeforeLogin();
        Log.d(TAG, "getApiUserJurisdictionAgreement: " + url);
        return url;
    }

    /**
     * Shares the /user/withdraw-agreement path with getApiUserShareMoneyAgreement, but this copy
     * uses the fixed host and before-login parameters, while that one uses getDomain and signed
     * parameters.
     */
    public static String getApiServiceCooperationAgreement() {
        String url = "http://api.chat-api.example/user/withdraw-agreement" + getApiCommonBeforeLogin();
        Log.d(TAG, "getApiServiceCooperationAgreement: " + url);
        return url;
    }

    /**
     * params is appended after the before-login query, so it must begin with "&". For example,
     * "&a=1&b=2" gives host + "/user/login?p=android&...&y=..." + "&a=1&b=2". No uid or signature
     * is sent, since none exists before login.
     */
    public static String getApiUserLogin(String params) {
        String url = getHost() + "/user/login" + getApiCommonBeforeLogin() + params;
        Log.d(TAG, "getApiUserLogin: " + url);
        return url;
    }

    /**
     * Same shape as getApiUserLogin: before-login query followed by the caller's "&"-prefixed
     * params.
     */
    public static String getApiUserLoginPhoneToken(String params) {
        String url = getHost() + "/user/login-phone-token" + getApiCommonBeforeLogin() + params;
        Log.d(TAG, "getApiUserLoginPhoneToken: " + url);
        return url;
    }

    /**
     * Uses the same /user/login path as getApiUserLogin but with the logged-in parameters, so the
     * request carries the current uid, token and signature.
     */
    public static String getApiBandPhone(String params) {
        String url = getHost() + "/user/login" + getApiCommon() + params;
        Log.d(TAG, "getApiBandPhone: " + url);
        return url;
    }

    /**
     * Counterpart of getApiUserSms for users who are not logged in yet. It has the same path but
     * no uid, token or signature in the query.
     */
    public static String getApiUserSmsBeforeLogin(String params) {
        String url = getHost() + "/user/sms" + getApiCommonBeforeLogin() + params;
        Log.d(TAG, "getApiUserSmsBeforeLogin: " + url);
        return url;
    }

    /**
     * Sends the signed logged-in parameters to /user/sms; getApiUserSmsBeforeLogin targets the
     * same path without them.
     */
    public static String getApiUserSms(String params) {
        String url = getHost() + "/user/sms" + getApiCommon() + params;
        Log.d(TAG, "getApiUserSms: " + url);
        return url;
    }

    public static String getApiUserInfo() {
        String url = getHost() + "/user/info" + getApiCommon();
        Log.d(TAG, "getApiUserInfo: " + url);
        return url;
    }

    /**
     * Adds "&infos=" itself, so callers pass only the value. The no-argument overload sends no
     * infos key at all.
     */
    public static String getApiUserInfo(String params) {
        String url = getHost() + "/user/info" + getApiCommon() + "&infos=" + params;
        Log.d(TAG, "getApiUserInfo: " + url);
        return url;
    }

    /**
     * Unlike the agreement pages, this before-login URL still goes through getHost, so it follows
     * the online flag and DNS state.
     */
    public static String getApiUserInfoBeforeLogin(String params) {
        String url = getHost() + "/user/info" + getApiCommonBeforeLogin() + "&infos=" + params;
        Log.d(TAG, "getApiUserInfoBeforeLogin: " + url);
        return url;
    }

    /**
     * params must begin with "&". The no-argument overload below ends right after the common
     * parameters.
     */
    public static String getApiUserUpdate(String params) {
        String url = getHost() + "/user/update" + getApiCommon() + params;
        Log.d(TAG, "getApiUserUpdate: " + url);
        return url;
    }

    public static String getApiUserUpdate() {
        String url = getHost() + "/user/update" + getApiCommon();
        Log.d(TAG, "getApiUserUpdate: " + url);
        return url;
    }

    public static String getApiAvatarCreate(String params) {
        String url = getHost() + "/avatar/create" + getApiCommon() + params;
        Log.d(TAG, "getApiAvatarCreate: " + url);
        return url;
    }

    public static String getApiUserSettingCreate(String params) {
        String url = getHost() + "/user-setting/create" + getApiCommon() + params;
        Log.d(TAG, "getApiUserSettingCreate: " + url);
        return url;
    }

    /**
     * Uses getDomain directly instead of getHost. The online flag and the HttpDns address maps
     * therefore do not affect it, and building it never starts a DNS refresh.
     */
    public static String getApiHelpIndex() {
        String url = getDomain() + "/help/index" + getApiCommon();
        Log.d(TAG, "getApiHelpIndex: " + url);
        return url;
    }

    /**
     * Carries only the common signed parameters; the file to sign is not part of this query.
     */
    public static String getApiFileSign() {
        String url = getHost() + "/file/sign" + getApiCommon();
        Log.d(TAG, "getApiFileSign: " + url);
        return url;
    }

    /**
     * Same host and signed query as the other builders; params is appended unencoded after _sign
     * and the coordinates.
     */
    public static String getApiUploadFile(String params) {
        String url = getHost() + "/upload/file" + getApiCommon() + params;
        Log.d(TAG, "getApiUploadFile: " + url);
        return url;
    }

    public static String getApiFileCheck(String params) {
        String url = getHost() + "/file/check" + getApiCommon() + params;
        Log.d(TAG, "getApiFileCheck: " + url);
        return url;
    }

    public static String getApiBackgroundCreate(String params) {
        String url = getHost() + "/background/create" + getApiCommon() + params;
        Log.d(TAG, "getApiBackgroundCreate: " + url);
        return url;
    }

    public static String getApiPhotoCreate() {
        String url = getHost() + "/photo/create" + getApiCommon();
        Log.d(TAG, "getApiPhotoCreate: " + url);
        return url;
    }

    public static String getApiPhotoDelete(String params) {
        String url = getHost() + "/photo/delete" + getApiCommon() + params;
        Log.d(TAG, "getApiPhotoDelete: " + url);
        return url;
    }

    public static String getApiVideoCreate() {
        String url = getHost() + "/video/create" + getApiCommon();
        Log.d(TAG, "getApiVideoCreate: " + url);
        return url;
    }

    /**
     * The path has no leading slash, unlike the "/video/..." paths. The separator then has to come
     * from the host, which ends in "/" for the HTTPS hosts built in getOnlineApiHost and for the
     * test host.
     */
    public static String getApiAuthVideoCreate() {
        String url = getHost() + "auth-video/create" + getApiCommon();
        Log.d(TAG, "getApiAuthVideoCreate: " + url);
        return url;
    }


    public static String getApiVideoDelete(String params) {
        String url = getHost() + "/video/delete" + getApiCommon() + params;
        Log.d(TAG, "getApiVideoDelete: " + url);
        return url;
    }

    public static String getApiAuthCreate2(String params) {
        String url = getHost() + "/auth/create2" + getApiCommon() + params;
        Log.d(TAG, "getApiAuthCreate2: " + url);
        return url;
    }

    public static String getApiAuthUploadPic(String params) {
        String url = getHost() + "/auth/upload-pic" + getApiCommon() + params;
        Log.d(TAG, "getApiAuthUploadPic: " + url);
        return url;
    }

    /**
     * The gift details in params follow the signed parameters but are not covered by _sign, which
     * depends only on uid, time, KEY and token.
     */
    public static String getApiGiftLogCreate(String params) {
        String url = getHost() + "/gift-log/create" + getApiCommon() + params;
        Log.d(TAG, "getApiGiftLogCreate: " + url);
        return url;
    }

    public static String getApiCoinText(String params) {
        String url = getHost() + "/coin/text" + getApiCommon() + params;
        Log.d(TAG, "getApiCoinText: " + url);
        return url;
    }

    /**
     * Takes no arguments; the path is the only thing that varies from the other no-argument
     * builders.
     */
    public static String getApiAdSysVideoChat() {
        String url = getHost() + "/ad/sys-video-chat" + getApiCommon();
        Log.d(TAG, "getApiAdSysVideoChat: " + url);
        return url;
    }

    public static String getApiUserSendMsg(String params) {
        String url = getHost() + "/user/send-msg" + getApiCommon() + params;
        Log.d(TAG, "getApiUserSendMsg: " + url);
        return url;
    }

    public static String getApiHelpBug() {
        String url = getHost() + "/help/bug" + getApiCommon();
        Log.d(TAG, "getApiHelpBug: " + url);
        return url;
    }

    /**
     * params must begin with "&" because it follows the "?"-started common query.
     */
    public static String getApiUserBagUse(String params) {
        String url = getHost() + "/user-bag/use" + getApiCommon() + params;
        Log.d(TAG, "getApiUserBagUse: " + url);
        return url;
    }

    public static String getApiUserGetVipPrize() {
        String url = getHost() + "/user/get-vip-prize" + getApiCommon();
        Log.d(TAG, "getApiUserGetVipPrize: " + url);
        return url;
    }

    public static String getApiRankGetDiamondPrize() {
        String url = getHost() + "/rank/get-diamond-prize" + getApiCommon();
        Log.d(TAG, "getApiRankGetDiamondPrize: " + url);
        return url;
    }

    public static String getApiRankDiamond() {
        String url = getHost() + "/rank/diamond" + getApiCommon();
        Log.d(TAG, "getApiRankDiamond: " + url);
        return url;
    }

    /**
     * url is a caller-supplied path that may already carry a query. A "?" anywhere in it selects
     * the "&" form of the common parameters. For example, "/x?id=1" gives "/x?id=1&p=android...",
     * while "/x" gives "/x?p=android...". An empty url counts as having no query.
     */
    public static String getApiMiddle(String url, String params) {
        boolean isFirstApi = TextUtils.isEmpty(url) ? true : !url.contains("?");
        String finalUrl = getHost() + url + (isFirstApi ? getApiCommon() : getApiCommonNoQuestionMark()) + params;
        Log.d(TAG, "getApiMiddle: " + finalUrl);
        return finalUrl;
    }

    /**
     * Two overloads share /user/set: this one appends params, and the one below ends at the common
     * parameters.
     */
    public static String getApiUserSet(String params) {
        String url = getHost() + "/user/set" + getApiCommon() + params;
        Log.d(TAG, "getApiUserSet: " + url);
        return url;
    }

    public static String getApiUserSet() {
        String url = getHost() + "/user/set" + getApiCommon();
        Log.d(TAG, "getApiUserSet: " + url);
        return url;
    }

    public static String getApiWardCreate(String params) {
        String url = getHost() + "/ward/create" + getApiCommon() + params;
        Log.d(TAG, "getApiWardCreate: " + url);
        return url;
    }

    public static String getApiUserLocate(String params) {
        String url = getHost() + "/user/locate" + getApiCommon() + params;
        Log.d(TAG, "getApiUserLocate: " + url);
        return url;
    }

    public static String getApiUserClick(String params) {
        String url = getHost() + "/user/click" + getApiCommon() + params;
        Log.d(TAG, "getApiUserClick: " + url);
        return url;
    }

    /**
     * Path /user/send, distinct from /user/send-msg and /user/send-video elsewhere in this class.
     */
    public static String getApiUserSend(String params) {
        String url = getHost() + "/user/send" + getApiCommon() + params;
        Log.d(TAG, "getApiUserSend: " + url);
        return url;
    }

    public static String getApiGif(String params) {
        String url = getHost() + "/gif" + getApiCommon() + params;
        Log.d(TAG, "getApiGif: " + url);
        return url;
    }

    public static String getApiChatSort(String params) {
        String url = getHost() + "/chat/sort" + getApiCommon() + params;
        Log.d(TAG, "getApiChatSort: " + url);
        return url;
    }

    public static String getApiChatDel(String params) {
        String url = getHost() + "/chat/del" + getApiCommon() + params;
        Log.d(TAG, "getApiChatDel: " + url);
        return url;
    }

    public static String getApiChatRead(String params) {
        String url = getHost() + "/chat/read" + getApiCommon() + params;
        Log.d(TAG, "getApiChatRead: " + url);
        return url;
    }

    /**
     * Takes no arguments: the read-all action needs nothing beyond the signed user parameters.
     */
    public static String getApiChatReadAll() {
        String url = getHost() + "/chat/read-all" + getApiCommon();
        Log.d(TAG, "getApiChatReadAll: " + url);
        return url;
    }

    public static String getApiChatDelAll() {
        String url = getHost() + "/chat/del-all" + getApiCommon();
        Log.d(TAG, "getApiChatDelAll: " + url);
        return url;
    }

    public static String getApiChatText(String params) {
        String url = getHost() + "/chat/text" + getApiCommon() + params;
        Log.d(TAG, "getApiChatText: " + url);
        return url;
    }

    public static String getApiStaffRead(String params) {
        String url = getHost() + "/staff/read" + getApiCommon() + params;
        Log.d(TAG, "getApiStaffRead: " + url);
        return url;
    }

    public static String getApiCoinGroup(String params) {
        String url = getHost() + "/coin/group" + getApiCommon() + params;
        Log.d(TAG, "getApiCoinGroup: " + url);
        return url;
    }

    public static String getApiChatReport(String params) {
        String url = getHost() + "/chat/report" + getApiCommon() + params;
        Log.d(TAG, "getApiChatReport: " + url);
        return url;
    }

    /**
     * Path /chat/del-all-text, separate from /chat/del-all, which takes no params.
     */
    public static String getApiChatDelAllText(String params) {
        String url = getHost() + "/chat/del-all-text" + getApiCommon() + params;
        Log.d(TAG, "getApiChatDelAllText: " + url);
        return url;
    }

    /**
     * The room talk builders from here down to getApiRoomInviteTalk all append "&"-prefixed params
     * after the signed query; only the path changes.
     */
    public static String getApiRoomOnTalk(String params) {
        String url = getHost() + "/room/on-talk" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomOnTalk: " + url);
        return url;
    }

    public static String getApiRoomOffTalk(String params) {
        String url = getHost() + "/room/off-talk" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomOffTalk: " + url);
        return url;
    }

    public static String getApiRoomTalkUserList(String params) {
        String url = getHost() + "/room/talk-user-list" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomTalkUserList: " + url);
        return url;
    }

    public static String getApiRoomStartTalk(String params) {
        String url = getHost() + "/room/start-talk" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomStartTalk: " + url);
        return url;
    }

    public static String getApiRoomEndTalk(String params) {
        String url = getHost() + "/room/end-talk" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomEndTalk: " + url);
        return url;
    }

    public static String getApiRoomWantTalk(String params) {
        String url = getHost() + "/room/want-talk" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomWantTalk: " + url);
        return url;
    }

    public static String getApiRoomRefuseTalk(String params) {
        String url = getHost() + "/room/refuse-talk" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomRefuseTalk: " + url);
        return url;
    }

    public static String getApiRoomEndWantTalk(String params) {
        String url = getHost() + "/room/end-want-talk" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomEndWantTalk: " + url);
        return url;
    }

    public static String getApiRoomInviteTalk(String params) {
        String url = getHost() + "/room/invite-talk" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomInviteTalk: " + url);
        return url;
    }

    public static String getApiRoomOpenQueue(String params) {
        String url = getHost() + "/room/open-queue" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomOpenQueue: " + url);
        return url;
    }

    public static String getApiRoomCloseQueue(String params) {
        String url = getHost() + "/room/close-queue" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomCloseQueue: " + url);
        return url;
    }

    public static String getApiRoomOpenSeat(String params) {
        String url = getHost() + "/room/open-seat" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomOpenSeat: " + url);
        return url;
    }

    public static String getApiRoomCloseSeat(String params) {
        String url = getHost() + "/room/close-seat" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomCloseSeat: " + url);
        return url;
    }

    public static String getApiRoomOpenMic(String params) {
        String url = getHost() + "/room/open-mic" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomOpenMic: " + url);
        return url;
    }

    public static String getApiRoomCloseMic(String params) {
        String url = getHost() + "/room/close-mic" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomCloseMic: " + url);
        return url;
    }

    public static String getApiRoomSetPassword(String params) {
        String url = getHost() + "/room/set-password" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomSetPassword: " + url);
        return url;
    }

    public static String getApiRoomRemovePassword(String params) {
        String url = getHost() + "/room/remove-password" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomRemovePassword: " + url);
        return url;
    }

    public static String getApiRoomMotion(String params) {
        String url = getHost() + "/room/motion" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomMotion: " + url);
        return url;
    }

    /**
     * The start, end and join dating builders take no params, while getApiRoomJoinDatingFromIndex
     * below does.
     */
    public static String getApiRoomStartDating() {
        String url = getHost() + "/room/start-dating" + getApiCommon();
        Log.d(TAG, "getApiRoomStartDating: " + url);
        return url;
    }

    public static String getApiRoomEndDating() {
        String url = getHost() + "/room/end-dating" + getApiCommon();
        Log.d(TAG, "getApiRoomEndDating: " + url);
        return url;
    }

    public static String getApiRoomJoinDating() {
        String url = getHost() + "/room/join-dating" + getApiCommon();
        Log.d(TAG, "getApiRoomJoinDating: " + url);
        return url;
    }

    public static String getApiRoomJoinDatingFromIndex(String params) {
        String url = getHost() + "/room/join-dating-from-index" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomJoinDatingFromIndex: " + url);
        return url;
    }

    /**
     * The path lacks a leading slash, so it relies on the host ending in "/", as the hosts built
     * in getOnlineApiHost and the test host do.
     */
    public static String getApiRoomJoinDatingRand() {
        String url = getHost() + "room/join-dating-rand" + getApiCommon();
        Log.d(TAG, "getApiRoomJoinDatingRand: " + url);
        return url;
    }

    public static String getApiRoomRefuseDating(String params) {
        String url = getHost() + "/room/refuse-dating" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomRefuseDating: " + url);
        return url;
    }

    public static String getApiUserLock(String params) {
        String url = getHost() + "/user/lock" + getApiCommon() + params;
        Log.d(TAG, "getApiUserLock: " + url);
        return url;
    }

    public static String getApiUserUnlock(String params) {
        String url = getHost() + "/user/unlock" + getApiCommon() + params;
        Log.d(TAG, "getApiUserUnlock: " + url);
        return url;
    }

    public static String getApiRoomStop(String params) {
        String url = getHost() + "/room/stop" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomStop: " + url);
        return url;
    }

    public static String getApiDynamicCreate(String params) {
        String url = getHost() + "/dynamic/create" + getApiCommon() + params;
        Log.d(TAG, "getApiDynamicCreate: " + url);
        return url;
    }

    public static String getApiDynamicView(String params) {
        String url = getHost() + "/dynamic/view" + getApiCommon() + params;
        Log.d(TAG, "getApiDynamicView: " + url);
        return url;
    }

    public static String getApiDynamicDelete(String params) {
        String url = getHost() + "/dynamic/delete" + getApiCommon() + params;
        Log.d(TAG, "getApiDynamicDelete: " + url);
        return url;
    }

    public static String getApiDynamicLike(String params) {
        String url = getHost() + "/dynamic/like" + getApiCommon() + params;
        Log.d(TAG, "getApiDynamicLike: " + url);
        return url;
    }

    public static String getApiCommentCreate(String params) {
        String url = getHost() + "/comment/create" + getApiCommon() + params;
        Log.d(TAG, "getApiCommentCreate: " + url);
        return url;
    }

    public static String getApiDynamicDeleteComment(String params) {
        String url = getHost() + "/dynamic/delete-comment" + getApiCommon() + params;
        Log.d(TAG, "getApiDynamicDeleteComment: " + url);
        return url;
    }

    /**
     * The coin chat builders (to, cancel, refuse, start, in, end) share one shape: signed query
     * plus "&"-prefixed params.
     */
    public static String getApiCoinChatTo(String params) {
        String url = getHost() + "/coin/chat-to" + getApiCommon() + params;
        Log.d(TAG, "getApiCoinChatTo: " + url);
        return url;
    }

    public static String getApiCoinChatCancel(String params) {
        String url = getHost() + "/coin/chat-cancel" + getApiCommon() + params;
        Log.d(TAG, "getApiCoinChatCancel: " + url);
        return url;
    }

    public static String getApiCoinChatRefuse(String params) {
        String url = getHost() + "/coin/chat-refuse" + getApiCommon() + params;
        Log.d(TAG, "getApiCoinChatRefuse: " + url);
        return url;
    }

    public static String getApiCoinChatStart(String params) {
        String url = getHost() + "/coin/chat-start" + getApiCommon() + params;
        Log.d(TAG, "getApiCoinChatStart: " + url);
        return url;
    }

    public static String getApiCoinChatIn(String params) {
        String url = getHost() + "/coin/chat-in" + getApiCommon() + params;
        Log.d(TAG, "getApiCoinChatIn: " + url);
        return url;
    }

    public static String getApiCoinChatEnd(String params) {
        String url = getHost() + "/coin/chat-end" + getApiCommon() + params;
        Log.d(TAG, "getApiCoinChatEnd: " + url);
        return url;
    }

    public static String getApiUserFavCreate(String params) {
        String url = getHost() + "/user-fav/create" + getApiCommon() + params;
        Log.d(TAG, "getApiUserFavCreate: " + url);
        return url;
    }

    public static String getApiUserFavDelete(String params) {
        String url = getHost() + "/user-fav/delete" + getApiCommon() + params;
        Log.d(TAG, "getApiUserFavDelete: " + url);
        return url;
    }

    public static String getApiUserReportCreate(String params) {
        String url = getHost() + "/user-report/create" + getApiCommon() + params;
        Log.d(TAG, "getApiUserReportCreate: " + url);
        return url;
    }

    /**
     * Same /user-report/create path as getApiUserReportCreate, but with nothing after the common
     * parameters. Its log line uses the getApiUserReportCreate label, so the two are
     * indistinguishable in logs.
     */
    public static String postApiUserReportCreate() {
        String url = getHost() + "/user-report/create" + getApiCommon();
        Log.d(TAG, "getApiUserReportCreate: " + url);
        return url;
    }

    public static String getApiUserBlacklistCreate(String params) {
        String url = getHost() + "/user-blacklist/create" + getApiCommon() + params;
        Log.d(TAG, "getApiUserBlacklistCreate: " + url);
        return url;
    }

    public static String getApiUserBlacklistDelete(String params) {
        String url = getHost() + "/user-blacklist/delete" + getApiCommon() + params;
        Log.d(TAG, "getApiUserBlacklistDelete: " + url);
        return url;
    }

    public static String getApiWithdrawCreate(String params) {
        String url = getHost() + "/withdraw/create" + getApiCommon() + params;
        Log.d(TAG, "getApiWithdrawCreate: " + url);
        return url;
    }

    public static String getApiPhotoView(String params) {
        String url = getHost() + "/photo/view" + getApiCommon() + params;
        Log.d(TAG, "getApiPhotoView: " + url);
        return url;
    }

    public static String getApiPhotoMai(String params) {
        String url = getHost() + "/photo/mai" + getApiCommon() + params;
        Log.d(TAG, "getApiPhotoMai: " + url);
        return url;
    }

    public static String getApiPhotoSend(String params) {
        String url = getHost() + "/photo/send" + getApiCommon() + params;
        Log.d(TAG, "getApiPhotoSend: " + url);
        return url;
    }

    public static String getApiVideoView(String params) {
        String url = getHost() + "/video/view" + getApiCommon() + params;
        Log.d(TAG, "getApiVideoView: " + url);
        return url;
    }

    public static String getApiVideoMai(String params) {
        String url = getHost() + "/video/mai" + getApiCommon() + params;
        Log.d(TAG, "getApiVideoMai: " + url);
        return url;
    }


    public static String getApiVideoSend(String params) {
        String url = getHost() + "/video/send" + getApiCommon() + params;
        Log.d(TAG, "getApiVideoSend: " + url);
        return url;
    }

    public static String getApiRoomStartLive(String params) {
        String url = getHost() + "/room/start-live" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomStartLive: " + url);
        return url;
    }

    public static String getApiRoomEndLive(String params) {
        String url = getHost() + "/room/end-live" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomEndLive: " + url);
        return url;
    }

    public static String getApiRoomVoiceCheckPwd(String params) {
        String url = getHost() + "/room/voice-check-pwd" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomVoiceCheckPwd: " + url);
        return url;
    }

    /**
     * Its name lacks the getApi prefix, but it logs under getApiRoomCheckVoiceAuth; search logs by
     * that label.
     */
    public static String roomCheckVoiceAuth() {
        String url = getHost() + "/room/check-voice-auth" + getApiCommon();
        Log.d(TAG, "getApiRoomCheckVoiceAuth: " + url);
        return url;
    }

    public static String getApiRoomIn(String params) {
        String url = getHost() + "/room/in" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomIn: " + url);
        return url;
    }

    public static String getApiRoomOut(String params) {
        String url = getHost() + "/room/out" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomOut: " + url);
        return url;
    }

    public static String getApiRoomSendBullet(String params) {
        String url = getHost() + "/room/send-bullet" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomSendBullet: " + url);
        return url;
    }

    /**
     * The no-argument overload ends right after the common parameters; the overload above appends
     * params.
     */
    public static String getApiRoomSendBullet() {
        String url = getHost() + "/room/send-bullet" + getApiCommon();
        Log.d(TAG, "getApiRoomSendBullet: " + url);
        return url;
    }

    public static String getApiRoomSendSpeaker(String params) {
        String url = getHost() + "/room/send-speaker" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomSendSpeaker: " + url);
        return url;
    }

    public static String getApiRoomSendSpeaker() {
        String url = getHost() + "/room/send-speaker" + getApiCommon();
        Log.d(TAG, "getApiRoomSendSpeaker: " + url);
        return url;
    }

    public static String getApiRoomSetAdmin(String params) {
        String url = getHost() + "/room/set-admin" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomSetAdmin: " + url);
        return url;
    }

    public static String getApiRoomKick(String params) {
        String url = getHost() + "/room/kick" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomKick: " + url);
        return url;
    }

    public static String getApiRoomShutUp(String params) {
        String url = getHost() + "/room/shut-up" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomShutUp: " + url);
        return url;
    }

    public static String getApiRoomShared(String params) {
        String url = getHost() + "/room/shared" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomShared: " + url);
        return url;
    }

    public static String getApiRoomUserList(String params) {
        String url = getHost() + "/room/user-list" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomUserList: " + url);
        return url;
    }

    public static String getApiRoomSend(String params) {
        String url = getHost() + "/room/send" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomSend: " + url);
        return url;
    }

    public static String getApiRankLastDaysMoney() {
        String url = getHost() + "/rank/last-days-money" + getApiCommon();
        Log.d(TAG, "getApiRankLastDaysMoney: " + url);
        return url;
    }

    /**
     * Path is the bare "/rank", which sits beside the more specific /rank/... paths.
     */
    public static String getApiRank(String params) {
        String url = getHost() + "/rank" + getApiCommon() + params;
        Log.d(TAG, "getApiRank: " + url);
        return url;
    }

    public static String getApiRankLast(String params) {
        String url = getHost() + "/rank/last" + getApiCommon() + params;
        Log.d(TAG, "getApiRankLast: " + url);
        return url;
    }

    public static String getApiTaskLogCreate(String params) {
        String url = getHost() + "/task-log/create" + getApiCommon() + params;
        Log.d(TAG, "getApiTaskLogCreate: " + url);
        return url;
    }

    /**
     * Built with getApiCommon, not getApiPayCommon, so device identifiers are never added here
     * even for a build where isGeneralizeApk is true.
     */
    public static String getApiPayStart(String params) {
        String url = getHost() + "/pay/start" + getApiCommon() + params;
        Log.d(TAG, "getApiPayStart: " + url);
        return url;
    }

    public static String getApiPayExchange(String params) {
        String url = getHost() + "/pay/exchange" + getApiCommon() + params;
        Log.d(TAG, "getApiPayExchange: " + url);
        return url;
    }

    /**
     * The bottle builders without params (send, find, index, clear) carry only the signed common
     * query.
     */
    public static String getApiBottleSend() {
        String url = getHost() + "/bottle/send" + getApiCommon();
        Log.d(TAG, "getApiBottleSend: " + url);
        return url;
    }

    public static String getApiBottleFind() {
        String url = getHost() + "/bottle/find" + getApiCommon();
        Log.d(TAG, "getApiBottleFind: " + url);
        return url;
    }

    public static String getApiBottleReply(String params) {
        String url = getHost() + "/bottle/reply" + getApiCommon() + params;
        Log.d(TAG, "getApiBottleReply: " + url);
        return url;
    }

    public static String getApiBottleIndex() {
        String url = getHost() + "/bottle/index" + getApiCommon();
        Log.d(TAG, "getApiBottleIndex: " + url);
        return url;
    }

    public static String getApiBottleClear() {
        String url = getHost() + "/bottle/clear" + getApiCommon();
        Log.d(TAG, "getApiBottleClear: " + url);
        return url;
    }

    public static String getApiBottleDelete(String params) {
        String url = getHost() + "/bottle/delete" + getApiCommon() + params;
        Log.d(TAG, "getApiBottleDelete: " + url);
        return url;
    }

    public static String getApiBottleList(String params) {
        String url = getHost() + "/bottle/list" + getApiCommon() + params;
        Log.d(TAG, "getApiBottleList: " + url);
        return url;
    }

    public static String getApiStaffIndex() {
        String url = getHost() + "/staff/index" + getApiCommon();
        Log.d(TAG, "getApiStaffIndex: " + url);
        return url;
    }

    public static String getApiRoomStartVideo(String params) {
        String url = getHost() + "/room/start-video" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomStartVideo: " + url);
        return url;
    }

    public static String getApiRoomEndVideo(String params) {
        String url = getHost() + "/room/end-video" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomEndVideo: " + url);
        return url;
    }

    /**
     * Uses getDomain rather than getHost, like getApiHelpIndex, but appends the signed logged-in
     * parameters.
     */
    public static String getApiUserAgreementGirl() {
        String url = getDomain() + "/user/agreement-girl" + getApiCommon();
        Log.d(TAG, "getApiUserAgreementGirl: " + url);
        return url;
    }

    public static String getApiUserAgreementPay() {
        String url = getDomain() + "/user/agreement-pay" + getApiCommon();
        Log.d(TAG, "getApiUserAgreementPay: " + url);
        return url;
    }

    /**
     * Same path as getApiServiceCooperationAgreement, but built from getDomain with uid, token and
     * signature.
     */
    public static String getApiUserShareMoneyAgreement() {
        String url = getDomain() + "/user/withdraw-agreement" + getApiCommon();
        Log.d(TAG, "getApiUserShareMoneyAgreement: " + url);
        return url;
    }



    public static String getApiGiftLogGroup(String params) {
        String url = getHost() + "/gift-log/group" + getApiCommon() + params;
        Log.d(TAG, "getApiGiftLogGroup: " + url);
        return url;
    }

    public static String getApiUserIsTrueCaptcha(String params) {
        String url = getHost() + "/user/is-true-captcha" + getApiCommon() + params;
        Log.d(TAG, "getApiUserIsTrueCaptcha: " + url);
        return url;
    }

    public static String getApiLimoList(String params) {
        String url = getHost() + "/limo/list" + getApiCommon() + params;
        Log.d(TAG, "getApiLimoList: " + url);
        return url;
    }

    public static String getApiLimoCreate(String params) {
        String url = getHost() + "/limo/create" + getApiCommon() + params;
        Log.d(TAG, "getApiLimoCreate: " + url);
        return url;
    }

    /**
     * The method name says Seat, but the path sent is /limo/set-default.
     */
    public static String getApiLimoSeatDefault(String params) {
        String url = getHost() + "/limo/set-default" + getApiCommon() + params;
        Log.d(TAG, "getApiLimoSeatDefault: " + url);
        return url;
    }

    public static String getApiRoomCheckIn(String params) {
        String url = getHost() + "/room/check-in" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomCheckIn: " + url);
        return url;
    }

    public static String getApiRankCheckIn(String params) {
        String url = getHost() + "/rank/check-in" + getApiCommon() + params;
        Log.d(TAG, "getApiRankCheckIn: " + url);
        return url;
    }

    public static String getApiRankInviteWinner(String params) {
        String url = getHost() + "/rank/invite-winner" + getApiCommon() + params;
        Log.d(TAG, "getApiRankInviteWinner: " + url);
        return url;
    }

    public static String getApiRankGetInviteWinner(String params) {
        String url = getHost() + "/rank/get-invite-winner" + getApiCommon() + params;
        Log.d(TAG, "getApiRankGetInviteWinner: " + url);
        return url;
    }

    public static String getApiRankGetInviteWinnerPrize(String params) {
        String url = getHost() + "/rank/get-invite-winner-prize" + getApiCommon() + params;
        Log.d(TAG, "getApiRankGetInviteWinnerPrize: " + url);
        return url;
    }

    public static String getApiRankInviteWinnerHistory(String params) {
        String url = getHost() + "/rank/invite-winner-history" + getApiCommon() + params;
        Log.d(TAG, "getApiRankInviteWinnerHistory: " + url);
        return url;
    }

    public static String getApiUserGetInviteMoney() {
        String url = getHost() + "/user/get-invite-money" + getApiCommon();
        Log.d(TAG, "getApiUserGetInviteMoney: " + url);
        return url;
    }

    public static String getApiRoomNext(String params) {
        String url = getHost() + "/room/next" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomNext: " + url);
        return url;
    }

    public static String getApiRoomSetTags(String params) {
        String url = getHost() + "/room/set-tags" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomSetTags: " + url);
        return url;
    }

    public static String getApiRoomStopVoice(String params) {
        String url = getHost() + "/room/stop-voice" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomStopVoice: " + url);
        return url;
    }

    /**
     * The live-pk builders here use the "/live-pk/" prefix; the "pk/" builders further down form a
     * separate path family.
     */
    public static String getApiLivePKRule() {
        String url = getHost() + "/live-pk/rule" + getApiCommon();
        Log.d(TAG, "getApiLivePKRule: " + url);
        return url;
    }

    /**
     * The method name says Status, but the path is /live-pk/switch.
     */
    public static String getApiLivePKStatus(String params) {
        String url = getHost() + "/live-pk/switch" + getApiCommon() + params;
        Log.d(TAG, "getApiLivePKStatus: " + url);
        return url;
    }

    public static String getApiLivePKUserList() {
        String url = getHost() + "/live-pk/user-list" + getApiCommon();
        Log.d(TAG, "getApiLivePKUserList: " + url);
        return url;
    }

    public static String getApiLivePkApply(String params) {
        String url = getHost() + "/live-pk/apply" + getApiCommon() + params;
        Log.d(TAG, "getApiLivePkApply: " + url);
        return url;
    }

    public static String getApiLivePKHistory(String params) {
        String url = getHost() + "/live-pk/history" + getApiCommon() + params;
        Log.d(TAG, "getApiLivePKHistory: " + url);
        return url;
    }

    public static String getApiLivePKAccept() {
        String url = getHost() + "/live-pk/accept" + getApiCommon();
        Log.d(TAG, "getApiLivePKAccept: " + url);
        return url;
    }

    public static String getApiLivePKRefuse() {
        String url = getHost() + "/live-pk/refuse" + getApiCommon();
        Log.d(TAG, "getApiLivePKRefuse: " + url);
        return url;
    }

    public static String getApiLivePKFansRank() {
        String url = getHost() + "/live-pk/fans-rank" + getApiCommon();
        Log.d(TAG, "getApiLivePKFansRank: " + url);
        return url;
    }

    public static String getApiLivePKPunishOptions() {
        String url = getHost() + "/live-pk/punish-options" + getApiCommon();
        Log.d(TAG, "getApiLivePKPunishOptions: " + url);
        return url;
    }

    /**
     * Belongs to the "pk/" family, not "/live-pk/". It has no leading slash, so it relies on the
     * host ending in "/".
     */
    public static String pkQuit(String params) {
        String url = getHost() + "pk/quit" + getApiCommon() + params;
        Log.d(TAG, "pkQuit: " + url);
        return url;
    }

    public static String getApiLivePKAssist(String params) {
        String url = getHost() + "/live-pk/assist" + getApiCommon() + params;
        Log.d(TAG, "getApiLivePKAssist: " + url);
        return url;
    }

    public static String getApiLivePKPunish(String params) {
        String url = getHost() + "/live-pk/punish" + getApiCommon() + params;
        Log.d(TAG, "getApiLivePKPunish: " + url);
        return url;
    }

    public static String getApiLivePKCancel() {
        String url = getHost() + "/live-pk/cancel" + getApiCommon();
        Log.d(TAG, "getApiLivePKCancel: " + url);
        return url;
    }

    public static String getApiUserCanJoinKingPK() {
        String url = getHost() + "/user/can-join-king-pk" + getApiCommon();
        Log.d(TAG, "getApiUserCanJoinKingPK: " + url);
        return url;
    }

    public static String getApiLivePKPlayOptions() {
        String url = getHost() + "/live-pk/play-options" + getApiCommon();
        Log.d(TAG, "getApiLivePKPlayOptions: " + url);
        return url;
    }

    public static String getApiNoticeList(String params) {
        String url = getHost() + "/notice/list" + getApiCommon() + params;
        Log.d(TAG, "getApiNoticeList: " + url);
        return url;
    }

    public static String getApiNoticeClear() {
        String url = getHost() + "/notice/clear" + getApiCommon();
        Log.d(TAG, "getApiNoticeClear: " + url);
        return url;
    }

    public static String getApiAuthPreCreate(String params) {
        String url = getHost() + "/auth/pre-create" + getApiCommon() + params;
        Log.d(TAG, "getApiAuthPreCreate: " + url);
        return url;
    }

    public static String getApiAuthBankName(String params) {
        String url = getHost() + "/auth/bank-name" + getApiCommon() + params;
        Log.d(TAG, "getApiAuthBankName: " + url);
        return url;
    }

    public static String getApiAuthCreate(String params) {
        String url = getHost() + "/auth/create" + getApiCommon() + params;
        Log.d(TAG, "getApiAuthCreate: " + url);
        return url;
    }

    /**
     * The overload without params; the overload above appends "&"-prefixed params to the same
     * /auth/create path.
     */
    public static String getApiAuthCreate() {
        String url = getHost() + "/auth/create" + getApiCommon();
        Log.d(TAG, "getApiAuthCreate: " + url);
        return url;
    }


    public static String getApiUserSetGender(String params) {
        String url = getHost() + "/user/set-gender" + getApiCommon() + params;
        Log.d(TAG, "getApiUserSetGender: " + url);
        return url;
    }

    public static String getApiRoomSetLiveTags(String params) {
        String url = getHost() + "/room/set-live-tags" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomSetLiveTags: " + url);
        return url;
    }

    public static String getApiGiftLogFirstPayPrize() {
        String url = getHost() + "/gift-log/first-pay-prize" + getApiCommon();
        Log.d(TAG, "getApiGiftLogFirstPayPrize: " + url);
        return url;
    }

    public static String getApiUserLockState() {
        String url = getHost() + "/user/lock-state" + getApiCommon();
        Log.d(TAG, "getApiUserLockState: " + url);
        return url;
    }

    public static String getApiAppLoginPageType() {
        String url = getHost() + "/app/login-page-type" + getApiCommon();
        Log.d(TAG, "getApiAppLoginPageType: " + url);
        return url;
    }

    public static String getApiAppLoginPageMedia() {
        String url = getHost() + "/app/login-page-media" + getApiCommon();
        Log.d(TAG, "getApiAppLoginPageMedia: " + url);
        return url;
    }

    /**
     * Adds "&invite_id=" itself, so the caller passes just the id, and it is appended unencoded.
     */
    public static String getApiSquadAcceptInvite(String inviteId) {
        String url = getHost() + "/squad/accept-invite" + getApiCommon() + "&invite_id=" + inviteId;
        Log.d(TAG, "getSquadAcceptInvite: " + url);
        return url;
    }

    /**
     * Mirrors getApiSquadAcceptInvite: it prefixes "&invite_id=" itself before the raw id.
     */
    public static String getApiSquadRejectInvite(String inviteId) {
        String url = getHost() + "/squad/reject-invite" + getApiCommon() + "&invite_id=" + inviteId;
        Log.d(TAG, "getSquadRejectInvite: " + url);
        return url;
    }

    /**
     * Adds "&squad_id=" itself; the argument is the bare id, unencoded.
     */
    public static String getApiSquadSubmitJoinReq(String squad_id) {
        String url = getHost() + "/squad/submit-join-req" + getApiCommon() + "&squad_id=" + squad_id;
        Log.d(TAG, "getApiSquadSubmitJoinReq: " + url);
        return url;
    }

    public static String getApiSquadCreate(String params) {
        String url = getHost() + "/squad/create" + getApiCommon() + params;
        Log.d(TAG, "getApiSquadCreate: " + url);
        return url;
    }

    public static String getApiSquadSendInvite(String params) {
        String url = getHost() + "/squad/send-invite" + getApiCommon() + params;
        Log.d(TAG, "getApiSquadSendInvite: " + url);
        return url;
    }

    public static String getApiSquadUpdateAvatar(String params) {
        String url = getHost() + "/squad/update-avatar" + getApiCommon() + params;
        Log.d(TAG, "getApiSquadUpdateAvatar: " + url);
        return url;
    }

    public static String getApiSquadUpdateDesc(String params) {
        String url = getHost() + "/squad/update-desc" + getApiCommon() + params;
        Log.d(TAG, "getApiSquadUpdateDesc: " + url);
        return url;
    }

    public static String getApiSquadUpdateBroadcast(String params) {
        String url = getHost() + "/squad/update-broadcast" + getApiCommon() + params;
        Log.d(TAG, "getApiSquadUpdateBroadcast: " + url);
        return url;
    }

    public static String getApiSquadAcceptReq(String params) {
        String url = getHost() + "/squad/accept-req" + getApiCommon() + params;
        Log.d(TAG, "getApiSquadAcceptReq: " + url);
        return url;
    }

    public static String getApiSquadRejectReq(String params) {
        String url = getHost() + "/squad/reject-req" + getApiCommon() + params;
        Log.d(TAG, "getApiSquadRejectReq: " + url);
        return url;
    }

    public static String getApiSquadSetManager(String params) {
        String url = getHost() + "/squad/set-manager" + getApiCommon() + params;
        Log.d(TAG, "getApiSquadSetManager: " + url);
        return url;
    }

    public static String getApiSquadSetMember(String params) {
        String url = getHost() + "/squad/set-member" + getApiCommon() + params;
        Log.d(TAG, "getApiSquadSetMember: " + url);
        return url;
    }

    public static String getApiSquadTransfer(String params) {
        String url = getHost() + "/squad/transfer" + getApiCommon() + params;
        Log.d(TAG, "getApiSquadTransfer: " + url);
        return url;
    }

    public static String getApiSquadDeleteMember(String params) {
        String url = getHost() + "/squad/delete-member" + getApiCommon() + params;
        Log.d(TAG, "getApiSquadDeleteMember: " + url);
        return url;
    }

    /**
     * Takes no arguments; the request names no squad, only the signed user parameters.
     */
    public static String getApiSquadDestroySquad() {
        String url = getHost() + "/squad/destroy-squad" + getApiCommon();
        Log.d(TAG, "getApiSquadDestroySquad: " + url);
        return url;
    }

    public static String getApiSquadExitSquad() {
        String url = getHost() + "/squad//exit-squad" + getApiCommon();
        Log.d(TAG, "getApiSquadExitSquad: " + url);
        return url;
    }

    /**
     * Takes params, while getApiGameWheelResult below takes none.
     */
    public static String getApiGameWheel(String params) {
        String url = getHost() + "/game/wheel" + getApiCommon() + params;
        Log.d(TAG, "getApiGameWheel: " + url);
        return url;
    }

    public static String getApiGameWheelResult() {
        String url = getHost() + "/game/wheel-result" + getApiCommon();
        Log.d(TAG, "getApiGameWheelResult: " + url);
        return url;
    }

    public static String getApiUserClose(String params) {
        String url = getHost() + "/user/close" + getApiCommon() + params;
        Log.d(TAG, "getApiUserClose: " + url);
        return url;
    }

    public static String getApiPhotoLike(String params) {
        String url = getHost() + "/photo/like" + getApiCommon() + params;
        Log.d(TAG, "getApiPhotoLike: " + url);
        return url;
    }

    public static String getApiPhotoDislike(String params) {
        String url = getHost() + "/photo/dislike" + getApiCommon() + params;
        Log.d(TAG, "getApiPhotoDislike: " + url);
        return url;
    }

    public static String getApiVideoLike(String params) {
        String url = getHost() + "/video/like" + getApiCommon() + params;
        Log.d(TAG, "getApiVideoLike: " + url);
        return url;
    }

    public static String getApiVideoDislike(String params) {
        String url = getHost() + "/video/dislike" + getApiCommon() + params;
        Log.d(TAG, "getApiVideoDislike: " + url);
        return url;
    }

    public static String getApiWishingWishList() {
        String url = getHost() + "/wishing/wish-list" + getApiCommon();
        Log.d(TAG, "getApiWishingWishList: " + url);
        return url;
    }

    public static String getApiWishingRefreshWish(String params) {
        String url = getHost() + "/wishing/refresh-wish" + getApiCommon() + params;
        Log.d(TAG, "getApiWishingRefreshWish: " + url);
        return url;
    }

    public static String getApiWishingPerform(String params) {
        String url = getHost() + "/wishing/perform" + getApiCommon() + params;
        Log.d(TAG, "getApiWishingPerform: " + url);
        return url;
    }

    public static String getApiUserEditVoiceSign(String params) {
        String url = getHost() + "/user/edit-voice-sign" + getApiCommon() + params;
        Log.d(TAG, "getApiUserEditVoiceSign: " + url);
        return url;
    }

    public static String getApiUserDeleteVoiceSign() {
        String url = getHost() + "/user/delete-voice-sign" + getApiCommon();
        Log.d(TAG, "getApiUserDeleteVoiceSign: " + url);
        return url;
    }

    public static String getApiGiftLogLzRule() {
        String url = getHost() + "/gift-log/lz-rule" + getApiCommon();
        Log.d(TAG, "getApiGiftLogLzRule: " + url);
        return url;
    }

    public static String getApiFansClubDetail(String params) {
        String url = getHost() + "/fans-club/detail" + getApiCommon() + params;
        Log.d(TAG, "getApiFansClubDetail: " + url);
        return url;
    }

    public static String getApiFansClubJoin(String params) {
        String url = getHost() + "/fans-club/join" + getApiCommon() + params;
        Log.d(TAG, "getApiFansClubJoin: " + url);
        return url;
    }

    public static String getApiFansClubEditName(String params) {
        String url = getHost() + "/fans-club/edit-name" + getApiCommon() + params;
        Log.d(TAG, "getApiFansClubEditName: " + url);
        return url;
    }

    public static String getApiFansClubRank(String params) {
        String url = getHost() + "/fans-club/rank" + getApiCommon() + params;
        Log.d(TAG, "getApiFansClubRank: " + url);
        return url;
    }

    public static String getApiWardStatus(String params) {
        String url = getHost() + "/ward/status" + getApiCommon() + params;
        Log.d(TAG, "getApiWardStatus: " + url);
        return url;
    }

    public static String getApiFansClubCardList(String params) {
        String url = getHost() + "/fans-club/card-list" + getApiCommon() + params;
        Log.d(TAG, "getApiFansClubCardList: " + url);
        return url;
    }

    public static String getApiFansClubPick(String params) {
        String url = getHost() + "/fans-club/pick" + getApiCommon() + params;
        Log.d(TAG, "getApiFansClubPick: " + url);
        return url;
    }

    /**
     * The path is /club/set-badge, not under /fans-club/. The log label is
     * "getApiFansClubPickBad", not the method name.
     */
    public static String getApiFansClubPickBadge(String params) {
        String url = getHost() + "/club/set-badge" + getApiCommon() + params;
        Log.d(TAG, "getApiFansClubPickBad: " + url);
        return url;
    }

    public static String getApiUserSendVideo(String params) {
        String url = getHost() + "/user/send-video" + getApiCommon() + params;
        Log.d(TAG, "getApiUserSendVideo: " + url);
        return url;
    }

    /**
     * Goes to /live-pk/get-bonus; getApiPkGetBonus further down uses pk/get-bonus.
     */
    public static String getApiLivePkGetBonus(String params) {
        String url = getHost() + "/live-pk/get-bonus" + getApiCommon() + params;
        Log.d(TAG, "getApiLivePkGetBonus: " + url);
        return url;
    }

    public static String getApiRoomDatingIn(String params) {
        String url = getHost() + "/room/dating-in" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomDatingIn: " + url);
        return url;
    }

    public static String getApiRoomDatingSend(String params) {
        String url = getHost() + "/room/dating-send" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomDatingSend: " + url);
        return url;
    }

    public static String getApiUserSetPayToUid(String params) {
        String url = getHost() + "/user/set-pay-to-uid" + getApiCommon() + params;
        Log.d(TAG, "getApiUserSetPayToUid: " + url);
        return url;
    }

    public static String getApiCoinGrade(String params) {
        String url = getHost() + "/coin/grade" + getApiCommon() + params;
        Log.d(TAG, "getApiCoinGrade: " + url);
        return url;
    }

    public static String getApiRoomGrade(String params) {
        String url = getHost() + "/room/grade" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomGrade: " + url);
        return url;
    }

    public static String getApiUserGetVipCharge(String params) {
        String url = getHost() + "/user/get-vip-charge" + getApiCommon() + params;
        Log.d(TAG, "getApiUserGetVipCharge: " + url);
        return url;
    }

    public static String getApiUserDeleteSkill(String params) {
        String url = getHost() + "/user/delete-skill" + getApiCommon() + params;
        Log.d(TAG, "getApiUserDeleteSkill: " + url);
        return url;
    }

    public static String getApiUserCreateSkill() {
        String url = getHost() + "/user/create-skill" + getApiCommon();
        Log.d(TAG, "getApiUserCreateSkill: " + url);
        return url;
    }

    public static String getApiRoomSendSkillInvite(String params) {
        String url = getHost() + "/room/send-skill-invite" + getApiCommon() + params;
        Log.d(TAG, "getApiRoomSendSkillInvite: " + url);
        return url;
    }

    public static String getApiUserLoginPage(String params) {
        String url = getHost() + "/user/login-page" + getApiCommon() + params;
        Log.d(TAG, "getApiUserLoginPage: " + url);
        return url;
    }

    public static String getApiUserShare(String params) {
        String url = getHost() + "/user/share" + getApiCommon() + params;
        Log.d(TAG, "getApiUserShare: " + url);
        return url;
    }

    public static String getApiVideoVerificationInfo() {
        String url = getHost() + "/video-verification/info" + getApiCommon();
        Log.d(TAG, "getApiVideoVerificationInfo: " + url);
        return url;
    }

    /**
     * The create and update builders for video verification share the signed query and take
     * "&"-prefixed params.
     */
    public static String getApiVideoVerificationCreate(String params) {
        String url = getHost() + "/video-verification/create" + getApiCommon() + params;
        Log.d(TAG, "getApiVideoVerificationCreate: " + url);
        return url;
    }

    public static String getApiVideoVerificationUpdate(String params) {
        String url = getHost() + "/video-verification/update" + getApiCommon() + params;
        Log.d(TAG, "getApiVideoVerificationUpdate: " + url);
        return url;
    }

    /**
     * Pairs with getApiCoinPopChatCancel below, which uses the /coin/ prefix rather than /room/.
     */
    public static String getApiRoomPopVideoChat() {
        String url = getHost() + "/room/pop-video-chat" + getApiCommon();
        Log.d(TAG, "getApiRoomPopVideoChat: " + url);
        return url;
    }

    public static String getApiCoinPopChatCancel(String params) {
        String url = getHost() + "/coin/pop-chat-cancel" + getApiCommon() + params;
        Log.d(TAG, "getApiCoinPopChatCancel: " + url);
        return url;
    }

    /**
     * inviteUid is appended directly, with no key or "&", so the caller must pass it in
     * "&name=value" form. The path has no leading slash, and the log label reads
     * getApiUserSetGender.
     */
    public static String getApiInviterInfo(String inviteUid) {
        String url = getHost() + "user/get-inviter-info" + getApiCommon() + inviteUid;
        Log.d(TAG, "getApiUserSetGender: " + url);
        return url;
    }

    /**
     * The method name says InviteInfo, but the path is /user/poster-info.
     */
    public static String getApiUserInviteInfo(String params) {
        String url = getHost() + "/user/poster-info" + getApiCommon() + params;
        Log.d(TAG, "getApiUserInviteInfo: " + url);
        return url;
    }

    /**
     * Builds the same /user/get-invite-money URL as getApiUserGetInviteMoney, and logs it under
     * the getApiUserInfo label.
     */
    public static String getApiUserScore() {
        String url = getHost() + "/user/get-invite-money" + getApiCommon();
        Log.d(TAG, "getApiUserInfo: " + url);
        return url;
    }

    /**
     * The path is /user/set-chat-price.
     */
    public static String getApiUserSetPrice(String params) {
        String url = getHost() + "/user/set-chat-price" + getApiCommon() + params;
        Log.d(TAG, "getApiUserSetPrice: " + url);
        return url;
    }

    /**
     * The path is /user/img-auth and takes no params.
     */
    public static String getApiFaceAuth() {
        String url = getHost() + "/user/img-auth" + getApiCommon();
        Log.d(TAG, "getApiFaceAuth: " + url);
        return url;
    }

    public static String getApiBroadcastList() {
        String url = getHost() + "/broad-cast/list" + getApiCommon();
        Log.d(TAG, "getApiBroadcastList: " + url);
        return url;
    }

    public static String getApiSendBroadcast() {
        String url = getHost() + "/broad-cast/send" + getApiCommon();
        Log.d(TAG, "getApiSendBroadcast: " + url);
        return url;
    }

    /**
     * The path is /user/set-question; nothing is appended after the common parameters.
     */
    public static String getApiQuestionAnswer() {
        String url = getHost() + "/user/set-question" + getApiCommon();
        Log.d(TAG, "getApiQuestionAnswer: " + url);
        return url;
    }

    public static String getApiVideoPay(String params) {
        String url = getHost() + "/video/pay" + getApiCommon() + params;
        Log.d(TAG, "getApiVideoPay: " + url);
        return url;
    }

    /**
     * The log label is the path text itself rather than the method name.
     */
    public static String getApiRoomSwitchFreeTalk(String params) {
        String url = getHost() + "room/switch-free-talk" + getApiCommon() + params;
        Log.d(TAG, "room/switch-free-talk: " + url);
        return url;
    }

    /**
     * Goes to club/create, which is separate from the fans-club paths above; the argument is
     * appended unencoded.
     */
    public static String createFansGroup(String pramas) {
        String url = getHost() + "club/create" + getApiCommon() + pramas;
        Log.d(TAG, "createFansGroup: " + url);
        return url;
    }

    public static String updateFansGroupName(String pramas) {
        String url = getHost() + "club/rename" + getApiCommon() + pramas;
        Log.d(TAG, "updateFansGroupName: " + url);
        return url;
    }

    public static String getApiRankListForRoom(String pramas) {
        String url = getHost() + "rank/list-for-room" + getApiCommon() + pramas;
        Log.d(TAG, "getApiRankListForRoom: " + url);
        return url;
    }

    public static String getApiClubJoin(String pramas) {
        String url = getHost() + "club/join" + getApiCommon() + pramas;
        Log.d(TAG, "getApiClubJoin: " + url);
        return url;
    }

    public static String getApiRankList(String pramas) {
        String url = getHost() + "rank/list" + getApiCommon() + pramas;
        Log.d(TAG, "getApiRankList: " + url);
        return url;
    }

    /**
     * The path is material/tag-newcomer.
     */
    public static String getMaterialTags() {
        String url = getHost() + "material/tag-newcomer" + getApiCommon();
        Log.d(TAG, "getMaterialTags: " + url);
        return url;
    }

    public static String getMaterialContent(String pramas) {
        String url = getHost() + "material/graphic" + getApiCommon() + pramas;
        Log.d(TAG, "getMaterialContent: " + url);
        return url;
    }

    /**
     * The path is material/incr-num.
     */
    public static String getMaterialShareNumber(String pramas) {
        String url = getHost() + "material/incr-num" + getApiCommon() + pramas;
        Log.d(TAG, "getMaterialShareNumber: " + url);
        return url;
    }

    public static String pkAccept(String pramas) {
        String url = getHost() + "pk/accept" + getApiCommon() + pramas;
        Log.d(TAG, "pkAccept: " + url);
        return url;
    }

    public static String pkJoinSeason(String pramas) {
        String url = getHost() + "pk/join-season" + getApiCommon() + pramas;
        Log.d(TAG, "pkJoinSeason: " + url);
        return url;
    }

    public static String pkCancel() {
        String url = getHost() + "pk/cancel" + getApiCommon();
        Log.d(TAG, "pkCancel: " + url);
        return url;
    }

    public static String pkBuy() {
        String url = getHost() + "pk/buy" + getApiCommon();
        Log.d(TAG, "pkBuy: " + url);
        return url;
    }

    /**
     * The path is auth/family-infos; the id goes in the caller's params.
     */
    public static String getFamilyInfoById(String pramas) {
        String url = getHost() + "auth/family-infos" + getApiCommon() + pramas;
        Log.d(TAG, "getFamilyInfoById: " + url);
        return url;
    }

    public static String pkRefuse(String pramas) {
        String url = getHost() + "pk/refuse" + getApiCommon() + pramas;
        Log.d(TAG, "pkRefuse: " + url);
        return url;
    }

    public static String pkApply(String pramas) {
        String url = getHost() + "pk/apply" + getApiCommon() + pramas;
        Log.d(TAG, "pkApply: " + url);
        return url;
    }

    public static String pkSwitch(String pramas) {
        String url = getHost() + "pk/switch" + getApiCommon() + pramas;
        Log.d(TAG, "pkSwitch: " + url);
        return url;
    }

    /**
     * The path is room/lucky-gift-tip.
     */
    public static String getAnchorGift(String pramas) {
        String url = getHost() + "room/lucky-gift-tip" + getApiCommon() + pramas;
        Log.d(TAG, "getAnchorGift: " + url);
        return url;
    }

    public static String nobleCreate(String pramas) {
        String url = getHost() + "noble/create" + getApiCommon() + pramas;
        Log.d(TAG, "nobleCreate: " + url);
        return url;
    }

    public static String nobleRenew(String pramas) {
        String url = getHost() + "noble/renew" + getApiCommon() + pramas;
        Log.d(TAG, "nobleRenew: " + url);
        return url;
    }

    public static String openLuckyBag(String pramas) {
        String url = getHost() + "game/lucky-bag" + getApiCommon() + pramas;
        Log.d(TAG, "openLuckyBag: " + url);
        return url;
    }

    /**
     * This path keeps a leading slash, unlike its game/ neighbours lucky-bag and set-auto-buy.
     */
    public static String buyLuckyBean() {
        String url = getHost() + "/game/buy-lucky-bean" + getApiCommon();
        Log.d(TAG, "buyLuckyBean: " + url);
        return url;
    }

    /**
     * Goes to pk/get-bonus, distinct from /live-pk/get-bonus in getApiLivePkGetBonus.
     */
    public static String getApiPkGetBonus() {
        String url = getHost() + "pk/get-bonus" + getApiCommon();
        Log.d(TAG, "getApiPkGetBonus: " + url);
        return url;
    }

    public static String getApiShieldOwnAudio(String params) {
        String url = getHost() + "pk/shield-own-audio" + getApiCommon() + params;
        Log.d(TAG, "getApiShieldOwnAudio: " + url);
        return url;
    }

    public static String getApiPKBuyBloodText() {
        String url = getHost() + "pk/buy-blood-text" + getApiCommon();
        Log.d(TAG, "getApiPKBuyBloodText: " + url);
        return url;
    }

    public static String getApiSiteMenu() {
        String url = getHost() + "site/menu" + getApiCommon();
        Log.d(TAG, "getApiSiteMenu: " + url);
        return url;
    }

    /**
     * params is appended with no space separator, right after the signed query; it must start with
     * "&".
     */
    public static String getApiTicketList(String params) {
        String url = getHost() + "ticket/list" + getApiCommon()+params;
        Log.d(TAG, "getApiTicketList: " + url);
        return url;
    }

    public static String getApiTicketSumbit() {
        String url = getHost() + "ticket/create" + getApiCommon();
        Log.d(TAG, "getApiTicketSumbit: " + url);
        return url;
    }

    public static String getApiTicketDetail(String params) {
        String url = getHost() + "ticket/view" + getApiCommon()+params;
        Log.d(TAG, "getApiTicketDetail: " + url);
        return url;
    }
    /**
     * Logs under the getApiTicketDetail label, so reply URLs appear as detail URLs in logs.
     */
    public static String getApiTicketReply(String params) {
        String url = getHost() + "ticket/reply" + getApiCommon()+params;
        Log.d(TAG, "getApiTicketDetail: " + url);
        return url;
    }

    /**
     * The method name says ChatUp, but the path is coin/strike-up.
     */
    public static String getApiChatUp(String params) {
        String url = getHost() + "coin/strike-up" + getApiCommon() + params;
        Log.d(TAG, "getApiChatUp: " + url);
        return url;
    }

    public static String getApiTeens() {
        String url = getHost() + "help/teens" + getApiCommon();
        Log.d(TAG, "getApiTeens: " + url);
        return url;
    }

    public static String getMusicListUrl() {
        String url = getHost() + "video/music-list" + getApiCommon();
        Log.d(TAG, "getMusicListUrl: " + url);
        return url;
    }
    public static String getCanUpAuthVideo() {
        String url = getHost() + "auth-video/can-up-auth-video" + getApiCommon();
        Log.d(TAG, "getCanUpAuthVideo: " + url);
        return url;
    }

    /**
     * The log label is getApiStartVideoMatching, not the method name.
     */
    public static String getApiStartVideoMatch(String params) {
        String url = getHost() + "room/start-video-match" + getApiCommon() + params;
        Log.d(TAG, "getApiStartVideoMatching: " + url);
        return url;
    }

    public static String getApiEndVideoMatch() {
        String url = getHost() + "room/end-video-match" + getApiCommon();
        Log.d(TAG, "getApiEndVideoMatch: " + url);
        return url;
    }
    public static String getApiConnectVideoMatch(String params) {
        String url = getHost() + "room/connect-video-match" + getApiCommon() + params;
        Log.d(TAG, "getApiConnectVideoMatch: " + url);
        return url;
    }

    public static String getApiVideoMatchOut() {
        String url = getHost() + "room/out-video-match" + getApiCommon();
        Log.d(TAG, "getApiVideoMatchOut: " + url);
        return url;
    }


    public static String upVip(String pramas) {
        String url = getHost() + "free-vip/up-vip" + getApiCommon() + pramas;
        Log.d(TAG, "upVip: " + url);
        return url;
    }
    public static String upLegion() {
        String url = getHost() + "free-vip/up-legion" + getApiCommon();
        Log.d(TAG, "upLegion: " + url);
        return url;
    }

    /**
     * The path is help/list.
     */
    public static String getWorkOrderIssue() {
        String url = getHost() + "help/list" + getApiCommon();
        Log.d(TAG, "getWorkOrderIssue: " + url);
        return url;
    }

    public static String pkChangeText() {
        String url = getHost() + "pk/change-text" + getApiCommon();
        Log.d(TAG, "pkChangeText: " + url);
        return url;
    }


    /**
     * The path is game/set-auto-buy, and the argument is appended unencoded.
     */
    public static String setAutoBuy(String pramas) {
        String url = getHost() + "game/set-auto-buy" + getApiCommon() + pramas;
        Log.d(TAG, "setAutoBuy: " + url);
        return url;
    }

    public static String pokeSend() {
        String url = getHost() + "poke/send" + getApiCommon();
        Log.d(TAG, "pokeSend: " + url);
        return url;
    }


    public static String getWatchInfo() {
        String url = getHost() + "watch/info" + getApiCommon();
        Log.d(TAG, "getWatchInfo: " + url);
        return url;
    }
    public static String getWatchPrize() {
        String url = getHost() + "watch/get-prize" + getApiCommon();
        Log.d(TAG, "getWatchPrize: " + url);
        return url;
    }



    /**
     * The path is auth/check-person; the following authPerson targets auth/person, and neither
     * takes params.
     */
    public static String authCheckPerson() {
        String url = getHost() + "auth/check-person" + getApiCommon();
        Log.d(TAG, "authCheckPerson: " + url);
        return url;
    }

    public static String authPerson() {
        String url = getHost() + "auth/person" + getApiCommon();
        Log.d(TAG, "authPerson: " + url);
        return url;
    }

}
