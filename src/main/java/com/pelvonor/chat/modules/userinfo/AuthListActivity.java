/*
 * Shows the user's verification states for name, avatar, phone and live-anchor, loaded from the
 * user-info API. request fetches only the needed fields, parses them into the inherited user field
 * and calls setStatus to update each item. onResume calls request again on every return after the
 * first response. This way a state changed on a screen opened from here shows up when the user
 * comes back. The content view stays hidden until a response without an error code arrives.
 */
package com.pelvonor.chat.modules.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.AuthItemLayout;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.face.AvatarAuthActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity2;
import com.pelvonor.chat.modules.me.PhoneBandActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class AuthListActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarLayout mTitleBar;
    /**
     * Request code for the avatar verification screen started in startAuthAvatar.
     */
    private static final int QC_FACE_AUTH = 1;
    private AuthItemLayout mAvatarAuthLayout;
    private AuthItemLayout mMobileAuthLayout;
    private AuthItemLayout mNameAuthLayout;
    private AuthItemLayout mLiveAnchorAuthLayout;
    private View mViewContent;
    private ProgressBar mProgressBar;
    /**
     * Stays true until the first request finishes, by success or by error. The onResume that
     * follows onCreate therefore does not send a second request.
     */
    private boolean mIsFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_list);
        mTitleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("我的认证");
        mTitleBar.setOnBarClickListener(this);
        View cardAvatarAuth = findViewById(R.id.card_avatar_auth);
        cardAvatarAuth.setOnClickListener(this);
        findViewById(R.id.card_name_auth).setOnClickListener(this);
        findViewById(R.id.card_mobile_auth).setOnClickListener(this);
        findViewById(R.id.card_liveachor_auth).setOnClickListener(this);
        // The avatar card is hidden. Its click case and status update still run, but the user
        // cannot tap it while it is GONE.
        cardAvatarAuth.setVisibility(View.GONE);

        mAvatarAuthLayout = (AuthItemLayout) findViewById(R.id.avatar_auth);
        mMobileAuthLayout = (AuthItemLayout) findViewById(R.id.mobile_auth);
        mNameAuthLayout = (AuthItemLayout) findViewById(R.id.name_auth);
        mLiveAnchorAuthLayout = (AuthItemLayout) findViewById(R.id.liveachor_auth);
        mViewContent = findViewById(R.id.ll_content);
        mProgressBar = findViewById(R.id.progress_bar);
        request();
    }

    /**
     * Relies on user having been filled by request. Counts above zero mean verified; an empty or
     * null phone means no phone is bound.
     */
    private void setStatus() {
        mNameAuthLayout.updateStatus(user.getIs_auth() > 0);
        mAvatarAuthLayout.updateStatus(user.getAvatar_auth_status() > 0);
        mMobileAuthLayout.updateStatus(!TextUtils.isEmpty(user.getPhone()));
        mLiveAnchorAuthLayout.hideAuthStatus();
    }

    private void request() {
        // The pipe-separated argument names the user fields wanted. These are the fields setStatus
        // and onClick read.
        String url = ApiUtils.getApiUserInfo("avatar_auth_status|phone|is_auth|is_excellent|excellent_url");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressBar.setVisibility(View.GONE);
                mIsFirst = false;
                // A parse failure is caught and printed. The content then stays hidden and user
                // keeps its earlier value.
                try {
                    JSONObject jsonObject = response;
                    if (!MySingleton.showErrorCode(AuthListActivity.this, jsonObject)) {
                        mViewContent.setVisibility(View.VISIBLE);
                        user = JSON.parseObject(jsonObject.toString(), User.class);
                        setStatus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                mIsFirst = false;
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_avatar_auth:
                startAuthAvatar();
                break;
            case R.id.card_liveachor_auth:
                // Uses the excellent_url loaded by request. It reads user, so it expects a loaded
                // user.
                AppChromeActivity.showWebView(this, "主播任务时薪说明", user.getExcellent_url());
                break;
            case R.id.card_mobile_auth:
                startActivity(new Intent(this, PhoneBandActivity.class));
                break;
            case R.id.card_name_auth:
                startActivity(new Intent(this, AuthNameActivity2.class));
                break;
        }
    }

    private void startAuthAvatar() {
        Intent intent = new Intent(this, AvatarAuthActivity.class);
        // Tells the avatar screen whether the avatar is already verified, using the same "> 0"
        // rule as setStatus.
        intent.putExtra("is_validate", user.getAvatar_auth_status() > 0);
        startActivityForResult(intent, QC_FACE_AUTH);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes statuses when the user comes back, for example from the phone-binding or name
        // screens.
        if (!mIsFirst) {
            request();
        }
    }
}
