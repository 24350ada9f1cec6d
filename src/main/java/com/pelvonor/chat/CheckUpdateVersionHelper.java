/*
 * Checks a server endpoint for a newer app build and, by comparing the returned numbers with the
 * installed version code, opens a forced or an optional NewVersionDialog. The public entry points
 * only set the static flags and choose query options, then all lead into the three-argument
 * checkUpdate, which sends one Volley GET and handles the reply in its callbacks. The automatic
 * entry points run at most once per process because of the checked flag. Manual ones always run
 * and can show a no-update toast. Network errors and exceptions during handling fall back to
 * Bugly's Beta.checkUpgrade, while checkBeautyVersion is a separate request with no version
 * comparison.
 */
package com.pelvonor.chat;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.qingshu.modules.version.NewVersionDialog;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SoftVersion;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.bugly.beta.Beta;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class CheckUpdateVersionHelper {
    // 是否已经检查过版本升级
    private static boolean checked = false;
    // 是否手动检查版本升级 false为自动检查，true为手动检查
    private static boolean isManualUpdate;


    /**
     * 检查版本升级（自动检查，检查一次就不在自动检查）
     */
    public static void checkVersionUpdate(Activity activity) {
        // Automatic checks are one-shot per process, and the flag is set before the request is
        // sent, so a failed request is not repeated by later automatic calls.
        if (checked) {
            return;
        }
        isManualUpdate = false;
        checked = true;
        checkUpdate(activity, true);
    }
    // 检查版本升级，请求完成后不隐藏加载框
    public static void checkVersionUpdateNotHidePopLoading(Activity activity) {
        if (checked) {
            return;
        }
        isManualUpdate = false;
        checked = true;
        checkUpdate(activity, true, false);
    }


    /**
     * 手动检查升级
     */
    public static void checkUpdateManual(Activity activity) {
        // Manual checks neither read nor set checked, so they can run any number of times.
        isManualUpdate = true;
        checkUpdate(activity, true);
    }
    /**
     * Same as checkUpdateManual except that the query leaves out manual=1.
     */
    public static void checkUpdateByNet(Activity activity) {
        isManualUpdate = true;
        checkUpdate(activity, false);
    }

    private static void checkUpdate(final Activity activity, boolean manual) {
        checkUpdate(activity, manual, true);
    }
    /**
     * hidePopLoading is false only when called from checkVersionUpdateNotHidePopLoading, which
     * leaves the shared loader on screen for the caller to hide.
     */
    private static void checkUpdate(final Activity activity, boolean manual, final boolean hidePopLoading) {
        String api = "soft_version";
        if (manual) api += "&manual=1";
        String URL = ApiUtils.getApiUserInfo(api);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, (JSONObject) null, response -> {
            try {
                if (hidePopLoading) PopLoading.getInstance().hide(activity);
                if (response.has("soft_version")) {
                    SoftVersion softVersion = JSON.parseObject(response.toString(), SoftVersion.class);
                    // The forced branch is tested first. With an installed version code of 10, a
                    // support_number of 12 opens a forced dialog. A support_number of 8 with a
                    // number of 11 opens an optional one. If both are at most 10, or filename is
                    // empty, only a manual check shows the no-update toast.
                    if (softVersion.getSoft_version() != null && softVersion.getSoft_version().getSupport_number() > OtherUtils.getVersionCode(activity) && !TextUtils.isEmpty(softVersion.getSoft_version().getFilename())) {
                        newUpdate(activity, softVersion.getSoft_version().getIntro(), softVersion.getSoft_version().getFilename(), softVersion.getSoft_version().getName(), true);
                    } else if (softVersion.getSoft_version() != null && softVersion.getSoft_version().getNumber() > OtherUtils.getVersionCode(activity) && !TextUtils.isEmpty(softVersion.getSoft_version().getFilename())) {
                        newUpdate(activity, softVersion.getSoft_version().getIntro(), softVersion.getSoft_version().getFilename(), softVersion.getSoft_version().getName(), false);
                    } else {
                        if (isManualUpdate) {
                            ToastUtils.getInstance().showToast(activity, activity.getResources().getString(R.string.update_no_new), 0).show();
                        }
                    }
                } else {
                    // A reply with no soft_version key shows the failure toast whether the check
                    // was manual or automatic.
                    ToastUtils.getInstance().showToast(activity, activity.getResources().getString(R.string.update_check_faild));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from parsing or from showing the dialog falls back to Bugly's own
                // upgrade check.
                Beta.checkUpgrade();
            }
        }, error -> {
            if (hidePopLoading) PopLoading.getInstance().hide(activity);
            Beta.checkUpgrade();
        });
        // Allows a 5000 ms initial timeout and up to three retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    private static void newUpdate(final Activity activity, String intro, String filename, String versionName, boolean isForce) {
        NewVersionDialog newVersionDialog = new NewVersionDialog(activity);
        newVersionDialog.show(versionName, intro, filename, isForce);
    }
    /**
     * Shows the loader itself and requests with manual=1 and to_full=1. It then opens a non-forced
     * dialog with whatever file and name the server returns, without comparing version codes.
     * Nothing is shown when showErrorCode returns true.
     */
    public static void checkBeautyVersion(Activity activity) {
        PopLoading.getInstance().setText(activity.getString(R.string.pop_loading)).show(activity);
        String api = "soft_version&manual=1&to_full=1";
        String URL = ApiUtils.getApiUserInfo(api);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, (JSONObject) null, response -> {
            try {
                PopLoading.getInstance().hide(activity);
                if (!MySingleton.showErrorCode(activity, response)) {
                    if (response.has("soft_version")) {
                        SoftVersion softVersion = JSON.parseObject(response.toString(), SoftVersion.class);
                        if (softVersion != null) {
                            String filename = softVersion.getSoft_version().getFilename();
                            String versionName = softVersion.getSoft_version().getName();
                            String intro = "加载美颜工具";
                            NewVersionDialog newVersionDialog = new NewVersionDialog(activity);
                            newVersionDialog.show(versionName, intro, filename, false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            PopLoading.getInstance().hide(activity);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
