/*
 * Hosts the faction screen and picks one of three fragments from the user's squad_detail, fetched
 * from the user-info endpoint. It shows a faction list when there is no detail, a waiting view
 * when is_checked is 0, and the user's own faction otherwise. getDataFromServer shows an animated
 * loading overlay, swaps the fragment and hides the overlay. It runs again after a successful exit
 * or dissolve, and after the create or invite screens return their success codes. The more button
 * opens a bottom sheet with a single item, dissolve or exit, chosen by the loaded rank, and each
 * item goes through a confirm dialog before its API call.
 */
package com.pelvonor.chat.modules.faction;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SquadDetailModel;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.modules.widgets.SelectDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class FactionActivity extends BaseActivity {
    /**
     * Request code checked in onActivityResult. A RESULT_OK under it triggers a reload;
     * FactionInviteNoticeActivity sets RESULT_OK after accepting an invite.
     */
    public final static int AGREE_INVITE_REQUEST_CODE = 101;
    private View loadingLayout;
    private ImageView loadingImgView;
    private TextView titleView;
    private View moreButton;
    /**
     * Each fragment is created once in initView and reused; every load replaces the fragment
     * container with one of the three.
     */
    private FactionListFragment factionListFragment;
    private FactionUnderReviewFragment factionUnderReviewFragment;
    private MyFactionFragment myFactionFragment;
    /**
     * Detail from the latest successful load, or null when the server returns none. The more
     * button reads its rank.
     */
    private SquadDetailModel.SquadDetailBean data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        if (mainView != null) {
            mainView.setFitsSystemWindows(false);
        }
        setWindowAttributes();
        setContentView(R.layout.activity_faction);
        initView();
        getDataFromServer();
    }

    private void initView() {
        if (Build.VERSION.SDK_INT >= 19) {
            View topLine = findViewById(R.id.topLine);
            topLine.getLayoutParams().height = OtherUtils.getStatusBarHeight(this);
        }

        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());
        loadingLayout = findViewById(R.id.loadingLayout);
        loadingImgView = findViewById(R.id.loadingImg);
        // The title id comes from the com.lihang R class, not the app's own R.
        titleView = findViewById(com.lihang.R.id.title);
        moreButton = findViewById(R.id.moreButton);
        moreButton.setOnClickListener(v -> {
            BSheetDialog.Builder builder = BSheetDialog.Builder(FactionActivity.this);
            // Rank 201 gets item id 2 and any other rank gets id 3. The listener below maps id 2
            // to destroyFaction and id 3 to exitFaction.
            if (data.rank == 201) {
                builder.addItem(2, "解散帮派", 0xffff4d81);
            } else {
                builder.addItem(3, "退出帮派", 0xffff4d81);
            }
            builder.setOnItemClickListener(index -> {
                switch (index) {
                    case 2:
                        destroyFaction();
                        break;
                    case 3:
                        exitFaction();
                        break;
                }
            });
            BSheetDialog bSheetDialog = builder.build();
            bSheetDialog.show();
        });
        factionListFragment = new FactionListFragment();
        factionUnderReviewFragment = new FactionUnderReviewFragment();
        myFactionFragment = new MyFactionFragment();
    }

    private void exitFaction() {
        SelectDialog.Builder(this)
                .setTitle("退出帮派")
                .setMessage("您确定要退出帮派吗？(  退出后24小时内无法加入新的帮派)")
                .setOnSelectedListener((which, isChecked) -> {
                    // Index 0 of the confirm dialog counts as cancel and sends nothing; any other
                    // index calls the exit endpoint.
                    if (which == 0) return;
                    String url = ApiUtils.getApiSquadExitSquad();
                    JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (!MySingleton.showErrorCode(FactionActivity.this, response)) {
                                ToastUtils.getInstance().showToast(FactionActivity.this, "退出帮派成功");
                                // The reload after a successful exit shows the faction list
                                // fragment if the server then returns no squad_detail.
                                getDataFromServer();
                            }
                            PopLoading.getInstance().hide(FactionActivity.this);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            MySingleton.showVolleyError(FactionActivity.this, error);
                            PopLoading.getInstance().hide(FactionActivity.this);
                        }
                    });
                    request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
                    MySingleton.getInstance().getRequestQueue().add(request);
                }).build().show();
    }

    private void destroyFaction() {
        SelectDialog.Builder(this)
                .setTitle("解散帮派")
                .setMessage("您确定要解散帮派吗？( 当前帮派成员将不再拥有帮派徽章标识)")
                .setOnSelectedListener((which, isChecked) -> {
                    // Same confirm pattern as exitFaction: index 0 cancels, and any other index
                    // calls the dissolve endpoint and reloads on success.
                    if (which == 0) return;
                    String url = ApiUtils.getApiSquadDestroySquad();
                    JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (!MySingleton.showErrorCode(FactionActivity.this, response)) {
                                ToastUtils.getInstance().showToast(FactionActivity.this, "解散帮派成功");
                                getDataFromServer();
                            }
                            PopLoading.getInstance().hide(FactionActivity.this);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            MySingleton.showVolleyError(FactionActivity.this, error);
                            PopLoading.getInstance().hide(FactionActivity.this);
                        }
                    });
                    request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
                    MySingleton.getInstance().getRequestQueue().add(request);
                }).build().show();
    }

    public void getDataFromServer() {
        // The overlay is made visible first because the response handler uses that visibility as a
        // flag. A response that arrives after an earlier one has hidden the overlay is dropped.
        loadingLayout.setVisibility(View.VISIBLE);
        // The animation drawable is set again on each call because both handlers clear the image
        // to null when they finish.
        loadingImgView.setImageResource(R.drawable.loading_img_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImgView.getDrawable();
        animationDrawable.start();

        String url = ApiUtils.getApiUserInfo("squad_detail");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A false from showErrorCode counts as success.
                if (!MySingleton.showErrorCode(FactionActivity.this, response) && loadingLayout.getVisibility() == View.VISIBLE) {
                    SquadDetailModel model = JSONUtil.fromJSON(response, SquadDetailModel.class);
                    data = model.squad_detail;
                    // Case order matters: the null check runs before is_checked is read, so the
                    // later branches always have a detail.
                    if (model.squad_detail == null) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, factionListFragment).commit();
                        titleView.setText(R.string.faction);
                        moreButton.setVisibility(View.GONE);
                    } else if (model.squad_detail.is_checked == 0){
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, factionUnderReviewFragment).commit();
                        titleView.setText(R.string.faction);
                        moreButton.setVisibility(View.GONE);
                    } else {
                        Bundle bundle = new Bundle();
                        // The detail reaches MyFactionFragment under the key "data" through
                        // setArguments on the reused instance. Only this case puts the faction
                        // name in the title and shows the more button.
                        bundle.putSerializable("data", model.squad_detail);
                        myFactionFragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, myFactionFragment).commit();
                        titleView.setText(model.squad_detail.name);
                        moreButton.setVisibility(View.VISIBLE);
                    }
                    // The animation is stopped and the image cleared before the overlay is hidden,
                    // the same teardown as the error path below.
                    AnimationDrawable animationDrawable = (AnimationDrawable) loadingImgView.getDrawable();
                    animationDrawable.stop();
                    loadingImgView.setImageBitmap(null);
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(FactionActivity.this, error);
                // Checks the drawable's type before stopping it. An error hides the overlay but
                // leaves whichever fragment was shown before.
                if (loadingImgView.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) loadingImgView.getDrawable()).stop();
                }
                loadingImgView.setImageBitmap(null);
                loadingLayout.setVisibility(View.GONE);
            }
        });
        // 5000 ms timeout, up to 3 retries and a backoff multiplier of 1.0, as in the exit and
        // dissolve calls.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a success code under a known request code reloads. A cancel or any other pair
        // leaves the current fragment as it is.
        if (requestCode == CreateFactionActivity.CREATE_FACTION_REQUEST_CODE && resultCode == CreateFactionActivity.CREATE_FACTION_SUCCESS_RESULT_CODE) {
            getDataFromServer();
        } else if (requestCode == AGREE_INVITE_REQUEST_CODE && resultCode == RESULT_OK) {
            getDataFromServer();
        }
    }

    /**
     * Empty overrides keep BaseActivity's status-bar hooks from acting here; this screen sizes
     * topLine in initView instead.
     */
    @Override
    protected void initStatusBar() {
    }

    @Override
    public void setStatusBarStyle(int type, boolean keep, boolean withoutSys) {
    }

    @Override
    public void setStatusBarColor(int color) {
    }

    @Override
    public void hideStatusBar() {
    }

    @Override
    public void showStatusBar() {
    }
}
