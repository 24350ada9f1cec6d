/*
 * Mirrors the today rate screen for the next day. It builds the same header-plus-task list and
 * calls initData directly from initView. initData requests the "next_day_rate_data" endpoint, and
 * setData unpacks the next_day_rate_data object into the three percentage labels, the host's rule
 * slot 1 and the task adapter. isPrepared is set once the views exist. Request errors are dropped
 * without any user feedback, so a failed load just leaves the defaults on screen.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.pelvonor.chat.model.RateTomorrow;
import com.pelvonor.chat.modules.chatroom.widget.RoomRateNowLevelDialog;
import com.pelvonor.chat.modules.chatroom.widget.RoomTaskFragmentDialog;
import com.pelvonor.chat.modules.me.RateActivity;
import com.pelvonor.chat.modules.me.adapter.RateTaskAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class RateTomorrowFragment extends BaseLazyFragment {
    private TextView mRateDefaultPercent;
    private TextView mRateNowPercent;
    private TextView mRateMostPercent;
    private TextView mRateNow;
    private RateTaskAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Becomes true at the end of initView; nothing in this class reads it.
     */
    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses its own layout, but the recycler id matches the today fragment, so the lookup below
        // is the same.
        rootView = createView(R.layout.fragment_room_rate_tomorrow, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.rate_recycleview);

        mAdapter = new RateTaskAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setPullRefreshEnabled(false);
        // Refresh and load-more are both disabled; the single request below is the only source of
        // rows.
        LuRecyclerViewUtils.removeFooterView(mLRecyclerView);

        // Inflated with getContext() rather than getActivity(), which gives the same context while
        // attached. Not attached to rootView because the adapter owns header placement.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.recycleview_rate_tomorrow_head, (ViewGroup) rootView, false);
        mLRecyclerViewAdapter.addHeaderView(view);
        mRateDefaultPercent = (TextView) view.findViewById(R.id.rate_percent);
        mRateNowPercent = (TextView) view.findViewById(R.id.rate_now_percent);
        mRateMostPercent = (TextView) view.findViewById(R.id.rate_most_percent);
        mRateNow = (TextView) view.findViewById(R.id.rate_default);
        // Re-enabling anti-aliasing is needed because setFlags overwrote every other paint flag.
        mRateNow.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mRateNow.getPaint().setAntiAlias(true);
        mRateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RoomRateNowLevelDialog().show(getChildFragmentManager(), "");
            }
        });
        // Turning off change animations keeps rebound rows from cross-fading. The cast fails if
        // the list uses a non-simple animator.
        SimpleItemAnimator animator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        // The flag is set after all header fields exist, just before the request that fills them.
        isPrepared = true;

        initData();
    }

    @Override
    protected void lazyLoad() {

    }

    public void initData() {
        String api = ApiUtils.getApiUserInfo("next_day_rate_data");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                setData(jsonObject);
            }
        }, new Response.ErrorListener() {
            // The empty body means timeouts and server errors show nothing to the user.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // The timeout doubles per retry with multiplier 1.0 (5, 10, 20, 40 s), for about 75 s
        // worst case.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void setData(JSONObject data) {
        try {
            // Parses into RateTomorrow. A null next_day_rate_data, or a detached fragment where
            // getActivity() is null, throws inside this try.
            RateTomorrow rateToady = JSON.parseObject(data.toString(), RateTomorrow.class);
            mRateDefaultPercent.setText(String.format(getActivity().getResources().getString(R.string.rate), rateToady.getNext_day_rate_data().getDefault_rate()));
            mRateNowPercent.setText(String.format(getActivity().getResources().getString(R.string.rate), rateToady.getNext_day_rate_data().getRate()));
            mRateMostPercent.setText(String.format(getActivity().getResources().getString(R.string.rate), rateToady.getNext_day_rate_data().getMax_rate()));
            // Rule index 1 keeps tomorrow's intro apart from today's slot 0. Hosts other than
            // RateActivity, or the RoomRateFragment-in-RoomTaskFragmentDialog nesting, get no
            // intro.
            if (getActivity() instanceof RateActivity){
                ((RateActivity)getActivity()).setRule(1,rateToady.getNext_day_rate_data().getIntro());
            }else if(getParentFragment() instanceof RoomRateFragment && getParentFragment().getParentFragment() instanceof RoomTaskFragmentDialog){
                ((RoomTaskFragmentDialog)getParentFragment().getParentFragment()).setRule(1,rateToady.getNext_day_rate_data().getIntro());
            }
            // The task rows follow the header within the LRecyclerViewAdapter wrapper.
            mAdapter.addAll(rateToady.getNext_day_rate_data().getTask());
        } catch (Exception e) {
            // Any failure is only logged, so the screen keeps its layout defaults with no error
            // feedback.
            e.printStackTrace();
        }
    }

}
