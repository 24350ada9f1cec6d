/*
 * Fetches the site menu config over Volley and caches the response text in a process-wide
 * singleton, so later callers get it without a request. An empty string means nothing is cached;
 * clearMenuConfig resets to that state, and only successful responses fill it.
 */
package com.pelvonor.chat.modules.index;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;

public class IndexHelper {

    /**
     * The instance is created on the first getInstance call, with initialisation made thread-safe
     * by class loading.
     */
    private static class ProviderHolder {
        private static final IndexHelper sInstance = new IndexHelper();
    }

    public static IndexHelper getInstance() {
        return IndexHelper.ProviderHolder.sInstance;
    }

    private String menuConfig = "";

    public void clearMenuConfig() {
        menuConfig = "";
    }

    public void getMenuConfig(Context context, IMenuConfigCallBack callBack) {
        // When a config is cached, the callback runs synchronously on the caller's thread.
        if (TextUtils.isEmpty(menuConfig)) {
            getMenuConfigFromServer(context, callBack);
        } else {
            if (callBack != null) callBack.onMenuConfig(menuConfig);
        }
    }

    private void getMenuConfigFromServer(Context context, IMenuConfigCallBack callBack) {
        String url = ApiUtils.getApiSiteMenu();
        // A null body makes this a GET. When showErrorCode reports an error, nothing is cached, so
        // the next call asks the server again.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(context, response)) {
                menuConfig = response.toString();
                if (callBack != null) callBack.onMenuConfig(menuConfig);
            } else {
                if (callBack != null) callBack.onMenuConfigError();
            }
        }, error -> {
            MySingleton.showVolleyError(context, error);
            if (callBack != null) callBack.onMenuConfigError();
        });
        // Uses a 5 second timeout and up to 3 retries; the multiplier of 1 gives each retry 5
        // seconds too.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public interface IMenuConfigCallBack {
        void onMenuConfig(String menuConfig);

        void onMenuConfigError();
    }
}
