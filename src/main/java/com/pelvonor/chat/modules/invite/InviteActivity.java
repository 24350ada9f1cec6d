/*
 * Hosts the invite screen. onCreate places an InviteFragment in the main container, creates a
 * QQLoginHelper and requests the user's share info, keeping its link, image, title and intro for
 * later shares. Detail and rank fragments are swapped into a separate dialog container on request,
 * and the back key hides whichever of them is visible before leaving the screen. The share sheet
 * is a full-screen Dialog built on first use. Picking a row dismisses and drops the sheet, then
 * sends the stored share fields through ShareHelper to the chosen target.
 */
package com.pelvonor.chat.modules.invite;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ShareInfo;
import com.pelvonor.chat.thridparty.ShareHelper;
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Cached share sheet: null until showSharePopWindow builds it, and set back to null after each
     * share so the next open builds a fresh one.
     */
    private Dialog mShare_window;
    private InviteDetailFragment inviteDetailFragment;
    private InviteRankFragment inviteRankFragment;
    private View ll_root;
    private QQLoginHelper qqLoginHelper;
    /**
     * Share fields filled from initData's response; they stay null until it succeeds, and
     * getShareInfo passes on whatever they hold.
     */
    private String title;
    private String link;
    private String image;
    private String intro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        hideStatusBar();
        View float_top = findViewById(R.id.floatTop);
        // Adds the status bar offset only from KITKAT on; older versions keep the layout's
        // margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) float_top.getLayoutParams();
            layoutParams.setMargins(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            float_top.setLayoutParams(layoutParams);
        }
        ll_root = findViewById(R.id.ll_root);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setTitle(getString(R.string.invite));
        initFragment();
        qqLoginHelper = new QQLoginHelper(InviteActivity.this);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarStyle(R.color.white, false, true);
    }

    /**
     * commitAllowingStateLoss does not throw if the state has already been saved, at the cost that
     * this transaction may be lost if the activity is restored.
     */
    private void initFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        InviteFragment dialogFragment = new InviteFragment();
        fragmentTransaction.replace(R.id.fragment_container, dialogFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Overloads Activity.setTitle(CharSequence): a String argument resolves here and writes into
     * the view with that title id rather than the window title.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(com.lihang.R.id.title)).setText(title);
    }

    /**
     * Each call creates a new detail fragment and replaces whatever the dialog container holds,
     * including a rank fragment; the field then refers to this new instance.
     */
    public void showDetailFragment(int type) {
        inviteDetailFragment = new InviteDetailFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.dialog_fragment_container, inviteDetailFragment);
        if (!inviteDetailFragment.isVisible()) {
            inviteDetailFragment.setType(type);
            fragmentTransaction.show(inviteDetailFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Returns true only when it actually hid a visible detail fragment, which lets onBackPressed
     * consume the key; returns false when none was ever shown or it is already hidden.
     */
    public boolean hideDetailFragment() {
        if (inviteDetailFragment == null) {
            return false;
        }
        if (inviteDetailFragment.isVisible()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(inviteDetailFragment).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * Works like showDetailFragment but for the rank view; both use the dialog container, so
     * showing one replaces the other.
     */
    public void showRankFragment(int type) {
        inviteRankFragment = new InviteRankFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.dialog_fragment_container, inviteRankFragment);
        if (!inviteRankFragment.isVisible()) {
            inviteRankFragment.setType(type);
            fragmentTransaction.show(inviteRankFragment).commitAllowingStateLoss();
        }
    }

    public boolean hideRankFragment() {
        if (inviteRankFragment == null) {
            return false;
        }
        if (inviteRankFragment.isVisible()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(inviteRankFragment).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    public void showRuleDetailDialog(String content) {
        PopInfoView.getInstance()
                .setTitle("详细规则")
                .setText(content)
                .show(this);
    }

    /**
     * Back is handled in order: a visible detail fragment is hidden first, then a visible rank
     * fragment, and only when neither was visible does the activity go back normally.
     */
    @Override
    public void onBackPressed() {
        if (hideDetailFragment()) return;
        if (hideRankFragment()) return;
        super.onBackPressed();
    }

    private void initData() {
        // Example: a user id of 42 gives the key "inviter_share_info&inviter=42", which is passed
        // to getApiUserInfo.
        String key = "inviter_share_info&inviter=" + PreferenceManager.getInstance().getUserId();
        String api = ApiUtils.getApiUserInfo(key);
        JsonObjectRequest request = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws on a missing key, so fields assigned before the failing key
                    // keep their new values and later ones stay as they were. For example, if
                    // "title" is missing, link and image are set while title and intro keep their
                    // previous values.
                    JSONObject json = response.getJSONObject("inviter_share_info");
                    link = json.getString("link");
                    image = json.getString("image");
                    title = json.getString("title");
                    intro = json.getString("intro");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the share fields remain unset and sharing later
                // proceeds with them.
                error.printStackTrace();
            }
        });

        // Allows up to three retries after the first try. With a backoff of 1.0, Volley doubles
        // the timeout on each retry, so the attempts wait 5, 10, 20 and 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public void showSharePopWindow() {

        if (mShare_window == null) {
            LayoutInflater mInflater = LayoutInflater.from(InviteActivity.this);
            View view = mInflater.inflate(R.layout.room_share_popwindow_layout, null);
            LinearLayout share_wechat = (LinearLayout) view.findViewById(R.id.ll_share_wechat);
            LinearLayout share_qq = (LinearLayout) view.findViewById(R.id.ll_share_qq);
            LinearLayout share_qqzone = (LinearLayout) view.findViewById(R.id.ll_share_qqzone);
            LinearLayout share_moments = (LinearLayout) view.findViewById(R.id.ll_share_moments);
            View view_root = view.findViewById(R.id.root);

            view_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShare_window.dismiss();
                }
            });
            share_wechat.setOnClickListener(this);
            share_qq.setOnClickListener(this);
            share_qqzone.setOnClickListener(this);
            share_moments.setOnClickListener(this);

            mShare_window = new Dialog(this, R.style.Dialog_Fullscreen);
            mShare_window.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mShare_window.setContentView(view);
            mShare_window.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            mShare_window.getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            mShare_window.setCanceledOnTouchOutside(true);
        }

        // The guard keeps the dialog from being shown on an activity that is finishing, where
        // attaching its window can fail.
        if (!this.isFinishing()) {
            mShare_window.show();//显示对话框
        }
    }

    @Override
    public void onClick(View v) {
        // All four share rows go through sendInviteLink, which tells them apart by view id.
        switch (v.getId()) {
            case R.id.ll_share_wechat:
            case R.id.ll_share_qq:
            case R.id.ll_share_qqzone:
            case R.id.ll_share_moments:
                sendInviteLink(v.getId());
                break;
        }
    }

    private void sendInviteLink(int viewID) {
        // Dismisses only while the activity is not finishing, then drops the reference either way
        // so a new sheet is built next time.
        if (!this.isFinishing()) {
            mShare_window.dismiss();
        }
        mShare_window = null;
        String share_title = getResources().getString(com.lihang.R.string.app_name);
        switch (viewID) {
            case R.id.ll_share_wechat:
                // The int argument picks the target inside ShareHelper by the pairs used here: 0
                // for the wechat and qq rows, 1 for the moments and qqzone rows. Only the moments
                // row calls getShareInfo with true.
                ShareHelper.shareToWechat(this, PreferenceManager.getInstance().getUserId(), 0, getShareInfo(false));
                break;
            case R.id.ll_share_moments:
                ShareHelper.shareToWechat(this, PreferenceManager.getInstance().getUserId(), 1, getShareInfo(true));
                break;
            case R.id.ll_share_qq:
                ShareHelper.shareToQQ(getQqLoginHelper(), PreferenceManager.getInstance().getUserId(), 0, share_title, getShareInfo(false));
                break;
            case R.id.ll_share_qqzone:
                ShareHelper.shareToQQ(getQqLoginHelper(), PreferenceManager.getInstance().getUserId(), 1, share_title, getShareInfo(false));
                break;
        }
    }

    public QQLoginHelper getQqLoginHelper() {
        return qqLoginHelper;
    }

    /**
     * Wraps the four stored share fields into a new ShareInfo on each call; fields not yet loaded
     * are passed as null.
     */
    private ShareInfo getShareInfo(boolean isMoments) {
        ShareInfo.ShareInfoBean shareInfoBean = new ShareInfo.ShareInfoBean();
        shareInfoBean.setTitle(title);
        shareInfoBean.setIntro(intro);
        shareInfoBean.setLink(link);
        shareInfoBean.setImage(image);
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShare_info(shareInfoBean);
        return shareInfo;
    }

    /**
     * Exposes the root view found in onCreate; returns null before onCreate has run.
     */
    public View getLl_root() {
        return ll_root;
    }
}
