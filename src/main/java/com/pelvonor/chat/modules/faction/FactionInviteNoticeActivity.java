/*
 * Lists the user's faction invitations page by page and lets each one be accepted or refused.
 * getDataFromServer loads the page held in pageIndex, clearing the list for page 1 and appending
 * for later pages. Pull-to-refresh resets to page 1, and the recycler's load-more callback moves
 * to the next page. All rows share one click listener, which reads the invitation from the tapped
 * button's tag. Accepting ends the screen with RESULT_OK so FactionActivity reloads, while
 * refusing reloads this list from page 1.
 */
package com.pelvonor.chat.modules.faction;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SquadListModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FactionInviteNoticeActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private FactionLisAdapter adapter;
    /**
     * 1-based page sent to the server. It moves forward before a load-more request and moves back
     * if that request fails, so the next load-more asks for the same page.
     */
    private int pageIndex = 1;
    /**
     * The adapter reads this list directly. Only getDataFromServer changes it, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<SquadListModel.SquadInvitationBean> inviteList = new ArrayList<>();
    /**
     * Shared by all rows. A button's tag holds the invitation last bound to that row, so a
     * recycled view acts on its current item.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.agreeButton) {
                agreeInvite((SquadListModel.SquadInvitationBean) view.getTag());
            } else if (viewId == R.id.refuseButton) {
                refuseInvite((SquadListModel.SquadInvitationBean) view.getTag());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        if (mainView != null) {
            mainView.setFitsSystemWindows(false);
        }
        setWindowAttributes();
        setContentView(R.layout.activity_faction_invite_notice);
        initView();
        getDataFromServer();
    }

    private void initView() {
        if (Build.VERSION.SDK_INT >= 19) {
            View topLine = findViewById(R.id.topLine);
            topLine.getLayoutParams().height = OtherUtils.getStatusBarHeight(this);
        }
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, 0xff00ffff, 0xff0000ff);
        refreshLayout.setOnRefreshListener(() -> {
            // A refresh starts over at page 1 and resets the recycler's status, which an earlier
            // load may have set to no-more-data.
            pageIndex = 1;
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new FactionLisAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoaMoreListener(() -> {
            // Increments before the request; both failure paths in getDataFromServer undo this
            // while pageIndex is above 1.
            pageIndex++;
            getDataFromServer();
        });
    }

    private void getDataFromServer() {
        // getall=1 and the page number are appended to the squad_invitation query of the user-info
        // endpoint.
        String url = ApiUtils.getApiUserInfo("squad_invitation&getall=1&page=" + pageIndex);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MySingleton.showErrorCode(FactionInviteNoticeActivity.this, response)) {
                    SquadListModel model = JSONUtil.fromJSON(response, SquadListModel.class);
                    // Page 1 replaces the list, so a refresh does not duplicate rows.
                    if (pageIndex == 1) {
                        inviteList.clear();
                    }
                    LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    if (!model.squad_invitation.isEmpty()) {
                        inviteList.addAll(model.squad_invitation);
                        // Only the first page can stop paging by being short: 15 items on page 1
                        // sets no-more-data, while 20 keeps load-more on. After that only an empty
                        // page stops it, for example 20, then 5, then an empty page 3.
                        if (pageIndex == 1 && inviteList.size() < 20) {
                            status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                        }
                    } else {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    }
                    recyclerView.setStatus(status);
                    adapter.notifyDataSetChanged();
                } else {
                    // On an error code the page steps back, except at page 1, which stays the
                    // lowest page.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
                // Runs after both success and error codes, so the refresh spinner and the
                // load-more state are released either way.
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(FactionInviteNoticeActivity.this, error);
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void agreeInvite(SquadListModel.SquadInvitationBean data) {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        // Accept sends the invitation's event_id. With 0 retries in its policy, Volley sends it
        // once.
        String url = ApiUtils.getApiSquadAcceptInvite(data.event_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MySingleton.showErrorCode(FactionInviteNoticeActivity.this, response)) {
                    // RESULT_OK followed by finish() is what FactionActivity's
                    // AGREE_INVITE_REQUEST_CODE branch reloads on.
                    setResult(RESULT_OK);
                    finish();
                }
                PopLoading.getInstance().hide(FactionInviteNoticeActivity.this);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(FactionInviteNoticeActivity.this, error);
                PopLoading.getInstance().hide(FactionInviteNoticeActivity.this);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void refuseInvite(SquadListModel.SquadInvitationBean data) {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String url = ApiUtils.getApiSquadRejectInvite(data.event_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MySingleton.showErrorCode(FactionInviteNoticeActivity.this, response)) {
                    // After a refusal the list is fetched again from page 1. The spinner is turned
                    // on in code because no swipe started this refresh.
                    pageIndex = 1;
                    refreshLayout.setRefreshing(true);
                    getDataFromServer();
                }
                PopLoading.getInstance().hide(FactionInviteNoticeActivity.this);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(FactionInviteNoticeActivity.this, error);
                PopLoading.getInstance().hide(FactionInviteNoticeActivity.this);
            }
        });
        // Also 0 retries, as in agreeInvite.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private class FactionLisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Inflater built from the activity context, created once with the adapter.
         */
        private LayoutInflater inflater = LayoutInflater.from(FactionInviteNoticeActivity.this);

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = inflater.inflate(R.layout.faction_invite_list_item, viewGroup, false);
            return new InviteListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            InviteListViewHolder inviteListViewHolder = (InviteListViewHolder) holder;
            // Shows the invitation's avatar through OtherUtils.getFileUrl, plus its message. Both
            // buttons get the same invitation as their tag for onClickListener.
            SquadListModel.SquadInvitationBean data = inviteList.get(position);
            inviteListViewHolder.avatarView.setImageURI(OtherUtils.getFileUrl(data.avatar));
            inviteListViewHolder.textView.setText(data.message);
            inviteListViewHolder.agreeButton.setTag(data);
            inviteListViewHolder.refuseButton.setTag(data);
        }

        @Override
        public int getItemCount() {
            return inviteList.size();
        }
    }

    /**
     * Looks up its views once. In every row the first divider is shown and line2 is hidden.
     */
    private class InviteListViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        TextView textView;
        View agreeButton;
        View refuseButton;
        View line;
        View line2;

        InviteListViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            textView = itemView.findViewById(com.lihang.R.id.text);
            agreeButton = itemView.findViewById(R.id.agreeButton);
            agreeButton.setOnClickListener(onClickListener);
            refuseButton = itemView.findViewById(R.id.refuseButton);
            refuseButton.setOnClickListener(onClickListener);
            line = itemView.findViewById(R.id.line);
            line.setVisibility(View.VISIBLE);
            line2 = itemView.findViewById(R.id.line2);
            line2.setVisibility(View.GONE);
        }
    }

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
