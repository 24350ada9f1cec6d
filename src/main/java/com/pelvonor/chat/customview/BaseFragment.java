package com.pelvonor.chat.customview;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.AnchorGiftGuide;
import com.pelvonor.chat.modules.newuser.dialog.AnchorGiftDialog;
import com.pelvonor.chat.thridparty.ShareHelper;
import com.pelvonor.chat.utils.ApiUtils;

/**
 * Base of the app's fragments. The hosts call lazyLoad() when a page is shown; subclasses load
 * their data in innerLazyLoad(). requestAnchor() shows the anchor gift guide at most once per
 * interval the server gives.
 */
public abstract class BaseFragment extends Fragment {

    protected boolean isLazyLoaded;
    private int shareTo = ShareHelper.SHARE_TO_NONE;
    private long pausedAt;

    public void lazyLoad() {
        isLazyLoaded = true;
        innerLazyLoad();
    }

    protected void innerLazyLoad() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) onVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A share started from this page sets ShareHelper.mShareTo just before the app is left.
        shareTo = ShareHelper.mShareTo;
        pausedAt = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        // As in BaseActivity: a stay of a few seconds in the other app counts as shared.
        if (shareTo != ShareHelper.SHARE_TO_NONE && System.currentTimeMillis() - pausedAt >= 3000) {
            checkToReportShare();
        }
        shareTo = ShareHelper.SHARE_TO_NONE;
    }

    protected void checkToReportShare() {
    }

    /** Called each time a pager shows this page; subclasses refresh here. */
    protected void onVisible() {
    }

    protected void requestAnchor() {
        final Activity activity = getActivity();
        if (activity == null || !isAdded()) return;
        int interval = PreferenceManager.getInstance().getShowGiftDialogInterval();
        long last = PreferenceManager.getInstance().getGiftDialogGuideTime();
        // The interval is in seconds; -1 means the server has not given one yet.
        if (interval > 0 && System.currentTimeMillis() - last < interval * 1000L) return;
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getAnchorGift(""), null, response -> {
            try {
                if (!isAdded() || activity.isFinishing()) return;
                if (MySingleton.showErrorCode(activity, response)) return;
                if (!response.has("user_data") || TextUtils.isEmpty(response.optString("user_data"))) return;
                AnchorGiftGuide giftGuide = JSON.parseObject(response.toString(), AnchorGiftGuide.class);
                if (giftGuide == null || giftGuide.getUser_data() == null || TextUtils.isEmpty(giftGuide.getUser_data().getId()))
                    return;
                PreferenceManager.getInstance().setShowGiftDialogInterval(giftGuide.getInterval());
                PreferenceManager.getInstance().setGiftDialogGuideTime(System.currentTimeMillis());
                AnchorGiftDialog dialog = new AnchorGiftDialog(activity);
                dialog.show();
                dialog.setData(giftGuide);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
