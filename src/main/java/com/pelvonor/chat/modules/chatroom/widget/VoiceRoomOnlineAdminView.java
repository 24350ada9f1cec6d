/*
 * Extends View only to carry the real UI, a separately inflated layout that getRootView returns
 * and that callers must attach. The constructor connects an LRecyclerView to a
 * VoiceRoomOnlineAdminAdapter and loads at once, and pull-to-refresh repeats the same load. Each
 * load requests the room_admin list and hands the parsed users to the adapter. It then ends the
 * loading view and refresh state, on success and failure alike.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.adapter.VoiceRoomOnlineAdminAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.List;

/**
 * 在线管理员: the admins of the room, on the third page of the online dialog.
 */
public class VoiceRoomOnlineAdminView extends View {
    private VoiceRoomOnlineAdminAdapter mVoiceRoomOnlineAdapter;
    private LRecyclerView mRecyclerView;
    private View rootView;
    private View viewLoading;

    public VoiceRoomOnlineAdminView(Context context) {
        super(context);
        // Inflated without a parent, so the root's layout params take effect only once a caller
        // adds it to a container.
        rootView = LayoutInflater.from(context).inflate(R.layout.room_online_recycler_view, null);
        viewLoading = rootView.findViewById(R.id.vs_history_loading);
        mRecyclerView = (LRecyclerView) rootView.findViewById(R.id.activity_voice_room_online_ry);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mVoiceRoomOnlineAdapter = new VoiceRoomOnlineAdminAdapter(context);
        mRecyclerView.setAdapter(new LRecyclerViewAdapter(mVoiceRoomOnlineAdapter));
        mRecyclerView.setOnRefreshListener(this::initOnlineAdminData);
        initOnlineAdminData();
    }

    /**
     * View.getRootView normally returns the top of the attached hierarchy; this override returns
     * the inflated layout instead.
     */
    @Override
    public View getRootView() {
        return rootView;
    }

    public VoiceRoomOnlineAdminAdapter getmVoiceRoomOnlineAdapter() {
        return mVoiceRoomOnlineAdapter;
    }

    public void initOnlineAdminData() {
        // The loading view appears only while the list is empty, so a refresh over existing rows
        // shows only the pull-to-refresh header.
        if (mVoiceRoomOnlineAdapter.getItemCount() == 0) {
            viewLoading.setVisibility(VISIBLE);
        }
        String url = ApiUtils.getApiUserInfo("room_admin");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                // Users reach the adapter only when showErrorCode returns false and the response
                // holds a "room_admin" key.
                if (!MySingleton.showErrorCode(getContext(), response) && response.has("room_admin")) {
                    List<User> admins = JSON.parseArray(response.getString("room_admin"), User.class);
                    mVoiceRoomOnlineAdapter.addAllOnlineAdmin(admins);
                }
            } catch (Exception e) {
                // Parse errors are only logged, and loadComplete below still runs.
                e.printStackTrace();
            }
            loadComplete();
        }, error -> loadComplete());
        // Volley adds timeout times multiplier on each retry, so 1.0 doubles the timeout: 5 s,
        // then 10, 20 and 40 s over the three retries.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Called from both the success and error paths, so the spinner and the refresh header never
     * stay on after a request ends.
     */
    private void loadComplete() {
        viewLoading.setVisibility(GONE);
        mRecyclerView.refreshComplete();
    }
}
