/*
 * Shows one list of live levels, with no paging, inside a lazily loaded fragment. initView
 * connects the recycler view to a RoomNowRateAdapter wrapped in an LRecyclerViewAdapter, marks the
 * fragment prepared and fetches at once. lazyLoad fetches again only when the base class reports
 * the fragment visible and it is prepared. initdata sends a Volley GET; on success the whole body
 * is parsed into User and its live_level_list goes to the adapter. Empty results and network
 * errors show a no-network view whose click repeats the request.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewUtils;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.adapter.RoomNowRateAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class RoomNowRateFragment extends BaseLazyFragment {

    private RoomNowRateAdapter mRoomNowRateAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Set only in initView after the adapter is bound, so lazyLoad cannot request before the list
     * exists.
     */
    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.fragment_room_now_rate, inflater, container, savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        if (isVisible && isPrepared) {
            initdata();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRoomNowRateAdapter = new RoomNowRateAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mRoomNowRateAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        // With pull refresh off and the footer removed, the list has no refresh or load-more
        // control, so rows only arrive through initdata.
        LuRecyclerViewUtils.removeFooterView(mLRecyclerView);
        // initView requests right away whatever the visibility; the flag only matters to later
        // lazyLoad calls.
        isPrepared = true;
        initdata();
    }

    private void initdata() {
        String url = ApiUtils.getApiUserInfo("live_level_list");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The body is parsed only when showErrorCode returns false; otherwise the list
                    // is left untouched.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        User user = JSON.parseObject(response.toString(), User.class);
                        // A null parse result, a missing list and an empty list are handled alike;
                        // the first argument tells the empty view whether the adapter already
                        // holds rows.
                        if (user == null || user.getLive_level_list() == null || user.getLive_level_list().size() == 0) {
                            showNewNoNetWorkView(mRoomNowRateAdapter.getItemCount() > 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initdata();
                                }
                            });
                        } else {
                            // Rows are handed over through addAll; the adapter is not cleared here
                            // first.
                            mRoomNowRateAdapter.addAll(user.getLive_level_list());
                        }
                    }
                } catch (Exception e) {
                    // Parse or adapter exceptions are only printed, so neither the list nor the
                    // empty view changes.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
                // On a network error the empty view always gets false, however many rows the
                // adapter already holds.
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initdata();
                    }
                });
            }
        });

        // Volley starts with a 5000 ms timeout and allows 3 retries. With multiplier 1.0 each
        // retry doubles the timeout, giving 5000, 10000, 20000 and 40000 ms across up to four
        // attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1.0f));

        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

}
