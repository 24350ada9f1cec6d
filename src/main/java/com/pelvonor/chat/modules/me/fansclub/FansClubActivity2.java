/*
 * Loads the list of joined fan clubs one page at a time with Volley, shows it through
 * FansClubAdapter, and handles that adapter's item callbacks. Pull-to-refresh, the empty-state
 * retry and load-more each set or advance the shared mPage counter before calling requestData. The
 * response handlers use mPage to choose between replacing and appending rows, and lower it again
 * when a later page fails. Each successful list response also stores the rules text that the title
 * bar's right button shows. Renewing and wearing a badge each send their own request, save the
 * returned club_pick on success, and reload from page 1.
 */
package com.pelvonor.chat.modules.me.fansclub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.fansclub.model.FansClubListResponse;
import com.pelvonor.chat.modules.me.fansclub.model.FansClubModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FansClubActivity2 extends BaseActivity implements FansClubAdapter.OnFansClubItemClickListener {
    private TitleBarLayout mTitleBarLayout;
    private ProgressBar mProgressBar;
    private LoadMoreRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTvNoData;
    /**
     * Page number of the request that is in flight or about to be sent, starting at 1; callers
     * write it before requestData, and a failed load past page 1 takes it back down.
     */
    private int mPage = 1;
    private FansClubAdapter mAdapter;
    /**
     * Rules text from the latest successful list response; it stays null until one arrives, and
     * onBarRightTextClick then falls back to built-in text.
     */
    private FansClubListResponse.FansClubIntro mFansClubIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans_club_activity2);
        mTitleBarLayout = findViewById(R.id.titlebar);
        mTitleBarLayout.setOnBarClickListener(this);
        mTitleBarLayout.setBarTitle("粉丝团列表");
        mTitleBarLayout.setBarRightText(getString(R.string.rules));
        mProgressBar = findViewById(R.id.progress_bar);


        mSwipeRefreshLayout = findViewById(R.id.swiperefreshlayout);
        mSwipeRefreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to 1 makes the response handler clear the adapter instead of
                // appending.
                mPage = 1;
                requestData();
            }
        });

        mTvNoData = findViewById(R.id.tv_no_data);
        // Tapping the empty-state text acts as a retry: it shows the spinner and reloads from page
        // 1.
        mTvNoData.setOnClickListener(v -> {
            mProgressBar.setVisibility(View.VISIBLE);
            mTvNoData.setVisibility(View.GONE);
            mPage = 1;
            requestData();
        });

        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FansClubAdapter(this, new ArrayList<FansClubModel>());
        mAdapter.setOnFansClubItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoaMoreListener(new LoadMoreRecyclerView.OnLoaMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request; the handlers lower it again if the
                // server reports an error or the request fails, so the next scroll asks for the
                // same page.
                mPage++;
                requestData();
            }
        });

        requestData();

    }

    private void requestData() {
        // The page number rides in the query passed to ApiUtils alongside the two requested
        // sections.
        String url = ApiUtils.getApiUserInfo("join_club_list|club_intro&page=" + mPage);
        // Captures the page this request was built for; for example, if a refresh sets mPage to 1
        // while a page-3 request is still out, the page-3 reply no longer matches and is ignored.
        final int page = mPage;
        JsonObjectRequest request = new JsonObjectRequest(url, null, (Response.Listener<JSONObject>) response -> {
            // A response for a page other than the current one is outdated and is dropped.
            if (page != mPage) {
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
            // A true result is treated as an error reported in the body; the page advance is
            // undone and load-more stays enabled.
            if (MySingleton.showErrorCode(FansClubActivity2.this, response)) {
                if (mPage > 1) {
                    mPage--;
                }
                status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
            } else {
                FansClubListResponse fansClubListResponse = JSONUtil.fromJSON(response, FansClubListResponse.class);
                mFansClubIntro = fansClubListResponse.getClub_intro();
                List<FansClubModel> data = fansClubListResponse.getJoin_club_list();

                // Page 1 replaces the adapter contents, while later pages are appended after the
                // existing rows.
                mAdapter.refresh(mPage == 1, data);

                if (mPage == 1) {
                    // An empty first page hides the list and shows the no-data text, which then
                    // doubles as the retry button.
                    if (data == null || data.size() == 0) {
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                        mTvNoData.setVisibility(View.VISIBLE);
                    } else {
                        // A first page with fewer than 10 rows is taken as the whole list, so 7
                        // rows gives STATUS_NO_MORE_DATA; later pages stop load-more only when
                        // they come back empty.
                        if (data.size() < 10) {
                            status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                        } else {
                            status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                        }
                    }

                } else {
                    if (data == null || data.size() == 0) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else {
                        status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    }
                }

            }
            // The status is set before loadingComplete so the footer state is already final when
            // the loading flag is cleared.
            mRecyclerView.setStatus(status);
            mRecyclerView.loadingComplete();
        }, error -> {
            // A network or timeout failure clears the loading flag first so load-more can fire
            // again later.
            mRecyclerView.loadingComplete();
            if (mPage == 1) {
                mProgressBar.setVisibility(View.GONE);
                // The empty-state text appears only when the list is already hidden, so a failed
                // refresh keeps any rows that were loaded before.
                if (mSwipeRefreshLayout.getVisibility() != View.VISIBLE) {
                    mTvNoData.setVisibility(View.VISIBLE);
                }
                mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            } else {
                // roll back the page that failed to load
                mPage--;
                mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            }
            MySingleton.showVolleyError(FansClubActivity2.this, error);
            mSwipeRefreshLayout.setRefreshing(false);
        });

        // 5-second timeout with 3 retries; a backoff multiplier of 1 keeps every retry at the same
        // 5-second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onRenewClick(final FansClubModel model) {
        // Asks for confirmation and shows the club's monthly coin price; the join request for the
        // model's uid is sent only from the yes button.
        PopConfirmView.getInstance()
                .setLayoutId(R.layout.customview_popconfirmview)
                .setTitle("续费")
                .setText("是否续费粉丝团？\n(" + model.getClub_coin() + "金币/月)")
                .setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = ApiUtils.getApiClubJoin("&to_uid=" + model.getUid());
                        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (!MySingleton.showErrorCode(FansClubActivity2.this, response)) {
                                    ToastUtils.getInstance().showToast("续费成功");
                                    if (response.has("club_pick")) {
                                        String club_pick = response.optString("club_pick");
                                        PreferenceManager.getInstance().setFansClubPick(club_pick);
                                    }
                                    // After a renewal the list reloads from page 1 with the
                                    // refresh spinner showing, and the footer is cleared to
                                    // STATUS_NONE while it loads.
                                    mPage = 1;
                                    mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                                    mSwipeRefreshLayout.setRefreshing(true);
                                    requestData();
                                } else {
                                    // An err_code of no_coin opens the one-key recharge prompt;
                                    // any other error code gets nothing beyond what showErrorCode
                                    // already did.
                                    if (response.has("err_code") && "no_coin".equals(response.optString("err_code"))) {
                                        OnekeyRechargeView.getInstance()
                                                .setTitle("金币余额不足")
                                                .show(FansClubActivity2.this, "fansclub");
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                MySingleton.showVolleyError(FansClubActivity2.this, error);
                            }
                        });
                        // Zero retries, so Volley does not send the renewal request a second time
                        // after a timeout.
                        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1f));
                        MySingleton.getInstance().getRequestQueue().add(request);
                    }
                })
                .show(FansClubActivity2.this);

    }

    @Override
    public void onBadgeClick(FansClubModel model) {
        // Asks the server to wear the badge of this row's club, keyed by the row's uid.
        String url = ApiUtils.getApiFansClubPickBadge("&to_uid=" + model.getUid());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MySingleton.showErrorCode(FansClubActivity2.this, response)) {
                    if (response.has("club_pick")) {
                        String club_pick = response.optString("club_pick");
                        PreferenceManager.getInstance().setFansClubPick(club_pick);
                    }
                    // The reload from page 1 rebuilds every row from fresh data, so each row's
                    // badge label reflects the server's current choice.
                    mPage = 1;
                    mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                    requestData();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(FansClubActivity2.this, error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onAvatarClick(FansClubModel model) {
        Intent intent = new Intent(FansClubActivity2.this, HomepageActivity.class);
        intent.putExtra("uid", model.getUid());
        startActivity(intent);
    }

    @Override
    public void onFansItemClick(FansClubModel model) {
        // Rows flagged as in a room or live open that uid's voice room; any other row opens the
        // homepage, the same as an avatar tap.
        if ("1".equals(model.getIn_room()) || "1".equals(model.getIs_live())) {
            // Entering a room is refused while an AV chat is not idle or SpeedDatingState is
            // nonzero.
            if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle || MyApplication.SpeedDatingState != 0) {
                ToastUtils.getInstance().showToast(this, "您当前已经在一个视频速配中, 请结束了再操作吧！", Toast.LENGTH_LONG).show();
                return;
            }
            RoomController.getInstance().startVoiceRoom(this, String.valueOf(model.getUid()));
        } else {
            Intent intent = new Intent(FansClubActivity2.this, HomepageActivity.class);
            intent.putExtra("uid", model.getUid());
            startActivity(intent);
        }
    }

    @Override
    public void onBarRightTextClick() {
        String title, content;
        // Server-supplied rules take precedence; the fixed text is used only until a list response
        // has set mFansClubIntro.
        if (mFansClubIntro != null) {
            title = mFansClubIntro.getDetail_name();
            content = mFansClubIntro.getIntro();
        } else {
            title = "规则";
            content = "1、粉丝团员享有排名靠前、主播徽章等特权\n\n2、主播徽章不可取消，只能佩戴另外的徽章覆盖。\n\n3、粉丝团员需要每月续费，过期则无法享有特权";
        }
        // An empty no-text leaves the dialog with a single acknowledge button.
        PopConfirmView.getInstance()
                .setTitle(title)
                .setLayoutId(R.layout.action_rule_popconfirmview)
                .setText(content, false)
                .setNoText("")
                .setYesText("知道了")
                .show(FansClubActivity2.this);
    }
}
