/*
 * Lists the anchors the user follows in a RecyclerView wrapped by a pull-to-refresh layout. The
 * list is loaded from the fav_list endpoint through the shared Volley queue. The adapter receives
 * this fragment so its rows can call invitePk. A successful invite reloads the list through the
 * same loadData path that a pull uses.
 */
package com.pelvonor.chat.modules.room.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FavListData;
import com.pelvonor.chat.modules.room.adapter.FriendPkAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.ToastUtils;

/**
 * The anchors the user follows, each with its PK invite button.
 */
public class FriendPkFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private FriendPkAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are built in code. The refresh layout is the fragment's root, and its only
        // child is the list it watches for the pull.
        refreshLayout = new SwipeRefreshLayout(getContext());
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FriendPkAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        refreshLayout.addView(recyclerView);
        refreshLayout.setOnRefreshListener(this::loadData);
        // Each onCreateView starts a fresh load, so a recreated view never shows stale rows.
        loadData();
        return refreshLayout;
    }

    private void loadData() {
        // The spinner is shown here, and each callback hides it, so it stops on success, on a
        // server error code and on a network failure.
        refreshLayout.setRefreshing(true);
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("fav_list"), null, response -> {
            refreshLayout.setRefreshing(false);
            // On a server error code the current rows stay as they were, because the return comes
            // before clear.
            if (MySingleton.showErrorCode(getContext(), response)) return;
            FavListData data = JSONUtil.fromJSON(response, FavListData.class);
            // Clearing before adding makes a reload replace the list instead of appending to it. A
            // null body or a null list leaves the list empty.
            adapter.clear();
            if (data != null && data.getFav_list() != null) {
                adapter.addAll(data.getFav_list());
            }
        }, error -> {
            refreshLayout.setRefreshing(false);
            MySingleton.showVolleyError(getContext(), error);
        });
        // The request has a 5-second timeout and up to three retries. A list read can be resent
        // without harm, unlike the invite below.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Invites the anchor to a friend PK; the list reloads to show the invite was sent.
     */
    public void invitePk(String uid) {
        // The uid goes into the query string as given, and origin=friend marks the invite as
        // coming from this list.
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.pkApply("&to_uid=" + uid + "&origin=friend"), null, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                ToastUtils.getInstance().showToast(getContext(), "已发送PK邀请");
                loadData();
            }
        }, error -> MySingleton.showVolleyError(getContext(), error));
        // Zero retries means a timed-out invite is not resent, so one tap sends one request.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
